package com.vivo.vipc.databus.storage;

import android.os.Bundle;

/**
 * A store the bus puts requests and answers in, keyed by authority, schema and keyword. call()
 * serves the same operations for another process through the provider.
 */
public interface Storage {
    Bundle call(String method, Bundle extras);

    boolean put(String authority, String schema, String keyWord, byte[] data);

    boolean putComplex(String authority, String schema, String keyWord, Bundle data);

    byte[] take(String authority, String schema, String keyWord);

    Bundle takeComplex(String authority, String schema, String keyWord);
}
