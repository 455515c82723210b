/*
 * Runs the tracker end to end against an AnalyticsServer on the port from a system property. It
 * covers config sync, immediate and delayed uploads, rows kept when an upload is refused, and the
 * trace and cached-file stores. The server starts once per class, before the tracker's first
 * start, and serves the module config. Before each test, setup waits for that config to sync, sets
 * the server to accept and clears its recorded uploads. Events enter through Tracker.onTraceEvent
 * and are checked via the server's upload list and the store counts.
 */
package com.vivo.vcodeimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcode.server.AnalyticsServer;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.db.file.CachedEvent;
import com.vivo.vcodeimpl.db.file.EventDatabase;
import com.vivo.vcodeimpl.db.trace.TraceDatabase;
import com.vivo.vcodeimpl.fileupload.FileReportManager;
import com.vivo.vcodeimpl.db.trace.TraceRecord;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The tracker against the analytics server stand-in, at the address the build's setting gives.
 * instrumentedPackages gives this class its own sandbox, so the tracker's process-wide state starts
 * as in a new process, with the stand-in up (BeforeClass) before the first app start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.vivo.vcode.server")
public class AnalyticsTest {
    /**
     * Event 10008 is marked for immediate report and 10001 for delayed report, with a report delay
     * of one minute that the delayed test advances by.
     */
    public static final String CONFIG = "{\"moduleId\":\"A673\",\"commonConfig\":{\"reportDelayMinutes\":1},\"events\":{"
            + "\"A673|10008\":{\"delayReport\":false},\"A673|10001\":{\"delayReport\":true}}}";
    static AnalyticsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Only the port of the configured URI is used; the server listens on it.
        server = new AnalyticsServer(URI.create(System.getProperty("com.vivo.vcode_config_key")).getPort());
        server.putConfig("A673", CONFIG);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startTracker() throws Exception {
        // Waits at most 100 rounds of 50 ms, five seconds in all, for the config fetch, stopping
        // early once it is synced.
        for (int i = 0; i < 100 && !ConfigManager.getInstance().isConfigSynced("A673"); i++) {
            Thread.sleep(50);
        }
        server.setAccepting(true);
        // Uploads from earlier tests are cleared so each test counts only its own.
        server.getUploads().clear();
    }

    static int stored() {
        return TraceDatabase.getInstance().getCurCount("A673");
    }

    static void commit(String eventId) {
        Tracker.onTraceEvent(new TraceEvent("A673", eventId, Collections.singletonMap("btn_click", "3")));
    }

    @Test
    public void initRegistersTheModuleAndFetchesItsConfig() {
        assertNotNull(TrackerImpl.getInstance());
        assertTrue(ConfigManager.getInstance().isConfigSynced("A673"));
        assertEquals(false, ConfigManager.getInstance().getEventConfig("A673", "A673|10008").isDelayReport());
    }

    @Test
    public void immediateEventReachesTheServerAndLeavesTheStore() {
        commit("A673|10008");
        assertEquals(1, server.getUploads().size());
        // The upload itself is the failure message, so a mismatch shows what was sent; the pattern
        // expects the immediate-report path with the event id and the attribute.
        assertTrue(server.getUploads().get(0), server.getUploads().get(0).matches(
                "/api/v1/data/reportpr .*\"eventId\":\"A673\\|10008\".*\"btn_click\":\"3\".*"));
        assertEquals(0, stored());
    }

    @Test
    public void rejectedUploadKeepsTheRowsForTheNextTry() {
        server.setAccepting(false);
        commit("A673|10008");
        // The refused upload leaves the row stored; manualReport retries it and the row goes once
        // the server accepts.
        assertEquals(1, stored());
        server.setAccepting(true);
        TrackerImpl.getInstance().manualReport();
        assertEquals(1, server.getUploads().size());
        assertEquals(0, stored());
    }

    @Test
    public void delayedEventWaitsForItsModuleTimer() throws Exception {
        commit("A673|10001");
        assertEquals(1, stored());
        assertEquals(0, server.getUploads().size());
        // The delayed report is scheduled on the HandlerThread named vcode-report. Advancing its
        // looper by the one-minute delay fires the timer, which uploads to the delayed-report path
        // and empties the store.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HandlerThread && t.getName().equals("vcode-report") && t.isAlive()) {
                shadowOf(((HandlerThread) t).getLooper()).idleFor(Duration.ofMinutes(1));
            }
        }
        assertTrue(server.getUploads().get(0).startsWith("/api/v1/data/reportpd "));
        assertEquals(0, stored());
    }

    @Test
    public void deletingATimedRowLowersTheDelayedCount() {
        TraceRecord record = new TraceRecord();
        record.setModuleId("A673");
        record.setEventId("A673|10001");
        record.setDelay(3600000L);
        TraceDatabase.getInstance().insert(record);
        // The count is read after the insert, so the check holds however many delayed rows other
        // tests left.
        int delayed = TraceDatabase.getInstance().getDelayCount("A673");
        TraceDatabase.getInstance().delete(record);
        assertEquals(delayed - 1, TraceDatabase.getInstance().getDelayCount("A673"));
    }

    @Test
    public void cachedFileThatWasUploadedLeavesTheStore() {
        CachedEvent cached = new CachedEvent();
        cached.setModuleId("A673");
        cached.setEventId("A673|10008");
        cached.setFilePath("A673/shot.png");
        cached.setUri("file/1");
        EventDatabase.getInstance().insert(cached);
        // Reporting the module's cached files from the database leaves no cached row for it.
        FileReportManager.getInstance().reportFileDataFromDb("A673", true);
        assertEquals(0, EventDatabase.getInstance().getCurCount("A673"));
    }

    @Test
    public void configSyncWithoutModuleIsIgnored() {
        // Passes as long as a null module id does not throw.
        ConfigManager.getInstance().trySyncConfig(null, 1);
    }
}
