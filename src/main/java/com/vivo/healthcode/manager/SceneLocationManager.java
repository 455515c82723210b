/*
 * Serves one-shot device location requests through a singleton that owns a private handler thread
 * and the system LocationManager. requestSingleLocation checks permissions and the network
 * provider on the caller's thread, then posts a message. The handler either answers at once from
 * the fix cached in mLocationState, or it queues the callback and registers
 * mSingleLocationListener with a 10 s timeout. The first fix, or the timeout, then drains every
 * queued callback and unregisters the listener, so each registration serves one batch of waiting
 * callbacks. Once the message is posted, callbacks run on the handler thread rather than the
 * caller's.
 */
package com.vivo.healthcode.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.core.app.ActivityCompat;

import com.vivo.healthcode.HealthCodeApplication;
import com.vivo.healthcode.Utils.LogUtils;
import com.vivo.healthcode.thread.HandlerThreadFactory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;

public class SceneLocationManager {
    /**
     * 位置定位单次监听的频率，取最快 1Hz
     */
    public static final long INTERVAL_TIME_SINGLE_LOCATION = 1000L;
    /**
     * 位置服务的频率：3s
     */
    public static final long INTERVAL_TIME_LOCATION = 3000L;
    /**
     * 位置定位最大时间
     */
    public static final int LOCATE_TIME_MAX = 10000;

    /**
     * Result codes returned by requestSingleLocation and passed to
     * LocationCallback.onLocationError; 0 means the request was accepted, not that a location has
     * arrived.
     */
    public static final int RES_SUCESS = 0;
    public static final int RES_FAIL_PERMISSION = 1;
    public static final int RES_FAIL_AUTHORIZE = 2;
    public static final int RES_FAIL_ENABLE = 3;
    public static final int RES_FAIL_TIMEOUT = 4;
    /**
     * Bundle key under which requestSingleLocation hands the chosen provider name to the handler
     * thread.
     */
    private static final String KEY_LOCATION_PROVIDER = "key_location_provider";
    /**
     * 开启常驻位置定位
     */
    private static final int MSG_START_PERSISTENT_LOCATE = 1;
    /**
     * 开启单词位置定位
     */
    private static final int MSG_START_SINGLE_LOCATE = 2;
    /**
     * 停止定位
     */
    private static final int MSG_STOP_PERSISTENT_LOCATE = 3;
    /**
     * 单次定位超时
     */
    private static final int MSG_LOCATE_SINGLE_LISTENER_TIMEOUT = 4;

    /**
     * Lazily created by getInstance; volatile so the double-checked locking there publishes a
     * fully constructed instance.
     */
    private static volatile SceneLocationManager mInstance = null;
    private Handler mHandler;
    private LocationManager mLocationManager;
    /**
     * Shared by every single request; startLocate registers it, and it is removed after its first
     * fix or on timeout, so it behaves as a one-shot listener.
     */
    private LocationListener mSingleLocationListener = null;
    /**
     * Holds the last fix; its isLocationValid decides whether a request can be answered without
     * locating again.
     */
    private MotionStateListener mLocationState = new MotionStateListener();
    private String BACK_LOCATION = Manifest.permission.ACCESS_BACKGROUND_LOCATION; // 后台定位权限
    private Object object = new Object();
    /**
     * Wall-clock time in ms of the last fix received by mSingleLocationListener; -1 before any
     * fix, which makes the first elapsed time far larger than INTERVAL_TIME_SINGLE_LOCATION.
     */
    private long mLastLocationRequestTime = -1;
    /**
     * Callbacks waiting for the next fix, accessed under its own monitor; being a set, adding the
     * same callback twice while a locate is pending still yields one delivery.
     */
    private final HashSet<LocationCallback> mSingleLocationCallback;

    /**
     * TAG
     */
    private static final String TAG = "SceneLocationManager";

