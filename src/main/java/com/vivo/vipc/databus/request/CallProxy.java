/*
 * Carries one subscription over ContentProvider change notifications. It observes the target's
 * data_bus_client Uri, and as a Runnable it sends the request. run parcels the request into a
 * Param, writes the bytes to the request's Storage under a random keyword, and notifies the
 * target's data_bus_server Uri with schema, storage, keyword and a random sign. onChange filters
 * incoming notifications, and onReceive reads reply bytes from storage on the IO scheduler,
 * delivering a Response or an error. mSign is shared between run and onChange to pair replies with
 * the latest request.
 */
package com.vivo.vipc.databus.request;

import android.content.UriMatcher;
import android.database.ContentObserver;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.interfaces.Body;
import com.vivo.vipc.databus.interfaces.Bus;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.storage.Storage;
import com.vivo.vipc.databus.utils.BusUtil;
import com.vivo.vipc.databus.utils.ParcelHelp;
import com.vivo.vipc.internal.log.VipcLogger;

import java.util.HashMap;
import java.util.Map;

public class CallProxy extends ContentObserver implements Bus, Runnable {

    private static final String TAG = "CallProxy";

    private Subscriber mSubscriber;
    private Request mRequest;
    private Uri mClientUri;
    /**
     * Matches only the exact client Uri added in the constructor, with code 1.
     */
    private UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Sign of the latest request sent by run; it stays null until then, so every RETURN_DATA
     * notification is refused before a request goes out.
     */
    private String mSign = null;
    private int mAction;
    private String mTargetAuthority;

    CallProxy(Subscriber subscriber, Request request) {
        super(null);
        mSubscriber = subscriber;
        mRequest = request;
        mAction = request.getAction();
        mTargetAuthority = request.getContentProviderPkgName() + ".vipc";
        // The authority is the target package plus ".vipc"; this client Uri and the server Uri in
        // run are both built from it and the schema.
        mClientUri = BusUtil.build(mTargetAuthority, request.getSchema(), "data_bus_client").build();

        mMatcher.addURI(mClientUri.getAuthority(), mClientUri.getPath(), 1);
        VipcLogger.debug(TAG, "init---mClientUri:" + mClientUri);
    }

    /**
     * Headers carry this process's package name and the fixed version "bus/1.0.0"; data is the
     * body's bytes, or null when the request has no body.
     */
    private Param getParam(Request request) {
        String fromPkg = BusUtil.pkgName();
        Map<String, String> headers = new HashMap<>();
        headers.put(Param.KEY_FROM_PKG, fromPkg);
        headers.put(Param.KEY_VERSION, "bus/1.0.0");
        byte[] data = null;
        Body body = request.getBody();
        if (body != null) {
            data = body.data();
        }
        return Param.obtain(headers, data);
    }


    private boolean isMatch(String targetSign) {
        return TextUtils.equals(targetSign, mSign);
    }


