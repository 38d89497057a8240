package navigation;

import p.a_2;

public class ConfigBase extends a_2 {
    /**
     * Always 0, assigned once in the static initializer.
     */
    public static final int defaultValue;

    public interface ValueListener {
        void onValueChanged(int i);
    }

    static {
        defaultValue = 0;
    }
}
