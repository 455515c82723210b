/*
 * Turns tracker events into stored rows and posts them to the report server. Trace and single
 * events become TraceRecords in TraceDatabase, while data events go to FileReportManager.
 * Immediate rows are posted right after they are stored. Delayed rows wait for report(), which
 * picks the rows whose delay has passed and splits them by duration into trace and single uploads.
 * Each upload builds its body once, runs an anonymous BaseRequest and deletes exactly the rows it
 * sent when the server accepts them; any failure leaves them for a later report().
 */
package com.vivo.vcodeimpl.core;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.NetworkChecker;
import com.vivo.vcodeimpl.constants.AppConstants;
import com.vivo.vcodeimpl.db.trace.TraceDatabase;
import com.vivo.vcodeimpl.db.trace.TraceRecord;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.fileupload.FileReportManager;
import com.vivo.vcodeimpl.http.BaseRequest;
import com.vivo.vcodeimpl.http.JsonResponseParser;
import com.vivo.vcodeimpl.http.Request;
import com.vivo.vcodeimpl.http.ResponseCallback;
import com.vivo.vcodeimpl.http.ResponseParser;
import com.vivo.vcodeimpl.util.ModuleUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stores events in the module's table and uploads them. An upload POSTs (gzip) JSON
 * {"moduleId","sdkVersion","userTag","events":[{"eventId","startTime","duration","params",
 * "pierceParams"}]} to the report URL; the server answers {"code":0} when it took the rows, and
 * only then are they deleted. Immediate events are sent at once; delayed ones wait for report().
 */
public final class EventStore {
    private static final String TAG = RuleUtil.genTag(EventStore.class);
    private static final EventStore INSTANCE = new EventStore();
    /**
     * Set by stop(); once true, report() does nothing, but immediate events are still posted.
     */
    private volatile boolean stopped;
    private volatile String userTag;

