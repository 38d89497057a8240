/*
 * A View that draws a progress ring: first a track arc in remainingColor across the whole sweep,
 * then a sweep-gradient arc from the same start that covers the share of the sweep given by
 * progress between minProgress and maxProgress. Geometry and defaults come from XML attributes in
 * the three-argument constructor, setters change the values, and onDraw recomputes the bounds and
 * angles from the fields on every pass.
 */
package com.vivo.devicepower.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.vivo.devicepower.R;

import app.device.DevicePowerUtils;
import app.device.DeviceUtils;

public class CircleRing extends View {
    public static final int colorTeal = Color.parseColor("#6AECDC");
    public static final int colorGreen = Color.parseColor("#5BEE9E");
    public static final int colorRed = Color.parseColor("#FF382A");
    public static final int colorOrange = Color.parseColor("#FF824B");
    public static final int colorAmber = Color.parseColor("#FF9E00");
    public static final int colorYellow = Color.parseColor("#FFDC00");
    public static final int colorTrack = Color.parseColor("#26FFFFFF");

    public RectF arcBounds = new RectF();

    public float arcStartAngle;

    public float arcAngle;

    // 进度画笔
    public Paint progressPaint;
    // 剩余部分画笔
    public Paint remainingPaint;

    public float arcStrokeWidth;

    public float defaultStrokeWidth;

    public int minProgress;
    public int maxProgress;
    public float progress = 0.0F;
    public int currentProgress;

    public int remainingColor;
    public int[] gradientColors = {colorTeal, colorGreen};
    public SweepGradient sweepGradient;
    public Matrix gradientMatrix;

    // 是否为完整圆环
    public boolean isFullRing;

    public CircleRing(Context context) {
        this(context, null);
    }

    public float getArcAngle() {
        return arcAngle;
    }

