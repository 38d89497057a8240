/*
 * Wraps a platform WindowInsets without checking it: both the constructor and toWindowInsetsCompat
 * store the given reference, and toWindowInsets returns that same reference, null included.
 */
package view;

import android.view.WindowInsets;

/**
 * Platform window insets, possibly none.
 */
public class WindowInsetsCompat {
    private final WindowInsets insets;

    public WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    public static WindowInsetsCompat toWindowInsetsCompat(WindowInsets insets) {
        return new WindowInsetsCompat(insets);
    }

    public WindowInsets toWindowInsets() {
        return insets;
    }
}
