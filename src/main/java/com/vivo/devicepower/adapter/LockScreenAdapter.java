/*
 * Binds a list of Device entries into read-only battery rows for a RecyclerView. Each row shows an
 * icon chosen by device type, the name, a percent string, and a disabled SeekBar. Its progress is
 * the device power and its track drawable follows the device mode. The constructor and
 * updateDevices keep the caller's list reference rather than a copy, so the adapter and caller
 * share one list. Every row uses the same view type and layout.
 */
package com.vivo.devicepower.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.devicepower.R;
import com.vivo.devicepower.model.Device;

import java.util.ArrayList;
import java.util.List;

import app.device.DevicePowerUtils;

public class LockScreenAdapter extends RecyclerView.Adapter<LockScreenAdapter.ViewHolder> {
    private final String TAG = "LockScreenAdapter";
    private Context mContext;
    private List<Device> mDeviceList = new ArrayList();
    /**
     * Last holder passed to onBindViewHolder. It is overwritten on each bind, so it refers only to
     * the most recently bound row.
     */
    private DeviceViewHolder mViewHolder;

    /**
     * Only DEVICE_VIEW is ever returned by getItemViewType, and onCreateViewHolder ignores the
     * type anyway.
     */
    public static final int BLANK_VIEW = 1;
    public static final int DEVICE_VIEW = 0;

    /**
     * Base holder with an optional parent view reachable through its accessors. The parent starts
     * null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View parent;

        public ViewHolder(View view) {
            super(view);
        }

        public View getParent() {
            return this.parent;
        }

        public void setParent(View view) {
            this.parent = view;
        }
    }

    /**
     * Resolves the row's child views once when the holder is created, so each bind reuses them
     * instead of searching the layout again.
     */
    public class DeviceViewHolder extends ViewHolder {
        private ImageView mDeviceIcon;
        private TextView mPhoneName;
        private TextView mPhonebattery;
        private SeekBar mPhonebatteryPro;

        public DeviceViewHolder(View view) {
            super(view);
            this.mPhoneName = (TextView) view.findViewById(R.id.phone_name_tv);
            this.mPhonebattery = (TextView) view.findViewById(R.id.phone_battery_tv);
            this.mDeviceIcon = (ImageView) view.findViewById(R.id.phone_icon);
            this.mPhonebatteryPro = (SeekBar) view.findViewById(R.id.phone_pro);
        }
    }

    public LockScreenAdapter(Context context, List<Device> list) {
        this.mDeviceList = list;
        this.mContext = context;
    }

    // Picks the icon drawable for the given device type; unknown types leave the icon unchanged.
    private void setItemIcon(ImageView imageView, int type) {
        // Types map by equality: 1, 20 and 70 each have their own drawable, and 80 is handled in
        // the final else. The pairs 50/60, 51/61 and 52/62 share drawables. For example, type 61
        // fails the first four tests, misses the outer switch and is matched by the inner one.
        // Type 53 reaches both defaults and returns without touching the image.
        if (type == 1) {
            imageView.setImageDrawable(this.mContext.getDrawable(2131165471));
        } else if (type == 20) {
            imageView.setImageDrawable(this.mContext.getDrawable(2131165504));
        } else if (type == 70) {
            imageView.setImageDrawable(this.mContext.getDrawable(2131165498));
        } else if (type != 80) {
            switch (type) {
                case 50:
                    imageView.setImageDrawable(this.mContext.getDrawable(2131165453));
                    return;
                case 51:
                    imageView.setImageDrawable(this.mContext.getDrawable(2131165481));
                    return;
                case 52:
                    imageView.setImageDrawable(this.mContext.getDrawable(2131165493));
                    return;
                default:
                    switch (type) {
                        case 60:
                            imageView.setImageDrawable(this.mContext.getDrawable(2131165453));
                            return;
                        case 61:
                            imageView.setImageDrawable(this.mContext.getDrawable(2131165481));
                            return;
                        case 62:
                            imageView.setImageDrawable(this.mContext.getDrawable(2131165493));
                            return;
                        default:
                            return;
                    }
            }
        } else {
            imageView.setImageDrawable(this.mContext.getDrawable(2131492867));
        }
    }

