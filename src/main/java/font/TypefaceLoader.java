/*
 * Creates Typefaces from font resources, either by building them from bundled font files or by
 * fetching a downloadable font through PendingRequests. createFromFontInfo chooses a blocking or
 * an asynchronous fetch and reports through the optional FontCallback on the given handler.
 * createFromResource builds a single-font Typeface directly. Both store non-null results in a
 * 16-entry LRU cache under createCacheKey.
 */
package font;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.os.Handler;
import android.util.LruCache;

import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.provider.FontRequest;

import app.callbacks.AsyncReply;
import app.callbacks.PendingCallbackDispatcher;
import app.callbacks.PendingRequests;
import app.callbacks.ResultDispatcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({"NewApi"})
public class TypefaceLoader {
    public static final FontProvider provider = new PlatformFontProvider();
    // Holds at most 16 Typefaces and evicts the least recently used first.
    public static final LruCache<String, Typeface> typefaceCache = new LruCache<>(16);

    public static Typeface createFromFontInfo(Context context, FontResourcesParserCompat.FamilyResourceEntry fontInfo, Resources resources, int resId, int style, ResourcesCompat.FontCallback fontCallback, Handler handler, boolean useEntrySettings) {
        Typeface typeface;
        // Breaking out of this block jumps to the cache step with typeface still null.
        fetch:
        {
            if (fontInfo instanceof FontResourcesParserCompat.ProviderResourceEntry) {
                FontResourcesParserCompat.ProviderResourceEntry providerEntry = (FontResourcesParserCompat.ProviderResourceEntry) fontInfo;
                // With entry settings, fetch strategy 0 (blocking) decides; otherwise a call
                // without a callback has to block to get a result. A timeout of -1 means wait with
                // no limit.
                boolean isBlocking = useEntrySettings ? providerEntry.getFetchStrategy() == 0 : fontCallback == null;
                int timeout = useEntrySettings ? providerEntry.getTimeout() : -1;
                FontRequest request = providerEntry.getRequest();
                // Keys the fetch cache by request identifier and style, so the same font in two
                // styles is fetched separately.
                String cacheKey = request.getIdentifier() + "-" + style;
                typeface = PendingRequests.cache.get(cacheKey);
                if (typeface != null) {
                    // A cached typeface goes straight to the callback, not through handler.
                    if (fontCallback != null) {
                        fontCallback.onFontRetrieved(typeface);
                    }
                } else if (isBlocking && timeout == -1) {
                    PendingRequests.Result result = PendingRequests.fetch(context, request, cacheKey);
                    if (fontCallback != null) {
                        int status = result.code;
                        if (status == 0) {
                            fontCallback.callbackSuccessAsync(result.value, handler);
                        } else {
                            fontCallback.callbackFailAsync(status, handler);
                        }
                    }
                    typeface = result.value;
                } else {
                    PendingRequests.FetchTask fetchTask = new PendingRequests.FetchTask(context, request, style, cacheKey);
                    typeface = null;
                    // Blocking with a timeout: waits on the executor up to timeout; an interrupt
                    // leaves typeface null.
                    if (isBlocking) {
                        try {
                            typeface = PendingRequests.executor.submit(fetchTask, timeout).value;
                        } catch (InterruptedException ignored) {
                        }
                    } else {
                        // With no callback no reply is registered, but the fetch task is still
                        // started below.
                        ResultDispatcher reply = fontCallback == null ? null : new ResultDispatcher(fontCallback, handler);
                        synchronized (PendingRequests.lock) {
                            HashMap<String, ArrayList<AsyncReply.Callback<PendingRequests.Result>>> pendingReplies = PendingRequests.pendingReplies;
                            ArrayList<AsyncReply.Callback<PendingRequests.Result>> replies = pendingReplies.getOrDefault(cacheKey, null);
                            if (replies != null) {
                                if (reply != null) {
                                    replies.add(reply);
                                }
                                // A request for this key is already running; the reply is delivered when it finishes
                                break fetch;
                            }
                            if (reply != null) {
                                ArrayList<AsyncReply.Callback<PendingRequests.Result>> newReplies = new ArrayList<>();
                                newReplies.add(reply);
                                pendingReplies.put(cacheKey, newReplies);
                            }
                        }
                        AsyncReply executor = PendingRequests.executor;
                        PendingCallbackDispatcher onComplete = new PendingCallbackDispatcher(cacheKey);
                        // new Handler() binds to the calling thread's Looper, so this path needs a
                        // thread that has one. The asynchronous path returns null, and the
                        // callback receives the typeface later.
                        executor.execute(new AsyncReply.ReplyRunnable<>(fetchTask, new Handler(), onComplete));
                    }
                }
            } else {
                // Bundled font files are built synchronously; a null result is reported to the
                // callback with code -3.
                typeface = provider.buildTypeface(context, (FontResourcesParserCompat.FontFamilyFilesResourceEntry) fontInfo, resources, style);
                if (fontCallback != null) {
                    if (typeface != null) {
                        fontCallback.callbackSuccessAsync(typeface, handler);
                    } else {
                        fontCallback.callbackFailAsync(-3, handler);
                    }
                }
            }
        }
        // Only non-null results are cached, under resId and style rather than the fetch key.
        if (typeface != null) {
            typefaceCache.put(createCacheKey(resources, resId, style), typeface);
        }
        return typeface;
    }

    // Builds a Typeface from one font resource and takes its style from the font itself; the style
    // argument only forms the cache key. An IOException gives null and caches nothing.
    public static Typeface createFromResource(Context context, Resources resources, int resId, String path, int style) {
        Typeface typefaceBuild = null;
        try {
            Font fontBuild = new Font.Builder(resources, resId).build();
            typefaceBuild = new Typeface.CustomFallbackBuilder(new FontFamily.Builder(fontBuild).build()).setStyle(fontBuild.getStyle()).build();
        } catch (IOException e) {
        }
        if (typefaceBuild != null) {
            typefaceCache.put(createCacheKey(resources, resId, style), typefaceBuild);
        }
        return typefaceBuild;
    }

    // Joins package name, id and style with hyphens: package "android", id 5 and style 1 give
    // "android-5-1".
    public static String createCacheKey(Resources resources, int resId, int style) {
        return resources.getResourcePackageName(resId) + "-" + resId + "-" + style;
    }
}
