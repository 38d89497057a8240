/*
 * Static helpers over View for cached animators, window insets and accessibility actions.
 * Animators are cached per view in a WeakHashMap, so an entry can go once its view is collected.
 * Accessibility actions live as a list in the view tag tag_accessibility_actions.
 * addAccessibilityAction installs a compat delegate, replaces any action with the same id, then
 * asks notifyAccessibilityStateChanged to announce the change. The insets helpers unwrap
 * WindowInsetsCompat, call the platform, and build a new wrapper only when the platform returned
 * different insets.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import androidx.core.R;

import java.util.ArrayList;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import accessibility.AccessibilityActionHost;
import accessibility.AccessibilityActions;

public class ViewCompat {
    /**
     * Created on the first getViewPropertyAnimator call. Views are weak keys, so the map does not
     * keep a view alive.
     */
    public static WeakHashMap<View, ViewPropertyAnimatorCompat> animators = null;
    public static boolean sAccessibilityDelegateCheckFailed = false;

    static {
        new AtomicInteger(1);
        new WeakHashMap<>();
    }

    /**
     * Repeat calls for the same view return the same wrapper, so settings chained across calls
     * reach one animator.
     */
    public static ViewPropertyAnimatorCompat getViewPropertyAnimator(final View view) {
        if (animators == null) {
            animators = new WeakHashMap<>();
        }
        ViewPropertyAnimatorCompat vpa = animators.get(view);
        if (vpa == null) {
            vpa = new ViewPropertyAnimatorCompat(view);
            animators.put(view, vpa);
        }
        return vpa;
    }

    public static class RootInsets {
        public static WindowInsets getRootWindowInsets(View view) {
            return view.getRootWindowInsets();
        }
    }

    public static class StyleableSaver {
        public static void saveAttributeData(View view, Context context, final int[] array, final AttributeSet set, final TypedArray typedArray, final int n, final int n2) {
            view.saveAttributeDataForStyleable(context, array, set, typedArray, n, n2);
        }
    }


    /**
     * Dispatches to the view and its children. If the wrapper holds no platform insets, or the
     * result equals the input, the caller's own wrapper object is returned.
     */
    public static WindowInsetsCompat dispatchWindowInsets(final View view, final WindowInsetsCompat windowInsetsCompat) {
        final WindowInsets unwrap = windowInsetsCompat.toWindowInsets();
        if (unwrap != null) {
            final WindowInsets dispatchApplyWindowInsets = view.dispatchApplyWindowInsets(unwrap);
            if (!dispatchApplyWindowInsets.equals(unwrap)) {
                return new WindowInsetsCompat(dispatchApplyWindowInsets);
            }
        }
        return windowInsetsCompat;
    }

    public static class InsetsComputer {
        /**
         * The platform call fills rect with the insets it consumed. Without platform insets, rect
         * is cleared and the input comes back unchanged.
         */
        public static WindowInsetsCompat computeInsets(View view, final WindowInsetsCompat windowInsetsCompat, final Rect rect) {
            final WindowInsets windowInsets = windowInsetsCompat.toWindowInsets();
            if (windowInsets != null) {
                return WindowInsetsCompat.toWindowInsetsCompat(view.computeSystemWindowInsets(windowInsets, rect));
            }
            rect.setEmpty();
            return windowInsetsCompat;
        }
    }


    /**
     * Handles three cases: no delegate gives null, a delegate installed by the compat layer gives
     * back its compat object, and any other platform delegate is wrapped in a new
     * AccessibilityBase.
     */
    public static AccessibilityBase getAccessibilityDelegateCompat(View view) {
        final View.AccessibilityDelegate accessibilityDelegate = view.getAccessibilityDelegate();
        if (accessibilityDelegate == null) {
            return null;
        }
        if (accessibilityDelegate instanceof AccessibilityBase.AccessibilityDelegateAdapter) {
            return ((AccessibilityBase.AccessibilityDelegateAdapter) accessibilityDelegate).compat;
        }
        return new AccessibilityBase(accessibilityDelegate);
    }

    public static void notifyAccessibilityStateChanged(final View view, final int n) {
        // Does nothing while accessibility is off, so no events are built.
        if (!((AccessibilityManager)view.getContext().getSystemService("accessibility")).isEnabled()) {
            return;
        }
        final boolean b = view.getAccessibilityPaneTitle() != null;
        // The view sends an event itself when it has a live region, or when it has a pane title
        // and is visible (0 is View.VISIBLE). Otherwise the parent is told.
        if (view.getAccessibilityLiveRegion() != 0 || (b && view.getVisibility() == 0)) {
            final AccessibilityEvent obtain = AccessibilityEvent.obtain();
            int eventType;
            // A pane title gives TYPE_WINDOW_STATE_CHANGED (32); otherwise the event is
            // TYPE_WINDOW_CONTENT_CHANGED (2048).
            if (b) {
                eventType = 32;
            }
            else {
                eventType = 2048;
            }
            obtain.setEventType(eventType);
            obtain.setContentChangeTypes(n);
            view.sendAccessibilityEventUnchecked(obtain);
        }
        else if (view.getParent() != null) {
            try {
                view.getParent().notifySubtreeAccessibilityStateChanged(view, view, n);
            }
            catch (AbstractMethodError abstractMethodError) {
                final ViewParent parent = view.getParent();
                final StringBuilder sb = new StringBuilder();
                sb.append(parent.getClass().getSimpleName());
                sb.append(" does not fully implement ViewParent");
                Log.e("ViewCompat", sb.toString(), (Throwable)abstractMethodError);
            }
        }
    }

    /**
     * Same unwrap and rewrap rule as dispatchWindowInsets, but only this view's own
     * onApplyWindowInsets runs.
     */
    public static WindowInsetsCompat applyWindowInsets(final View view, final WindowInsetsCompat windowInsetsCompat) {
        final WindowInsets unwrap = windowInsetsCompat.toWindowInsets();
        if (unwrap != null) {
            final WindowInsets onApplyWindowInsets = view.onApplyWindowInsets(unwrap);
            if (!onApplyWindowInsets.equals(unwrap)) {
                return new WindowInsetsCompat(onApplyWindowInsets);
            }
        }
        return windowInsetsCompat;
    }

    /**
     * Removes only the first action with the matching id. For ids [5, 7, 5] and n = 5 the list
     * becomes [7, 5]. If the view has no list yet, an empty one is attached.
     */
    public static void removeActionWithId(final int n, final View view) {
        ArrayList<AccessibilityActions.AccessibilityAction> actionList = (ArrayList<AccessibilityActions.AccessibilityAction>) view.getTag(R.id.tag_accessibility_actions);
        if (actionList == null) {
            actionList = new ArrayList<>();
            view.setTag(R.id.tag_accessibility_actions, actionList);
        }
        for (int i = 0; i < actionList.size(); ++i) {
            if (actionList.get(i).getId() == n) {
                actionList.remove(i);
                break;
            }
        }
    }

    public static void addAccessibilityAction(final View view, final AccessibilityActions.AccessibilityAction accessibilityAction, final CharSequence text, final AccessibilityActionHost accessibilityActionHost) {
        // With both text and host null the call only removes the action with that id. Otherwise it
        // adds or replaces it.
        if (accessibilityActionHost != null || text != null) {
            // The copy keeps the action id and arguments but takes the new label and host.
            final AccessibilityActions.AccessibilityAction accessibilityAction2 = new AccessibilityActions.AccessibilityAction(null, accessibilityAction.actionId, text, accessibilityActionHost, accessibilityAction.arguments);
            AccessibilityBase accessibilityBase;
            if ((accessibilityBase = getAccessibilityDelegateCompat(view)) == null) {
                accessibilityBase = new AccessibilityBase();
            }
            // Installed even when the delegate already existed, so a plain platform delegate ends
            // up behind the compat bridge.
            setAccessibilityDelegateCompat(view, accessibilityBase);
            // Removing before adding leaves at most one entry per id from this path.
            removeActionWithId(accessibilityAction2.getId(), view);
            ArrayList<AccessibilityActions.AccessibilityAction> actionList = (ArrayList<AccessibilityActions.AccessibilityAction>) view.getTag(R.id.tag_accessibility_actions);
            if (actionList == null) {
                actionList = new ArrayList<>();
                view.setTag(R.id.tag_accessibility_actions, actionList);
            }
            actionList.add(accessibilityAction2);
            notifyAccessibilityStateChanged(view, 0);
        }
        else {
            removeActionWithId(accessibilityAction.getId(), view);
            notifyAccessibilityStateChanged(view, 0);
        }
    }

    /**
     * Passing null while a compat adapter is installed puts in a fresh default AccessibilityBase
     * instead of clearing. Passing null otherwise removes the delegate.
     */
    public static void setAccessibilityDelegateCompat(final View view, AccessibilityBase compat) {
        if (compat == null && view.getAccessibilityDelegate() instanceof AccessibilityBase.AccessibilityDelegateAdapter) {
            compat = new AccessibilityBase();
        }
        View.AccessibilityDelegate bridge;
        if (compat == null) {
            bridge = null;
        }
        else {
            bridge = compat.getBridge();
        }
        view.setAccessibilityDelegate(bridge);
    }
}
