/*
 * Shows a device's name, a subtitle, a type-dependent icon and a horizontal progress bar whose
 * drawable is chosen by a mode index, while holding a binding to DeviceBatteryMonitorService for
 * as long as the view lives. Construction inflates the layout, registers Widget21ActionReceiver on
 * the application context and binds at once; onServiceConnected marks the widget active on the
 * LockBinder and registers the fold-status listener. The lock-active broadcast re-notifies or
 * rebinds, the lock-inactive broadcast notifies and unbinds, and onDetachedFromWindow unbinds and
 * removes the receiver. updateView pushes new values independently of the binding state.
 */
package com.vivo.devicepower.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.LogHelper;

import com.vivo.devicepower.R;
import com.vivo.devicepower.model.Device;
import com.vivo.devicepower.service.DeviceBatteryMonitorService;

import java.util.ArrayList;
import java.util.List;

import app.device.BroadcastReceiverCompat;
import app.device.DevicePowerUtils;
import devices.FoldStatusManager;
import app.tasks.FoldStatusHandler;

/**
 * Lets RemoteViews inflate this class, which it does only for annotated views.
 */
@RemoteViews.RemoteView
public class LockScreenWidget_2_1 extends RelativeLayout {
    public ProgressBar progressBar;
    public ImageView iconView;
    public BroadcastReceiver receiver;
    /**
     * Built with this view and the value 2; given to the binder on connect and taken back in
     * disconnectService.
     */
    public FoldStatusManager.FoldStatusListener listener;
    /**
     * Set only when onServiceConnected receives a LockBinder and cleared by disconnectService or
     * onServiceDisconnected; the receiver rebinds when it is null.
     */
    public DeviceBatteryMonitorService.LockBinder binder;
    public Context context;
    public TextView titleView;
    public TextView subtitleView;
    /**
     * Tells disconnectService whether there is a binding to release; a dropped connection leaves
     * it true so the binding is still unbound later.
     */
    public boolean isBound;
    public List<Device> devices = new ArrayList<>();
    public static final int DEFAULT_VALUE = 0;
    /**
     * Starts true and selects the icon variant for types 50, 51, 60 and 61.
     */
    public boolean isPairHeadphones = true;
    public RelativeLayout rootView;
    /**
     * One instance serves both bindService and unbindService, since the system identifies the
     * binding by this object.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isBound = true;
            DevicePowerUtils.logDebug("LockScreenWidget_2_1", "onServiceConnected service: " + service);
            try {
                // A non-LockBinder IBinder, such as a cross-process proxy, is ignored and binder
                // stays null.
                if (service instanceof DeviceBatteryMonitorService.LockBinder) {
                    binder = (DeviceBatteryMonitorService.LockBinder) service;
                    // Repeated on every connection, so a service that restarts is told again that
                    // the widget is active.
                    binder.notifyActiveOrInActive(2, true);
                    binder.registerServiceBindListener(listener);
                }
            } catch (Exception e) {
                LogHelper.logError("onServiceConnected: e->", e, "LockScreenWidget_2_1");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DevicePowerUtils.logDebug("LockScreenWidget_2_1", "onServiceDisconnected");
            // Only the reference is cleared; a later lock-active broadcast sees null and rebinds.
            if (binder != null) {
                binder = null;
            }
        }

        @Override
        public void onBindingDied(ComponentName name) {
            DevicePowerUtils.logDebug("LockScreenWidget_2_1", "onBindingDied: Component->" + name);
        }
    };

    public LockScreenWidget_2_1(Context context, AttributeSet attrs) {
        this(context, attrs, DEFAULT_VALUE);
    }

    public LockScreenWidget_2_1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must exist before connectService runs, because onServiceConnected registers it.
        listener = new FoldStatusHandler(this, 2);
        this.context = context;
        DevicePowerUtils.logDebug("LockScreenWidget_2_1", "2*1 initView");
        // attachToRoot is true, so inflate returns this view and rootView refers to it.
        rootView = (RelativeLayout) LayoutInflater.from(this.context).inflate(2131427402, this, true);
        iconView = rootView.findViewById(2131231074);
        titleView = rootView.findViewById(2131231073);
        subtitleView = rootView.findViewById(R.id.tv_subtitle);
        progressBar = rootView.findViewById(R.id.progressBar);
        // The receiver handles only the lock-active and lock-inactive actions of these three;
        // anything else is logged and dropped.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vivo.devicepower.click");
        filter.addAction("com.widget.lock.active");
        filter.addAction("com.widget.lock.inactive");
        receiver = new Widget21ActionReceiver();
        // Uses the application context, the same one onDetachedFromWindow unregisters from.
        BroadcastReceiverCompat.registerReceiverCompat(this.context.getApplicationContext(), receiver, filter);
        connectService();
    }

    @SuppressLint("SecDev_Quality_03_1")
    private void setLockScreenComponentIcon(int componentType) {
        DevicePowerUtils.logDebugDevicePower("LockScreenWidget_2_1", "updateView type ->" + componentType);
        DevicePowerUtils.logDebugDevicePower("LockScreenWidget_2_1", "updateView mIsPairHeadphones ->" + isPairHeadphones);
        switch (componentType) {
            case 1:
                iconView.setImageDrawable(context.getDrawable(2131165471));
                break;
            case 20:
                iconView.setImageDrawable(context.getDrawable(2131165504));
                break;
            case 70:
                iconView.setImageDrawable(context.getDrawable(2131165498));
                break;
            case 80:
                iconView.setImageDrawable(context.getDrawable(2131492867));
                break;
            case 50:
            case 60:
                if (isPairHeadphones) {
                    iconView.setImageDrawable(context.getDrawable(2131165551));
                } else {
                    iconView.setImageDrawable(context.getDrawable(2131165453));
                }
                break;
            case 51:
            case 61:
                if (isPairHeadphones) {
                    iconView.setImageDrawable(context.getDrawable(2131165551));
                } else {
                    iconView.setImageDrawable(context.getDrawable(2131165481));
                }
                break;
            case 52:
            case 62:
                iconView.setImageDrawable(context.getDrawable(2131165493));
                break;
            default:
                iconView.setImageDrawable(context.getDrawable(2131492877));
                break;
        }
    }

    @SuppressLint({"WrongConstant"})
    private void setProgressBarColor(int index) {
        DevicePowerUtils.logDebugDevicePower("LockScreenWidget_2_1", "updataView mode ->" + index);
        // The old drawable's bounds are saved and copied onto the new one below, so the
        // replacement draws at the bar's current size without waiting for a new layout pass.
        Rect tmpRect = progressBar.getProgressDrawable().getBounds();
        DevicePowerUtils.setViewNightMode(progressBar, DEFAULT_VALUE);
        if (index == 2) {
            progressBar.setProgressDrawable(context.getDrawable(2131165535));
        } else if (index == 3) {
            progressBar.setProgressDrawable(context.getDrawable(2131165536));
        } else {
            progressBar.setProgressDrawable(context.getDrawable(2131165508));
        }

        progressBar.getProgressDrawable().setBounds(tmpRect);
    }

    /**
     * Binds with an explicit intent (package, service class and lock-binding action) through the
     * application context; BIND_AUTO_CREATE starts the service if needed. An exception from
     * bindService is logged and leaves isBound false.
     */
    public final void connectService() {
        DevicePowerUtils.logDebug("LockScreenWidget_2_1", "2*1 connectLockScreenWidgetActivityService mIsBind->" + isBound);
        Intent intent = new Intent();
        intent.setClassName("com.vivo.devicepower", "com.vivo.devicepower.service.DeviceBatteryMonitorService");
        intent.setPackage("com.vivo.devicepower");
        intent.setAction("com.vivo.devicepower.lock_bind_service");
        try {
            // isBound is set as soon as bindService is called, so disconnectService also releases
            // a binding that has not connected yet.
            context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            isBound = true;
        } catch (Exception e) {
            LogHelper.logError("connectLockScreenWidgetActivityService, e = ", e, "LockScreenWidget_2_1");
            isBound = false;
        }
        LogHelper.logDebug(DevicePowerUtils.newStringBuilder("connectLockScreenWidgetActivityService, isBind = "), isBound, "LockScreenWidget_2_1");
    }

