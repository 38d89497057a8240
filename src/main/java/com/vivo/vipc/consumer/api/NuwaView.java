/*
 * Pairs an Android View with its NuwaTag and reports exposure changes of that view to the producer
 * app named in the tag. sendExposureStatus builds ContentValues holding the flag and the tag's
 * JSON content. It then calls update on the producer's "<pkgName>.vipc" provider through a URI
 * whose query carries bizId, cmd, a fixed event name and this app's package name. Failures are
 * logged and swallowed, and the provider client is released in finally.
 */
package com.vivo.vipc.consumer.api;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import nuwa.NuwaTag;

import app.livedata.LiveDataManager;

import app.device.DevicePowerUtils;

public class NuwaView {
    private final View view;
    private final NuwaTag nuwaTag;

    public NuwaView(View view, NuwaTag nuwaTag) {
        this.view = view;
        this.nuwaTag = nuwaTag;
    }

    public View getView() {
        return view;
    }


    public void sendExposureStatus(boolean status) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("exposure", status);

        // The exposure flag and the JSON travel in the update's ContentValues, while the event
        // identity travels in the URI query.
        contentValues.put("nuwaJsonContent", nuwaTag.jsonContent);
        LiveDataManager manager = LiveDataManager.instance;
        Context context = view.getContext();
        String pkgName = nuwaTag.pkgName;
        String bizId = nuwaTag.bizId;
        int cmd = nuwaTag.cmd;
        DevicePowerUtils.logVipcDebug("LiveDataMananger", "sendEvent : " + pkgName + "," + bizId + "," + cmd + ",___NUWA_VIEW_ON_EXPOSURE");
        // 通过生产者的 provider 发送曝光事件
        String authority = pkgName + ".vipc";
        Uri uri = Uri.parse("content://" + authority + "/send_vipc_event").buildUpon()
                .appendQueryParameter("bizId", bizId)
                .appendQueryParameter("cmd", "" + cmd)
                .appendQueryParameter("event", "___NUWA_VIEW_ON_EXPOSURE")
                .appendQueryParameter("fromPkgName", manager.getPackageName(context))
                .build();
        ContentProviderClient client = null;
        try {
            // An unstable client means a crash of the provider's process does not also kill this
            // one; it is null when no provider has that authority, and then nothing is sent.
            client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client != null) {
                client.update(uri, contentValues, null, null);
            }
        } catch (UnsatisfiedLinkError e) {
            DevicePowerUtils.logVipcErrorMessage("LiveDataMananger", "dofetch: error=" + e);
        } catch (Exception e) {
            DevicePowerUtils.logVipcWarnThrowable("LiveDataMananger", "dofetch: exception=" + e.getMessage(), e);
        } finally {
            if (client != null) {
                try {
                    // Runs on every path where a client was acquired, including after a failed
                    // update, and a failure to release is only logged.
                    client.release();
                } catch (Exception e) {
                    DevicePowerUtils.logVipcErrorMessage("LiveDataMananger", "dofetch: closeUnstableContentProvider:" + e);
                }
            }
        }
    }
}
