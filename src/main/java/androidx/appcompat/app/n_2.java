package androidx.appcompat.app;

import android.view.View;

/**
 * The app's action bar: d is its container view.
 */
public class n_2 {
    public View d;
}
