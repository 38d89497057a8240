/*
 * Wraps one themed, mutated animated vector drawable and can start it in an endless loop. create
 * picks the implementation: the compat subclass when the compat drawable class loads and builds,
 * otherwise this base class on the platform AnimatedVectorDrawable, or null when both fail. The
 * constructor obtains the drawable through createDrawable, which the subclass overrides; the
 * stroke-color and callback-clearing hooks do nothing here.
 */
package widget.animcompat;

import android.content.Context;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.originui.core.utils.VLogUtils;

/**
 * @hide
 * 动效兼容类
 */
public class CustomAnimatedVectorDrawableCompat {

    /**
     * Set once in the constructor; getDrawable2 and the subclass's stroke-color method read it.
     */
    public Drawable drawable;

    /**
     * 同时对AVT和普通的AVD进行初始化动画
     *
     * @param context   上下文
     * @param attr      主题资源
     * @param avdResid  drawable资源
     */
    public CustomAnimatedVectorDrawableCompat(Context context, int attr, int avdResid) {
        // An overridable method is called from the constructor, so a subclass's createDrawable
        // runs before that subclass's own field initializers and must not rely on them.
        drawable = createDrawable(context, attr, avdResid);
    }

    /**
     * 创建动画兼容实例，优先使用AnimatedVectorDrawableCompat
     * @param context 上下文
     * @param attr    主题资源
     * @param id      动画资源id
     * @return 动画实例，均不可用时为null
     */
    public static CustomAnimatedVectorDrawableCompat create(final Context context,
                                                            final int attr,
                                                            final int id) {
        CustomAnimatedVectorDrawableCompat customAnimatedVectorDrawableCompat = null;
        try {
            final String className = "com.originui.widget.drawable.animated.AnimatedVectorDrawableCompat";
            // A ClassNotFoundException here, or any Exception from the subclass constructor, jumps
            // to the platform fallback below.
            final String canonicalName = Class.forName(className).getName();
            if (!TextUtils.isEmpty(canonicalName)) {
                customAnimatedVectorDrawableCompat = new VCustomAnimatedVectorDrawableCompat(context, attr, id);
            }
        } catch (Exception e) {
            VLogUtils.e("VCustomAnimatedVectorDrawableCompat createCustomAnimatable2Compat error:" + e);
            try {
                final String className = "android.graphics.drawable.AnimatedVectorDrawable";
                final String canonicalName = Class.forName(className).getName();
                if (!TextUtils.isEmpty(canonicalName)) {
                    customAnimatedVectorDrawableCompat = new CustomAnimatedVectorDrawableCompat(context, attr, id);
                }
            } catch (Exception exception) {
                VLogUtils.e("CustomAnimatable2Compat createCustomAnimatable2Compat error:" + exception);
            }
        }
        return customAnimatedVectorDrawableCompat;
    }

    /**
     * 创建动画资源文件对应的drawable
     * @param context 上下文
     * @param attr    主题资源
     * @param id      动画资源id
     * @return 动画drawable
     */
    public Drawable createDrawable(final Context context,
                                   final int attr,
                                   final int id) {
        // attr serves as the wrapper's theme resource, and that theme is passed to getDrawable.
        // The resource must be an AnimatedVectorDrawable or the cast throws. mutate gives this
        // drawable its own state, so starting it does not affect others loaded from the same
        // resource.
        final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, attr);
        return (AnimatedVectorDrawable) ((AnimatedVectorDrawable) context.getResources()
                .getDrawable(id, contextThemeWrapper.getTheme())).mutate();
    }

    /**
     * 获取动画对象
     *
     * @return 动画对象 AnimatedVectorDrawable
     */
    public Drawable getDrawable2() {
        // The drawable was already mutated at creation, so mutate returns the same instance.
        return (AnimatedVectorDrawable) drawable.mutate();
    }

    /**
     * 设置动画监听器<br>
     * <p>
     * 动画开始执行，同时添加结束监听实现动画无限循环。<br>
     */
    public void setAnimationCallback(Drawable animationDrawable) {
        VLogUtils.d("CustomAnimatedVectorDrawableCompat", "setAnimatedCallBack drawable=" + animationDrawable);
        if (animationDrawable instanceof AnimatedVectorDrawable) {
            final AnimatedVectorDrawable animation = (AnimatedVectorDrawable) animationDrawable;
            animation.start();
            // Clearing first keeps repeated calls from stacking several restart callbacks on one
            // drawable.
            animation.clearAnimationCallbacks();
            // Restarts the drawable on every end, so it loops until callbacks are cleared;
            // non-AnimatedVectorDrawable arguments are ignored entirely.
            final Animatable2.AnimationCallback end = new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(final Drawable drawable) {
                    super.onAnimationEnd(drawable);
                    ((AnimatedVectorDrawable) drawable).start();
                }
            };
            if (animationDrawable != null) {
                ((AnimatedVectorDrawable) animationDrawable).registerAnimationCallback(end);
            }
        }
    }

    public void setAnimatorStrokeColor(String pathName, int color) {
    }

    public void clearCallbacks(Drawable drawable) {
    }
}
