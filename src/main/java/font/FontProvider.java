package font;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.util.concurrent.ConcurrentHashMap;

public class FontProvider {
    public ConcurrentHashMap<Long, q.c_2.b_2> familyCache = new ConcurrentHashMap<>();

    /**
     * Subclasses must override this; the base body always throws a NullPointerException.
     */
    public Typeface buildTypeface(Context context, q.c_2.b_2 familyEntry, Resources resources, int style) {
        throw null;
    }
}