    public static EventStore getInstance() {
        return INSTANCE;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    public void addDelayEvent(TraceRecord record) {
        TraceDatabase.getInstance().insert(record);
    }

    /**
     * The row is stored first so that a failed post leaves it for report(). A positive id means
     * the insert gave it a row id, and only then is it posted to the immediate trace URL under its
     * report module id.
     */
    public void addImmediateEvent(TraceRecord record) {
        TraceDatabase.getInstance().insert(record);
        if (record.getId() > 0) {
            upload(record.getReportModuleId(), Collections.singletonList(record), ConfigManager.getTraceImdReportUrl());
        }
    }

    public void addDelayEvent(SingleEvent event) {
        addDelayEvent(toRecord(event));
    }

    /**
     * Same path as the trace version, but posted to the single-event immediate URL.
     */
    public void addImmediateEvent(SingleEvent event) {
        TraceRecord record = toRecord(event);
        TraceDatabase.getInstance().insert(record);
        if (record.getId() > 0) {
            upload(record.getReportModuleId(), Collections.singletonList(record), ConfigManager.getSingleImdReportUrl());
        }
    }

    public void addDelayEvent(DataEvent event) {
        FileReportManager.getInstance().reportFileDelayed(event, false);
    }

    public void addImmediateEvent(DataEvent event) {
        FileReportManager.getInstance().reportFileImmediately(event);
    }

    private static TraceRecord toRecord(SingleEvent event) {
        TraceRecord record = new TraceRecord();
        record.setModuleId(event.getModuleId());
        // The module id is kept as given, while immediate uploads of this row go out under the id
        // ModuleUtil maps it to.
        record.setReportModuleId(ModuleUtil.getReportModuleId(event.getModuleId()));
        record.setEventId(event.getEventId());
        record.setStartTime(event.getStartTime());
        record.setDuration(event.getDuration());
        record.setParams(event.getParams());
        record.setPierceParams(event.getPierceParams());
        return record;
    }

    /**
     * Uploads the module's cached files and every stored row whose timed delay has passed, in
     * batches of the config's upload count, trace and single events to their own URLs.
     */
    public void report(String moduleId) {
        if (stopped) {
            return;
        }
        // Cached files are handed off before the config check below, so they are attempted even
        // when this module has no config or is forbidden.
        FileReportManager.getInstance().reportFileDataFromDb(moduleId, false);
        ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
        List<TraceRecord> records = TraceDatabase.getInstance().query(moduleId);
        // No config, a forbidden module or a null query result ends here and keeps every row; past
        // this point config is non-null, which the batch size relies on.
        if (!NetworkChecker.isModuleAllowed(config) || records == null) {
            return;
        }
        long now = System.currentTimeMillis();
        List<TraceRecord> traces = new ArrayList<>();
        List<TraceRecord> singles = new ArrayList<>();
        for (TraceRecord record : records) {
            // A row is due once its start time plus its delay is reached: start 1000 with delay
            // 500 is due from now = 1500. A negative duration marks a trace row; any other
            // duration goes to the single-event URL.
            if (record.getStartTime() + record.getDelayTime() <= now) {
                (record.getDuration() < 0 ? traces : singles).add(record);
            }
        }
        // An upload count of 50 with 120 due rows gives batches of 50, 50 and 20; the floor of 1
        // keeps a zero or negative count from stalling the loop with a step of 0.
        int batch = Math.max(1, config.getUploadConfig().getUploadCount());
        for (int i = 0; i < traces.size(); i += batch) {
            upload(moduleId, traces.subList(i, Math.min(traces.size(), i + batch)), ConfigManager.getTraceDelayReportUrl());
        }
        for (int i = 0; i < singles.size(); i += batch) {
            upload(moduleId, singles.subList(i, Math.min(singles.size(), i + batch)), ConfigManager.getSingleDelayReportUrl());
        }
    }

    public void stop() {
        stopped = true;
    }

    private void upload(String moduleId, List<TraceRecord> records, String url) {
        // Without network no body is built; the rows stay stored and QualityManager gets reason 2,
        // against 1 for a failed request.
        if (!NetworkChecker.canRequest(moduleId)) {
            QualityManager.getInstance().onUploadFailed(moduleId, 2);
            return;
        }
        final byte[] body;
        // One row whose params or pierce params are not valid JSON aborts the whole batch here,
        // and all its rows stay stored.
        try {
            JSONArray events = new JSONArray();
            for (TraceRecord r : records) {
                events.put(new JSONObject().put("eventId", r.getEventId()).put("startTime", r.getStartTime())
                        .put("duration", r.getDuration()).put("params", new JSONObject(r.getParamsJson()))
                        .put("pierceParams", new JSONObject(r.getPierceParamsJson())));
            }
            body = new JSONObject().put("moduleId", moduleId).put("sdkVersion", AppConstants.VERSION)
                    .put("userTag", userTag).put("events", events).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            LogUtil.e(TAG, "bad stored row", e);
            return;
        }
        // This is a copy because records may be a subList view of report()'s list; the callback
        // later deletes exactly these rows.
        final List<TraceRecord> sent = new ArrayList<>(records);
        new BaseRequest<JSONObject>(moduleId, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // An answer whose code is missing (read as -1) or not 0 goes to onFailure with
                // 200, so nothing is deleted.
                if (response.optInt("code", -1) != 0) {
                    onFailure(200, response.toString());
                    return;
                }
                String[] ids = new String[sent.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = sent.get(i).getEventId();
                }
                QualityManager.getInstance().onUploadSuccess(moduleId, ids.length, ids);
                TraceDatabase.getInstance().deleteBatch(moduleId, sent);
            }

            @Override
            public void onFailure(int httpCode, String error) {
                LogUtil.w(TAG, "upload " + moduleId + " failed " + httpCode + " " + error + ", rows kept");
                QualityManager.getInstance().onUploadFailed(moduleId, 1);
            }
        }, 15000, 1) {
            @Override
            public int getRequestType() {
                return 2;
            }

            @Override
            public Request buildRequest() {
                return new Request.RequestBuilder().setContentType("application/json").setUrl(url)
                        .setEncrypt(false).setGzip(true).build();
            }

            @Override
            public byte[] getBody() {
                return body;
            }

            @Override
            public ResponseParser<JSONObject> createResponseParser() {
                return new JsonResponseParser();
            }
        }.run();
    }
}
