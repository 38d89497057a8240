package com.vivo.vipc.livedata;

import android.content.ContentValues;
import android.content.Context;

/**
 * Produces the live data of one schema for consumers that fetch it.
 */
public abstract class LiveDataProducer {
    public abstract String getSchema();

    public abstract LiveData produce(Context context, int cmd, ContentValues params);

    /**
     * 0 or more.
     */
    public int getVersion() {
        return 0;
    }

    public NuwaViewMeta getNuwaViewMeta(Context context, int cmd) {
        return null;
    }

    /**
     * The encrypt type stored with the data: 1 encrypted, 2 (the default) not.
     */
    public int isEncryptEnable() {
        return 2;
    }
}
