/*
 * Routes keyed byte-array and Bundle storage either into the in-process VipcCache or across
 * processes through a content provider call. The choice depends on whether the target authority
 * belongs to the current package. Each public put/take method asks isSelf first. A local target
 * goes to insert, query, insertComplex or queryComplex, which build a cache key from the authority
 * and key. A remote target goes to the matching ...ByProvider method, which packs the arguments
 * into a Bundle using the same key names and method strings that call() unpacks. As a result,
 * call() can decode exactly what those methods send and answer from this process's cache. One
 * lazily created instance holds the application context used to reach the content resolver.
 */
package com.vivo.vipc.databus.storage;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.utils.BusUtil;

import app.device.DevicePowerUtils;

public class MmkvStorage implements Storage {
    /**
     * Single shared instance. It is volatile so that the unlocked read in getInstance sees a fully
     * constructed object without taking the lock.
     */
    private static volatile MmkvStorage mInstance;

    private final String TAG = "MmkvStorage";

    // call
    private final String PUT = "put";
    /**
     * Method names passed to ContentProviderClient.call by the ...ByProvider methods and matched
     * by the switch in call(). The sending and receiving sides must agree on these exact strings.
     */
    private final String PUT_COMPLEX = "putComplex";
    private final String TAKE = "take";
    private final String TAKE_COMPLEX = "takeComplex";

    // key
    private final String _KEY = "key";
    /**
     * Bundle keys shared between the requests built by the ...ByProvider methods and the fields
     * read back in call(). Renaming one on only one side breaks the cross-process exchange.
     */
    private final String _SCHEMA = "schema";
    private final String _AUTHORITY = "authority";
    private final String _DATA = "data";
    private final String _EXTRA = "extra";

    // result
    private final String _RESULT = "result";

    /**
     * Application context from BusConfig, used only to obtain the content resolver for provider
     * calls.
     */
    private Context mContext;

    private MmkvStorage(Context context){
        mContext = context;
    }

    /**
     * Lazily builds the instance from BusConfig's application context on first use. The first
     * check skips locking once the instance exists. The second check inside the lock stops two
     * racing threads from each creating one.
     */
    public static MmkvStorage getInstance(){

        if(mInstance != null){
            return mInstance;
        }

        synchronized (MmkvStorage.class){
            if(mInstance != null){
               return mInstance;
            }

            mInstance = new MmkvStorage(BusConfig.getApplicationContext());
        }

        return mInstance;
    }

    @Override
    public boolean put(String authority, String schema, String key, byte[] data) {
        if(isSelf("insert", authority)){
            return insert(authority, schema, key, data);
        }else {
            return insertByProvider(authority, schema, key, data);
        }
    }

    @Override
    public byte[] take(String authority, String schema, String key) {
        if(isSelf("query", authority)){
            return query(authority, schema, key);
        }else {
            return queryByProvider(authority, schema, key);
        }
    }

    @Override
    public boolean putComplex(String authority, String schema, String key, Bundle bundle) {
        if(isSelf("insertComplex", authority)){
            return insertComplex(authority, schema, key, bundle);
        }else {
            return insertComplexByProvider(authority, schema, key, bundle);
        }
    }

    @Override
    public Bundle takeComplex(String authority, String schema, String key) {
        if(isSelf("queryComplex", authority)){
            return queryComplex(authority, schema, key);
        }else {
            return queryComplexByProvider(authority, schema, key);
        }
    }

    @Override
    public Bundle call(String method, Bundle bundle) {
        DevicePowerUtils.logVipcDebug(TAG, "call " + method);

        switch (method) {
            case PUT: {
                Bundle bundleForPut = new Bundle();
                bundleForPut.putBoolean(_RESULT, insert(bundle.getString(_AUTHORITY),
                        bundle.getString(_SCHEMA),
                        bundle.getString(_KEY),
                        bundle.getByteArray(_DATA)));

                return bundleForPut;
            }

            case TAKE: {
                Bundle bundleForTake = new Bundle();
                byte[] data = query(bundle.getString(_AUTHORITY),
                        bundle.getString(_SCHEMA),
                        bundle.getString(_KEY));
                // A cache miss leaves data null. The requesting side then reads null from
                // getByteArray and treats it as no value.
                bundleForTake.putByteArray(_DATA, data);
                return bundleForTake;
            }

            case PUT_COMPLEX: {
                Bundle bundleForPutComplex = new Bundle();
                // The nested Bundle is read back from extra, where insertComplexByProvider placed
                // it with putParcelable.
                bundleForPutComplex.putBoolean(_RESULT, insertComplex(bundle.getString(_AUTHORITY),
                        bundle.getString(_SCHEMA),
                        bundle.getString(_KEY),
                        bundle.getParcelable(_EXTRA)));

                return bundleForPutComplex;
            }

            case TAKE_COMPLEX: {
                // The stored Bundle is returned directly as the reply instead of being wrapped
                // under a key. The requesting side therefore receives the stored keys at the top
                // level.
                return queryComplex(bundle.getString(_AUTHORITY),
                        bundle.getString(_SCHEMA),
                        bundle.getString(_KEY));
            }

            default:
                return new Bundle();
        }

    }

