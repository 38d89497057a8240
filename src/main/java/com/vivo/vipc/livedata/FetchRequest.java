package com.vivo.vipc.livedata;

import android.content.ContentValues;

/**
 * One live-data fetch: the schema and command, their parameters, and how long to wait.
 */
public interface FetchRequest {
    String getSchema();

    long getFetchTimeout();

    int getCmd();

    ContentValues getParmas();
}
