/*
 * Adds elastic overscroll to a ViewPager. When a drag pulls past the first page, past the last
 * page, or either way with a single-page adapter, the whole view is moved by calling layout() with
 * a damped horizontal offset. On release the view snaps back to its saved bounds, and a
 * ValueAnimator driven by SpringBackHelper animates translationX. onInterceptTouchEvent records
 * the down position and page. onTouchEvent tracks the active pointer and decides on each move
 * whether to offset the view, while the page-change listener supplies scrollerPosition so that
 * moves are consumed only while the pager sits exactly on a page.
 */
package com.vivo.springkit.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import logging.DeviceLog;
import spring.SpringBackHelper;
import app.device.DevicePowerUtils;

@Deprecated
public class VivoViewPager extends ViewPager {
    public static final int ZERO_PAGE;
    /**
     * Recreated on every release; springUpdateListener reads it only while isSpringAnimating is
     * true.
     */
    public SpringBackHelper springBackHelper;
    /**
     * ID of the pointer whose X drives the drag; set to -1 on release or cancel.
     */
    public int activePointerId;
    /**
     * Page shown at ACTION_DOWN; it picks first-page, last-page or middle behaviour for every move
     * of that gesture.
     */
    public int downPageIndex = 0;
    /**
     * Layout bounds from before the first offset of a gesture; empty means the view is not
     * displaced, and release restores these bounds and then clears them.
     */
    public Rect originalBounds = new Rect();
    public boolean isSpringAnimating = false;
    /**
     * Set once this gesture has moved the view; together with scrollerPosition it decides whether
     * a move is consumed.
     */
    public boolean hasDragged = false;
    /**
     * False from the first damped offset until the view is back at originalBounds.
     */
    public boolean isAtRest = true;
    /**
     * X of the previous event, used for the per-move delta; downTouchX holds the X at ACTION_DOWN
     * for checking direction since the gesture began.
     */
    public int lastTouchX;
    public int downTouchX;
    /**
     * Given in dp here and converted to px in the constructor.
     */
    public int touchSlop = 2;
    /**
     * These four constants are read only by computeDamping.
     */
    public float springStiffness = 2.5f;
    public float stiffnessExponent = 1.0f;
    public float baseResistance = 1.0f;
    public float decayExponent = 1.2f;
    /**
     * Offset at which damping progress reaches 1; both limits are set to the screen width in the
     * constructor.
     */
    public int maxOffsetNegative;
    public int maxOffsetPositive;
    /**
     * Latest positionOffset from onPageScrolled; 0 means the pager sits exactly on a page, and -1
     * means no scroll callback has arrived yet.
     */
    public float scrollerPosition = -1.0f;
    public boolean touchDown;
    
