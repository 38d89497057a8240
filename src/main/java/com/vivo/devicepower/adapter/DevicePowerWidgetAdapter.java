/*
 * Fills a fixed grid of four cells with accessory battery status: icon, power bar, percentage
 * text, charging mark and a spoken description. getItemCount always reports four, and
 * getItemViewType makes positions inside the device list into device cells and the rest into blank
 * placeholders. onCreateViewHolder inflates the matching layout and hands the holder its parent.
 * onBindViewHolder resizes each holder to a quarter of that parent, hides position 0, and draws
 * the cell from shared state. That state is the white-type and minimalist flags plus the tinted
 * layered drawables that setMinimalistColor must build before minimalist binding can show them.
 */
package com.vivo.devicepower.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.devicepower.R;
import com.vivo.devicepower.model.Device;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.device.DevicePowerUtils;
import app.device.DeviceUtils;


import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * 蓝牙电池微件适配器
 */
public class DevicePowerWidgetAdapter extends RecyclerView.Adapter<DevicePowerWidgetAdapter.ViewHolder> {
    /**
     * Log tag passed to every DevicePowerUtils.logDebug call in the adapter; the holder base class
     * logs under the same literal text.
     */
    private final String TAG = "DevicePowerWidgetAdapter";
    // 固定展示的条目数
    private static final int DISPLAY_VIEW_COUNT = 4;
    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder: DEVICE_VIEW for
     * positions that have a list entry, BLANK_VIEW for the placeholder cells after them.
     */
    public static final int DEVICE_VIEW = 0;
    public static final int BLANK_VIEW = 1;

    /**
     * Starts empty so size checks work when the constructor gets null; otherwise it is the
     * caller's list itself, assigned by reference, so changes made to it outside show up on the
     * next bind.
     */
    private List<Device> mDeviceList = new ArrayList<>();

    /**
     * Taken from the application context so the adapter does not hold the caller's context; used
     * only to read the display rotation.
     */
    private WindowManager mWindowManager;

    /**
     * In normal mode, picks the light or dark variant of each icon, bar and text color; minimalist
     * mode ignores it for icons and uses the custom colors instead.
     */
    private boolean mIsWhiteType;
    /**
     * When true, binding uses the tinted drawables and colors stored by setMinimalistColor instead
     * of fixed light or dark resources.
     */
    private boolean mIsMinimalistMode;
    /**
     * Cached minimalist drawables; each stays null until setMinimalistColor runs with a non-null
     * context, so minimalist binding before that sets a null image.
     */
    private Drawable mBluetoothMinimalistDrawable;
    private Drawable mBlankDeviceDrawable;
    private Drawable mBlankPowerProgressDrawable;
    /**
     * Layered device icons, rebuilt on every setMinimalistColor call; one instance of each is
     * shared by every cell that shows that device type.
     */
    private LayerDrawable mWatchLayer;
    private LayerDrawable mWristBandLayer;
    private LayerDrawable mEarphoneBoxLayer;
    private LayerDrawable mTwsLeftLayer;
    private LayerDrawable mTwsRightLayer;
    private LayerDrawable mWirelessEarphoneLayer;
    /**
     * Minimalist colors: main tints the foreground layers and text, auxiliary tints base layers
     * and blank cells, background tints the third layer where one exists.
     */
    private int mMainColor;
    private int mAuxiliaryColor;
    private int mBackgroundColor;

