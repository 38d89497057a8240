package com.vivo.vipc.livedata;

/**
 * Told of clicks on a producer's card and of its exposure on a consumer's screen.
 */
public interface NuwaViewListener {
    void onClick(String schema, int cmd, String viewId, String fromPkgName, String jsonContent);

    void onExposure(String schema, int cmd, boolean exposure, String fromPkgName, String jsonContent);
}
