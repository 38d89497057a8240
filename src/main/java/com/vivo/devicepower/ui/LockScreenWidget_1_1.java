/*
 * Shows one device's battery state on the lock screen as a title, a type-dependent icon, an
 * optional badge and a circular progress ring, and keeps a binding to DeviceBatteryMonitorService
 * while the view is alive. The constructor inflates the layout, registers Widget11ActionReceiver
 * on the application context and binds right away. Once connected, the LockBinder is told the
 * widget is active and the fold-status listener is registered with it. Lock-active and
 * lock-inactive broadcasts then re-notify or rebind, or notify and unbind, and
 * onDetachedFromWindow unbinds and drops the receiver; isBound and binder are the state these
 * paths read and reset.
 */
package com.vivo.devicepower.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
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
 * Marks the view as allowed in RemoteViews layouts, which inflate only view classes carrying this
 * annotation.
 */
@RemoteViews.RemoteView
public class LockScreenWidget_1_1 extends RelativeLayout {
    /**
     * May be absent from the layout; updateView null-checks it, unlike the other views.
     */
    public ImageView badgeView;
    /**
     * Created with this view and the value 1; registered with the binder on connect and
     * unregistered in disconnectService.
     */
    public FoldStatusManager.FoldStatusListener listener;
    /**
     * Non-null only between a LockBinder arriving in onServiceConnected and the next
     * disconnectService or onServiceDisconnected; the receiver uses it to choose between
     * re-notifying and rebinding.
     */
    public DeviceBatteryMonitorService.LockBinder binder;
    public Context context;
    public TextView titleView;
    public ImageView iconView;
    /**
     * Guards disconnectService so unbindService runs only after a bind attempt;
     * onServiceDisconnected does not clear it, so a lost connection is still unbound later.
     */
    public boolean isBound;
    public List<Device> devices = new ArrayList<>();
    public static final int DEFAULT_VALUE = 0;
    public CircleRing ringView;
    /**
     * Starts true and picks between the two icon variants for types 50, 51, 60 and 61.
     */
    public boolean isPairHeadphones = true;
    public RelativeLayout rootView;
    public BroadcastReceiver receiver;
    /**
     * The same instance is passed to bindService and unbindService, which match a binding by this
     * object.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isBound = true;
            DevicePowerUtils.logDebug("LockScreenWidget_1_1", "onServiceConnected service: " + service);
            try {
                // Only a LockBinder is used; any other IBinder, such as a proxy from another
                // process, leaves binder null and registers nothing.
                if (service instanceof DeviceBatteryMonitorService.LockBinder) {
                    binder = (DeviceBatteryMonitorService.LockBinder) service;
                    // Sent on every connection, not just the first, so a restarted service learns
                    // again that the widget is active.
                    binder.notifyActiveOrInActive(2, true);
                    binder.registerServiceBindListener(listener);
                }
            } catch (Exception e) {
                LogHelper.logError("onServiceConnected: e->", e, "LockScreenWidget_1_1");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DevicePowerUtils.logDebug("LockScreenWidget_1_1", "onServiceDisconnected");
            // Only the reference is dropped; the next lock-active broadcast then finds binder null
            // and calls connectService.
            if (binder != null) {
                binder = null;
            }
        }

        @Override
        public void onBindingDied(ComponentName name) {
            DevicePowerUtils.logDebug("LockScreenWidget_1_1", "onBindingDied: Component->" + name);
        }
    };

    public LockScreenWidget_1_1(Context context, AttributeSet attrs) {
        this(context, attrs, DEFAULT_VALUE);
    }

    public LockScreenWidget_1_1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Created before connectService so it is non-null when onServiceConnected registers it.
        listener = new FoldStatusHandler(this, 1);
        this.context = context;
        DevicePowerUtils.logDebug("LockScreenWidget_1_1", "initView");
        // With attachToRoot true, inflate returns this view itself, so rootView is this layout and
        // the lookups below search its new children.
        rootView = (RelativeLayout) LayoutInflater.from(this.context).inflate(2131427401, this, true);
        titleView = rootView.findViewById(2131231060);
        iconView = rootView.findViewById(2131231059);
        badgeView = rootView.findViewById(R.id.dual_model_mode_image);
        ringView = rootView.findViewById(R.id.progress_circular);
        // Three actions are registered, but the receiver acts only on lock-active and
        // lock-inactive; other actions are just logged.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vivo.devicepower.click");
        filter.addAction("com.widget.lock.active");
        filter.addAction("com.widget.lock.inactive");
        receiver = new Widget11ActionReceiver();
        // Registered on the application context, so onDetachedFromWindow must unregister it with
        // that same context.
        BroadcastReceiverCompat.registerReceiverCompat(this.context.getApplicationContext(), receiver, filter);
        connectService();
    }

    @SuppressLint("SecDev_Quality_03_1")
    private void setLockScreenComponentIcon(int componentType) {
        DevicePowerUtils.logDebugDevicePower("LockScreenWidget_1_1", "updateView type ->" + componentType);
        DevicePowerUtils.logDebugDevicePower("LockScreenWidget_1_1", "updateView mIsPairHeadphones ->" + isPairHeadphones);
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

    /**
     * Builds an explicit intent naming the package, the service class and the lock-binding action,
     * and binds through the application context; BIND_AUTO_CREATE starts the service if it is not
     * running. Any exception from bindService leaves isBound false.
     */
    public final void connectService() {
        DevicePowerUtils.logDebug("LockScreenWidget_1_1", "connectLockScreenWidgetActivityService mIsBind->" + isBound);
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
            LogHelper.logError("connectLockScreenWidgetActivityService, e = ", e, "LockScreenWidget_1_1");
            isBound = false;
        }
        LogHelper.logDebug(DevicePowerUtils.newStringBuilder("connectLockScreenWidgetActivityService, isBind = "), isBound, "LockScreenWidget_1_1");
    }

    public class Widget11ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction is read before any branch, so a missing intent or action stops here.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            DevicePowerUtils.logDebug("LockScreenWidget_1_1", "onReceive: intent->" + action);
            // Still connected: only re-notify. Otherwise rebind, and onServiceConnected sends the
            // active notice when the connection arrives.
            if ("com.widget.lock.active".equals(action)) {
                DevicePowerUtils.logDebug("LockScreenWidget_1_1", "ACTION_WIDGET_LOCK_ACTIVE service:" + binder);
                if (binder != null) {
                    binder.notifyActiveOrInActive(2, true);
                } else {
                    connectService();
                }
            } else if ("com.widget.lock.inactive".equals(action)) {
                LogHelper.logDebug(DevicePowerUtils.newStringBuilder("1*1 ACTION_WIDGET_LOCK_INACTIVE:"), (binder == null ? false : true),
                        "LockScreenWidget_1_1");
                // Must come before disconnectService, which clears binder.
                if (binder != null) {
                    binder.notifyActiveOrInActive(2, false);
                }
                // Runs even with binder null, so a binding that never connected is still released
                // through isBound.
                disconnectService();
            }
        }
    }

    /**
     * Applies a full snapshot: title, icon from type, badge visibility, ring progress and arc
     * colour. isSupported goes straight to setVisibility, so it must be a View visibility constant
     * such as View.VISIBLE (0) or View.GONE (8).
     */
    public final void updateView(String title, int type, int isSupported, int progress, int color) {
        titleView.setText(title);

        setLockScreenComponentIcon(type);

        if (badgeView != null) {
            badgeView.setVisibility(isSupported);
        }

        ringView.setProgress(progress);
        // The ring's minimum is set back to 0 on every update.
        ringView.setMinProgress(DEFAULT_VALUE);
        ringView.setArcCurrentProgressStrokeColor(color);
    }

    /**
     * Does nothing unless isBound, so calls from both the inactive broadcast and
     * onDetachedFromWindow do no double unbind. Unbinds before unregistering the listener; if
     * either throws, the catch skips the resets, leaving isBound true and binder set for the next
     * attempt.
     */
    public final void disconnectService() {
        DevicePowerUtils.logDebug("LockScreenWidget_1_1", "unbindWidgetLauncherService");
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
                LogHelper.logError("unbindWidgetLauncherService: e->", e, "LockScreenWidget_1_1");
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        DevicePowerUtils.logDebug("LockScreenWidget_1_1", "onDetachedFromWindow ");
        super.onDetachedFromWindow();
        // Releases the binding first, then the receiver registered in the constructor.
        disconnectService();
        BroadcastReceiverCompat.unregisterReceiverCompat(context.getApplicationContext(), receiver);
    }
}
