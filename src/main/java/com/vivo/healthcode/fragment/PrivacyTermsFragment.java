/*
 * Privacy terms screen inside UserAgressmentPrivacyActivity. It shows a fixed update date and the
 * terms text, which arrives as HTML through a UserAgreementPrivacyManager callback. It also has a
 * withdraw-consent button that is active only while CommonUtils.isPrivacyTermsAgreed() is true.
 * Tapping that button opens a bottom dialog whose withdraw button stays grey and disabled during a
 * five-second countdown; confirming stores the agreement as false and greys the screen's button.
 * The dialog is created once and reused, a new timer is made on each showing, and both are torn
 * down in onDestroyView.
 */
package com.vivo.healthcode.fragment;

import android.icu.util.Calendar;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Layout;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.vivo.healthcode.R;
import com.vivo.healthcode.Utils.DateUtil;
import com.vivo.healthcode.Utils.DialogUtils;
import com.vivo.healthcode.Utils.DisplayUtil;
import com.vivo.healthcode.activity.UserAgressmentPrivacyActivity;
import com.vivo.healthcode.manager.UserAgreementPrivacyManager;
import com.vivo.healthcode.util.CommonUtils;
import com.vivo.healthcode.util.DimensionUtils;

import java.util.Date;

public class PrivacyTermsFragment extends Fragment implements View.OnClickListener {

    private UserAgressmentPrivacyActivity mActivity = null;
    //撤回授权确认Dialog
    private AlertDialog mResetAgreeDialog = null;
    //隐私条款管理类
    private UserAgreementPrivacyManager mPrivacyTermsManager = null;
    //View:1.更新日期2.隐私条款详细信息3.撤回授权按钮4.返回按钮
    private TextView resetAgree;
    private TextView updateTime;
    private TextView termsMessage;
    private ImageView termsBack;
    /**
     * Replaced on every dialog showing; null before the first one.
     */
    private CountDownTimer mCountDownTimer = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View main_view = inflater.inflate(R.layout.fragment_privacy_terms, container, false);
        initViews(main_view);
        return main_view;
    }

    @Override
    public void onDestroyView() {
        // Stopping the timer keeps ticks from updating dialog views after the fragment's views are
        // gone, and the dialog that timer belongs to is dismissed with it.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mResetAgreeDialog != null) {
            mResetAgreeDialog.dismiss();
        }
        super.onDestroyView();
    }

    private void initViews(View main_view) {
        mActivity = (UserAgressmentPrivacyActivity) getActivity();
        mPrivacyTermsManager = UserAgreementPrivacyManager.getInstance();

        updateTime = main_view.findViewById(R.id.terms_updateTime);
        termsMessage = main_view.findViewById(R.id.terms_message);
        resetAgree = main_view.findViewById(R.id.reset_agree);
        termsBack = main_view.findViewById(R.id.terms_back);

        // Only the date fields are set, so the time of day stays at the current time. Calendar's
        // MONTH is zero-based, so the number set is one less than the month people read.
        Calendar cal = Calendar.getInstance();
        //调整更新日期
        cal.set(Calendar.YEAR, 2021);
        cal.set(Calendar.MONTH, 8);
        cal.set(Calendar.DAY_OF_MONTH, 30);

        Date date = cal.getTime();

        //更新日期
        updateTime.append(": " + DateUtil.formatDateToString(date));

        //显示隐私条款信息
        mPrivacyTermsManager.getTextContent(1, new UserAgreementPrivacyManager.PrivacyTermsListener() {
            @Override
            public void onComplete(String text) {
                termsMessage.setText(Html.fromHtml(text));
            }
        });

        //点击可点击
        termsMessage.setMovementMethod(LinkMovementMethod.getInstance());
        // The listener is attached only when consent is on, because setOnClickListener would make
        // the view clickable again and undo setClickable(false).
        if (!CommonUtils.isPrivacyTermsAgreed()) {
            resetAgree.setClickable(false);
            resetAgree.setTextColor(ContextCompat.getColor(mActivity, R.color.rom9_common_color_with_alpha));
        } else {
            resetAgree.setOnClickListener(this);
        }
        termsBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reset_agree:
                showResetAgreeDialog();
                break;
            case R.id.terms_back:
                // Back goes through the host's back handling rather than finish(), so the host
                // decides where to return.
                mActivity.onBackPressed();
                break;
        }
    }

    private void showResetAgreeDialog() {
        //撤回授权确认Dialog创建
        if (mResetAgreeDialog == null) {
            mResetAgreeDialog = new AlertDialog.Builder(mActivity, R.style.customDialog).create();
        }
        //Dialog取消时停止计时
        mResetAgreeDialog.setOnCancelListener(dialogInterface -> mCountDownTimer.cancel());
        //展示Dialog
        DialogUtils.showDialog(mActivity, mResetAgreeDialog);
        //Dialog属性配置
        Window window = mResetAgreeDialog.getWindow();
        if (window != null) {
            // With bottom gravity, params.y is the offset up from the bottom edge; the 35 dp value
            // is converted to pixels first.
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.y = DimensionUtils.dpToPx(35);
            window.setAttributes(params);

            //设定Dialog里面的View，具体见position_permisson_layout.xml
            View view = LayoutInflater.from(mActivity).inflate(R.layout.position_permisson_layout, null);
            window.setContentView(view);

            //获取控件id
            TextView withdraw = view.findViewById(R.id.user_privacy_withdraw);
            TextView cancel = view.findViewById(R.id.user_privacy_cancel);

            //withdraw不可点时灰色
            withdraw.setTextColor(ContextCompat.getColor(mActivity, R.color.rom9_common_color_with_alpha));
            //withdraw点击事件 点击后个人信息授权状态值变更、按钮变灰
            withdraw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mResetAgreeDialog.dismiss();
                    //更改个人信息授权状态为false
                    CommonUtils.setAgreePrivacyTerms(false);
                    resetAgree.setClickable(false);
                    //点击后，立即按钮变灰
                    resetAgree.setTextColor(getResources().getColor(R.color.rom9_common_color_with_alpha));
                }
            });

            //cancel点击事件
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling the timer before dismissing stops further ticks from touching the
                    // hidden dialog's views.
                    mCountDownTimer.cancel();
                    mResetAgreeDialog.dismiss();
                }
            });

            //将withdraw设置为不可点击
            withdraw.setClickable(false);
            //开始计时之前，做个准备工作，取消之前曾可能存在的mCountDownTimer
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            //以下两个函数体块处理Dialog显示问题
            withdraw.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Layout layout = withdraw.getLayout();
                            if (layout.getLineCount() > 1) {
                                withdraw.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                                withdraw.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });

            cancel.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Layout layout = cancel.getLayout();
                            if (layout.getLineCount() > 1) {
                                cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                                cancel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });

            //初始化mCountDownTimer
            mCountDownTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    int second = (int) (millisUntilFinished / 1000);
                    withdraw.setText(String.format("%s(%ds)", getString(R.string.withdraw), second + 1));
                }

                @Override
                public void onFinish() {
                    mCountDownTimer.cancel();
                    // Enabled only after the full countdown: clickable, blue, and the plain label
                    // without seconds.
                    withdraw.setClickable(true);
                    withdraw.setTextColor(ContextCompat.getColor(mActivity, R.color.color_FF579CF8));
                    withdraw.setText(getString(R.string.withdraw));
                }
            }.start();
        }
        DisplayUtil.setDialogButtonNight(mResetAgreeDialog);
    }
}
