/*
 * A transparent activity that shows a list dialog of devices and keeps it tied to the battery
 * monitor service. onCreate reads the intent extras, makes the window transparent, builds the
 * adapter from DeviceManager's devices, builds the dialog with a builder chosen by ROM version,
 * registers a close receiver and binds to the service. Once connected, a WidgetListener is
 * installed on the service binder, and it is detached again on disconnect or unbind. The dialog,
 * isBound and serviceBinder fields are shared by the callbacks. A gesture-start or
 * close-system-dialogs broadcast ends the task, onPause dismisses the dialog, and onDestroy
 * releases the receiver, binding, adapter and pending handler tasks.
 */
package com.vivo.devicepower.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.LogHelper;

import com.originui.core.utils.VRomVersionUtils;
import com.originui.widget.dialog.RecycleListView;
import com.originui.widget.dialog.a_2;
import com.originui.widget.dialog.f_2;
import com.vivo.devicepower.R;
import com.vivo.devicepower.adapter.DevicePowerAdapter;
import com.vivo.devicepower.model.Device;
import com.vivo.devicepower.service.DeviceBatteryMonitorService;

import report.VCodeUtils;
import androidx.core.view.ViewCompat;
import app.device.BroadcastReceiverCompat;
import app.device.DevicePowerUtils;
import devices.DeviceManager;
import app.dialog.OriginAlertDialogController;
import app.tasks.DetailAccessibilityDelegate;
import app.tasks.DetailCancelListener;
import app.tasks.DetailDialogTask;
import app.tasks.DialogButtonListener;
import app.tasks.DismissListener;
import app.tasks.WidgetListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DevicePowerDetailDialog extends Activity {
    private static final String TAG = "DevicePowerDetailDialog";
    public static final int defaultIndex = 0;
    public String className;
    /**
     * Set to null after each dismissal, so the null checks elsewhere prevent a second dismiss.
     */
    public Dialog dialog;
    public List<Device> devices = new ArrayList();
    public Handler handler;
    /**
     * Set from bindService's return value and updated by the connection callbacks. It gates
     * unbindService, which must only run while bound.
     */
    public boolean isBound;
    public RecycleListView listView;
    public DevicePowerAdapter adapter;
    public HashMap<String, String> eventParams = new HashMap<>();
    public CloseDialogReceiver receiver;
    public View rootView;
    public String screenType;
    /**
     * Held only while connected; it is set to null on disconnect or unbind so that no listener
     * stays attached.
     */
    public DeviceBatteryMonitorService.DialogBinder serviceBinder;

    /**
     * The service connection hands this dialog to WidgetListener, which feeds it new lists.
     */
    public abstract class DetailDeviceListener implements ServiceConnection {
        public final DevicePowerDetailDialog dialog = DevicePowerDetailDialog.this;
    }

    public final ServiceConnection serviceConnection = new DetailDeviceListener() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The flag is set here as well as from bindService's return, so a reconnection after a
            // disconnect marks the activity bound again.
            isBound = true;
            DevicePowerUtils.logDebug("DevicePowerDetailDialog", "onServiceConnected service: " + iBinder);
            try {
                // If the binder is not a DialogBinder, the cast fails inside the try, the error is
                // logged and no listener is installed.
                serviceBinder = (DeviceBatteryMonitorService.DialogBinder) iBinder;
                // This "this" is the anonymous connection, not the activity.
                serviceBinder.setDialogBinderListener(new WidgetListener(this, 0));
            } catch (Exception e) {
                LogHelper.logError("onServiceConnected: e->", e, "DevicePowerDetailDialog");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            DevicePowerUtils.logDebug(TAG, "onServiceDisconnected: ");
            isBound = false;
            // Clearing the listener first means the binder no longer references this activity's
            // listener.
            if (serviceBinder != null) {
                serviceBinder.setDialogBinderListener(null);
                serviceBinder = null;
            }
        }

        @Override
        public void onBindingDied(ComponentName componentName) {
            // Only logs; isBound and serviceBinder are left unchanged.
            DevicePowerUtils.logDebug(TAG, "onBindingDied: Component->" + componentName);
        }
    };

    public class CloseDialogReceiver extends BroadcastReceiver {
        private CloseDialogReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                DevicePowerUtils.logDebug("DevicePowerDetailDialog", "onReceive: intent->" + intent.getAction());
                // Both actions are handled the same way.
                if ("com.vivo.upslide.intent.action.GESTURE_START".equals(intent.getAction()) || "android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(intent.getAction())) {
                    // The dialog may already be null, because onPause or an earlier broadcast
                    // dismissed it.
                    if (DevicePowerDetailDialog.this.dialog != null && DevicePowerDetailDialog.this.dialog.isShowing()) {
                        DevicePowerDetailDialog.this.dialog.dismiss();
                        DevicePowerDetailDialog.this.dialog = null;
                    }
                    // Runs even when the dialog is already gone, so the broadcast always finishes
                    // the activity and removes its task.
                    DevicePowerDetailDialog.this.finishAndRemoveTask();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Start time for the cost log at the end of onCreate.
        long currentTimeMillis = System.currentTimeMillis();
        DevicePowerUtils.logDebug("DevicePowerDetailDialog", "onCreate: start");
        super.onCreate(bundle);
        Intent intent = getIntent();
        if (intent != null) {
            // Exceptions from reading the extras are logged, and the fields then stay null.
            try {
                this.className = intent.getStringExtra("class_name");
                this.screenType = intent.getStringExtra("screen_type");
            } catch (Exception e) {
                LogHelper.logError(e, DevicePowerUtils.newStringBuilder("get intent has exception:"), "DevicePowerDetailDialog");
            }
        }
        requestWindowFeature(1);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // With no dim and a transparent navigation bar, only the dialog is visible over whatever
        // lies underneath.
        attributes.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        attributes.dimAmount = 0.0f;
        View decorView = window.getDecorView();
        window.setNavigationBarContrastEnforced(false);
        window.setNavigationBarColor(0);
        decorView.setSystemUiVisibility(3840);
        window.setStatusBarColor(getResources().getColor(17170445, getTheme()));
        setContentView(R.layout.activity_transparent);
        // Every delayed task is posted on this main-thread handler, so one
        // removeCallbacksAndMessages call clears all of them.
        this.handler = new Handler(Looper.getMainLooper());
        getWindow().getDecorView().setBackgroundColor(0);
        // Cancels any dialog left in the field before a new one is built.
        if (this.dialog != null) {
            this.dialog.cancel();
            this.dialog = null;
        }
        List<Device> list = DeviceManager.getInstance().getDevices();
        this.rootView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_layout_listview, null, false);
        this.listView = (RecycleListView) this.rootView.findViewById(R.id.alert_list);
        try {
            // If the named drawable is missing, getIdentifier returns 0 and getDrawable throws.
            // The failure is caught and the default scrollbar is kept.
            this.listView.setVerticalScrollbarThumbDrawable(getDrawable(getResources().getIdentifier("vigour_scrollbar_handle_vertical", "drawable", "vivo")));
        } catch (Exception e) {
            DevicePowerUtils.logError("DevicePowerDetailDialog", "setVerticalScrollbarThumbDrawable failed.");
        }
        ViewCompat.setAccessibilityDelegate(this.listView, new DetailAccessibilityDelegate(this));
        this.adapter = new DevicePowerAdapter(this, R.layout.item_device_detail, list);
        this.listView.setAdapter(this.adapter);
        // A merged ROM version of 13.0 or higher selects f_2; for example, 12.5 falls back to
        // OriginAlertDialogController. Both are used through the a_2 type.
        a_2 builder = VRomVersionUtils.getMergedRomVersion(this) >= 13.0f ? new f_2(this, -1) : new OriginAlertDialogController(this, -1);
        builder.j(this.rootView);
        builder.i(R.string.dialog_title);
        builder.g(R.string.dialog_btn_text, new DialogButtonListener(this, 2));
        this.dialog = builder.a();
        // Outside touches cannot cancel the dialog until onResume turns this on.
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setOnDismissListener(new DismissListener(this, 0));
        // The cancel listener is a shared static object, not one made for this activity.
        this.dialog.setOnCancelListener(DetailCancelListener.instance);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.vivo.upslide.intent.action.GESTURE_START");
        intentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        this.receiver = new CloseDialogReceiver();
        // Registered here and unregistered in onDestroy.
        BroadcastReceiverCompat.registerReceiverCompat(this, this.receiver, intentFilter);
        connectWidgetLauncherService();
        DevicePowerUtils.logDebug("DevicePowerDetailDialog", "onCreate: cost->" + (System.currentTimeMillis() - currentTimeMillis));
    }

    @Override
    public void onResume() {
        super.onResume();
        DevicePowerUtils.logDebug("DevicePowerDetailDialog", "onResume");
        if (this.handler != null) {
            // A task is posted on every resume, so several can be pending; closeActivity and
            // onDestroy remove them.
            this.handler.postDelayed(new DetailDialogTask(this, 0), 200);
        }
        // After a pause the dialog is null, and this step is then skipped.
        if (this.dialog != null) {
            this.dialog.setCanceledOnTouchOutside(true);
        }
    }

    private void connectWidgetLauncherService() {
        DevicePowerUtils.logDebug("DevicePowerDetailDialog", "connectWidgetLauncherService mIsBind->" + isBound);
        Intent intent = new Intent();
        // Class name, package and action together make the intent explicit, so only the named
        // service in this package is bound.
        intent.setClassName("com.vivo.devicepower", "com.vivo.devicepower.service.DeviceBatteryMonitorService");
        intent.setPackage("com.vivo.devicepower");
        intent.setAction("com.vivo.devicepower.dialog_bind_service");
        try {
            // BIND_AUTO_CREATE starts the service if it is not running. An exception such as a
            // SecurityException leaves isBound false.
            this.isBound = bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            LogHelper.logError("connectWidgetLauncherService, e = ", e, "DevicePowerDetailDialog");
            this.isBound = false;
        }
        DevicePowerUtils.logDebug("DevicePowerDetailDialog", "connectWidgetLauncherService, isBind = " + this.isBound);
    }

    public final void closeActivity() {
        DevicePowerUtils.logDebug("DevicePowerDetailDialog", "closeActivity");
        if (this.handler != null) {
            // Clears every pending task, including a delayed resume task, before posting the
            // closing task 300 ms later.
            this.handler.removeCallbacksAndMessages(null);
            this.handler.postDelayed(new DetailDialogTask(this, 1), 300);
        }
    }

    public boolean onTransparentWindowException(Bundle bundle) {
        DevicePowerUtils.logError("DevicePowerDetailDialog", "TransparentActivity dispatchTransparentWindowException");
        // The map is cleared before and after the upload, so it carries only this event's single
        // entry.
        this.eventParams.clear();
        this.eventParams.put("activity", "DevicePowerDetailDialog");
        VCodeUtils.uploadVCodeEvent("A800|10007", this.eventParams);
        DevicePowerUtils.createFfpmEvent("10126_2", 3, 1, "DevicePowerDetailDialog").record();
        this.eventParams.clear();
        // Returning true after finish() reports the exception as handled.
        finish();
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        DevicePowerUtils.logDebug("DevicePowerDetailDialog", "onDestroy: ");
        super.onDestroy();
        // Only the reference is dropped here; dismissal itself happens in onPause or in the
        // receiver.
        this.dialog = null;
        if (this.receiver != null) {
            BroadcastReceiverCompat.unregisterReceiverCompat(this, this.receiver);
        }
        unbindWidgetLauncherService();
        if (this.adapter != null) {
            this.adapter.destroy();
            this.adapter = null;
        }
        if (this.listView != null) {
            // Detached after the adapter is destroyed, so the list no longer holds it.
            this.listView.setAdapter(null);
        }
        if (this.handler != null) {
            // Removes pending tasks so that none runs after destruction.
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    private void unbindWidgetLauncherService() {
        LogHelper.logDebug(DevicePowerUtils.newStringBuilder("unbindWidgetLauncherService: mIsBind:"), this.isBound, "DevicePowerDetailDialog");
        if (this.isBound) {
            try {
                // unbindService does not trigger onServiceDisconnected, so the listener is cleared
                // by hand below. An unbind that fails is caught and logged, and isBound then stays
                // true.
                unbindService(this.serviceConnection);
                this.isBound = false;
                DevicePowerUtils.logDebug("DevicePowerDetailDialog", "unbindWidgetLauncherService: mIsBind:" + this.isBound);
                if (this.serviceBinder != null) {
                    this.serviceBinder.setDialogBinderListener(null);
                    this.serviceBinder = null;
                }
            } catch (Exception e) {
                LogHelper.logError("unbindWidgetLauncherService: e->", e, "DevicePowerDetailDialog");
            }
        }
    }

    @Override
    public void onPause() {
        DevicePowerUtils.logDebug("DevicePowerDetailDialog", "onPause: ");
        super.onPause();
        // Every pause dismisses and drops the dialog, so after returning to the activity the
        // dialog field is null.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }
}
