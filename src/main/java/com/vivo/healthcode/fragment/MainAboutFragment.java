/*
 * About screen shown inside UserAgressmentPrivacyActivity. onCreateView inflates the layout and
 * initViews wires it up: the version label, one TextView holding two clickable coloured spans
 * joined by a plain connector string, and a back icon. Tapping a span reports an event with
 * btn_click "1" or "2" under the same event ID. It then asks the host to show the "user_agreement"
 * or "privacy_terms" fragment, passing the host's source along. The back icon finishes the host.
 * Every handler goes through mActivity, which initViews sets first.
 */
package com.vivo.healthcode.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.vivo.healthcode.R;
import com.vivo.healthcode.activity.UserAgressmentPrivacyActivity;
import com.vivo.healthcode.analytics.VcodeReportParams;
import com.vivo.healthcode.analytics.VcodeReportUtils;

public class MainAboutFragment extends Fragment implements View.OnClickListener {

    /**
     * Null until initViews runs from onCreateView; the span and click handlers dereference it.
     */
    private UserAgressmentPrivacyActivity mActivity = null;

    private ImageView termsBack;
    private TextView version;
    private TextView userAgressmentPrivacy;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View main_view = inflater.inflate(R.layout.fragment_component_about, container, false);
        initViews(main_view);
        return main_view;
    }

    private void initViews(View main_view) {
        // The cast throws ClassCastException if this fragment is hosted by any other activity.
        mActivity = (UserAgressmentPrivacyActivity) getActivity();
        termsBack = main_view.findViewById(R.id.terms_back);
        version = main_view.findViewById(R.id.tv_healthCode_version);
        userAgressmentPrivacy = main_view.findViewById(R.id.tv_user_agressment_privacy);

        //成分版本号
        version.setText(getString(R.string.version) + "V1.0.0.0");

        //《用户协议》和《隐私条款》加可点击
        setClickableSpan(userAgressmentPrivacy);
        //点击可点击
        userAgressmentPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

        termsBack.setOnClickListener(this);
    }

    /**
     * Builds the text as agreement, then connector, then policy. Each span covers its whole string
     * (0 to length) with SPAN_EXCLUSIVE_EXCLUSIVE, so text appended at either end does not take on
     * that span.
     */
    private void setClickableSpan(TextView textView) {
        SpannableString spannableStringAgreement = new SpannableString(getString(R.string.user_agreement));
        SpannableString spannableStringPolicy = new SpannableString(getString(R.string.privacy_policy));
        SpannableString spannableStringAnd = new SpannableString(getString(R.string.and));

        //《用户协议》点击事件
        spannableStringAgreement.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                VcodeReportParams vcodeReportParam = new VcodeReportParams.Builder()
                        .addParams("btn_click", "1")
                        .build();
                // Both spans report under this same event ID; only the btn_click value tells them
                // apart.
                VcodeReportUtils.traceEventCommit("A673|10005", vcodeReportParam);
                mActivity.showFragment("user_agreement", mActivity.source);
            }

            // This override does not call super, so ClickableSpan's default link colour and
            // underline are skipped. Only the underline is turned off here; the colour comes from
            // the ForegroundColorSpan set below.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 0, spannableStringAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //《隐私条款》点击事件
        spannableStringPolicy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                VcodeReportParams vcodeReportParam = new VcodeReportParams.Builder()
                        .addParams("btn_click", "2")
                        .build();
                VcodeReportUtils.traceEventCommit("A673|10005", vcodeReportParam);
                mActivity.showFragment("privacy_terms", mActivity.source);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 0, spannableStringPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //设置字体颜色
        spannableStringAgreement.setSpan(new ForegroundColorSpan(mActivity.getColor(R.color.color_579CF8)), 0, spannableStringAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringPolicy.setSpan(new ForegroundColorSpan(mActivity.getColor(R.color.color_579CF8)), 0, spannableStringPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringAnd.setSpan(new ForegroundColorSpan(mActivity.getColor(R.color.color_FFB2B2B2)), 0, spannableStringAnd.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //设置文本
        textView.setText(spannableStringAgreement);
        // setText followed by two appends keeps each piece's spans, giving one text with two
        // separate tap targets.
        textView.append(spannableStringAnd);
        textView.append(spannableStringPolicy);

        //textView点击之后的颜色
        textView.setHighlightColor(ContextCompat.getColor(mActivity, android.R.color.transparent));

    }

    @Override
    public void onClick(View v) {
        // Only the back icon registers this listener, so no other id reaches here.
        if (v.getId() == R.id.terms_back) {
            mActivity.finish();
        }
    }
}
