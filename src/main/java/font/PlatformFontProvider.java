/*
 * Builds a Typeface from each font file in a family resource entry with the platform Font and
 * FontFamily builders, and returns null when no file loads.
 */
package font;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;

import androidx.core.content.res.FontResourcesParserCompat;

import java.io.IOException;

public class PlatformFontProvider extends FontProvider {
    @Override
    public Typeface buildTypeface(Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry familyEntry, Resources resources, int style) {
        FontResourcesParserCompat.FontFileResourceEntry[] entries = familyEntry.getEntries();
        int length = entries.length;
        FontFamily.Builder builder = null;
        int index = 0;
        while (index < length) {
            FontResourcesParserCompat.FontFileResourceEntry fontFile = entries[index];
            // A file that fails with IOException is skipped; the first file that loads starts the
            // FontFamily builder, because that builder needs an initial font.
            try {
                Font fontBuild = new Font.Builder(resources, fontFile.getResourceId()).setWeight(fontFile.getWeight()).setSlant(fontFile.isItalic() ? 1 : 0).setTtcIndex(fontFile.getTtcIndex()).setFontVariationSettings(fontFile.getVariationSettings()).build();
                if (builder == null) {
                    builder = new FontFamily.Builder(fontBuild);
                } else {
                    builder.addFont(fontBuild);
                }
            } catch (IOException e) {
            }
            index++;
        }
        if (builder == null) {
            return null;
        }
        // Style bit 1 (bold) gives weight 700 instead of 400, and bit 2 (italic) gives italic
        // slant; style 3 gives bold italic, and style 0 regular upright.
        return new Typeface.CustomFallbackBuilder(builder.build()).setStyle(new FontStyle((style & 1) != 0 ? 700 : 400, (style & 2) != 0 ? 1 : 0)).build();
    }
}
