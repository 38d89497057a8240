package accessibility;

import android.view.View;

/**
 * Performs an accessibility action on a view; true when it was handled.
 */
public interface AccessibilityActionHost {
    boolean performAction(View view, ActionArguments arguments);

    /**
     * The arguments an action was performed with.
     */
    class ActionArguments {
        public android.os.Bundle bundle;
    }
}
