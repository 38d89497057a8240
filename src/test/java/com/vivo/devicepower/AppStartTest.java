/*
 * Starts the application with a shadowed total memory figure and checks the stored value in
 * gigabytes. It then runs the last idle handler queued on the main looper and checks the module id
 * and that exception recording starts off. Recording turns on once the improve-plan setting
 * becomes 1 and its URI is notified. A second test only builds MainActivity and checks that its
 * content view has one child.
 */
package com.vivo.devicepower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;
import android.provider.Settings;
import android.view.ViewGroup;


import com.vivo.devicepower.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.device.DevicePowerUtils;
import app.events.ExceptionEventRecorder;
import settings.ExperienceIdleHandler;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startSetsMemoryAndIdleHandlerFollowsTheImprovePlanSetting() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 8589934592 bytes is 8 × 1024 × 1024 × 1024, which matches the 8.0 asserted after
        // onCreate.
        info.totalMem = 8589934592L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        app.onCreate();
        assertEquals(8.0, MyApplication.totalMemGb, 0.0001);

        // The idle handler waits in the main queue; run it as the queue would once idle.
        List<MessageQueue.IdleHandler> idleHandlers = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mIdleHandlers");
        // Takes the last entry, relying on onCreate having added the experience handler most
        // recently; any handler queued after it would fail this cast.
        ExperienceIdleHandler idleHandler = (ExperienceIdleHandler) idleHandlers.get(idleHandlers.size() - 1);
        idleHandler.queueIdle();
        assertEquals("2068", DevicePowerUtils.moduleId);
        assertFalse(ExceptionEventRecorder.enabled);

        Settings.System.putInt(app.getContentResolver(), "user_experience_improve_plan", 1);
        // The notify on the app's URI, followed by the looper idle, is what lets an observer on
        // that URI react before the recorder flag is read.
        app.getContentResolver().notifyChange(MyApplication.userExperienceUri, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ExceptionEventRecorder.enabled);
    }

    @Test
    public void mainActivityShowsItsLayout() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertNotNull(content);
        assertEquals(1, content.getChildCount());
    }
}
