package com.vivo.vipc.databus.interfaces;

import com.vivo.vipc.databus.request.Response;

/**
 * A bus call that waits for its answer.
 */
public interface SyncCall {
    Response execute();
}
