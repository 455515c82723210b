/*
 * Builds an about screen with a version line and one text line that joins two clickable links with
 * a connecting word. The overridden a method inflates the layout, casts n() to the hosting
 * UserAgressmentPrivacyActivity and wires the views. Each link reports a statistics event through
 * ReportUtils and then asks that activity to show the matching fragment, while the back button
 * finishes the activity. The activity field is set inside a, so every click path relies on a
 * having run first.
 */
package com.vivo.healthcode.agreement;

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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.vivo.healthcode.R;
import com.vivo.healthcode.activity.UserAgressmentPrivacyActivity;
import com.vivo.healthcode.stats.EventData;
import com.vivo.healthcode.stats.ReportUtils;

public final class AboutFragment extends Fragment implements View.OnClickListener {

    private ImageView backButton;

    private TextView agreementText;

    private TextView versionText;

    /**
     * Assigned on each call to a; the span and back-button listeners read it at click time, so it
     * must already hold the cast host when any click arrives.
     */
    UserAgressmentPrivacyActivity activity = null;

    @Override
    public final View a(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View inflate = layoutInflater.inflate(R.layout.fragment_component_about, viewGroup, false);
        // The cast throws ClassCastException if the host is any other activity type.
        activity = (UserAgressmentPrivacyActivity) n();
        backButton = inflate.findViewById(R.id.terms_back);
        versionText = inflate.findViewById(R.id.tv_healthCode_version);
        agreementText = inflate.findViewById(R.id.tv_user_agressment_privacy);

        this.versionText.setText(a(R.string.version) + "V1.0.0.0");
        final SpannableString spannableString = new SpannableString(a(R.string.user_agreement));
        final SpannableString spannableString2 = new SpannableString(a(R.string.privacy_policy));
        final SpannableString spannableString3 = new SpannableString(a(R.string.and));
        // The click reports event "A673|10005" with btn_click 1 before switching fragments; the
        // privacy span below sends 2, so only that parameter tells the two links apart. Flag 33 is
        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public final void onClick(View view) {
                ReportUtils.traceEventCommit("A673|10005", new EventData.Builder()
                        .addParam("btn_click", "1")
                        .build());
                activity.showFragment("user_agreement");
            }

            // Overriding without calling super drops both the underline and the default link
            // colour, which is why separate ForegroundColorSpans are set on the same ranges below.
            @Override
            public final void updateDrawState(TextPaint textPaint) {
                textPaint.setUnderlineText(false);
            }
        }, 0, spannableString.length(), 33);
        spannableString2.setSpan(new ClickableSpan() {
            @Override
            public final void onClick(View view) {
                ReportUtils.traceEventCommit("A673|10005", new EventData.Builder()
                        .addParam("btn_click", "2")
                        .build());
                activity.showFragment("privacy_terms");
            }

            @Override
            public final void updateDrawState(TextPaint textPaint) {
                textPaint.setUnderlineText(false);
            }
        }, 0, spannableString2.length(), 33);
        spannableString.setSpan(new ForegroundColorSpan(activity.getColor(R.color.color_579CF8)), 0, spannableString.length(), 33);
        spannableString2.setSpan(new ForegroundColorSpan(activity.getColor(R.color.color_579CF8)), 0, spannableString2.length(), 33);
        spannableString3.setSpan(new ForegroundColorSpan(activity.getColor(R.color.color_FFB2B2B2)), 0, spannableString3.length(), 33);
        this.agreementText.setText(spannableString);
        // The order of appends fixes the visible order: agreement link, grey connecting word,
        // privacy link.
        this.agreementText.append(spannableString3);
        this.agreementText.append(spannableString2);
        // A transparent highlight hides the background that LinkMovementMethod draws on a tapped
        // span; the movement method itself routes touches to the ClickableSpans, and without it
        // the links would not respond.
        this.agreementText.setHighlightColor(ContextCompat.getColor(activity, android.R.color.transparent));
        this.agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        this.backButton.setOnClickListener(this);

        return inflate;
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.terms_back) {
            activity.finish();
        }
    }
}
