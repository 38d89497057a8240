/*
 * Builds the outer view of a battery widget from an inflated layout and animates it between a
 * full-size state and a half-size state. enlarge() and shrink() each build a fresh AnimatorSet
 * that moves and scales the container, status text, phone image, progress bar, percent text and
 * icon, taking offsets from dimension resources chosen by layout direction, device type and, in
 * shrink, font size. Each method then drives PhoneView's own show or hide set on the same 517 ms
 * curve. The two widget sets cancel each other when they start, and their end listeners set every
 * property to its final value and update isShrunk. In RTL layouts a container width of zero makes
 * onLayout run the same call again once the width is known. setColorMode() tints or swaps
 * drawables using the flag from setMinimalistMode(), the three color fields and powerMode.
 */
package com.vivo.devicepower.ui;

import static app.device.DevicePowerUtils.logDebug;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vivo.devicepower.R;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.device.DeviceUtils;
import app.device.DevicePowerUtils;
import app.device.ReflectionUtil;

import app.tasks.WidgetListener;


import t0.PhoneScaleEnlargeListener;
import t0.PhoneScaleResetListener;
import t0.TypefaceToggleRunnable;
import t0.WidgetClickListener;

/**
 * View class which represents outer component of device_power widget.
 */
@RemoteViews.RemoteView
public class PhonePowerWidgetLayout extends ConstraintLayout {
    private static final String TAG = "PhonePowerWidgetLayout";
    /**
     * powerMode values other than 2 and 3, this one included, take the normal-mode branch of
     * setColorMode.
     */
    public static final int MODE_NONE = 0;
    /**
     * Set from the constructor argument; enlarge, shrink and setColorMode do nothing when it is
     * null.
     */
    public Context context;
    /**
     * Scaled between 1.0 and 0.5 about its top edge, with the pivot at x = 0 in LTR and at its own
     * width in RTL.
     */
    public ConstraintLayout widgetContainer;
    /**
     * Kept at alpha 0.4 while full size and at 0 once shrunk; both animations fade between these
     * two values.
     */
    public TextView statusText;
    public PhoneView phoneView;
    public ImageView iconView;
    public ProgressBar powerProgressBar;
    public TextView percentText;
    public boolean isCharging;
    /**
     * Read only by the minimalist branch of setColorMode, together with the next two fields, so
     * they must be set before that call. This one colors the texts, the icon and layer 2 of the
     * progress drawable.
     */
    public int mainColor;
    /**
     * Tints layer 0 of the minimalist progress drawable and the phone frame part.
     */
    public int auxiliaryColor;
    /**
     * Tints the minimalist level part of the phone on non-tablet devices.
     */
    public int backgroundColor;
    public boolean isMinimalistMode = false;
    /**
     * Replaced on every enlarge() call; shrink() reads it to decide its delay and cancels it when
     * it is running.
     */
    public AnimatorSet enlargeAnimatorSet;
    public AnimatorSet shrinkAnimatorSet;
    /**
     * setColorMode picks the low-power drawable for 2, the save-power drawable for 3 and the
     * normal one for anything else.
     */
    public int powerMode;
    /**
     * Set false when the enlarge set ends and true when the shrink set ends.
     */
    public boolean isShrunk;
    /**
     * Set by the start listeners of both sets, which always set one of these two flags and clear
     * the other.
     */
    public boolean isEnlarging;
    public boolean isShrinking;
    public boolean isHorizontal;
    /**
     * Set when enlarge() ran in RTL while the container width was still 0, so its pivot would have
     * been wrong; onLayout then runs enlarge() again.
     */
    public boolean enlargeNeedsRefresh;
    public boolean shrinkNeedsRefresh;
    public OnClickCallback onClickCallback;

    public PhonePowerWidgetLayout(Context context) {
        this(context, null);
    }

