/*
 * Loads typefaces from a font provider through FontsContractCompat and keeps them in a shared LRU
 * cache under a key the caller builds. FetchTask is the callable form: it fetches, and when the
 * loaded face lacks the wanted style it derives a styled face and caches that in place of the
 * plain one. Results carry code 0 on success.
 */
package app.callbacks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.util.LruCache;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Fetches typefaces from a font provider, caches them by request and style, and holds the replies
 * that wait for a request already running.
 */
public class PendingRequests {
    /**
     * Holds at most 16 typefaces, counted one per entry, and drops the least recently used one
     * first.
     */
    public static final LruCache<String, Typeface> cache = new LruCache<>(16);
    public static final AsyncReply executor = new AsyncReply();
    public static final Object lock = new Object();
    public static final HashMap<String, ArrayList<AsyncReply.Callback<Result>>> pendingReplies = new HashMap<>();

    /** A typeface, or null with a nonzero code: -1 no provider, -2 wrong certificates, -3 load error. */
    public static class Result {
        public final Typeface value;
        public final int code;

        public Result(Typeface value, int code) {
            this.value = value;
            this.code = code;
        }
    }

    public static class FetchTask implements Callable<Result> {
        public final Context context;
        public final FontRequest request;
        public final int style;
        public final String key;

        public FetchTask(Context context, FontRequest request, int style, String key) {
            this.context = context;
            this.request = request;
            this.style = style;
            this.key = key;
        }

        @Override
        public Result call() {
            Result result = fetch(context, request, key);
            if (result.value == null || result.value.getStyle() == style) {
                return result;
            }
            // The styled face replaces the plain one under the same key, so later cache hits
            // return it directly.
            Typeface styled = Typeface.create(result.value, style);
            cache.put(key, styled);
            return new Result(styled, 0);
        }
    }

    /** The key names the request and style, as the cache keeps them. */
    public static Result fetch(Context context, FontRequest request, String key) {
        // A cache hit skips the provider and returns code 0.
        Typeface cached = cache.get(key);
        if (cached != null) {
            return new Result(cached, 0);
        }
        FontsContractCompat.FontFamilyResult family;
        try {
            // No cancellation signal is passed, so the fetch cannot be cancelled.
            family = FontsContractCompat.fetchFonts(context, null, request);
        } catch (PackageManager.NameNotFoundException e) {
            return new Result(null, -1);
        }
        if (family.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_OK) {
            // Any status that is not OK, other than wrong certificates, maps to -3.
            return new Result(null, family.getStatusCode()
                    == FontsContractCompat.FontFamilyResult.STATUS_WRONG_CERTIFICATES ? -2 : -3);
        }
        // Only a face that was built is cached, so a failure is tried again on the next call.
        Typeface typeface = FontsContractCompat.buildTypeface(context, null, family.getFonts());
        if (typeface == null) {
            return new Result(null, -3);
        }
        cache.put(key, typeface);
        return new Result(typeface, 0);
    }
}
