/*
 * Keeps a static handle to the running application, records total device memory in GiB at startup
 * and queues an idle handler on the main looper. The nested observer reacts to changes of one
 * system setting by reading it as 0 or 1 and passing the result to DevicePowerUtils. It reads the
 * static instance, so onCreate must have run before onChange fires.
 */
package com.vivo.devicepower;

import android.app.Application;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import app.device.DevicePowerUtils;
import app.device.DeviceUtils;
import settings.ExperienceIdleHandler;

public class MyApplication extends Application {
    public static double totalMemGb;
    public static MyApplication instance;
    public static final Uri userExperienceUri = Settings.System.getUriFor("user_experience_improve_plan");

    @Override
    public void onCreate() {
        super.onCreate();
        // The observer reaches the content resolver through this static field.
        instance = this;
        DevicePowerUtils.logDebug("MyApplication", "MyApplication onCreate: ");
        // If memory info is unavailable, totalMemGb keeps its default 0.0; otherwise, for example,
        // 8589934592 bytes divided by 1073741824 gives 8.0.
        if (DeviceUtils.getMemoryInfo(this) != null) {
            // Total memory converted from bytes to GiB
            totalMemGb = (((double) DeviceUtils.getMemoryInfo(this).totalMem) * 1.0d) / 1.073741824E9d;
        }
        DevicePowerUtils.logDebug("MyApplication", "totalMem: " + totalMemGb);
        // The handler runs once the main message queue is idle, which keeps its work out of
        // startup.
        Looper.myQueue().addIdleHandler(new ExperienceIdleHandler(this));
    }

    public static class UserExperienceImprovePlanObserver extends ContentObserver {
        public UserExperienceImprovePlanObserver(Handler handler) {
            super((Handler) null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // onChange can receive other URIs, and only the improve-plan setting is acted on.
            if (MyApplication.userExperienceUri.equals(uri)) {
                boolean isOn = false;
                // Only a stored value of exactly 1 counts as on; a missing setting reads as the
                // default 0, which is off.
                if (Settings.System.getInt(MyApplication.instance.getContentResolver(), "user_experience_improve_plan", 0) == 1) {
                    isOn = true;
                }
                DevicePowerUtils.logDebug("MyApplication", "UserExperienceImprovePlanObserver onChange: user switch: " + isOn);
                DevicePowerUtils.setImprovePlanSwitch(isOn);
            }
        }
    }
}
