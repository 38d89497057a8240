/*
 * Hosts an app widget and drives animation callbacks on the widget's views. After each applied
 * updateAppWidget, initAnimViews walks the view tree and sorts animated views into two lists.
 * Views implementing IVivoWidgetBase are called directly, and views recognised by
 * BBKAnimWidgetBaseReflect are called by reflection. setAnimWidgetActive sends active or inactive
 * motion events to both lists. Once a MOTION_INIT has reached at least one animated view, children
 * added later are activated on arrival through the hierarchy listener. The frozen flag suppresses
 * drawing, layout requests, descendant invalidation and widget updates until it is cleared.
 */
package widget.host.anim.view;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.evmerel.widget.common.IVivoWidgetBase;
import com.evmerel.widget.common.R;
import com.evmerel.widget.common.util.VivoLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import manager.WidgetEnv;

import reflect.BBKAnimWidgetBaseReflect;

public final class AnimWidgetHostView extends AppWidgetHostView {
    /**
     * Holds views recognised only through reflection; it is rebuilt alongside animViews by
     * initAnimViews.
     */
    public ArrayList<View> oldAnimViews = new ArrayList<>();
    public ArrayList<IVivoWidgetBase> animViews = new ArrayList<>();
    /**
     * While true, draw, requestLayout, onDescendantInvalidated and updateAppWidget return early.
     */
    public boolean frozen = false;
    /**
     * initialized and providedChanged let updateAppWidget ignore a null RemoteViews in two cases:
     * the first null after construction, and one null while providedChanged is true.
     */
    public boolean initialized = false;
    public boolean providedChanged = false;
    public int widgetId;
    /**
     * Fires only for direct children of this host. It activates a new child's animated views only
     * after motionInitialized is set, and it does not add them to animViews or oldAnimViews.
     */
    public ViewGroup.OnHierarchyChangeListener hierarchyChangeListener = new ViewGroup.OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View view, View view2) {
            VivoLog.d("VivoAppWidgetHostView", "onChildViewAdded " + view2 + "; " + motionInitialized);
            if (motionInitialized) {
                AnimWidgetHostView.initChildAnimViews(AnimWidgetHostView.this, view2);
            }
        }

        @Override
        public void onChildViewRemoved(View view, View view2) {
        }
    };
    public boolean motionInitialized = false;

    /**
     * Left empty, so window focus changes are not passed down to child views.
     */
    @Override
    public void dispatchWindowFocusChanged(boolean z) {
    }

    /**
     * Collects non-null shortcut data strings, first from animViews and then from oldAnimViews
     * through the reflected method. A missing method or a failed invoke skips that view instead of
     * failing the whole call.
     */
    public List<String> getDeepShortcutData() {
        ArrayList<String> arrayList = new ArrayList<>();
        VivoLog.d("VivoAppWidgetHostView", "getDeepShortcutData mAnimViews " + animViews.size() + ";mOldAnimWidgets " + oldAnimViews.size());
        ArrayList<IVivoWidgetBase> arrayList2 = this.animViews;
        if (arrayList2 != null) {
            Iterator<IVivoWidgetBase> it = arrayList2.iterator();
            while (it.hasNext()) {
                String widgetDeepShortcutsData = it.next().getWidgetDeepShortcutsData();
                if (widgetDeepShortcutsData != null) {
                    arrayList.add(widgetDeepShortcutsData);
                }
            }
        }
        ArrayList<View> arrayList3 = this.oldAnimViews;
        if (arrayList3 != null) {
            Iterator<View> it2 = arrayList3.iterator();
            while (it2.hasNext()) {
                View view = it2.next();
                Method deepShortcutsMethod = (Method) BBKAnimWidgetBaseReflect.getInstance().widgetDeepShortcutsMethod;
                String widgetDeepShortcutsData2 = null;
                if (deepShortcutsMethod == null) {
                    VivoLog.d("BBKAnimWidgetBaseReflect", "getWidgetDeepShortcutsData method not found");
                } else {
                    try {
                        widgetDeepShortcutsData2 = (String) deepShortcutsMethod.invoke(view);
                    } catch (Exception e) {
                        VivoLog.d("BBKAnimWidgetBaseReflect", "getWidgetDeepShortcutsData error, " + view, e);
                    }
                }
                if (widgetDeepShortcutsData2 != null) {
                    arrayList.add(widgetDeepShortcutsData2);
                }
            }
        }
        return arrayList;
    }

    /**
     * Children are not clipped to this view or its padding, so they can draw outside those bounds.
     */
    public AnimWidgetHostView(Context context, int i) {
        super(context);
        setClipChildren(false);
        setClipToPadding(false);
        setOnHierarchyChangeListener(this.hierarchyChangeListener);
        this.widgetId = i;
    }

    public static void initChildAnimViews(AnimWidgetHostView hostView, View view) {
        hostView.setAnimViewsInit(view);
    }

    /**
     * Recurses depth-first, so descendants are activated before their parent. Each IVivoWidgetBase
     * gets state 10, the code setAnimWidgetActive uses for active, with motion 0 (MOTION_INIT) and
     * direction -1. Each reflected view gets onActive with the same motion and direction.
     */
    private void setAnimViewsInit(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setAnimViewsInit(viewGroup.getChildAt(i));
            }
        }
        if (view instanceof IVivoWidgetBase) {
            System.currentTimeMillis();
            Bundle bundle = new Bundle();
            bundle.putInt("direction", -1);
            bundle.putInt("motion", 0);
            ((IVivoWidgetBase) view).onWidgetStateChange(10, bundle);
        } else if (BBKAnimWidgetBaseReflect.getInstance().isBBKAnimWidgetBase(view)) {
            System.currentTimeMillis();
            BBKAnimWidgetBaseReflect.getInstance().onActive(view, 0, -1);
        } else {
            return;
        }
        System.currentTimeMillis();
    }

    /**
     * Clearing both lists before collecting makes each call rebuild them from the current tree
     * instead of appending duplicates. Each interface view is then given this host's widgetId.
     */
    public final void initAnimViews() {
        this.animViews.clear();
        this.oldAnimViews.clear();
        collectAnimViews(this, this.animViews, this.oldAnimViews);
        Iterator<IVivoWidgetBase> it = this.animViews.iterator();
        while (it.hasNext()) {
            it.next().updateWidgetId(this.widgetId);
        }
        VivoLog.d("VivoAppWidgetHostView", "initAnimViews: " + getAppWidgetInfo() + ";widgetId = " + getAppWidgetId() + ";anim view size " + this.animViews.size() + ";old anim view size " + this.oldAnimViews.size());
    }

    /**
     * z selects active (state 10) or inactive (state 11), i is the motion code named in the log
     * switch, and i2 is the direction.
     */
    public void setAnimWidgetActive(boolean z, int i, int i2) {
        String str;
        boolean z2;
        StringBuilder sb = new StringBuilder();
        sb.append("setAnimWidgetActive:");
        sb.append(z);
        sb.append(" ,motion=");
        switch (i) {
            case 0:
                str = "MOTION_INIT";
                break;
            case 1:
                str = "MOTION_SCREEN_UNLOCK";
                break;
            case 2:
                str = "MOTION_SCROLL_STOP";
                break;
            case 3:
                str = "MOTION_SORT_STOP";
                break;
            case 4:
                str = "MOTION_WINDOW_RESUME";
                break;
            case 6:
                str = "MOTION_SCROLL_START";
                break;
            case 7:
                str = "MOTION_SORT_START";
                break;
            case 8:
                str = "MOTION_WINDOW_PAUSE";
                break;
            case 9:
                str = "MOTION_SCREEN_LOCK";
                break;
            default:
                str = i + "";
                break;
        }
        sb.append(str);
        sb.append(" ,direction=");
        sb.append(i2);
        sb.append(" ,widget is ");
        sb.append(getAppWidgetInfo());
        VivoLog.d("VivoAppWidgetHostView", sb.toString());
        // Refuses only an activation with MOTION_WINDOW_RESUME while the keyguard is locked; every
        // other motion, and every deactivation, goes through.
        if (z && 4 == i && WidgetEnv.getInstance().keyguardManager.isKeyguardLocked()) {
            VivoLog.i("VivoAppWidgetHostView", "motion_window_resume, keyGuard locked, disallow");
            z2 = false;
        } else {
            z2 = true;
        }
        if (!z2) {
            VivoLog.d("VivoAppWidgetHostView", "disallow");
        } else if (this.animViews.size() > 0 || this.oldAnimViews.size() > 0) {
            // Reflected views are handled first: onActive on activation, or onInactive with only
            // the motion code on deactivation.
            Iterator<View> it = this.oldAnimViews.iterator();
            while (it.hasNext()) {
                View view = it.next();
                System.currentTimeMillis();
                BBKAnimWidgetBaseReflect widgetReflect = BBKAnimWidgetBaseReflect.getInstance();
                if (z) {
                    widgetReflect.onActive(view, i, i2);
                } else {
                    Method onInactiveMethod = (Method) widgetReflect.onInactiveMethod;
                    if (onInactiveMethod == null) {
                        VivoLog.d("BBKAnimWidgetBaseReflect", "onInactive method not found");
                    } else {
                        try {
                            onInactiveMethod.invoke(view, i);
                        } catch (Exception e) {
                            VivoLog.d("BBKAnimWidgetBaseReflect", "onInactive error, " + view, e);
                        }
                    }
                }
                System.currentTimeMillis();
            }
            // A single Bundle is shared by every interface view in the loop below.
            Bundle bundle = new Bundle();
            bundle.putInt("direction", i2);
            bundle.putInt("motion", i);
            int i3 = z ? 10 : 11;
            Iterator<IVivoWidgetBase> it2 = this.animViews.iterator();
            while (it2.hasNext()) {
                System.currentTimeMillis();
                it2.next().onWidgetStateChange(i3, bundle);
                System.currentTimeMillis();
            }
            // motionInitialized is set only when MOTION_INIT reaches a host with at least one
            // animated view. With both lists empty it stays false, and later child additions are
            // not activated.
            if (i == 0) {
                this.motionInitialized = true;
            }
        } else {
            VivoLog.d("VivoAppWidgetHostView", "setAnimWidgetActive anim size = 0, so return");
        }
    }

    /**
     * Passes an arbitrary state code to interface views only; reflected views receive nothing.
     */
    public void notifyWidgetStateChange(int i, Bundle bundle) {
        ArrayList<IVivoWidgetBase> arrayList = this.animViews;
        if (arrayList != null) {
            Iterator<IVivoWidgetBase> it = arrayList.iterator();
            while (it.hasNext()) {
                it.next().onWidgetStateChange(i, bundle);
            }
        }
    }

    /**
     * Descendants are listed before their parents. A view that implements the interface is never
     * also checked by reflection.
     */
    public final void collectAnimViews(View view, List<IVivoWidgetBase> list, List<View> list2) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                collectAnimViews(viewGroup.getChildAt(i), list, list2);
            }
        }
        if (view instanceof IVivoWidgetBase) {
            list.add((IVivoWidgetBase) view);
        } else if (BBKAnimWidgetBaseReflect.getInstance().isBBKAnimWidgetBase(view)) {
            list2.add(view);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        // The frozen state is logged on every draw call. While frozen, nothing from this view or
        // its children is drawn.
        VivoLog.d("VivoAppWidgetHostView", "frozen draw:  " + this.frozen);
        if (this.frozen) {
            return;
        }
        super.draw(canvas);
    }

    /**
     * Invalidates only on a change from frozen to unfrozen, so that draws skipped while frozen
     * happen again. Freezing, or setting the current value again, triggers nothing more.
     */
    public void enableFrozen(boolean z) {
        VivoLog.d("VivoAppWidgetHostView", "enableFrozen " + z + ";old frozen state " + this.frozen);
        boolean z2 = z != this.frozen;
        this.frozen = z;
        if (z || !z2) {
            return;
        }
        invalidate();
    }

    @Override
    public View getDefaultView() {
        VivoLog.e("VivoAppWidgetHostView", "getDefaultView " + getAppWidgetInfo());
        return super.getDefaultView();
    }

    @Override
    public View getErrorView() {
        VivoLog.e("VivoAppWidgetHostView", "getErrorView " + getAppWidgetInfo());
        // Shows the error_view drawable centred on opaque white. It falls back to the platform
        // error view if the resources or the drawable are null.
        ImageView imageView = new ImageView(getContext());
        Resources resources = getResources();
        Drawable drawable = null;
        if (resources != null) {
            drawable = resources.getDrawable(R.drawable.error_view);
        }
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setBackgroundColor(Color.argb(255, 255, 255, 255));
            return imageView;
        }
        return super.getErrorView();
    }

    @Override
    public void onDescendantInvalidated(View view, View view2) {
        // While frozen, invalidations from descendants stop here and do not reach the parents.
        if (this.frozen) {
            return;
        }
        super.onDescendantInvalidated(view, view2);
    }

    @Override
    public void requestLayout() {
        if (this.frozen) {
            return;
        }
        super.requestLayout();
    }

    @Override
    public void updateAppWidget(RemoteViews remoteViews) {
        Log.d("VivoAppWidgetHostView", "updateAppWidget, remoteViews " + remoteViews + ";frozen " + this.frozen + ";init " + this.initialized + ";provided changed " + this.providedChanged);
        // A fresh host that first receives null only sets initialized and returns. A later null
        // while providedChanged is true clears that flag and returns. Any other null, and any
        // non-null views, set initialized and are applied unless the host is frozen.
        if (remoteViews == null) {
            if (!this.initialized) {
                this.initialized = true;
                return;
            }
            if (this.providedChanged) {
                this.providedChanged = false;
                return;
            }
        }
        this.initialized = true;
        // Updates that arrive while frozen are dropped, not queued, and unfreezing does not
        // reapply them.
        if (this.frozen) {
            return;
        }
        // If applying the views throws, initAnimViews is skipped and the lists from the previous
        // scan remain; the exception is only logged.
        try {
            super.updateAppWidget(remoteViews);
            initAnimViews();
        } catch (Exception e) {
            VivoLog.e("VivoAppWidgetHostView", "updateAppWidget exception : " + e);
        }
    }
}
