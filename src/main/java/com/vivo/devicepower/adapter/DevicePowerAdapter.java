/*
 * Binds a list of Device entries to rows that show an icon, a name, a power text and a level bar
 * the user cannot drag. Rows use either a normal look, drawn from fixed light or dark resources,
 * or a minimalist look built from three colors the caller supplies. setMinimalistColor stores
 * those colors and builds tinted layered icons in fields, setIsMinimalistMode picks the look that
 * getView applies, and destroy drops the icons. getView recycles rows through a ViewHolder, picks
 * the icon and type label from the device's type code, and fades the bar's thumb in or out with a
 * ValueAnimator kept per position, depending on whether the device is charging.
 */
package com.vivo.devicepower.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.originui.widget.components.divider.VDivider;
import com.vivo.devicepower.R;
import com.vivo.devicepower.model.Device;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.device.DevicePowerUtils;
import app.device.DeviceUtils;
import app.device.ReflectionUtil;


import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public class DevicePowerAdapter extends ArrayAdapter {
    /**
     * Set only by setMinimalistColor and read only in minimalist mode, for icon layers, text and
     * bar tint; each stays 0 until that call.
     */
    private int mMainColor; //主色
    private int mAuxiliaryColor; //辅色
    private int mBackgroundColor; // 背景色
    //默认普通模式
    private boolean mIsMinimalistMode =false;

    /**
     * Icons built by setMinimalistColor and shown only in minimalist mode; each is null before the
     * first call and after destroy, and getView then sets a null image for that type.
     */
    private Drawable mBluetoothMinimalistDrawable;
    private LayerDrawable mEarphoneBoxLayer;
    private LayerDrawable mWirelessEarphoneLayer;
    private LayerDrawable mWatchLayer;
    private LayerDrawable mWristBandLayer;
    private LayerDrawable mTwsLeftLayer;
    private LayerDrawable mTwsRightLayer;
    private LayerDrawable mPhoneLayer;

    private final String TAG = "DevicePowerAdapter";
    /**
     * Child views of one inflated row, stored as the row's tag so that a recycled row skips the
     * findViewById lookups.
     */
    public static class ViewHolder {
        public ImageView deviceImage;
        public TextView deviceName;
        public TextView devicePower;
        public SeekBar devicePowerProgress;
        public VDivider deviceDivider;
    }

    /**
     * Keyed by list position: getView ends the animator still running for a position before it
     * stores that position's new one, and it never removes entries, so the map holds one animator
     * for each position ever bound.
     */
    private Map<Integer, ValueAnimator> mValueAnimatorMap;
    /**
     * The same list handed to ArrayAdapter, so the bounds check in getView and getItem both read
     * it.
     */
    private final List<Device> mDeviceListData;
    private int mResourceId;
    /**
     * Cubic Bezier easing with control points (0.33, 0.23) and (0.34, 1), giving a fast start and
     * a slow settle for the thumb fade.
     */
    private final PathInterpolator mProgressPathInterpolator = new PathInterpolator(0.33f, 0.23f, 0.34f, 1f);


    /**
     * resource is the row layout inflated for each new row; it must contain device_img,
     * device_name, device_power, device_power_progress and item_divider, or the ViewHolder fields
     * come back null.
     */
    public DevicePowerAdapter(Context context, int resource, List<Device> objects) {
        super(context, resource, objects);
        this.mResourceId = resource;
        this.mDeviceListData = objects;
        mValueAnimatorMap = new HashMap<Integer, ValueAnimator>();
    }

    /**
     * 释放对象
     */
    public void destroy() {
        // Only the icon layers are released; the colors, the mode and the animators in
        // mValueAnimatorMap stay, so a later minimalist getView needs setMinimalistColor again to
        // show icons.
        mPhoneLayer = null;
        mWatchLayer = null;
        mWristBandLayer = null;
        mTwsLeftLayer = null;
        mTwsRightLayer = null;
        mEarphoneBoxLayer = null;
        mWirelessEarphoneLayer = null;
        mBluetoothMinimalistDrawable = null;
    }

    /**
     * 设置设备视图
     */
    @SuppressLint({"UseCompatLoadingForDrawables", "ClickableViewAccessibility"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means the list has no row to recycle, so a row is inflated and its
        // holder built once; recycled rows reuse the holder from their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mResourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.deviceImage = convertView.findViewById(R.id.device_img);
            viewHolder.deviceName = convertView.findViewById(R.id.device_name);
            viewHolder.devicePower = convertView.findViewById(R.id.device_power);
            viewHolder.devicePowerProgress = convertView.findViewById(R.id.device_power_progress);
            viewHolder.deviceDivider = convertView.findViewById(R.id.item_divider);
            // The thumb starts fully transparent on a new row; mutate gives this row its own
            // drawable state, so the alpha change does not leak to other rows that use the same
            // resource.
            viewHolder.devicePowerProgress.getThumb().mutate().setAlpha(0);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Clicking a row only clears its selected state.
        convertView.setOnClickListener(v -> v.setSelected(false));
        // A position outside the list returns the row without binding it, so a recycled row keeps
        // whatever its last binding put there.
        if (mDeviceListData == null || position >= mDeviceListData.size() || position < 0) {
            return convertView;
        }
        Device device = (Device) getItem(position);
        if (device == null) {
            return convertView;
        }

        // 消费触摸事件，不做任何操作
        convertView.setOnTouchListener(DevicePowerTouchListener.DEVICE_LISTENER);

        // Assigned once in each branch below, so the switch must give every case, default
        // included, a value or the code will not compile.
        final String deviceType;
        boolean isNightModeOn = DeviceUtils.isNightModeOn(getContext());
        ImageView deviceImage = viewHolder.deviceImage;
        TextView deviceName = viewHolder.deviceName;
        SeekBar devicePowerProgress = viewHolder.devicePowerProgress;
        TextView devicePower = viewHolder.devicePower;

        final int type = device.getType();
        // The type code picks both the icon and the spoken type label; in normal mode the icon is
        // a light or dark resource, and in minimalist mode it is the matching tinted layer from
        // setMinimalistColor.
        switch (type) {
            // Codes 51 and 61 both map to the right-earphone icon and label.
            case 51:
            case 61:
                if (!mIsMinimalistMode) {
                    deviceImage.setImageResource(isNightModeOn ? R.drawable.empty_earphone_r_dark
                            : R.drawable.empty_earphone_r);
                } else {
                    deviceImage.setImageDrawable(mTwsRightLayer);
                }
                deviceType = getContext().getString(R.string.device_type_right_earphone);
                break;
            case 20:
                if (!mIsMinimalistMode) {
                    deviceImage.setImageResource(isNightModeOn ? R.drawable.empty_watch_dark
                            : R.drawable.empty_watch);
                } else {
                    deviceImage.setImageDrawable(mWatchLayer);
                }
                deviceType = getContext().getString(R.string.device_type_watch_or_band);
                break;
            // Code 30 gets the sport-watch or wrist-band icon but an empty type label, so the
            // row's description starts straight at the name.
            case 30:
                if (!mIsMinimalistMode) {
                    deviceImage.setImageResource(
                            isNightModeOn ? R.drawable.empty_watch_sport_dark
                                    : R.drawable.empty_watch_sport);
                } else {
                    deviceImage.setImageDrawable(mWristBandLayer);
                }
                deviceType = "";
                break;
            // Codes 50 and 60 both map to the left-earphone icon and label, mirroring 51 and 61.
            case 50:
            case 60:
                if (!mIsMinimalistMode) {
                    deviceImage.setImageResource(
                            isNightModeOn ? R.drawable.empty_earphone_l_dark
                                    : R.drawable.empty_earphone_l);
                } else {
                    deviceImage.setImageDrawable(mTwsLeftLayer);
                }
                deviceType = getContext().getString(R.string.device_type_left_earphone);
                break;
            // Codes 52 and 62 both map to the earphone-box icon and label.
            case 52:
            case 62:
                if (!mIsMinimalistMode) {
                    deviceImage.setImageResource(isNightModeOn ? R.drawable.empty_earphone_box_dark
                            : R.drawable.empty_earphone_box);
                } else {
                    deviceImage.setImageDrawable(mEarphoneBoxLayer);
                }
                deviceType = getContext().getString(R.string.device_type_headset_box);
                break;
            // Code 1 depends on the host: when ReflectionUtil reports "tablet" the row is labelled
            // a mobile, otherwise a pad, and the minimalist phone layer is built by the same test
            // in setMinimalistColor.
            case 1:
                if (!mIsMinimalistMode) {
                    if ("tablet".equals(ReflectionUtil.getDeviceType())) {
                        deviceImage.setImageResource(isNightModeOn ? R.drawable.empty_mobile_dark
                                : R.drawable.empty_mobile);
                        deviceType = getContext().getString(R.string.device_type_mobile);
                    } else {
                        deviceImage.setImageResource(!isNightModeOn ? R.drawable.empty_pad_pen
                                : R.drawable.empty_pad_pen_dark);
                        deviceType = getContext().getString(R.string.device_type_pad);
                    }
                } else {
                    if ("tablet".equals(ReflectionUtil.getDeviceType())) {
                        deviceType = getContext().getString(R.string.device_type_mobile);
                    } else {
                        deviceType = getContext().getString(R.string.device_type_pad);
                    }
                    deviceImage.setImageDrawable(mPhoneLayer);
                }
                break;
            case 80:
                if (!mIsMinimalistMode) {
                    deviceImage.setImageResource(isNightModeOn ? R.mipmap.empty_bluetooth_device_dark
                            : R.mipmap.empty_bluetooth_device);
                } else {
                    deviceImage.setImageDrawable(mBluetoothMinimalistDrawable);
                }
                deviceType = getContext().getString(R.string.device_type_bluetooth_device);
                break;
            case 70:
                if (!mIsMinimalistMode) {
                    deviceImage.setImageResource(isNightModeOn ? R.drawable.empty_wireless_earphone_dark
                            : R.drawable.empty_wireless_earphone);
                } else {
                    deviceImage.setImageDrawable(mWirelessEarphoneLayer);
                }
                deviceType = getContext().getString(R.string.device_type_wireless_charging_earphone);
                break;
            // Code 75 uses the resource icon in both modes, so it gets no minimalist tint.
            case 75:
                if (!mIsMinimalistMode) {
                    deviceImage.setImageResource(isNightModeOn ? R.drawable.empty_tws_eraser_dark
                            : R.drawable.empty_tws_eraser);
                } else {
                    deviceImage.setImageResource(isNightModeOn ? R.drawable.empty_tws_eraser_dark
                            : R.drawable.empty_tws_eraser);
                }
                deviceType = getContext().getString(R.string.device_type_tws_eraser);
                break;
            // Unknown codes keep whatever image the recycled row showed last and get an empty type
            // label.
            default:
                deviceType = "";
                break;
        }
        // The name and power views are made unfocusable with empty descriptions so that
        // accessibility services read the row's combined description once, not each child again.
        deviceName.setText(device.getName());
        deviceName.setFocusable(false);
        deviceName.setContentDescription("");
        if (!mIsMinimalistMode) {
            deviceName.setTextColor(getContext().getColor(isNightModeOn
                    ? R.color.white_item_activity_text_primary_color : R.color.black_item_activity_text_primary_color));
        } else {
            deviceName.setTextColor(mMainColor);
        }
        // The row reports a click action to accessibility services while its node is marked not
        // clickable; a new delegate is set on every bind.
        ViewCompat.setAccessibilityDelegate(convertView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                DevicePowerUtils.logDebug(TAG, "getView onInitializeAccessibilityNodeInfo");
                info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                info.unwrap().setClickable(false);
            }
        });
        // Power text comes from DevicePowerUtils.formatString with the R.string.power template and
        // the level; the same string is used in the spoken description, after the type label, name
        // and power prefix.
        String power = DevicePowerUtils.formatString(getContext().getString(R.string.power), device.getPower());
        convertView.setContentDescription(deviceType + device.getName()+getContext().getString(R.string.device_power_tts) + power);

        devicePower.setText(power);
        devicePower.setFocusable(false);
        devicePower.setContentDescription("");

        if (!mIsMinimalistMode) {
            devicePower.setTextColor(getContext().getColor(isNightModeOn
                    ? R.color.white_item_activity_text_primary_color
                    : R.color.black_item_activity_text_primary_color));
        } else {
            devicePower.setTextColor(mMainColor);
        }
        // 禁用进度条的触摸事件
        devicePowerProgress.setOnTouchListener(DevicePowerTouchListener.MODE_LISTENER);
        // Stay null unless a branch below sets them; in normal mode a mode other than 1, 2 or 3
        // leaves the progress drawable null.
        Drawable progressDrawable = null;
        Drawable thumbDrawable = null;
        if (!mIsMinimalistMode) {
            // Mode 1, 2 and 3 pick the max, normal and min progress styles, each in a light or
            // dark variant.
            if (device.getMode() == 1) {
                progressDrawable =
                        getContext().getDrawable(isNightModeOn
                                ? R.drawable.vpos_button_progress_max_dark : R.drawable.vpos_button_progress_max);
            } else if (device.getMode() == 2) {
                progressDrawable =
                        getContext().getDrawable(isNightModeOn
                                ? R.drawable.vpos_button_progress_normal_dark : R.drawable.vpos_button_progress_normal);
            } else if (device.getMode() == 3) {
                progressDrawable =
                        getContext().getDrawable(isNightModeOn
                                ? R.drawable.vpos_button_progress_min_dark : R.drawable.vpos_button_progress_min);
            }
            devicePowerProgress.setProgressDrawable(progressDrawable);
            thumbDrawable = getContext().getDrawable(R.drawable.vpos_button_progress_thumb_normal);
        } else {
            // The bar resource must be a LayerDrawable with at least three layers: layer 0 takes
            // the auxiliary color and layer 2 the main color, while layer 1 keeps its own color.
            LayerDrawable progressbar = (LayerDrawable) getContext().getDrawable(R.drawable.device_power_progress_bg);
            progressbar.getDrawable(0).setTint(mAuxiliaryColor);
            progressbar.getDrawable(2).setTint(mMainColor);
            devicePowerProgress.setProgressDrawable(progressbar);
            Drawable drawable1 = getContext().getDrawable(R.drawable.device_power_progress_thumb_bg);
            drawable1.setTint(mBackgroundColor);
            Drawable drawable2 = getContext().getDrawable(R.drawable.device_power_progress_thumb);
            drawable2.setTint(mMainColor);
            // The thumb stacks a disc in the background color under the main-colored thumb, so the
            // thumb shows as a ring over the bar.
            Drawable[] layers = new Drawable[2];
            layers[0] = drawable1;
            layers[1] = drawable2;
            LayerDrawable thumb = new LayerDrawable(layers);
            thumbDrawable = thumb;
        }
        // Reapplies the progress drawable's current bounds to it after the drawable is replaced.
        if (devicePowerProgress.getProgressDrawable() != null) {
            Rect bounds = devicePowerProgress.getProgressDrawable().getBounds();
            devicePowerProgress.getProgressDrawable().setBounds(bounds);
        }
        devicePowerProgress.setThumb(thumbDrawable);
        // The fade runs only when a thumb is set; in both branches the alpha is set to the end
        // value at once and an animator from the other end is then started.
        if (devicePowerProgress.getThumb() != null && devicePowerProgress.getThumb().mutate() != null) {
            ValueAnimator valueAnimator = null;
            if (mValueAnimatorMap.get(position) != null) {
                valueAnimator = mValueAnimatorMap.get(position);
            }
            // A running animator for this position loses its update listeners before end(), so its
            // last value is not written onto the thumb this bind has just set.
            if (valueAnimator != null && valueAnimator.isStarted()) {
                valueAnimator.removeAllUpdateListeners();
                valueAnimator.end();
            }
            if (device.isCharging()) {
                // While charging the thumb is shown at once, and a fade from 0 to 255 starts after
                // a 100 ms delay and lasts 250 ms.
                devicePowerProgress.getThumb().mutate().setAlpha(255);
                final ValueAnimator finalValueAnimator = valueAnimator = ValueAnimator.ofInt(0, 255);
                valueAnimator.setDuration(250);
                valueAnimator.setStartDelay(100);
                valueAnimator.setInterpolator(mProgressPathInterpolator);
                valueAnimator.addUpdateListener(new DevicePowerAnimListener(this, devicePowerProgress, 0));
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        devicePowerProgress.getThumb().mutate().setAlpha(255);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // On start the animator checks the thumb's alpha; at 255 it ends at once,
                        // and its end handler writes 255 again.
                        if (devicePowerProgress.getThumb().mutate().getAlpha() == 255) {
                            finalValueAnimator.end();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                    }
                });
            } else {
                // When not charging the thumb is hidden at once, and a fade from 255 down to 0 is
                // set up with the same timing.
                devicePowerProgress.getThumb().mutate().setAlpha(0);
                final ValueAnimator finalValueAnimator = valueAnimator = ValueAnimator.ofInt(255, 0);
                valueAnimator.setDuration(250);
                valueAnimator.setStartDelay(100);
                valueAnimator.setInterpolator(mProgressPathInterpolator);
                valueAnimator.addUpdateListener(new DevicePowerAnimListener(this, devicePowerProgress, 1));
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        devicePowerProgress.getThumb().mutate().setAlpha(0);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // Ends the fade-out at once when the thumb already reads 0, and its end
                        // handler then keeps it at 0.
                        if (devicePowerProgress.getThumb().mutate().getAlpha() == 0) {
                            finalValueAnimator.end();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                    }
                });
            }
            // Replaces any earlier animator for this position, so the next bind of the same
            // position can end this one.
            mValueAnimatorMap.put(position, valueAnimator);
            valueAnimator.start();

            // Draws the track as one piece under the thumb, with no gap cut around it.
            devicePowerProgress.setSplitTrack(false);
            // The power value becomes the bar's progress, which SeekBar clamps to its 0..max
            // range.
            devicePowerProgress.setProgress(device.getPower());
        }
        return convertView;
    }



    /**
     * 极简模式开关
     * @param isChecked true：极简模式， false：普通模式
     */
    public void setIsMinimalistMode(boolean isChecked) {
        // Takes effect only on rows bound after the call; rows on screen keep their look until the
        // list rebinds them.
        this.mIsMinimalistMode = isChecked;
    }

    /**
     * 设置极简模式颜色并生成设备图层
     */
    public void setMinimalistColor(Context context, int mainColor, int auxiliaryColor, int bgColor) {
       // Colors are stored before the null check, so a null context updates text and bar colors
       // but keeps the earlier icon layers.
       DevicePowerUtils.logDebug(TAG, "setMinimalistColor start ");
        mMainColor = mainColor;
        mAuxiliaryColor = auxiliaryColor;
        mBackgroundColor = bgColor;
        if (context == null)
            return ;
        Drawable phone_background;
        Drawable phone00;
        Drawable phone_dot;
        // Uses the same host check as code 1 in getView: a "tablet" host gets phone artwork,
        // otherwise pad artwork.
        if ("tablet".equals(ReflectionUtil.getDeviceType())) {
            phone_background = context.getDrawable(R.drawable.device_power_phone_bg);
            phone_background.setTint(mAuxiliaryColor);
            phone00 = context.getDrawable(R.drawable.device_power_phone00);
            phone00.setTint(mMainColor);
            phone_dot = context.getDrawable(R.drawable.device_power_phone_dot);
            phone_dot.setTint(mBackgroundColor);
        } else {
            phone_background = context.getDrawable(R.drawable.device_power_pad_bg);
            phone_background.setTint(mAuxiliaryColor);
            phone00 = context.getDrawable(R.drawable.device_power_pad00);
            phone00.setTint(mMainColor);
            phone_dot = context.getDrawable(R.drawable.device_power_pad_dot);
            phone_dot.setTint(mBackgroundColor);
        }
        // Layers are drawn in array order, so the auxiliary background sits at the back, the
        // main-colored shape in the middle, and the background-colored dot on top.
        mPhoneLayer = new LayerDrawable(new Drawable[]{phone_background, phone00, phone_dot});

        Drawable watch_background = context.getDrawable(R.drawable.device_power_watch_bg);
        watch_background.setTint(mAuxiliaryColor);
        Drawable watch00 = context.getDrawable(R.drawable.device_power_watch00);
        watch00.setTint(mMainColor);
        Drawable watch_dot = context.getDrawable(R.drawable.device_power_watch_dot);
        watch_dot.setTint(mBackgroundColor);
        mWatchLayer = new LayerDrawable(new Drawable[]{watch_background, watch00, watch_dot});

        Drawable wristBands_background = context.getDrawable(R.drawable.device_power_wrist_bands_bg);
        wristBands_background.setTint(mAuxiliaryColor);
        Drawable wrist_Bands00 = context.getDrawable(R.drawable.device_power_wrist_bands00);
        wrist_Bands00.setTint(mMainColor);
        // Wrist band, left and right earphone and wireless earphone icons have two layers, with no
        // dot.
        mWristBandLayer = new LayerDrawable(new Drawable[]{wristBands_background, wrist_Bands00});

        Drawable twsLeft_background = context.getDrawable(R.drawable.device_power_tws_left_bg);
        twsLeft_background.setTint(mAuxiliaryColor);
        Drawable twsLeft00 = context.getDrawable(R.drawable.device_power_tws_left00);
        twsLeft00.setTint(mMainColor);
        mTwsLeftLayer = new LayerDrawable(new Drawable[]{twsLeft_background, twsLeft00});

        Drawable twsRight_background = context.getDrawable(R.drawable.device_power_tws_right_bg);
        twsRight_background.setTint(mAuxiliaryColor);
        Drawable twsRight00 = context.getDrawable(R.drawable.device_power_tws_right00);
        twsRight00.setTint(mMainColor);
        mTwsRightLayer = new LayerDrawable(new Drawable[]{twsRight_background, twsRight00});

        Drawable tws_background = context.getDrawable(R.drawable.device_power_tws_box_bg);
        tws_background.setTint(mAuxiliaryColor);
        Drawable tws00 = context.getDrawable(R.drawable.device_power_tws_box00);
        tws00.setTint(mMainColor);
        Drawable tws_dot = context.getDrawable(R.drawable.device_power_tws_box_dot);
        tws_dot.setTint(mBackgroundColor);
        mEarphoneBoxLayer = new LayerDrawable(new Drawable[]{tws_background, tws00, tws_dot});

        Drawable wireless_earphone_background = context.getDrawable(R.drawable.device_power_wireless_earphone_bg);
        wireless_earphone_background.setTint(mAuxiliaryColor);
        Drawable wireless_earphone = context.getDrawable(R.drawable.device_power_wireless_earphone);
        wireless_earphone.setTint(mMainColor);
        mWirelessEarphoneLayer = new LayerDrawable(new Drawable[]{wireless_earphone_background, wireless_earphone});


        // The shared mipmap is mutated before tinting, so the tint stays on this copy and the
        // resource still draws untinted for normal mode.
        Drawable bluetooth_device = context.getDrawable(R.mipmap.empty_bluetooth_device);
        mBluetoothMinimalistDrawable = bluetooth_device.mutate();
        mBluetoothMinimalistDrawable.setTint(mMainColor);

        DevicePowerUtils.logDebug(TAG, "setMinimalistColor end ");
    }

    /**
     * The thumb takes each animated alpha value, 0 to 255, as it fades in while charging.
     */
    public static void fadeInThumbAlpha(DevicePowerAdapter adapter, SeekBar devicePowerProgress, ValueAnimator animation) {
        // The animated value is cast to Integer, which holds for the ofInt animators built in
        // getView; any failure, such as a missing thumb, is logged and not rethrown.
        try {
            if (animation != null && animation.getAnimatedValue() != null) {
                devicePowerProgress.getThumb().mutate().setAlpha((Integer) animation.getAnimatedValue());
            }
        } catch (Exception e) {
            DevicePowerUtils.logError("DevicePowerAdapter", "onAnimationUpdate setAlpha error");
        }
    }

    /**
     * The same, as it fades out: the animator runs from 255 to 0.
     */
    public static void fadeOutThumbAlpha(DevicePowerAdapter adapter, SeekBar devicePowerProgress, ValueAnimator animation) {
        // Same work as the fade-in; the direction comes only from the animator's start and end
        // values.
        fadeInThumbAlpha(adapter, devicePowerProgress, animation);
    }

    /**
     * A row and its level bar take every touch and do nothing with it.
     */
    public static boolean blockTouchForDevice(View view, MotionEvent event) {
        // Returning true marks every touch as handled, so the row takes no further default touch
        // handling.
        return true;
    }

    /**
     * Returning true here too keeps the bar from moving its thumb when touched.
     */
    public static boolean blockTouchForProgress(View view, MotionEvent event) {
        return true;
    }
}
