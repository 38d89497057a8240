/*
 * Stores and fetches byte arrays and Bundles keyed by authority and keyword. When the authority is
 * the current package name or lies under it, the work goes straight to a local VipcCache.
 * Otherwise it goes through a content provider whose URI is built from the authority. The four
 * public entry points each pick a path with isSelf. The provider path packs authority, schema,
 * keyword and payload into a Bundle and sends one of four method names through
 * ContentProviderClient.call. call(sequence, data) accepts those same names and Bundle keys and
 * maps them onto the local cache methods.
 */
package com.vivo.vipc.databus.storage;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.utils.BusUtil;

import vivo.util.VLog;

/**
 * One process-wide instance, reached through getInstance. Its only state is the Context, which the
 * provider paths use to reach a ContentResolver.
 */
public class MemoryStorage implements Storage {
    private static final String TAG = "MemoryStorage";
    /**
     * volatile so that a thread which sees a non-null value in the unlocked check also sees a
     * fully built instance.
     */
    private static volatile MemoryStorage mInstance = null;
    private Context mContext;

    /**
     * These names travel as the method argument of client.call and are matched again in the switch
     * in call. Renaming one side alone makes requests fall into the default branch.
     */
    private static final String PUT = "put";
    private static final String PUT_COMPLEX = "putComplex";
    private static final String TAKE = "take";
    private static final String TAKE_COMPLEX = "takeComplex";

    /**
     * These Bundle keys are shared by request and reply Bundles on both paths. Both the sender and
     * call must use the same strings.
     */
    private final String _KEY = "key";
    private final String _SCHEMA = "schema";
    private final String _AUTHORITY = "authority";
    private final String _DATA = "data";
    private final String _EXTRA = "extra";
    private final String _RESULT = "result";

    private MemoryStorage(Context context) {
        mContext = context;
    }