    /**
     * Storage is read on the IO scheduler, and the subscriber is called from that thread. Each
     * failure maps to error -5: an unknown storage key, no bytes under the keyword, or bytes that
     * do not parse as a Response.
     */
    private void onReceive(final String storage, final String authority, final String schema, final String keyword) {

        BusConfig.getScheduler()
                .io()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        Storage dataStorage = BusConfig.getStorage(storage);
                        if (dataStorage == null) {
                            String notFindStorage = "onReceive--Schema=" + schema
                                    + " storage " + storage + " not found";
                            VipcLogger.error(TAG, notFindStorage);
                            mSubscriber.onResponse(Response.obtainError(-5, notFindStorage));
                            return;
                        }
                        byte[] result = dataStorage.take(authority, schema, keyword);
                        if (result == null) {
                            String errorMsg = "--storage=" + storage + " authority=" + authority
                                    + " schema=" + schema + " keyword=" + keyword;
                            VipcLogger.error(TAG, "onReceive--data=null " + errorMsg);
                            mSubscriber.onResponse(Response.obtainError(-5, errorMsg));
                            return;
                        }
                        Response response = (Response) ParcelHelp.getParcelable(Response.class, result);
                        if (response == null) {
                            String errorMsg = "take data error:authority=" + authority + " schema=" + schema
                                    + " keyword=" + keyword + " storage=" + storage;
                            VipcLogger.error(TAG, "onReceive--" + errorMsg);
                            response = Response.obtainError(-5, errorMsg);
                        }
                        mSubscriber.onResponse(response);
                    }
                });


    }


    boolean enable() {
        boolean isExist = VipcDbConstants.checkProviderExist(BusConfig.getApplicationContext(), mTargetAuthority);
        return isExist;
    }


    /**
     * Notifications for other Uris are ignored. Schema, sign, action and storage must all be
     * non-empty, or the change is only logged and dropped; a missing keyword falls back to the
     * sign.
     */
    @Override
    public void onChange(boolean self, Uri uri) {
        int match = mMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return;
        }

        String fromAuthority = uri.getAuthority();
        String fromSchema = uri.getQueryParameter("schema");
        String notifyAction = uri.getQueryParameter("action");
        String targetSign = uri.getQueryParameter("sign");
        String queryStorage = uri.getQueryParameter("storage");
        String keyword = uri.getQueryParameter("keyword");

        VipcLogger.debug(TAG, "onChange---authority:" + fromAuthority
                + ",schema:" + fromSchema
                + ",targetSign:" + targetSign
                + ",notifyAction:" + notifyAction
                + ",keyword:" + keyword
                + " ,storage:" + queryStorage);

        String errorInfo;
        if (TextUtils.isEmpty(fromSchema)) {
            errorInfo = "onChange---error schema";
            VipcLogger.error(TAG, errorInfo);
            return;
        }
        if (TextUtils.isEmpty(targetSign)) {
            errorInfo = "onChange--- error targetSign";
            VipcLogger.error(TAG, errorInfo);
            return;
        }
        if (TextUtils.isEmpty(notifyAction)) {
            errorInfo = "onChange--- error notifyAction";
            VipcLogger.error(TAG, errorInfo);
            return;
        }

        if (TextUtils.isEmpty(queryStorage)) {
            errorInfo = "onChange--- error storage";
            VipcLogger.error(TAG, errorInfo);
            return;
        }

        if (TextUtils.isEmpty(keyword)) {
            keyword = targetSign;
        }


        // NOTIFY_ONLY makes actions 2 and 3 send the request again, and NOTIFY_DATA makes them
        // read pushed data; action 1 ignores both. RETURN_DATA is accepted for any action, but
        // only when its sign equals mSign, so a reply signed for an earlier request is refused
        // once run has drawn a new sign.
        if (TextUtils.equals(notifyAction, "NOTIFY_ONLY")) {
            if (mAction != 1 && (mAction == 2 || mAction == 3)) {
                VipcLogger.debug(TAG, "onChange---NOTIFY_ONLY:ready proceed");
                proceed();
            }
        } else if (TextUtils.equals(notifyAction, "NOTIFY_DATA")) {
            if (mAction != 1 && (mAction == 2 || mAction == 3)) {
                VipcLogger.debug(TAG, "onChange---NOTIFY_DATA--onReceive");
                onReceive(queryStorage, fromAuthority, fromSchema, keyword);
            }
        } else if (TextUtils.equals(notifyAction, "RETURN_DATA") && isMatch(targetSign)) {
            VipcLogger.debug(TAG, "onReceive---authority:" + fromAuthority
                    + ",schema:" + fromSchema
                    + ",targetSign:" + targetSign
                    + ",notifyAction:" + notifyAction
            );
            onReceive(queryStorage, fromAuthority, fromSchema, keyword);
            // Action 1 is one-shot: after its reply is handed to onReceive, the observer is
            // removed and the request recycled.
            if (mAction == 1) {
                unRegister();
            }
        } else {
            VipcLogger.debug(TAG, "onChange---refuse--mSign=" + mSign + ", targetSign=" + targetSign);
        }

    }

    /**
     * Sends the request off the calling thread by running this proxy on the IO scheduler.
     */
    void proceed() {

        BusConfig.getScheduler()
                .io()
                .execute(CallProxy.this);
    }

    /**
     * 注册需要监听数据，只有调用了此方法才可以接受数据
     */
    public void register() {
        BusConfig.getApplicationContext().getContentResolver()
                .registerContentObserver(mClientUri, false, this);
        VipcLogger.debug(TAG, "register---mClientUri:" + mClientUri);
    }


    @Override
    public void run() {
        VipcLogger.debug(TAG, "run");

        // The Param is recycled right after parceling, because only its bytes are used from here
        // on.
        Param param = getParam(mRequest);
        byte[] bytes = ParcelHelp.parcelData(param);
        param.recycle();

        // Each run draws a fresh sign, so sending again makes replies to the previous send fail
        // isMatch.
        mSign = BusUtil.getRandomStr(mRequest.getSchema());

        String storage = mRequest.getStorage();

        Storage dataStorage = BusConfig.getStorage(storage);
        if (dataStorage == null) {
            String notFindStorage = "process--Schema=" + mRequest.getSchema()
                    + " storage " + storage + " not found";
            VipcLogger.error(TAG, notFindStorage);
            mSubscriber.onResponse(Response.obtainError(-7, notFindStorage));
            return;
        }
        // The keyword is drawn separately from the sign; the stored request bytes are addressed by
        // target authority, schema and this keyword.
        String keyword = BusUtil.getRandomStr(mRequest.getSchema());
        boolean isSuccess = dataStorage.put(mTargetAuthority, mRequest.getSchema(), keyword, bytes);
        String errorMsg = "process--Schema=" + mRequest.getSchema() + " Storage result=" + isSuccess;
        VipcLogger.debug(TAG, errorMsg);
        if (!isSuccess) {
            mSubscriber.onResponse(Response.obtainError(-7, errorMsg));
            return;
        }

        // The query tells the receiver where to read the request and which sign a RETURN_DATA
        // reply must carry for onChange to accept it.
        Uri serverUri = BusUtil.build(mTargetAuthority, mRequest.getSchema(), "data_bus_server")
                .appendQueryParameter("schema", mRequest.getSchema())
                .appendQueryParameter("storage", storage)
                .appendQueryParameter("keyword", keyword)
                .appendQueryParameter("sign", mSign)
                .build();


        VipcLogger.debug(TAG, "proceed---serverUri=" + serverUri);
        BusConfig.notifyChange(BusConfig.getApplicationContext(), serverUri);
    }


    /**
     * 停止接受消息
     */
    void unRegister() {
        // Removes the observer and then recycles the Request; unSubscribe reaches this through
        // AsyncCallImp, and onChange calls it after an action 1 reply.
        BusConfig.getApplicationContext().getContentResolver()
                .unregisterContentObserver(this);
        mRequest.recycle();
    }

}