    /**
     * Optional; when null, clicks on a cell do nothing.
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * A null deviceList keeps the empty default, so every visible position becomes a blank cell.
     */
    public DevicePowerWidgetAdapter(Context context, List<Device> deviceList, boolean isWhiteType) {
        if (deviceList != null) {
            mDeviceList = deviceList;
        }
        mIsWhiteType = isWhiteType;

        // 获取WindowManager
        mWindowManager = (WindowManager) context.getApplicationContext().
                getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Works out the orientation and passes it to the holder, whose override resizes the cell; with
     * no window manager or display it returns and the cell keeps its current size.
     */
    private void checkConfigurationChange(Context context, ViewHolder viewHolder, int index) {
        if (mWindowManager != null && mWindowManager.getDefaultDisplay() != null) {
            int rotation = mWindowManager.getDefaultDisplay().getRotation();
            // Only the two quarter-turn rotations count as horizontal; ROTATION_0 and ROTATION_180
            // give false.
            boolean isHorizontal = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
            DevicePowerUtils.logDebug(TAG, "checkConfigurationChange position: " +
                    index + ",viewHolder->" + viewHolder);
            viewHolder.onConfigurationChanged(context, isHorizontal);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mDeviceList.size()) {
            return DEVICE_VIEW;
        } else {
            return BLANK_VIEW;
        }
    }

    /**
     * Only stores the flag; cells already on screen keep their look until they are bound again.
     */
    public void setIsMinimalistMode(boolean isMinimalistMode) {
        mIsMinimalistMode = isMinimalistMode;
    }

    /**
     * Same as the minimalist setter: the new light or dark choice applies from the next
     * onBindViewHolder.
     */
    public void setIsWhiteType(boolean isWhiteType) {
        mIsWhiteType = isWhiteType;
    }

    /**
     * Stores the three colors and rebuilds every minimalist icon from them, so it must be called
     * again after any color change. With a null context the colors are still updated but the old
     * drawables stay.
     */
    public void setMinimalistColor(Context context, int mainColor, int auxiliaryColor, int backgroundColor) {
        mMainColor = mainColor;
        mAuxiliaryColor = auxiliaryColor;
        mBackgroundColor = backgroundColor;

        if (context == null) {
            return;
        }
        // 手表
        Drawable layerWatch1 = context.getDrawable(R.drawable.vivo_accessory_large_icon_watch)
                .mutate();
        // mutate() before setTint gives this instance its own state, so the tint does not reach
        // other users of the same resource.
        layerWatch1.setTint(mAuxiliaryColor);
        Drawable layerWatch2 = context.getDrawable(R.drawable.vivo_accessory_large_icon_watch_0)
                .mutate();
        layerWatch2.setTint(mMainColor);
        Drawable layerWatch3 = context.getDrawable(R.drawable.vivo_accessory_large_icon_watch_1)
                .mutate();
        layerWatch3.setTint(mBackgroundColor);
        // Layers draw in array order: the auxiliary-tinted base first, the main-tinted part over
        // it, and the background-tinted part on top.
        mWatchLayer = new LayerDrawable(new Drawable[]{layerWatch1, layerWatch2, layerWatch3});

        // 手环
        Drawable layerWristBand1 = context.getDrawable(R.drawable.vivo_accessory_large_icon_watch_band)
                .mutate();
        layerWristBand1.setTint(mAuxiliaryColor);
        Drawable layerWristBand2 = context.getDrawable(R.drawable.vivo_accessory_large_icon_watch_band_0)
                .mutate();
        layerWristBand2.setTint(mMainColor);
        // The band icon has only two layers, so the background color is not used for it.
        mWristBandLayer = new LayerDrawable(new Drawable[]{layerWristBand1, layerWristBand2});

        // 左耳
        Drawable layerTwsLeft1 = context.getDrawable(R.drawable.vivo_accessory_large_icon_earphone_left)
                .mutate();
        layerTwsLeft1.setTint(mAuxiliaryColor);
        Drawable layerTwsLeft2 = context.getDrawable(R.drawable.vivo_accessory_large_icon_earphone_left_0)
                .mutate();
        layerTwsLeft2.setTint(mMainColor);
        mTwsLeftLayer = new LayerDrawable(new Drawable[]{layerTwsLeft1, layerTwsLeft2});

        // 右耳
        Drawable layerTwsRight1 = context.getDrawable(R.drawable.vivo_accessory_large_icon_earphone_right)
                .mutate();
        layerTwsRight1.setTint(mAuxiliaryColor);
        Drawable layerTwsRight2 = context.getDrawable(R.drawable.vivo_accessory_large_icon_earphone_right_0)
                .mutate();
        layerTwsRight2.setTint(mMainColor);
        mTwsRightLayer = new LayerDrawable(new Drawable[]{layerTwsRight1, layerTwsRight2});

        // 耳机盒
        Drawable layerEarphoneBox1 = context.getDrawable(R.drawable.vivo_accessory_large_icon_earphone_box)
                .mutate();
        layerEarphoneBox1.setTint(mAuxiliaryColor);
        Drawable layerEarphoneBox2 = context.getDrawable(R.drawable.vivo_accessory_large_icon_earphone_box_0)
                .mutate();
        layerEarphoneBox2.setTint(mMainColor);
        Drawable layerEarphoneBox3 = context.getDrawable(R.drawable.vivo_accessory_large_icon_earphone_box_1)
                .mutate();
        layerEarphoneBox3.setTint(mBackgroundColor);
        // Like the watch, the box icon has a third layer tinted with the background color.
        mEarphoneBoxLayer = new LayerDrawable(new Drawable[]{layerEarphoneBox1, layerEarphoneBox2, layerEarphoneBox3});

        // 无线耳机
        Drawable layerWirelessEarphone1 = context.getDrawable(R.drawable.vivo_accessory_large_icon_wireless_earphone)
                .mutate();
        layerWirelessEarphone1.setTint(mAuxiliaryColor);
        Drawable layerWirelessEarphone2 = context.getDrawable(R.drawable.vivo_accessory_large_icon_wireless_earphone_0)
                .mutate();
        layerWirelessEarphone2.setTint(mMainColor);
        mWirelessEarphoneLayer = new LayerDrawable(new Drawable[]{layerWirelessEarphone1, layerWirelessEarphone2});

        // 其他蓝牙设备
        mBluetoothMinimalistDrawable = context.getDrawable(R.mipmap.vivo_accessory_minimalist_icon_bluetooth)
                .mutate();
        // Generic fallback icon for the Bluetooth device type, tinted as one piece with the main
        // color.
        mBluetoothMinimalistDrawable.setTint(mMainColor);

        // 空白项的图标及进度条
        mBlankDeviceDrawable = context.getDrawable(R.mipmap.vivo_accessory_large_default_icon);
        // Default icon for empty cells, tinted with the auxiliary color so placeholders look muted
        // next to real devices.
        mBlankDeviceDrawable.setTint(mAuxiliaryColor);

        mBlankPowerProgressDrawable = context.getDrawable(R.drawable.vivo_accessory_minimalist_bar_c);
        // Bar used by blank cells in minimalist mode; binding later sets its progress to 100 so
        // the whole track shows in the auxiliary color.
        mBlankPowerProgressDrawable.setTint(mAuxiliaryColor);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Binds one of the four cells. It resizes the cell, hides position 0, then fills a device cell
     * or a blank cell. It reads only the flags and drawables already stored, so setters must run
     * before the bind they should affect.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        DevicePowerUtils.logDebug(TAG, "onBindViewHolder: position->" + position +
                ",mDeviceList.size()->" + mDeviceList.size());

        // Without a context nothing below can load resources, so the cell is left as it was.
        if (holder == null || holder.itemView == null || holder.itemView.getContext() == null) {
            return;
        }

        Context context = holder.itemView.getContext();
        DevicePowerUtils.adjustDensityDpi(context);

        // Runs on every bind, not only on rotation, so each cell's size is recomputed from the
        // current parent size.
        checkConfigurationChange(context, holder, position);

        // 第一项 需要隐藏View
        if (position == 0) {
            if (null != holder && null != holder.itemView) {
                // Position 0 is removed from the layout and nothing else is bound. List index 0 is
                // therefore never shown, and with four items only positions 1 to 3 appear. For
                // example, a two-entry list gives position 1 as a device cell and positions 2 and
                // 3 as blank cells.
                holder.itemView.setVisibility(View.GONE);
            }
            return;
        } else {
            DevicePowerUtils.logDebug(TAG, "holder.itemView.parent: " + holder.itemView.getParent());
            if (null != holder && null != holder.itemView) {
                // Holders are recycled, so one hidden at position 0 must be made visible again
                // when reused elsewhere.
                holder.itemView.setVisibility(View.VISIBLE);
            }
        }

        // The lambda captures the position of this bind; the listener receives the adapter
        // position, including the offset caused by the hidden first cell.
        holder.itemView.setOnClickListener(view -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, position);
            }
        });

        // getItemViewType returns DEVICE_VIEW only when position < size, so the get below stays in
        // bounds. The size check guards the case where a device holder arrives with an empty list.
        if (holder instanceof DeviceViewHolder && mDeviceList.size() > 0) {
            Device device = mDeviceList.get(position);
            // A null entry returns early, leaving the recycled views with the previous device's
            // content.
            if (device == null) {
                return;
            }

            // 获取当前的设备类型
            String deviceType = "";
            // The type code picks the icon and the spoken type label. A code matching no case
            // changes neither, so the icon keeps whatever the recycled view last showed and the
            // label stays empty.
            switch (device.getType()) {
                case 20: {
                    ImageView accessoryImage_watch = ((DeviceViewHolder) holder).deviceImageView;
                    if (null == accessoryImage_watch) {
                        return;
                    }

                    if (!mIsMinimalistMode) {
                        accessoryImage_watch.setImageResource(mIsWhiteType ?
                                R.drawable.vivo_accessory_large_icon_light_watch : R.drawable.vivo_accessory_large_icon_dark_watch);
                    } else {
                        // Minimalist mode uses the shared tinted watch layer built by
                        // setMinimalistColor.
                        accessoryImage_watch.setImageDrawable(mWatchLayer);
                    }
                    deviceType = context.getString(R.string.vivo_accessory_precentage_watch);
                    break;
                }
                case 30: {
                    ImageView accessoryImage_band = ((DeviceViewHolder) holder).deviceImageView;
                    if (null == accessoryImage_band) {
                        return;
                    }

                    if (!mIsMinimalistMode) {
                        accessoryImage_band.setImageResource(mIsWhiteType ?
                                R.drawable.vivo_accessory_large_icon_light_watch_band :
                                R.drawable.vivo_accessory_large_icon_dark_watch_band);
                    } else {
                        accessoryImage_band.setImageDrawable(mWristBandLayer);
                    }
                    // This branch sets no type label, so the band's spoken description starts
                    // directly with the device name.
                    break;
                }
                // Codes 50 and 60 share the left earphone icon and label; the right earphone and
                // box cases below pair their codes the same way.
                case 50:
                case 60: {
                    ImageView accessoryImage_tWS_left = ((DeviceViewHolder) holder).deviceImageView;
                    if (null == accessoryImage_tWS_left) {
                        return;
                    }

                    if (!mIsMinimalistMode) {
                        accessoryImage_tWS_left.setImageResource(mIsWhiteType ?
                                R.drawable.vivo_accessory_large_icon_light_earphone_left :
                                R.drawable.vivo_accessory_large_icon_dark_earphone_left);
                    } else {
                        accessoryImage_tWS_left.setImageDrawable(mTwsLeftLayer);
                    }
                    deviceType = context.getString(R.string.vivo_accessory_precentage_left_earphone);
                    break;
                }
                case 51:
                case 61: {
                    ImageView accessoryImage_tWS_right = ((DeviceViewHolder) holder).deviceImageView;
                    if (null == accessoryImage_tWS_right) {
                        return;
                    }

                    if (!mIsMinimalistMode) {
                        accessoryImage_tWS_right.setImageResource(mIsWhiteType ?
                                R.drawable.vivo_accessory_large_icon_light_earphone_right :
                                R.drawable.vivo_accessory_large_icon_dark_earphone_right);
                    } else {
                        accessoryImage_tWS_right.setImageDrawable(mTwsRightLayer);
                    }
                    deviceType = context.getString(R.string.vivo_accessory_precentage_right_earphone);
                    break;
                }
                case 52:
                case 62: {
                    ImageView accessoryImage_tWS_box = ((DeviceViewHolder) holder).deviceImageView;
                    if (null == accessoryImage_tWS_box) {
                        return;
                    }

                    if (!mIsMinimalistMode) {
                        accessoryImage_tWS_box.setImageResource(mIsWhiteType ?
                                R.drawable.vivo_accessory_large_icon_light_earphone_box :
                                R.drawable.vivo_accessory_large_icon_dark_earphone_box);
                    } else {
                        accessoryImage_tWS_box.setImageDrawable(mEarphoneBoxLayer);
                    }
                    deviceType = context.getString(R.string.vivo_accessory_precentage_earphone_box);
                    break;
                }
                case 70: {
                    ImageView accessoryImage_earphone = ((DeviceViewHolder) holder).deviceImageView;
                    if (null == accessoryImage_earphone) {
                        return;
                    }

                    if (!mIsMinimalistMode) {
                        accessoryImage_earphone.setImageResource(mIsWhiteType ?
                                R.drawable.vivo_accessory_large_icon_light_wireless_earphone :
                                R.drawable.vivo_accessory_large_icon_dark_wireless_earphone);
                    } else {
                        accessoryImage_earphone.setImageDrawable(mWirelessEarphoneLayer);
                    }
                    deviceType = context.getString(R.string.vivo_accessory_precentage_earphone);
                    break;
                }
                case 75: {
                    ImageView accessoryImage_type75 = ((DeviceViewHolder) holder).deviceImageView;
                    if (null == accessoryImage_type75) {
                        return;
                    }

                    // 该类型在两种模式下使用相同的图标
                    if (!mIsMinimalistMode) {
                        accessoryImage_type75.setImageResource(mIsWhiteType ? 2131165467 : 2131165466);
                    } else {
                        accessoryImage_type75.setImageResource(mIsWhiteType ? 2131165467 : 2131165466);
                    }
                    deviceType = context.getString(2131558455);
                    break;
                }
                case 80: {
                    ImageView accessoryImage_other = ((DeviceViewHolder) holder).deviceImageView;
                    if (null == accessoryImage_other) {
                        return;
                    }

                    if (!mIsMinimalistMode) {
                        accessoryImage_other.setImageResource(mIsWhiteType ?
                                R.mipmap.vivo_accessory_minimalist_icon_bluetooth :
                                R.mipmap.vivo_accessory_large_icon_dark_bluetooth);
                    } else {
                        // The single-color icon already tinted with the main color in
                        // setMinimalistColor.
                        accessoryImage_other.setImageDrawable(mBluetoothMinimalistDrawable);
                    }
                    deviceType = context.getString(R.string.vivo_accessory_precentage_bluetooth);
                    break;
                }
            }

            // Safe cast: the instanceof check above already holds for this branch.
            DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
            ProgressBar powerProgressView = deviceViewHolder.devicePowerProgress;
            if (powerProgressView == null) {
                // Without a bar the method stops here, so the charging mark, text and
                // accessibility data are not updated either.
                return;
            }

            // Extra spoken text appended to the description; it stays empty unless a special mode
            // is shown in normal mode or the device is charging.
            String deviceMode = "";
            if (mIsMinimalistMode) {
                // A fresh drawable is loaded on each bind so tints stay per cell. The cast and
                // indices 0 and 2 need the resource to be a layer list with at least three layers;
                // layer 1 keeps its own color.
                LayerDrawable drawable = (LayerDrawable) context
                        .getDrawable(R.drawable.vivo_accessory_minimalist_bar_a);
                drawable.getDrawable(0).setTint(mAuxiliaryColor);
                drawable.getDrawable(2).setTint(mMainColor);
                powerProgressView.setProgressDrawable(drawable);
            } else {
                // 电量进度条的显示和不同的模式有关系，需要先判断当前处于什么模式下
                if (device.getMode() == 3) {
                    // Mode 3 selects the c-variant red bar; its spoken text depends on
                    // DeviceUtils.useAltSavePowerText.
                    powerProgressView.setProgressDrawable(context.getDrawable(
                            mIsWhiteType ? R.drawable.vivo_accessory_bar_c_red_mid
                                    : R.drawable.vivo_accessory_bar_c_red));
                    deviceMode = context.getString(DeviceUtils.useAltSavePowerText() ? R.string.vivo_accessory_life_power_mode :
                            R.string.vivo_accessory_normal_power_mode);
                } else if (device.getMode() == 2) {
                    // Mode 2 selects the a-variant bar and the low-power text.
                    powerProgressView.setProgressDrawable(context.getDrawable(
                            mIsWhiteType ? R.drawable.vivo_accessory_bar_a_red_mid
                                    : R.drawable.vivo_accessory_bar_a_red));
                    deviceMode = context.getString(R.string.vivo_accessory_low_power_mode);
                } else {
                    // Any other mode uses the b-variant bar and adds no mode text.
                    powerProgressView.setProgressDrawable(context.getDrawable(
                            mIsWhiteType ? R.drawable.vivo_accessory_bar_b_red_mid
                                    : R.drawable.vivo_accessory_bar_b_red));
                }
            }
            // ProgressBar clamps to its range, so an out-of-range power such as -1 draws an empty
            // bar while the text below shows "--".
            powerProgressView.setProgress(device.getPower());

            // 显示充电状态
            ImageView isChargingImageView = deviceViewHolder.isChargingImageView;
            if (isChargingImageView == null) {
                return;
            }

            if (mIsMinimalistMode) {
                // Tints the charging mark in minimalist mode; normal mode clears the filter so a
                // recycled view loses an earlier tint.
                isChargingImageView.setColorFilter(mMainColor);
            } else {
                isChargingImageView.setColorFilter(null);
            }

            if (device.isCharging()) {
                // Alpha is used instead of visibility, so the mark keeps its layout space whether
                // shown or not.
                isChargingImageView.setAlpha(1f);
                // Charging replaces any mode text set above, so a charging device is announced as
                // charging even in mode 2 or 3.
                deviceMode = context.getString(R.string.vivo_accessory_power_mode_charging);
            } else {
                isChargingImageView.setAlpha(0f);
            }

            // 提供设备电量文字说明
            TextView powerTextView = deviceViewHolder.devicePowerTextView;
            // Starts from the blank "--" text and switches to the number only for 0 to 100
            // inclusive; for example 57 gives the formatted 57, while 101 or -1 keeps "--".
            String devicePowerStr = DevicePowerUtils.formatString(context.getString(R.string.vivo_accessory_device_blank_power_message), "--");
            if (device.getPower() >= 0 &&
                    device.getPower() <= 100) {
                devicePowerStr = DevicePowerUtils.formatString(context.getString(
                                R.string.vivo_accessory_device_power_message), device.getPower());
            }
            DevicePowerUtils.logDebug(TAG, "name: " + device.getName() + ",powerText: " + devicePowerStr);
            powerTextView.setText(devicePowerStr);
            if (mIsMinimalistMode) {
                powerTextView.setTextColor(mMainColor);
            } else {
                // In normal mode the text color follows only the light or dark choice.
                powerTextView.setTextColor(context.getColor(mIsWhiteType ? R.color.gray_7f : R.color.gray_b3));
            }

            holder.itemView.setFocusable(true);
            // Spoken order is type label, name, separator, power text, then mode text. For
            // example, a charging watch reads as the watch label, its name, the separator, its
            // power text and the charging text.
            holder.itemView.setContentDescription(deviceType + device.getName() +
                    context.getString(R.string.vivo_accessory_talkback_semicolon) + devicePowerStr + deviceMode);
            // Replaces the label of the default click action; performing it calls callOnClick,
            // which runs the listener set above for this position.
            ViewCompat.replaceAccessibilityAction(holder.itemView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
                    context.getString(R.string.vivo_accessory_more_info), (v, arguments) -> {
                        DevicePowerUtils.logDebug(TAG, "perform: mWidgetLayout.callOnClick()");
                        holder.itemView.callOnClick();
                        return true;
                    });
        } else if (holder instanceof BlankViewHolder && position >= mDeviceList.size()) {
            // Blank cells are kept out of accessibility focus, and the delegate also removes any
            // click action the recycled view might expose.
            holder.itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            ViewCompat.setAccessibilityDelegate(holder.itemView,
                    new AccessibilityDelegateCompat() {
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host,
                                                                      AccessibilityNodeInfoCompat info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            // Clickable is set on the unwrapped platform node so the cell is not
                            // reported as clickable.
                            info.unwrap().setClickable(false);
                            info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                        }
                    });
            BlankViewHolder blankViewHolder = (BlankViewHolder) holder;
            ImageView blankAccessoryImage = blankViewHolder.blankImageView;
            if (blankAccessoryImage == null) {
                return;
            }

            // 根据切换的模式 显示对应默认图标
            if (mIsMinimalistMode) {
                // Shared tinted default icon; it is null if setMinimalistColor has not run with a
                // context.
                blankAccessoryImage.setImageDrawable(mBlankDeviceDrawable);
            } else {
                blankAccessoryImage.setImageResource(mIsWhiteType ?
                        R.mipmap.vivo_accessory_large_default_icon_light :
                        R.mipmap.vivo_accessory_large_default_icon_dark);
                // Normal mode resets the scale to 1; minimalist mode leaves whatever scale the
                // view already had.
                blankAccessoryImage.setScaleX(1.0f);
                blankAccessoryImage.setScaleY(1.0f);
            }

            ImageView isChargingImageView = blankViewHolder.isChargingImageView;
            if (isChargingImageView != null) {
                // Blank cells remove the charging mark from the layout with GONE, unlike device
                // cells, which only make it transparent.
                isChargingImageView.setVisibility(View.GONE);
            }

            ProgressBar powerProgressView = blankViewHolder.blankPowerProgress;
            if (powerProgressView == null) {
                return;
            }

            // 根据切换的模式 显示对应默认进度条图标
            if (mIsMinimalistMode) {
                powerProgressView.setProgressDrawable(mBlankPowerProgressDrawable);
                // Minimalist blank cells fill the whole bar in the auxiliary color; normal blank
                // cells show an empty track at 0.
                powerProgressView.setProgress(100);
            } else {
                powerProgressView.setProgressDrawable(context
                        .getDrawable(mIsWhiteType ? R.drawable.vivo_accessory_bar_b_light
                                : R.drawable.vivo_accessory_bar_b_dark));
                powerProgressView.setProgress(0);
            }

            // 提供设备电量文字说明
            TextView blankPowerTextView = blankViewHolder.blankPowerTextView;
            if (mIsMinimalistMode) {
                blankPowerTextView.setTextColor(mAuxiliaryColor);
            } else {
                // Semi-transparent white for placeholder text, chosen by the light or dark flag.
                blankPowerTextView.setTextColor(context.getColor(mIsWhiteType ? R.color.vivo_alpha_60_db_white : R.color.vivo_alpha_70_db_white));
            }
            blankPowerTextView.setText(DevicePowerUtils.formatString(context.
                    getString(R.string.vivo_accessory_device_blank_power_message), "--"));
            // The text is also muted for accessibility, matching the cell itself.
            blankPowerTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DevicePowerUtils.logDebug(TAG, "onCreateViewHolder: parent:" + parent);
        Context context = parent.getContext();
        ViewHolder viewHolder;
        DevicePowerUtils.adjustDensityDpi(context);
        if (viewType == BLANK_VIEW) {
            View blankView = LayoutInflater.from(context)
                    .inflate(R.layout.item_vivo_accessory_blank_large_widget, parent, false);
            viewHolder = new BlankViewHolder(blankView);
        } else {
            View mDeviceView = LayoutInflater.from(context)
                    .inflate(R.layout.item_vivo_accessory_large_widget, parent, false);
            viewHolder = new DeviceViewHolder(mDeviceView);
        }
        // Stored weakly; onConfigurationChanged reads it back to compute the cell size.
        viewHolder.setParent(parent);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // Always four, whatever the list size: a shorter list is padded with blank cells and a
        // longer one shows only positions 1 to 3.
        return DISPLAY_VIEW_COUNT;
    }

    /**
     * Receives the clicked view and its adapter position, where position 0 is the hidden cell and
     * never reaches the listener.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int index);
    }

    /**
     * Base holder that keeps a weak parent reference so subclasses can size themselves from it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * A weak reference lets the parent be collected even while this holder is still
         * referenced.
         */
        private WeakReference<View> parent;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Base version only logs; the two subclasses add the resizing.
         */
        public void onConfigurationChanged(Context context, boolean isHorizontal) {
            DevicePowerUtils.logDebug("DevicePowerWidgetAdapter",
                    "onConfigurationChanged: " + getAdapterPosition() + ",isHorizontal:" + isHorizontal);
        }

        public void setParent(View parent) {
            this.parent = new WeakReference<>(parent);
        }

        /**
         * Needs setParent to have run first, which onCreateViewHolder does; it returns null once
         * the parent has been collected.
         */
        public View getParent() {
            return parent.get();
        }
    }

    /**
     * Holder for a cell with a device; bind null-checks the icon, bar and charging views, but not
     * the text view.
     */
    public static class DeviceViewHolder extends ViewHolder {
        public ImageView deviceImageView;
        public ImageView isChargingImageView;
        public ProgressBar devicePowerProgress;
        public TextView devicePowerTextView;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            // 关闭夜间模式
            DevicePowerUtils.setViewNightMode(itemView, 0);
            // findViewById returns null if the layout lacks an id, which is why binding checks
            // these fields.
            deviceImageView = itemView.findViewById(R.id.item_large_icon);
            isChargingImageView = itemView.findViewById(R.id.item_is_charging);
            devicePowerProgress = itemView.findViewById(R.id.item_large_power_progress);
            devicePowerTextView = itemView.findViewById(R.id.item_large_power_status_text);
        }

        @Override
        public void onConfigurationChanged(Context context, boolean isHorizontal) {
            super.onConfigurationChanged(context, isHorizontal);
            if (context == null || context.getResources() == null) {
                return;
            }

            View parent = getParent();
            if (parent == null) {
                return;
            }

            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            // Integer halves of the parent size: a 601 by 400 parent gives a 300 by 200 cell; a
            // parent not yet laid out gives 0 by 0. The cast needs the item to be laid out by a
            // GridLayoutManager.
            lp.width = parent.getWidth() / 2;
            lp.height = parent.getHeight() / 2;
            itemView.setLayoutParams(lp);
        }
    }

    /**
     * Holder for an empty placeholder cell; it finds the blank layout's views, which binding fills
     * with defaults.
     */
    public static class BlankViewHolder extends ViewHolder {
        public ImageView blankImageView;
        public ImageView isChargingImageView;
        public ProgressBar blankPowerProgress;
        public TextView blankPowerTextView;

        public BlankViewHolder(@NonNull View itemView) {
            super(itemView);
            // 关闭夜间模式
            DevicePowerUtils.setViewNightMode(itemView, 0);
            blankImageView = itemView.findViewById(R.id.item_blank_large_icon);
            isChargingImageView = itemView.findViewById(R.id.item_blank_is_charging);
            blankPowerProgress = itemView.findViewById(R.id.item_blank_large_power_progress);
            blankPowerTextView = itemView.findViewById(R.id.item_blank_large_power_status_text);
        }

        @Override
        public void onConfigurationChanged(Context context, boolean isHorizontal) {
            super.onConfigurationChanged(context, isHorizontal);
            if (context == null || context.getResources() == null) {
                return;
            }

            View parent = getParent();
            if (parent == null) {
                return;
            }

            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            // Same integer halving as DeviceViewHolder; for example a 500 by 300 parent gives a
            // 250 by 150 cell.
            lp.width = parent.getWidth() / 2;
            lp.height = parent.getHeight() / 2;
            itemView.setLayoutParams(lp);
        }
    }
}