    /**
     * 数据插入
     * 插入到缓存
     */
    private boolean insert(String packageName, String schema, String keyWord, byte[] data) {
        // The cache key joins authority and key with an underscore; for example, "com.a" and "k"
        // give "com.a_k". Schema is not part of the key, so the same key under two schemas maps to
        // one entry. The other three local methods build the key the same way.
        String keyForHit = packageName + "_" + keyWord;
        VipcCache.getInstance().putOriginal(keyForHit, data);
        DevicePowerUtils.logVipcDebug(TAG, "insert success authority=" + packageName + ", schema=" + schema + ", keyWord=" + keyWord + ", data=" + data);
        // Reports success unconditionally, since nothing returned by the cache write is checked.
        return true;
    }

    /**
     * VIPC数据查询
     * 从缓存中获取
     */
    private byte[] query(String packageName, String schema, String keyWord) {
        String keyForHit = packageName + "_" + keyWord;
        byte[] data = VipcCache.getInstance().getOriginal(keyForHit);
        DevicePowerUtils.logVipcDebug(TAG, "query module=" + keyForHit + ", keyWord=" + keyWord + ", schema=" + schema +", from coreCache data=" + data);
        return data;
    }

    /**
     * 数据插入
     * 插入到缓存
     */
    private boolean insertComplex(String packageName, String schema, String keyWord, Bundle bundle) {
        // Same key format as insert, but the value is written through putComplex rather than
        // putOriginal.
        String keyForHit = packageName + "_" + keyWord;
        VipcCache.getInstance().putComplex(keyForHit, bundle);
        DevicePowerUtils.logVipcDebug(TAG, "insertComplex success authority=" + packageName + ", schema=" + schema + ", keyWord=" + keyWord + ", complexData=" + bundle);
        return true;
    }

    /**
     * VIPC数据查询
     * 从缓存中获取
     */
    private Bundle queryComplex(String packageName, String schema, String keyWord) {
        String keyForHit = packageName + "_" + keyWord;
        Bundle data = VipcCache.getInstance().getComplex(keyForHit);
        DevicePowerUtils.logVipcDebug(TAG, "queryComplex module=" + keyForHit + ", keyWord=" + keyWord + ", schema=" + schema +", from complexCoreCache data=" + data);
        return data;
    }

