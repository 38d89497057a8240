/*
 * Inflates a layout with four ImageViews into this FrameLayout, keeps references to them, and
 * creates a Handler on the main looper. setType hands the colour choice to an ActionRunnable
 * posted on that handler, so the change runs later on the UI thread whichever thread calls it.
 * setMinimalistMode only records a flag.
 */
package com.vivo.devicepower.ui;

import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vivo.devicepower.R;

import app.device.DevicePowerUtils;
import app.device.DeviceUtils;
import app.tasks.ActionRunnable;

public class PhoneView extends FrameLayout {
    public ImageView secondImage;
    public Handler handler;
    public ImageView fourthImage;
    public Context context;
    public AnimatorSet hideAnimatorSet;
    public ImageView firstImage;
    public AnimatorSet showAnimatorSet;
    public ImageView thirdImage;
    public boolean minimalistMode = false;
    public static final int DEFAULT_VALUE = 0;

    public PhoneView(Context context) {
        this(context, null);
    }

    public PhoneView(Context context, AttributeSet attrs) {
        this(context, attrs, DEFAULT_VALUE);
    }

    public void setMinimalistMode(boolean minimalistMode) {
        DevicePowerUtils.logDebug("PhoneView", "setMinimalistMode: " + minimalistMode);
        // Only stores the flag; this call does not redraw or change the images.
        this.minimalistMode = minimalistMode;
    }

    public void setType(boolean isWhite) {
        DevicePowerUtils.logDebug("PhoneView", "setType: isWhite->" + isWhite);
        // Posting defers the update even when called on the main thread, so the images change
        // after setType returns.
        handler.post(new ActionRunnable(this, isWhite, 1));
    }

    public PhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // attachToRoot is true, so groupView is this FrameLayout and the four lookups search the
        // new children.
        ViewGroup groupView = (ViewGroup) LayoutInflater.from(context).inflate(2131427394, this, true);
        firstImage = groupView.findViewById(R.id.first);
        secondImage = groupView.findViewById(R.id.second);
        thirdImage = groupView.findViewById(R.id.third);
        fourthImage = groupView.findViewById(R.id.fourth);
        // Layout direction is only logged; this constructor does not mirror the images.
        DevicePowerUtils.logDebug("PhoneView", "VivoUtils.isRtl()->" + DeviceUtils.isRtlLayout());
        // Tied to the main looper, not the caller's, so setType works from background threads that
        // have no Looper.
        handler = new Handler(Looper.getMainLooper());
    }
}