    /**
     * Used only as a frame clock from 0 to 1; its value is ignored, and translationX comes from
     * springBackHelper.
     */
    public ValueAnimator springAnimator = ValueAnimator.ofFloat(new float[] { 0.0f, 1.0f });
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int index) {
            DeviceLog.debug("VivoViewPager", "onPageSelected mPagePosition=" + index);
        }
        
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            scrollerPosition = positionOffset;
            DeviceLog.debug("VivoViewPager", "onPageScrolled mScrollerPosition=" + scrollerPosition);
        }
        
        @Override
        public void onPageScrollStateChanged(int state) {
            DeviceLog.debug("VivoViewPager", "onPageScrollStateChanged state=" + state);
        }
    };
    
    public ValueAnimator.AnimatorUpdateListener springUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator anim) {
            // The flag check skips frames that arrive after stopSpringAnimator; when
            // computeScrollOffset reports the spring finished, the animator is stopped from inside
            // its own update.
            if (isSpringAnimating)
                if (springBackHelper.computeScrollOffset()) {
                    VivoViewPager viewPager = VivoViewPager.this;
                    viewPager.setTranslationX(springBackHelper.scroller.currentValue);
                } else {
                    stopSpringAnimator();
                }
        }
    };
    
    public VivoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // dp to px
        touchSlop = (int) (touchSlop * metrics.density + 0.5f);
        DevicePowerUtils.getScreenHeight(getContext());
        int width = DevicePowerUtils.getScreenWidth(getContext());
        maxOffsetPositive = width;
        maxOffsetNegative = width;
        addOnPageChangeListener(pageChangeListener);
    }
    
    // Scales a drag delta down by a resistance that grows with the current offset.
    public final float computeDamping(float bias) {
        // Uses the positive limit for rightward deltas; a zero limit returns 0, so the view does
        // not move instead of dividing by zero.
        float maxOffset = bias > 0.0f ? maxOffsetPositive : maxOffsetNegative;
        if (maxOffset == 0.0f)
            return 0.0f;
        float progress = Math.abs(getLeft()) / maxOffset;
        float fraction = (float) Math.pow(1.0f + progress, decayExponent);
        fraction *= baseResistance;
        progress = (float) Math.pow((double) progress, stiffnessExponent) * springStiffness;
        // Divides bias by (1+p)^1.2 * 1 + p * 2.5, where p = |left| / width, then truncates to
        // int. Example: left 0 gives divisor 1, so 10 px stays 10; left 540 with width 1080 gives
        // about 1.627 + 1.25 = 2.88, so 10 px becomes 3.
        return (int) (bias / (fraction + progress));
    }
    
    public final void stopSpringAnimator() {
        if (isSpringAnimating) {
            DeviceLog.debug("VivoViewPager", "endAnimator");
            isSpringAnimating = false;
            // Removing the listener before end() keeps the final value that end() dispatches from
            // reaching springUpdateListener.
            springAnimator.removeUpdateListener(springUpdateListener);
            springAnimator.end();
        }
    }
    
    public final void applyDragOffset(float delta) {
        // Bounds are captured only on the first offset of a gesture, so later offsets and the
        // release restore stay relative to the untouched position.
        if (originalBounds.isEmpty()) {
            originalBounds.set(getLeft(), getTop(), getRight(), getBottom());
        }
        isAtRest = false;
        // left and right shift by the same damped amount, which keeps the width and moves the view
        // itself rather than scrolling its pages.
        int offset = (int) computeDamping(delta);
        int left = getLeft() + offset;
        int top = getTop();
        int right = getRight() + offset;
        int bottom = getBottom();
        layout(left, top, right, bottom);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int act = event.getActionMasked();
        DeviceLog.debug("VivoViewPager", "onInterceptTouchEvent action=" + act);
        
        // 0 is ACTION_DOWN; this records the down X and the page index that onTouchEvent relies
        // on.
        if (act == 0) {
            DeviceLog.debug("VivoViewPager", "onInterceptTouchEvent ACTION_DOWN");
            activePointerId = event.getPointerId(0);
            
            int x = (int) event.getX();
            event.getY();
            lastTouchX = x;
            downTouchX = x;
            downPageIndex = getCurrentItem();
            
            touchDown = true;
        } 
        
        // ViewPager decides interception, so children still receive taps and the pager takes over
        // once a horizontal drag starts.
        return super.onInterceptTouchEvent(event);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int act = event.getActionMasked();
        int x;
        switch (act) {
            // 5 is ACTION_POINTER_DOWN; the new finger becomes the active pointer, and lastTouchX
            // moves to it so the next delta does not jump.
            case 5:
                DeviceLog.debug("VivoViewPager", "onInterceptTouchEvent ACTION_POINTER_DOWN");
                int pointerIndex = event.getActionIndex();
                int pointerId = event.getPointerId(pointerIndex);
                x = (int) event.getX(pointerIndex);
                event.getY(pointerIndex);
                lastTouchX = x;
                activePointerId = pointerId;
                return super.onTouchEvent(event);
            case 6:
                // Gives the same index as getActionIndex. If the lifted finger was the active one,
                // the other of the first two pointers takes over (index 1 when index 0 lifts,
                // otherwise index 0).
                pointerIndex = (event.getAction() & 0xFF00) >> 8;
                if (event.getPointerId(pointerIndex) == activePointerId) {
                    int newPointerIndex = 0;
                    if (pointerIndex == 0)
                        newPointerIndex = 1; 
                    x = (int) event.getX(newPointerIndex);
                    event.getY(newPointerIndex);
                    lastTouchX = x;
                    activePointerId = event.getPointerId(newPointerIndex);
                } 
                return super.onTouchEvent(event);
            // 1 and 3 are ACTION_UP and ACTION_CANCEL; a non-empty originalBounds means the view
            // was displaced during this gesture.
            case 1:
            case 3:
                hasDragged = false;
                activePointerId = -1;
                touchDown = false;
                if (!originalBounds.isEmpty()) {
                    DeviceLog.debug("VivoViewPager", "doSpringBack");
                    stopSpringAnimator();
                    isSpringAnimating = true;
                    springBackHelper = new SpringBackHelper(getContext());
                    springAnimator.setDuration(1500L);
                    int reboundOriginalX = getLeft();
                    springBackHelper.springBack(reboundOriginalX, 0, 0);
                    springAnimator.addUpdateListener(springUpdateListener);
                    springAnimator.start();
                    // The layout returns to its saved place at once, so the visible return comes
                    // only from translationX, which springUpdateListener sets on each frame.
                    layout(originalBounds.left, originalBounds.top, originalBounds.right, originalBounds.bottom);
                    originalBounds.setEmpty();
                    isAtRest = true;
                } 
                return super.onTouchEvent(event);
            // 2 is ACTION_MOVE; if the active pointer is gone, index 0 and its ID are adopted
            // instead of dropping the move.
            case 2:
                x = event.findPointerIndex(activePointerId);
                if (x == -1) {
                    x = 0;
                    activePointerId = event.getPointerId(x);
                } 
                int curX = (int) event.getX(x);
                // delta is the raw movement since the last event, distance is its damped size
                // compared against touchSlop, and distanceFromDown is the total movement since
                // ACTION_DOWN.
                float delta = curX - lastTouchX;
                lastTouchX = curX;
                int distance = (int) computeDamping(delta);
                int distanceFromDown = lastTouchX - downTouchX;
                // Single page: overscroll works in either direction; while the view is displaced,
                // moves within the slop shift it by the raw, undamped delta.
                if (getAdapter().getCount() == 1) {
                    if (!hasDragged) {
                        DeviceLog.debug("VivoViewPager", "Single Page");
                    }
                    if (distance > touchSlop || distance < -touchSlop) {
                        applyDragOffset(delta);
                        hasDragged = true;
                    } else if (!isAtRest) {
                        hasDragged = true;
                        if (getLeft() + delta != originalBounds.left) {
                            layout(getLeft() + (int)delta, getTop(), getRight() + (int)delta, getBottom());
                        }
                    }
                } else if (downPageIndex == 0) {
                    if (!hasDragged) {
                        DeviceLog.debug("VivoViewPager", "First Page");
                    }
                    if (distance > touchSlop && distanceFromDown >= 0) {
                        applyDragOffset(delta);
                        hasDragged = true;
                    } else if (!isAtRest) {
                        hasDragged = true;
                        if (getLeft() + delta >= originalBounds.left) {
                            layout(getLeft() + (int)delta, getTop(), getRight() + (int)delta, getBottom());
                        } else {
                            layout(originalBounds.left, originalBounds.top, originalBounds.right, originalBounds.bottom);
                            isAtRest = true;
                        }
                    }
                } else if (downPageIndex == getAdapter().getCount() - 1) {
                    if (!hasDragged) {
                        DeviceLog.debug("VivoViewPager", "Last Page");
                    }
                    if (distance < -touchSlop && distanceFromDown <= 0) {
                        applyDragOffset(delta);
                        hasDragged = true;
                    } else if (!isAtRest) {
                        hasDragged = true;
                        if (getRight() + delta <= originalBounds.right) {
                            layout(getLeft() + (int)delta, getTop(), getRight() + (int)delta, getBottom());
                        } else {
                            layout(originalBounds.left, originalBounds.top, originalBounds.right, originalBounds.bottom);
                            isAtRest = true;
                        }
                    }
                } else {
                    if (!hasDragged) {
                        DeviceLog.debug("VivoViewPager", "Else Page");
                    }
                    // Middle pages never overscroll.
                    isAtRest = true;
                } 
                // While the pager sits on a page and is displaced, the move is consumed so
                // ViewPager does not also scroll; once at rest, events go to ViewPager again.
                if (hasDragged && scrollerPosition == 0.0F) {
                    if (isAtRest) {
                        return super.onTouchEvent(event);
                    }
                    return true;
                } 
                return super.onTouchEvent(event);
        } 
        return super.onTouchEvent(event);
    }
    
    static {
        ZERO_PAGE = 0;
    }
}
