package com.vivo.vipc.databus.interfaces;

import com.vivo.vipc.databus.request.Response;

import app.device.DevicePowerUtils;

/**
 * Takes the answers of a bus call.
 */
public interface Subscriber {
    void onResponse(Response response);

    /**
     * A subscriber that only logs what it is given.
     */
    static Subscriber Default() {
        return response -> DevicePowerUtils.logVipcDebug("Subscriber", "default onResponse " + response);
    }
}
