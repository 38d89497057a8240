/*
 * AccessibilityBase owns one adapter, made with the object, and that adapter is the actual
 * platform delegate. For each callback the adapter reaches back through its compat field to the
 * wrapped delegate. It reads the action list from the view's tag on every call, so a changed tag
 * takes effect on the next node build or action request without installing the delegate again.
 */
package view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import androidx.core.R;

import java.util.List;

import accessibility.AccessibilityActionHost;
import accessibility.AccessibilityActions;

/**
 * A view's accessibility delegate: it passes every call to the original platform delegate, if
 * any, and adds the actions tagged on the view, performing them through their hosts.
 */
public class AccessibilityBase {
    /**
     * Receives every forwarded callback; the no-argument constructor supplies a plain platform
     * delegate, so the default platform behaviour still runs.
     */
    private final View.AccessibilityDelegate original;
    /**
     * Built during field initialization, passing this before the constructor body has set
     * original; the adapter only stores the reference, so original is read later, when a callback
     * arrives.
     */
    private final AccessibilityDelegateAdapter bridge = new AccessibilityDelegateAdapter(this);

    public AccessibilityBase() {
        this(new View.AccessibilityDelegate());
    }

    public AccessibilityBase(View.AccessibilityDelegate original) {
        this.original = original;
    }

    /**
     * Returns the same adapter instance on every call; the adapter, not AccessibilityBase itself,
     * is the View.AccessibilityDelegate a view can accept.
     */
    public View.AccessibilityDelegate getBridge() {
        return bridge;
    }

    /**
     * Reads the tag fresh on each call; View.getTag gives null when no list was tagged, and both
     * callers treat that as no extra actions.
     */
    @SuppressWarnings("unchecked")
    private static List<AccessibilityActions.AccessibilityAction> actions(View view) {
        return (List<AccessibilityActions.AccessibilityAction>) view.getTag(R.id.tag_accessibility_actions);
    }

    public static class AccessibilityDelegateAdapter extends View.AccessibilityDelegate {
        public final AccessibilityBase compat;

        public AccessibilityDelegateAdapter(AccessibilityBase compat) {
            this.compat = compat;
        }

        @Override
        public void sendAccessibilityEvent(View host, int eventType) {
            compat.original.sendAccessibilityEvent(host, eventType);
        }

        @Override
        public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
            compat.original.sendAccessibilityEventUnchecked(host, event);
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
            return compat.original.dispatchPopulateAccessibilityEvent(host, event);
        }

        @Override
        public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
            compat.original.onPopulateAccessibilityEvent(host, event);
        }

        @Override
        public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            compat.original.onInitializeAccessibilityEvent(host, event);
        }

        @Override
        public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
            return compat.original.onRequestSendAccessibilityEvent(host, child, event);
        }

        @Override
        public AccessibilityNodeProvider getAccessibilityNodeProvider(View host) {
            return compat.original.getAccessibilityNodeProvider(host);
        }

        /**
         * Platform info is filled by the original delegate first, then every tagged action is
         * appended, so tagged actions add to the original's actions instead of replacing them.
         */
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            compat.original.onInitializeAccessibilityNodeInfo(host, info);
            List<AccessibilityActions.AccessibilityAction> actions = actions(host);
            if (actions != null) {
                for (AccessibilityActions.AccessibilityAction action : actions) {
                    info.addAction(action.action);
                }
            }
        }

        /**
         * The first tagged action whose id matches and that has a host handles the request, and
         * its result is returned without consulting the original delegate. A matching action with
         * a null host is skipped, so a later entry with the same id, or the original delegate, can
         * still handle it.
         */
        @Override
        public boolean performAccessibilityAction(View host, int actionId, Bundle args) {
            List<AccessibilityActions.AccessibilityAction> actions = actions(host);
            if (actions != null) {
                for (AccessibilityActions.AccessibilityAction action : actions) {
                    if (action.getId() == actionId && action.host != null) {
                        // The platform Bundle is passed on as it came, inside the host's argument
                        // object.
                        AccessibilityActionHost.ActionArguments arguments = new AccessibilityActionHost.ActionArguments();
                        arguments.bundle = args;
                        return action.host.performAction(host, arguments);
                    }
                }
            }
            return compat.original.performAccessibilityAction(host, actionId, args);
        }
    }
}
