package com.vivo.vipc.databus.interfaces;

/**
 * Told how a call went: 1 failed before it reached the server, 2 sent or listening.
 */
public interface CallListener {
    void onCallStatus(int statusCode);
}
