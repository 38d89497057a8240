/*
 * Setup for the application that runs when its message queue goes idle. It sets the module id,
 * reads the user experience improve plan switch from system settings, and registers an observer
 * for later changes to that setting.
 */
package settings;

import android.app.Application;
import android.net.Uri;
import android.os.MessageQueue;
import android.provider.Settings;

import com.vivo.devicepower.MyApplication;

import java.util.Objects;

import app.device.DevicePowerUtils;

public final class ExperienceIdleHandler implements MessageQueue.IdleHandler {
    public final MyApplication application;

    public ExperienceIdleHandler(MyApplication application) {
        this.application = application;
    }

    @Override // android.os.MessageQueue.IdleHandler
    public final boolean queueIdle() {
        Application app = this.application;
        Uri uri = MyApplication.userExperienceUri;
        Objects.requireNonNull(app);
        DevicePowerUtils.moduleId = "2068";
        // The switch is on only when the setting equals 1; a missing setting defaults to 0, which
        // means off.
        DevicePowerUtils.setImprovePlanSwitch(Settings.System.getInt(app.getContentResolver(), "user_experience_improve_plan", 0) == 1);
        // notifyForDescendants is false, so only changes to that exact URI reach the observer.
        app.getContentResolver().registerContentObserver(MyApplication.userExperienceUri, false, new MyApplication.UserExperienceImprovePlanObserver(null));
        // Returning false removes this handler after one run, so the observer is registered only
        // once.
        return false;
    }
}
