package com.vivo.devicepower.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.appwidget.AppWidgetHostView;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.FtBuild;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.widget.common.IVivoWidgetBase;
import com.vivo.devicepower.R;
import com.vivo.devicepower.activity.DevicePowerDetailDialog;
import com.vivo.devicepower.activity.RequestPermissionLikeDialog;
import com.vivo.devicepower.adapter.DevicePowerWidgetAdapter;
import com.vivo.devicepower.model.Device;
import com.vivo.framework.themeicon.ThemeIconManager;

import app.anim.WidgetAnimator;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import app.device.BluetoothUtils;
import app.device.BroadcastReceiverCompat;
import app.device.DevicePowerUtils;
import app.device.DeviceUtil;
import app.device.DeviceUtils;
import app.device.ReflectionUtil;
import report.VCodeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vivo.app.themeicon.IconColorListener;

@RemoteViews.RemoteView
public class DevicePowerWidgetLayout extends RelativeLayout implements IVivoWidgetBase {
    /**
     * Click debounce window in milliseconds. showDialog compares against the same 600 as a
     * literal, so a click within 600 ms of the last handled one is dropped.
     */
    private static final int CLICK_INTERVAL = 600;
    /**
     * Bundle keys for UpdateHandler message 4. handleIconModeChange stores its mainColor argument
     * under foreColor and its auxiliaryColor argument under mainColor, and the reader in
     * UpdateHandler reverses exactly that mapping, so the keys must change together.
     */
    private static final String ICON_BACK_COLOR = "backColor";
    private static final String ICON_FORE_COLOR = "foreColor";
    private static final String ICON_MAIN_COLOR = "mainColor";
    private static final String ICON_MODE = "mode";
    private static final String TAG = "DevicePowerWidgetLayout";
    /**
     * Background thread named device_list. Its handler runs service binding, receiver and observer
     * registration and Bundle unpacking; detachedCleanTask quits it and initDeviceListHandler
     * starts a new one on demand.
     */
    private HandlerThread mDeviceListThread;
    private Handler mDeviceListHandler;
    private ThemeIconManager mThemeIconManager;
    private DevicePowerWidgetAdapter mDevicePowerWidgetAdapter;
    private ObjectAnimator mEnlargeRecyclerViewAlphaAnimator;
    /**
     * Volatile because it is cleared on the background handler when bindService throws, set on the
     * main thread by the connection callbacks, and read by connectWidgetLauncherService from
     * either.
     */
    private volatile boolean mIsBind;
    /**
     * Effective light style. It starts from mOriginWhiteType, and when FtBuild.getRomVersion() is
     * above 13.0 it is white only while night mode is off.
     */
    private boolean mIsWhiteType;
    /**
     * Snapshot of the last list applied to the grid. handleDeviceChange diffs against it and then
     * merges the new list into it.
     */
    private ArrayList<Device> mLastDeviceList;
    /**
     * Last measured size, so onLayout refreshes the adapter only when the size really changes.
     */
    private int mLastLayoutHeight;
    private int mLastLayoutWidth;
    /**
     * Newest list unpacked from a Bundle. It is written on the background thread and read by
     * UpdateHandler message 1 on the main thread.
     */
    private List<Device> mNewDeviceList;
    private boolean mOriginWhiteType;
    /**
     * Phone panel; it is shrunk when more than one device is shown and enlarged when only one is.
     */
    private PhonePowerWidgetLayout mPhonePowerWidgetLayout;
    private RecyclerView mRecyclerView;
    /**
     * Messenger to the bound service. It is null before connection and after disconnect or unbind,
     * and every send in this class is skipped while it is null.
     */
    private Messenger mServiceMessenger;
    private IBinder mService;
    /**
     * Holds the grid fade started by the init-shrink or enlarge branch of handlePhonePowerWidget,
     * while mEnlargeRecyclerViewAlphaAnimator holds the fade-in of the non-init shrink branch.
     * Each branch checks whether the other is running to pick a longer delay.
     */
    private ObjectAnimator mShrinkRecyclerViewAlphaAnimator;
    private WidgetAnimator mWidgetAnimator;
    private WidgetServiceConnection mWidgetConn;
    private WidgetViewReceiver mWidgetViewReceiver;
    /**
     * UpdateHandler switches on the literals 1 to 4, which match these four constants.
     */
    private static final int MSG_UPDATE_DEVICE_LIST = 1;
    private static final int MSG_CONFIGURATION_CHANGED = 2;
    private static final int MSG_SWITCH_NIGHT_MODE = 3;
    private static final int MSG_ICON_COLOR_CHANGE = 4;
    /**
     * DeviceListHandler codes. registerObserver, unregisterObserver, registerBroadcast and
     * unregisterBroadcast send 160, 170, 140 and 150 as literals.
     */
    private static final int MSG_DEVICE_CHANGE = 110;
    private static final int MSG_BIND_SERVICE = 120;
    private static final int MSG_UNBIND_SERVICE = 130;
    private static final int MSG_REGISTER_RECEIVER = 140;
    private static final int MSG_UNREGISTER_RECEIVER = 150;
    private static final int MSG_REGISTER_CONTENT_OBSERVER = 160;
    private static final int MSG_UNREGISTER_CONTENT_OBSERVER = 170;
    /**
     * Host state codes handled in onWidgetStateChange alongside the literal codes 10, 11, 91 and
     * 92.
     */
    private static final int ON_ACTIVE_IMMEDIATE = 80;
    private static final int ON_INACTIVE_IMMEDIATE = 81;
    private static final int LAUNCHER_ANIMATION_START = 40;
    private static final int LAUNCHER_ANIMATION_END = 41;
    private final String WHITE_HAVE_SHADOW = "white_have_shadow";
    private final String WHITE_NO_SHADOW = "white_no_shadow";
    private final String BLACK_HAVE_SHADOW = "black_have_shadow";
    private final String BLACK_NO_SHADOW = "black_no_shadow";
    private final int SCENE_APPWIDGET_VIEW_COLOR = 4;
    /**
     * Created lazily by initThemeIconManager and set to null on unregister, so the next
     * registration builds a fresh listener.
     */
    private IconColorListener mIconColorListener = null;
    /**
     * True when the theme icon colour mode is 1 or 2. In that mode colours come from the theme,
     * and handleNightMode leaves the visuals alone.
     */
    private boolean mIsMinimalistMode = false;
    /**
     * Set when state code 80 arrives and not reset anywhere in this class; it is forwarded as
     * isSupportImmediateActive in message 8.
     */
    private boolean mIsSupportImmediateActive = false;
    /**
     * Scratch map shared by both report methods, cleared before and after each send so keys never
     * leak between events.
     */
    private HashMap<String, String> sParamsMap = new HashMap<>();
    /**
     * Refreshed in onAttachedToWindow and init and set to null in onViewRemoved; activity launches
     * and service checks read it without their own fallback.
     */
    private Context mContext;
    private RelativeLayout mFrameLayout;
    private ImageView mBackgroundView;
    /**
     * UpdateHandler on the main looper; all view changes triggered from other threads go through
     * it.
     */
    private Handler mHandler;
    /**
     * Resolver stored when the observer registers. NightModeObserver reads the setting through it
     * and returns early while it is null.
     */
    private ContentResolver mContentResolver;
    private ContentObserver mNightModeObserver;
    /**
     * List instance handed to the adapter. Updates merge into it through
     * DeviceUtil.mergeDeviceList instead of replacing the field, so the adapter keeps seeing the
     * same object.
     */
    private ArrayList<Device> mDeviceList;
    private final float SCALE_THRESHOLD = 0.9f;
    /**
     * elapsedRealtime of the last click that showDialog handled.
     */
    private long lastTime;
    /**
     * Whether the host currently allows updates; it is sent in message 8 and resent on service
     * connection.
     */
    private boolean mIsAllowUpdateWidget;
    /**
     * Set by handleActiveCode and cleared by handleInactiveCode. It gates repeated activation on
     * code 10 and deactivation on code 11.
     */
    private boolean mIsActive;
    private int mShelfVersion;

    /**
     * Delegates to the two-argument constructor, which builds the whole view.
     */
    public DevicePowerWidgetLayout(Context context) {
        this(context, null);
    }

