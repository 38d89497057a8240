/*
 * Shows the devices gathered from DeviceManager as pages of at most three, each page a
 * RecyclerView fed by a LockScreenAdapter inside a NoScrollViewPager, with up and down arrows that
 * step one page at a time. On resume the activity binds DeviceBatteryMonitorService and keeps its
 * LockBinder in monitorService, telling it when the screen becomes active or inactive, and it
 * unbinds on stop and destroy. Once Bluetooth connect permission is held, a two-stage animation
 * runs: the first stage posts message 1 to handler, and the second fades rl out and vp_root_layout
 * in. A broadcast receiver handles permission results and jump-type requests, and usage events are
 * uploaded through VCodeUtils with the shared vcodeParam map.
 */
package com.vivo.devicepower.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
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
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.vivo.devicepower.R;
import com.vivo.devicepower.adapter.LockScreenAdapter;
import com.vivo.devicepower.adapter.ViewPageAdapter;
import com.vivo.devicepower.model.Device;
import com.vivo.devicepower.service.DeviceBatteryMonitorService;
import com.vivo.devicepower.ui.NoScrollViewPager;

import app.device.BluetoothUtils;
import app.device.DeviceUtil;
import app.device.BroadcastReceiverCompat;
import app.device.DevicePowerUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.tasks.DelayedActionRunnable;
import app.tasks.FoldStatusHandler;
import app.tasks.WidgetListener;

import devices.DeviceManager;
import devices.FoldStatusManager;

import t0.FixedDurationScroller;

import report.VCodeUtils;

public class LockScreenWidgetActivity extends Activity implements View.OnClickListener {
    /**
     * Size tags compared with the "lock_screen_type" extra and sent as the "size" value; any value
     * other than TYPE_2_1 counts as TYPE_1_1.
     */
    private static final String TYPE_1_1 = "1*1";
    private static final String TYPE_2_1 = "2*1";
    public static final int lock_default_jump_type;
    public RelativeLayout rootLayout;
    public ViewPageAdapter viewPageAdapter;
    public ImageView downButton;
    /**
     * LockBinder set in onServiceConnected and cleared on unbind or disconnect; onResume binds
     * again only while this is null.
     */
    public DeviceBatteryMonitorService.LockBinder monitorService;
    public ProgressBar progressBar;
    public RelativeLayout rl;
    /**
     * Reflective handle looked up once in onCreate and reused on later calls.
     */
    public Method setVigourStyle;
    public SeekBar seekBar;
    public NoScrollViewPager viewPager;
    public ImageView vp_lock_up;
    public LinearLayout vp_root_layout;
    /**
     * Holds whichever animation set started last, the entry set or the reveal set, so onDestroy
     * can cancel it.
     */
    public AnimatorSet animatorSet;
    private static final String TAG = "LockScreenWidgetActivity";
    public String mLockScreenType;
    /**
     * Filled once in onCreate and handed to ViewPageAdapter; all page counts and three-per-page
     * slices are derived from its size.
     */
    public List<Device> deviceList = new ArrayList();
    public boolean isBound = false;
    /**
     * Device type to scroll to; 0 means no jump is pending, and it is reset to 0 once a matching
     * device is found.
     */
    public int lock_jump_type = 0;
    /**
     * Set in onPause and cleared only in onRestart, so onResume alone does not clear it; the
     * receiver accepts jump-type broadcasts only while it is true.
     */
    public boolean isPause = false;
    /**
     * While true, each onResume re-checks permission and may start the entry animation; a
     * permission-result broadcast clears it and takes over that check.
     */
    public boolean mIsShowPermission = true;
    /**
     * One map reused by every upload; it is cleared before and after each event so keys from one
     * event never reach the next.
     */
    public HashMap<String, String> vcodeParam = new HashMap<>();
    /**
     * Lets onResume post the permission prompt once; onNewIntent sets it again so a fresh widget
     * tap can prompt again.
     */
    public boolean isFirstRequestPermission = true;
    public PathInterpolator revealInterpolator;
    /**
     * Curve applied to the scroll offset in onPageScrolled before it becomes an alpha value.
     */
    public PathInterpolator scrollInterpolator;

