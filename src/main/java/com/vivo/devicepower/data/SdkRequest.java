package com.vivo.devicepower.data;

import androidx.annotation.Keep;

import java.util.HashMap;

/**
 * A request pushed over the bus: {"action": ..., "params": {...}}.
 */
@Keep
public class SdkRequest {
    public String action;
    public HashMap<String, Object> params;
}
