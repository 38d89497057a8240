/*
 * Hosts one app widget full-screen inside an activity and reports most of the activity's lifecycle
 * steps to a remote event process. The launching intent supplies the widget id, request code and
 * provider. onStart either shows the widget at once, when that id is already bound to the
 * provider, or allocates a new id and asks the shared WidgetEnv to bind it, showing the widget
 * only if the bind request succeeds. Each report goes through WidgetEnv's protocol connector and
 * is guarded, so a missing connector or a failing call only logs. The WidgetEnv singleton holds
 * the shared state: host, AppWidgetManager, handler, pending-runnable stack and activity list. The
 * remaining public methods take commands and events, and most of them post their view work to the
 * UI thread.
 */
package com.evmerel.widget.common;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.LogHelper;

import widget.host.anim.view.AnimWidgetHostView;

import com.evmerel.widget.common.util.VivoLog;

import connector.ProtocolConnectorImpl;

import app.device.DevicePowerUtils;

import app.ipc.IComponentEventProcess;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import manager.WidgetEnv;
import manager.WidgetHost;

/**
 * Final activity whose only content is rootLayout; the widget view is added into it once a bound
 * widget id is known, and command 32 removes it again.
 */
public final class VivoComponentActivity extends Activity {
    /**
     * Read from the intent extra "requestCode" (0 when absent) and passed unchanged to
     * WidgetEnv.requestBindWidget.
     */
    public int requestCode;
    /**
     * Provider the widget should come from. onStart compares it with the bound provider, and it is
     * sent with every event-process call, so it is null in those calls when the intent lacks it.
     */
    public ComponentName provider;
    /**
     * Starts as the intent's "widgetId" (0 when absent). It is replaced by a newly allocated id
     * when the existing one is not bound to provider, and command 32 sets it to -1 before
     * teardown.
     */
    public int widgetId;
    /**
     * Set in onCreate; every method that adds or removes the widget view or removes callbacks from
     * it relies on onCreate having run.
     */
    public FrameLayout rootLayout;
    /**
     * Null until showWidgetHost runs; most command and configuration handlers check it and do
     * nothing while it is null.
     */
    public AnimWidgetHostView widgetView;
    /**
     * Milliseconds the bind request waits on the shared handler when the environment is already
     * connected.
     */
    public int postDelay = 500;
    /**
     * Bind request kept here while the environment is not connected. WidgetEnv holds it only
     * through a WeakReference, so this field is what keeps it reachable until onDestroy clears it.
     */
    public Runnable pendingRunnable;

