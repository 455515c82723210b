/*
 * Keeps byte arrays in process memory and forwards requests aimed at another package's authority
 * to that package's content provider. put and take use isSelf to pick a path. A local authority
 * goes to insert or get, backed by a 100-entry LruCache whose removed values move into a static
 * WeakHashMap that get checks second. Any other authority is packed into a Bundle and sent with
 * ContentProviderClient.call as "put" or "take", and call unpacks such Bundles back into insert
 * and get. coreLock guards the LRU cache and weakLock guards the weak map.
 */
package com.vivo.vipc.databus.storage;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.text.TextUtils;
import android.util.LruCache;

import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.utils.BusUtil;
import com.vivo.vipc.internal.log.VipcLogger;

import java.util.WeakHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MmkvStorage implements Storage {
    private final String TAG = "MmkvStorage";
    private static volatile MmkvStorage mInstance;
    private Context mContext;

    private final String PUT = "put";
    private final String TAKE = "take";
    private final String _KEY = "key";
    private final String _SCHEMA = "schema";
    private final String _AUTHORITY = "authority";
    private final String _DATA = "data";
    private final String _RESULT = "result";
    /**
     * LruCache counts entries here because sizeOf is not overridden, so the limit is 100 arrays
     * whatever their byte length.
     */
    private final int CORE_CACHE_SIZE = 100;

    private final ReadWriteLock coreLock = new ReentrantReadWriteLock();
    private final ReadWriteLock weakLock = new ReentrantReadWriteLock();
    /**
     * entryRemoved fires both on eviction and when a put replaces an existing key (evicted=false),
     * and either way the old array is parked in ScalingCache. It runs inside insert while
     * coreLock's write lock is held, so the lock order is always coreLock then weakLock.
     */
    private final LruCache<String, byte[]> coreCache = new LruCache<String, byte[]>(CORE_CACHE_SIZE) {
        @Override
        protected void entryRemoved(boolean evicted, String key, byte[] oldValue, byte[] newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            VipcLogger.debug(TAG, "entryRemoved key=" + key);
            weakLock.writeLock().lock();
            ScalingCache.put(key, oldValue);
            weakLock.writeLock().unlock();
        }
    };
    /**
     * An entry survives only while its key string is strongly reachable elsewhere, so an evicted
     * value can vanish after any garbage collection and get then returns null.
     */
    private static final WeakHashMap<String, byte[]> ScalingCache = new WeakHashMap<>();

    /**
     * Double-checked locking on a volatile field; the application context is read from BusConfig
     * only when the first instance is built.
     */
    public static MmkvStorage getInstance() {
        if (mInstance != null) {
            return mInstance;
        }
        synchronized (MmkvStorage.class) {
            if (mInstance != null) {
                return mInstance;
            }
            mInstance = new MmkvStorage(BusConfig.getApplicationContext());
        }
        return mInstance;
    }

    private MmkvStorage(Context context) {
        mContext = context;
    }

    @Override
    public boolean put(String authority, String schema, String key, byte[] data) {
        VipcLogger.debug(TAG, "put---authority=" + authority + "  schema=" + schema + "  key=" + key);
        if (isSelf(authority)) {
            return insert(authority, schema, key, data);
        } else {
            return insertByProvider(authority, schema, key, data);
        }
    }

    @Override
    public byte[] take(String authority, String schema, String key) {
        VipcLogger.debug(TAG, "take---authority=" + authority + "  schema=" + schema + "  key=" + key);
        if (isSelf(authority)) {
            return get(authority, schema, key);
        } else {
            return takeByProvider(authority, schema, key);
        }
    }

    /**
     * The match is a substring test: with pkgName "com.a", both "com.a.bus" and "com.ab" give
     * true. A null or empty authority or package name gives false and sends the request to the
     * provider path.
     */
    private boolean isSelf(String authority) {
        String pkgName = BusUtil.pkgName();
        VipcLogger.debug(TAG, "isSelf---authority=" + authority + "--pkgName=" + pkgName);
        if (!TextUtils.isEmpty(authority) && !TextUtils.isEmpty(pkgName)) {
            return authority.contains(pkgName);
        } else {
            return false;
        }
    }

    private byte[] get(String authority, String schema, String key) {
        // The key is authority plus key without schema, so the same authority and key under two
        // schemas share one slot.
        String module = authority + "_" + key;
        VipcLogger.debug(TAG, "take---module=" + module + "  key=" + key);
        byte[] data;
        // The read lock is released before weakLock is taken, so get never holds both locks at
        // once.
        coreLock.readLock().lock();
        data = coreCache.get(module);
        coreLock.readLock().unlock();
        if (data != null) {
            return data;
        }
        VipcLogger.debug(TAG, "get from coreLock, data=null" + " key=" + key);
        // WeakHashMap.get expunges cleared entries and so changes the map, which is why a write
        // lock is used even for this read.
        weakLock.writeLock().lock();
        // evicted entries are stored under the same module key as in coreCache
        data = ScalingCache.get(module);
        weakLock.writeLock().unlock();
        if (data != null) {
            return data;
        } else {
            VipcLogger.debug(TAG, "get from ScalingCache, data=null" + " key=" + key);
            return data;
        }
    }

    /**
     * Always reports true once the put completes; LruCache.put throws NullPointerException for a
     * null key or value instead of returning false.
     */
    private boolean insert(String authority, String schema, String key, byte[] data) {
        VipcLogger.debug(TAG, "insert---authority=" + authority + "  schema=" + schema + "  key=" + key);
        String module = authority + "_" + key;
        coreLock.writeLock().lock();
        try {
            coreCache.put(module, data);
        } finally {
            coreLock.writeLock().unlock();
        }
        return true;
    }

    private boolean insertByProvider(String authority, String schema, String key, byte[] data) {
        ContentProviderClient client = null;
        boolean isSuccess = false;
        // An unstable client lets the provider's process die without killing this one; the death
        // surfaces as DeadObjectException in the catch below.
        final Uri uri = BusUtil.getUriWithUserID(authority, "mmkv");
        VipcLogger.debug(TAG, "insertByProvider uri=" + uri);
        // Any caught failure leaves isSuccess false. UnsatisfiedLinkError is an Error, so the
        // Exception clause does not catch it and it needs its own.
        try {
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                isSuccess = false;
                VipcLogger.error(TAG, "insertByProvider: client=null");
            } else {
                final Bundle bundle = new Bundle();
                bundle.putString(_AUTHORITY, authority);
                bundle.putString(_SCHEMA, schema);
                bundle.putString(_KEY, key);
                bundle.putByteArray(_DATA, data);
                Bundle bundleNew = client.call(PUT, "mmkv", bundle);
                if (bundleNew == null) {
                    VipcLogger.error(TAG, "providerQuery bundle=null");
                    isSuccess = false;
                } else {
                    // getBoolean returns false when the reply has no "result" entry.
                    isSuccess = bundleNew.getBoolean(_RESULT);
                    VipcLogger.debug(TAG, "insertByProvider: result=" + isSuccess);
                }
            }
        } catch (DeadObjectException err) {
            VipcLogger.error(TAG, "insertByProvider: DeadObjectException=" + err);
        } catch (IllegalArgumentException err) {
            VipcLogger.error(TAG, "insertByProvider: illegalArgumentException=" + err);
        } catch (Exception err) {
            VipcLogger.errorWithThrowable(TAG, "insertByProvider: exception=" + err.getMessage(), err);
        } catch (UnsatisfiedLinkError err) {
            VipcLogger.error(TAG, "insertByProvider: error=" + err);
        } finally {
            // The client is released on every path that acquired one, including exceptions.
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                    VipcLogger.error(TAG, "insertByProvider client.release: " + e.getMessage());
                }
            }
        }
        return isSuccess;
    }

    /**
     * Returns null when no client is available, on any caught failure, or when the reply has no
     * "data" entry.
     */
    private byte[] takeByProvider(String authority, String schema, String key) {
        byte[] data = null;
        ContentProviderClient client = null;
        final Uri uri = BusUtil.getUriWithUserID(authority, "mmkv");
        VipcLogger.debug(TAG, "takeByProvider uri=" + uri);
        try {
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);

            if (client == null) {
                VipcLogger.error(TAG, "providerQuery: client=null");
                return null;
            }
            final Bundle bundle = new Bundle();
            bundle.putString(_AUTHORITY, authority);
            bundle.putString(_SCHEMA, schema);
            bundle.putString(_KEY, key);
            Bundle bundleNew = client.call(TAKE, "mmkv", bundle);
            if (bundleNew == null) {
                VipcLogger.error(TAG, "providerQuery bundle=null");
            } else {
                data = bundleNew.getByteArray(_DATA);
            }
        } catch (DeadObjectException err) {
            VipcLogger.error(TAG, "providerQuery: DeadObjectException=" + err);
        } catch (IllegalArgumentException err) {
            VipcLogger.error(TAG, "providerQuery: illegalArgumentException=" + err);
        } catch (Exception err) {
            VipcLogger.errorWithThrowable(TAG, "providerQuery: exception=" + err.getMessage(), err);
        } catch (UnsatisfiedLinkError err) {
            VipcLogger.error(TAG, "providerQuery: error=" + err);
        } finally {
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                    VipcLogger.error(TAG, "providerQuery client.release: " + e.getMessage());
                }
            }
        }
        return data;
    }

    @Override
    public Bundle call(String method, Bundle arg) {
        switch (method) {
            case PUT : {
                final String authority = arg.getString(_AUTHORITY);
                final String schema = arg.getString(_SCHEMA);
                final String pkg = arg.getString(_KEY);
                final byte[] data = arg.getByteArray(_DATA);
                final boolean isSuccess = insert(authority, schema, pkg, data);
                Bundle result = new Bundle();
                result.putBoolean(_RESULT, isSuccess);
                return result;
            }
            case TAKE: {
                final String authority = arg.getString(_AUTHORITY);
                final String schema = arg.getString(_SCHEMA);
                final String pkg = arg.getString(_KEY);
                final byte[] data = get(authority, schema, pkg);
                Bundle result = new Bundle();
                // A double cache miss stores null here, which the caller's getByteArray turns back
                // into null.
                result.putByteArray(_DATA, data);
                return result;
            }
            // An unknown method gets an empty Bundle, which insertByProvider reads as false and
            // takeByProvider as null.
            default : return new Bundle();
        }
    }
}
