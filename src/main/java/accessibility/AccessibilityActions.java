package accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Accessibility actions that a view offers, each with the host that performs it.
 */
public final class AccessibilityActions {
    private AccessibilityActions() {
    }

    public static class AccessibilityAction {
        public final AccessibilityNodeInfo.AccessibilityAction action;
        public final int actionId;
        public final AccessibilityActionHost host;
        public final Class<?> arguments;

        /**
         * Without a platform action one is made from the id and label.
         */
        public AccessibilityAction(Object action, int actionId, CharSequence label, AccessibilityActionHost host,
                                   Class<?> arguments) {
            this.action = action != null ? (AccessibilityNodeInfo.AccessibilityAction) action
                    : new AccessibilityNodeInfo.AccessibilityAction(actionId, label);
            this.actionId = actionId;
            this.host = host;
            this.arguments = arguments;
        }

        public int getId() {
            return action.getId();
        }
    }
}
