/*
 * Runs an undimmed, title-less activity that takes a launch through an install check, one of two
 * privacy consent dialogs, a paced location permission request and a conflict dialog for
 * MinScreenManager, and then finishes. onCreate reads the intent and stores the window type and
 * lock flag. It then either starts the chain through requestCheck or registers a
 * WeakDialogCallback with LockStateManager to start it later. After that, each step is a message
 * to the main-looper handler, posted by dialog buttons, dismiss listeners, scheduleDialog or
 * onRequestPermissionsResult, mostly with a 360 ms delay. The dialog fields are shared state: a
 * dismiss listener checks the partner dialog to choose between finishing and moving on, and
 * removing MSG_FINISH is how a later step keeps the activity open.
 */
package com.vivo.healthcode.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.vivo.healthcode.HealthCodeApplication;
import com.vivo.healthcode.R;
import com.vivo.healthcode.manager.ConfigManager;
import com.vivo.healthcode.manager.DialogCallback;
import com.vivo.healthcode.manager.ManagerFactory;
import com.vivo.healthcode.manager.SwitchStrategy;
import com.vivo.healthcode.stats.EventData;
import com.vivo.healthcode.stats.ReportUtils;
import com.vivo.healthcode.util.AppHelper;
import com.vivo.healthcode.Utils.LogUtils;
import com.vivo.healthcode.util.LockStateManager;
import com.vivo.healthcode.util.ToastUtils;
import com.vivo.healthcode.view.HealthCodeTextView;
import com.vivo.minscreen_sdk.core.MinScreenManager;
import com.vivo.minscreen_sdk.manager.MinScreenExecutor;
import com.vivo.minscreen_sdk.utils.MinScreenUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class RequestPermissionLikeDialog extends Activity {
    /**
     * Codes read by the handler. Dialogs and scheduleDialog post these codes instead of acting
     * directly, so each step runs on the main thread in order of its due time. Two messages posted
     * with the same delay run in the order they were posted.
     */
    private static final int MSG_CHECK_PRIVACY = 4;
    private static final int MSG_FINISH = 3;
    private static final int MSG_REQUEST_PERMISSION = 1;
    private static final int MSG_CONFLICT_CLOSED = 5;
    private static final int MSG_CHECK_CONFLICT = 2;
    /**
     * The dialog fields stay null until first shown. Only showConflictDialog (for conflictDialog)
     * and onDestroy set them back to null. The privacy and describe dialogs are built once and
     * reused, so a later show call keeps the content and listeners of the first build.
     */
    AlertDialog conflictDialog;
    AlertDialog describeDialog;
    /**
     * Anonymous handler on the main looper that drives the whole flow. message.what selects the
     * step, and only MSG_REQUEST_PERMISSION reads message.obj.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            LogUtils.d("RequestPermissionLikeDialog", "handleMessage:" + message.what);

            // MSG_REQUEST_PERMISSION requests permission, MSG_CHECK_CONFLICT shows the conflict
            // dialog or finishes, MSG_FINISH finishes, MSG_CHECK_PRIVACY runs the install and
            // privacy checks, and MSG_CONFLICT_CLOSED finishes after the conflict dialog's close
            // button.
            int what = message.what;
            // MSG_CONFLICT_CLOSED, and MSG_CHECK_CONFLICT when MinScreenManager is not enabled,
            // fall through to the shared tail below. The tail refreshes the config, then finishes
            // either at once or, on the lock screen, 100 ms later through MSG_FINISH.
            if (what != MSG_CHECK_PRIVACY) {
                if (what != MSG_CONFLICT_CLOSED) {
                    switch (what) {
                        case MSG_REQUEST_PERMISSION:
                            // Pressing agree also closes the privacy dialog, and its dismiss
                            // listener then posts MSG_FINISH. MSG_REQUEST_PERMISSION is posted
                            // first with the same 360 ms delay, so it runs first, and removing the
                            // pending 3 here keeps the activity alive for the permission request.
                            this.removeMessages(MSG_FINISH);
                            requestLocationPermission(RequestPermissionLikeDialog.this);
                            // The cast needs obj to be an Integer, which only scheduleDialog
                            // supplies. The count and time are stored when the request is made,
                            // not when the user answers. A prompt that is denied or closed
                            // therefore still counts as an attempt for the next scheduleDialog.
                            AppHelper.setScheduleCount(((Integer) message.obj).intValue());
                            AppHelper.setScheduleTime(System.currentTimeMillis());
                            return;
                        case MSG_CHECK_CONFLICT:
                            // Showing the conflict dialog takes the place of finishing. The
                            // pending MSG_FINISH is removed so the activity stays behind the
                            // dialog, and the dialog's buttons and dismiss listener post the later
                            // steps.
                            if (message.what == MSG_CHECK_CONFLICT && MinScreenManager.getInstance().isEnabled()) {
                                this.removeMessages(MSG_FINISH);
                                showConflictDialog(RequestPermissionLikeDialog.this, RequestPermissionLikeDialog.this);
                                return;
                            }
                            break;
                        case MSG_FINISH:
                            finish();
                            return;
                        default:
                            return;
                    }
                }

                ConfigManager.getInstance().refresh();
                if (isLockScreen) {
                    // On the lock screen, finishing is delayed 100 ms through MSG_FINISH, which a
                    // later MSG_REQUEST_PERMISSION can still cancel.
                    this.sendEmptyMessageDelayed(MSG_FINISH, 100);
                    return;
                } else {
                    finish();
                    return;
                }
            }

            // Window type 1 finishes with the install hint only when neither package is installed
            // and a strategy-3 channel exists that reports itself not installed. If getStrategy
            // returns null, the flow continues even when neither package is present.
            if (ConfigManager.getInstance().windowType == 1) {
                SwitchStrategy channel = ManagerFactory.getStrategy(3);
                if (!AppHelper.isAppInstalled("com.tencent.mm") && !AppHelper.isAppInstalled("com.eg.android.AlipayGphone") && channel != null && !channel.isInstalled()) {
                    ToastUtils.showCustomToast(HealthCodeApplication.getInstance(), HealthCodeApplication.getInstance().getString(R.string.installation_instructions));
                    finish();
                    return;
                }
            } else if(!AppHelper.isAppInstalled("com.tencent.mm") && !AppHelper.isAppInstalled("com.eg.android.AlipayGphone")) {
                ToastUtils.showCustomToast(HealthCodeApplication.getInstance(), HealthCodeApplication.getInstance().getString(R.string.installation_instructions));
                finish();
                return;
            }
            // Checks run in this order: first privacy dialog, then second privacy dialog, then the
            // permission schedule (window type 1 only), otherwise MSG_CHECK_CONFLICT.
            if (!AppHelper.isFirstPrivacyNeeded()) {
                if (AppHelper.isSecondPrivacyNeeded()) {
                    showSecondPrivacyDialog(RequestPermissionLikeDialog.this);
                    return;
                } else {
                    if (ConfigManager.getInstance().windowType == 1 && AppHelper.isScheduleEnabled()) {
                        scheduleDialog();
                        return;
                    }
                    handler.sendEmptyMessage(MSG_CHECK_CONFLICT);
                    return;
                }
            } else {
                showPrivacyDialog(RequestPermissionLikeDialog.this);
                return;
            }
        }
    };
    /**
     * Set once in onCreate from the intent and copied to AppHelper.setLockScreen. In the handler's
     * shared tail, it chooses between finishing at once and finishing 100 ms later.
     */
    private boolean isLockScreen = false;
    AlertDialog privacyDialog;

    /**
     * Callback handed to LockStateManager when no listener is registered yet. onRetry and onResume
     * both restart the chain through requestCheck. The weak reference stops the callback from
     * holding the activity, and once the reference is cleared both methods do nothing.
     */
    static final class WeakDialogCallback implements DialogCallback {
        private WeakReference<RequestPermissionLikeDialog> dialogRef;

        public WeakDialogCallback(RequestPermissionLikeDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }


        @Override
        public final void onRetry() {
            RequestPermissionLikeDialog dialog = this.dialogRef.get();
            if (dialog != null) {
                dialog.requestCheck();
            }
        }

        @Override
        public final void onResume() {
            RequestPermissionLikeDialog dialog = this.dialogRef.get();
            if (dialog != null) {
                dialog.requestCheck();
            }
        }
    }

    /**
     * Returns the first index where part occurs in text ignoring case, or -1. Positions where part
     * would run past the end are skipped. Example: ("Read the Privacy Policy", "privacy policy")
     * gives 9. An empty part matches at 0 unless text is empty, which gives -1. Null arguments
     * throw.
     */
    static int indexOfIgnoreCase(String text, String part) {
        for (int i = 0; i < text.length(); i++) {
            if ((i > text.length() - part.length() || !text.regionMatches(true, i, part, 0, part.length()))) {
                continue;
            } else {
                return i;
            }
        }
        return -1;
    }

    /**
     * Asks for coarse and fine location in one request under code 9999, the code
     * onRequestPermissionsResult filters on. The call returns at once, and the answer arrives
     * later through onRequestPermissionsResult.
     */
    static void requestLocationPermission(RequestPermissionLikeDialog dialog) {
        ActivityCompat.requestPermissions(dialog, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, 9999);
    }

    /**
     * Builds the conflict text from the resolve infos that MinScreenManager's resolver reports for
     * its host. With one app, both format arguments of min_screen_dialog_message2 get the same
     * label. With several apps, each label is wrapped in the prefix and suffix cut from that same
     * string, joined, and passed with the app count to min_screen_dialog_message3. An empty list
     * leaves the text empty. Any exception is only logged, and then no dialog is shown.
     */
    static void showConflictDialog(final RequestPermissionLikeDialog dialog, Context context) {
        try {
            MinScreenManager manager = MinScreenManager.getInstance();
            List<ResolveInfo> resolveInfos = manager.getResolver(manager.host).queryResolveInfos();
            String conflictText = "";
            if (resolveInfos.size() == 1) {
                conflictText = context.getResources().getString(R.string.min_screen_dialog_message2, new Object[]{MinScreenUtils.getAppLabel(context, resolveInfos.get(0)), MinScreenUtils.getAppLabel(context, resolveInfos.get(0))});
            } else if (resolveInfos.size() > 1) {
                String formatPrefix = MinScreenUtils.formatPrefix(context.getString(R.string.min_screen_dialog_message2));
                String formatSuffix = MinScreenUtils.formatSuffix(context.getString(R.string.min_screen_dialog_message2));
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < resolveInfos.size(); i++) {
                    sb.append(formatPrefix);
                    sb.append(MinScreenUtils.getAppLabel(context, resolveInfos.get(i)));
                    sb.append(formatSuffix);

                    if (i < resolveInfos.size() - 1) {
                        // Example: three apps A, B and C give prefix A suffix, prefix B suffix,
                        // prefix C suffix, joined by the ideographic comma in a Chinese locale and
                        // by a bare comma otherwise, with no separator after the last one.
                        sb.append(MinScreenUtils.isChineseLocale(context) ? "、" : ",");
                    }
                }
                conflictText = context.getResources().getString(R.string.min_screen_dialog_message3, new Object[]{sb.toString(), Integer.valueOf(resolveInfos.size())});
            }

            context.getContentResolver();

            // An earlier conflict dialog is dismissed and dropped before a new one is built, so
            // only one conflict dialog is on screen at a time.
            if (dialog.conflictDialog != null) {
                if (dialog.conflictDialog.isShowing()) {
                    dialog.conflictDialog.dismiss();
                }
                dialog.conflictDialog = null;
            }
            dialog.conflictDialog = new AlertDialog.Builder(context, 51314692).setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    MinScreenExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public final void run() {
                            MinScreenManager manager = MinScreenManager.getInstance();
                            manager.getResolver(manager.host).start();
                        }
                    });
                    // Close starts the resolver on MinScreenExecutor; MSG_CONFLICT_CLOSED then
                    // refreshes the config and finishes.
                    dialog.handler.sendEmptyMessageDelayed(MSG_CONFLICT_CLOSED, 360);
                }
            }).setNegativeButton(R.string.keep_on, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    // Keep on finishes without starting the resolver and without refreshing the
                    // config.
                    dialog.handler.sendEmptyMessageDelayed(MSG_FINISH, 360);
                }
            }).create();
            View contentView = dialog.getLayoutInflater().inflate(R.layout.dialog_accessibility_conflict, null);
            ((TextView) contentView.findViewById(R.id.tv_conflict_title)).setText(dialog.getResources().getString(R.string.function_conflict));
            HealthCodeTextView healthCodeTextView = (HealthCodeTextView) contentView.findViewById(R.id.tv_conflict_text);
            healthCodeTextView.setText(conflictText);
            healthCodeTextView.setTextColor(dialog.getColor(R.color.describe_dialog_title_color));
            dialog.conflictDialog.setView(contentView);
            dialog.conflictDialog.setCanceledOnTouchOutside(false);
            // Each way of closing the dialog, buttons included, ends here and posts MSG_FINISH
            // unless a newer conflict dialog is showing. After Close, MSG_CONFLICT_CLOSED was
            // queued first with the same delay, so the config refresh runs before this finish.
            dialog.conflictDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialogInterface) {
                    if (dialog.conflictDialog == null || !dialog.conflictDialog.isShowing()) {
                        dialog.handler.sendEmptyMessageDelayed(MSG_FINISH, 360);
                    }
                }
            });
            dialog.conflictDialog.show();
            // getButton returns the buttons only after show() has created them, so styling must
            // follow show().
            dialog.conflictDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackground(dialog.getResources().getDrawable(R.drawable.vigour_alert_dialog_btn_background_ok, null));
            dialog.conflictDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(dialog.getColor(R.color.describe_dialog_title_color));
            LogUtils.d("RequestPermissionLikeDialog", "showConflictDialog success");
        } catch (Exception e) {
            LogUtils.d("RequestPermissionLikeDialog", "showConflictDialog error:" + e.getMessage());
        }
    }

    /**
     * The single entry into the check chain. It is called directly from onCreate, or later from
     * WeakDialogCallback, so the chain can run more than once in one activity.
     */
    private void requestCheck() {
        this.handler.sendEmptyMessage(MSG_CHECK_PRIVACY);
    }

    /**
     * Shows the first privacy dialog, building it only when privacyDialog is null and reusing it
     * when the describe dialog sends the user back. Agree stores both privacy and location
     * consent. Disagree has no listener, so it only closes the dialog and reaches the dismiss
     * listener. That listener finishes unless the describe dialog is showing. Any failure is
     * logged and leaves no dialog on screen.
     */
    static void showPrivacyDialog(final RequestPermissionLikeDialog dialog) {
        try {
            // The describe dialog and this dialog take turns, and each show method closes the
            // other one first.
            if (dialog.describeDialog != null) {
                dialog.describeDialog.dismiss();
            }

            if (dialog.privacyDialog == null) {
                dialog.privacyDialog = new AlertDialog.Builder(dialog, 51314692).setPositiveButton(dialog.getString(R.string.agree), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        AppHelper.setPrivacyAgreed(true);
                        AppHelper.setLocationAgreed(true);
                        // Agreeing goes to MSG_CHECK_CONFLICT, unless the permission schedule is
                        // enabled and not yet completed. In that case scheduleDialog decides
                        // whether to ask for location.
                        if (!AppHelper.isScheduleEnabled() || AppHelper.isScheduleCompleted()) {
                            dialog.handler.sendEmptyMessageDelayed(MSG_CHECK_CONFLICT, 360);
                        } else {
                            dialog.scheduleDialog();
                        }
                    }
                }).setNegativeButton(dialog.getString(R.string.user_disagree), null).create();
                dialog.privacyDialog.setCanceledOnTouchOutside(false);

                View contentView = dialog.getLayoutInflater().inflate(R.layout.dialog_privacy_new, null);
                TextView hintView = contentView.findViewById(R.id.user_privacy_hint);
                hintView.setText(R.string.health_code_privacy_hint_information);
                dialog.privacyDialog.setView(contentView);

                // means is the unformatted template and is used only for the fallback positions
                // below. hintText is the same string with the three labels filled in, and it is
                // what the spans index into.
                String means = dialog.getString(R.string.healthcode_clickAgree_means);
                String agreementLabel = dialog.getString(R.string.healthCode_userAgreement);
                String privacyLabel = dialog.getString(R.string.privacy_policy);
                String permissionLabel = dialog.getString(R.string.permission_describe);
                String hintText = dialog.getString(R.string.healthcode_clickAgree_means, new Object[]{agreementLabel, privacyLabel, permissionLabel});
                SpannableString spannableString = new SpannableString(hintText);
                // Each search is case-insensitive and takes the first match. If a label also
                // appears earlier in the sentence, its link lands on that earlier occurrence.
                int agreementIndex = indexOfIgnoreCase(hintText, agreementLabel);
                int privacyIndex = indexOfIgnoreCase(hintText, privacyLabel);
                int permissionIndex = indexOfIgnoreCase(hintText, permissionLabel);

                // Fall back to positions computed from the unformatted text when a part is not found
                if (agreementIndex == -1) {
                    // Example: with means at 20 characters, agreementLabel at 6 and privacyLabel
                    // at 5, the fallbacks are 22, 20 + 6 + 3 = 29 and 20 + 6 + 5 + 4 = 35.
                    agreementIndex = means.length() + 2;
                }
                if (privacyIndex == -1) {
                    privacyIndex = means.length() + agreementLabel.length() + 3;
                }
                if (permissionIndex == -1) {
                    permissionIndex = means.length() + agreementLabel.length() + privacyLabel.length() + 4;
                }

                // The agreement and privacy links open UserAgressmentPrivacyActivity with source
                // dialog and fragment types user_agreement and privacy_terms. The privacy dialog
                // stays open underneath.
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public final void onClick(View view) {
                        Intent intent = new Intent(dialog, UserAgressmentPrivacyActivity.class);
                        intent.putExtra("key_fragment_type", "user_agreement");
                        intent.putExtra("key_source", "dialog");
                        dialog.startActivity(intent);
                    }

                    @Override
                    public final void updateDrawState(TextPaint textPaint) {
                        // Only the underline is switched off here, and super.updateDrawState is
                        // not called. The link colour comes from the ForegroundColorSpan set
                        // further down.
                        textPaint.setUnderlineText(false);
                    }
                }, agreementIndex, agreementLabel.length() + agreementIndex, 33);

                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public final void onClick(View view) {
                        Intent intent = new Intent(dialog, UserAgressmentPrivacyActivity.class);
                        intent.putExtra("key_fragment_type", "privacy_terms");
                        intent.putExtra("key_source", "dialog");
                        dialog.startActivity(intent);
                    }

                    @Override
                    public final void updateDrawState(TextPaint textPaint) {
                        textPaint.setUnderlineText(false);
                    }
                }, privacyIndex, privacyLabel.length() + privacyIndex, 33);

                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public final void onClick(View view) {
                        showDescribeDialog(dialog);
                    }

                    @Override
                    public final void updateDrawState(TextPaint textPaint) {
                        textPaint.setUnderlineText(false);
                    }
                }, permissionIndex, permissionLabel.length() + permissionIndex, 33);

                spannableString.setSpan(new ForegroundColorSpan(dialog.getColor(R.color.color_579CF8)), agreementIndex, agreementLabel.length() + agreementIndex, 33);
                spannableString.setSpan(new ForegroundColorSpan(dialog.getColor(R.color.color_579CF8)), privacyIndex, privacyLabel.length() + privacyIndex, 33);
                spannableString.setSpan(new ForegroundColorSpan(dialog.getColor(R.color.color_579CF8)), permissionIndex, permissionLabel.length() + permissionIndex, 33);
                // The sentence before the first link gets the title colour. The span runs from 0
                // to agreementIndex - 1, so the one character just before the link keeps the
                // default colour.
                spannableString.setSpan(new ForegroundColorSpan(dialog.getColor(R.color.describe_dialog_title_color)), 0, agreementIndex - 1, 33);
                hintView.setText(spannableString);

                // LinkMovementMethod is what lets the TextView deliver taps to the ClickableSpans.
                // The transparent highlight hides the selection colour a tap would otherwise
                // paint.
                hintView.setMovementMethod(LinkMovementMethod.getInstance());
                hintView.setHighlightColor(ContextCompat.getColor(dialog, android.R.color.transparent));
                dialog.privacyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialogInterface) {
                        if (dialog.describeDialog == null || !dialog.describeDialog.isShowing()) {
                            dialog.handler.sendEmptyMessageDelayed(MSG_FINISH, 360);
                        }
                    }
                });
            }
            // Show and the button styling run on every call, not just the first build. The
            // positive button gets weight 700 through a font variation setting.
            dialog.privacyDialog.show();
            Button button = dialog.privacyDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.getPaint().setFontVariationSettings("'wght' 700");
            button.setBackground(dialog.getResources().getDrawable(R.drawable.vigour_alert_dialog_btn_background_ok, null));
            dialog.privacyDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(dialog.getColor(R.color.describe_dialog_title_color));
            LogUtils.d("RequestPermissionLikeDialog", "showPrivacyDialog success!");
        } catch (Throwable e) {
            LogUtils.d("RequestPermissionLikeDialog", "showPrivacyDialog error:" + e.getMessage());
        }
    }

    /**
     * Shows the second privacy dialog. Agree stores only location consent and records, through
     * recordDescribeShown, that the dialog was shown. Any failure is logged and leaves no dialog
     * on screen.
     */
    static void showSecondPrivacyDialog(final RequestPermissionLikeDialog dialog) {
        try {
            if (dialog.describeDialog != null) {
                dialog.describeDialog.dismiss();
            }

            // privacyDialog is shared with the first privacy dialog. If showPrivacyDialog built it
            // earlier in this activity, that dialog is shown again here, with its own content and
            // listeners.
            if (dialog.privacyDialog == null) {
                dialog.privacyDialog = new AlertDialog.Builder(dialog, 51314692).setPositiveButton(dialog.getString(R.string.agree), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        AppHelper.setLocationAgreed(true);
                        AppHelper.recordDescribeShown();
                        if (!AppHelper.isScheduleEnabled() || AppHelper.isScheduleCompleted()) {
                            dialog.handler.sendEmptyMessageDelayed(MSG_CHECK_CONFLICT, 360);
                        } else {
                            dialog.scheduleDialog();
                        }
                    }
                }).setNegativeButton(dialog.getString(R.string.user_disagree), null).create();
                dialog.privacyDialog.setCanceledOnTouchOutside(false);

                View contentView = dialog.getLayoutInflater().inflate(R.layout.dialog_privacy_second, null);
                TextView hintView = contentView.findViewById(R.id.user_privacy_hint);
                TextView subHintView = contentView.findViewById(R.id.user_privacy_subhint);
                dialog.privacyDialog.setView(contentView);

                String hintText = dialog.getString(R.string.second_privacy_policy);
                String subHintText = dialog.getString(R.string.second_sub_privacy_policy);
                hintView.setText(hintText);
                subHintView.setText(subHintText);

                try {
                    // Links from the first case-insensitive match of the component string up to
                    // one character before the end of the sub-hint. Example: a 40-character
                    // sub-hint with a match at 25 links characters 25 to 38, so the last character
                    // stays plain. A match at 0, no match, or any error in this block leaves the
                    // plain text.
                    int componentIndex = indexOfIgnoreCase(subHintText, dialog.getString(R.string.component));
                    if (componentIndex > 0) {
                        SpannableString spannableString = new SpannableString(subHintText);
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public final void onClick(View view) {
                                Intent intent = new Intent(dialog, UserAgressmentPrivacyActivity.class);
                                intent.putExtra("key_fragment_type", "privacy_terms");
                                intent.putExtra("key_source", "dialog");
                                dialog.startActivity(intent);
                            }

                            @Override
                            public final void updateDrawState(TextPaint textPaint) {
                                textPaint.setUnderlineText(false);
                            }
                        }, componentIndex, subHintText.length() - 1, 33);

                        spannableString.setSpan(new ForegroundColorSpan(dialog.getColor(R.color.color_579CF8)), componentIndex, subHintText.length() - 1, 33);
                        subHintView.setText(spannableString);

                        subHintView.setMovementMethod(LinkMovementMethod.getInstance());
                        subHintView.setHighlightColor(ContextCompat.getColor(dialog, android.R.color.transparent));
                    }
                } catch (Throwable unused) {

                }
                // Unlike the first privacy dialog, closing this one by agree or disagree calls
                // recordDescribeShown and moves on to MSG_CHECK_CONFLICT instead of finishing.
                // After agree, MSG_CHECK_CONFLICT is therefore posted twice.
                dialog.privacyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialogInterface) {
                        if (dialog.describeDialog == null || !dialog.describeDialog.isShowing()) {
                            AppHelper.recordDescribeShown();
                            dialog.handler.sendEmptyMessageDelayed(MSG_CHECK_CONFLICT, 360);
                        }
                    }
                });
            }
            dialog.privacyDialog.show();
            Button button = dialog.privacyDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.getPaint().setFontVariationSettings("'wght' 700");
            button.setBackground(dialog.getResources().getDrawable(R.drawable.vigour_alert_dialog_btn_background_ok, null));
            dialog.privacyDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(dialog.getColor(R.color.describe_dialog_title_color));
            LogUtils.d("RequestPermissionLikeDialog", "showPrivacyDialog success!");
        } catch (Throwable e) {
            LogUtils.d("RequestPermissionLikeDialog", "showPrivacyDialog error:" + e.getMessage());
        }
    }

    static void showDescribeDialog(final RequestPermissionLikeDialog dialog) {
        try {
            if (dialog.privacyDialog != null) {
                dialog.privacyDialog.dismiss();
            }

            if (dialog.describeDialog == null) {
                AlertDialog alertDialog = new AlertDialog.Builder(dialog, 51314692).setPositiveButton(dialog.getString(R.string.i_know), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        showPrivacyDialog(dialog);
                    }
                }).create();
                dialog.describeDialog = alertDialog;
                alertDialog.setCanceledOnTouchOutside(false);

                View contentView = dialog.getLayoutInflater().inflate(R.layout.dialog_describe, null);
                TextView titleView = (TextView) contentView.findViewById(R.id.tv_describe_title);
                TextView positionView = (TextView) contentView.findViewById(R.id.tv_describe_position);
                TextView purposeView = (TextView) contentView.findViewById(R.id.tv_describe_purpose);
                // The title is drawn at weight 750 and the two body lines at 600, using typefaces
                // from AppHelper.createTypeface.
                Typeface titleTypeface = AppHelper.createTypeface("'wght' 750");
                Typeface bodyTypeface = AppHelper.createTypeface("'wght' 600");
                titleView.setTypeface(titleTypeface);
                positionView.setTypeface(bodyTypeface);
                purposeView.setTypeface(bodyTypeface);

                dialog.describeDialog.setView(contentView);
                // Returning false leaves the key to the dialog's own handling after the privacy
                // dialog has been asked to show.
                dialog.describeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        if (keyCode == 4) {
                            showPrivacyDialog(dialog);
                        }
                        return false;
                    }
                });
                // Going back to the privacy dialog also dismisses this one. The check on
                // privacyDialog keeps that swap from ending the activity, so only a close with no
                // privacy dialog showing finishes it.
                dialog.describeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialogInterface) {
                        if (dialog.privacyDialog == null || !dialog.privacyDialog.isShowing()) {
                            dialog.handler.sendEmptyMessageDelayed(MSG_FINISH, 360);
                        }
                    }
                });
            }
            dialog.describeDialog.show();
            LogUtils.d("RequestPermissionLikeDialog", "showDescribeDialog success!");
        } catch (Throwable e) {
            LogUtils.d("RequestPermissionLikeDialog", "showDescribeDialog error:" + e.getMessage());
        }
    }


    /**
     * Decides from the stored count and the time since the last request whether to ask for location
     * again. Asking posts MSG_REQUEST_PERMISSION carrying count + 1, which MSG_REQUEST_PERMISSION
     * stores with the current time. Otherwise MSG_CHECK_CONFLICT runs at once, or after 360 ms
     * while the privacy dialog is still showing.
     */
    public final void scheduleDialog() {
        long scheduleTime = AppHelper.getScheduleTime();
        long timeInterval = System.currentTimeMillis() - scheduleTime;
        int scheduleCount = AppHelper.getScheduleCount();

        LogUtils.d("RequestPermissionLikeDialog", "num is " + scheduleCount + "  time_interval = " + timeInterval);
        // Ask again at first, after one day on the second attempt and after one week on the third
        if (scheduleCount <= 1 || (scheduleCount == 2 && timeInterval > 86400000L) || (scheduleCount == 3 && timeInterval > 604800000L)) {
            Message message = Message.obtain();
            message.what = MSG_REQUEST_PERMISSION;
            message.obj = Integer.valueOf(scheduleCount + 1);
            this.handler.sendMessageDelayed(message, 360);
            return;
        } else if (this.privacyDialog == null || !this.privacyDialog.isShowing()) {
            this.handler.sendEmptyMessage(MSG_CHECK_CONFLICT);
        } else {
            this.handler.sendEmptyMessageDelayed(MSG_CHECK_CONFLICT, 360);
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(AppHelper.wrapContext(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigManager.getInstance();
        // A changed config ends this launch without showing anything. updateConfig runs after
        // finish, because finish only requests that the activity close.
        if (ConfigManager.isConfigChanged()) {
            LogUtils.d("RequestPermissionLikeDialog", "getConfigChanged() is true!");
            finish();
            ConfigManager.getInstance();
            ConfigManager.updateConfig();
            return;
        }
        // With the health code switched off, the activity closes before any window setup or config
        // update.
        if (!AppHelper.isHealthCodeEnabled()) {
            finish();
            return;
        }
        ConfigManager.getInstance();
        ConfigManager.updateConfig();

        // The window feature is requested before getDecorView is touched further down. Requesting
        // a feature after the decor exists is rejected by the framework.
        requestWindowFeature(1);

        Window window = getWindow();

        WindowManager.LayoutParams attributes = window.getAttributes();
        // A dim amount of 0 leaves whatever is behind the window undimmed, and both bars take the
        // transparent colour.
        attributes.dimAmount = 0.0f;
        attributes.flags |= 0x80000020;
        int transparentColor = getResources().getColor(R.color.transparent);
        window.setNavigationBarColor(transparentColor);
        window.setStatusBarColor(transparentColor);

        Intent intent = getIntent();

        if (intent != null) {
            String source = intent.getStringExtra("source");

            // Without a lock extra, an empty source or the fingerprint UI source counts as the
            // lock screen. With the extra, its boolean decides, and no wallpaper is applied.
            if (!intent.hasExtra("lock")) {
                if (TextUtils.isEmpty(source) || TextUtils.equals(source, "com.vivo.fingerprintui")) {
                    this.isLockScreen = true;
                    Bitmap wallpaperBitmap = AppHelper.getWallpaperBitmap();
                    // The wallpaper becomes the background only when a bitmap is available, the
                    // first privacy dialog is not needed and MinScreenManager is not enabled.
                    if (wallpaperBitmap != null && !AppHelper.isFirstPrivacyNeeded() && !MinScreenManager.getInstance().isEnabled()) {
                        LogUtils.d("RequestPermissionLikeDialog", "need setBackGroundBitmap");
                        if (getWindow().getDecorView() != null) {
                            getWindow().getDecorView().setBackground(new BitmapDrawable(wallpaperBitmap));
                        }
                    }
                }
            } else {
                this.isLockScreen = intent.getBooleanExtra("lock", false);
            }

            // When absent, type defaults to 2 and windowType to 1. The event below is reported
            // only for that pair, with source as its from parameter, which may be null.
            int type = intent.getIntExtra("type", 2);
            int windowType = intent.getIntExtra("windowType", 1);
            LogUtils.d("RequestPermissionLikeDialog", "source:" + source + " windowType:" + windowType + ",lock:" + this.isLockScreen + ",type:" + type);

            // A stale lock state is reset before setLockScreen writes this launch's value.
            if (AppHelper.isLockStateStale()) {
                AppHelper.resetLockState();
            }

            // Set before requestCheck, so MSG_CHECK_PRIVACY sees this launch's window type.
            ConfigManager.getInstance().windowType = windowType;
            AppHelper.setLockScreen(this.isLockScreen);

            LockStateManager.getInstance();
            // With no listener registered, the chain waits for the callback's onRetry or onResume.
            // When a listener already exists, this activity adds none and starts the chain itself.
            if (LockStateManager.getListener() == null) {
                WeakDialogCallback callback = new WeakDialogCallback(this);
                LockStateManager.getInstance().addListener(callback);
            } else {
                requestCheck();
            }

            if (type == 2 && windowType == 1) {
                ReportUtils.traceEventCommit("A673|10017", new EventData.Builder().addParam("from", source).build());
            }
        }
    }

    @Override
    protected void onDestroy() {
        LogUtils.d("RequestPermissionLikeDialog", "onDestroy");
        // All three dialogs are dismissed and cleared here, so none of them outlives the
        // activity's window.
        super.onDestroy();
        if (this.privacyDialog != null) {
            this.privacyDialog.dismiss();
            this.privacyDialog = null;
        }
        if (this.describeDialog != null) {
            this.describeDialog.dismiss();
            this.describeDialog = null;
        }
        if (this.conflictDialog != null) {
            this.conflictDialog.dismiss();
            this.conflictDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.d("RequestPermissionLikeDialog", "onRequestPermissionsResult requestCode:" + requestCode + ",length:" + grantResults.length);
        // Only results for request code 9999 are handled. Each permission that was granted (result
        // 0) or can still show a rationale clears the denied flag. The first one denied without a
        // rationale ends the loop and does one of two things: it resets the schedule when the
        // count is above 1 and the permission was not asked once, or else sets the denied flag. An
        // empty result stores nothing. MSG_CHECK_CONFLICT is posted in every case.
        if (requestCode == 9999) {
            int scheduleCount = AppHelper.getScheduleCount();
            int length = grantResults.length;
            int index = 0;
            while (index < length) {
                // Example: coarse granted and fine denied with no rationale, with a count of 3 and
                // the permission asked once before. Coarse clears the denied flag, then fine sets
                // it to true and ends the loop.
                if (grantResults[index] == 0 || shouldShowRequestPermissionRationale(permissions[index])) {
                    AppHelper.setPermissionDenied(false);
                    index++;
                    continue;
                }
                if (scheduleCount > 1 && !AppHelper.isPermissionAskedOnce()) {
                    AppHelper.resetSchedule();
                } else {
                    AppHelper.setPermissionDenied(true);
                }
                break;
            }
            // A conflict check follows every result with code 9999, whether the permission was
            // granted, denied or empty.
            this.handler.sendEmptyMessageDelayed(MSG_CHECK_CONFLICT, 360);
        }
    }
}
