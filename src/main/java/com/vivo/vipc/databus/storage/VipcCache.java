/*
 * Keeps recently stored byte arrays and Bundles in two process-wide LRU caches keyed by string.
 * The byte cache is bounded by total array length, and the Bundle cache by entry count, since each
 * entry is weighed as one megabyte. Every put stamps its entry with elapsedRealtime and then runs
 * an expiry pass that, at most once per five minutes, drops entries older than five minutes. Reads
 * neither trigger that pass nor refresh the stamp, so an often-read entry still expires five
 * minutes after its last put.
 */
package com.vivo.vipc.databus.storage;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.Map;

import app.device.DevicePowerUtils;

/**
 * 此类职责为：
 *
 * 1.内存缓存
 */
public class VipcCache {

    private static final String TAG = "VipcCache";

    /**
     * 内存缓存的初始容量，LruCache的size为byte为单位，所以默认为5MB
     */
    private static final int DEF_CORE_CACHE_SIZE = 5 * 1024 * 1024;
    /**
     * Bundle缓存的初始容量，每项按1MB计算，默认为40MB
     */
    private static final int DEF_COMPLEXCORE_CACHE_SIZE = 40 * 1024 * 1024;
    private static final int BYTES_PER_MB = 1024 * 1024;

    /**
     * Starts at 0 while elapsedRealtime counts from boot, so the first expiry pass runs only once
     * the device has been up more than five minutes.
     */
    public long lastClearTime = 0;
    /**
     * 5 * 60 * 1000 = 300000 ms, used both as the throttle interval and as the maximum entry age.
     */
    public long FIVE_MINUTES = 5 * 60 * 1000L;

    /**
     * 原始byte[]数据的内存缓存，大小以byte计算
     */
    private final LruCache<String, SimpleData> coreCache = new LruCache<String, SimpleData>(DEF_CORE_CACHE_SIZE) {
        @Override
        public void entryRemoved(boolean evicted, String key, SimpleData oldValue, SimpleData newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            DevicePowerUtils.logVipcWarn(TAG, "coreCache entryRemoved key=" + key);
        }

        @Override
        public int sizeOf(String key, SimpleData cacheData) {
            // An entry with null bytes weighs 0, so it never pushes other entries out.
            if (cacheData == null) {
                return 0;
            }
            if (cacheData.bytes == null) {
                return 0;
            }

            // 返回数据的单位为byte
            return cacheData.bytes.length;
        }
    };

    /**
     * Bundle数据的内存缓存，每项按1MB计算
     */
    private final LruCache<String, ComplexData> complexCoreCache = new LruCache<String, ComplexData>(DEF_COMPLEXCORE_CACHE_SIZE) {
        @Override
        public void entryRemoved(boolean evicted, String key, ComplexData oldValue, ComplexData newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            DevicePowerUtils.logVipcWarn(TAG, "complexCoreCache entryRemoved key=" + key);
        }

        @Override
        public int sizeOf(String key, ComplexData cacheData) {
            // A fixed weight, so the default 40 MB limit holds 40 Bundles whatever their real
            // size.
            return BYTES_PER_MB;
        }
    };

    /**
     * 每五分钟最多执行一次，清除存入超过五分钟的缓存项
     */
    private synchronized void clearExpiredData() {
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastClearTime < FIVE_MINUTES) {
            return;
        }

        // Set before scanning; with the method synchronized, concurrent puts inside the window
        // return early instead of scanning twice.
        lastClearTime = SystemClock.elapsedRealtime();

        int removeCoreCacheItems = 0;
        int removeComplexCoreCacheItems = 0;

