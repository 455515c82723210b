/*
 * Keeps byte arrays for the data bus in memory, sending each put or take either to this process's
 * own cache or, through a content provider call, to the process that owns the module. Local
 * storage is a 100-entry LRU cache. Entries it drops or replaces are moved into a static weak map,
 * which get falls back on. A remote request arrives in call, which unpacks the bundle and runs the
 * same local insert or get, so both processes must use the same action names and bundle keys. One
 * instance is shared through getInstance.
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

/**
 * @description 数据总线内部缓存
 */
public class MemoryStorage implements Storage {
    private final String TAG = "MemoryStorage";

    /**
     * Action names sent through ContentProviderClient.call and matched in the switch in call, so
     * both sides of a remote request must use the same strings.
     */
    private final String PUT = "put";
    private final String TAKE = "take";

    /**
     * 存放从coreCache逐出的数据
     */
    private static final WeakHashMap<String, byte[]> ScalingCache = new WeakHashMap<>();

    /**
     * Bundle keys for the request and reply bundles passed between the provider helpers and call.
     */
    private final String _KEY = "key";
    private final String _SCHEMA = "schema";
    private final String _AUTHORITY= "authority";
    private final String _DATA = "data";
    private final String _RESULT = "result";

    /**
     * 一级缓存存储有限的核心数据(MemoryStorage)
     * 逐出后的数据转移ScalingCache缓存
     */
    private final int CORE_CACHE_SIZE = 100;
    /**
     * coreLock guards coreCache and weakLock guards ScalingCache. entryRemoved takes weakLock
     * while insert still holds coreLock, and get releases coreLock before taking weakLock, so the
     * two are only ever nested in that order.
     */
    private final ReadWriteLock coreLock = new ReentrantReadWriteLock();
    private final ReadWriteLock weakLock = new ReentrantReadWriteLock();
    /**
     * LRU缓存算法
     */
    private final LruCache<String, byte[]> coreCache = new LruCache<String, byte[]>(CORE_CACHE_SIZE) {
        /**
         * 数据逐出时，触发此回调
         * @param evicted 无实际意义
         * @param key     数据key
         * @param oldValue    数据值
         * @param newValue    无实际意义
         */
        @Override
        protected void entryRemoved(boolean evicted, String key, byte[] oldValue, byte[] newValue) {
            // LruCache calls this when the 100-entry limit pushes out the least recently used
            // entry, and also when put replaces an existing key, so an overwritten value also
            // lands in ScalingCache under the same key.
            super.entryRemoved(evicted, key, oldValue, newValue);

            VipcLogger.debug(TAG, "entryRemoved key=" + key);

            // ScalingCache holds its keys weakly, so an entry stays only while its key string is
            // still strongly referenced elsewhere, and a later get may miss it.
            weakLock.writeLock().lock();
            ScalingCache.put(key, oldValue);    // 数据转移ScalingCache
            weakLock.writeLock().unlock();
        }
    };

    private static volatile MemoryStorage mInstance;

    private Context mContext;

    private MemoryStorage(Context context) {
        mContext = context;
    }

    /**
     * Double-checked locking over the volatile field: the fast path skips the lock once the
     * instance is set, and the second check stops two racing threads from both building one. The
     * application context is read once here and kept for every later call.
     */
    public static MemoryStorage getInstance() {
        if(mInstance != null) {
            return mInstance;
        }

        synchronized (MemoryStorage.class) {
            if(mInstance != null) {
                return mInstance;
            }

            mInstance = new MemoryStorage(BusConfig.getApplicationContext());
        }

        return mInstance;
    }

    @Override
    public boolean put(String moduleName, String lifecycle, String key, byte[] data) {
        VipcLogger.debug(TAG, "put---authority=" + moduleName + "  schema=" + lifecycle + "  key=" + key);
        // A module whose name contains this package's name is stored locally; any other goes to
        // the owning process's provider.
        if(isSelf(moduleName)) {
            return insert(moduleName, lifecycle, key, data);
        } else {
            return insertByProvider(moduleName, lifecycle, key, data);
        }
    }

    @Override
    public byte[] take(String moduleName, String lifecycle, String key) {
        VipcLogger.debug(TAG, "take---authority=" + moduleName + "  schema=" + lifecycle + "  key=" + key);
        if(isSelf(moduleName)) {
            return get(moduleName, lifecycle, key);
        } else {
            return takeByProvider(moduleName, lifecycle, key);
        }
    }

    @Override
    public Bundle call(String action, Bundle data) {
        // Handles requests that arrive from another process through the provider. A null action
        // throws from the string switch, and an unknown action gets an empty bundle.
        switch (action) {
            case PUT: {
                String moduleName = data.getString(_AUTHORITY);
                String lifecycle = data.getString(_SCHEMA);
                String key = data.getString(_KEY);
                byte[] value = data.getByteArray(_DATA);

                // insert returns true unconditionally, so a reply from this branch always carries
                // result true.
                boolean result = insert(moduleName, lifecycle, key, value);

                Bundle bundle = new Bundle();
                bundle.putBoolean(_RESULT, result);

                return bundle;
            }
            case TAKE: {
                String moduleName = data.getString(_AUTHORITY);
                String lifecycle = data.getString(_SCHEMA);
                String key = data.getString(_KEY);

                byte[] value = get(moduleName, lifecycle, key);

                Bundle bundle = new Bundle();
                // value is null when neither cache has the key, and the remote caller then reads
                // null back from the bundle.
                bundle.putByteArray(_DATA, value);

                return bundle;
            }
        }
        return new Bundle();
    }

