/*
 * Exposes this object to page scripts and forwards each call as a trace event to the tracker.
 */
package com.vivo.vcodeimpl.webview;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.util.MapUtil;

/**
 * Lets a web page report trace events: window.vcode.onTraceEvent(moduleId, eventId, paramsJson).
 */
public class WebViewTracker {
    public void register(WebView webView) {
        // Scripts reach this object as window.vcode once the page is loaded after this call.
        webView.addJavascriptInterface(this, "vcode");
    }

    @JavascriptInterface
    public void onTraceEvent(String moduleId, String eventId, String paramsJson) {
        TrackerImpl.getInstance().onTraceEvent(new TraceEvent(moduleId, eventId, MapUtil.parse(paramsJson)));
    }
}