    /**
     * The context is taken from BusConfig when the first caller arrives and is then fixed. If it
     * is null at that moment, each provider path fails inside its try block and returns false or
     * null.
     */
    public static MemoryStorage getInstance() {
        if (mInstance == null) {
            synchronized (MemoryStorage.class) {
                if (mInstance == null) {
                    // The second null check, inside the lock, stops two racing threads from each
                    // building an instance.
                    mInstance = new MemoryStorage(BusConfig.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * 直接插入数据
     * @param authority 业务模块的key，key相同才能看到数据，区分组件数据传输的唯一标识
     * @param schema 跨进程的数据结构，用来和接收方使用，例如 ContentResolver:google.com; schema:[interface]/[port]/event/{[标签]001}
     * @param keyWord 功能关键字，用于key和schema一致情况下，区分同一个组件内不同的功能场景，例如: 发送接口名:pluginId, param1, param2...
     * @param data 数据
     */
    private boolean insert(String authority, String schema, String keyWord, byte[] data) {
        // The cache key joins authority and keyWord with an underscore, and schema plays no part
        // in it. For example, authority "com.a" with keyWord "k1" gives "com.a_k1". A null keyWord
        // gives "com.a_null".
        String module = authority + "_" + keyWord;
        VipcCache.getInstance().putOriginal(module, data);
        VLog.d(TAG, "insert success authority=" + authority + ", schema=" + schema + ", keyWord=" + keyWord
                + ", data=" + data);
        // Always reports success. The outcome of the cache write is not checked.
        return true;
    }

    /**
     * 通过ContentProvider插入数据
     * @param authority 业务模块的key，key相同才能看到数据，区分组件数据传输的唯一标识
     * @param schema 跨进程的数据结构，用来和接收方使用，例如 ContentResolver:google.com; schema:[interface]/[port]/event/{[标签]001}
     * @param keyWord 功能关键字，用于key和schema一致情况下，区分同一个组件内不同的功能场景，例如: 发送接口名:pluginId, param1, param2...
     * @param data 数据
     */
    private boolean insertByProvider(String authority, String schema, String keyWord, byte[] data) {
        Uri uri = BusUtil.getUriWithUserID(authority, "memory");
        ContentProviderClient client = null;
        try {
            // An unstable client means a crash of the provider's process does not take this
            // caller's process down with it. It may return null when no provider matches the URI.
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                VLog.e(TAG, "insertByProvider client=null, uri=" + uri);
                return false;
            }
            Bundle extras = new Bundle();
            extras.putString(_AUTHORITY, authority);
            extras.putString(_SCHEMA, schema);
            extras.putString(_KEY, keyWord);
            extras.putByteArray(_DATA, data);
            // The arg "memory" matches the path segment used to build the URI. The reply is
            // expected to carry the boolean under _RESULT.
            Bundle bundle = client.call(PUT, "memory", extras);
            if (bundle == null) {
                VLog.e(TAG, "insertByProvider bundle=null, uri=" + uri);
                return false;
            }
            // getBoolean yields false when the reply has no _RESULT entry, so an empty reply
            // counts as a failure.
            boolean result = bundle.getBoolean(_RESULT);
            VLog.d(TAG, "insertByProvider result=" + result + ", uri=" + uri
                    + ", authority=" + authority
                    + ", schema=" + schema + ", keyWord=" + keyWord + ", data=" + data);
            return result;
        } catch (Throwable t) {
            VLog.e(TAG, "insertByProvider authority=" + authority+", schema="+schema + ", throwable=" + t.getMessage());
        } finally {
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                    VLog.e(TAG, "insertByProvider exception: " + e.getMessage());
                }
            }
        }
        // Reached only after an exception has been caught.
        return false;
    }

    private boolean insertComplex(String authority, String schema, String keyWord, Bundle complexData) {
        // Built the same way as in insert: authority, underscore, keyWord.
        String module = authority + "_" + keyWord;
        VipcCache.getInstance().putComplex(module, complexData);
        VLog.d(TAG, "insertComplex success authority=" + authority + ", schema=" + schema + ", keyWord=" + keyWord
                + ", complexData=" + complexData);
        return true;
    }

    private boolean insertComplexByProvider(String authority, String schema, String keyWord, Bundle complexData) {
        Uri uri = BusUtil.getUriWithUserID(authority, "memory");
        ContentProviderClient client = null;
        try {
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                VLog.e(TAG, "insertComplexByProvider client=null, uri=" + uri);
                return false;
            }
            Bundle extras = new Bundle();
            extras.putString(_AUTHORITY, authority);
            extras.putString(_SCHEMA, schema);
            extras.putString(_KEY, keyWord);
            // The whole complex Bundle rides inside extras as one Parcelable under _EXTRA. The
            // PUT_COMPLEX branch of call reads it back from there.
            extras.putParcelable(_EXTRA, complexData);
            Bundle bundle = client.call(PUT_COMPLEX, "memory", extras);
            if (bundle == null) {
                VLog.e(TAG, "insertComplexByProvider bundle=null, uri=" + uri);
                return false;
            }
            boolean result = bundle.getBoolean(_RESULT);
            VLog.d(TAG, "insertComplexByProvider result=" + result + ", uri=" + uri
                    + ", schema=" + schema + ", keyWord=" + keyWord + ", complexData=" + complexData);
            return result;
        } catch (Throwable t) {
            VLog.e(TAG, "insertComplexByProvider authority=" + authority + ", schema=" + schema + ", throwable=" + t.getMessage());
        } finally {
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                    VLog.e(TAG, "insertComplexByProvider exception: " + e.getMessage());
                }
            }
        }
        return false;
    }


    /**
     * tag is used only in the log line. The decision rests on authority and the package name
     * alone.
     */
    private boolean isSelf(String tag, String authority) {
        String pkg = BusUtil.pkgName();
        boolean isSelf = false;
        if (!TextUtils.isEmpty(authority) && !TextUtils.isEmpty(pkg)) {
            // Package prefix test: the package name itself or an authority below it is served
            // from the local cache. An empty or null authority or package name always goes
            // through the provider.
            isSelf = authority.equals(pkg) || authority.startsWith(pkg + ".");
        }
        VLog.d(TAG, tag + " isSelfProcess=" + isSelf
                + ", authority=" + authority
                + ", current pkgName=" + pkg);
        return isSelf;
    }

    /**
     * 数据查询
     * @param authority 业务模块的key，key相同才能看到数据，区分组件数据传输的唯一标识
     * @param schema 跨进程的数据结构，用来和接收方使用，例如 ContentResolver:google.com; schema:[interface]/[port]/event/{[标签]001}
     * @param keyWord 功能关键字，用于key和schema一致情况下，区分同一个组件内不同的功能场景，例如: 发送接口名:pluginId, param1, param2...
     * @return 数据
     */
    private byte[] query(String authority, String schema, String keyWord) {
        // Uses the same key scheme as insert, so a take after a put with the same authority and
        // keyWord reads the same entry.
        String module = authority + "_" + keyWord;
        byte[] data = VipcCache.getInstance().getOriginal(module);
        VLog.d(TAG, "query module=" + module + ", keyWord=" + keyWord
                + ", schema=" + schema + ", from coreCache data=" + data);
        return data;
    }
    private byte[] queryByProvider(String authority, String schema, String keyWord) {
        Uri uri = BusUtil.getUriWithUserID(authority, "memory");
        VLog.d(TAG, "queryByProvider uri=" + uri + ", schema=" + schema + ", keyWord=" + keyWord);
        // Stays null on every failure path, so the caller cannot tell a missing entry from a
        // failed call.
        byte[] data = null;
        ContentProviderClient client = null;
        try {
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                VLog.e(TAG, "queryByProvider client=null, uri=" + uri);
                return data;
            }
            Bundle extras = new Bundle();
            extras.putString(_AUTHORITY, authority);
            extras.putString(_SCHEMA, schema);
            extras.putString(_KEY, keyWord);
            Bundle bundle = client.call(TAKE, "memory", extras);
            if (bundle == null) {
                VLog.e(TAG, "queryByProvider bundle=null, uri=" + uri);
                return data;
            }
            // null if the reply has no _DATA entry. That includes the empty Bundle call returns
            // for an unknown method name.
            data = bundle.getByteArray(_DATA);
        } catch (Throwable t) {
            VLog.e(TAG, "queryByProvider authority=" + authority + ", schema=" + schema + ", throwable=" + t.getMessage());
        } finally {
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                    VLog.e(TAG, "queryByProvider exception: " + e.getMessage());
                }
            }
        }
        return data;
    }

    private Bundle queryComplex(String authority, String schema, String keyWord) {
        String module = authority + "_" + keyWord;
        Bundle data = VipcCache.getInstance().getComplex(module);
        VLog.d(TAG, "queryComplex module=" + module + ", keyWord=" + keyWord
                + ", schema=" + schema + ", from complexCoreCache data=" + data);
        return data;
    }

    private Bundle queryComplexByProvider(String authority, String schema, String keyWord) {
        Uri uri = BusUtil.getUriWithUserID(authority, "memory");
        VLog.d(TAG, "queryComplexByProvider uri=" + uri + ", schema=" + schema + ", keyWord=" + keyWord);
        Bundle data = null;
        ContentProviderClient client = null;
        try {
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                VLog.e(TAG, "queryComplexByProvider client=null, uri=" + uri);
                return data;
            }
            Bundle extras = new Bundle();
            extras.putString(_AUTHORITY, authority);
            extras.putString(_SCHEMA, schema);
            extras.putString(_KEY, keyWord);
            Bundle bundle = client.call(TAKE_COMPLEX, "memory", extras);
            if (bundle == null) {
                VLog.e(TAG, "queryComplexByProvider bundle=null, uri=" + uri);
                return data;
            }
            // The returned Bundle is unparcelled lazily, so it needs this class's loader to
            // rebuild any custom Parcelables inside it. The provider hands it back unwrapped.
            bundle.setClassLoader(getClass().getClassLoader());
            // The reply Bundle itself is the result, so any extra entries the provider adds are
            // passed on as well.
            data = bundle;
        } catch (Throwable t) {
            VLog.e(TAG, "queryComplexByProvider authority=" + authority+", schema=" + schema + ", throwable=" + t.getMessage());
        } finally {
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                    VLog.e(TAG, "queryComplexByProvider exception: " + e.getMessage());
                }
            }
        }
        return data;
    }

    /**
     * Serves the four method names the provider paths send, and always reads and writes the local
     * cache. data must be non-null. A null sequence throws, because switching on a String
     * dereferences it.
     */
    @Override
    public Bundle call(String sequence, Bundle data) {
        VLog.d(TAG, "call " + sequence);
        switch (sequence) {
            case TAKE: {
                // bytes may be null on a cache miss. putByteArray stores the null, and the
                // requester then gets null back from getByteArray.
                byte[] bytes = query(data.getString(_AUTHORITY), data.getString(_SCHEMA), data.getString(_KEY));
                Bundle bundle = new Bundle();
                bundle.putByteArray(_DATA, bytes);
                return bundle;
            }
            case PUT: {
                boolean result = insert(data.getString(_AUTHORITY), data.getString(_SCHEMA), data.getString(_KEY), data.getByteArray(_DATA));
                Bundle bundle = new Bundle();
                bundle.putBoolean(_RESULT, result);
                return bundle;
            }
            case TAKE_COMPLEX: {
                // Returns the cached Bundle as the reply itself, not wrapped under a key. A miss
                // returns null, which queryComplexByProvider logs as bundle=null and turns into a
                // null result.
                return queryComplex(data.getString(_AUTHORITY), data.getString(_SCHEMA), data.getString(_KEY));
            }
            case PUT_COMPLEX: {
                // If _EXTRA is absent, getParcelable gives null, and that null is handed to
                // insertComplex.
                boolean result = insertComplex(data.getString(_AUTHORITY), data.getString(_SCHEMA), data.getString(_KEY), (Bundle) data.getParcelable(_EXTRA));
                Bundle bundle = new Bundle();
                bundle.putBoolean(_RESULT, result);
                return bundle;
            }
            default: {
                // An unknown method name gets an empty reply. The requester reads that as false
                // for a put or null for a take.
                return new Bundle();
            }
        }
    }

    @Override
    public boolean put(String authority, String schema, String keyWord, byte[] data) {
        // The tag strings passed to isSelf only label the log line.
        if (isSelf("insert", authority)) {
            return insert(authority, schema, keyWord, data);
        } else {
            return insertByProvider(authority, schema, keyWord, data);
        }
    }

    @Override
    public boolean putComplex(String authority, String schema, String keyWord, Bundle data) {
        if (isSelf("insertComplex", authority)) {
            return insertComplex(authority, schema, keyWord, data);
        } else {
            return insertComplexByProvider(authority, schema, keyWord, data);
        }
    }

    @Override
    public byte[] take(String authority, String schema, String keyWord) {
        // A miss in the local cache returns null here without trying the provider.
        if (isSelf("query", authority)) {
            return query(authority, schema, keyWord);
        } else {
            return queryByProvider(authority, schema, keyWord);
        }
    }

    @Override
    public Bundle takeComplex(String authority, String schema, String keyWord) {

        // A local hit returns the cached Bundle as it is held in VipcCache.
        if (isSelf("queryComplex", authority)) {
            return queryComplex(authority, schema, keyWord);
        } else {
            return queryComplexByProvider(authority, schema, keyWord);
        }
    }
}