    /**
     * Attributes are read first because initView uses mIsWhiteType for the background and the
     * adapter. initEvent comes last; its initUpdateHandler queues message 2, which applies the
     * rotation layout once the main looper runs.
     */
    public DevicePowerWidgetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        getAttrs(context, attrs);
        DevicePowerUtils.setViewNightMode(this, 0);
        DevicePowerUtils.adjustDensityDpi(context);
        initView(context);
        initEvent();
    }

    /**
     * Reads only the style attribute. Unlike the two-argument form, it does not inflate the
     * layout, set night mode, adjust density or create handlers.
     */
    public DevicePowerWidgetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getAttrs(context, attrs);
    }

    /**
     * Both init methods return early when their handler already exists, so running this from the
     * constructor and again from onAttachedToWindow is harmless. After detachedCleanTask clears
     * the device-list handler, it builds a new thread.
     */
    private void initEvent() {
        DevicePowerUtils.logDebug(TAG, "initEvent: ");
        initDeviceListHandler();
        initUpdateHandler();
    }

    /**
     * Walks up the parent chain to the first AppWidgetHostView and compares the package of that
     * view's context with one fixed host package. It returns false when no such ancestor exists,
     * for example before the view is attached.
     */
    private boolean isAttachToHiboard() {
        DevicePowerUtils.logDebug(TAG, "is attach to hiboard");
        ViewParent vp = getParent();
        while (vp != null) {
            if (vp instanceof AppWidgetHostView) {
                DevicePowerUtils.logDebug(TAG, "widget attach to " + ((AppWidgetHostView) vp).getContext().getPackageName());
                return TextUtils.equals(((AppWidgetHostView) vp).getContext().getPackageName(), "com.vivo.hiboard");
            }
            vp = vp.getParent();
        }
        return false;
    }

    /**
     * Resolves an explicit intent for the given activity and scans up to ten running tasks for one
     * whose base activity is that component. It returns false when the context or class is null or
     * the intent does not resolve.
     */
    @SuppressLint("SecDev_Quality_DR_39")
    private boolean isExistMainActivity(Class<?> activity) {
        if (activity == null || this.mContext == null) {
            DevicePowerUtils.logDebugDevicePower(TAG, "isExistMainActivity -> mContext = null || activity == null");
            return false;
        }
        boolean isExist = false;
        ComponentName componentName = new Intent(this.mContext, activity).resolveActivity(this.mContext.getPackageManager());
        if (componentName != null) {
            ActivityManager activityManager = (ActivityManager) this.mContext.getSystemService("activity");
            for (ActivityManager.RunningTaskInfo taskInfo : activityManager.getRunningTasks(10)) {
                if (taskInfo.baseActivity.equals(componentName)) {
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }

    /**
     * The ThemeIconManager singleton is fetched once and cached. Colour mode 1 or 2 turns on
     * minimalist mode. Any exception is logged and swallowed, which can leave mThemeIconManager
     * null so that initIconColor returns early.
     */
    private void initThemeIconManager() {
        try {
            if (this.mThemeIconManager == null) {
                this.mThemeIconManager = ThemeIconManager.getInstance();
            }
            int iconColorMode = this.mThemeIconManager.getIconColorMode();
            if (iconColorMode == 1 || iconColorMode == 2) {
                this.mIsMinimalistMode = true;
            } else {
                this.mIsMinimalistMode = false;
            }
            if (this.mIconColorListener == null) {
                this.mIconColorListener = new IconColorChangeListener(this);
            }
        } catch (Exception e) {
            DevicePowerUtils.logErrorThrowable(TAG, "initThemeIconManager failed", e);
        }
    }

    @Override
    public void onAttachedToWindow() {
        DevicePowerUtils.logDebug(TAG, "onAttachedToWindow ");
        super.onAttachedToWindow();
        if (getContext() != null) {
            this.mContext = getContext();
        }
        initEvent();
        if (!isAttachToHiboard()) {
            init();
        }
    }

    /**
     * Binding and receiver registration are only queued on the device-list handler, so initEvent
     * must have run first or they just log a failure. The icon observer is registered before
     * initIconColor because registration creates mThemeIconManager, which initIconColor needs.
     */
    private void init() {
        if (getContext() != null) {
            this.mContext = getContext();
        }
        connectWidgetLauncherService();
        registerBroadcast();
        registerIconColorObserver();
        // Same ROM gate as getAttrs: on newer ROMs the night-mode observer is registered and the
        // white style is recomputed from the current night-mode state.
        if (FtBuild.getRomVersion() > 13.0f) {
            registerObserver();
            boolean isNightMode = DeviceUtils.isNightModeOn(getContext());
            this.mIsWhiteType = this.mOriginWhiteType && !isNightMode;
        }
        initIconColor();
        // releaseAnimation sets the animator to null on cleanup, so a re-attached widget gets a
        // new one; the RecyclerView's item animator is restored for the same reason.
        if (this.mWidgetAnimator == null) {
            this.mWidgetAnimator = new WidgetAnimator();
        }
        this.mRecyclerView.setItemAnimator(this.mWidgetAnimator);
    }

    /**
     * Reads the current theme colours and sends them through handleIconModeChange as message 4, so
     * the first paint uses the same path as later theme changes. The theme fore colour becomes
     * mainColor and the theme main colour becomes auxiliaryColor.
     */
    private void initIconColor() {
        DevicePowerUtils.logDebug(TAG, "initIconColor: ");
        if (this.mThemeIconManager == null) {
            return;
        }
        try {
            int iconColorMode = this.mThemeIconManager.getIconColorMode();
            int mainColor = this.mThemeIconManager.getIconForeColor();
            int auxiliaryColor = this.mThemeIconManager.getIconMainColor();
            int backgroundColor = this.mThemeIconManager.getIconBackColor();
            DevicePowerUtils.logDebug(TAG, "iconColorMode: " + iconColorMode + ",mainColor:" + mainColor + ",auxiliaryColor:" + auxiliaryColor + ",backgroundColor:" + backgroundColor);
            handleIconModeChange(iconColorMode, backgroundColor, mainColor, auxiliaryColor);
        } catch (Exception e) {
            DevicePowerUtils.logError(TAG, "initIconColor failed: " + e);
        }
    }

    /**
     * Attribute index 0 of AppWidgetType is the white flag, default true. The TypedArray is
     * recycled after use as the API requires.
     */
    private void getAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AppWidgetType);
        this.mOriginWhiteType = ta.getBoolean(0, true);
        if (FtBuild.getRomVersion() > 13.0f) {
            boolean isNightMode = DeviceUtils.isNightModeOn(getContext());
            this.mIsWhiteType = this.mOriginWhiteType && !isNightMode;
        } else {
            this.mIsWhiteType = this.mOriginWhiteType;
        }
        ta.recycle();
    }

    /**
     * Builds the view tree once per instance: reads the host meta-data, creates the three lists,
     * inflates the layout, wires the grid and its adapter, and routes every click path to
     * showDialog.
     */
    private void initView(Context context) {
        DevicePowerUtils.logDebug(TAG, "initView");
        if (context == null) {
            return;
        }
        try {
            // Flag 128 is PackageManager.GET_META_DATA, needed so info.metaData is filled. A
            // missing package or absent meta-data throws, the exception is caught, and
            // mShelfVersion stays 0.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.vivo.hiboard", 128);
            this.mShelfVersion = info.metaData.getInt("vivo.hiboard.widget_version");
            DevicePowerUtils.logDebug(TAG, "mShelfVersion :" + this.mShelfVersion);
        } catch (Exception e) {
            DevicePowerUtils.logError(TAG, "get metaData -> e :" + e);
        }
        ReflectionUtil.resetThemeResources(getResources());
        // The lists must exist before the adapter is built, because the adapter is given
        // mDeviceList itself.
        this.mDeviceList = new ArrayList<>();
        this.mLastDeviceList = new ArrayList<>();
        this.mNewDeviceList = new ArrayList<>();
        LayoutInflater.from(context).inflate(R.layout.device_power_widget_layout, this, true);
        setOnClickListener(this::onViewClick);
        this.mFrameLayout = (RelativeLayout) findViewById(R.id.recycle_view_layout);
        ImageView imageView = (ImageView) findViewById(R.id.background_image);
        this.mBackgroundView = imageView;
        // Uses the style computed in getAttrs; UpdateHandler message 4 and handleNightMode swap
        // the drawable later.
        imageView.setImageResource(this.mIsWhiteType ? R.drawable.widget_background_white : R.drawable.widget_background_black);
        this.mBackgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.device_recyclerview);
        this.mRecyclerView = recyclerView;
        recyclerView.setOnClickListener(this::onRecyclerClick);
        // Value 4 hides the grid and its children from accessibility. The whole widget is announced
        // as one item with the click action added below.
        this.mRecyclerView.setImportantForAccessibility(4);
        // Two columns; with the list capped at four items in UpdateHandler, the grid is at most
        // two by two.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        this.mRecyclerView.setLayoutManager(layoutManager);
        // Layout direction 1 is right-to-left and 0 is left-to-right, matching the system
        // direction reported by DeviceUtils.
        this.mRecyclerView.setLayoutDirection(DeviceUtils.isRtlLayout() ? 1 : 0);
        this.mDevicePowerWidgetAdapter = new DevicePowerWidgetAdapter(context, this.mDeviceList, this.mIsWhiteType);
        this.mDevicePowerWidgetAdapter.setOnItemClickListener(this::onItemClick);
        this.mRecyclerView.setAdapter(this.mDevicePowerWidgetAdapter);
        this.mWidgetAnimator = new WidgetAnimator();
        this.mRecyclerView.setItemAnimator(this.mWidgetAnimator);
        // The grid starts fully transparent. handlePhonePowerWidget fades it in when more than one
        // device is shown and fades it out when the list drops to one.
        this.mRecyclerView.setAlpha(0.0f);
        PhonePowerWidgetLayout phonePowerWidgetLayout = (PhonePowerWidgetLayout) findViewById(R.id.phone_power_widget);
        this.mPhonePowerWidgetLayout = phonePowerWidgetLayout;
        // mIsMinimalistMode is still false here because initThemeIconManager only runs later, from
        // init.
        phonePowerWidgetLayout.setMinimalistMode(this.mIsMinimalistMode);
        this.mPhonePowerWidgetLayout.setColorMode(this.mIsWhiteType);
        this.mPhonePowerWidgetLayout.setOnClickCallback(this::showDialog);
        // Replaces the accessibility click label with the more-info string. The action runs
        // onPerformClick, which calls callOnClick and so reaches onViewClick and showDialog.
        ViewCompat.replaceAccessibilityAction(this, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, context.getString(R.string.smart_power_voice_widget_guide_more_info), this::onPerformClick);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        this.mRecyclerView.setItemAnimator(null);
        this.mRecyclerView.removeAllViews();
        removeAllViews();
        this.mPhonePowerWidgetLayout.removeAllViews();
        unbindWidgetLauncherService();
        this.mContext = null;
    }

    /**
     * No-op when a handler exists. The thread is started before getLooper, because
     * HandlerThread.getLooper waits for a started thread's looper and returns null for a thread
     * that is not alive.
     */
    private void initDeviceListHandler() {
        if (this.mDeviceListHandler != null) {
            return;
        }
        if (this.mDeviceListThread == null) {
            this.mDeviceListThread = new HandlerThread("device_list");
            this.mDeviceListThread.start();
        }
        HandlerThread handlerThread = this.mDeviceListThread;
        if (handlerThread != null && handlerThread.getLooper() != null) {
            this.mDeviceListHandler = new DeviceListHandler(this.mDeviceListThread.getLooper(), this);
        }
    }

    /**
     * Static, and holds the layout only weakly, so queued messages do not keep a removed widget
     * alive; each message is dropped once the layout is collected.
     */
    public static class DeviceListHandler extends Handler {
        public WeakReference<DevicePowerWidgetLayout> layoutRef;

        public DeviceListHandler(Looper looper, DevicePowerWidgetLayout layout) {
            super(looper);
            this.layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DevicePowerWidgetLayout layout = this.layoutRef.get();
            if (layout == null) {
                return;
            }
            switch (msg.what) {
                // The class loader is set so the Device parcelables inside the Bundle can be
                // rebuilt. A null or empty list stops here without posting any update.
                case DevicePowerWidgetLayout.MSG_DEVICE_CHANGE:
                    Bundle bundle = msg.getData();
                    bundle.setClassLoader(DeviceListHandler.class.getClassLoader());
                    layout.mNewDeviceList = bundle.getParcelableArrayList("deviceList");
                    boolean isInit = bundle.getBoolean("isInit");
                    boolean isOverOneDay = bundle.getBoolean("widget_over_one_day");
                    DevicePowerUtils.logDebug(DevicePowerWidgetLayout.TAG, "onDeviceChange: \nmDeviceList->" + layout.mDeviceList + ",\nmNewDeviceList->" + layout.mNewDeviceList);
                    if (layout.mNewDeviceList != null && layout.mNewDeviceList.size() >= 1) {
                        DevicePowerUtils.logDebug(DevicePowerWidgetLayout.TAG, "isOverOneDay:" + isOverOneDay + ",deviceList size:" + layout.mNewDeviceList.size() + ",last deviceList size:" + layout.mDeviceList.size());
                        // The exposure report goes out when the count differs from the list on
                        // screen or the bundle's widget_over_one_day flag is set. For example, 2
                        // shown and 3 received sends a report; 3 and 3 sends none unless the flag
                        // is true.
                        if (layout.mDeviceList.size() != layout.mNewDeviceList.size() || isOverOneDay) {
                            layout.vComponentExposure(layout.mNewDeviceList);
                        }
                        // A failed merge is only logged. The UI update below is still posted and
                        // works from mNewDeviceList.
                        // The merge runs on the main thread, where the adapter reads mDeviceList.
                        final List<Device> mergeList = layout.mNewDeviceList;
                        new Handler(Looper.getMainLooper()).post(() -> {
                            try {
                                DeviceUtil.mergeDeviceList(mergeList, layout.mDeviceList);
                            } catch (Exception e) {
                                DevicePowerUtils.logDebugThrowable(DevicePowerWidgetLayout.TAG, "updateDeviceList failed", e);
                            }
                        });
                        if (layout.mHandler == null) {
                            layout.initUpdateHandler();
                        }
                        // Message 1 goes to mHandler on the main looper after the merge was posted
                        // to the same queue, so the merge runs before UpdateHandler reads the
                        // lists. arg1 carries the isInit flag.
                        Message msgUpdate = Message.obtain();
                        msgUpdate.what = 1;
                        msgUpdate.arg1 = isInit ? 1 : 0;
                        if (layout.mHandler != null) {
                            layout.mHandler.sendMessage(msgUpdate);
                        } else {
                            DevicePowerUtils.logWarnDevicePower(DevicePowerWidgetLayout.TAG, "handler is null msg not send");
                        }
                    }
                    break;
                case DevicePowerWidgetLayout.MSG_BIND_SERVICE:
                    // Explicit intent naming the service class, package and action. Flag 1 is
                    // Context.BIND_AUTO_CREATE. mIsBind is not set on success here;
                    // onServiceConnected sets it later.
                    Intent intent = new Intent();
                    intent.setClassName("com.vivo.devicepower", "com.vivo.devicepower.service.DeviceBatteryMonitorService");
                    intent.setPackage("com.vivo.devicepower");
                    intent.setAction("com.vivo.devicepower.bind_service");
                    try {
                        if (layout.mWidgetConn == null) {
                            layout.mWidgetConn = new WidgetServiceConnection(layout);
                        }
                        boolean bindSuccess = layout.getContext().bindService(intent, layout.mWidgetConn, 1);
                        DevicePowerUtils.logDebug(DevicePowerWidgetLayout.TAG, "connectWidgetLauncherService bindSuccess->" + bindSuccess);
                    } catch (Exception e2) {
                        DevicePowerUtils.logError(DevicePowerWidgetLayout.TAG, "connectWidgetLauncherService, e = " + e2);
                        layout.mIsBind = false;
                    }
                    break;
                case DevicePowerWidgetLayout.MSG_UNBIND_SERVICE:
                    // Only unbinds when a connection object exists; clearing it and mIsBind lets
                    // connectWidgetLauncherService bind again.
                    if (layout.mWidgetConn != null) {
                        layout.getContext().unbindService(layout.mWidgetConn);
                        layout.mWidgetConn = null;
                        layout.mIsBind = false;
                    }
                    break;
                case DevicePowerWidgetLayout.MSG_REGISTER_RECEIVER:
                    try {
                        if (layout.getContext() != null) {
                            try {
                                // One receiver instance is reused for configuration changes and
                                // the permission-result action, until the unregister message sets
                                // it to null.
                                if (layout.mWidgetViewReceiver == null) {
                                    layout.mWidgetViewReceiver = new WidgetViewReceiver(layout);
                                }
                                IntentFilter intentFilter = new IntentFilter();
                                intentFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");
                                intentFilter.addAction("com.widget.permission_result");
                                BroadcastReceiverCompat.registerReceiverCompat(layout.getContext(), layout.mWidgetViewReceiver, intentFilter);
                            } catch (Exception e3) {
                                DevicePowerUtils.logError(DevicePowerWidgetLayout.TAG, "registerBroadcast failed");
                            }
                        }
                    } catch (Exception e3) {
                        DevicePowerUtils.logDebug(DevicePowerWidgetLayout.TAG, "registerBroadcast failed");
                    }
                    break;
                case DevicePowerWidgetLayout.MSG_UNREGISTER_RECEIVER:
                    try {
                        if (layout.getContext() != null && layout.mWidgetViewReceiver != null) {
                            BroadcastReceiverCompat.unregisterReceiverCompat(layout.getContext(), layout.mWidgetViewReceiver);
                            layout.mWidgetViewReceiver = null;
                        }
                    } catch (Exception e4) {
                        DevicePowerUtils.logError(DevicePowerWidgetLayout.TAG, "unregister broadcast failed:" + e4.getMessage());
                    }
                    break;
                case DevicePowerWidgetLayout.MSG_REGISTER_CONTENT_OBSERVER:
                    // The observer gets mHandler, which runs on the main looper, so its posted
                    // message 3 is handled there. If mHandler were null, the observer's handler
                    // reference would be null and onChange would return without posting.
                    if (layout.mNightModeObserver == null) {
                        layout.mNightModeObserver = new NightModeObserver(layout.mHandler, layout);
                    }
                    // Stored so NightModeObserver can read the setting and the unregister message
                    // can use the same resolver.
                    layout.mContentResolver = layout.getContext().getApplicationContext().getContentResolver();
                    try {
                        ContentResolver cr = layout.getContext().getApplicationContext().getContentResolver();
                        cr.registerContentObserver(Settings.System.getUriFor("vivo_nightmode_used"), false, layout.mNightModeObserver);
                    } catch (Exception e5) {
                        DevicePowerUtils.logError(DevicePowerWidgetLayout.TAG, "registerObserver failed.");
                    }
                    break;
                case DevicePowerWidgetLayout.MSG_UNREGISTER_CONTENT_OBSERVER:
                    try {
                        // Unregisters through the stored resolver, then clears both the observer
                        // and the resolver so a later register builds them fresh.
                        if (layout.mContentResolver != null) {
                            layout.mContentResolver.unregisterContentObserver(layout.mNightModeObserver);
                        }
                        layout.mNightModeObserver = null;
                        layout.mContentResolver = null;
                    } catch (Exception e6) {
                        DevicePowerUtils.logDebug(DevicePowerWidgetLayout.TAG, "unregisterObserver failed.");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created once on the main looper. Message 2 is queued at once, with any pending copy removed
     * first, so the rotation layout is applied when the handler starts.
     */
    private void initUpdateHandler() {
        if (this.mHandler != null) {
            return;
        }
        this.mHandler = new UpdateHandler(Looper.getMainLooper(), this);
        this.mHandler.removeMessages(2);
        this.mHandler.sendEmptyMessage(2);
    }

    /**
     * Main-thread handler for list updates, rotation, night mode and icon colours; like the other
     * inner classes it holds the layout weakly.
     */
    public static class UpdateHandler extends Handler {
        public final WeakReference<DevicePowerWidgetLayout> layoutRef;

        public UpdateHandler(Looper looper, DevicePowerWidgetLayout layout) {
            super(looper);
            this.layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DevicePowerWidgetLayout layout = this.layoutRef.get();
            if (layout == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    try {
                        // Only the first four devices are shown; for example six devices give
                        // subList(0, 4). The grid diff runs before the phone panel update, and
                        // both use the same capped view of mNewDeviceList.
                        boolean isInit = msg.arg1 == 1;
                        if (layout.mNewDeviceList != null && layout.mNewDeviceList.size() != 0) {
                            int deviceSize = layout.mNewDeviceList.size();
                            List<Device> newDeviceList = layout.mNewDeviceList.subList(0, Math.min(deviceSize, 4));
                            DevicePowerUtils.logDebug(DevicePowerWidgetLayout.TAG, "MSG_UPDATE_DEVICE_LIST: newDeviceList after sublist:->" + newDeviceList);
                            layout.handleDeviceChange(newDeviceList, layout.mLastDeviceList);
                            layout.handlePhonePowerWidget(isInit, newDeviceList);
                        }
                    } catch (Exception e) {
                        DevicePowerUtils.logErrorThrowable(DevicePowerWidgetLayout.TAG, "handleMessage update device list failed:", e);
                    }
                    break;
                case 2:
                    if (layout.mContext != null) {
                        // Rotation 1 and 3 are Surface.ROTATION_90 and ROTATION_270, treated as
                        // horizontal. Nothing happens while mContext is null, for example after
                        // onViewRemoved.
                        Display display = ((WindowManager) layout.mContext.getSystemService("window")).getDefaultDisplay();
                        int rotationValue = display.getRotation();
                        boolean isHorizontal = false;
                        if (rotationValue == 1 || rotationValue == 3) {
                            isHorizontal = true;
                            DevicePowerUtils.logDebug(DevicePowerWidgetLayout.TAG, "Screen orientation horizontal");
                        } else {
                            DevicePowerUtils.logDebug(DevicePowerWidgetLayout.TAG, "Screen orientation vertical");
                        }
                        Context context = layout.mContext;
                        DevicePowerUtils.adjustDensityDpi(context);
                        layout.handleRotate(context, isHorizontal);
                        layout.mDevicePowerWidgetAdapter.notifyDataSetChanged();
                    }
                    break;
                case 3:
                    // arg1 is the night-mode setting value that NightModeObserver read.
                    layout.handleNightMode(msg.arg1);
                    break;
                case 4:
                    Bundle data = msg.getData();
                    // Returns rather than breaks, but the effect is the same since nothing follows
                    // the switch.
                    if (data == null) {
                        return;
                    }
                    int mode = data.getInt(DevicePowerWidgetLayout.ICON_MODE);
                    int backColor = data.getInt(DevicePowerWidgetLayout.ICON_BACK_COLOR);
                    int mainColor = data.getInt(DevicePowerWidgetLayout.ICON_FORE_COLOR);
                    int auxiliaryColor = data.getInt(DevicePowerWidgetLayout.ICON_MAIN_COLOR);
                    // Recomputes minimalist mode and the white style from the new mode before
                    // choosing a branch, so both branches see current values.
                    if (mode == 1 || mode == 2) {
                        layout.mIsMinimalistMode = true;
                    } else {
                        layout.mIsMinimalistMode = false;
                    }
                    if (FtBuild.getRomVersion() > 13.0f) {
                        boolean isNightMode = DeviceUtils.isNightModeOn(layout.getContext());
                        layout.mIsWhiteType = layout.mOriginWhiteType && !isNightMode;
                    } else {
                        layout.mIsWhiteType = layout.mOriginWhiteType;
                    }
                    DevicePowerUtils.logDebug(DevicePowerWidgetLayout.TAG, "handleIconModeChange: isWhiteType:" + layout.mIsWhiteType + ",isOriginWhiteType:" + layout.mOriginWhiteType);
                    // Normal mode resets theme resources, restores the white or black background
                    // drawable and clears any tint. Minimalist mode passes the theme colours to
                    // the adapter and panel fields and tints the background with backColor.
                    if (!layout.mIsMinimalistMode) {
                        ReflectionUtil.resetThemeResources(layout.getResources());
                        layout.mDevicePowerWidgetAdapter.setIsMinimalistMode(false);
                        layout.mPhonePowerWidgetLayout.setMinimalistMode(false);
                        layout.mPhonePowerWidgetLayout.setColorMode(layout.mIsWhiteType);
                        layout.mBackgroundView.setImageResource(layout.mIsWhiteType ? R.drawable.widget_background_white : R.drawable.widget_background_black);
                        layout.mDevicePowerWidgetAdapter.setIsWhiteType(layout.mIsWhiteType);
                        layout.mBackgroundView.setColorFilter(null);
                    } else {
                        layout.mDevicePowerWidgetAdapter.setIsMinimalistMode(true);
                        DevicePowerWidgetAdapter devicePowerWidgetAdapter = layout.mDevicePowerWidgetAdapter;
                        Context context2 = layout.getContext();
                        DevicePowerUtils.adjustDensityDpi(context2);
                        devicePowerWidgetAdapter.setMinimalistColor(context2, mainColor, auxiliaryColor, backColor);
                        layout.mPhonePowerWidgetLayout.setMinimalistMode(true);
                        layout.mPhonePowerWidgetLayout.mainColor = mainColor;
                        layout.mPhonePowerWidgetLayout.auxiliaryColor = auxiliaryColor;
                        layout.mPhonePowerWidgetLayout.backgroundColor = backColor;
                        layout.mBackgroundView.setColorFilter(backColor);
                    }
                    // Runs after both branches, so the panel's colour mode is refreshed in
                    // minimalist mode too.
                    layout.mPhonePowerWidgetLayout.setColorMode(layout.mIsWhiteType);
                    layout.mDevicePowerWidgetAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * White only when the original style is white and the setting is not 1; for example a white
     * widget with setting 1 turns dark. In minimalist mode only the flag changes, and the visuals
     * keep the theme colours.
     */
    private void handleNightMode(int isNightMode) {
        this.mIsWhiteType = this.mOriginWhiteType && isNightMode != 1;
        DevicePowerUtils.logDebug(TAG, "handleNightMode devicePower isNightMode:" + (isNightMode == 1) + ", isWhiteType: " + this.mIsWhiteType + ", isMinimalistMode: " + this.mIsMinimalistMode + ",hashcode:" + getContextHashCode());
        if (!this.mIsMinimalistMode) {
            try {
                ReflectionUtil.resetThemeResources(getResources());
                this.mDevicePowerWidgetAdapter.setIsWhiteType(this.mIsWhiteType);
                this.mPhonePowerWidgetLayout.setMinimalistMode(false);
                this.mPhonePowerWidgetLayout.setColorMode(this.mIsWhiteType);
                this.mDevicePowerWidgetAdapter.setIsMinimalistMode(false);
                this.mBackgroundView.setImageResource(this.mIsWhiteType ? R.drawable.widget_background_white : R.drawable.widget_background_black);
                this.mBackgroundView.setColorFilter(null);
                this.mDevicePowerWidgetAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                DevicePowerUtils.logError(TAG, "change device power night mode failed. e->" + e);
            }
        }
    }

    /**
     * Builds one exposure report: permission state, style, size, screen type and a JSON list of
     * devices. Each non-null device gets a 1-based site from its index and is_show "1" only for
     * indexes below 4, matching the four-item cap; for example a fifth device reports site 5 with
     * is_show "0".
     */
    private void vComponentExposure(List<Device> deviceList) {
        if (deviceList == null) {
            DevicePowerUtils.logWarnDevicePower(TAG, "vComponentExposure new device list is null");
            return;
        }
        this.sParamsMap.clear();
        boolean isAuthorized = BluetoothUtils.hasBluetoothConnectPermission(getContext());
        this.sParamsMap.put("is_authorized", isAuthorized ? "1" : "0");
        this.sParamsMap.put("class_name", this.mOriginWhiteType ? "WhiteDevicePowerWidget" : "DarkDevicePowerWidget");
        this.sParamsMap.put("size", "2*2");
        this.sParamsMap.put("color", this.mOriginWhiteType ? "0" : "1");
        this.sParamsMap.put("screen_type", isAttachToHiboard() ? "2" : "0");
        JSONArray appListArray = new JSONArray();
        try {
            // Null entries are skipped but still use up their index, so sites can have gaps. A
            // JSONException ends the loop and the partial array is still sent.
            for (int i = 0; i < deviceList.size(); i++) {
                Device device = deviceList.get(i);
                if (device != null) {
                    JSONObject object = new JSONObject();
                    object.put("device_name", device.getName());
                    object.put("device_type", VCodeUtils.getDeviceTypeCode(device.getType()));
                    object.put("site", i + 1);
                    object.put("is_show", i < 4 ? "1" : "0");
                    appListArray.put(object);
                }
            }
        } catch (JSONException e) {
            DevicePowerUtils.logError(TAG, "component exposure has exception:" + e.getMessage());
        }
        this.sParamsMap.put("applist", appListArray.toString());
        VCodeUtils.sendCrossProcessVCode(getContext(), "A800|10001", this.sParamsMap);
        this.sParamsMap.clear();
    }

    /**
     * Click report with the same widget dimensions as the exposure report; the permission state
     * comes from showDialog.
     */
    private void vComponentClick(String isAuthorized) {
        this.sParamsMap.clear();
        this.sParamsMap.put("is_authorized", isAuthorized);
        this.sParamsMap.put("class_name", this.mOriginWhiteType ? "WhiteDevicePowerWidget" : "DarkDevicePowerWidget");
        this.sParamsMap.put("size", "2*2");
        this.sParamsMap.put("color", this.mOriginWhiteType ? "0" : "1");
        this.sParamsMap.put("screen_type", isAttachToHiboard() ? "2" : "0");
        VCodeUtils.sendCrossProcessVCode(getContext(), "A800|10002", this.sParamsMap);
        this.sParamsMap.clear();
    }

    /**
     * Used only in log lines; returns 1 when there is no context.
     */
    private int getContextHashCode() {
        Context context = getContext();
        if (context != null) {
            return context.hashCode();
        }
        return 1;
    }

    /**
     * Returns an empty string when there is no context or the lookup throws; used only for
     * logging.
     */
    private String getContextPackName() {
        String pkgName = "";
        if (getContext() != null && getContext().getApplicationContext() != null) {
            try {
                pkgName = getContext().getApplicationContext().getPackageName();
            } catch (Exception e) {
                DevicePowerUtils.logError(TAG, "getContextPackName has exception:" + e.getMessage());
            }
        }
        return pkgName;
    }

    /**
     * Watches the night-mode system setting. Both the handler and the layout are held weakly, so a
     * destroyed widget just drops the callback.
     */
    public static class NightModeObserver extends ContentObserver {
        public WeakReference<Handler> handlerRef;
        public WeakReference<DevicePowerWidgetLayout> layoutRef;

        public NightModeObserver(Handler handler, DevicePowerWidgetLayout layout) {
            super(handler);
            this.handlerRef = new WeakReference<>(handler);
            this.layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Handler handler = this.handlerRef.get();
            DevicePowerWidgetLayout layout = this.layoutRef.get();
            if (handler == null || layout == null) {
                return;
            }
            if (layout.mContentResolver == null) {
                return;
            }
            // Reads the setting with default 0, then replaces any pending message 3 so only the
            // latest value is applied.
            int isNightModeOn = Settings.System.getInt(layout.mContentResolver, "vivo_nightmode_used", 0);
            handler.removeMessages(3);
            Message msg = Message.obtain();
            msg.what = 3;
            msg.arg1 = isNightModeOn;
            handler.sendMessage(msg);
        }
    }

    /**
     * Registration runs on the background thread through code 160. It needs an application context
     * because the handler registers on the application context's resolver.
     */
    private void registerObserver() {
        if (this.mContext != null && this.mContext.getApplicationContext() != null) {
            if (this.mDeviceListHandler != null) {
                Message msg = Message.obtain();
                msg.what = 160;
                this.mDeviceListHandler.sendMessage(msg);
            } else {
                DevicePowerUtils.logError(TAG, "registerObserver device list handler is null register fail:" + getContextHashCode());
            }
        }
    }

    private void unregisterObserver() {
        if (this.mDeviceListHandler != null) {
            Message msg = Message.obtain();
            msg.what = 170;
            this.mDeviceListHandler.sendMessage(msg);
        }
    }

    /**
     * Creates or refreshes the theme manager and listener first, so the listener passed to
     * register is never the one set to null by a previous unregister.
     */
    private void registerIconColorObserver() {
        DevicePowerUtils.logDebug(TAG, "registerIconColorObserver ");
        try {
            initThemeIconManager();
            if (this.mThemeIconManager != null) {
                DevicePowerUtils.logDebug(TAG, "registerIconColorObserver mThemeIconManager != null");
                this.mThemeIconManager.registerIconColorChangeListener(this.mIconColorListener);
            }
        } catch (Exception e) {
            DevicePowerUtils.logError(TAG, "registerIconColorObserver failed: " + e);
        }
    }

    private void unregisterIconColorObserver() {
        try {
            if (this.mThemeIconManager != null) {
                // The listener is set to null after unregistering so initThemeIconManager builds a
                // new one on the next attach.
                this.mThemeIconManager.unregisterIconColorChangeListener(this.mIconColorListener);
                this.mIconColorListener = null;
            }
        } catch (Exception e) {
            DevicePowerUtils.logError(TAG, "unregisterIconColorObserver failed: " + e);
        }
    }

    /**
     * Forwards theme colour changes: foreColor becomes mainColor and mainColor becomes
     * auxiliaryColor. The wallpaper and check flags are ignored. The work is posted to mHandler,
     * so views change on the main thread.
     */
    public static class IconColorChangeListener extends IconColorListener {
        public final WeakReference<DevicePowerWidgetLayout> layoutRef;

        public IconColorChangeListener(DevicePowerWidgetLayout layout) {
            this.layoutRef = new WeakReference<>(layout);
        }

        public void onIconColorChanged(int mode, int backColor, int foreColor, int mainColor, boolean useWallPaperColorEnable, boolean checkEnable) {
            DevicePowerUtils.logDebug(DevicePowerWidgetLayout.TAG, "onIconColorChanged mode = " + mode + ", backColor = " + backColor + ", foreColor = " + foreColor + ", mainColor = " + mainColor);
            DevicePowerWidgetLayout layout = this.layoutRef.get();
            if (layout == null) {
                return;
            }
            layout.handleIconModeChange(mode, backColor, foreColor, mainColor);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context. Zero
     * enter and exit animations and display 0 make the dialog-like activity open plainly on the
     * default display.
     */
    private void startRequestPermission() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setComponent(new ComponentName(this.mContext, RequestPermissionLikeDialog.class));
        intent.putExtra("screen_type", isAttachToHiboard() ? "2" : "0");
        ActivityOptions animationOptions = ActivityOptions.makeCustomAnimation(this.mContext, 0, 0);
        animationOptions.setLaunchDisplayId(0);
        this.mContext.startActivity(intent, animationOptions.toBundle());
    }

    /**
     * Only on API 31 and above, where BLUETOOTH_CONNECT is a runtime permission; on older releases
     * no request is launched.
     */
    private void checkPermission() {
        DevicePowerUtils.logDebug(TAG, "checkPermission: ");
        if (Build.VERSION.SDK_INT > 30 && !BluetoothUtils.hasBluetoothConnectPermission(this.mContext)) {
            startRequestPermission();
        }
    }

    /**
     * Opens the detail dialog with the same style and screen-type extras the reports use.
     */
    private void requestDialog() {
        DevicePowerUtils.logDebug(TAG, "requestDialog: ");
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setComponent(new ComponentName(this.mContext, DevicePowerDetailDialog.class));
        intent.putExtra("class_name", this.mOriginWhiteType ? "WhiteDevicePowerWidget" : "DarkDevicePowerWidget");
        intent.putExtra("screen_type", isAttachToHiboard() ? "2" : "0");
        ActivityOptions animationOptions = ActivityOptions.makeCustomAnimation(this.mContext, 0, 0);
        animationOptions.setLaunchDisplayId(0);
        this.mContext.startActivity(intent, animationOptions.toBundle());
    }

    /**
     * Queues code 140 on the background thread. Without a handler registration is skipped and only
     * logged.
     */
    private void registerBroadcast() {
        DevicePowerUtils.logDebug(TAG, "registerBroadcast");
        if (this.mDeviceListHandler != null) {
            Message msg = Message.obtain();
            msg.what = 140;
            this.mDeviceListHandler.sendMessage(msg);
        } else {
            DevicePowerUtils.logError(TAG, "registerBroadcast device list handler is null register fail:" + getContextHashCode());
        }
    }

    private void unregisterBroadcast() {
        DevicePowerUtils.logDebug(TAG, "unregisterBroadcast");
        if (this.mDeviceListHandler != null) {
            Message msg = Message.obtain();
            msg.what = 150;
            this.mDeviceListHandler.sendMessage(msg);
        }
    }

    /**
     * Starts a reconnect when no messenger exists, then applies the 600 ms debounce. For example,
     * a click handled at 1000 ms sets lastTime near 1000; a click at 1400 is dropped (400 < 600),
     * and one at 1700 is handled.
     */
    public void showDialog() {
        if (this.mServiceMessenger == null) {
            connectWidgetLauncherService();
        }
        long starTime = SystemClock.elapsedRealtime();
        DevicePowerUtils.logDebug(TAG, "startTime - lastTime: " + (starTime - this.lastTime));
        if (starTime - this.lastTime < 600) {
            return;
        }
        String isAuthorized;
        // With Bluetooth permission the detail dialog opens; without it the permission flow
        // starts. Either way the click is reported with the matching authorized flag.
        if (BluetoothUtils.hasBluetoothConnectPermission(this.mContext)) {
            requestDialog();
            isAuthorized = "1";
        } else {
            checkPermission();
            isAuthorized = "0";
        }
        vComponentClick(isAuthorized);
        // lastTime is taken after the dialog launch and report, so the debounce counts from the
        // end of the handled click.
        this.lastTime = SystemClock.elapsedRealtime();
        try {
            Intent intent = new Intent();
            intent.setAction("com.vivo.devicepower.click");
            intent.setPackage("com.vivo.devicepower");
            DevicePowerUtils.logDebug(TAG, "mServiceMessenger: " + this.mServiceMessenger);
            // The click broadcast is sent only while a service messenger exists; a click that
            // itself triggered a reconnect sends no broadcast.
            if (this.mContext != null && this.mServiceMessenger != null) {
                this.mContext.sendBroadcast(intent);
            }
        } catch (Exception e) {
            DevicePowerUtils.logErrorThrowable(TAG, "sendBroadcast failed:", e);
        }
    }

    /**
     * Registered on the background thread but runs onReceive on the main thread. A configuration
     * change reapplies the rotation layout; the permission result sends message 6 to the service
     * again.
     */
    public static class WidgetViewReceiver extends BroadcastReceiver {
        public final WeakReference<DevicePowerWidgetLayout> layoutRef;

        public WidgetViewReceiver(DevicePowerWidgetLayout widgetContainer) {
            this.layoutRef = new WeakReference<>(widgetContainer);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            DevicePowerWidgetLayout layout = this.layoutRef.get();
            if (layout == null) {
                return;
            }
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            DevicePowerUtils.logDebug(DevicePowerWidgetLayout.TAG, "widgetViewReceiver onReceive: intent->" + action + "," + System.currentTimeMillis());
            if ("android.intent.action.CONFIGURATION_CHANGED".equals(action)) {
                layout.handleConfigurationChanged();
            } else if ("com.widget.permission_result".equals(action)) {
                layout.notifyWidgetActive();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DevicePowerUtils.logDebug(TAG, "onConfigurationChanged: ");
        super.onConfigurationChanged(newConfig);
        handleConfigurationChanged();
    }

    /**
     * Orientation 2 is Configuration.ORIENTATION_LANDSCAPE. mContext may be null here after
     * onViewRemoved, and is passed on as is.
     */
    private void handleConfigurationChanged() {
        Context context = this.mContext;
        DevicePowerUtils.adjustDensityDpi(context);
        if (getResources() == null || getResources().getConfiguration() == null) {
            DevicePowerUtils.logDebug(TAG, "getResources(): " + getResources() + ",context:" + context);
            return;
        }
        boolean isHorizontal = getResources().getConfiguration().orientation == 2;
        DevicePowerUtils.logDebug(TAG, "handleConfigurationChanged: isHorizontal->" + isHorizontal);
        handleRotate(context, isHorizontal);
        if (this.mDevicePowerWidgetAdapter != null) {
            this.mDevicePowerWidgetAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The widget, the grid and each grid item all end in showDialog, so every tap opens the same
     * dialog or permission flow.
     */
    public void onViewClick(View view) {
        showDialog();
    }

    public void onRecyclerClick(View view) {
        showDialog();
    }

    public void onItemClick(View view, int position) {
        showDialog();
    }

    /**
     * Returning true tells accessibility that the click action was handled.
     */
    public boolean onPerformClick(View view, AccessibilityViewCommand.CommandArguments arguments) {
        DevicePowerUtils.logDebug(TAG, "perform: mWidgetLayout.callOnClick()");
        callOnClick();
        return true;
    }

    public void notifyAdapterChanged() {
        this.mDevicePowerWidgetAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDetachedFromWindow() {
        DevicePowerUtils.logDebug(TAG, "onDetachedFromWindow ");
        super.onDetachedFromWindow();
        if (!isAttachToHiboard()) {
            detachedCleanTask();
        }
    }

    /**
     * The unbind, unregister and observer messages are queued before the thread quits. quitSafely
     * still delivers messages already due, so they run before the looper stops. mHandler keeps
     * existing with its queue cleared, so later messages reach the same handler.
     */
    private void detachedCleanTask() {
        unregisterIconColorObserver();
        unbindWidgetLauncherService();
        unregisterBroadcast();
        if (FtBuild.getRomVersion() > 13.0f) {
            unregisterObserver();
        }
        releaseAnimation();
        if (this.mDeviceListHandler != null && this.mDeviceListThread != null && this.mDeviceListThread.isAlive()) {
            this.mDeviceListThread.quitSafely();
            this.mDeviceListThread = null;
            // The handler belongs to the stopped looper; a re-attached widget builds a new one.
            this.mDeviceListHandler = null;
        }
        if (this.mHandler != null) {
            this.mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        DevicePowerUtils.logDebug(TAG, "onInterceptTouchEvent: ev->" + ev.getAction());
        return true;
    }

    /**
     * The adapter is refreshed only when the measured size changes. The refresh is posted so it
     * runs after this layout pass; RecyclerView rejects change notifications while it is computing
     * a layout.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (this.mLastLayoutWidth == getMeasuredWidth() && this.mLastLayoutHeight == getMeasuredHeight()) {
            return;
        }
        this.mLastLayoutWidth = getMeasuredWidth();
        this.mLastLayoutHeight = getMeasuredHeight();
        if (this.mDevicePowerWidgetAdapter != null) {
            post(this::notifyAdapterChanged);
        }
    }

    @RemotableViewMethod
    public void onTitleColorChange(Bundle obj) {
    }

    @RemotableViewMethod
    public void onDeviceChange(Bundle obj) {
        if (obj == null) {
            DevicePowerUtils.logDebug(TAG, "onDeviceChange bundle" + obj + ",getClass()" + getClass());
            return;
        }
        obj.setClassLoader(getClass().getClassLoader());
        if (this.mDeviceListThread == null || !this.mDeviceListThread.isAlive() || this.mDeviceListHandler == null) {
            DevicePowerUtils.logDebug(TAG, "mDeviceListThread is not Alive");
            initDeviceListHandler();
        }
        if (this.mHandler == null) {
            DevicePowerUtils.logDebug(TAG, "onDeviceChange handler is null init again");
            initUpdateHandler();
        }
        DevicePowerUtils.logDebug(TAG, "RemotableViewMethod onDeviceChange: " + this.mIsWhiteType + ",hashcode:" + getContextHashCode());
        if (this.mDeviceListHandler != null) {
            // Any undelivered earlier Bundle is dropped, so only the newest list is unpacked when
            // updates arrive in a burst.
            this.mDeviceListHandler.removeMessages(MSG_DEVICE_CHANGE);
            Message msg = Message.obtain();
            msg.what = MSG_DEVICE_CHANGE;
            msg.setData(obj);
            this.mDeviceListHandler.sendMessage(msg);
            return;
        }
        DevicePowerUtils.logDebug(TAG, "mDeviceListHandler is null");
    }

    /**
     * Chooses RecyclerView notifications by comparing list sizes, then merges the new list into
     * mLastDeviceList for the next diff. With equal sizes and no changed index it returns before
     * merging, which leaves the snapshot untouched.
     */
    private void handleDeviceChange(List<Device> newDeviceList, List<Device> lastDeviceList) {
        if (newDeviceList != null && lastDeviceList != null) {
            DevicePowerUtils.logDebug(TAG, "handleDeviceChange : \nlastDeviceList.size()->" + lastDeviceList.size() + ",\n after sublist newDeviceList.size() ->" + newDeviceList.size());
            if (lastDeviceList.size() == newDeviceList.size()) {
                DevicePowerUtils.logDebug(TAG, "handleDeviceChange: lastDeviceList.size() == newDeviceList.size()");
                DevicePowerUtils.logDebug(TAG, "handleDeviceChange: lastDeviceList->" + lastDeviceList + ",newDeviceList->" + newDeviceList);
                // Same size: each index DeviceUtil reports as changed gets its own
                // notifyItemChanged, so unchanged cells keep their views.
                List<Integer> diffList = DeviceUtil.findChangedIndexes(lastDeviceList, newDeviceList);
                DevicePowerUtils.logDebug(TAG, "handleDeviceChange: diffList.size->" + diffList.size());
                if (diffList.size() == 0) {
                    return;
                }
                for (int index : diffList) {
                    DevicePowerUtils.logDebug(TAG, "handleDeviceChange: diffPosition:" + index);
                    this.mDevicePowerWidgetAdapter.notifyItemChanged(index);
                }
            } else if (lastDeviceList.size() < newDeviceList.size()) {
                DevicePowerUtils.logDebug(TAG, "handleDeviceChange: lastDeviceList.size() < newDeviceList.size()");
                // Growing list: a range refresh starts at the first missing index, and an insert
                // is announced only for positions below the old size. For example, old size 2 with
                // a missing index of [2] gives rangeChanged(2, count) and no insert, followed by
                // the full range refresh.
                List insertPosition = DeviceUtil.findMissingIndexes(lastDeviceList, newDeviceList);
                DevicePowerUtils.logDebug(TAG, "handleDeviceChange: -------------insertPosition: " + insertPosition);
                int addSize = insertPosition.size();
                if (addSize > 0) {
                    int addStart = ((Integer) insertPosition.get(0)).intValue();
                    this.mDevicePowerWidgetAdapter.notifyItemRangeChanged(addStart, this.mDevicePowerWidgetAdapter.getItemCount());
                    for (int i = 0; i < addSize; i++) {
                        int addPosition = ((Integer) insertPosition.get(i)).intValue();
                        if (addPosition < lastDeviceList.size()) {
                            this.mDevicePowerWidgetAdapter.notifyItemInserted(addPosition);
                        }
                    }
                }
                this.mDevicePowerWidgetAdapter.notifyItemRangeChanged(0, this.mDevicePowerWidgetAdapter.getItemCount());
            } else {
                DevicePowerUtils.logDebug(TAG, "handleDeviceChange:lastDeviceList.size() > newDeviceList.size()");
                // Shrinking list: missing indexes are searched in the old list. A removal is
                // announced only for positions below the new size; for example old size 4, new
                // size 3 and a missing index of [1] gives notifyItemRemoved(1).
                List removePosition = DeviceUtil.findMissingIndexes(newDeviceList, lastDeviceList);
                DevicePowerUtils.logDebug(TAG, "handleDeviceChange: -------------removePosition: " + removePosition);
                int removeSize = removePosition.size();
                if (removeSize > 0) {
                    int count = removeSize;
                    // Remove from the end so earlier positions stay valid
                    while (count > 0) {
                        int removePositionIntValue = ((Integer) removePosition.get(count - 1)).intValue();
                        if (removePositionIntValue < newDeviceList.size()) {
                            this.mDevicePowerWidgetAdapter.notifyItemRemoved(removePositionIntValue);
                        }
                        count--;
                    }
                }
                this.mDevicePowerWidgetAdapter.notifyItemRangeChanged(0, this.mDevicePowerWidgetAdapter.getItemCount());
            }
            DeviceUtil.mergeDeviceList(newDeviceList, this.mLastDeviceList);
            return;
        }
        DevicePowerUtils.logWarnDevicePower(TAG, "handleDeviceChange new device list is null:" + (newDeviceList == null) + ",last device list is null:" + (lastDeviceList == null));
    }

    @SuppressLint("SecDev_Quality_03_1")
    private void handlePhonePowerWidget(boolean isInit, List<Device> newDeviceList) {
        DevicePowerUtils.logDebug(TAG, "handlePhonePowerWidget: isInit->" + isInit);
        if (newDeviceList == null) {
            DevicePowerUtils.logWarnDevicePower(TAG, "handlePhonePowerWidget new device list is null");
            return;
        }
        if (newDeviceList.size() > 0) {
            int phoneIndex = DeviceUtil.indexOfFirstType(newDeviceList, 1);
            if (phoneIndex != -1) {
                Device phone = newDeviceList.get(phoneIndex);
                DevicePowerUtils.logDebug(TAG, "handlePhonePowerWidget: phone->" + phone);
                PhonePowerWidgetLayout phoneLayout = this.mPhonePowerWidgetLayout;
                String name = phone.getName();
                int power = phone.getPower();
                int mode = phone.getMode();
                boolean isCharging = phone.isCharging();
                boolean isWhiteType = this.mIsWhiteType;
                DevicePowerUtils.logDebug("PhonePowerWidgetLayout", "setPower: isCharge->" + isCharging + ",mode->" + mode + ",power->" + power + ",isWhiteType->" + isWhiteType);
                phoneLayout.powerMode = mode;
                phoneLayout.statusText.setText(name);
                // The charge icon fades only when the charging state flips: fading in over 250 ms
                // on one curve, fading out over 250 ms on another. The panel's isCharging field is
                // updated so the same state does not animate again.
                if (isCharging != phoneLayout.isCharging) {
                    DevicePowerUtils.logDebug("PhonePowerWidgetLayout", "changeChargeState: ");
                    ObjectAnimator chargeAnimator;
                    if (isCharging) {
                        chargeAnimator = ObjectAnimator.ofFloat(phoneLayout.iconView, "alpha", 0.0f, 1.0f);
                        chargeAnimator.setDuration(250L);
                        chargeAnimator.setInterpolator(new PathInterpolator(0.33f, 0.23f, 0.34f, 1.0f));
                    } else {
                        chargeAnimator = ObjectAnimator.ofFloat(phoneLayout.iconView, "alpha", 1.0f, 0.0f);
                        chargeAnimator.setDuration(250L);
                        chargeAnimator.setInterpolator(new PathInterpolator(0.36f, 0.0f, 0.45f, 1.0f));
                    }
                    chargeAnimator.start();
                    phoneLayout.isCharging = isCharging;
                }
                // A power of -1 leaves the percent text and the progress bar as they were.
                if (power != -1) {
                    String powerText = DevicePowerUtils.formatString(phoneLayout.getResources().getString(2131558432), power);
                    DevicePowerUtils.logDebug("PhonePowerWidgetLayout", "powerText: " + powerText);
                    phoneLayout.percentText.setText(powerText);
                    phoneLayout.powerProgressBar.setProgress(power);
                }
                String statusText = "";
                // In minimalist mode the progress drawable is left to the theme colours. Otherwise
                // mode 2 (logged as low power) and mode 3 (logged as save power) pick their own
                // drawable and status text, any other mode uses the normal drawable, and each has
                // a white and a dark variant.
                if (!phoneLayout.isMinimalistMode) {
                    int phoneMode = phoneLayout.powerMode;
                    if (phoneMode == 2) {
                        DevicePowerUtils.logDebug("PhonePowerWidgetLayout", "powerProgressBar.setProgressDrawable LOW_POWER_MODE");
                        phoneLayout.powerProgressBar.setProgressDrawable(phoneLayout.getResources().getDrawable(isWhiteType ? 2131165544 : 2131165539));
                        statusText = phoneLayout.getResources().getString(2131558440);
                    } else if (phoneMode == 3) {
                        DevicePowerUtils.logDebug("PhonePowerWidgetLayout", "powerProgressBar.setProgressDrawable SAVE_POWER_MODE");
                        phoneLayout.powerProgressBar.setProgressDrawable(phoneLayout.getResources().getDrawable(isWhiteType ? 2131165547 : 2131165541));
                        boolean useAltText = DeviceUtils.useAltSavePowerText();
                        statusText = phoneLayout.getResources().getString(useAltText ? 2131558439 : 2131558447);
                    } else {
                        DevicePowerUtils.logDebug("PhonePowerWidgetLayout", "powerProgressBar.setProgressDrawable NORMAL_MODE");
                        LayerDrawable normalDrawable = (LayerDrawable) phoneLayout.getResources().getDrawable(isWhiteType ? 2131165546 : 2131165540);
                        phoneLayout.powerProgressBar.setProgressDrawable(normalDrawable);
                    }
                    if (power != -1) {
                        phoneLayout.powerProgressBar.setProgress(power);
                    }
                    phoneLayout.powerProgressBar.setEnabled(false);
                }
                // While charging, the charging text replaces the mode status text. The spoken
                // description joins a device-type prefix (tablet or not), the name, a separator,
                // the formatted power and that text.
                String chargeText = isCharging ? phoneLayout.getResources().getString(2131558430) : statusText;
                boolean isTablet = "tablet".equals(ReflectionUtil.getDeviceType());
                phoneLayout.widgetContainer.setContentDescription(phoneLayout.getResources().getString(isTablet ? 2131558441 : 2131558443)
                        + name
                        + phoneLayout.getResources().getString(2131558444)
                        + DevicePowerUtils.formatString(phoneLayout.getResources().getString(2131558432), power)
                        + chargeText);
            }
        }
        // Without Bluetooth permission, the transitions below run only when the list holds exactly
        // one device; for example no permission and three devices keeps the current panel state.
        if (!BluetoothUtils.hasBluetoothConnectPermission(getContext()) && newDeviceList.size() != 1) {
            return;
        }
        // First list after init with several devices: the panel shrinks if it is not already
        // shrunk or shrinking, and the grid fades in over 267 ms after a 267 ms delay, or a 383 ms
        // delay while the other fade is still running.
        if (isInit) {
            if (newDeviceList.size() > 1 && !this.mPhonePowerWidgetLayout.isShrunk && !this.mPhonePowerWidgetLayout.isShrinking) {
                DevicePowerUtils.logDebug(TAG, "onDeviceChange init: mPhonePowerWidgetLayout.shrink()");
                this.mPhonePowerWidgetLayout.shrink();
                this.mShrinkRecyclerViewAlphaAnimator = ObjectAnimator.ofFloat(this.mRecyclerView, "alpha", 0.0f, 1.0f);
                this.mShrinkRecyclerViewAlphaAnimator.setDuration(267L);
                this.mShrinkRecyclerViewAlphaAnimator.setStartDelay(267L);
                this.mShrinkRecyclerViewAlphaAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        DevicePowerUtils.logDebug(DevicePowerWidgetLayout.TAG, "shrink onAnimationEnd:" + DevicePowerWidgetLayout.this.mRecyclerView.getAlpha());
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        DevicePowerUtils.logDebug(DevicePowerWidgetLayout.TAG, "shrink onAnimationStart:" + DevicePowerWidgetLayout.this.mRecyclerView.getAlpha());
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        DevicePowerUtils.logDebug(DevicePowerWidgetLayout.TAG, "shrink onAnimationCancel");
                    }
                });
                if (this.mEnlargeRecyclerViewAlphaAnimator != null && this.mEnlargeRecyclerViewAlphaAnimator.isRunning()) {
                    this.mShrinkRecyclerViewAlphaAnimator.setStartDelay(383L);
                }
                this.mShrinkRecyclerViewAlphaAnimator.start();
            }
        } else if (newDeviceList.size() == 1 && ((this.mPhonePowerWidgetLayout.isShrunk || this.mPhonePowerWidgetLayout.isShrinking) && !this.mPhonePowerWidgetLayout.isEnlarging)) {
            DevicePowerUtils.logDebug(TAG, "onDeviceChange: mPhonePowerWidgetLayout.enlarge()");
            this.mPhonePowerWidgetLayout.enlarge();
            this.mShrinkRecyclerViewAlphaAnimator = ObjectAnimator.ofFloat(this.mRecyclerView, "alpha", 1.0f, 0.0f);
            this.mShrinkRecyclerViewAlphaAnimator.setDuration(383L);
            this.mShrinkRecyclerViewAlphaAnimator.setStartDelay(200L);
            this.mShrinkRecyclerViewAlphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    DevicePowerUtils.logDebug(DevicePowerWidgetLayout.TAG, "enlarge onAnimationEnd:" + DevicePowerWidgetLayout.this.mRecyclerView.getAlpha());
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    DevicePowerUtils.logDebug(DevicePowerWidgetLayout.TAG, "enlarge onAnimationStart:" + DevicePowerWidgetLayout.this.mRecyclerView.getAlpha());
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    DevicePowerUtils.logDebug(DevicePowerWidgetLayout.TAG, "enlarge onAnimationCancel");
                }
            });
            if (this.mEnlargeRecyclerViewAlphaAnimator != null && this.mEnlargeRecyclerViewAlphaAnimator.isRunning()) {
                this.mShrinkRecyclerViewAlphaAnimator.setStartDelay(383L);
            }
            this.mShrinkRecyclerViewAlphaAnimator.start();
        } else if (newDeviceList.size() > 1 && ((!this.mPhonePowerWidgetLayout.isShrunk || this.mPhonePowerWidgetLayout.isEnlarging) && !this.mPhonePowerWidgetLayout.isShrinking)) {
            DevicePowerUtils.logDebug(TAG, "onDeviceChange: mPhonePowerWidgetLayout.shrink()");
            this.mPhonePowerWidgetLayout.shrink();
            this.mEnlargeRecyclerViewAlphaAnimator = ObjectAnimator.ofFloat(this.mRecyclerView, "alpha", 0.0f, 1.0f);
            this.mEnlargeRecyclerViewAlphaAnimator.setDuration(267L);
            this.mEnlargeRecyclerViewAlphaAnimator.setStartDelay(267L);
            this.mEnlargeRecyclerViewAlphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    DevicePowerUtils.logDebug(DevicePowerWidgetLayout.TAG, "shrink onAnimationEnd:" + DevicePowerWidgetLayout.this.mRecyclerView.getAlpha());
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    DevicePowerUtils.logDebug(DevicePowerWidgetLayout.TAG, "shrink onAnimationStart:" + DevicePowerWidgetLayout.this.mRecyclerView.getAlpha());
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    DevicePowerUtils.logDebug(DevicePowerWidgetLayout.TAG, "shrink onAnimationCancel");
                    // A cancelled fade-in puts the grid back to transparent so it never stays half
                    // visible.
                    DevicePowerWidgetLayout.this.mRecyclerView.setAlpha(0.0f);
                }
            });
            if (this.mShrinkRecyclerViewAlphaAnimator != null && this.mShrinkRecyclerViewAlphaAnimator.isRunning()) {
                this.mEnlargeRecyclerViewAlphaAnimator.setStartDelay(383L);
            }
            this.mEnlargeRecyclerViewAlphaAnimator.start();
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void handleRotate(Context context, boolean isHorizontal) {
        if (this.mPhonePowerWidgetLayout.isShrunk) {
            "tablet".equals(ReflectionUtil.getDeviceType());
            boolean isFold = "foldable".equals(ReflectionUtil.getDeviceType());
            boolean isDpd2106 = ReflectionUtil.isDpd2106();
            DevicePowerUtils.logDebug("PhonePowerWidgetLayout", "isFold: " + isFold);
            Resources resources = context.getResources();
            float phonePadding = resources.getDimension(isFold ? R.dimen.phone_icon_top_margin_horizontal_fold : isDpd2106 ? R.dimen.screen_padding_dpd2106 : R.dimen.screen_padding_horizontal_power);
            float phoneIconPadding = resources.getDimension(isFold ? R.dimen.phone_icon_margin_horizontal_fold : isDpd2106 ? R.dimen.phone_power_icon_margin_horizontal_dpd2106 : R.dimen.screen_padding_top_phone_imei_84dp);
            float progressPadding = resources.getDimension(isFold ? R.dimen.phone_power_margin_horizontal_fold : isDpd2106 ? R.dimen.phone_text_margin_horizontal_dpd2106 : R.dimen.phone_power_progress_margin);
            float textPadding = isFold ? resources.getDimension(R.dimen.phone_power_text_margin_horizontal_fold) : resources.getDimension(isDpd2106 ? R.dimen.screen_padding_dpd2106 : R.dimen.screen_padding_horizontal);
            int fontSizeLevel = DevicePowerUtils.getFontSizeLevel(context);
            int margin = 0;
            if (fontSizeLevel == 6) {
                margin = DeviceUtils.dipToPx(context, 4.0f);
            } else if (fontSizeLevel == 7) {
                margin = DeviceUtils.dipToPx(context, 7.0f);
            }
            float phoneMargin = phonePadding - margin;
            float phoneIconMargin = phoneIconPadding - margin;
            float progressMargin = progressPadding - margin;
            float textMargin = textPadding - margin;
            this.mPhonePowerWidgetLayout.phoneView.setTranslationY(phoneMargin);
            this.mPhonePowerWidgetLayout.iconView.setTranslationY(phoneIconMargin);
            this.mPhonePowerWidgetLayout.powerProgressBar.setTranslationY(progressMargin);
            this.mPhonePowerWidgetLayout.percentText.setTranslationY(textMargin);
        }
        DevicePowerUtils.logDebug(TAG, "handleRotate: ");
    }

    /**
     * Packs the mode and colours into message 4 for UpdateHandler, so theme callbacks from any
     * thread recolour views on the main thread. mHandler must already exist, which initEvent
     * ensures.
     */
    private void handleIconModeChange(int mode, int backColor, int mainColor, int auxiliaryColor) {
        DevicePowerUtils.logDebug(TAG, "handleIconModeChange: mode->" + mode);
        Message msg = Message.obtain();
        msg.what = 4;
        Bundle bundle = new Bundle();
        bundle.putInt(ICON_MODE, mode);
        bundle.putInt(ICON_BACK_COLOR, backColor);
        bundle.putInt(ICON_FORE_COLOR, mainColor);
        bundle.putInt(ICON_MAIN_COLOR, auxiliaryColor);
        msg.setData(bundle);
        this.mHandler.sendMessage(msg);
    }

    @Override
    public String getWidgetDeepShortcutsData() {
        return null;
    }

    @Override
    public void updateWidgetId(int newWidgetId) {
        DevicePowerUtils.logDebug(TAG, "updateWidgetId id->" + newWidgetId);
    }

    @Override
    public void onWidgetStateChange(int statusCode, Bundle obj) {
        DevicePowerUtils.logDebug(TAG, "onWidgetStateChange statusCode: " + statusCode);
        if (statusCode == ON_ACTIVE_IMMEDIATE) {
            DevicePowerUtils.logDebug(TAG, "onActiveImmediate: activity->" + getContextPackName());
            handleActiveCode();
            this.mIsSupportImmediateActive = true;
        } else if (statusCode == 10) {
            this.mIsAllowUpdateWidget = true;
            if (!this.mIsActive || isAttachToHiboard()) {
                DevicePowerUtils.logDebug(TAG, "onWidgetStateChange onActive: activity->" + getContextPackName());
                handleActiveCode();
            }
            DevicePowerUtils.logDebug(TAG, "onActive: activity->" + getContextPackName());
            notifyWidgetAllowUpdate(this.mIsAllowUpdateWidget, false);
        } else if (statusCode == ON_INACTIVE_IMMEDIATE) {
            DevicePowerUtils.logDebug(TAG, "onWidgetStateChange onInactiveImmediate: activity->" + getContextPackName());
            this.mIsAllowUpdateWidget = false;
            handleInactiveCode();
            notifyWidgetAllowUpdate(this.mIsAllowUpdateWidget, false);
        } else if (statusCode == 11) {
            DevicePowerUtils.logDebug(TAG, "onWidgetStateChange onInactive: activity->" + getContextPackName());
            this.mIsAllowUpdateWidget = false;
            if (this.mIsActive) {
                handleInactiveCode();
                notifyWidgetAllowUpdate(this.mIsAllowUpdateWidget, false);
            }
        } else if (statusCode == 91) {
            DevicePowerUtils.logDebug(TAG, "onWidgetStateChange DEVICE_ADD");
            if (isAttachToHiboard()) {
                init();
            }
        } else if (statusCode == 92) {
            DevicePowerUtils.logDebug(TAG, "onWidgetStateChange DEVICE_REMOVAL");
            if (isAttachToHiboard()) {
                detachedCleanTask();
            }
        }
    }

    @Override
    public void onWidgetColorChange(String colorInfo, Bundle obj) {
        DevicePowerUtils.logDebug(TAG, "onWidgetColorChange colorType->" + colorInfo);
    }

    /**
     * Holds the layout weakly. On connect it sets mIsBind, creates the messenger once, sends
     * message 6 with arg1 1, then sends message 8 with isBindService 1 and the current allow flag.
     * A null binder only sets mIsBind.
     */
    public static class WidgetServiceConnection implements ServiceConnection {
        public final WeakReference<DevicePowerWidgetLayout> layoutRef;

        public WidgetServiceConnection(DevicePowerWidgetLayout layout) {
            this.layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            DevicePowerWidgetLayout layout = this.layoutRef.get();
            if (layout == null) {
                return;
            }
            layout.mIsBind = true;
            DevicePowerUtils.logDebug(DevicePowerWidgetLayout.TAG, "onServiceConnected service: " + iBinder + ",this:" + layout.getContextHashCode());
            if (iBinder != null) {
                try {
                    layout.mService = iBinder;
                    if (layout.mServiceMessenger == null) {
                        layout.mServiceMessenger = new Messenger(iBinder);
                    }
                    Message message = Message.obtain();
                    message.what = 6;
                    message.arg1 = 1;
                    layout.mServiceMessenger.send(message);
                } catch (Exception e) {
                    DevicePowerUtils.logError(DevicePowerWidgetLayout.TAG, "onServiceConnected: e->" + e);
                }
                layout.notifyWidgetAllowUpdate(layout.mIsAllowUpdateWidget, true);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            DevicePowerWidgetLayout layout = this.layoutRef.get();
            if (layout == null) {
                return;
            }
            DevicePowerUtils.logDebug(DevicePowerWidgetLayout.TAG, "onServiceDisconnected: mIsActive->" + layout.mIsActive);
            layout.mIsBind = false;
            layout.mService = null;
            layout.mServiceMessenger = null;
        }

        @Override
        public void onBindingDied(ComponentName name) {
            DevicePowerUtils.logDebug(DevicePowerWidgetLayout.TAG, "onBindingDied: Component->" + name);
        }
    }

    /**
     * Marks the widget active. With no messenger it starts a bind and lets onServiceConnected send
     * message 6; otherwise it sends message 6 at once.
     */
    private void handleActiveCode() {
        this.mIsActive = true;
        DevicePowerUtils.logDebug(TAG, "onWidgetStateChange handleActiveCode->" + this.mServiceMessenger);
        if (this.mServiceMessenger == null) {
            connectWidgetLauncherService();
        } else {
            notifyWidgetActive();
        }
    }

    /**
     * Message 6 with arg1 left at 0, unlike the arg1 1 sent on connection. Nothing is sent without
     * a messenger.
     */
    private void notifyWidgetActive() {
        Message msg = Message.obtain();
        msg.what = 6;
        if (this.mServiceMessenger != null) {
            try {
                this.mServiceMessenger.send(msg);
            } catch (RemoteException e) {
                DevicePowerUtils.logError(TAG, "notifyWidgetActive: e->" + e);
            }
        }
    }

    /**
     * Message 7 with arg1 1 when the detail dialog is the top activity and 0 otherwise.
     */
    private void notifyWidgetInactive(boolean isDetailDialogTop) {
        if (this.mServiceMessenger != null) {
            try {
                Message message = Message.obtain();
                message.what = 7;
                if (isDetailDialogTop) {
                    message.arg1 = 1;
                } else {
                    message.arg1 = 0;
                }
                this.mServiceMessenger.send(message);
            } catch (RemoteException e) {
                DevicePowerUtils.logError(TAG, "notifyWidgetInactive: e->" + e);
            }
        }
    }

    /**
     * Marks the widget inactive, then checks the top activity of the most recent task. If it is
     * the detail dialog, the service stays bound and is told so; any other activity, a null task
     * result or a missing context sends arg1 0 and unbinds.
     */
    private void handleInactiveCode() {
        this.mIsActive = false;
        DevicePowerUtils.logDebug(TAG, "handleInactiveCode: mServiceMessenger->" + this.mServiceMessenger);
        if (this.mServiceMessenger == null) {
            return;
        }
        Context context = this.mContext;
        String className = "";
        if (context != null && context.getApplicationContext() != null) {
            ActivityManager mActivityManager = (ActivityManager) context.getApplicationContext().getSystemService("activity");
            List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
            if (rti != null && !rti.isEmpty()) {
                className = rti.get(0).topActivity.getClassName();
            } else {
                className = null;
            }
        }
        DevicePowerUtils.logDebug(TAG, "handleInactiveCode: " + className);
        if ("com.vivo.devicepower.activity.DevicePowerDetailDialog".equals(className)) {
            notifyWidgetInactive(true);
        } else {
            notifyWidgetInactive(false);
            unbindWidgetLauncherService();
        }
    }

    /**
     * Message 8 carries three ints in its Bundle: allow update, immediate-activation support and
     * whether this call comes from a new connection; each is 1 or 0.
     */
    private void notifyWidgetAllowUpdate(boolean isAllowUpdate, boolean isBindService) {
        Message msg = Message.obtain();
        msg.what = 8;
        Bundle bundle = new Bundle();
        bundle.putInt("isAllowUpdate", isAllowUpdate ? 1 : 0);
        bundle.putInt("isSupportImmediateActive", this.mIsSupportImmediateActive ? 1 : 0);
        bundle.putInt("isBindService", isBindService ? 1 : 0);
        msg.setData(bundle);
        if (this.mServiceMessenger != null) {
            try {
                this.mServiceMessenger.send(msg);
            } catch (RemoteException e) {
                DevicePowerUtils.logError(TAG, "notifyWidgetActive: e->" + e);
            }
        }
    }

    /**
     * Skipped while mIsBind is true. A dead thread is rebuilt first, and a pending bind message is
     * replaced, so repeated calls before the bind runs give a single bindService.
     */
    private void connectWidgetLauncherService() {
        DevicePowerUtils.logDebug(TAG, "connectWidgetLauncherService mIsBind->" + this.mIsBind);
        if (this.mIsBind) {
            return;
        }
        if (this.mDeviceListThread == null || !this.mDeviceListThread.isAlive() || this.mDeviceListHandler == null) {
            DevicePowerUtils.logDebug(TAG, "mDeviceListThread is not Alive");
            initDeviceListHandler();
        }
        this.mDeviceListHandler.removeMessages(MSG_BIND_SERVICE);
        Message msg = Message.obtain();
        msg.what = MSG_BIND_SERVICE;
        this.mDeviceListHandler.sendMessage(msg);
    }

    /**
     * Sends message 7 with arg1 0 (not the detail-dialog case), then queues the real unbind. When
     * the service is not both bound and with a messenger, only the unbind is queued.
     */
    private void unbindWidgetLauncherService() {
        DevicePowerUtils.logDebug(TAG, "unbindWidgetLauncherService->" + this.mIsBind);
        if (this.mIsBind && this.mServiceMessenger != null) {
            try {
                Message msg = Message.obtain();
                msg.what = 7;
                this.mServiceMessenger.send(msg);
                if (this.mDeviceListHandler != null) {
                    this.mDeviceListHandler.sendEmptyMessage(MSG_UNBIND_SERVICE);
                }
                // The messenger is set to null right after queueing the unbind, so later notify
                // calls stop sending while the unbind is still pending.
                this.mServiceMessenger = null;
            } catch (Exception e) {
                DevicePowerUtils.logError(TAG, "unbindWidgetLauncherService: e->" + e);
            }
        } else if (this.mDeviceListHandler != null) {
            this.mDeviceListHandler.sendEmptyMessage(MSG_UNBIND_SERVICE);
        }
    }

    /**
     * Stops every animation this widget owns, including the phone panel's and phone view's
     * animator sets. Listeners are removed before each cancel so cancel callbacks, such as the
     * alpha reset on the fade-in, do not run during cleanup. Nulling the item animator makes init
     * create a new one on the next attach.
     */
    public void releaseAnimation() {
        DevicePowerUtils.logDebug(TAG, "releaseAnimation: ");
        WidgetAnimator widgetAnimator = this.mWidgetAnimator;
        if (widgetAnimator != null) {
            widgetAnimator.endAnimations();
            this.mWidgetAnimator = null;
        }
        if (this.mShrinkRecyclerViewAlphaAnimator != null) {
            this.mShrinkRecyclerViewAlphaAnimator.removeAllListeners();
            this.mShrinkRecyclerViewAlphaAnimator.cancel();
        }
        if (this.mEnlargeRecyclerViewAlphaAnimator != null) {
            this.mEnlargeRecyclerViewAlphaAnimator.removeAllListeners();
            this.mEnlargeRecyclerViewAlphaAnimator.cancel();
        }
        this.mRecyclerView.setItemAnimator(null);
        PhonePowerWidgetLayout phonePowerWidgetLayout = this.mPhonePowerWidgetLayout;
        if (phonePowerWidgetLayout.shrinkAnimatorSet != null) {
            phonePowerWidgetLayout.shrinkAnimatorSet.removeAllListeners();
            phonePowerWidgetLayout.shrinkAnimatorSet.cancel();
            phonePowerWidgetLayout.shrinkAnimatorSet = null;
        }
        if (phonePowerWidgetLayout.enlargeAnimatorSet != null) {
            phonePowerWidgetLayout.enlargeAnimatorSet.removeAllListeners();
            phonePowerWidgetLayout.enlargeAnimatorSet.cancel();
            phonePowerWidgetLayout.enlargeAnimatorSet = null;
        }
        PhoneView phoneView = phonePowerWidgetLayout.phoneView;
        if (phoneView.showAnimatorSet != null) {
            phoneView.showAnimatorSet.removeAllListeners();
            phoneView.showAnimatorSet.cancel();
            phoneView.showAnimatorSet = null;
        }
        if (phoneView.hideAnimatorSet != null) {
            phoneView.hideAnimatorSet.removeAllListeners();
            phoneView.hideAnimatorSet.cancel();
            phoneView.hideAnimatorSet = null;
        }
    }
}
