/*
 * Drives the legal-page activity, the transparent MainActivity and AppActivity under Robolectric,
 * and checks what each shows, starts, or whether it finishes. Every test clears the process
 * singletons first. The legal-page tests share a helper that opens the privacy page by clicking a
 * link in the about text.
 */
package com.vivo.healthcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.vivo.healthcode.activity.AppActivity;
import com.vivo.healthcode.activity.MainActivity;
import com.vivo.healthcode.activity.UserAgressmentPrivacyActivity;
import com.vivo.healthcode.manager.ConfigManager;
import com.vivo.healthcode.util.AppHelper;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The legal pages, the transparent host and the Alipay scan holder. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Before
    public void freshProcess() throws ReflectiveOperationException {
        Start.freshProcess();
    }

    /**
     * Clicks the second clickable span, at index 1, which the tests expect to open the privacy
     * page. If the text holds fewer than two links, this throws an index error. Idling the main
     * looper commits the page change before the caller reads it.
     */
    private static UserAgressmentPrivacyActivity openPrivacyFromAbout() {
        UserAgressmentPrivacyActivity activity = Robolectric.buildActivity(UserAgressmentPrivacyActivity.class).setup().get();
        TextView links = activity.findViewById(R.id.tv_user_agressment_privacy);
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        spans[1].onClick(links);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aboutLinksToThePrivacyPageAndBackReturns() {
        UserAgressmentPrivacyActivity activity = openPrivacyFromAbout();
        assertTrue(((TextView) activity.findViewById(R.id.terms_message)).getText().toString().contains("Privacy Policy"));
        // The first back press only pops the privacy page and leaves the activity open; the second
        // press finishes it.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void pagesFollowTheLocale() {
        UserAgressmentPrivacyActivity activity = openPrivacyFromAbout();
        assertTrue(((TextView) activity.findViewById(R.id.terms_message)).getText().toString().contains("隐私政策"));
    }

    @Test
    public void withdrawUnlocksAfterItsCountdown() {
        // Starts with consent stored, so the final assertion shows that the withdraw click reset
        // it.
        AppHelper.setPrivacyAgreed(true);
        UserAgressmentPrivacyActivity activity = openPrivacyFromAbout();
        activity.findViewById(R.id.reset_agree).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView withdraw = dialog.findViewById(R.id.user_privacy_withdraw);
        assertFalse(withdraw.isClickable());
        // The withdraw text stays unclickable until five seconds of main-looper time have passed.
        // idleFor advances the shadow clock instead of waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(withdraw.isClickable());
        withdraw.performClick();
        assertTrue(AppHelper.isFirstPrivacyNeeded());
    }

    @Test
    public void mainActivityGoesOnState4OrATouchWithoutWindow() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // State 3, reported through ConfigManager, leaves the activity open; only state 4 is
        // expected to finish it.
        ConfigManager.getInstance().setState(3);
        assertFalse(activity.isFinishing());
        ConfigManager.getInstance().setState(4);
        assertTrue(activity.isFinishing());

        // A fresh activity is needed because the first one is already finishing. A down event at
        // (1, 1) with no window showing is expected to finish it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appActivityFiresTheAlipayScanLinkAndGoes() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // AppActivity starts its link during setup, so the first started activity already carries
        // the alipays scheme.
        assertEquals("alipays", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        assertTrue(activity.isFinishing());
    }
}
