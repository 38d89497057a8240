package font;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.os.Handler;

import h.g_2;

import java.io.IOException;
import java.util.ArrayList;

@SuppressLint({"NewApi"})
public class TypefaceLoader {
    public static final FontProvider provider = new PlatformFontProvider();
    public static final h.e_2<String, Typeface> typefaceCache = new h.e_2<>(16);

    // Resolves a font entry to a Typeface. A q.c_2.d_2 entry goes through the request path below
    // and may return null while a fetch is still pending. Any other entry is cast to q.c_2.b_2 and
    // built by provider. Every non-null result is stored in typefaceCache under createCacheKey.
    public static Typeface createFromFontInfo(Context context, q.c_2.a_2 fontInfo, Resources resources, int resId, int style, q.e_2 fontCallback, Handler handler, boolean useEntrySettings) {
        Typeface typeface;
        fetch:
        {
            if (fontInfo instanceof q.c_2.d_2) {
                q.c_2.d_2 providerEntry = (q.c_2.d_2) fontInfo;
                // With useEntrySettings, the entry's own fields decide: c == 0 means blocking, and
                // b is the timeout. Otherwise the call blocks only when there is no callback, and
                // it has no timeout (-1).
                boolean isBlocking = useEntrySettings ? providerEntry.c == 0 : fontCallback == null;
                int timeout = useEntrySettings ? providerEntry.b : -1;
                u.a_2 request = providerEntry.a;
                // Style is part of the key, so one request at style 0 and at style 1 is cached and
                // de-duplicated separately.
                String cacheKey = request.e + "-" + style;
                typeface = u.e_2.a.a(cacheKey);
                if (typeface != null) {
                    if (fontCallback != null) {
                        fontCallback.c(typeface);
                    }
                } else if (isBlocking && timeout == -1) {
                    u.e_2.d_2 result = u.e_2.b(context, request, style);
                    if (fontCallback != null) {
                        int status = result.b;
                        if (status == 0) {
                            fontCallback.b(result.a, handler);
                        } else {
                            fontCallback.a(status, handler);
                        }
                    }
                    typeface = result.a;
                } else {
                    u.b_2 fetchTask = new u.b_2(context, request, style, cacheKey);
                    typeface = null;
                    // Waits at most timeout for the executor; an interrupt leaves typeface null.
                    if (isBlocking) {
                        try {
                            typeface = u.e_2.b.b(fetchTask, timeout).a;
                        } catch (InterruptedException ignored) {
                        }
                    } else {
                        // In the non-blocking case this call returns null, and the result reaches
                        // the callback later.
                        u.c_2 reply = fontCallback == null ? null : new u.c_2(fontCallback, handler);
                        synchronized (u.e_2.c) {
                            g_2<String, ArrayList<u.f_2.c_2<u.e_2.d_2>>> pendingReplies = u.e_2.d;
                            ArrayList<u.f_2.c_2<u.e_2.d_2>> replies = pendingReplies.getOrDefault(cacheKey, null);
                            if (replies != null) {
                                if (reply != null) {
                                    replies.add(reply);
                                }
                                // A request for this key is already running; the reply is delivered when it finishes
                                break fetch;
                            }
                            // Only the first caller that has a callback registers a reply list,
                            // which later callers for the same key join. A caller without a
                            // callback registers nothing, so the next caller for that key starts
                            // another fetch.
                            if (reply != null) {
                                ArrayList<u.f_2.c_2<u.e_2.d_2>> newReplies = new ArrayList<>();
                                newReplies.add(reply);
                                pendingReplies.put(cacheKey, newReplies);
                            }
                        }
                        u.f_2 executor = u.e_2.b;
                        u.d_2 onComplete = new u.d_2(cacheKey);
                        // new Handler() binds to the calling thread's Looper, so this path needs a
                        // thread that has one.
                        executor.a(new u.g_2(executor, fetchTask, new Handler(), onComplete));
                    }
                }
            } else {
                typeface = provider.buildTypeface(context, (q.c_2.b_2) fontInfo, resources, style);
                if (fontCallback != null) {
                    if (typeface != null) {
                        fontCallback.b(typeface, handler);
                    } else {
                        // -3 is reported when no font in the family could be loaded.
                        fontCallback.a(-3, handler);
                    }
                }
            }
        }
        if (typeface != null) {
            typefaceCache.b(createCacheKey(resources, resId, style), typeface);
        }
        return typeface;
    }

    // The style argument only feeds the cache key; the typeface takes its style from the font
    // file. An IOException yields null, and nothing is cached.
    public static Typeface createFromResource(Context context, Resources resources, int resId, String path, int style) {
        Typeface typefaceBuild = null;
        try {
            Font fontBuild = new Font.Builder(resources, resId).build();
            typefaceBuild = new Typeface.CustomFallbackBuilder(new FontFamily.Builder(fontBuild).build()).setStyle(fontBuild.getStyle()).build();
        } catch (IOException e) {
        }
        if (typefaceBuild != null) {
            typefaceCache.b(createCacheKey(resources, resId, style), typefaceBuild);
        }
        return typefaceBuild;
    }

    // Example: package "pkg", resId 2131361792 and style 1 give "pkg-2131361792-1".
    public static String createCacheKey(Resources resources, int resId, int style) {
        return resources.getResourcePackageName(resId) + "-" + resId + "-" + style;
    }
}
