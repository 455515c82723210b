/*
 * Shows the privacy terms text with an update date, and lets a user who had agreed withdraw that
 * agreement through a dialog at the bottom of the screen. The overridden a method loads the terms
 * HTML from AgreementAssetLoader into the message view and enables the withdraw entry only when
 * CommonUtils reports the terms as agreed. Clicking that entry reuses one lazily built
 * AlertDialog, replaces its content with a custom layout and starts a five-second CountDownTimer
 * that keeps the withdraw button disabled. The timer field is shared by the cancel listener, the
 * cancel button and the next click, which cancels any earlier timer before starting a new one.
 */
package com.vivo.healthcode.agreement;

import android.icu.util.Calendar;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.vivo.healthcode.R;
import com.vivo.healthcode.activity.UserAgressmentPrivacyActivity;
import com.vivo.healthcode.manager.AgreementAssetLoader;
import com.vivo.healthcode.util.CommonUtils;
import com.vivo.healthcode.util.DateUtils;
import com.vivo.healthcode.util.DialogUtils;
import com.vivo.healthcode.util.DimensionUtils;
import com.vivo.healthcode.util.ViewUtils;

public final class PrivacyTermsFragment extends Fragment implements View.OnClickListener {

    UserAgressmentPrivacyActivity activity = null;
    AlertDialog dialog = null;
    TextView messageText;
    CountDownTimer countDownTimer = null;
    TextView resetAgreeText;
    private ImageView backButton;
    private AgreementAssetLoader privacyManager = null;
    private TextView updateTimeText;

    @Override
    public final View a(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View inflate = layoutInflater.inflate(R.layout.fragment_privacy_terms, viewGroup, false);
        activity = (UserAgressmentPrivacyActivity) n();
        privacyManager = AgreementAssetLoader.getInstance();
        updateTimeText = inflate.findViewById(R.id.terms_updateTime);
        messageText = inflate.findViewById(R.id.terms_message);
        resetAgreeText = inflate.findViewById(R.id.reset_agree);
        backButton = inflate.findViewById(R.id.terms_back);

        // Only year, month and day are set, so the time of day stays at the current time; ICU
        // Calendar months are zero-based, so 8 is the ninth month.
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.YEAR, 2021);
        instance.set(Calendar.MONTH, 8);
        instance.set(Calendar.DATE, 30);
        this.updateTimeText.append(": " + DateUtils.formatDate(instance.getTime()));
        // The callback parses the loaded string as HTML, and the LinkMovementMethod set next makes
        // the links in it clickable.
        this.privacyManager.loadAgreement(1, new AgreementAssetLoader.AgreementCallback() {

            @Override
            public final void onContentLoaded(String str) {
                messageText.setText(Html.fromHtml(str));
            }
        });
        this.messageText.setMovementMethod(LinkMovementMethod.getInstance());
        // When the terms are not agreed, no click listener is attached and the entry is greyed;
        // the withdraw button later greys and disables it in the same way.
        if (!CommonUtils.isPrivacyTermsAgreed()) {
            this.resetAgreeText.setClickable(false);
            this.resetAgreeText.setTextColor(ContextCompat.getColor(activity, R.color.rom9_common_color_with_alpha));
        } else {
            this.resetAgreeText.setOnClickListener(this);
        }
        this.backButton.setOnClickListener(this);

        return inflate;
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.reset_agree) {
            // The dialog is built once and kept; later clicks reuse it but inflate a fresh content
            // view and reattach every listener.
            if (this.dialog == null) {
                this.dialog = new AlertDialog.Builder(this.activity, R.style.customDialog).a();
            }
            // Cancelling the dialog stops the countdown so it does not keep running after the
            // dialog closes.
            this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialogInterface) {
                    countDownTimer.cancel();
                }
            });
            DialogUtils.showDialog(this.activity, this.dialog);
            Window window = this.dialog.getWindow();
            if (window != null) {
                // 80 is Gravity.BOTTOM; with y set to 35 dp, the dialog sits that far above the
                // bottom edge.
                window.setGravity(80);
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.y = DimensionUtils.dpToPx(35);
                window.setAttributes(attributes);
                View inflate =  LayoutInflater.from(this.activity).inflate(R.layout.position_permisson_layout, null);
                window.setContentView(inflate);
                final TextView withdrawText = inflate.findViewById(R.id.user_privacy_withdraw);
                final TextView cancelText = inflate.findViewById(R.id.user_privacy_cancel);
                withdrawText.setTextColor(ContextCompat.getColor(this.activity, R.color.rom9_common_color_with_alpha));
                withdrawText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View view) {
                        dialog.dismiss();
                        // Records the withdrawal, then disables and greys the entry so another
                        // withdrawal cannot be started from this view.
                        CommonUtils.setAgreePrivacyTerms(false);
                        resetAgreeText.setClickable(false);
                        resetAgreeText.setTextColor(m().getResources().getColor(R.color.rom9_common_color_with_alpha));
                    }
                });
                cancelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        countDownTimer.cancel();
                        dialog.dismiss();
                    }
                });
                // The button stays disabled until the countdown finishes; any earlier timer is
                // cancelled first so it stops updating its own button.
                withdrawText.setClickable(false);
                if (this.countDownTimer != null) {
                    this.countDownTimer.cancel();
                }
                // If the label wraps past one line, it is shrunk to 11 sp; the listener removes
                // itself only after shrinking, so a label that fits keeps being checked on every
                // layout pass.
                withdrawText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public final void onGlobalLayout() {
                        if (withdrawText.getLayout().getLineCount() > 1) {
                            withdrawText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
                            withdrawText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
                cancelText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public final void onGlobalLayout() {
                        if (cancelText.getLayout().getLineCount() > 1) {
                            cancelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
                            cancelText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
                // Runs 5000 ms with 1000 ms ticks; onFinish re-enables the button, gives it the
                // active colour and drops the seconds suffix.
                this.countDownTimer = new CountDownTimer(5000, 1000) {
                    @Override
                    public final void onFinish() {
                        countDownTimer.cancel();
                        withdrawText.setClickable(true);
                        withdrawText.setTextColor(ContextCompat.getColor(activity, R.color.color_FF579CF8));
                        withdrawText.setText(activity.getString(R.string.withdraw));
                    }

                    @Override
                    public final void onTick(long l) {
                        // Adding 1 rounds the remaining seconds up: 4,990 ms left gives 4 + 1,
                        // shown as 5s, and 990 ms gives 0 + 1, shown as 1s.
                        withdrawText.setText(String.format("%s(%ds)", activity.getString(R.string.withdraw), Integer.valueOf((int) (l / 1000) + 1)));
                    }
                }.start();
            }
            // getButton(-1) and getButton(-2) ask for the positive and negative buttons;
            // AlertDialog returns null for a button it does not have, hence the checks.
            if (!CommonUtils.isDefaultButtonStyle()) {
                Button positiveButton = this.dialog.getButton(-1);
                Button negativeButton = this.dialog.getButton(-2);
                if (positiveButton != null) {
                    ViewUtils.applyButtonStyle(positiveButton);
                }
                if (negativeButton != null) {
                    ViewUtils.applyButtonStyle(negativeButton);
                }
            }
        } else if (id == R.id.terms_back) {
            // The back button goes through the activity's back handling instead of finishing the
            // activity directly.
            this.activity.onBackPressed();
        }
    }
}