    static {
        lock_default_jump_type = 0;
    }

    /**
     * Registered in onCreate for the two actions it checks and unregistered in onDestroy, so it
     * lives as long as the activity.
     */
    public class LockScreenWidgetReceiver extends BroadcastReceiver {
        public LockScreenWidgetReceiver() {
        }

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                DevicePowerUtils.logDebug(LockScreenWidgetActivity.TAG, "onReceive: intent->" + intent.getAction());
                // A permission result stops onResume from re-running the check, and the entry
                // animation starts only if permission is now held.
                if ("com.widget.permission_result".equals(intent.getAction())) {
                    LockScreenWidgetActivity.this.mIsShowPermission = false;
                    LockScreenWidgetActivity.this.setInitPermission(BluetoothUtils.hasBluetoothConnectPermission(context));
                    return;
                }
                if ("com.widget.lock.type".equals(intent.getAction())) {
                    // Jump requests are ignored while the activity is in the foreground.
                    if (!LockScreenWidgetActivity.this.isPause) {
                        return;
                    }
                    try {
                        // A missing extra gives 0, which setLockScreenJumpPosition treats as no
                        // jump.
                        LockScreenWidgetActivity.this.lock_jump_type = intent.getIntExtra("lock_device_type", 0);
                    } catch (Exception e) {
                        androidx.appcompat.app.LogHelper.logError(e, DevicePowerUtils.newStringBuilder("getIntExtra has exception:"),
                                LockScreenWidgetActivity.TAG);
                    }
                    DevicePowerUtils.logDebugDevicePower(LockScreenWidgetActivity.TAG, "lock type =  " + LockScreenWidgetActivity.this.lock_jump_type);
                    // Scroll first so that setViewStatus reads the new current page when it sets
                    // the arrows.
                    LockScreenWidgetActivity.this.setLockScreenJumpPosition();
                    LockScreenWidgetActivity.this.setViewStatus(false);
                }
            }
        }
    }
    public BroadcastReceiver lockScreenWidgetReceiver;

    /**
     * Only intents flagged "click_from_lock_screen_widget" are reported, as two events, A800|10002
     * and then A800|10003. For example, lock_screen_type "2*1" gives class_name
     * "LockScreenWidget_2_1" and size "2*1", while null or "1*1" gives the 1_1 values;
     * is_authorized is "1" when Bluetooth connect permission is held and "0" otherwise. Exceptions
     * are logged, not thrown.
     */
    public final void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            if (intent.getBooleanExtra("click_from_lock_screen_widget", false)) {
                this.mLockScreenType = intent.getStringExtra("lock_screen_type");
                this.vcodeParam.clear();
                boolean is2X1 = TextUtils.equals(this.mLockScreenType, TYPE_2_1);
                this.vcodeParam.put("is_authorized", BluetoothUtils.hasBluetoothConnectPermission(this) ? "1" : "0");
                this.vcodeParam.put("class_name", is2X1 ? "LockScreenWidget_2_1" : "LockScreenWidget_1_1");
                this.vcodeParam.put("size", is2X1 ? TYPE_2_1 : TYPE_1_1);
                this.vcodeParam.put("color", "0");
                this.vcodeParam.put("screen_type", "1");
                VCodeUtils.uploadVCodeEvent("A800|10002", this.vcodeParam);
                this.vcodeParam.clear();
                this.vcodeParam.put("class_name", is2X1 ? "LockScreenWidget_2_1" : "LockScreenWidget_1_1");
                this.vcodeParam.put("screen_type", "1");
                VCodeUtils.uploadVCodeEvent("A800|10003", this.vcodeParam);
                this.vcodeParam.clear();
            }
        } catch (Exception e) {
            androidx.appcompat.app.LogHelper.logError(e, DevicePowerUtils.newStringBuilder("get intent has exception:"), TAG);
        }
    }

    /**
     * Runs from a tap on rl; it opens RequestPermissionLikeDialog with screen_type "1" only when
     * Bluetooth connect permission is missing and does nothing otherwise.
     */
    public final void requestPermissionIfNeeded() {
        if (!BluetoothUtils.hasBluetoothConnectPermission(this)) {
            DevicePowerUtils.logDebugDevicePower(TAG, "initView -> request permission ");
            Intent requestPermissionIntent = new Intent(this, RequestPermissionLikeDialog.class);
            requestPermissionIntent.putExtra("screen_type", "1");
            startActivity(requestPermissionIntent);
        }
    }

    /**
     * With false this does nothing. With true, rootLayout fades out over 100 ms while progressBar
     * fades in and grows from 0.8 to 1.0 scale; scaleY and alpha run for 300 ms, and scaleX keeps
     * the animator's default duration. The end listener then hands off to handler message 1 for
     * the second stage.
     */
    private void startLockAnim(boolean isInitDevice) {
        if (isInitDevice) {
            final PathInterpolator rootViewInterpolator = new PathInterpolator(0.25f, 0.05f, 0.25f, 1.0f);
            ObjectAnimator objectAnimator = new ObjectAnimator();
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(this.rootLayout, "alpha", 1.0f, 0.0f);
            objectAnimator2.setInterpolator(rootViewInterpolator);
            objectAnimator2.setDuration(100L);
            final PathInterpolator lockViewInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
            ObjectAnimator objectAnimator3 = new ObjectAnimator();
            ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(this.progressBar, "alpha", 0.0f, 1.0f);
            objectAnimator4.setInterpolator(lockViewInterpolator);
            objectAnimator4.setDuration(300L);
            ObjectAnimator objectAnimator5 = new ObjectAnimator();
            ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(this.progressBar, "scaleX", 0.8f, 1.0f);
            objectAnimatorScaleX.setInterpolator(lockViewInterpolator);
            ObjectAnimator objectAnimator6 = new ObjectAnimator();
            ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(this.progressBar, "scaleY", 0.8f, 1.0f);
            objectAnimatorScaleY.setInterpolator(lockViewInterpolator);
            objectAnimatorScaleY.setDuration(300L);
            ObjectAnimator rootViewObjectAnimator = objectAnimator2;
            AnimatorSet animatorSet = new AnimatorSet();
            // Stored in the field so onDestroy can cancel it.
            this.animatorSet = animatorSet;
            animatorSet.playTogether(rootViewObjectAnimator, objectAnimator4, objectAnimatorScaleX, objectAnimatorScaleY);
            this.animatorSet.start();
            // Adding the listener right after start still catches the end, because the end comes
            // on a later animation frame.
            this.animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    LockScreenWidgetActivity.this.handler.sendEmptyMessage(1);
                }
            });
            // Shown at the start so the fade-in and scale-in are visible.
            if (this.progressBar != null) {
                this.progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only a granted permission triggers the animation; false leaves the views as they are.
     */
    public final void setInitPermission(boolean z) {
        DevicePowerUtils.logDebugDevicePower(TAG, "setInitPermission :" + z);
        if (z) {
            startLockAnim(z);
        }
    }

    /**
     * Finds the first device whose type equals lock_jump_type and shows its page, i / 3, because
     * each page holds three devices. For example, index 4 gives page 1, and indexes 0 to 2 give
     * page 0. With no match the pager stays put and lock_jump_type keeps its value.
     */
    public final void setLockScreenJumpPosition() {
        if (this.lock_jump_type == 0) {
            return;
        }
        for (int i = 0; i < this.deviceList.size(); i++) {
            if (this.deviceList.get(i).getType() == this.lock_jump_type) {
                DevicePowerUtils.logDebugDevicePower(TAG, i + "    setLockScreenJumpPosition -> " + this.lock_jump_type);
                this.lock_jump_type = 0;
                if (i > 2) {
                    this.viewPager.setCurrentItem(i / 3, true);
                } else {
                    this.viewPager.setCurrentItem(0, true);
                }
                return;
            }
        }
    }

    /**
     * Collects the LockScreenAdapter of each page's RecyclerView by pager child index, then gives
     * each adapter its slice of deviceList. With 7 devices and 3 pages, the slices are devices
     * 0–2, 3–5 and 6. With three devices or fewer, only the first adapter is filled, with all of
     * them, and the pager returns to page 0.
     */
    public final void setViewPageChildView() {
        if (this.viewPageAdapter != null) {
            DevicePowerUtils.logDebugDevicePower(TAG, "setViewPageChildView");
            ArrayList arrayList = new ArrayList();
            ArrayList arrayList2 = new ArrayList();
            int count = this.viewPageAdapter.getCount();
            for (int i = 0; i < count; i++) {
                RecyclerView childAt = (RecyclerView) this.viewPager.getChildAt(i);
                if (childAt != null) {
                    LockScreenAdapter lockScreenAdapter = (LockScreenAdapter) childAt.getAdapter();
                    ArrayList arrayList3 = new ArrayList();
                    arrayList.add(lockScreenAdapter);
                    arrayList2.add(arrayList3);
                }
            }
            if (this.deviceList.size() <= 3) {
                this.viewPager.setCurrentItem(0, true);
                // No child pages attached means there is no adapter to update.
                if (arrayList2.size() > 0) {
                    List list = (List) arrayList2.get(0);
                    for (int i2 = 0; i2 < Math.min(this.deviceList.size(), 3); i2++) {
                        list.add(this.deviceList.get(i2));
                    }
                    ((LockScreenAdapter) arrayList.get(0)).updateDevices(list);
                    return;
                }
                return;
            }
            for (int i3 = 0; i3 < arrayList2.size(); i3++) {
                List list2 = (List) arrayList2.get(i3);
                int max = 0;
                // max counts the devices added to this page, so the loop stops after three or at
                // the end of the list.
                for (int i4 = i3 * 3; i4 < this.deviceList.size() && max <= 2; i4++) {
                    list2.add(this.deviceList.get(i4));
                    max++;
                }
                ((LockScreenAdapter) arrayList.get(i3)).updateDevices(list2);
            }
        }
    }

    /**
     * Page count is the ceiling of size / 3, with a minimum of 1. For example, 7 devices give 3
     * pages, 6 give 2, and 0 give 1. The adapter is notified so the pager rebuilds its pages.
     */
    public final void setViewPageCount() {
        DevicePowerUtils.logDebugDevicePower(TAG, "setViewPageCount");
        if (this.deviceList.size() > 3) {
            if (this.deviceList.size() % 3 == 0) {
                this.viewPageAdapter.setViewCount(this.deviceList.size() / 3);
            } else {
                this.viewPageAdapter.setViewCount((this.deviceList.size() / 3) + 1);
            }
        } else {
            this.viewPageAdapter.setViewCount(1);
        }
        this.viewPageAdapter.notifyDataSetChanged();
    }

    /**
     * Pages exist only when there are more than three devices. The count is recomputed first so
     * the target page exists, then the pager moves one page up or down; ViewPager clamps a target
     * outside 0..count-1. Slices and arrow states are refreshed afterwards.
     */
    public final void scrollViewPage(boolean lockUp) {
        if (this.deviceList.size() > 3) {
            setViewPageCount();
            int page = this.viewPager.getCurrentItem();
            if (lockUp) {
                int lockUpPage = page - 1;
                this.viewPager.setCurrentItem(lockUpPage, true);
                DevicePowerUtils.logDebugDevicePower(TAG, "lock_up ->" + lockUpPage);
            } else {
                int lockDownPage = page + 1;
                this.viewPager.setCurrentItem(lockDownPage, true);
                DevicePowerUtils.logDebugDevicePower(TAG, "lock_down ->" + lockDownPage);
            }
            setViewPageChildView();
            setViewStatus(false);
            return;
        }
        DevicePowerUtils.logDebugDevicePower(TAG, "currently only one page ");
    }

    /**
     * The argument is only logged; the arrows depend on the device count and the current page. For
     * example, with 3 pages, page 0 shows only down, page 1 shows both and page 2 shows only up. 0
     * is VISIBLE and 4 is INVISIBLE, so a hidden arrow still keeps its space.
     */
    public final void setViewStatus(boolean isEmptyDevice) {
        DevicePowerUtils.logDebugDevicePower(TAG, "setViewStatus :isEmpty -> " + isEmptyDevice);
        int itemCount = this.viewPager.getAdapter().getCount();
        int currentItem = this.viewPager.getCurrentItem();
        DevicePowerUtils.logDebugDevicePower(TAG, "setViewStatus -> itemCount：" + itemCount);
        DevicePowerUtils.logDebugDevicePower(TAG, "setViewStatus -> currentItem：" + currentItem);
        if (this.deviceList.size() <= 3) {
            if (this.vp_lock_up != null) {
                this.vp_lock_up.setVisibility(4);
            }
            if (this.downButton != null) {
                this.downButton.setVisibility(4);
            }
        } else {
            int lastPosition = itemCount - 1;
            // lastPosition != 0 leaves out the single-page case, where the first page is also the
            // last.
            if (lastPosition != 0 && lastPosition == currentItem) {
                if (this.vp_lock_up != null) {
                    this.vp_lock_up.setVisibility(0);
                }
                if (this.downButton != null) {
                    this.downButton.setVisibility(4);
                }
            } else {
                if (currentItem == 0) {
                    if (this.vp_lock_up != null) {
                        this.vp_lock_up.setVisibility(4);
                    }
                    if (this.downButton != null) {
                        this.downButton.setVisibility(0);
                    }
                } else if (lastPosition != currentItem && lastPosition != 0) {
                    if (this.vp_lock_up != null) {
                        this.vp_lock_up.setVisibility(0);
                    }
                    if (this.downButton != null) {
                        this.downButton.setVisibility(0);
                    }
                }
            }
        }
    }

    /**
     * The isBound guard means that when onStop and onDestroy both call this, only the first call
     * unbinds. The fold callback and the service's lockChangeListener are detached before the
     * binder reference is dropped. If unbindService throws, the error is logged and isBound stays
     * true.
     */
    public final void unbindWidgetLauncherService() {
        DevicePowerUtils.logDebug(TAG, "unbindWidgetLauncherService");
        if (this.isBound) {
            DevicePowerUtils.logDebug(TAG, "unbindWidgetLauncherService");
            try {
                unbindService(this.serviceConnection);
                if (this.monitorService != null) {
                    if (this.serviceCallback != null) {
                        this.monitorService.unregisterServiceBindListener(this.serviceCallback);
                    }
                    this.monitorService.getService().lockChangeListener = null;
                }
                this.isBound = false;
                this.monitorService = null;
            } catch (Exception e) {
                androidx.appcompat.app.LogHelper.logError("unbindWidgetLauncherService: e->", e, TAG);
            }
        }
    }

    @Override // android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        DevicePowerUtils.logDebugDevicePower(TAG, "onCreate");
        // The layout must be set before any findViewById below.
        setContentView(2131427370);
        handleIntent(getIntent());
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.widget.permission_result");
            intentFilter.addAction("com.widget.lock.type");
            this.lockScreenWidgetReceiver = new LockScreenWidgetReceiver();
            // Registration failures are logged so the activity still opens, just without broadcast
            // handling.
            BroadcastReceiverCompat.registerReceiverCompat(this, this.lockScreenWidgetReceiver, intentFilter);
        } catch (Exception e) {
            DevicePowerUtils.logDebugDevicePower(TAG, "registerReceiver failed.e->" + e);
        }
        // deviceList is filled before the adapter is built with it and before any page math runs.
        DeviceUtil.mergeDeviceList(DeviceManager.getInstance().getDevices(), this.deviceList);
        DevicePowerUtils.logDebugDevicePower(TAG, "initView :deviceList ->" + this.deviceList);
        this.vp_root_layout = (LinearLayout) findViewById(2131230978);
        this.progressBar = (ProgressBar) findViewById(2131230961);
        this.seekBar = (SeekBar) findViewById(2131230901);
        this.rootLayout = (RelativeLayout) findViewById(2131230920);
        this.rl = (RelativeLayout) findViewById(R.id.rl);
        this.viewPager = (NoScrollViewPager) findViewById(2131231067);
        this.downButton = (ImageView) findViewById(R.id.vp_lock_down);
        this.vp_lock_up = (ImageView) findViewById(R.id.vp_lock_up);
        DevicePowerUtils.setViewNightMode(this.seekBar, 0);
        // The progress bar's style method is looked up by reflection
        try {
            Class<?> progressBarClass = this.progressBar.getClass();
            // If the lookup or call fails, the exception is logged and the bar keeps its normal
            // style.
            if (this.setVigourStyle == null) {
                this.setVigourStyle = progressBarClass.getDeclaredMethod("setVigourStyle", boolean.class);
            }
            this.setVigourStyle.invoke(this.progressBar, Boolean.TRUE);
        } catch (Exception e) {
            DevicePowerUtils.logDebugDevicePower(TAG, "initView :progress ->" + this.deviceList);
        }
        this.revealInterpolator = new PathInterpolator(0.28f, 0.6f, 0.2f, 1.0f);
        this.scrollInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
        ViewPageAdapter adapter = new ViewPageAdapter(this.deviceList, this);
        this.viewPageAdapter = adapter;
        this.viewPager.setAdapter(adapter);
        this.viewPager.setCurrentItem(0, true);
        // Keeps up to ten pages on each side alive, so the index-based child lookups in
        // setViewPageChildView and onPageScrolled find views for pages not on screen.
        this.viewPager.setOffscreenPageLimit(10);
        this.viewPager.addOnPageChangeListener(this.pageChangeListener);
        this.viewPager.setPageTransformer(true, new WidgetListener(this, 1));
        FixedDurationScroller scroller = new FixedDurationScroller(this);
        NoScrollViewPager pager = this.viewPager;
        // Swap in the custom scroller through the pager's scroller field
        try {
            // mScroller is ViewPager's private scroller field; replacing it makes smooth
            // setCurrentItem scrolls use FixedDurationScroller, and if reflection fails the stock
            // scroller stays.
            Field declaredField = ViewPager.class.getDeclaredField("mScroller");
            declaredField.setAccessible(true);
            declaredField.set(pager, scroller);
        } catch (Exception e) {
            androidx.appcompat.app.LogHelper.logError("init ViewPager.class.getDeclaredField(mScroller) error.e->", e,
                    "ViewPagerScroller");
        }
        // All three clickable views go through onClick.
        this.rl.setOnClickListener(this);
        this.vp_lock_up.setOnClickListener(this);
        this.downButton.setOnClickListener(this);
    }

    @Override // android.app.Activity
    public void onDestroy() {
        super.onDestroy();
        DevicePowerUtils.logDebugDevicePower(TAG, "onDestroy");
        // Cancel before the views go away so no animator keeps updating them.
        if (this.animatorSet != null) {
            this.animatorSet.cancel();
            this.animatorSet = null;
        }
        if (this.handler != null) {
            this.handler = null;
        }
        try {
            // Wrapped in try because unregistering can throw, for example when registration failed
            // in onCreate.
            BroadcastReceiverCompat.unregisterReceiverCompat(this, this.lockScreenWidgetReceiver);
        } catch (Exception e) {
            DevicePowerUtils.logDebugDevicePower(TAG, "unregisterReceiver failed.e->" + e);
        }
        // Also unbinds here in case onStop did not already release the binding.
        unbindWidgetLauncherService();
    }

    @Override // android.app.Activity
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Allows one more delayed permission prompt on the next onResume and reports the new
        // widget tap.
        this.isFirstRequestPermission = true;
        handleIntent(intent);
    }

    @Override // android.app.Activity
    public void onPause() {
        super.onPause();
        DevicePowerUtils.logDebugDevicePower(TAG, "LockScreenWidgetActivity onPause");
        if (this.monitorService != null) {
            // Marks this screen inactive with the service, mirroring the active call in onResume.
            this.monitorService.notifyActiveOrInActive(1, false);
        }
        // From here until onRestart, jump-type broadcasts are accepted.
        this.isPause = true;
    }

    @Override // android.app.Activity
    public void onRestart() {
        super.onRestart();
        DevicePowerUtils.logDebugDevicePower(TAG, "onRestart");
        this.isPause = false;
    }

    @Override // android.app.Activity
    public void onResume() {
        super.onResume();
        DevicePowerUtils.logDebugDevicePower(TAG, "onResume service: " + this.monitorService + ",isFirstRequestPermission:" + this.isFirstRequestPermission);
        // The prompt is posted 200 ms later and at most once per intent; it is skipped if handler
        // has already been cleared.
        if (this.isFirstRequestPermission && !BluetoothUtils.hasBluetoothConnectPermission(this)) {
            this.isFirstRequestPermission = false;
            if (this.handler != null) {
                this.handler.postDelayed(new DelayedActionRunnable(this, 0), 200L);
            }
        }
        // Refreshes the arrows every time the activity comes to the front.
        setViewStatus(this.deviceList.size() == 0);
        DevicePowerUtils.logDebugDevicePower(TAG, "isShowPermissionAnimation :" + this.mIsShowPermission);
        if (this.mIsShowPermission) {
            setInitPermission(BluetoothUtils.hasBluetoothConnectPermission(this));
        }
        // An existing binder only needs to be told the screen is active again; otherwise the
        // service is bound below.
        if (this.monitorService != null) {
            this.monitorService.notifyActiveOrInActive(1, true);
            return;
        }
        DevicePowerUtils.logDebug(TAG, "connectLockScreenWidgetActivityService mIsBind->" + this.isBound);
        Intent serviceIntent = new Intent();
        // Explicit intent naming the service class and package, plus the action that asks for the
        // lock binder.
        serviceIntent.setClassName("com.vivo.devicepower", "com.vivo.devicepower.service.DeviceBatteryMonitorService");
        serviceIntent.setPackage("com.vivo.devicepower");
        serviceIntent.setAction("com.vivo.devicepower.lock_bind_service");
        try {
            // Set as soon as the bind starts, so an unbind before onServiceConnected releases it.
            this.isBound = bindService(serviceIntent, this.serviceConnection, 1);
        } catch (Exception e) {
            androidx.appcompat.app.LogHelper.logError("connectLockScreenWidgetActivityService, e = ", e, TAG);
            this.isBound = false;
        }
    }

    @Override // android.app.Activity
    public void onStart() {
        super.onStart();
        DevicePowerUtils.logDebugDevicePower(TAG, "onStart");
    }

    @Override // android.app.Activity
    public void onStop() {
        super.onStop();
        DevicePowerUtils.logDebugDevicePower(TAG, "onStop");
        // Unbinding on every stop clears monitorService, so the next onResume binds again.
        unbindWidgetLauncherService();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // rl asks for permission; the up and down arrows scroll and report button "1" or "0".
        int id = v.getId();
        if (id == R.id.rl) {
            requestPermissionIfNeeded();
        } else if (id == R.id.vp_lock_up) {
            scrollViewPage(true);
            reportLockButtonClick("1");
        } else if (id == R.id.vp_lock_down) {
            scrollViewPage(false);
            reportLockButtonClick("0");
        }
    }

    /**
     * Uploads event A800|10004 with only the "button" key, clearing the shared map around it.
     */
    public final void reportLockButtonClick(String str) {
        this.vcodeParam.clear();
        this.vcodeParam.put("button", str);
        VCodeUtils.uploadVCodeEvent("A800|10004", this.vcodeParam);
        this.vcodeParam.clear();
    }

    /**
     * Runs on the main looper. Message 1 arrives when the entry animation ends and starts a 300 ms
     * cross-fade of rl out and vp_root_layout in.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                PathInterpolator launcherInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
                ObjectAnimator launcherAnim = ObjectAnimator.ofFloat(LockScreenWidgetActivity.this.rl, "alpha", 1.0f, 0.0f);
                launcherAnim.setInterpolator(launcherInterpolator);
                PathInterpolator lockInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
                ObjectAnimator lockAnim = ObjectAnimator.ofFloat(LockScreenWidgetActivity.this.vp_root_layout, "alpha", 0.0f, 1.0f);
                lockAnim.setInterpolator(lockInterpolator);
                LockScreenWidgetActivity.this.animatorSet = new AnimatorSet();
                LockScreenWidgetActivity.this.animatorSet.playTogether(launcherAnim, lockAnim);
                LockScreenWidgetActivity.this.animatorSet.setDuration(300L);
                LockScreenWidgetActivity.this.animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override // android.animation.Animator.AnimatorListener
                    public void onAnimationStart(Animator animation, boolean isReverse) {
                        // Made visible at the start so its fade-in can be seen.
                        if (LockScreenWidgetActivity.this.vp_root_layout != null) {
                            LockScreenWidgetActivity.this.vp_root_layout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override // android.animation.Animator.AnimatorListener
                    public void onAnimationEnd(Animator animation, boolean isReverse) {
                        if (LockScreenWidgetActivity.this.rl != null) {
                            // 8 is GONE, so the faded rl leaves the layout and takes no more taps.
                            LockScreenWidgetActivity.this.rl.setVisibility(8);
                        }
                    }
                });
                LockScreenWidgetActivity.this.animatorSet.start();
            }
        }
    };

    /**
     * Registered with the binder on connect and unregistered in unbindWidgetLauncherService.
     */
    public FoldStatusManager.FoldStatusListener serviceCallback = new FoldStatusHandler(this, 0);
    /**
     * The service connection hands this activity to WidgetListener, which feeds it new lists.
     */
    public abstract class LockScreenDeviceListener implements ServiceConnection {
        /**
         * Exposes the outer activity to code that receives this connection object, such as the
         * WidgetListener built in onServiceConnected.
         */
        public final LockScreenWidgetActivity activity = LockScreenWidgetActivity.this;
    }

    public final ServiceConnection serviceConnection = new LockScreenDeviceListener() {
        @Override // android.content.ServiceConnection
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LockScreenWidgetActivity.this.isBound = true;
            DevicePowerUtils.logDebug(LockScreenWidgetActivity.TAG, "onServiceConnected service: " + iBinder);
            try {
                // Any other binder type is ignored, leaving monitorService null.
                if (iBinder instanceof DeviceBatteryMonitorService.LockBinder) {
                    LockScreenWidgetActivity.this.monitorService = (DeviceBatteryMonitorService.LockBinder) iBinder;
                    // Order matters: the service is first marked active, then given the lock
                    // change listener, then the fold callback is registered.
                    LockScreenWidgetActivity.this.monitorService.notifyActiveOrInActive(1, true);
                    LockScreenWidgetActivity.this.monitorService.getService().lockChangeListener = new WidgetListener(this, 2);
                    LockScreenWidgetActivity.this.monitorService.registerServiceBindListener(LockScreenWidgetActivity.this.serviceCallback);
                }
            } catch (Exception e) {
                androidx.appcompat.app.LogHelper.logError("onServiceConnected: e->", e, LockScreenWidgetActivity.TAG);
            }
        }

        @Override // android.content.ServiceConnection
        public void onServiceDisconnected(ComponentName componentName) {
            DevicePowerUtils.logDebug(LockScreenWidgetActivity.TAG, "onServiceDisconnected");
            LockScreenWidgetActivity.this.isBound = false;
            if (LockScreenWidgetActivity.this.monitorService != null) {
                LockScreenWidgetActivity.this.monitorService.getService().lockChangeListener = null;
                LockScreenWidgetActivity.this.monitorService = null;
            }
        }

        @Override // android.content.ServiceConnection
        public void onBindingDied(ComponentName name) {
            DevicePowerUtils.logDebug(LockScreenWidgetActivity.TAG, "onBindingDied: Component->" + name);
        }
    };
    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
        public void onPageScrollStateChanged(int state) {
        }

        // Cross-fades the current page and the next one while scrolling
        @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
        public void onPageScrolled(int i, float v, int i1) {
            // i is the page at the left of the scroll and v is the offset from 0 to 1, passed
            // through scrollInterpolator. For example, v = 0.5 maps to 0.5 on this symmetric
            // curve, so both pages are at half alpha; at v = 0 the left page is fully opaque and
            // the right page is clear.
            View left = LockScreenWidgetActivity.this.viewPager.getChildAt(i);
            float effectValue = LockScreenWidgetActivity.this.scrollInterpolator.getInterpolation(v);
            if (left != null) {
                left.setAlpha(1.0f - effectValue);
            }
            View right = LockScreenWidgetActivity.this.viewPager.getChildAt(i + 1);
            if (right != null) {
                right.setAlpha(effectValue);
            }
        }

        @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
        public void onPageSelected(int i) {
        }
    };
}