    private boolean insert(String moduleName, String lifecycle, String key, byte[] values) {

        VipcLogger.debug(TAG, "insert---authority=" + moduleName + "  schema=" + lifecycle + "  key=" + key);

        // The composite key joins module and key with an underscore; for example, module com.a and
        // key x give com.a_x. Lifecycle takes no part, so the same key under two lifecycles shares
        // one slot.
        String _key = moduleName + "_" + key;
        coreLock.writeLock().lock();
        try {
            coreCache.put(_key, values);    // 缓存核心数据到coreCache
        } finally {
            coreLock.writeLock().unlock();
        }
        return true;
    }

    private byte[] get(String moduleName, String lifecycle, String key) {
        String _key = moduleName + "_" + key;
        VipcLogger.debug(TAG, "take---module=" + _key + "  key=" + key);

        coreLock.readLock().lock();
        byte[] data = coreCache.get(_key);
        coreLock.readLock().unlock();

        // A hit in coreCache also marks the entry as most recently used, which moves it away from
        // eviction.
        if(null != data) {  // coreCache取回数据
            return data;
        } else {            // coreCache无数据
            VipcLogger.debug(TAG, "get from coreLock, data=null key=" + key);

            // The write lock is used even for this read because WeakHashMap.get also clears
            // entries whose keys were collected, which changes the map.
            weakLock.writeLock().lock();
            // 逐出的数据以coreCache的key存入ScalingCache
            data = ScalingCache.get(_key);
            weakLock.writeLock().unlock();
            if (data == null) {
                VipcLogger.debug(TAG, "get from ScalingCache, data=null key=" + key);
            }
        }
        return data;
    }

    private boolean isSelf(String moduleName) {
        String pkgName = BusUtil.pkgName();

        VipcLogger.debug(TAG, "isSelf---authority=" + moduleName + "--pkgName=" + pkgName);

        // An empty module or package name counts as not local, so such calls take the provider
        // route.
        if(TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(pkgName)) {
            return false;
        }

        // This is a substring match: with package com.foo, a module named com.foo.bus is local,
        // and so is any name that merely contains com.foo.
        return moduleName.contains(pkgName);
    }

    private byte[] takeByProvider(String moduleName, String lifecycle, String key) {
        Uri uri = BusUtil.getUriWithUserID(moduleName, "memory");
        VipcLogger.debug(TAG, "takeByProvider uri=" + uri);

        ContentProviderClient client = null;
        byte[] result = null;
        try {
            // An unstable client is used so that if the provider's process dies, the call fails
            // here with DeadObjectException instead of taking this process down with it.
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);

            if(client == null) {
                VipcLogger.error(TAG, "providerQuery: client=null");
                return null;
            }
            Bundle data = new Bundle();
            data.putString(_AUTHORITY, moduleName);
            data.putString(_SCHEMA, lifecycle);
            data.putString(_KEY, key);

            // The remote side handles this in its own call method under the TAKE branch and
            // replies with the bytes under the data key.
            Bundle bundle = client.call(TAKE, "memory", data);
            if (bundle == null) {
                VipcLogger.error(TAG, "providerQuery bundle=null");
                return null;
            }
            result = bundle.getByteArray(_DATA);
        } catch (final DeadObjectException e) {
            VipcLogger.error(TAG, "providerQuery: DeadObjectException=" + e);
        } catch (final IllegalArgumentException e) {
            VipcLogger.error(TAG, "providerQuery: illegalArgumentException=" + e);
        } catch (final Exception e) {
            VipcLogger.exception(TAG, "providerQuery: exception=" + e.getMessage(), e);
        } catch (final UnsatisfiedLinkError e) {
            VipcLogger.error(TAG, "providerQuery: error=" + e);
        } finally {
            // This also runs on the early null-bundle return, so once the client has been obtained
            // it is released on every path.
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                    VipcLogger.error(TAG, "providerQuery client.release: " + e.getMessage());
                }
            }
        }

        return result;
    }

    private boolean insertByProvider(String moduleName, String lifecycle, String key, byte[] value) {
        Uri uri = BusUtil.getUriWithUserID(moduleName, "memory");
        VipcLogger.debug(TAG, "insertByProvider uri=" + uri);

        boolean result = false;
        ContentProviderClient client = null;
        try {
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if(client == null) {
                VipcLogger.error(TAG, "insertByProvider: client=null");
                return false;
            }
            Bundle data = new Bundle();
            data.putString(_AUTHORITY, moduleName);
            data.putString(_SCHEMA, lifecycle);
            data.putString(_KEY, key);
            data.putByteArray(_DATA, value);

            // Success is whatever the remote insert reports, which with the current insert is true
            // whenever the call gets through.
            Bundle bundle = client.call(PUT, "memory", data);
            if (bundle == null) {
                VipcLogger.error(TAG, "providerQuery bundle=null");
                return false;
            }
            result = bundle.getBoolean(_RESULT);
            VipcLogger.debug(TAG, "insertByProvider: result=" + result);
        } catch (final DeadObjectException e) {
            VipcLogger.error(TAG, "insertByProvider: DeadObjectException=" + e);
        } catch (final IllegalArgumentException e) {
            VipcLogger.error(TAG, "insertByProvider: illegalArgumentException=" + e);
        } catch (final Exception e) {
            VipcLogger.exception(TAG, "insertByProvider: exception=" + e.getMessage(), e);
        } catch (final UnsatisfiedLinkError e) {
            VipcLogger.error(TAG, "insertByProvider: error=" + e);
        } finally {
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                    VipcLogger.error(TAG, "insertByProvider client.release: " + e.getMessage());
                }
            }
        }

        return result;
    }

}
