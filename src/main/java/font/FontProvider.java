/*
 * Defines the base hook that turns a font-family resource entry into a Typeface. The base
 * buildTypeface throws a NullPointerException, so a usable provider must override it, as
 * PlatformFontProvider does.
 */
package font;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import androidx.core.content.res.FontResourcesParserCompat;

import java.util.concurrent.ConcurrentHashMap;

public class FontProvider {
    public ConcurrentHashMap<Long, FontResourcesParserCompat.FontFamilyFilesResourceEntry> familyCache = new ConcurrentHashMap<>();

    public Typeface buildTypeface(Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry familyEntry, Resources resources, int style) {
        throw null;
    }
}
