/*
 * Holds the process-wide data bus configuration: a singleton built by init from a Builder, holding
 * a map from storage keys to Storage instances, the default storage key and a Scheduler. It also
 * keeps the application context and a permission-check flag. init must run before getStorage,
 * getScheduler or getDefaultStorageKey, which otherwise throw IllegalStateException, and calling
 * init again replaces the singleton. Static helpers also resize or clear the VipcCache and route
 * content-observer registration and change notifications through the application context's
 * ContentResolver.
 */
package com.vivo.vipc.databus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.vivo.vipc.databus.interfaces.Scheduler;
import com.vivo.vipc.databus.storage.MemoryStorage;
import com.vivo.vipc.databus.storage.MmkvStorage;
import com.vivo.vipc.databus.storage.SQLiteSdCardStorage;
import com.vivo.vipc.databus.storage.SQLiteStorage;
import com.vivo.vipc.databus.storage.Storage;
import com.vivo.vipc.databus.storage.VipcCache;
import com.vivo.vipc.databus.utils.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.device.DevicePowerUtils;

public class BusConfig {
    private static final String TAG = "BusConfig";
    /**
     * Set only by init, so registerContentObserver and unregisterContentObserver require init to
     * have run first.
     */
    private static Context applicationContext;
    /**
     * Maps storage keys such as "memory" or "SQLite" to the instance getStorage returns; a key
     * missing from the map yields null.
     */
    private Map<String, Storage> storageMap;
    private Scheduler scheduler;
    private String defaultStorage;

    /**
     * Written under the class lock in init and read through the synchronized getInstance.
     */
    private static volatile BusConfig mInstance;

    private BusConfig(Builder paramsBuilder) {
        storageMap = paramsBuilder.storageMap;
        defaultStorage = paramsBuilder.defaultStorage;
        scheduler = paramsBuilder.scheduler;
    }

    /**
     * 动态更改缓存的尺寸
     */
    public static synchronized void changeDefSize(int maxSize, int defSize) {
        // Goes straight to the VipcCache singleton, so it does not depend on init having run.
        VipcCache.getInstance().changeDefSize(maxSize, defSize);
    }

    /**
     * 主动清空当前的缓存
     */
    public static synchronized void clearCache() {
        VipcCache.getInstance().clearCache();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static String getDefaultStorageKey() {
        return getInstance().defaultStorage;
    }

    private static synchronized BusConfig getInstance() {
        // Any of the static getters used before init ends up here and throws.
        if(mInstance == null)
            throw new IllegalStateException("BusConfig not initialized");
        return mInstance;
    }

    public static Scheduler getScheduler() {
        return getInstance().scheduler;
    }

    public static Storage getStorage(String key) {
        return getInstance().storageMap.get(key);
    }

    public static synchronized void init(Context context) {
        init(context, null);
    }

    public static synchronized void init(Context context, Builder builder) {
        if(context == null)
            throw new IllegalStateException("applicationContext is null");
        // Only the application context is kept, so a passed Activity context is not retained.
        applicationContext = context.getApplicationContext();
        // A null builder gives every default: "memory" as the default key, all four built-in
        // stores and the Schedulers singleton.
        if(builder == null)
            builder = new Builder();
        mInstance = builder.build();
        DevicePowerUtils.logVipcDebug("BusConfig", "init");
    }

    /**
     * 默认关闭
     */
    private static volatile boolean openPermissionCheck = false;

    /**
     * 是否开启权限检查，默认关闭
     */
    public static synchronized boolean isPermissionCheckOpen() {
        return openPermissionCheck;
    }

    /**
     * 1 << 15 = 32768, passed as the flags argument of ContentResolver.notifyChange.
     */
    public static final int NOTIFY_NO_DELAY = 1<<15;
    @SuppressLint("WrongConstant")
    public static void notifyChange(Context context,Uri uri){
        try {
            // Any Throwable is logged and swallowed, so a failed notification never reaches the
            // caller.
            context.getContentResolver().notifyChange(uri, null, NOTIFY_NO_DELAY);
        } catch (Throwable throwable) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "notifyChange exception: "+throwable.getMessage());
        }
    }

    /**
     * 设置是否开启权限检查，默认关闭
     */
    public static synchronized void openPermissionCheck(boolean open) {
        openPermissionCheck = open;
    }


    public static void registerContentObserver(Uri uri, boolean notifyForDescendants, ContentObserver observer){
        getApplicationContext().getContentResolver().registerContentObserver(uri,notifyForDescendants,observer);

    }

    public static void unregisterContentObserver(ContentObserver observer) {
        getApplicationContext().getContentResolver().unregisterContentObserver(observer);
    }

    public static class Builder {

        /**
         * Entries put here by addStorage are kept, because build only fills in built-in keys that
         * are absent from this map.
         */
        private Map<String, Storage> storageMap = new HashMap<>(4);
        private Scheduler scheduler;
        private String defaultStorage;
        /**
         * Null means all four built-in keys are supported; see build.
         */
        private List<String> supportStorageList;

        /**
         * Example trace: after supportStorage("SQLite") with no default set, the default becomes
         * "memory", the list becomes ["SQLite", "memory"] and the map receives SQLiteStorage and
         * MemoryStorage. build writes these defaults back into the builder's own fields, so they
         * persist if the builder is used again.
         */
        private BusConfig build() {
            //未设置默认存储器，则使用内存
            if(defaultStorage == null)
                defaultStorage = "memory";

            //未指定支持存储器，则默认全部支持
            if(supportStorageList == null)
                supportStorageList = new ArrayList<>(Arrays.asList("mmkv", "SQLite", "SQLiteSdCard", "memory"));

            //确保一定支持默认存储器
            if(!supportStorageList.contains(defaultStorage))
                supportStorageList.add(defaultStorage);

            //SQLITE
            if(supportStorageList.contains("SQLite") && !storageMap.containsKey("SQLite"))
                storageMap.put("SQLite", SQLiteStorage.getInstance());

            //sdCard的SQLITE
            if(supportStorageList.contains("SQLiteSdCard") && !storageMap.containsKey("SQLiteSdCard"))
                storageMap.put("SQLiteSdCard", SQLiteSdCardStorage.getInstance());

            //内存
            if(supportStorageList.contains("memory") && !storageMap.containsKey("memory"))
                storageMap.put("memory", MemoryStorage.getInstance());

            //MMKV
            if(supportStorageList.contains("mmkv") && !storageMap.containsKey("mmkv"))
                storageMap.put("mmkv", MmkvStorage.getInstance());

            // Without an explicit scheduler, the shared Schedulers instance is used.
            if(scheduler == null)
                scheduler = Schedulers.getInstance();

            // The new BusConfig keeps this builder's map object itself, not a copy.
            return new BusConfig(this);
        }

        public Builder defaultStorage(String key) {
            defaultStorage = key;
            return this;
        }

        /**
         * A storage added here stays in the map even when its key is absent from
         * supportStorageList, and it overrides any built-in of the same key.
         */
        public Builder addStorage(String key, Storage storage) {
            storageMap.put(key, storage);
            return this;
        }

        /**
         * 指定支持存储器
         */
        public Builder supportStorage(String... storageList) {
            // Replaces any earlier list; build still appends the default key if it is missing.
            supportStorageList = new ArrayList<>(Arrays.asList(storageList));
            return this;
        }

        public Builder scheduler(Scheduler scheduler) {
            this.scheduler = scheduler;
            return this;
        }

    }
}
