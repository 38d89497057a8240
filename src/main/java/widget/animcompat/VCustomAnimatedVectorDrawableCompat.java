/*
 * Compat subclass chosen by CustomAnimatedVectorDrawableCompat.create when the compat drawable
 * class is available. It builds an AnimatedVectorDrawableCompat instead of the platform drawable
 * and fills in the stroke-color and callback-clearing hooks. Unlike the base class, its
 * setAnimationCallback does not loop the animation.
 */
package widget.animcompat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;

import com.originui.core.utils.VLogUtils;
import com.originui.widget.drawable.animated.Animatable2Compat;
import com.originui.widget.drawable.animated.AnimatedVectorDrawableCompat;

/**
 * @hide
 * 动效兼容类
 */
public class VCustomAnimatedVectorDrawableCompat extends CustomAnimatedVectorDrawableCompat {

    /**
     * 同时对AVT和普通的AVD进行初始化动画
     *
     * @param context   上下文
     * @param attr      主题资源
     * @param avdResid  drawable资源
     */
    public VCustomAnimatedVectorDrawableCompat(final Context context,
                                               final int attr,
                                               final int avdResid) {
        super(context, attr, avdResid);
    }

    @Override
    public Drawable createDrawable(final Context context,
                                   final int attr,
                                   final int avdResid) {
        // The themed wrapper itself is passed to create as the context, whereas the base class
        // passes only its theme to getDrawable.
        final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, attr);
        return (AnimatedVectorDrawableCompat)
                AnimatedVectorDrawableCompat.create(contextThemeWrapper, avdResid).mutate();
    }

    /**
     * 获取动画对象
     *
     * @return 动画对象 AnimatedVectorDrawableCompat
     */
    @Override
    public Drawable getDrawable2() {
        return (AnimatedVectorDrawableCompat) drawable.mutate();
    }

    /**
     * 设置动画监听器<br>
     * <p>
     * 动画开始执行，并注册一个空的动画监听。<br>
     */
    @Override
    public void setAnimationCallback(Drawable animationDrawable) {
        VLogUtils.d("VCustomAnimatedVectorDrawableCompat", "setAnimatedCallBack drawable=" + animationDrawable);
        if (animationDrawable instanceof AnimatedVectorDrawableCompat) {
            final AnimatedVectorDrawableCompat animation = (AnimatedVectorDrawableCompat) animationDrawable;
            animation.start();
            animation.clearAnimationCallbacks();
            // This callback overrides nothing, so the animation plays once; clearing first still
            // drops any earlier callbacks.
            final Animatable2Compat.AnimationCallback end = new Animatable2Compat.AnimationCallback() {
            };
            if (animationDrawable != null) {
                ((AnimatedVectorDrawableCompat) animationDrawable).registerAnimationCallback(end);
            }
        }
    }

    @Override
    public void setAnimatorStrokeColor(String pathName, int color) {
        Drawable drawable;
        // Acts on the drawable held by this instance, not on a passed one, and does nothing when
        // it is null or of another type.
        if ((drawable = this.drawable) != null) {
            if (drawable instanceof AnimatedVectorDrawableCompat) {
                ((AnimatedVectorDrawableCompat) drawable).setAnimatorStrokeColorByPathName(pathName, color);
            }
        }
    }

    @Override
    public void clearCallbacks(final Drawable drawable) {
        // Stops the animation, then removes every registered callback; other drawable types are
        // left untouched.
        if (drawable instanceof AnimatedVectorDrawableCompat) {
            ((AnimatedVectorDrawableCompat) drawable).stop();
            ((AnimatedVectorDrawableCompat) drawable).clearAnimationCallbacks();
        }
    }
}
