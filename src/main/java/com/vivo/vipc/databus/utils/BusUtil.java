package com.vivo.vipc.databus.utils;

/**
 * Argument checks and names for the data bus.
 */
public final class BusUtil {
    private BusUtil() {
    }

    public static void checkNull(Object value, String msg) {
        if (value == null) {
            throw new IllegalArgumentException(msg);
        }
    }
}