    /**
     * Reads the application context for mLocationState and the handler, so HealthCodeApplication
     * has to provide it before the first getInstance call.
     */
    private SceneLocationManager() {
        LogUtils.d(TAG, "SceneLocationManager");
        mSingleLocationCallback = new HashSet<>();
        mLocationState.init(HealthCodeApplication.getAppContext());
        mSingleLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Runs on the LocationThread looper, because startLocate registers this listener
                // from that thread without passing a Looper.
                try {
                    if (location != null) {
                        LogUtils.d(TAG, "single onLocationChanged:" + location.getLatitude() + ","
                                + location.getLongitude());
                    } else {
                        LogUtils.d(TAG, "single onLocationChanged:" + location);
                    }
                    // Cancels the pending timeout so waiting callbacks get the location instead of
                    // RES_FAIL_TIMEOUT.
                    mHandler.removeMessages(MSG_LOCATE_SINGLE_LISTENER_TIMEOUT);
                    // 定位 回调位置
                    mLastLocationRequestTime = System.currentTimeMillis();
                    // Caches the fix so later requests within INTERVAL_TIME_SINGLE_LOCATION, or
                    // while mLocationState reports it valid, are answered without locating.
                    mLocationState.setLocation(location);
                    mLocationState.onResume();
                    if (mSingleLocationCallback != null) {
                        synchronized (mSingleLocationCallback) {
                            if (mSingleLocationCallback != null && mSingleLocationCallback.size() > 0) {
                                // Every queued callback receives this one location and is removed,
                                // so each accepted request gets at most one answer; if a callback
                                // throws, the loop stops and the rest stay queued until the next
                                // fix or timeout.
                                Iterator<LocationCallback> iterator = mSingleLocationCallback.iterator();
                                while (iterator.hasNext()) {
                                    LocationCallback callback = iterator.next();
                                    callback.onLocationReceived(location);
                                    iterator.remove();
                                    LogUtils.d(TAG, "onLocationChanged mSingleLocationCallback remove callback: " +
                                            callback);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "onLocationChanged exception:" + e);
                } finally {
                    // Unregistering in finally makes the listener one-shot even when a callback
                    // throws; the next request registers it again.
                    if (getLocationManager() != null) {
                        try {
                            getLocationManager().removeUpdates(mSingleLocationListener);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "removeUpdates e= " + e);
                        }
                    }
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                LogUtils.d(TAG, "single onStatusChanged status: " + status);
            }

            @Override
            public void onProviderEnabled(String provider) {
                LogUtils.d(TAG, "single onProviderEnabled :" + provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // Message handling and location updates both run on this thread; Objects.requireNonNull
        // makes construction fail if no thread is returned.
        HandlerThread handlerThread = HandlerThreadFactory.makeHandlerThread("LocationThread");
        mHandler = new Handler(Objects.requireNonNull(handlerThread).getLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case MSG_START_SINGLE_LOCATE:
                        LogUtils.d(TAG, "start single locate request: " +
                                (System.currentTimeMillis() - mLastLocationRequestTime));
                        // Always the network provider chosen by getNetworkProvider, not the
                        // caller's argument.
                        String locationProvider = bundle.getString(KEY_LOCATION_PROVIDER);
                        // First choice: answer immediately from the cached fix while
                        // mLocationState considers it valid; no listener is registered.
                        if (mLocationState.isLocationValid()) {
                            LogUtils.d(TAG, "return last sensor_static location");
                            LocationCallback callback = (LocationCallback) msg.obj;
                            callback.onLocationReceived(mLocationState.getLocation());
                        } else {
                            // Example: a last fix at 10,000 ms and a request at 10,600 ms gives
                            // 600, not above 1000, so a non-null cached location is returned; at
                            // 11,200 ms it gives 1200 and a new locate starts. Math.abs keeps a
                            // backward clock change from producing a negative difference.
                            long timeDiff = Math.abs(System.currentTimeMillis() - mLastLocationRequestTime);
                            if (timeDiff > INTERVAL_TIME_SINGLE_LOCATION || mLocationState.getLocation() == null) {
                                LocationCallback callback = (LocationCallback) msg.obj;
                                // Queued callbacks are answered together by the next fix or by the
                                // timeout; a request arriving while a locate is pending joins the
                                // batch and calls startLocate again, which pushes the timeout
                                // back.
                                if (mSingleLocationCallback != null) {
                                    synchronized (mSingleLocationCallback) {
                                        if (mSingleLocationCallback != null) {
                                            mSingleLocationCallback.add(callback);
                                        }
                                    }
                                }
                                startLocate(locationProvider);
                            } else {
                                LogUtils.d(TAG, "return last 1000ms location");
                                LocationCallback callback = (LocationCallback) msg.obj;
                                callback.onLocationReceived(mLocationState.getLocation());
                            }
                        }
                        break;
                    case MSG_LOCATE_SINGLE_LISTENER_TIMEOUT:
                        // No fix within LOCATE_TIME_MAX: the waiting callbacks are told and the
                        // listener is unregistered.
                        LogUtils.w(TAG, "single locate timeout");
                        if (getLocationManager() != null) {
                            getLocationManager().removeUpdates(mSingleLocationListener);
                        }
                        // Each waiting callback gets RES_FAIL_TIMEOUT once, then the set is
                        // emptied so a later fix delivers nothing to them.
                        synchronized (mSingleLocationCallback) {
                            for (LocationCallback waiting : mSingleLocationCallback) {
                                waiting.onLocationError(RES_FAIL_TIMEOUT);
                            }
                            mSingleLocationCallback.clear();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Double-checked locking: the unsynchronized check avoids taking the class lock once the
     * instance exists.
     */
    public static SceneLocationManager getInstance() {
        if (mInstance == null) {
            synchronized (SceneLocationManager.class) {
                if (mInstance == null) {
                    mInstance = new SceneLocationManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Looks the service up lazily under the object lock; if the lookup throws, the field stays
     * null and the next call tries again, while callers treat null as failure.
     */
    private LocationManager getLocationManager() {
        if (mLocationManager == null) {
            synchronized (object) {
                if (mLocationManager == null) {
                    try {
                        mLocationManager =
                                (LocationManager) HealthCodeApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
                        LogUtils.i(TAG, "getLocationManager sucess");
                    } catch (Throwable t) {
                        LogUtils.e(TAG, "getLocationManager t : " + t.getMessage());
                    }
                }
            }
        }
        return mLocationManager;
    }

    /**
     * Arms a LOCATE_TIME_MAX (10 s) timeout, replacing any earlier one, then asks for updates
     * every INTERVAL_TIME_LOCATION with no distance filter; only the first fix is used because the
     * listener unregisters itself.
     */
    private void startLocate(String locationProvider) {
        try {
            mHandler.removeMessages(MSG_LOCATE_SINGLE_LISTENER_TIMEOUT);
            mHandler.sendEmptyMessageDelayed(MSG_LOCATE_SINGLE_LISTENER_TIMEOUT, LOCATE_TIME_MAX);
            startLocate(locationProvider, INTERVAL_TIME_LOCATION, 0, mSingleLocationListener);
        } catch (Exception e) {
            LogUtils.e(TAG, "startLocate e=" + e);
        }
    }

    /**
     * Requires fine and coarse permission (0 is PackageManager.PERMISSION_GRANTED); background
     * permission is only logged here, though checkPermission demands it. A missing permission or
     * LocationManager returns quietly, leaving the timeout to report failure. Must run on a Looper
     * thread, because updates are delivered to the calling thread's looper.
     */
    private void startLocate(String locationProvider, long minTime, long minDistance, LocationListener listener) {
        LogUtils.d(TAG, "startLocate locationProvider : " + locationProvider + " interval : " + minTime + " minDistanceM: "
                + minDistance + " locationListener:" + listener);
        try {
            int fineLocationResult = ActivityCompat.checkSelfPermission(HealthCodeApplication.getAppContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION);
            int coarseLocationResult = ActivityCompat.checkSelfPermission(HealthCodeApplication.getAppContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            int backgroundLocationResult = ActivityCompat.checkSelfPermission(HealthCodeApplication.getAppContext(),
                    BACK_LOCATION);
            LogUtils.e(TAG, "Manifest.permission.ACCESS_FINE_LOCATION ： " + (fineLocationResult != 0));
            LogUtils.e(TAG, "Manifest.permission.ACCESS_COARSE_LOCATION ： " + (coarseLocationResult != 0));
            LogUtils.e(TAG, "BACK_LOCATION ： " + (backgroundLocationResult != 0));
            if (fineLocationResult != 0 || coarseLocationResult != 0) {
                LogUtils.e(TAG, "startLocate fail, no location permission !");
                return;
            }
            if (getLocationManager() == null) {
                LogUtils.e(TAG, "startLocate fail, getLocationManager null !");
                return;
            }
            getLocationManager().requestLocationUpdates(locationProvider, minTime, minDistance, listener);
        } catch (Exception e) {
            LogUtils.e(TAG, "requestLocationUpdates e=" + e);
        }
    }

    /**
     * Returns RES_FAIL_PERMISSION or RES_FAIL_ENABLE after calling onLocationError synchronously
     * on the caller's thread; RES_SUCESS only means the request was posted, and the location or a
     * timeout error then arrives on the handler thread. The locationProvider argument is only
     * logged.
     */
    public int requestSingleLocation(LocationCallback locationCallback, String locationProvider) {
        int res = checkPermission();
        LogUtils.d(TAG, "requestSingleLocation locationProvider : " + locationProvider + " res : " + res +
                " locationCallback:" + locationCallback);
        if (res != SceneLocationManager.RES_SUCESS) {
            locationCallback.onLocationError(res);
            return res;
        } else {
            String enabledLocationProvider = getNetworkProvider();
            if (enabledLocationProvider == null) {
                LogUtils.w(TAG, "enabled location provider is not available : " + locationProvider);
                res = RES_FAIL_ENABLE;
                locationCallback.onLocationError(res);
                return res;
            } else {
                Message msg = Message.obtain();
                msg.what = MSG_START_SINGLE_LOCATE;
                msg.obj = locationCallback;
                Bundle bundle = new Bundle();
                bundle.putString(KEY_LOCATION_PROVIDER, enabledLocationProvider);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }
        return res;
    }


    /**
     * Returns NETWORK_PROVIDER only when a network is connected, the LocationManager is available
     * and the provider is enabled; otherwise null.
     */
    public String getNetworkProvider() {
        String provider = LocationManager.NETWORK_PROVIDER;
        if (!isNetConnected() || getLocationManager() == null || !getLocationManager().isProviderEnabled(provider)) {
            LogUtils.w(TAG, "no available network provider");
            provider = null;
        }
        return provider;
    }

    /**
     * Coarse, fine and background location must all be granted; any one denial yields
     * RES_FAIL_PERMISSION.
     */
    public int checkPermission() {
        if (HealthCodeApplication.getAppContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && HealthCodeApplication.getAppContext()
                .checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && HealthCodeApplication.getAppContext()
                .checkSelfPermission(BACK_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return SceneLocationManager.RES_SUCESS;
        } else {
            LogUtils.d(TAG, "location permission denied!");
            return SceneLocationManager.RES_FAIL_PERMISSION;
        }
    }

    /**
     * No active network, or no connectivity service, counts as disconnected.
     */
    public static boolean isNetConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null ? info.isConnected() : false;
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) HealthCodeApplication.getApplication().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            return cm.getActiveNetworkInfo();
        } else {
            LogUtils.e("NetworkUtils", "System service:CONNECTIVITY SERVICE is null");
            return null;
        }
    }
}