    public PhonePowerWidgetLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhonePowerWidgetLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        logDebug(TAG, "PhonePowerWidgetLayout constructor");
        DevicePowerUtils.setViewNightMode(this, 0);
        DevicePowerUtils.adjustDensityDpi(context);
        this.context = context;
        // With attachToRoot true, inflate returns this layout itself, so the lookups below search
        // the children just inflated into it.
        ViewGroup parent = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.phone_power_widget_layout, this, true);
        widgetContainer = parent.findViewById(R.id.widget_view_phone);
        statusText = parent.findViewById(R.id.status_text);
        // Starts at 0.4, the same value the enlarge end listener sets and the value shrink fades
        // down from.
        statusText.setAlpha(0.4f);
        phoneView = parent.findViewById(R.id.phone_view);
        iconView = parent.findViewById(R.id.icon_view);
        powerProgressBar = parent.findViewById(R.id.power_progress_bar);
        percentText = parent.findViewById(R.id.text_percent);
        percentText.setTypeface(Typeface.DEFAULT_BOLD);
        widgetContainer.setOnClickListener(new WidgetClickListener(this, 2));
        widgetContainer.setFocusable(true);
        // Replaces the label and handler of the accessibility click action on the container, so
        // screen readers announce the string resource instead of a plain "activate".
        ViewCompat.replaceAccessibilityAction(widgetContainer, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
                context.getString(R.string.accessibility_jump_to_superpower),
                new WidgetListener(this, 3));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (enlargeNeedsRefresh) {
            logDebug(TAG, "enlarge view rtl just again refresh for invalid get width");
            enlarge();
        }
        if (shrinkNeedsRefresh) {
            logDebug(TAG, "shrink view rtl just again refresh for invalid get width");
            shrink();
        }
    }

    @Override
    public void onViewRemoved(View view) {
        super.onViewRemoved(view);
    }

    /**
     * Animates from the shrunk state back to full size: the container grows from 0.5 to 1.0, and
     * every child moves from the offset and scale that shrink leaves it at back to 0 and 1.0. It
     * then starts PhoneView's show set and posts a delayed runnable.
     */
    public void enlarge() {
        logDebug(TAG, "enlarge");
        if (context == null) {
            return;
        }
        boolean isFoldable = "foldable".equals(ReflectionUtil.getDeviceType());
        boolean isTablet = "tablet".equals(ReflectionUtil.getDeviceType());
        enlargeAnimatorSet = new AnimatorSet();
        float startPivotX = 0;
        // In RTL the pivot sits at the right edge so that the container stays anchored at its
        // top-right corner. Before the first layout getWidth() returns 0, which is why the flag is
        // set.
        if (DeviceUtils.isRtlLayout()) {
            startPivotX = widgetContainer.getWidth();
            if (startPivotX == 0) {
                enlargeNeedsRefresh = true;
                logDebug(TAG, "enlarge view rtl not valid get width just again");
            } else  {
                enlargeNeedsRefresh = false;
            }
        } else  {
            enlargeNeedsRefresh = false;
        }
        final float finalStartPivotX = startPivotX;
        // Start and end are equal, so these two animators only fix the pivot at the anchor corner
        // while the scale runs.
        ObjectAnimator px = ObjectAnimator.ofFloat(widgetContainer, "pivotX",
                startPivotX, startPivotX);
        ObjectAnimator py = ObjectAnimator.ofFloat(widgetContainer, "pivotY", 0, 0);
        ObjectAnimator sx = ObjectAnimator.ofFloat(widgetContainer, "scaleX", 0.5f, 1.0f)
                .setDuration(517);
        ObjectAnimator sy = ObjectAnimator.ofFloat(widgetContainer, "scaleY", 0.5f, 1.0f)
                .setDuration(517);
        // The 317 ms delay plus the 200 ms fade ends at 517 ms, so the status text reaches 0.4
        // just as the container reaches full size.
        ObjectAnimator phoneMessage = ObjectAnimator.ofFloat(statusText,
                                "alpha", 0f, 0.4f).setDuration(200);
        phoneMessage.setStartDelay(317);

        // rtl adjust phone view translationX,translationY
        float phoneTransX = 0;
        if (DeviceUtils.isRtlLayout()) {
            // The X offset is negated in RTL so children come in from the mirrored side. Y uses
            // the fold_ dimension on foldable devices and the plain one otherwise.
            phoneTransX = context.getResources().getDimension(R.dimen.phone_translation_x) * -1;
        } else {
            phoneTransX = context.getResources().getDimension(R.dimen.phone_translation_x);
        }
        float phoneTransY = 0;
        if (isFoldable) {
            phoneTransY = context.getResources().getDimension(R.dimen.fold_phone_translation_y);
        } else {
            phoneTransY = context.getResources().getDimension(R.dimen.phone_translation_y);
        }
        ObjectAnimator phoneTranX = ObjectAnimator.ofFloat(phoneView, "translationX",
                phoneTransX, 0).setDuration(517);
        ObjectAnimator phoneTranY = ObjectAnimator.ofFloat(phoneView, "translationY",
                phoneTransY, 0).setDuration(517);

        // rtl adjust progress bar translationX,translationY
        float progressBarTransX = 0;
        if (DeviceUtils.isRtlLayout()) {
            progressBarTransX = context.getResources()
                    .getDimension(R.dimen.progress_bar_translation_x) * -1;
        } else {
            progressBarTransX = context.getResources()
                    .getDimension(R.dimen.progress_bar_translation_x);
        }
        float progressBarTransY = 0;
        if (isFoldable) {
            progressBarTransY = context.getResources()
                    .getDimension(R.dimen.fold_progress_bar_translation_y);
        } else {
            progressBarTransY = context.getResources()
                    .getDimension(R.dimen.progress_bar_translation_y);
        }

        ObjectAnimator powerTranX = ObjectAnimator.ofFloat(powerProgressBar, "translationX",
                progressBarTransX, 0).setDuration(517);
        ObjectAnimator powerTranY = ObjectAnimator.ofFloat(powerProgressBar, "translationY",
                progressBarTransY, 0).setDuration(517);
        // Starts at 1.27 by 1.6, the scale that the shrink end listener leaves the bar at, and
        // returns to 1.0.
        ObjectAnimator powerScaleX = ObjectAnimator.ofFloat(powerProgressBar, "scaleX", 1.27f,
                1.0f)
                .setDuration(517);
        ObjectAnimator powerScaleY = ObjectAnimator.ofFloat(powerProgressBar, "scaleY", 1.6f,
                1.0f)
                .setDuration(517);
        // rtl adjust percentTextView translationX,translationY
        float percentTransX = 0;
        if (DeviceUtils.isRtlLayout()) {
            percentTransX = context.getResources()
                    .getDimension(R.dimen.percent_text_translation_x) * -1;
        } else {
            percentTransX = context.getResources()
                    .getDimension(R.dimen.percent_text_translation_x);
        }
        float percentTransY = 0;
        if (isFoldable) {
            percentTransY = context.getResources()
                    .getDimension(R.dimen.fold_percent_text_translation_y);
        } else {
            percentTransY = context.getResources()
                    .getDimension(R.dimen.percent_text_translation_y);
        }


        ObjectAnimator percentTranX = ObjectAnimator.ofFloat(percentText, "translationX",
                percentTransX, 0).setDuration(517);
        ObjectAnimator percentTranY = ObjectAnimator.ofFloat(percentText, "translationY",
                percentTransY, 0).setDuration(517);
        ObjectAnimator percentScaleX = ObjectAnimator.ofFloat(percentText, "scaleX", 1.12f, 1.0f)
                .setDuration(517);
        ObjectAnimator percentScaleY = ObjectAnimator.ofFloat(percentText, "scaleY", 1.15f, 1.0f)
                .setDuration(517);
        // rtl adjust icon view translationX,translationY
        float iconTransX = 0;
        if (DeviceUtils.isRtlLayout()) {
            iconTransX = context.getResources().getDimension(R.dimen.icon_view_translation_x) * -1;
        } else {
            iconTransX = context.getResources().getDimension(R.dimen.icon_view_translation_x);
        }

        float iconTransY = 0;
        if (isFoldable) {
            iconTransY = context.getResources()
                    .getDimension(R.dimen.fold_icon_view_translation_y);
        } else {
            iconTransY = getContext().getResources().getDimension(R.dimen.icon_view_translation_y);
        }

        ObjectAnimator iconTranX = ObjectAnimator.ofFloat(iconView, "translationX", iconTransX, 0)
                .setDuration(517);
        ObjectAnimator iconTranY = ObjectAnimator.ofFloat(iconView, "translationY", iconTransY, 0)
                .setDuration(517);
        // Tablets use a slightly smaller start scale (1.45 by 1.4 instead of 1.5 by 1.45),
        // matching what shrink sets for each device type.
        ObjectAnimator iconScaleX = ObjectAnimator.ofFloat(iconView, "scaleX",
                isTablet ? 1.45f : 1.5f, 1.0f)
                .setDuration(517);
        ObjectAnimator iconScaleY = ObjectAnimator.ofFloat(iconView, "scaleY",
                isTablet ? 1.4f : 1.45f, 1.0f)
                .setDuration(517);
        // All nineteen animators start together. Those with an explicit duration run for 517 ms,
        // the fade runs for 200 ms, and the two pivot animators keep their default duration.
        enlargeAnimatorSet.playTogether(sx, sy, px, py, phoneMessage,
                phoneTranX, phoneTranY, powerScaleX, powerScaleY,
                powerTranX, powerTranY,
                percentTranX, percentTranY, percentScaleX, percentScaleY,
                iconScaleX, iconScaleY, iconTranX, iconTranY);
        // Cubic Bezier ease with control points (0.31, 0) and (0.29, 1). All four animator sets in
        // this class use the same curve.
        enlargeAnimatorSet.setInterpolator(new PathInterpolator(0.31f, 0.0f, 0.29f, 1.0f));
        enlargeAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                logDebug(TAG, "mEnlargeAnimatorSet onAnimationStart: " + statusText.getAlpha());
                if (shrinkAnimatorSet != null && shrinkAnimatorSet.isRunning()) {
                    shrinkAnimatorSet.cancel();
                }
                isEnlarging = true;
                isShrinking = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                logDebug(TAG, "mEnlargeAnimatorSet onAnimationCancel: " + statusText.getAlpha());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                logDebug(TAG, "mEnlargeAnimatorSet onAnimationEnd: " + statusText.getAlpha());
                isShrunk = false;
                isEnlarging = false;
                // Uses the captured copy because startPivotX is reassigned above and cannot be
                // read from this inner class.
                widgetContainer.setPivotX(finalStartPivotX);
                widgetContainer.setPivotY(0);
                widgetContainer.setScaleX(1.0f);
                widgetContainer.setScaleY(1.0f);
                statusText.setAlpha(0.4f);
                phoneView.setTranslationX(0);
                phoneView.setTranslationY(0);
                powerProgressBar.setTranslationX(0);
                powerProgressBar.setTranslationY(0);
                powerProgressBar.setScaleX(1.0f);
                powerProgressBar.setScaleY(1.0f);
                percentText.setTranslationX(0);
                percentText.setTranslationY(0);
                percentText.setScaleX(1.0f);
                percentText.setScaleY(1.0f);
                iconView.setTranslationX(0);
                iconView.setTranslationY(0);
                iconView.setScaleX(1.0f);
                iconView.setScaleY(1.0f);
            }
        });
        // The base delay is 200 ms. If a shrink set is running, another 517 ms (one full shrink)
        // is added, for a total of 717 ms.
        long startDelay = 200;
        if (shrinkAnimatorSet != null && shrinkAnimatorSet.isRunning()) {
            startDelay += 517;
        }
        enlargeAnimatorSet.setStartDelay(startDelay);
        enlargeAnimatorSet.start();

        // enlarge the parts of the phone image
        logDebug("PhoneView", ": enlarge");
        // The show set lives on PhoneView and is created only on first use; later calls reuse the
        // same set.
        if (phoneView.showAnimatorSet == null) {
            phoneView.showAnimatorSet = new AnimatorSet();
        }
        ObjectAnimator frameScaleX;
        ObjectAnimator frameScaleY;
        ObjectAnimator bodyScaleX;
        ObjectAnimator bodyScaleY;
        ObjectAnimator detailAlpha;
        // On tablets every part animator runs from 1.0 to 1.0, so only the level part
        // (fourthImage) visibly changes.
        if ("tablet".equals(ReflectionUtil.getDeviceType())) {
            frameScaleX = ObjectAnimator.ofFloat(phoneView.firstImage, "scaleX", 1.0f, 1.0f);
            frameScaleY = ObjectAnimator.ofFloat(phoneView.firstImage, "scaleY", 1.0f, 1.0f);
            bodyScaleX = ObjectAnimator.ofFloat(phoneView.secondImage, "scaleX", 1.0f, 1.0f);
            bodyScaleY = ObjectAnimator.ofFloat(phoneView.secondImage, "scaleY", 1.0f, 1.0f);
            detailAlpha = ObjectAnimator.ofFloat(phoneView.thirdImage, "alpha", 1.0f, 1.0f);
        } else {
            frameScaleX = ObjectAnimator.ofFloat(phoneView.firstImage, "scaleX", 1.05f, 1.0f);
            frameScaleY = ObjectAnimator.ofFloat(phoneView.firstImage, "scaleY", 1.06f, 1.0f);
            bodyScaleX = ObjectAnimator.ofFloat(phoneView.secondImage, "scaleX", 1.06f, 1.0f);
            bodyScaleY = ObjectAnimator.ofFloat(phoneView.secondImage, "scaleY", 0.98f, 1.0f);
            detailAlpha = ObjectAnimator.ofFloat(phoneView.thirdImage, "alpha", 0.0f, 1.0f);
        }
        ObjectAnimator levelScaleX = ObjectAnimator.ofFloat(phoneView.fourthImage, "scaleX", 1.25f, 1.0f);
        ObjectAnimator levelScaleY = ObjectAnimator.ofFloat(phoneView.fourthImage, "scaleY", 1.6f, 1.0f);
        phoneView.showAnimatorSet.playTogether(frameScaleX, frameScaleY, bodyScaleX, bodyScaleY,
                detailAlpha, levelScaleX, levelScaleY);
        // The grown phone ends at scale 1.0 and the shrunk one at its enlarged part scales.
        phoneView.showAnimatorSet.addListener(new PhoneScaleResetListener(phoneView));
        phoneView.showAnimatorSet.setInterpolator(new PathInterpolator(0.31f, 0.0f, 0.29f, 1.0f));
        // An AnimatorSet duration applies to every child, so all seven part animators run for 517
        // ms.
        phoneView.showAnimatorSet.setDuration(517);
        // Matches only the 200 ms base delay of the widget set, not the extra 517 ms it adds while
        // a shrink is running.
        phoneView.showAnimatorSet.setStartDelay(200);
        phoneView.showAnimatorSet.start();
        // Runs 400 ms after the call, which is 200 ms into the 517 ms motion when no shrink was
        // running.
        postDelayed(new TypefaceToggleRunnable(this, 0), 400);
    }

    /**
     * Animates the widget down to half size, moving each child out to its offset and scale. It
     * starts immediately unless an enlarge is running, and it adds a font-size offset to most Y
     * targets.
     */
    public void shrink() {
        logDebug(TAG, "shrink, mIsHorizontal->" + false);
        if (context == null) {
            return;
        }
        boolean isFoldable = "foldable".equals(ReflectionUtil.getDeviceType());
        boolean isTablet = "tablet".equals(ReflectionUtil.getDeviceType());
        boolean isDpd2106 = ReflectionUtil.isDpd2106();
        // Level 7 gives an offset of 7 dp by default, 5 dp at density 3.6 and 6 dp at density 3.3.
        // Level 6 gives 4 dp, and every other level gives 0. For example, level 7 at density 3.6
        // yields -dipToPx(5).
        int fontSizeLevel = DevicePowerUtils.getFontSizeLevel(context);
        float viewOffset1 = 0F;
        float density = Resources.getSystem().getDisplayMetrics().density;
        // extra upward offset for the two largest font size levels
        if (fontSizeLevel == 7) {
            int viewOffsetPx = 7;
            // These are exact float comparisons, so a density that is only close to 3.6 or 3.3
            // falls back to 7 dp.
            if (density == 3.6F) {
                viewOffsetPx = 5;
            } else if (density == 3.3F) {
                viewOffsetPx = 6;
            }
            // The offset is negated, so adding it to a translationY target moves the view upward.
            viewOffset1 = -DeviceUtils.dipToPx(context, viewOffsetPx);
        } else if (fontSizeLevel == 6) {
            viewOffset1 = -DeviceUtils.dipToPx(context, 4);
        }
        logDebug("PhonePowerWidgetLayout", "shrink: density->" + density);
        logDebug("PhonePowerWidgetLayout", "shrink: viewOffset->" + viewOffset1);
        shrinkAnimatorSet = new AnimatorSet();
        float startPivotX = 0;
        // Chooses the same anchor corner as enlarge and handles a zero width the same way, through
        // shrinkNeedsRefresh.
        if (DeviceUtils.isRtlLayout()) {
            startPivotX = widgetContainer.getWidth();
            if (startPivotX == 0) {
                shrinkNeedsRefresh = true;

                logDebug(TAG, "shrink view rtl not valid get width just again");
            } else {
                shrinkNeedsRefresh = false;
            }
        } else {
            shrinkNeedsRefresh = false;
        }
        final float finalStartPivotX = startPivotX;
        ObjectAnimator px = ObjectAnimator.ofFloat(widgetContainer, "pivotX", startPivotX,
                startPivotX);
        ObjectAnimator py = ObjectAnimator.ofFloat(widgetContainer, "pivotY", 0, 0);
        ObjectAnimator sx = ObjectAnimator.ofFloat(widgetContainer, "scaleX", 1.0f, 0.5f)
                .setDuration(517);
        ObjectAnimator sy = ObjectAnimator.ofFloat(widgetContainer, "scaleY", 1.0f, 0.5f)
                .setDuration(517);
        // There is no start delay, so the 200 ms fade finishes well before the 517 ms scale does.
        ObjectAnimator phoneMessage = ObjectAnimator.ofFloat(statusText,
                "alpha", 0.4f, 0f).setDuration(200);
        // rtl adjust phone view translationX,translationY
        float phoneTransX = DeviceUtils.isRtlLayout()
                ? context.getResources().getDimension(R.dimen.phone_translation_x) * -1
                : context.getResources().getDimension(R.dimen.phone_translation_x);
        float phoneTransY = 0;
        // The foldable check comes first, so a device that is both foldable and isDpd2106 uses the
        // foldable dimension. The isDpd2106 dimensions do not have viewOffset1 added; the other
        // two branches do.
        if (isFoldable) {
            phoneTransY = context.getResources().getDimension(R.dimen.fold_phone_translation_y) + viewOffset1;
        } else if (isDpd2106) {
            phoneTransY = context.getResources().getDimension(R.dimen.longfi_fold_translation_y);
        } else {
            phoneTransY = context.getResources().getDimension(R.dimen.phone_translation_y) + viewOffset1;
        }
        // Final copies let the end listener set exactly the same targets that the animators reach.
        final float finalPhoneTransX = phoneTransX;
        final float finalPhoneTransY = phoneTransY;
        ObjectAnimator phoneTranX = ObjectAnimator.ofFloat(phoneView, "translationX", 0,
                phoneTransX).setDuration(517);
        ObjectAnimator phoneTranY = ObjectAnimator.ofFloat(phoneView, "translationY", 0,
                phoneTransY).setDuration(517);
        // rtl adjust progress bar translationX,translationY
        float progressBarTransX = DeviceUtils.isRtlLayout()
                ? context.getResources().getDimension(R.dimen.progress_bar_translation_x) * -1
                : context.getResources().getDimension(R.dimen.progress_bar_translation_x);
        float progressBarTransY = 0;
        if (isFoldable) {
            progressBarTransY = context.getResources().getDimension(R.dimen.fold_progress_bar_translation_y) + viewOffset1;
        } else if (isDpd2106) {
            progressBarTransY = context.getResources().getDimension(R.dimen.longfi_fold_progress_bar_translation_y);
        } else {
            progressBarTransY = context.getResources().getDimension(R.dimen.progress_bar_translation_y) + viewOffset1;
        }

        final float finalProgressBarTransX = progressBarTransX;
        final float finalProgressBarTransY = progressBarTransY;
        ObjectAnimator powerTranX = ObjectAnimator.ofFloat(powerProgressBar, "translationX", 0,
                progressBarTransX).setDuration(517);
        ObjectAnimator powerTranY = ObjectAnimator.ofFloat(powerProgressBar, "translationY", 0,
                progressBarTransY).setDuration(517);
        // These are the reverse of enlarge's progress bar scales: 1.0 grows to 1.27 by 1.6.
        ObjectAnimator powerScaleX = ObjectAnimator.ofFloat(powerProgressBar, "scaleX", 1.0f,
                1.27f)
                .setDuration(517);
        ObjectAnimator powerScaleY = ObjectAnimator.ofFloat(powerProgressBar, "scaleY", 1.0f,
                1.6f)
                .setDuration(517);
        // rtl adjust percentTextView translationX,translationY
        float percentTransX = DeviceUtils.isRtlLayout()
                ? context.getResources().getDimension(R.dimen.percent_text_translation_x) * -1
                : context.getResources().getDimension(R.dimen.percent_text_translation_x);
        float percentTransY = 0;
        if (isFoldable) {
            percentTransY = context.getResources().getDimension(R.dimen.fold_percent_text_translation_y) + viewOffset1;
        } else if (isDpd2106) {
            percentTransY = context.getResources().getDimension(R.dimen.longfi_fold_percent_text_translation_y);
        } else {
            percentTransY = context.getResources().getDimension(R.dimen.percent_text_translation_y) + viewOffset1;
        }

        final float finalPercentTransX = percentTransX;
        final float finalPercentTransY = percentTransY;
        ObjectAnimator percentTranX = ObjectAnimator.ofFloat(percentText, "translationX", 0,
                percentTransX).setDuration(517);
        ObjectAnimator percentTranY = ObjectAnimator.ofFloat(percentText, "translationY", 0,
                percentTransY).setDuration(517);
        ObjectAnimator percentScaleX = ObjectAnimator.ofFloat(percentText, "scaleX", 1.0f, 1.12f)
                .setDuration(517);
        ObjectAnimator percentScaleY = ObjectAnimator.ofFloat(percentText, "scaleY", 1.0f, 1.15f)
                .setDuration(517);
        // rtl adjust icon view translationX,translationY
        float iconTransX = DeviceUtils.isRtlLayout()
                ? context.getResources().getDimension(R.dimen.icon_view_translation_x) * -1
                : context.getResources().getDimension(R.dimen.icon_view_translation_x);
        float iconTransY = 0;
        if (isFoldable) {
            iconTransY = context.getResources().getDimension(R.dimen.fold_icon_view_translation_y) + viewOffset1;
        } else if (isDpd2106) {
            iconTransY = context.getResources().getDimension(R.dimen.longfi_fold_icon_view_translation_y);
        } else {
            iconTransY = context.getResources().getDimension(R.dimen.icon_view_translation_y) + viewOffset1;
        }

        final float finalIconTransX = iconTransX;
        final float finalIconTransY = iconTransY;
        ObjectAnimator iconTranX = ObjectAnimator.ofFloat(iconView, "translationX", 0, iconTransX)
                .setDuration(517);
        ObjectAnimator iconTranY = ObjectAnimator.ofFloat(iconView, "translationY", 0, iconTransY)
                .setDuration(517);
        ObjectAnimator iconScaleX = ObjectAnimator.ofFloat(iconView, "scaleX", 1.0f,
                isTablet ? 1.45f : 1.5f)
                .setDuration(517);
        ObjectAnimator iconScaleY = ObjectAnimator.ofFloat(iconView, "scaleY", 1.0f,
                isTablet ? 1.4f : 1.45f)
                .setDuration(517);
        // Uses the same set of animators as enlarge with start and end swapped. Only the order of
        // arguments differs, which does not affect playTogether.
        shrinkAnimatorSet.playTogether(sx, sy, px, py, phoneMessage, phoneTranX, phoneTranY,
                powerScaleX, powerScaleY, powerTranX, powerTranY,
                percentTranY, percentTranX, percentScaleX, percentScaleY,
                iconTranX, iconTranY, iconScaleX, iconScaleY);
        shrinkAnimatorSet.setInterpolator(new PathInterpolator(0.31f, 0.0f, 0.29f, 1.0f));
        shrinkAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                logDebug(TAG, "mShrinkAnimatorSet onAnimationStart: " + statusText.getAlpha());
                if (enlargeAnimatorSet != null && enlargeAnimatorSet.isRunning()) {
                    enlargeAnimatorSet.cancel();
                }
                isShrinking = true;
                isEnlarging = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                logDebug(TAG, "mShrinkAnimatorSet onAnimationCancel: " + statusText.getAlpha());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                logDebug(TAG, "mShrinkAnimatorSet onAnimationEnd: " + statusText.getAlpha());
                isShrunk = true;
                isShrinking = false;
                widgetContainer.setPivotX(finalStartPivotX);
                widgetContainer.setPivotY(0);
                widgetContainer.setScaleX(0.5f);
                widgetContainer.setScaleY(0.5f);
                statusText.setAlpha(0f);
                phoneView.setTranslationX(finalPhoneTransX);
                phoneView.setTranslationY(finalPhoneTransY);
                powerProgressBar.setTranslationX(finalProgressBarTransX);
                powerProgressBar.setTranslationY(finalProgressBarTransY);
                powerProgressBar.setScaleX(1.27f);
                powerProgressBar.setScaleY(1.6f);
                percentText.setTranslationX(finalPercentTransX);
                percentText.setTranslationY(finalPercentTransY);
                percentText.setScaleX(1.12f);
                percentText.setScaleY(1.15f);
                iconView.setTranslationX(finalIconTransX);
                iconView.setTranslationY(finalIconTransY);
                iconView.setScaleX(isTablet ? 1.45f : 1.5f);
                iconView.setScaleY(isTablet ? 1.4f : 1.45f);
            }
        });
        long startDelay;
        // Unlike enlarge there is no base delay: the shrink starts at once, or after 517 ms when
        // an enlarge is running.
        if (enlargeAnimatorSet != null && enlargeAnimatorSet.isRunning()) {
            startDelay = 517;
        } else {
            startDelay = 0;
        }
        shrinkAnimatorSet.setStartDelay(startDelay);
        shrinkAnimatorSet.start();

        // shrink the parts of the phone image
        logDebug("PhoneView", ": shrink");
        // The hide set has no start delay, so the phone parts begin shrinking immediately, while
        // the show set waits 200 ms.
        if (phoneView.hideAnimatorSet == null) {
            phoneView.hideAnimatorSet = new AnimatorSet();
        }
        ObjectAnimator frameScaleX;
        ObjectAnimator frameScaleY;
        ObjectAnimator bodyScaleX;
        ObjectAnimator bodyScaleY;
        ObjectAnimator detailAlpha;
        if ("tablet".equals(ReflectionUtil.getDeviceType())) {
            frameScaleX = ObjectAnimator.ofFloat(phoneView.firstImage, "scaleX", 1.0f, 1.0f);
            frameScaleY = ObjectAnimator.ofFloat(phoneView.firstImage, "scaleY", 1.0f, 1.0f);
            bodyScaleX = ObjectAnimator.ofFloat(phoneView.secondImage, "scaleX", 1.0f, 1.0f);
            bodyScaleY = ObjectAnimator.ofFloat(phoneView.secondImage, "scaleY", 1.0f, 1.0f);
            detailAlpha = ObjectAnimator.ofFloat(phoneView.thirdImage, "alpha", 1.0f, 1.0f);
        } else {
            frameScaleX = ObjectAnimator.ofFloat(phoneView.firstImage, "scaleX", 1.0f, 1.05f);
            frameScaleY = ObjectAnimator.ofFloat(phoneView.firstImage, "scaleY", 1.0f, 1.06f);
            bodyScaleX = ObjectAnimator.ofFloat(phoneView.secondImage, "scaleX", 1.0f, 1.06f);
            bodyScaleY = ObjectAnimator.ofFloat(phoneView.secondImage, "scaleY", 1.0f, 0.98f);
            detailAlpha = ObjectAnimator.ofFloat(phoneView.thirdImage, "alpha", 1.0f, 0.0f);
        }
        // The level part grows to 1.25 by 1.6, the values the show set starts from.
        ObjectAnimator levelScaleX = ObjectAnimator.ofFloat(phoneView.fourthImage, "scaleX", 1.0f, 1.25f);
        ObjectAnimator levelScaleY = ObjectAnimator.ofFloat(phoneView.fourthImage, "scaleY", 1.0f, 1.6f);
        phoneView.hideAnimatorSet.playTogether(frameScaleX, frameScaleY, bodyScaleX, bodyScaleY,
                detailAlpha, levelScaleX, levelScaleY);
        phoneView.hideAnimatorSet.addListener(new PhoneScaleEnlargeListener(phoneView));
        phoneView.hideAnimatorSet.setInterpolator(new PathInterpolator(0.31f, 0.0f, 0.29f, 1.0f));
        phoneView.hideAnimatorSet.setDuration(517);
        phoneView.hideAnimatorSet.start();
        // Runs 200 ms after the call, half as long as the 400 ms used by enlarge.
        postDelayed(new TypefaceToggleRunnable(this, 1), 200);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void setColorMode(boolean isLightColor) {
        logDebug(TAG, "changeColorMode: mIsMinimalistMode->" + isMinimalistMode
                + ",isWhiteType->" + isLightColor);
        if (context == null) {
            return;
        }
        if (isMinimalistMode) {
            logDebug(TAG, "changeColorMode: mainColor->" + mainColor
                    + ",auxiliaryColor->" + auxiliaryColor + "backgroundColor->" + backgroundColor);
            statusText.setTextColor(mainColor);
            // The cast requires the resource to be a layer-list. Layers 0 and 2 are tinted, and
            // layer 1 keeps its own color.
            LayerDrawable progressDrawable = (LayerDrawable) context.getDrawable(
                    R.drawable.progress_bar_minimalism);
            progressDrawable.getDrawable(0).setTint(auxiliaryColor);
            progressDrawable.getDrawable(2).setTint(mainColor);
            powerProgressBar.setProgressDrawable(progressDrawable);
            iconView.setColorFilter(mainColor);
            percentText.setTextColor(mainColor);

            // tint the phone image parts with the minimalist colors
            logDebug("PhoneView", "setMinimalistImage");
            // Phone parts are retinted only when PhoneView has a context and its own minimalist
            // flag is set. If either is missing, the texts and bar change but the phone image does
            // not.
            if (phoneView.context != null && phoneView.minimalistMode) {
                if ("tablet".equals(ReflectionUtil.getDeviceType())) {
                    // Drawables here are loaded by raw resource id. The tablet branch leaves
                    // fourthImage as it is, while the other branch tints it with backgroundColor.
                    Drawable frameDrawable = phoneView.context.getDrawable(2131165456);
                    frameDrawable.setTint(auxiliaryColor);
                    phoneView.firstImage.setImageDrawable(frameDrawable);
                    Drawable bodyDrawable = phoneView.context.getDrawable(2131165463);
                    bodyDrawable.setTint(mainColor);
                    phoneView.secondImage.setImageDrawable(bodyDrawable);
                    phoneView.thirdImage.setImageResource(2131165461);
                } else {
                    Drawable frameDrawable = phoneView.context.getDrawable(2131165469);
                    frameDrawable.setTint(auxiliaryColor);
                    phoneView.firstImage.setImageDrawable(frameDrawable);
                    Drawable bodyDrawable = phoneView.context.getDrawable(2131165477);
                    bodyDrawable.setTint(mainColor);
                    phoneView.secondImage.setImageDrawable(bodyDrawable);
                    phoneView.thirdImage.setImageResource(2131165473);
                    Drawable levelDrawable = phoneView.context.getDrawable(2131165475);
                    levelDrawable.setTint(backgroundColor);
                    phoneView.fourthImage.setImageDrawable(levelDrawable);
                }
            }
        } else {
            // The phone image switches through PhoneView's own setType in this mode rather than
            // through tints.
            phoneView.setType(isLightColor);
            int mainColorResId = isLightColor ? R.color.color_white : R.color.color_black;
            statusText.setTextColor(context.getColor(mainColorResId));
            // Removes the tint that the minimalist branch may have put on the icon.
            iconView.setColorFilter(null);

            // The double negation resolves to the same resource as mainColorResId, so the percent
            // text and status text always get the same color.
            int auxiliaryColorResId = !isLightColor ? R.color.color_black : R.color.color_white;
            percentText.setTextColor(context.getColor(auxiliaryColorResId));

            if (powerMode == 2) {
                logDebug(TAG, "powerProgressBar.setProgressDrawable LOW_POWER_MODE");
                // Light colors select the progress_bar_dark_ drawables and dark colors select the
                // progress_bar_light_ ones. The same pairing holds in all three power-mode
                // branches.
                powerProgressBar.setProgressDrawable(context
                        .getDrawable(isLightColor ? R.drawable.progress_bar_dark_low_power_color
                                : R.drawable.progress_bar_light_low_power_color));
            } else if (powerMode == 3) {
                logDebug(TAG, "powerProgressBar.setProgressDrawable SAVE_POWER_MODE");
                powerProgressBar
                        .setProgressDrawable(context.getDrawable(
                                isLightColor ? R.drawable.progress_bar_dark_save_power_color
                                        : R.drawable.progress_bar_light_save_power_color));
            } else {
                logDebug(TAG, "powerProgressBar.setProgressDrawable NORMAL_MODE");
                // The cast to LayerDrawable only checks the resource type; the result is used as a
                // plain Drawable.
                LayerDrawable progressBarLayerDrawable = (LayerDrawable) context
                        .getDrawable(isLightColor ? R.drawable.progress_bar_dark_normal_power_color
                                : R.drawable.progress_bar_light_normal_power_color);
                powerProgressBar.setProgressDrawable(progressBarLayerDrawable);
            }
            // re-apply the current progress after swapping the drawable
            final int progress = powerProgressBar.getProgress();
            powerProgressBar.setProgress(progress);
            powerProgressBar.setEnabled(false);
        }
    }

    /**
     * Only stores the flag and passes it to PhoneView without repainting anything, so setColorMode
     * must be called afterwards for the new mode to show.
     */
    public void setMinimalistMode(boolean isMinimalistMode) {
        logDebug(TAG, "setMinimalistMode: " + isMinimalistMode);
        this.isMinimalistMode = isMinimalistMode;
        phoneView.setMinimalistMode(isMinimalistMode);
    }

    public void setOnClickCallback(OnClickCallback onClickCallback) {
        this.onClickCallback = onClickCallback;
    }

    /**
     * Single-method callback that setOnClickCallback stores in onClickCallback.
     */
    public interface OnClickCallback {
        void onClick();
    }
}