    private boolean insertByProvider(String authority, String schema, String key, byte[] data) {
        boolean result = false;
        // The target URI is built from the authority and the "mmkv" path. An unstable client is
        // acquired so that the provider's process dying surfaces as an exception, caught below.
        Uri uri = BusUtil.getUriWithUserID(authority, "mmkv");
        ContentProviderClient client = null;
        try {
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            // Null when no provider is reachable for the URI. This is reported as failure without
            // making the call.
            if (client == null) {
                DevicePowerUtils.logVipcErrorMessage(TAG, "insertByProvider client=null, uri=" + uri);
                return false;
            }
            Bundle bundleParams = new Bundle();
            bundleParams.putString(_AUTHORITY, authority);
            bundleParams.putString(_SCHEMA, schema);
            bundleParams.putString(_KEY, key);
            bundleParams.putByteArray(_DATA, data);
            // The arg is the fixed string "mmkv". The reply is expected to carry the outcome as a
            // boolean under result.
            Bundle bundleReturn = client.call(PUT, "mmkv", bundleParams);
            if (bundleReturn == null) {
                DevicePowerUtils.logVipcErrorMessage(TAG, "insertByProvider bundle=null, uri=" + uri);
                return false;
            }
            // getBoolean yields false when the reply lacks the key, so a reply without result
            // counts as failure.
            result = bundleReturn.getBoolean(_RESULT);
            DevicePowerUtils.logVipcDebug(TAG, "insertByProvider result=" + result + ", uri=" + uri + ", authority=" + authority + ", schema=" + schema + ", keyWord=" + key + ", data=" + data);
        } catch (Throwable e) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "insertByProvider authority=" + authority + ", schema=" + schema + ", throwable=" + e.getMessage());
            return false;
        } finally {
            // Release runs on every path where a client was acquired, including the early returns
            // above. A failure during release is only logged.
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                    DevicePowerUtils.logVipcErrorMessage(TAG, "insertByProvider exception: " + e.getMessage());
                }
            }
        }
        return result;
    }

    private boolean insertComplexByProvider(String authority, String schema, String key, Bundle bundle) {
        boolean result = false;
        Uri uri = BusUtil.getUriWithUserID(authority, "mmkv");
        ContentProviderClient client = null;
        try {
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                DevicePowerUtils.logVipcErrorMessage(TAG, "insertComplexByProvider client=null, uri=" + uri);
                return false;
            }
            Bundle bundleParams = new Bundle();
            bundleParams.putString(_AUTHORITY, authority);
            bundleParams.putString(_SCHEMA, schema);
            bundleParams.putString(_KEY, key);
            // The caller's Bundle is nested as a Parcelable under extra, which call() reads back
            // with getParcelable.
            bundleParams.putParcelable(_EXTRA, bundle);
            Bundle bundleReturn = client.call(PUT_COMPLEX, "mmkv", bundleParams);
            if (bundleReturn == null) {
                DevicePowerUtils.logVipcErrorMessage(TAG, "insertComplexByProvider bundle=null, uri=" + uri);
                return false;
            }
            result = bundleReturn.getBoolean(_RESULT);
            DevicePowerUtils.logVipcDebug(TAG, "insertComplexByProvider result=" + result + ", uri=" + uri + ", schema=" + schema + ", keyWord=" + key + ", complexData=" + bundle);
        } catch (Throwable e) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "insertComplexByProvider authority=" + authority + ", schema=" + schema + ", throwable=" + e.getMessage());
            return false;
        } finally {
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                    DevicePowerUtils.logVipcErrorMessage(TAG, "insertComplexByProvider exception: " + e.getMessage());
                }
            }
        }
        return result;
    }

    private Bundle queryComplexByProvider(String authority, String schema, String key) {
        // Stays null on every failure path. Here exceptions are logged but not turned into an
        // early return, so they fall through to return null.
        Bundle result = null;
        Uri uri = BusUtil.getUriWithUserID(authority, "mmkv");
        DevicePowerUtils.logVipcDebug(TAG, "queryComplexByProvider uri=" + uri + ", schema=" + schema + ", keyWord=" + key);
        ContentProviderClient client = null;
        try {
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                DevicePowerUtils.logVipcErrorMessage(TAG, "queryComplexByProvider client=null, uri=" + uri);
                return null;
            }
            Bundle bundleParams = new Bundle();
            bundleParams.putString(_AUTHORITY, authority);
            bundleParams.putString(_SCHEMA, schema);
            bundleParams.putString(_KEY, key);
            Bundle bundleReturn = client.call(TAKE_COMPLEX, "mmkv", bundleParams);
            if (bundleReturn == null) {
                DevicePowerUtils.logVipcErrorMessage(TAG, "queryComplexByProvider bundle=null, uri=" + uri);
                return null;
            }
            // Gives the reply this class's loader so that custom Parcelable values inside it can
            // be unmarshalled when they are read.
            bundleReturn.setClassLoader(getClass().getClassLoader());
            result = bundleReturn;
        } catch (Throwable e) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "queryComplexByProvider authority=" + authority + ", schema=" + schema + ", throwable=" + e.getMessage());
        } finally {
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                    DevicePowerUtils.logVipcErrorMessage(TAG, "queryComplexByProvider exception: " + e.getMessage());
                }
            }
        }
        return result;
    }

    private byte[] queryByProvider(String authority, String schema, String key) {
        // Stays null on any failure, including exceptions, which are only logged.
        byte[] result = null;
        Uri uri = BusUtil.getUriWithUserID(authority, "mmkv");
        DevicePowerUtils.logVipcDebug(TAG, "queryByProvider uri=" + uri + ", schema=" + schema + ", keyWord=" + key);
        ContentProviderClient client = null;
        try {
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                DevicePowerUtils.logVipcErrorMessage(TAG, "queryByProvider client=null, uri=" + uri);
                return null;
            }
            Bundle bundleParams = new Bundle();
            bundleParams.putString(_AUTHORITY, authority);
            bundleParams.putString(_SCHEMA, schema);
            bundleParams.putString(_KEY, key);
            Bundle bundleReturn = client.call(TAKE, "mmkv", bundleParams);
            if (bundleReturn == null) {
                DevicePowerUtils.logVipcErrorMessage(TAG, "queryByProvider bundle=null, uri=" + uri);
                return null;
            }
            // Null when the remote side had no entry for the key.
            result = bundleReturn.getByteArray(_DATA);
        } catch (Throwable e) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "queryByProvider authority=" + authority + ", schema=" + schema + ", throwable=" + e.getMessage());
        } finally {
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                    DevicePowerUtils.logVipcErrorMessage(TAG, "queryByProvider exception: " + e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * True when targetAuthority equals the current package name or begins with it plus a dot. For
     * package "com.a", both "com.a" and "com.a.provider" match, but "com.ab" does not. An empty or
     * null value on either side yields false, which sends the request down the provider path.
     */
    private boolean isSelf(String msg, String targetAuthority){
        boolean isSelfProcess;
        String pkgName = BusUtil.pkgName();
        if (!TextUtils.isEmpty(targetAuthority) && !TextUtils.isEmpty(pkgName)) {
            isSelfProcess = targetAuthority.equals(pkgName) || targetAuthority.startsWith(pkgName + ".");
        } else {
            isSelfProcess = false;
        }

        DevicePowerUtils.logVipcDebug(TAG, msg + " isSelfProcess=" + isSelfProcess + ", authority=" + targetAuthority + ", current pkgName=" +pkgName);

        return isSelfProcess;
    }
}
