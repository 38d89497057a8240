/*
 * Extends ContextCompat with a constant default of 0 and a listener interface for int value
 * changes.
 */
package navigation;

import androidx.core.content.ContextCompat;

public class ConfigBase extends ContextCompat {
    public static final int defaultValue;

    public interface ValueListener {
        void onValueChanged(int i);
    }

    static {
        defaultValue = 0;
    }
}
