/*
 * Looks up a widget base class and three of its methods by reflection, once, through a lazily
 * created shared instance. Callers can then test whether a view derives from that class and call
 * its onActive method without linking against it. Fields are typed Object because mode 1 fills the
 * same slots with ArrayCache objects and a SolverVariable array. onActive and isBBKAnimWidgetBase
 * cast the fields back to Method and Class, so they expect an instance built in a mode other than
 * 1, such as the one getInstance creates.
 */
package reflect;

import android.view.View;

import androidx.constraintlayout.solver.SolverVariable;

import com.evmerel.widget.common.util.VivoLog;

import java.lang.reflect.Method;

import cache.ArrayCache;

public class BBKAnimWidgetBaseReflect {
    private static final String TAG = "BBKAnimWidgetBaseReflect";
    public static BBKAnimWidgetBaseReflect instance = null;
    public Object onActiveMethod = null;
    public Object onInactiveMethod = null;
    public Object widgetBaseClass = null;
    public Object widgetDeepShortcutsMethod = null;

    /**
     * Returns quietly when the lookup failed. Any exception from invoke, including one thrown by
     * the target method and wrapped by reflection, is logged and swallowed.
     */
    public void onActive(Object instanceObj, int widgetId1, int widgetId2) {
        Method method = (Method) onActiveMethod;
        if (method == null) {
            VivoLog.d(TAG, "onActive method not found");
            return;
        }
        try {
            method.invoke(instanceObj, widgetId1, widgetId2);
        } catch (Exception e) {
            VivoLog.d(TAG, "onActive error, " + instanceObj, e);
        }
    }

    /**
     * Gives false when the class was not found or the view is null. isAssignableFrom is true for
     * the class itself and for any subclass.
     */
    public boolean isBBKAnimWidgetBase(View view) {
        Class<?> clazz = (Class<?>) widgetBaseClass;
        boolean result = false;
        if (clazz == null) {
            VivoLog.d(TAG, "isBBKAnimWidgetBase, BBkAnimWidgetBase not found");
            return false;
        }
        if (view != null) {
            try {
                result = clazz.isAssignableFrom(view.getClass());
            } catch (Exception e) {
                VivoLog.d(TAG, "isBBKAnimWidgetBase error", e);
            }
        }
        return result;
    }

    public static BBKAnimWidgetBaseReflect getInstance() {
        // Locking the class object means concurrent first calls create a single instance. That
        // instance uses mode 0, the reflection path.
        synchronized (BBKAnimWidgetBaseReflect.class) {
            if (instance == null) {
                instance = new BBKAnimWidgetBaseReflect(0);
            }
            return instance;
        }
    }

    // Mode 1 fills the fields as a constraint solver cache instead of reflection handles.
    public BBKAnimWidgetBaseReflect(int mode) {
        // Every mode except 1 takes the reflection path.
        if (mode != 1) {
            try {
                widgetBaseClass = Class.forName("com.vivo.common.widget.BBKAnimWidgetBase");
                Class<?> intClass = Integer.TYPE;
                onActiveMethod = ((Class<?>) widgetBaseClass).getMethod("onActive", intClass, intClass);
                onInactiveMethod = ((Class<?>) widgetBaseClass).getMethod("onInactive", intClass);
                widgetDeepShortcutsMethod = ((Class<?>) widgetBaseClass).getMethod("getWidgetDeepShortcutsData");

                VivoLog.d(TAG, "init onActive success " + (onActiveMethod == null) + ";onInactive success " + (onInactiveMethod == null) + ";getWidgetDeepShortcutsData success " + (widgetDeepShortcutsMethod == null));
            } catch (Exception e) {
                VivoLog.d(TAG, "instance BBKAnimWidgetBaseReflect error", e);
            }
            return;
        }
        onActiveMethod = new ArrayCache(256, 0);
        onInactiveMethod = new ArrayCache(256, 0);
        widgetDeepShortcutsMethod = new ArrayCache(256, 0);
        widgetBaseClass = new SolverVariable[32];
    }
}