    /**
     * Swaps the progress drawable by mode: 2 gives charging, 3 gives power save, and anything else
     * gives normal. The old drawable's bounds are captured first and copied onto the new one. A
     * drawable loaded from resources starts with empty bounds, so without the copy it would not
     * match the size the seek bar already laid out.
     */
    @SuppressLint("WrongConstant")
    private void setProgressBarColor(SeekBar seekBar, int mode) {
        DevicePowerUtils.logDebugDevicePower(TAG, "updataView mode ->" + mode);
        Rect bounds = seekBar.getProgressDrawable().getBounds();
        DevicePowerUtils.setViewNightMode(seekBar, 0);
        if (mode == 2) {
            seekBar.setProgressDrawable(this.mContext.getDrawable(R.drawable.seekbar_progress_charging));
        } else if (mode == 3) {
            seekBar.setProgressDrawable(this.mContext.getDrawable(R.drawable.seekbar_progress_power_save));
        } else {
            seekBar.setProgressDrawable(this.mContext.getDrawable(R.drawable.seekbar_progress_normal));
        }
        seekBar.getProgressDrawable().setBounds(bounds);
    }

    @Override
    public int getItemCount() {
        return this.mDeviceList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Replaces the held list with the caller's and redraws every row, since notifyDataSetChanged
     * carries no per-item changes.
     */
    public void updateDevices(List<Device> list) {
        DevicePowerUtils.logDebugDevicePower(TAG, "LockScreenAdapter updateDevices:" + list);
        this.mDeviceList = list;
        notifyDataSetChanged();
    }

    /**
     * Fills a DeviceViewHolder from the device at position. An empty list or a null entry returns
     * early, leaving a recycled row showing whatever it displayed before.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        DevicePowerUtils.logDebugDevicePower(TAG, "LockScreenAdapter onBindViewHolder:" + "holder -> " + viewHolder + "position -> " + position);
        if ((viewHolder instanceof DeviceViewHolder) && this.mDeviceList.size() > 0) {
            Device device = this.mDeviceList.get(position);
            if (device == null) {
                return;
            }
            DeviceViewHolder deviceViewHolder = (DeviceViewHolder) viewHolder;
            this.mViewHolder = deviceViewHolder;
            DevicePowerUtils.logDebugDevicePower(TAG, "LockScreenAdapter onBindViewHolder:" + "device -> " + device.toString());
            if (this.mViewHolder.mDeviceIcon != null) {
                setItemIcon(deviceViewHolder.mDeviceIcon, device.getType());
            }
            this.mViewHolder.mPhoneName.setText(device.getName());
            this.mViewHolder.mPhonebattery.setText(DevicePowerUtils.formatString(this.mContext.getString(R.string.device_power_item_phone_percent_intro), Integer.valueOf(device.getPower())));
            // The thumb is at full alpha only while charging and hidden otherwise. mutate() gives
            // this seek bar its own thumb state, so the alpha change does not spread to other
            // views sharing the same drawable.
            if (device.isCharging()) {
                this.mViewHolder.mPhonebatteryPro.getThumb().mutate().setAlpha(255);
            } else {
                this.mViewHolder.mPhonebatteryPro.getThumb().mutate().setAlpha(0);
            }
            // Disabled so the bar only displays power. Split track is off so the track draws
            // continuously under the thumb.
            this.mViewHolder.mPhonebatteryPro.setEnabled(false);
            this.mViewHolder.mPhonebatteryPro.setSplitTrack(false);
            // Power drives both the text and the bar: a device at 75 shows the percent string
            // formatted with 75 and a progress of 75.
            setProgressBarColor(this.mViewHolder.mPhonebatteryPro, device.getMode());
            this.mViewHolder.mPhonebatteryPro.setProgress(device.getPower());
        }
    }

    /**
     * Always inflates the phone item layout, whatever viewType is, without attaching it to the
     * parent, because RecyclerView attaches it itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        DevicePowerUtils.logDebugDevicePower(TAG, "LockScreenAdapter onCreateViewHolder");
        return new DeviceViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.device_power_lockscreen_item_phone, viewGroup, false));
    }
}