    public class Widget21ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is read before branching, so a null intent or action returns here.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            DevicePowerUtils.logDebug("LockScreenWidget_2_1", "onReceive: intent->" + action);
            // With a live binder only the active notice is resent; otherwise a new bind is started
            // and onServiceConnected sends the notice.
            if ("com.widget.lock.active".equals(action)) {
                DevicePowerUtils.logDebug("LockScreenWidget_2_1", "2*1 ACTION_WIDGET_LOCK_ACTIVE service:" + binder);
                if (binder != null) {
                    binder.notifyActiveOrInActive(2, true);
                } else {
                    connectService();
                }
            } else if ("com.widget.lock.inactive".equals(action)) {
                LogHelper.logDebug(DevicePowerUtils.newStringBuilder("2*1 ACTION_WIDGET_LOCK_INACTIVE:"), (binder == null ? false : true),
                        "LockScreenWidget_2_1");
                // Sent before disconnectService, which sets binder to null.
                if (binder != null) {
                    binder.notifyActiveOrInActive(2, false);
                }
                // Called even without a binder, so a pending bind that never connected is released
                // too.
                disconnectService();
            }
        }
    }

    /**
     * Fills every field in one call: title, subtitle, bar progress, icon from type and progress
     * drawable from index. The subtitle is also logged.
     */
    public final void updateView(String title, String subtitle, int type, int progress, int index) {
        DevicePowerUtils.logDebugDevicePower("LockScreenWidget_2_1", "setWidgetLayout:" + subtitle);
        titleView.setText(title);
        subtitleView.setText(subtitle);
        progressBar.setProgress(progress);
        setLockScreenComponentIcon(type);
        setProgressBarColor(index);
    }

    /**
     * A no-op unless isBound, so calls from the inactive broadcast and onDetachedFromWindow never
     * unbind twice. If unbindService or the listener removal throws, the resets are skipped and
     * isBound stays true, so a later call retries.
     */
    public final void disconnectService() {
        LogHelper.logDebug(DevicePowerUtils.newStringBuilder("2*1 unbindWidgetLauncherService:"), isBound, "LockScreenWidget_2_1");
        if (isBound) {
            try {
                if (context != null) {
                    context.getApplicationContext().unbindService(serviceConnection);
                }
                if (binder != null && listener != null) {
                    binder.unregisterServiceBindListener(listener);
                }
                isBound = false;
                binder = null;
            } catch (Exception e) {
                LogHelper.logError("unbindWidgetLauncherService: e->", e, "LockScreenWidget_2_1");
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        DevicePowerUtils.logDebug("LockScreenWidget_2_1", "onDetachedFromWindow ");
        super.onDetachedFromWindow();
        // Undoes the constructor's bind and receiver registration, in that order.
        disconnectService();
        BroadcastReceiverCompat.unregisterReceiverCompat(context.getApplicationContext(), receiver);
    }
}
