/*
 * Holds the process-wide message bus configuration: a map from storage key to Storage, the default
 * storage key and a Scheduler. init must run before the instance getters are used, since
 * getInstance throws until a BusConfig exists; each init call replaces the instance and caches the
 * application context. The Builder fills in defaults at build time, putting the singleton storage
 * for each supported built-in key the caller did not add. notifyChange is the shared way the bus
 * signals other processes through ContentResolver.
 */
package com.vivo.vipc.databus;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.vivo.vipc.databus.interfaces.Scheduler;
import com.vivo.vipc.databus.storage.MemoryStorage;
import com.vivo.vipc.databus.storage.MmkvStorage;
import com.vivo.vipc.databus.storage.SQLiteSdCardStorage;
import com.vivo.vipc.databus.storage.SQLiteStorage;
import com.vivo.vipc.databus.storage.Storage;
import com.vivo.vipc.databus.utils.Schedulers;
import com.vivo.vipc.internal.log.VipcLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusConfig {

    private static final String TAG = "BusConfig";
    /**
     * Flag for the three-argument ContentResolver.notifyChange used on API 30 and above; 1 << 15
     * is 32768, the value of the platform's NOTIFY_NO_DELAY.
     */
    public static final int NOTIFY_NO_DELAY = 1 << 15;

    /**
     * volatile so a config set by init on one thread is visible to readers on others.
     */
    private static volatile BusConfig mInstance = null;
    private static Context applicationContext;

    private Map<String, Storage> storageMap;
    private Scheduler scheduler;
    private String defaultStorage;

    public static class Builder {
        private Map<String, Storage> storageMap = new HashMap<>(4);
        private String defaultStorage;
        private List<String> supportStorageList;
        private Scheduler scheduler;

        public Builder addStorage(String key, Storage storage) {
            storageMap.put(key, storage);
            return this;
        }

        public Builder defaultStorage(String key) {
            defaultStorage = key;
            return this;
        }

        public Builder supportStorage(String... storage) {
            // mutable copy: build() may append the default storage
            supportStorageList = new ArrayList<>(Arrays.asList(storage));
            return this;
        }

        public Builder scheduler(Scheduler scheduler) {
            this.scheduler = scheduler;
            return this;
        }


        /**
         * Private, so a builder only takes effect through init(Context, Builder). The defaults are
         * key "memory", all four built-in keys as supported, and the Schedulers singleton.
         * Example: supportStorage("mmkv") with defaultStorage("SQLite") gives the support list
         * [mmkv, SQLite], so both keys get their singleton storages unless addStorage already set
         * them.
         */
        private BusConfig build() {

            if (defaultStorage == null) {
                defaultStorage = "memory";
            }

            if (supportStorageList == null) {
                supportStorageList = new ArrayList<>(Arrays.asList("mmkv", "SQLite", "SQLiteSdCard", "memory"));
            }

            // The default key is always made supported, so a default outside the caller's list
            // still gets its built-in storage filled in below.
            if (!supportStorageList.contains(defaultStorage)) {
                supportStorageList.add(defaultStorage);
            }

            // A caller-added storage wins: a singleton is put only when the key is supported and
            // still absent. Keys other than the four built-ins are not filled here, so getStorage
            // returns null for them unless addStorage supplied one.
            if (supportStorageList.contains("SQLite") && !storageMap.containsKey("SQLite")) {
                SQLiteStorage sqLiteStorage = SQLiteStorage.getInstance();
                storageMap.put("SQLite", sqLiteStorage);
            }

            if (supportStorageList.contains("SQLiteSdCard") && !storageMap.containsKey("SQLiteSdCard")) {
                SQLiteSdCardStorage sqLiteSdCardStorage = SQLiteSdCardStorage.getInstance();
                storageMap.put("SQLiteSdCard", sqLiteSdCardStorage);
            }

            if (supportStorageList.contains("memory") && !storageMap.containsKey("memory")) {
                MemoryStorage memoryStorage = MemoryStorage.getInstance();
                storageMap.put("memory", memoryStorage);
            }

            if (supportStorageList.contains("mmkv") && !storageMap.containsKey("mmkv")) {
                MmkvStorage memoryStorage = MmkvStorage.getInstance();
                storageMap.put("mmkv", memoryStorage);
            }

            if (scheduler == null) {
                scheduler = Schedulers.getInstance();
            }
            return new BusConfig(this);
        }
    }

    /**
     * Keeps the builder's own map rather than a copy, so later addStorage calls on the same
     * builder change this config's map.
     */
    private BusConfig(Builder builder) {
        this.storageMap = builder.storageMap;
        this.defaultStorage = builder.defaultStorage;
        this.scheduler = builder.scheduler;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static String getDefaultStorageKey() {
        return getInstance().defaultStorage;
    }

    /**
     * Builds a config with every default; calling init again replaces the earlier instance and its
     * storage map.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalStateException("applicationContext is null");
        }
        applicationContext = context.getApplicationContext();
        mInstance = new BusConfig.Builder().build();
        VipcLogger.debug(TAG, "BusConfig init 1");
    }

    public static synchronized void init(Context context, BusConfig.Builder builder) {
        if (context == null) {
            throw new IllegalStateException("applicationContext is null");
        }
        applicationContext = context.getApplicationContext();
        mInstance = builder.build();
        VipcLogger.debug(TAG, "BusConfig init 2");
    }

    /**
     * getDefaultStorageKey, getStorage and getScheduler all pass through here, so they throw
     * IllegalStateException before init; getApplicationContext and notifyChange do not.
     */
    private static synchronized BusConfig getInstance() {
        if (mInstance == null) {
            throw new IllegalStateException("BusConfig not initialized");
        }
        return mInstance;
    }

    public static Storage getStorage(String name) {
        return getInstance().storageMap.get(name);
    }

    public static Scheduler getScheduler() {
        return getInstance().scheduler;
    }

    @Deprecated
    private static boolean inStrictMode() {
        return true;
    }

    /**
     * 统一整个消息总线的 进程间通信的 通知手段
     *
     * @param context 进程的 Context
     * @param uri     ContentProvider Uri
     */
    public static void notifyChange(Context context, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        //Android 11+
        if (Build.VERSION.SDK_INT >= 30) {
            contentResolver.notifyChange(uri, null, NOTIFY_NO_DELAY);
        } else {
            contentResolver.notifyChange(uri, null);
        }
        VipcLogger.error("BusConfig", "notifyChange--uri:" + uri.toString());
    }
}
