/*
 * The tracker's operations: taking in trace, single and data events, account sign-in and sign-out,
 * activity pause and resume, WebView registration, user tagging, manual reporting, and exit or
 * process kill.
 */
package com.vivo.vcode.interf;

import android.content.ComponentName;
import android.content.Context;
import android.webkit.WebView;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;

/**
 * What the tracker does; TrackerImpl is the implementation.
 */
public interface ITracker {
    void manualReport();

    void onAccountSignIn(String accountType, int gender, long birthday, long childBirthday, long firstLoginTime);

    void onAccountSignOut(long birthday, long childBirthday, long firstLoginTime);

    void onDataEvent(DataEvent event);

    void onExit();

    void onKillProcess();

    /**
     * Pause and resume each have two overloads, so a caller can name the screen by ComponentName
     * or by Context.
     */
    void onPause(ComponentName name, long time, long idleTime);

    void onPause(Context context, long time, long idleTime);

    void onResume(ComponentName name, long time, long idleTime);

    void onResume(Context context, long time, long idleTime);

    void onSingleEvent(SingleEvent event);

    void onTraceEvent(TraceEvent traceEvent);

    void registerWebview(WebView webview);

    void setUserTag(String userTag);
}
