package com.vivo.vipc.internal.crypt;

import android.content.Context;

/**
 * Column cipher of the SDK. No column is listed for encryption (the tables' ENCRYPT_COLUMNS are
 * empty), so values are stored as they are: decrypt(encrypt(x)) is x, null included.
 */
public final class CipherHolder {
    private CipherHolder() {
    }

    public static String encrypt(Context context, String value) {
        return value;
    }

    public static String decrypt(Context context, String value) {
        return value;
    }
}