    @Override
    public void attachBaseContext(Context newBase) {
        // Density is corrected here, before the base context is attached, so resources this
        // activity loads afterwards use the chosen densityDpi.
        Resources resources = newBase.getResources();
        DisplayMetrics metris = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        VivoLog.d("VivoComponentActivity", DevicePowerUtils.newStringBuilder("attachBaseContext: currentDensityDp: ").append(config.densityDpi).append(" widthPixels: ").append(metris.widthPixels).append(" deviceDefault: ").append(DisplayMetrics.DENSITY_DEVICE_STABLE).toString());
        // Only a density that differs from the stable device density is changed. Example:
        // widthPixels 1440 and densityDpi 560 against a stable value of 480 gives 640, while
        // widthPixels 1080 with the same densities gives back 480. When the density already equals
        // the stable value, the original context is kept.
        if (metris.densityDpi != DisplayMetrics.DENSITY_DEVICE_STABLE) {
            if (metris.widthPixels == 1440) {
                config.densityDpi = 640;
            } else {
                config.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
            }
            VivoLog.d("VivoComponentActivity", DevicePowerUtils.newStringBuilder("attachBaseContext: result: ").append(config.densityDpi).toString());
            // createConfigurationContext returns a new context carrying the modified configuration
            // and leaves the original as it was, which is why the result is reassigned before it
            // is passed to super.
            newBase = newBase.createConfigurationContext(config);
        }
        super.attachBaseContext(newBase);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        VivoLog.d("VivoComponentActivity", "onCreate");
        // Window features must be requested before content is set, so this call and the flag
        // change come before super.onCreate and setContentView.
        requestWindowFeature(1);
        getWindow().getAttributes().flags |= 1568;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout);
        this.rootLayout = findViewById(R.id.root_layout);
        DevicePowerUtils.setViewNightMode(this.rootLayout, 0);
        // Runs after setContentView, so the decor view is already installed when its fields are
        // read.
        setVivoActivityDrawableNull();
        // The shared environment is initialised with the application rather than the activity,
        // before any of its members are used below.
        WidgetEnv.getInstance().init(getApplication());
        // Missing extras leave widgetId and requestCode at 0 and provider null.
        if (getIntent() != null) {
            this.widgetId = getIntent().getIntExtra("widgetId", 0);
            this.requestCode = getIntent().getIntExtra("requestCode", 0);
            this.provider = (ComponentName) getIntent().getParcelableExtra("provider");
            Rect rect = (Rect) getIntent().getParcelableExtra("locationArea");
        }
        WidgetEnv env = WidgetEnv.getInstance();
        // The connector is created lazily, once per environment, and given the environment as its
        // manager. connect is then called on every onCreate, whether or not the connector was new.
        if (env.protocolConnector == null) {
            (env.protocolConnector = new ProtocolConnectorImpl()).manager = env;
        }
        env.protocolConnector.connect(env.context);
        WidgetEnv manager = WidgetEnv.getInstance();
        LogHelper.logDebugConnector(manager, DevicePowerUtils.newStringBuilder("onActivityCreate protocolConnector connect "), "SDKManager");
        // Registers this activity in the shared list; onDestroy removes it again after its last
        // event-process call.
        manager.activities.add(this);
        ProtocolConnectorImpl connector = manager.protocolConnector;
        // With no connector nothing is sent, and with a connector but no eventProcess only the
        // connection state is logged. A failing remote call is caught and logged, so activity
        // creation still completes.
        if (connector != null) {
            LogHelper.logDebugState(DevicePowerUtils.newStringBuilder("onActivityCreate IEventProcessProxy ").append(connector.eventProcess).append("; "), connector.connectionState, "ProtocolConnectorImpl");
            IComponentEventProcess eventProcess = connector.eventProcess;
            if (eventProcess != null) {
                try {
                    ComponentName componentName = getComponentName();
                    ((IComponentEventProcess.Stub.Proxy) eventProcess).onActivityCreate(componentName, this.widgetId, this.provider);
                } catch (Exception e) {
                    LogHelper.logErrorMessage(e, DevicePowerUtils.newStringBuilder("onActivityCreate error, "), "ProtocolConnectorImpl", e);
                }
            }
        }
    }

    // Clears the callbacks of the freeform shadow drawables held by the system decor view so they do not keep this activity alive.
    private void setVivoActivityDrawableNull() {
        // slog collects the single outcome message. Each early exit sets it instead of returning,
        // so the one log call at the end always runs.
        String slog = "";
        try {
            Window window = getWindow();
            if (window == null) {
                slog = "window null, return";
            } else {
                View decorView = window.getDecorView();
                if (decorView == null) {
                    slog = "decorView null, return";
                } else {
                    // Private fields are read reflectively from the decor view's own class.
                    // getDeclaredField does not search superclasses, so a decor view class without
                    // this field throws NoSuchFieldException and ends in the catch.
                    Field declaredField = decorView.getClass().getDeclaredField("mVivoDecorView");
                    declaredField.setAccessible(true);
                    Object mVivoDecorView = declaredField.get(decorView);
                    if (mVivoDecorView == null) {
                        slog = "vivoDecorView null, return";
                    } else {
                        Class vivoDecorViewClazz = mVivoDecorView.getClass();
                        Field declaredField1 = vivoDecorViewClazz.getDeclaredField("mFreeformShadowBackgroundDrawable");
                        declaredField1.setAccessible(true);
                        Field declaredField2 = vivoDecorViewClazz.getDeclaredField("mFreeformNoFocusShadowBackgroundDrawable");
                        declaredField2.setAccessible(true);
                        Field declaredField3 = vivoDecorViewClazz.getDeclaredField("mBackgroundView");
                        declaredField3.setAccessible(true);
                        // All three fields are resolved before any value changes, so a missing
                        // field aborts the method with nothing modified.
                        Object shadowObj = declaredField1.get(mVivoDecorView);
                        Object shadowObj1 = declaredField2.get(mVivoDecorView);
                        Object backgroundView = declaredField3.get(mVivoDecorView);
                        // instanceof also rejects null, so a field that holds nothing is skipped.
                        if (shadowObj instanceof Drawable) {
                            ((Drawable) shadowObj).setCallback(null);
                        }
                        if (shadowObj1 instanceof Drawable) {
                            ((Drawable) shadowObj1).setCallback(null);
                        }
                        // The background is detached from its view before the drawable's callback
                        // is cleared.
                        if (backgroundView instanceof View) {
                            Drawable originBackgroundDrawable = ((View) backgroundView).getBackground();
                            ((View) backgroundView).setBackground(null);
                            originBackgroundDrawable.setCallback(null);
                        }
                        // Both shadow fields are nulled after their callbacks are cleared, so the
                        // decor view no longer references those drawables; mBackgroundView itself
                        // stays in place.
                        declaredField1.set(mVivoDecorView, null);
                        declaredField2.set(mVivoDecorView, null);
                        // System.gc only requests a collection and does not guarantee one.
                        System.gc();
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("setVivoActivityDrawableNull ");
                        stringBuilder.append(shadowObj);
                        stringBuilder.append("; ");
                        stringBuilder.append(shadowObj1);
                        stringBuilder.append("; ");
                        stringBuilder.append(backgroundView);
                        slog = stringBuilder.toString();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, from reflection or from the drawable calls, is reduced to its
            // message, which may be null, and logged instead of propagating out of onCreate.
            slog = e.getMessage();
        }
        VivoLog.d("VivoUtils", slog);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The new intent is not stored, so widgetId, requestCode and provider keep the values from
        // the launching intent.
        super.onNewIntent(intent);
        WidgetEnv manager = WidgetEnv.getInstance();
        LogHelper.logDebugConnector(manager, DevicePowerUtils.newStringBuilder("onActivityNewIntent protocolConnector connect "), "SDKManager");
        // Same guarded forwarding as onCreate, reporting onActivityNewIntent with the current
        // widgetId and provider.
        ProtocolConnectorImpl connector = manager.protocolConnector;
        if (connector != null) {
            LogHelper.logDebugState(DevicePowerUtils.newStringBuilder("onActivityNewIntent IEventProcessProxy ").append(connector.eventProcess).append("; "), connector.connectionState, "ProtocolConnectorImpl");
            IComponentEventProcess eventProcess = connector.eventProcess;
            if (eventProcess != null) {
                try {
                    ComponentName componentName = getComponentName();
                    ((IComponentEventProcess.Stub.Proxy) eventProcess).onActivityNewIntent(componentName, this.widgetId, this.provider);
                } catch (Exception e) {
                    LogHelper.logErrorMessage(e, DevicePowerUtils.newStringBuilder("onActivityNewIntent error, "), "ProtocolConnectorImpl", e);
                }
            }
        }
        VivoLog.d("VivoComponentActivity", "onNewIntent");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VivoLog.d("VivoComponentActivity", "onDestroy");
        // Removing the runnable from rootLayout and clearing the field leaves WidgetEnv's stack
        // with only a weak reference to it, so it can be collected along with this activity.
        if (this.pendingRunnable != null) {
            this.rootLayout.removeCallbacks(this.pendingRunnable);
            this.pendingRunnable = null;
        }
        // The event process is told before the activity leaves the shared list, so the list still
        // contains it during that call.
        WidgetEnv manager = WidgetEnv.getInstance();
        LogHelper.logDebugConnector(manager, DevicePowerUtils.newStringBuilder("onActivityDestroy protocolConnector connect "), "SDKManager");
        ProtocolConnectorImpl connector = manager.protocolConnector;
        if (connector != null) {
            LogHelper.logDebugState(DevicePowerUtils.newStringBuilder("onActivityDestroy IEventProcessProxy ").append(connector.eventProcess).append("; "), connector.connectionState, "ProtocolConnectorImpl");
            IComponentEventProcess eventProcess = connector.eventProcess;
            if (eventProcess != null) {
                try {
                    ComponentName componentName = getComponentName();
                    ((IComponentEventProcess.Stub.Proxy) eventProcess).onActivityDestroy(componentName, this.widgetId, this.provider);
                } catch (Exception e) {
                    LogHelper.logErrorMessage(e, DevicePowerUtils.newStringBuilder("onActivityDestroy error, "), "ProtocolConnectorImpl", e);
                }
            }
        }
        manager.activities.remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports onActivityResume through the same connector and eventProcess checks as the other
        // lifecycle methods.
        WidgetEnv manager = WidgetEnv.getInstance();
        LogHelper.logDebugConnector(manager, DevicePowerUtils.newStringBuilder("onActivityResume protocolConnector connect "), "SDKManager");
        ProtocolConnectorImpl connector = manager.protocolConnector;
        if (connector != null) {
            LogHelper.logDebugState(DevicePowerUtils.newStringBuilder("onActivityResume IEventProcessProxy ").append(connector.eventProcess).append("; "), connector.connectionState, "ProtocolConnectorImpl");
            IComponentEventProcess eventProcess = connector.eventProcess;
            if (eventProcess != null) {
                try {
                    ComponentName componentName = getComponentName();
                    ((IComponentEventProcess.Stub.Proxy) eventProcess).onActivityResume(componentName, this.widgetId, this.provider);
                } catch (Exception e) {
                    LogHelper.logErrorMessage(e, DevicePowerUtils.newStringBuilder("onActivityCreate error, "), "ProtocolConnectorImpl", e);
                }
            }
        }
        VivoLog.d("VivoComponentActivity", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports onActivityPause through the same guarded connector path.
        WidgetEnv manager = WidgetEnv.getInstance();
        LogHelper.logDebugConnector(manager, DevicePowerUtils.newStringBuilder("onActivityPause protocolConnector connect "), "SDKManager");
        ProtocolConnectorImpl connector = manager.protocolConnector;
        if (connector != null) {
            LogHelper.logDebugState(DevicePowerUtils.newStringBuilder("onActivityPause IEventProcessProxy ").append(connector.eventProcess).append("; "), connector.connectionState, "ProtocolConnectorImpl");
            IComponentEventProcess eventProcess = connector.eventProcess;
            if (eventProcess != null) {
                try {
                    ComponentName componentName = getComponentName();
                    ((IComponentEventProcess.Stub.Proxy) eventProcess).onActivityPause(componentName, this.widgetId, this.provider);
                } catch (Exception e) {
                    LogHelper.logErrorMessage(e, DevicePowerUtils.newStringBuilder("onActivityPause error, "), "ProtocolConnectorImpl", e);
                }
            }
        }
        VivoLog.d("VivoComponentActivity", "onPause");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        VivoLog.d("VivoComponentActivity", "onRestart");
    }

    @Override
    public void onStart() {
        super.onStart();
        // startListening runs before any view is created, so the host receives updates for the
        // widget shown below.
        WidgetHost host = WidgetEnv.getInstance().host;
        AppWidgetManager appWidgetManger = WidgetEnv.getInstance().appWidgetManager;
        host.startListening();
        // A widget shown during an earlier start is kept; the binding logic below runs only while
        // widgetView is null.
        if (this.widgetView == null) {
            boolean isEqual = false;
            AppWidgetProviderInfo info = appWidgetManger.getAppWidgetInfo(this.widgetId);
            // isEqual is true only when the id has provider info and that info's provider equals
            // the requested one. Example: intent widgetId 7 bound to provider P, with provider P
            // requested, gives true and the widget is shown at once. An unbound id, a null
            // provider or a different provider gives false.
            if (!(info == null || this.provider == null || !this.provider.equals(info.provider))) {
                isEqual = true;
            }
            if (isEqual) {
                showWidgetHost();
            } else {
                // A new id is allocated and replaces widgetId, so later event-process calls report
                // the new id; the old id is not deleted here.
                int allocateAppWidgetId = host.allocateAppWidgetId();
                this.widgetId = allocateAppWidgetId;
                // When connected, the bind request is posted on the shared handler after postDelay
                // milliseconds. When not connected, the same request is stored in pendingRunnable
                // and pushed onto WidgetEnv's pending stack instead of being run.
                if (WidgetEnv.getInstance().isConnected()) {
                    // isEqual is always false on this branch; the copy is only logged inside the
                    // runnable.
                    final boolean isEqual2 = isEqual;
                    WidgetEnv.getInstance().handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The widget is shown only when requestBindWidget returns true. On
                            // false nothing is shown, and widgetView stays null until the next
                            // onStart runs this logic again.
                            boolean post = WidgetEnv.getInstance().requestBindWidget(VivoComponentActivity.this.requestCode, VivoComponentActivity.this.getComponentName(), VivoComponentActivity.this.widgetId, VivoComponentActivity.this.provider);
                            VivoLog.d("VivoComponentActivity", DevicePowerUtils.newStringBuilder("onStart isEqual 1").append(isEqual2).append(";widgetId:").append(VivoComponentActivity.this.widgetId).append(":post delay ").append(post).toString());
                            if (post) {
                                // showWidgetHost touches views, so it is moved to the UI thread
                                // whichever thread runs the handler.
                                VivoComponentActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        VivoComponentActivity.this.showWidgetHost();
                                    }
                                });
                            }
                        }
                    }, (long) this.postDelay);
                } else {
                    final boolean isEqual2 = isEqual;
                    // Unlike the connected branch, this runnable is not scheduled here; it runs
                    // only if something holding WidgetEnv's pending stack runs it.
                    this.pendingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            boolean post = WidgetEnv.getInstance().requestBindWidget(VivoComponentActivity.this.requestCode, VivoComponentActivity.this.getComponentName(), VivoComponentActivity.this.widgetId, VivoComponentActivity.this.provider);
                            VivoLog.d("VivoComponentActivity", DevicePowerUtils.newStringBuilder("onStart isEqual 2").append(isEqual2).append(";widgetId:").append(VivoComponentActivity.this.widgetId).append(":post delay ").append(post).toString());
                            if (post) {
                                VivoComponentActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        VivoComponentActivity.this.showWidgetHost();
                                    }
                                });
                            }
                        }
                    };
                    WidgetEnv env = WidgetEnv.getInstance();
                    Runnable runnable = this.pendingRunnable;
                    // The stack is created on first use and holds weak references, so an entry is
                    // cleared by the collector once its activity no longer holds the runnable.
                    if (env.pendingRunnables == null) {
                        env.pendingRunnables = new Stack<>();
                    }
                    env.pendingRunnables.push(new WeakReference<>(runnable));
                }
            }
        }
        // onActivityStart is sent after the binding decision, so it carries the newly allocated
        // widgetId when one was allocated.
        WidgetEnv manager = WidgetEnv.getInstance();
        LogHelper.logDebugConnector(manager, DevicePowerUtils.newStringBuilder("onActivityStart protocolConnector connect "), "SDKManager");
        ProtocolConnectorImpl connector = manager.protocolConnector;
        if (connector != null) {
            LogHelper.logDebugState(DevicePowerUtils.newStringBuilder("onActivityStart IEventProcessProxy ").append(connector.eventProcess).append("; "), connector.connectionState, "ProtocolConnectorImpl");
            IComponentEventProcess eventProcess = connector.eventProcess;
            if (eventProcess != null) {
                try {
                    ComponentName componentName = getComponentName();
                    ((IComponentEventProcess.Stub.Proxy) eventProcess).onActivityStart(componentName, this.widgetId, this.provider);
                } catch (Exception e) {
                    LogHelper.logErrorMessage(e, DevicePowerUtils.newStringBuilder("onActivityStart error, "), "ProtocolConnectorImpl", e);
                }
            }
        }
        VivoLog.d("VivoComponentActivity", "onStart");
    }

    /**
     * Builds the host view for the current widgetId and adds it to rootLayout. It must run on the
     * UI thread after onCreate, and it fetches provider info again, so a bind that has just
     * succeeded is reflected in the info used.
     */
    public final void showWidgetHost() {
        WidgetHost widgetHost = WidgetEnv.getInstance().host;
        AppWidgetProviderInfo info = WidgetEnv.getInstance().appWidgetManager.getAppWidgetInfo(this.widgetId);
        // Each call creates and adds a new view; onStart reaches this method only while widgetView
        // is null.
        this.widgetView = (AnimWidgetHostView) widgetHost.createView(getApplication(), this.widgetId, info);
        this.widgetView.setAppWidget(this.widgetId, info);
        this.widgetView.setPadding(0, 0, 0, 0);
        // -1 by -1 is MATCH_PARENT in both directions, so the widget fills the root layout.
        android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(-1, -1);
        this.rootLayout.addView(this.widgetView, layoutParams);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("showWidgetHost widgetId:");
        stringBuilder.append(this.widgetId);
        stringBuilder.append(":");
        stringBuilder.append(this.widgetView);
        stringBuilder.append(":");
        stringBuilder.append(this.widgetView.getChildCount());
        VivoLog.d("VivoComponentActivity", stringBuilder.toString());
        // The view is marked initialised and made active, with start id 0 and size id -1, right
        // after it is attached.
        this.widgetView.motionInitialized = true;
        this.widgetView.setAnimWidgetActive(true, 0, -1);
        WidgetEnv manager = WidgetEnv.getInstance();
        LogHelper.logDebugConnector(manager, DevicePowerUtils.newStringBuilder("onActivityShowWidget protocolConnector connect "), "SDKManager");
        // onActivityShowWidget comes after activation, so the event process hears of the widget
        // only once it is attached and active.
        ProtocolConnectorImpl connector = manager.protocolConnector;
        if (connector != null) {
            LogHelper.logDebugState(DevicePowerUtils.newStringBuilder("onActivityShowWidget IEventProcessProxy ").append(connector.eventProcess).append("; "), connector.connectionState, "ProtocolConnectorImpl");
            IComponentEventProcess eventProcess = connector.eventProcess;
            if (eventProcess != null) {
                try {
                    ComponentName componentName = getComponentName();
                    ((IComponentEventProcess.Stub.Proxy) eventProcess).onActivityShowWidget(componentName, this.widgetId, this.provider);
                } catch (Exception e) {
                    LogHelper.logErrorMessage(e, DevicePowerUtils.newStringBuilder("onActivityShowWidget error, "), "ProtocolConnectorImpl", e);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reports onActivityStop through the same guarded connector path.
        WidgetEnv manager = WidgetEnv.getInstance();
        LogHelper.logDebugConnector(manager, DevicePowerUtils.newStringBuilder("onActivityStop protocolConnector connect "), "SDKManager");
        ProtocolConnectorImpl connector = manager.protocolConnector;
        if (connector != null) {
            LogHelper.logDebugState(DevicePowerUtils.newStringBuilder("onActivityStop IEventProcessProxy ").append(connector.eventProcess).append("; "), connector.connectionState, "ProtocolConnectorImpl");
            IComponentEventProcess eventProcess = connector.eventProcess;
            if (eventProcess != null) {
                try {
                    ComponentName componentName = getComponentName();
                    ((IComponentEventProcess.Stub.Proxy) eventProcess).onActivityStop(componentName, this.widgetId, this.provider);
                } catch (Exception e) {
                    LogHelper.logErrorMessage(e, DevicePowerUtils.newStringBuilder("onActivityStop error, "), "ProtocolConnectorImpl", e);
                }
            }
        }
        VivoLog.d("VivoComponentActivity", "onStop");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("dispatchKeyEvent ");
        stringBuilder.append(event);
        VivoLog.d("VivoComponentActivity", stringBuilder.toString());
        // Logs every key event and leaves handling to the default Activity dispatch.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Replays a key event into the normal dispatch on the UI thread. It returns true at once,
     * before the event is dispatched, so the return value never reflects whether anything handled
     * it.
     */
    public boolean onKeyEvent(ComponentName name, int eventId, final KeyEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VivoComponentActivity.this.dispatchKeyEvent(event);
            }
        });
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("dispatchTouchEvent ");
        stringBuilder.append(ev);
        VivoLog.d("VivoComponentActivity", stringBuilder.toString());
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Same pattern as onKeyEvent for touch events. The MotionEvent is dispatched later on the UI
     * thread, so it must stay valid until then, and true is returned before that happens.
     */
    public boolean onTouchEvent(ComponentName name, int eventId, final MotionEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VivoComponentActivity.this.dispatchTouchEvent(event);
            }
        });
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        StringBuilder stringBuilder = new StringBuilder();
        // State 20 is sent with the current multi-window flag and an orientation string.
        // Orientation 2, Configuration.ORIENTATION_LANDSCAPE, gives "landscape" and any other
        // value gives the portrait string. Nothing is sent before the widget view exists.
        if (this.widgetView != null) {
            Bundle data = new Bundle();
            data.putBoolean("multi_window", isInMultiWindowMode());
            data.putString("screen_orientation", newConfig.orientation == 2 ? "landscape" : "portrait ");
            this.widgetView.notifyWidgetStateChange(20, data);
        }
        stringBuilder.append("onConfigurationChanged ");
        stringBuilder.append(newConfig);
        VivoLog.d("VivoComponentActivity", stringBuilder.toString());
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        StringBuilder stringBuilder = new StringBuilder();
        // Sends the same state 20 bundle as onConfigurationChanged, but takes the multi-window
        // flag from the callback argument instead of querying the activity.
        if (this.widgetView != null) {
            Bundle data = new Bundle();
            data.putBoolean("multi_window", isInMultiWindowMode);
            data.putString("screen_orientation", newConfig.orientation == 2 ? "landscape" : "portrait ");
            this.widgetView.notifyWidgetStateChange(20, data);
        }
        stringBuilder.append("onMultiWindowModeChanged ");
        stringBuilder.append(isInMultiWindowMode);
        stringBuilder.append(",");
        stringBuilder.append(newConfig);
        VivoLog.d("VivoComponentActivity", stringBuilder.toString());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Logs hasWindowFocus() rather than the hasFocus argument.
        VivoLog.d("VivoComponentActivity", DevicePowerUtils.newStringBuilder("onWindowFocusChanged hasWindowFocus ").append(hasWindowFocus()).toString());
    }

    public int getWidgetId() {
        return this.widgetId;
    }

    public ComponentName getProvider() {
        return this.provider;
    }

    /**
     * Returns null when no widget is shown, so callers must handle null; otherwise the widget view
     * supplies the list.
     */
    public List<String> getDeepShortcutData(int requestCode, ComponentName componentName) {
        VivoLog.d("VivoComponentActivity", DevicePowerUtils.newStringBuilder("onGetDeepShortcutData ").append(this.widgetView).toString());
        if (this.widgetView != null) {
            return this.widgetView.getDeepShortcutData();
        }
        return null;
    }

    /**
     * Has no effect while the widget view is absent, and the value is not remembered for a view
     * created later.
     */
    public void setProvidedChanged(boolean value) {
        if (this.widgetView != null) {
            this.widgetView.providedChanged = value;
        }
    }

    /**
     * Dispatches a numbered command. Commands 31 and 33, and 32 and 34 when a bundle is given, do
     * their work on the UI thread. A null bundle makes 32, 33 and 34 do nothing, and any other
     * command goes straight to notifyWidgetStateChange on the calling thread.
     */
    public void onCommandToWidget(int command, final int parameter, final Bundle bundle) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("onCommandToWidget ");
        stringBuilder.append(command);
        stringBuilder.append("; ");
        stringBuilder.append(parameter);
        VivoLog.d("VivoComponentActivity", stringBuilder.toString());
        // Filled only by cases 32 and 34, which break out of the switch to the runOnUiThread call
        // at the end; every other case returns directly.
        Runnable runnable;
        switch (command) {
            // Sets frozen from the bundle's "frozen" flag, false when absent; a missing view or
            // bundle makes this a no-op.
            case 31:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (VivoComponentActivity.this.widgetView != null && bundle != null) {
                            VivoComponentActivity.this.widgetView.enableFrozen(bundle.getBoolean("frozen", false));
                        }
                    }
                });
                return;
            // Without pip, the widget is torn down and the activity finished. With pip, the
            // command is forwarded as 34, carrying only the "expand_pip" flag.
            case 32:
                if (bundle != null) {
                    final boolean pip = bundle.getBoolean("pip", false);
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (!pip) {
                                int id = VivoComponentActivity.this.widgetId;
                                // widgetId is set to -1 before the view is removed, so onStop and
                                // onDestroy report -1 afterwards; the saved id is the one deleted.
                                VivoComponentActivity.this.widgetId = -1;
                                if (VivoComponentActivity.this.widgetView != null) {
                                    VivoComponentActivity.this.rootLayout.removeView(VivoComponentActivity.this.widgetView);
                                    if (id != -1) {
                                        WidgetHost host = WidgetEnv.getInstance().host;
                                        // The widget id and the whole host are deleted only when a
                                        // view was shown and the saved id was not already -1;
                                        // finish runs in every case.
                                        host.deleteAppWidgetId(id);
                                        host.deleteHost();
                                        StringBuilder stringBuilder = new StringBuilder();
                                        stringBuilder.append("finish v1:");
                                        stringBuilder.append(id);
                                        VivoLog.d("VivoComponentActivity", stringBuilder.toString());
                                    }
                                }
                                VivoLog.d("VivoComponentActivity", "finish v4");
                                VivoComponentActivity.this.finish();
                            } else {
                                Bundle expandBundle = new Bundle();
                                expandBundle.putBoolean("expand_pip", bundle.getBoolean("expand_pip", false));
                                // Example: bundle {pip:true, expand_pip:true} makes this runnable
                                // call onCommandToWidget(34, parameter, {expand_pip:true}), which
                                // posts a second runnable that deletes the widget view's id and
                                // finishes.
                                VivoComponentActivity.this.onCommandToWidget(34, parameter, expandBundle);
                            }
                        }
                    };
                    break;
                }
                return;
            case 33:
                if (bundle != null) {
                    // getInt yields 0 when the key is missing; the value itself is sent as the
                    // state code, with no data bundle.
                    final int keyLauncherAnimStatus = bundle.getInt("keyLauncherAnimStatus");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (VivoComponentActivity.this.widgetView != null) {
                                VivoComponentActivity.this.widgetView.notifyWidgetStateChange(keyLauncherAnimStatus, null);
                            }
                        }
                    });
                }
                return;
            case 34:
                if (bundle != null) {
                    final boolean expandPip = bundle.getBoolean("expand_pip", false);
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Deletes the id reported by the widget view rather than the widgetId
                            // field, and, unlike case 32, leaves the host in place.
                            if (VivoComponentActivity.this.widgetView != null) {
                                WidgetHost host = WidgetEnv.getInstance().host;
                                int id = VivoComponentActivity.this.widgetView.getAppWidgetId();
                                if (id != -1) {
                                    host.deleteAppWidgetId(id);
                                    StringBuilder stringBuilder = new StringBuilder();
                                    stringBuilder.append("finish v1:");
                                    stringBuilder.append(id);
                                    VivoLog.d("VivoComponentActivity", stringBuilder.toString());
                                }
                            }
                            VivoLog.d("VivoComponentActivity", "finish v3");
                            VivoComponentActivity.this.finish();
                        }
                    };
                    break;
                }
                return;
            default:
                // Runs on the caller's thread rather than the UI thread, and passes the bundle
                // through unchanged, null included.
                if (this.widgetView != null) {
                    this.widgetView.notifyWidgetStateChange(command, bundle);
                }
                return;
        }
        runOnUiThread(runnable);
    }

    /**
     * Does the same as command 31 of onCommandToWidget; the command argument is not consulted.
     */
    public void onCommand(int command, final Bundle bundle) {
        VivoLog.d("VivoComponentActivity", DevicePowerUtils.newStringBuilder("onCommand ").append(this.widgetView).toString());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (VivoComponentActivity.this.widgetView != null && bundle != null) {
                    VivoComponentActivity.this.widgetView.enableFrozen(bundle.getBoolean("frozen", false));
                }
            }
        });
    }

    /**
     * Sends state 30 with "color_suggested" to each animated view, on the UI thread and only while
     * a widget view exists.
     */
    public void onWidgetColorChanged(int command, final String colorSuggested, final Bundle bundle) {
        VivoLog.d("VivoComponentActivity", DevicePowerUtils.newStringBuilder("onWidgetColorChanged ").append(this.widgetView).toString());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (VivoComponentActivity.this.widgetView != null) {
                    AnimWidgetHostView hostView = VivoComponentActivity.this.widgetView;
                    Bundle data = bundle;
                    VivoLog.d("VivoAppWidgetHostView", DevicePowerUtils.newStringBuilder("onWidgetColorChange mAnimViews ").append(hostView.animViews.size()).toString());
                    ArrayList<IVivoWidgetBase> animViews = hostView.animViews;
                    if (animViews != null) {
                        for (IVivoWidgetBase base : animViews) {
                            // The caller's Bundle is used, or one is created lazily, and that same
                            // instance, with the key written into it, goes to every view, so the
                            // views share it and the caller's bundle is modified.
                            if (data == null) {
                                data = new Bundle();
                            }
                            data.putString("color_suggested", colorSuggested);
                            base.onWidgetStateChange(30, data);
                        }
                    }
                }
            }
        });
    }

    /**
     * Forwards the active flag and the start and size ids on the UI thread; nothing happens when
     * no widget is shown.
     */
    public void onWidgetActive(int command, final boolean active, final int startId, final int sizeId) {
        VivoLog.d("VivoComponentActivity", DevicePowerUtils.newStringBuilder("onWidgetActive ").append(this.widgetView).toString());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (VivoComponentActivity.this.widgetView != null) {
                    VivoComponentActivity.this.widgetView.setAnimWidgetActive(active, startId, sizeId);
                }
            }
        });
    }
}