    public float getArcStrokeWidth() {
        return arcStrokeWidth;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getMinProgress() {
        return minProgress;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilt around the new center with the current gradientColors, so a color chosen before
        // layout is kept once the size is known.
        sweepGradient = new SweepGradient((float) w / 2, (float) h / 2, gradientColors, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float realStartAngle;
        float progressStartAngle;
        float realArcAngle;
        arcBounds.set(
                arcStrokeWidth / 2,
                arcStrokeWidth / 2,
                getMeasuredWidth() - arcStrokeWidth / 2,
                getMeasuredHeight() - arcStrokeWidth / 2);
        // Centers the sweep on arcStartAngle, with angles running clockwise from 3 o'clock. For
        // the default open ring, 270 - 267/2 = 136.5, and the arc ends at 403.5 (43.5), leaving a
        // gap at the bottom; for a full ring, 90 - 180 = -90, so it starts at the top.
        realStartAngle = arcStartAngle - arcAngle / 2;
        // The cast makes this a float division: with min 0, max 100, currentProgress 40 and
        // arcAngle 267, the progress arc sweeps 0.4 * 267 = 106.8 degrees.
        realArcAngle = (float) (currentProgress - getMinProgress()) / (getMaxProgress() - getMinProgress()) * arcAngle;
        // 进度的起始位置
        progressStartAngle = progress == 0 ? 0.01f : realStartAngle;
        // 剩余控件颜色
        remainingPaint.setColor(remainingColor);
        // 绘制该环控件所在扇形
        canvas.drawArc(arcBounds, realStartAngle, arcAngle, false, remainingPaint);
        if (gradientMatrix == null) {
            gradientMatrix = new Matrix();
        }
        int width = getWidth();
        int height = getHeight();
        // Rotating by 60 moves the gradient's color seam from 0 to 60 degrees, which falls in the
        // 43.5 to 136.5 gap of the default open ring, so the visible arc blends from the first
        // color to the second without a jump.
        gradientMatrix.setRotate(60, (float) width / 2, (float) height / 2);
        if (sweepGradient == null) {
            sweepGradient = new SweepGradient((float) width / 2, (float) height / 2, gradientColors, null);
        }
        sweepGradient.setLocalMatrix(gradientMatrix);
        // 进度控件颜色
        progressPaint.setShader(sweepGradient);
        // 从起始位置开始
        canvas.drawArc(arcBounds, progressStartAngle, realArcAngle, false, progressPaint);
        // Requesting another frame from inside onDraw keeps the view redrawing, so a setter's
        // change shows on the next frame even when that setter does not invalidate.
        invalidate();
    }

    public void setArcAngle(float arcAngle) {
        this.arcAngle = arcAngle;
        invalidate();
    }

    /**
     * 根据传入的状态选择进度控件的渐变颜色
     * @param batteryLevel 颜色状态，2 为红橙色，3 为黄色，其余为青绿色
     */
    public void setArcCurrentProgressStrokeColor(int batteryLevel) {
        DevicePowerUtils.logDebugDevicePower("CircleRing",
                "setArcCurrentProgressStrokeColor -> " + batteryLevel);
        if (batteryLevel == 2) {
            gradientColors = new int[] {colorRed, colorOrange};
        } else if (batteryLevel == 3) {
            gradientColors = new int[] {colorAmber, colorYellow};
        } else {
            gradientColors = new int[] {colorTeal, colorGreen};
        }
        // Built at the current size; before layout, getWidth and getHeight return 0, so the
        // gradient is centered at the origin until onSizeChanged replaces it.
        sweepGradient =
                new SweepGradient((float) getWidth() / 2, (float) getHeight() / 2, gradientColors, null);
        invalidate();
    }

    public void setArcRemainingProgressStrokeColor(int color) {
        this.remainingColor = color;
        invalidate();
    }

    /**
     * Only the bounds computed in onDraw read this field; both paints keep the stroke width set in
     * the constructor.
     */
    public void setArcStrokeWidth(float strokeWidth) {
        this.arcStrokeWidth = strokeWidth;
    }

    public void setMaxProgress(int maxProgress) {
        // Zero or negative values are ignored, which keeps the divisor in onDraw nonzero while
        // minProgress stays 0.
        if (maxProgress > 0) {
            this.maxProgress = maxProgress;
        }
    }

    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
    }

    /**
     * 设定环控件的进度
     * @param progress 表示要被渲染的环控件的进度，值的范围为[最小进度, 最大进度]
     */
    public void setProgress(float progress) {
        if (progress != this.progress) {
            // A value equal to the current one or outside [minProgress, maxProgress] is dropped
            // silently; currentProgress truncates, so 42.7 draws as 42.
            if (progress <= getMaxProgress() && progress >= getMinProgress()) {
                this.progress = progress;
                currentProgress = (int) progress;
                invalidate();
            }
        }
    }

    public CircleRing(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("RestrictedApi")
    public CircleRing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        defaultStrokeWidth = DeviceUtils.dipToPx(context, 5.35f);

        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.CirleRingArc, defStyleAttr, 0);
        // The full-ring flag is read first because the default angle, 360 or 267, depends on it.
        isFullRing = typedArray.getBoolean(2, false);
        remainingColor = typedArray.getColor(5, colorTrack);
        arcAngle = typedArray.getFloat(0, isFullRing ? 360 : 267);
        // The maximum must be set before setProgress, because the range check there uses it;
        // minProgress is still 0 at this point.
        setMaxProgress(typedArray.getInt(3, 100));
        setProgress(typedArray.getFloat(4, 0f));

        arcStrokeWidth = typedArray.getDimension(6, defaultStrokeWidth);
        if (isFullRing) {
            arcStartAngle = 90;
        } else {
            arcStartAngle = 270;
        }
        typedArray.recycle();

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(arcStrokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        remainingPaint = new Paint();
        remainingPaint.setAntiAlias(true);
        remainingPaint.setStrokeWidth(arcStrokeWidth);
        remainingPaint.setStyle(Paint.Style.STROKE);
        remainingPaint.setStrokeCap(Paint.Cap.ROUND);
        remainingPaint.setColor(colorTrack);

        sweepGradient =
                new SweepGradient((float) getWidth() / 2, (float) getHeight() / 2, gradientColors, null);
        gradientMatrix = new Matrix();
    }
}
