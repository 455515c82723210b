/*
 * Exercises the ConfigManager singleton's floating window directly, without going through the
 * widget. WindowFixture installs packages, publishes the city config and sets the window type, and
 * each test then reads the manager's public fields (tabLayout, tabId, titleText, hintText, city)
 * or its running state. Per the assertions, tab id 1 goes with com.tencent.mm, id 2 with
 * com.eg.android.AlipayGphone, and id 3 is the quick-app tab. Time advances only on the main
 * looper's shadow clock, through settle, waitFor or idleFor, so delays such as the loading timeout
 * run in simulated time.
 */
package com.vivo.healthcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.vivo.healthcode.manager.ConfigManager;
import com.vivo.healthcode.beans.CityGroup;
import com.vivo.healthcode.util.ConfigUtils;
import com.vivo.healthcode.util.ProcessObserverUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lbs.AreaServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The floating window, its tab strategies and the located city's tab. */
@RunWith(RobolectricTestRunner.class)
public class WindowTest {
    /**
     * Fetched again in each setUp after freshProcess, so every test works on the current process's
     * instance.
     */
    private ConfigManager manager;

    @Before
    public void setUp() throws Exception {
        Start.freshProcess();
        manager = ConfigManager.getInstance();
    }

    /**
     * Collects tab ids in display order; ids rather than positions tell which source a tab stands
     * for, e.g. [1, 3] when only com.tencent.mm is installed in health-code mode.
     */
    private List<Integer> shownTabs() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < manager.tabLayout.getTabCount(); i++) {
            ids.add(manager.tabLayout.getTabAt(i).getId());
        }
        return ids;
    }

    @Test
    public void showsATabForEachInstalledAppAndSelectsOne() {
        WindowFixture.install("com.tencent.mm");
        WindowFixture.publishConfig(WindowFixture.CONFIG);
        WindowFixture.show(1);
        WindowFixture.settle();
        assertTrue(manager.isRunning());
        // Alipay is not installed: no tab; the quick-app tab is there in health-code mode.
        assertEquals(List.of(1, 3), shownTabs());
        // The selected tab is found by position and checked by id, which here is 1, the only
        // installed app's tab.
        assertEquals(1, manager.tabLayout.getTabAt(manager.tabLayout.getSelectedTabPosition()).getId());
        assertEquals("Health code", manager.titleText.getText().toString());
    }

    @Test
    public void scanModeHasNoQuickAppTab() {
        WindowFixture.install("com.tencent.mm", "com.eg.android.AlipayGphone");
        // Scan mode with both packages installed and no config published: both app tabs are
        // expected, checked right after show with no settle.
        WindowFixture.show(2);
        assertEquals(List.of(1, 2), shownTabs());
        assertEquals(manager.context.getString(R.string.scan_wechat), manager.titleText.getText().toString());
    }

    @Test
    public void selectingATabLaunchesItsAppAndLeavingItQuits() {
        WindowFixture.install("com.tencent.mm", "com.eg.android.AlipayGphone");
        WindowFixture.publishConfig(WindowFixture.CONFIG);
        WindowFixture.show(1);
        Application app = ApplicationProvider.getApplicationContext();
        // Drains every queued service start, including the launch from the first tab's automatic
        // selection, so the next read belongs to the selection below.
        while (shadowOf(app).getNextStartedService() != null) {
            // the WeChat launch of the first selection
        }
        manager.tabLayout.getTabAt(1).select();
        // Selecting a tab starts a service in the multi-window package, carrying the target
        // package and the intent to open in it.
        Intent pip = shadowOf(app).getNextStartedService();
        assertEquals("com.vivo.smartmultiwindow", pip.getPackage());
        assertEquals("com.eg.android.AlipayGphone", pip.getStringExtra("target_package_name"));
        // The Alipay deep link comes from the city config.
        assertEquals("alipays://platformapi/startapp?appId=2021001",
                ((Intent) pip.getParcelableExtra("intent_name")).getDataString());
        assertEquals(2, manager.tabId);

        // Back on WeChat: the Alipay strategy has quit, so Alipay leaving the front changes nothing ...
        manager.tabLayout.getTabAt(0).select();
        // Simulates the second app leaving the front; settle gives any closing work time to run
        // before the window is checked.
        ProcessObserverUtils.getInstance().notifyListeners("com.eg.android.AlipayGphone", false);
        WindowFixture.settle();
        assertTrue(manager.isRunning());
        // ... and WeChat leaving the front while its tab is selected closes the window.
        ProcessObserverUtils.getInstance().notifyListeners("com.tencent.mm", false);
        // waitFor polls up to 300 steps of 50 ms of looper time, so a closing animation can finish
        // before the check.
        WindowFixture.waitFor(() -> !manager.isRunning());
        assertFalse(manager.isRunning());
    }

    @Test
    public void loadingEndsInAHintAfterTenSeconds() {
        WindowFixture.install("com.tencent.mm");
        WindowFixture.publishConfig(WindowFixture.CONFIG);
        WindowFixture.show(1);
        // First wait for any hint to appear, which must be the loading text.
        WindowFixture.waitFor(() -> manager.hintText.getText().length() > 0);
        assertEquals(manager.context.getString(R.string.loading), manager.hintText.getText().toString());
        // Then wait for it to change; waitFor's 15-second ceiling is longer than the ten-second
        // timeout, after which the server-unavailable hint is expected.
        WindowFixture.waitFor(() -> !manager.hintText.getText().toString().equals(manager.context.getString(R.string.loading)));
        assertEquals(manager.context.getString(R.string.server_unavailable), manager.hintText.getText().toString());
    }

    @Test
    public void loadingStartedAgainWaitsTenSecondsFromThen() {
        WindowFixture.install("com.tencent.mm");
        WindowFixture.publishConfig(WindowFixture.CONFIG);
        WindowFixture.show(1);
        // Six seconds pass, startLoading restarts, and six more pass: 12 s after the first start
        // but only 6 s after the second, so the loading text still showing proves the timeout
        // restarted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        manager.startLoading();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(manager.context.getString(R.string.loading), manager.hintText.getText().toString());
    }

    @Test
    public void closeOpenAndBackKeyTakeTheWindowDown() throws Exception {
        WindowFixture.install("com.tencent.mm");
        // A one-element array lets the lambda keep the last state passed to the listener; after
        // the close button that state must be 4.
        int[] state = {0};
        manager.stateListener = s -> state[0] = s;
        WindowFixture.show(1);
        WindowFixture.settle();
        manager.closeButton.performClick();
        WindowFixture.waitFor(() -> !manager.isRunning());
        assertFalse(manager.isRunning());
        assertEquals(4, state[0]);

        WindowFixture.show(1);
        WindowFixture.settle();
        // The app's code is up (hint hidden): the open button enlarges it, and the window fades.
        manager.hideHint();
        WindowFixture.settle();
        manager.openButton.performClick();
        WindowFixture.waitFor(() -> !manager.isRunning());
        assertFalse(manager.isRunning());

        // Third round: checked right after show, with no settle, that the window is already
        // running.
        WindowFixture.show(1);
        assertTrue(manager.isRunning());
        // What the window root does with a key no view handled.
        java.lang.reflect.Method unhandled = View.class.getDeclaredMethod("dispatchUnhandledKeyEvent", KeyEvent.class);
        unhandled.setAccessible(true);
        unhandled.invoke(manager.windowView, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        WindowFixture.waitFor(() -> !manager.isRunning());
        assertFalse(manager.isRunning());
    }

    @Test
    public void theLocatedCitySelectsItsTab() throws Exception {
        WindowFixture.install("com.tencent.mm", "com.eg.android.AlipayGphone");
        WindowFixture.publishConfig(WindowFixture.CONFIG);
        AreaServer server = new AreaServer();
        // Points the healthcode.area.host system property at the local AreaServer before the
        // window is shown; finally stops the server even when an assertion fails.
        System.setProperty("healthcode.area.host", server.url());
        try {
            android.location.LocationManager lm = WindowFixture.allowLocation();
            WindowFixture.show(1);
            WindowFixture.settle();
            // Before any location arrives, tab id 1 is the one selected.
            assertEquals(1, manager.tabId);
            Location beijing = new Location("network");
            beijing.setLatitude(39.9);
            beijing.setLongitude(116.4);
            // The fix at latitude 39.9, longitude 116.4 is fed through the shadow LocationManager;
            // the city name and tab change are then awaited.
            shadowOf(lm).simulateLocation(beijing);
            // Beijing's config supports only Alipay, so its tab replaces the WeChat one.
            WindowFixture.waitFor(() -> manager.tabId == 2);
            assertEquals("北京市", manager.city);
            assertEquals(2, manager.tabId);
        } finally {
            server.stop();
        }
    }

    @Test
    public void cityConfigParsesWholeOrNotAtAll() {
        WindowFixture.publishConfig(WindowFixture.CONFIG);
        CityGroup config = ConfigUtils.getInstance().getConfigBean();
        // The fixture lists two cities in order; the first has its weChat flag false and the
        // second true.
        assertEquals(2, config.cities.size());
        assertEquals("北京市", config.cities.get(0).cityName);
        assertFalse(config.cities.get(0).weChatSupport);
        assertTrue(config.cities.get(1).weChatSupport);
        // provinceName carries the quickAppAddress value and isHot is true, as parsed from CONFIG.
        assertEquals("https://card.example/healthcode", config.provinceName);
        assertTrue(config.isHot);

        // A city without its Alipay flag drops the whole config.
        WindowFixture.publishConfig(WindowFixture.CONFIG.replace("<aliPaySupport>true</aliPaySupport>", ""));
        // publishConfig's own wait returns at once, because the previous bean is still set, so
        // this waits until the reparse has cleared it to null.
        WindowFixture.waitFor(() -> ConfigUtils.getInstance().getConfigBean() == null);
        assertNull(ConfigUtils.getInstance().getConfigBean());
    }
}