        // snapshot is a copy, so the scan runs without holding the cache lock.
        Map<String, SimpleData> coreMap = coreCache.snapshot();
        if (coreMap != null && coreMap.size() > 0) {
            ArrayList<String> needRemoveList = new ArrayList<>();
            for (Map.Entry<String, SimpleData> entry : coreMap.entrySet()) {
                SimpleData simpleData = entry.getValue();
                if (simpleData == null) {
                    continue;
                }

                // Strictly greater: an entry exactly 300000 ms old survives this pass.
                if (currentTime - simpleData.time > FIVE_MINUTES) {
                    needRemoveList.add(entry.getKey());
                }
            }

            for (String key : needRemoveList) {
                synchronized (coreCache) {
                    // Holding the cache's own lock keeps a put from slipping between the check and
                    // the remove. The check compares references, so a key re-put since the
                    // snapshot holds a new object and is kept. get also marks the entry as
                    // recently used.
                    if (coreCache.get(key) == coreMap.get(key)) {
                        coreCache.remove(key);
                        removeCoreCacheItems++;
                    }
                }
            }
        }
        // Same pass for the Bundle cache, with the same currentTime, age limit and reference
        // check.
        Map<String, ComplexData> complexMap = complexCoreCache.snapshot();
        if (complexMap != null && complexMap.size() > 0) {
            ArrayList<String> needRemoveList = new ArrayList<>();
            for (Map.Entry<String, ComplexData> entry : complexMap.entrySet()) {
                ComplexData complexData = entry.getValue();
                if (complexData == null) {
                    continue;
                }

                if (currentTime - complexData.time > FIVE_MINUTES) {
                    needRemoveList.add(entry.getKey());
                }
            }

            for (String key : needRemoveList) {
                synchronized (complexCoreCache) {
                    if (complexCoreCache.get(key) == complexMap.get(key)) {
                        complexCoreCache.remove(key);
                        removeComplexCoreCacheItems++;
                    }
                }
            }
        }
        DevicePowerUtils.logVipcWarn(TAG, "clearExpiredData removeCoreCacheItems=" + removeCoreCacheItems
                + ", removeComplexCoreCacheItems=" + removeComplexCoreCacheItems);
    }

    private static volatile VipcCache sInstance;

    /**
     * Double-checked lazy singleton, with volatile sInstance so the published instance is fully
     * built.
     */
    public static VipcCache getInstance() {
        if (sInstance != null) {
            return sInstance;
        } else {
            synchronized (VipcCache.class) {
                if (sInstance != null) {
                    return sInstance;
                } else {
                    sInstance = new VipcCache();
                }
            }
        }
        return sInstance;
    }

    private VipcCache() {
    }

    /**
     * 设置原始数据缓存大小和Bundle缓存大小
     * @param coreCacheSizeByMB   单位为MB
     * @param complexCoreCacheMbSize    单位为MB
     */
    public void changeDefSize(int coreCacheSizeByMB, int complexCoreCacheMbSize) {
        DevicePowerUtils.logVipcWarn(TAG, "changeDefSize coreSize" + coreCacheSizeByMB + ", complexCoreSize=" + complexCoreCacheMbSize);
        // Sizes are converted to bytes in int arithmetic, so 2048 MB or more overflows. resize
        // trims entries right away when the new limit is smaller; for example, changeDefSize(5,
        // 10) leaves room for 10 Bundles.
        coreCache.resize(coreCacheSizeByMB * BYTES_PER_MB);
        complexCoreCache.resize(complexCoreCacheMbSize * BYTES_PER_MB);
    }

    /**
     * 清理全部缓存
     */
    public void clearCache() {
        DevicePowerUtils.logVipcWarn(TAG, "clearCache");
        // evictAll runs entryRemoved for every entry, so each removal is logged.
        coreCache.evictAll();
        complexCoreCache.evictAll();
    }

    /**
     * 从内存缓存取Bundle数据
     * @param key 缓存项
     * @return 获取的数据
     */
    public Bundle getComplex(String key) {
        ComplexData cacheData = complexCoreCache.get(key);
        if (cacheData == null) {
            return null;
        }

        // Returns the cached Bundle object itself, so changes made by the caller alter the cached
        // entry.
        return cacheData.bundle;
    }

    /**
     * 从内存缓存取byte[]数据
     * @param key 缓存项
     * @return 获取的数据
     */
    public byte[] getOriginal(String key) {
        SimpleData cacheData = coreCache.get(key);
        if (cacheData == null) {
            return null;
        }

        return cacheData.bytes;
    }

    /**
     * 往内存缓存存Bundle数据
     * @param key 缓存项
     * @param bundle 要缓存的数据
     */
    public void putComplex(String key, Bundle bundle) {
        // The stamp is taken at insertion; putting the same key again replaces the entry and
        // restarts its five-minute age.
        ComplexData complexData = new ComplexData(SystemClock.elapsedRealtime(), bundle);
        complexCoreCache.put(key, complexData);

        clearExpiredData();
    }

    /**
     * 往内存缓存存byte[]数据
     * @param key 缓存项
     * @param data 要缓存的数据
     */
    public void putOriginal(String key, byte[] data) {
        SimpleData simpleData = new SimpleData(SystemClock.elapsedRealtime(), data);
        coreCache.put(key, simpleData);

        clearExpiredData();
    }

    /**
     * time holds the elapsedRealtime value in milliseconds at put, and clearExpiredData compares
     * it against the current elapsedRealtime.
     */
    public static class SimpleData {
        public long time;
        public byte[] bytes;

        public SimpleData(long time, byte[] bytes) {
            this.time = time;
            this.bytes = bytes;
        }
    }

    public static class ComplexData {
        public long time;
        public Bundle bundle;

        public ComplexData(long time, Bundle bundle) {
            this.time = time;
            this.bundle = bundle;
        }
    }
}
