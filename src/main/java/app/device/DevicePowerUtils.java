/*
 * Static helpers for a device power component. They cover array sizing and binary search, argument
 * and null checks that trim their own frames from stack traces, tagged logging wrappers,
 * reflective reads of system properties, font-scale level lookup, permission and app-op checks,
 * scroll-direction tests, asset copying, display density and refresh-rate bucketing, reflective
 * OverScroller effects, exception event building and JSON parsing of watch device responses.
 * Shared mutable state is held in static fields: cached reflective Method handles, the font level
 * table, the brand flag and the tag and module strings. The fling and spring effects do nothing
 * until their init methods have resolved the handles.
 */
package app.device;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.system.ErrnoException;
import android.system.Os;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ListView;
import android.widget.OverScroller;

import androidx.appcompat.widget.WithHint;

import anim.AnimatorViewListener;

import app.events.ExceptionEventRecorder;

import com.evmerel.widget.common.util.VivoLog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.LinkedTreeMap;
import com.vivo.devicepower.data.WatchDeviceData;
import com.vivo.vipc.consumer.api.ConsumerExceptionHandler;
import com.vivo.vipc.databus.request.Response;

import logging.DeviceLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import vivo.util.VLog;

/**
 * Instances act as the consumer exception handler and animator view listener, and two JSON parse
 * helpers are also instance methods. Every other member is static and needs no instance.
 */
public class DevicePowerUtils implements ConsumerExceptionHandler, AnimatorViewListener {
    /**
     * Zero-length arrays can't be changed, so a single shared instance can be returned to any
     * caller that needs an empty array.
     */
    public static final long[] EMPTY_LONGS = new long[0];
    public static final int[] EMPTY_INTS = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];
    /**
     * Passed as the suffix to the logging wrappers, so the final tag becomes "devicepower_"
     * followed by this value.
     */
    private static final String TAG = "FontSizeUtils";
    /**
     * Stays null until initFlingEffectMethod succeeds; while it is null, setFlingEffect returns
     * false without calling anything.
     */
    public static Method flingEffectMethod;
    /**
     * Filled lazily by getFontSizeLevel. Index i-1 holds the scale for level i, either parsed from
     * a system property or taken from the built-in seven-entry table.
     */
    public static float[] fontScaleLevels;
    /**
     * Set by initSpringEffectMethods whenever the two-argument setSpringEffect lookup succeeds.
     */
    public static Method springEffectMethod;
    /**
     * Resolved only when springParamsNeedInit is true at init time; setSpringEffect uses it only
     * if it is non-null and the split-line flag is set.
     */
    public static Method springEffectParamMethod;
    private static final String SPRING_EFFECT_TAG = "SpringEffectHelper";
    private static final String FLING_EFFECT_TAG = "FlingEffectHelper";
    /**
     * Cached handle to the hidden one-argument SystemProperties.get, resolved on the first
     * getSystemProperty call.
     */
    public static Method systemPropertyGetMethod;
    /**
     * Null until the first isVivoDevice call, which then caches the answer so the brand is read
     * only once.
     */
    public static Boolean vivoBrand;
    /**
     * Defaults to false. It must be set true before initSpringEffectMethods for that call to
     * resolve springEffectParamMethod; it is cleared after success, so a later init call skips the
     * lookup.
     */
    public static boolean springParamsNeedInit;

    public DevicePowerUtils() {
    }

    // Smallest size of the form 2^k - 12 (k from 4 to 31) that holds n, or n itself.
    public static int nextAllocSize(int n) {
        int maxSize = 1;

        // Example for n = 100: k=4 gives 4, k=5 gives 20, k=6 gives 52 and k=7 gives 116, so 116
        // is returned. Zero or a negative n returns 4. At k=31, 1 << 31 is Integer.MIN_VALUE, and
        // subtracting 12 wraps to 2147483636, which is 2^31 - 12.
        for (int i = 4; i < 32; ++i) {
            maxSize = (1 << i) - 12;
            if (n <= maxSize) {
                return maxSize;
            }
        }
        // Only reached when n is above 2147483636; such an n comes back unchanged.
        return n;
    }

    /**
     * Converts an element count of 4-byte values to bytes, rounds up with nextAllocSize, then
     * converts back. Example: 10 elements is 40 bytes, which rounds to 52 bytes, so 13 elements.
     */
    public static int roundBufferSize4(int size) {
        return nextAllocSize(size * 4) / 4;
    }

    /**
     * Same rounding for 8-byte elements. Example: 3 elements is 24 bytes, which rounds to 52
     * bytes, and integer division by 8 gives 6 elements.
     */
    public static int roundBufferSize8(int size) {
        return nextAllocSize(8 * size) / 8;
    }

    /**
     * Searches only the first size entries, which must be sorted ascending. On a hit it returns
     * the index of a match, and with duplicates any one of them may be returned. On a miss it
     * returns the bitwise complement of the insertion point, which is always negative. Example:
     * {2, 5, 9}, size 3, value 6: mid=1 (5 < 6) sets lo=2; mid=2 (9 > 6) sets hi=1; the loop ends
     * and ~2 = -3 is returned.
     */
    public static int binarySearchInt(int[] array, int size, int value) {
        int lo = 0;

        for (int hi = size - 1; lo <= hi; ) {
            // The unsigned shift keeps mid non-negative even if lo + hi overflows int.
            int mid = (lo + hi) >>> 1;
            int midVal = array[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else {
                // midVal is already known not to be less than value, so this test only passes on
                // equality.
                if (midVal <= value) {
                    return mid;
                }

                hi = mid - 1;
            }
        }
        // Callers recover the insertion point as ~result, e.g. ~(-3) = 2.
        return ~lo;
    }

    /**
     * Same contract as binarySearchInt, applied to a long array.
     */
    public static int binarySearchLong(long[] array, int size, long value) {
        int lo = 0;

        for (int hi = size - 1; lo <= hi; ) {
            int mid = (lo + hi) >>> 1;
            long midVal = array[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else {
                if (midVal <= value) {
                    return mid;
                }

                hi = mid - 1;
            }
        }
        return ~lo;
    }

    public static boolean objectEquals(Object obj1, Object obj2) {
        // Two nulls are equal, a null first argument with a non-null second is not, and otherwise
        // obj1.equals decides.
        return obj1 == obj2 || obj1 != null && obj1.equals(obj2);
    }

    /**
     * Throws an IllegalArgumentException with no message for any negative value; zero passes.
     */
    public static int requireNonNegative(int value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        } else {
            return value;
        }
    }

    /**
     * The message is turned into text with String.valueOf, so a null message gives the text
     * "null".
     */
    public static Object requireNonNull(Object obj, Object message) {
        if (obj == null) {
            throw new NullPointerException(String.valueOf(message));
        } else {
            return obj;
        }
    }

    /**
     * Appends "SimpleName{" followed by the hex identity hash, with no closing brace, so the
     * caller must append the rest. Anonymous classes have an empty simple name, so the full name
     * is used and cut after its last '.'. Example: "a.b.Outer$1" becomes "Outer$1".
     */
    public static void appendObjectIdentity(Object obj, StringBuilder sb) {
        if (obj == null) {
            sb.append("null");
        } else {
            String simpleName = obj.getClass().getSimpleName();
            if (simpleName.length() <= 0) {
                simpleName = obj.getClass().getName();
                int lastIndex = simpleName.lastIndexOf(46);
                if (lastIndex > 0) {
                    simpleName = simpleName.substring(lastIndex + 1);
                }
            }

            sb.append(simpleName);
            sb.append('{');
            sb.append(Integer.toHexString(System.identityHashCode(obj)));
        }
    }

    /**
     * True only when the secure setting reads exactly "true"; a null context, a missing setting or
     * any other value gives false.
     */
    public static final boolean isTwsServiceReady(Context context) {
        return context != null &&
                TextUtils.equals(Settings.Secure.getString(context.getContentResolver(), "tws_service_ready"), "true");
    }

    /**
     * Any failure, such as the class or method being absent or the invocation throwing, is logged
     * and turned into null. Callers therefore can't tell an unset property from a failed lookup.
     */
    public static String getSystemProperty(String key) {
        try {
            if (systemPropertyGetMethod == null) {
                Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                systemPropertyGetMethod = systemProperties.getDeclaredMethod("get", String.class);
            }

            // Applied on every call, including when the handle comes from the cache.
            systemPropertyGetMethod.setAccessible(true);
            return (String) systemPropertyGetMethod.invoke(null, key);
        } catch (Exception e) {
            logDebug(TAG, "getSystemProperties exception, e = " + e);
            return null;
        }
    }

    /**
     * Rounds fontScale to two decimals and maps it to a level from 1 to 7. Any value above 1.54
     * and up to 1.88 is level 7 without consulting the table. Other values need an exact match in
     * the table. A null context or resources, or no match, gives -1. Example: 1.123 rounds to
     * 1.12, which is the fourth default entry, so the result is 4. 1.125 rounds to 1.13, which
     * matches nothing, so the result is -1.
     */
    public static int getFontSizeLevel(Context context) {
        if (context == null) {
            return -1;
        } else {
            Resources res = context.getResources();
            if (res == null) {
                return -1;
            } else {
                float currentSize = float2(res.getConfiguration().fontScale);
                logDebugDevicePower(TAG, "getCurrentFontSize ->:" + currentSize);
                if (currentSize > 1.54F && currentSize <= 1.88F) {
                    return 7;
                } else {
                    for (int i = 1; i <= 7; ++i) {
                        // The table is loaded only on the first pass of the first call; after that
                        // the field is non-null and this block is skipped.
                        if (fontScaleLevels == null) {
                            try {
                                // The property is read as semicolon-separated floats. If any piece
                                // fails to parse, the partly filled table is discarded and the
                                // defaults below are used.
                                String systemLevels = getSystemProperty("persist.vivo.font_size_level");
                                logDebug(TAG, "getSysLevel: " + systemLevels);
                                if (systemLevels != null) {
                                    String[] levels = systemLevels.split(";");
                                    fontScaleLevels = new float[levels.length];

                                    for (int j = 0; j < levels.length; ++j) {
                                        fontScaleLevels[j] = Float.parseFloat(levels[j]);
                                    }
                                }
                            } catch (Exception e) {
                                logDebug(TAG, "getSysLevel error->" + e);
                                fontScaleLevels = null;
                            }

                            if (fontScaleLevels == null) {
                                fontScaleLevels = new float[]{0.8F, 0.9F, 1.0F, 1.12F, 1.25F, 1.54F, 1.88F};
                            }
                        }

                        // The bound check lets a property table shorter than seven entries work:
                        // levels beyond its length simply never match.
                        if (i <= fontScaleLevels.length && currentSize == fontScaleLevels[i - 1]) {
                            return i;
                        }
                    }

                    return -1;
                }
            }
        }
    }

    private static float float2(float value) {
        // Rounds to the nearest hundredth, e.g. 0.899 becomes 89.9, then 90, then 0.9. This makes
        // small float noise in fontScale compare equal to the table entries.
        return Math.round(value * 100.0F) / 100.0F;
    }

    /**
     * Returns 0 when granted, -1 when the runtime check denies it or no package can be found for
     * the uid, and -2 when the app-op check does not allow it. The runtime check runs first. A
     * permission with no app op counts as granted once that check passes.
     */
    public static int checkPermissionGranted(Context context, String permission) {
        int pid = android.os.Process.myPid();
        int uid = android.os.Process.myUid();
        String packageName = context.getPackageName();
        int result = context.checkPermission(permission, pid, uid);
        if (result == -1) {
            return -1;
        } else {
            String op = AppOpsManager.permissionToOp(permission);
            if (op == null) {
                return 0;
            } else {
                if (packageName == null) {
                    // Only used when the context has no package name; the first package sharing
                    // this uid is taken.
                    String[] packages = context.getPackageManager().getPackagesForUid(uid);
                    if (packages == null || packages.length <= 0) {
                        return -1;
                    }

                    packageName = packages[0];
                }

                AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
                // noteProxyOpNoThrow records the op and returns the mode instead of throwing.
                // Every mode other than MODE_ALLOWED, including default and ignored, maps to -2.
                int mode = appOps.noteProxyOpNoThrow(op, packageName);
                return mode != AppOpsManager.MODE_ALLOWED ? -2 : 0;
            }
        }
    }

    public static StringBuilder newStringBuilder(String prefix) {
        return new StringBuilder(prefix);
    }

    /**
     * These wrappers prefix the suffix with "devicepower_" to build the tag, and differ only in
     * log level and whether a Throwable is attached.
     */
    public static void logDebugDevicePower(String suffix, String msg) {
        VLog.i((new StringBuilder("devicepower_")).append(suffix).toString(), msg);
    }

    public static void logDebug(String suffix, String msg) {
        VLog.d((new StringBuilder("devicepower_")).append(suffix).toString(), msg);
    }

    public static void logDebugThrowable(String suffix, String msg, Throwable tr) {
        VLog.d((new StringBuilder("devicepower_")).append(suffix).toString(), msg, tr);
    }

    public static void logError(String suffix, String msg) {
        VLog.e((new StringBuilder("devicepower_")).append(suffix).toString(), msg);
    }

    public static void logErrorThrowable(String suffix, String msg, Throwable tr) {
        VLog.e((new StringBuilder("devicepower_")).append(suffix).toString(), msg, tr);
    }

    public static void logWarnDevicePower(String suffix, String msg) {
        VLog.w((new StringBuilder("devicepower_")).append(suffix).toString(), msg);
    }

    /**
     * A null format throws NullPointerException, because the check sits outside the try. A bad
     * conversion, a null args array or any other formatting exception is caught, logged, and gives
     * an empty string.
     */
    public static final String formatString(String format, Object... args) {
        checkParamNotNull(format, "format");

        try {
            args = Arrays.copyOf(args, args.length);
            String result = String.format(format, Arrays.copyOf(args, args.length));
            checkExpressionNotNull(result, "java.lang.String.format(format, *args)");
            return result;
        } catch (Exception e) {
            logDebugThrowable("StringUtils", "format error:", e);
            return "";
        }
    }

    /**
     * The message reads "<expression> must not be null", and the stack is trimmed so the exception
     * appears to come from the first frame outside this class.
     */
    public static void checkExpressionNotNull(Object value, String expression) {
        if (value == null) {
            NullPointerException exception = new NullPointerException(expression + " must not be null");
            trimStackTrace(exception);
            throw exception;
        }
    }

    public static void checkParamNotNull(Object param, String name) {
        if (param == null) {
            // Frame 3 is taken as the method to report, so the name depends on how many calls sit
            // between Thread.getStackTrace and the checked method. Adding or removing a wrapper
            // level changes which method the message names.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
            NullPointerException exception = new NullPointerException(
                    new StringBuilder("Parameter specified as non-null is null: method ")
                            .append(caller.getClassName()).append(".").append(caller.getMethodName())
                            .append(", parameter ").append(name).toString());
            // Trimming removes this class's frames so the reported trace starts at the code that
            // passed the null.
            trimStackTrace(exception);
            throw exception;
        }
    }

    // Drops every frame up to and including the last one that belongs to this class.
    public static Throwable trimStackTrace(Throwable throwable) {
        String thisClassName = DevicePowerUtils.class.getName();
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        // If no frame belongs to this class, the -1 makes the copy start at 0 and the trace is
        // left whole.
        int thisClassPosition = -1;
        int length = stackTrace.length;

        for (int i = 0; i < length; i++) {
            // The last match wins, so frames above a deeper frame of this class are also dropped.
            // Example: [check, format, Caller.run, Main] with the first two in this class leaves
            // [Caller.run, Main].
            if (thisClassName.equals(stackTrace[i].getClassName())) {
                thisClassPosition = i;
            }
        }

        StackTraceElement[] extractedStackTrace = Arrays.copyOfRange(stackTrace, thisClassPosition + 1, stackTrace.length);
        throwable.setStackTrace(extractedStackTrace);
        return throwable;
    }

    /**
     * The brand string is compared in lowercase against two accepted names, so any letter case
     * matches.
     */
    public static boolean isVivoDevice() {
        if (vivoBrand != null) {
            return vivoBrand;
        } else {
            String brand = Build.BRAND.toLowerCase();
            boolean isVivo = "vivo".equals(brand) || "iqoo".equals(brand);
            vivoBrand = Boolean.valueOf(isVivo);
            return vivoBrand;
        }
    }

    /**
     * Each of these four tests sends a ListView through canScrollList, and any other view through
     * canScrollVertically or canScrollHorizontally. A direction of 1 asks about the end of the
     * content and -1 about its start.
     */
    public static boolean canScrollDown(View view) {
        return view instanceof ListView ?
                ((ListView) view).canScrollList(1) : view.canScrollVertically(1);
    }

    public static boolean canScrollLeft(View view) {
        return view instanceof ListView ?
                ((ListView) view).canScrollList(-1) : view.canScrollHorizontally(-1);
    }

    public static boolean canScrollRight(View view) {
        return view instanceof ListView ?
                ((ListView) view).canScrollList(1) : view.canScrollHorizontally(1);
    }

    public static boolean canScrollUp(View view) {
        return view instanceof ListView ?
                ((ListView) view).canScrollList(-1) : view.canScrollVertically(-1);
    }

    /**
     * Only acts when there is a connection and the editor has no hint yet. It walks up the View
     * ancestors and copies the hint of the nearest one that implements WithHint. The walk stops at
     * the first parent that isn't a View. The same connection is returned, so a call can be
     * returned directly.
     */
    public static InputConnection applyEditorHint(InputConnection connection, EditorInfo info, View view) {
        if (connection != null && info.hintText == null) {
            ViewParent parent = view.getParent();

            while (parent instanceof View) {
                if (parent instanceof WithHint) {
                    info.hintText = ((WithHint) parent).getHint();
                    break;
                }

                parent = parent.getParent();
            }
        }

        return connection;
    }

    /**
     * Returns true when the path already exists or mkdirs creates it. Returns false for an empty
     * path, for a failed mkdirs and for a SecurityException, which is logged rather than thrown.
     */
    public static boolean createDirsIfNeeded(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return false;
        } else {
            boolean dirsCreated = false;
            File dir = new File(dirPath);
            if (dir.exists()) {
                dirsCreated = true;
                logVipcDebug("VipcFileUtils", "createDirsIfNeed: dir exists");
            } else {
                try {
                    dirsCreated = dir.mkdirs();
                } catch (SecurityException e) {
                    logVipcError("VipcFileUtils", "failed to create dirs", e);
                }
            }

            logVipcDebug("VipcFileUtils", "createDirsIfNeed: dirsCreated =" + dirsCreated);
            return dirsCreated;
        }
    }

    /**
     * Recursive copy. A non-empty asset listing is treated as a directory: the destination folder
     * is created and each child is copied. An empty listing is treated as a file and extracted.
     * Example: src "fonts" listing ["a.ttf"] recurses with "fonts/a.ttf", whose listing is empty,
     * so it is extracted to dest/a.ttf. Every exception is caught and logged, so a failure part
     * way leaves the files copied so far.
     */
    public static void copyAssets(Context context, String src, String dest) {
        try {
            if (TextUtils.isEmpty(dest)) {
                logVipcDebug("VipcFileUtils", "copyAssets: invalid dest path");
                return;
            }

            if (TextUtils.isEmpty(src)) {
                // An empty or null source means the asset root, which AssetManager.list accepts as
                // "".
                src = "";
            }

            AssetManager assetManager = context.getAssets();
            String[] fileNames = assetManager.list(src);
            Arrays.toString(fileNames);
            if (fileNames == null) {
                logVipcDebug("VipcFileUtils", "copyAssets: files name invalid");
                return;
            }

            if (fileNames.length > 0) {
                if (createDirsIfNeeded(dest)) {
                    for (String fileName : fileNames) {
                        // At the root, child names are used without a leading separator so the
                        // asset paths stay relative.
                        if (TextUtils.isEmpty(src)) {
                            copyAssets(context, fileName, dest + File.separator + fileName);
                        } else {
                            copyAssets(context, src + File.separator + fileName, dest + File.separator + fileName);
                        }
                    }

                    return;
                }

                logVipcDebug("VipcFileUtils", "copyAssets: create dest folder failed");
                return;
            }

            File destFile = new File(dest);
            // Existing destination files are never overwritten, so a stale copy survives until it
            // is deleted.
            if (destFile.exists()) {
                logVipcDebug("VipcFileUtils", "copyAssets: file already exist, skip copy");
            } else {
                extractAsset(context, src, destFile);
            }
        } catch (Exception e) {
            logVipcError("VipcFileUtils", "failed to copyAssets", e);
        }
    }

    /**
     * permission is the raw mode value passed to chmod, e.g. octal 0755. Returns 0 on success and
     * the errno on failure, which is positive, so it can't clash with the -1 returned for an empty
     * path.
     */
    public static int chmodFile(String filePath, int permission) {
        if (TextUtils.isEmpty(filePath)) {
            return -1;
        }

        try {
            Os.chmod(filePath, permission);
            return 0;
        } catch (ErrnoException e) {
            logVipcWarn("VipcFileUtils", "failed to chmod " + permission + "(" + filePath + ") ");
            return e.errno;
        }
    }

    /**
     * Streams the asset into dest in 8 KB chunks. Returns true only after both streams have
     * closed. Only IOException is caught: it closes whichever stream was opened and returns false,
     * which can leave a partly written file behind.
     */
    public static boolean extractAsset(Context context, String src, File dest) {
        if (TextUtils.isEmpty(src)) {
            logVipcDebug("VipcFileUtils", "extractAsset: invalid param");
            return false;
        } else {
            boolean res = false;

            InputStream is = null;
            BufferedOutputStream os = null;

            try {
                is = context.getAssets().open(src);
                os = new BufferedOutputStream(new FileOutputStream(dest));
                byte[] buffer = new byte[8192];

                int n;
                while ((n = is.read(buffer)) != -1) {
                    os.write(buffer, 0, n);
                }

                is.close();
                os.close();
                res = true;
            } catch (IOException e) {
                logVipcError("VipcFileUtils", "failed to extractAsset", e);
                if (null != is) {
                    try {
                        is.close();
                    } catch (IOException closing) {
                        // ignore
                    }
                }
                if (null != os) {
                    try {
                        os.close();
                    } catch (IOException closing) {
                        // ignore
                    }
                }
            }

            return res;
        }
    }

    /**
     * Produces {"action": action, "params": {"mac": mac}}. A null argument is stored as a JSON
     * null rather than being left out.
     */
    public static JsonObject buildActionJson(String action, String mac) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", action);
        JsonObject paramsObject = new JsonObject();
        paramsObject.addProperty("mac", mac);
        jsonObject.add("params", paramsObject);
        return jsonObject;
    }

    /**
     * Changes the context's resource configuration in place and returns the same context. A stable
     * density of 440 is always replaced by 480. Otherwise nothing changes when the current density
     * equals the stable one. When they differ, a shortest side of 1440 px gives 640, and a
     * shortest side of 1080 px with a stable density of 560 gives 480. Every other mismatch is
     * reset to the stable density. Example: stable 560, current 600, 1080x2400 gives 480.
     */
    public static Context adjustDensityDpi(Context context) {
        Configuration config = context.getResources().getConfiguration();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int standardDensity = DisplayMetrics.DENSITY_DEVICE_STABLE;
        if (standardDensity == 440) {
            config.densityDpi = 480;
            context.getResources().updateConfiguration(config, metrics);
        } else {
            if (metrics.densityDpi != standardDensity) {
                if (Math.min(metrics.widthPixels, metrics.heightPixels) == 1440) {
                    config.densityDpi = 640;
                } else {
                    if (Math.min(metrics.widthPixels, metrics.heightPixels) != 1080 || standardDensity != 560) {
                        config.densityDpi = standardDensity;
                        context.getResources().updateConfiguration(config, metrics);
                        return context;
                    }

                    config.densityDpi = 480;
                }

                context.getResources().updateConfiguration(config, metrics);
                return context;
            }
        }

        return context;
    }

    /**
     * Calls the hidden View.setNightMode(int) through reflection. The lookup is repeated on every
     * call. Any failure is only logged, so callers get no signal that it did not apply.
     */
    public static void setViewNightMode(View view, int i) {
        try {
            Class<?> c_View = Class.forName("android.view.View");
            Method m_setNightMode = c_View.getDeclaredMethod("setNightMode", Integer.TYPE);
            m_setNightMode.setAccessible(true);
            m_setNightMode.invoke(view, i);
        } catch (Exception e) {
            VivoLog.e("NightModeHelper", "e = ", e);
        }
    }

    /**
     * Maps the default display's rate into fixed buckets. Example: 59.9 gives 60, 89.9 gives 72
     * and 144.0 gives 144. Rates below 20 or at 150 and above are truncated to int, e.g. 165.5
     * gives 165.
     */
    public static int getRefreshRateBucket(Context context) {
        float rate = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getRefreshRate();
        VivoLog.d("getRefreshRate", "rate=" + rate);
        if (rate >= 20.0F && rate < 59.0F) {
            return 30;
        } else if (rate >= 59.0F && rate < 65.0F) {
            return 60;
        } else if (rate >= 65.0F && rate < 90.0F) {
            return 72;
        } else if (rate >= 90.0F && rate < 120.0F) {
            return 90;
        } else if (rate >= 120.0F && rate < 140.0F) {
            return 120;
        } else {
            return rate >= 140.0F && rate < 150.0F ? 144 : (int) rate;
        }
    }

    /**
     * If there is no window manager or the reported height is 0, it falls back to 2400 dp
     * converted with the application density and rounded. Example: at density 2.75 that is 6600.
     */
    public static int getDefaultScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        if (dm.heightPixels == 0) {
            dm.heightPixels = (int) (2400.0F * context.getApplicationContext()
                    .getResources().getDisplayMetrics().density + 0.5F);
        }
        return dm.heightPixels;
    }

    /**
     * Same fallback rule as the height, using 1080 dp; at density 2.75 that gives 2970.
     */
    public static int getDefaultScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        if (dm.widthPixels == 0) {
            dm.widthPixels = (int) (1080.0F * context.getApplicationContext()
                    .getResources().getDisplayMetrics().density + 0.5F);
        }
        return dm.widthPixels;
    }

    /**
     * Same result as getDefaultScreenHeight, with the fallback conversion delegated to dpToPx.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        if (dm.heightPixels == 0) {
            dm.heightPixels = dpToPx(context, 2400);
        }
        return dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        if (dm.widthPixels == 0) {
            dm.widthPixels = dpToPx(context, 1080);
        }
        return dm.widthPixels;
    }

    /**
     * Adding 0.5 before the int cast rounds to nearest only for positive results, because the cast
     * truncates toward zero. Example: 3 dp at 2.75 is 8.25 and gives 8, while -3 dp gives -7.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getApplicationContext()
                .getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Same buckets as getRefreshRateBucket, but logged through DeviceLog.
     */
    public static int getRefreshRateLevel(Context context) {
        float rate = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getRefreshRate();
        DeviceLog.log("getRefreshRate", "rate=" + rate);
        if (rate >= 20.0F && rate < 59.0F) {
            return 30;
        } else if (rate >= 59.0F && rate < 65.0F) {
            return 60;
        } else if (rate >= 65.0F && rate < 90.0F) {
            return 72;
        } else if (rate >= 90.0F && rate < 120.0F) {
            return 90;
        } else if (rate >= 120.0F && rate < 140.0F) {
            return 120;
        } else {
            return rate >= 140.0F && rate < 150.0F ? 144 : (int) rate;
        }
    }

    /**
     * Uses the two-argument SystemProperties.get, which returns defaultValue when the key is
     * unset. Any reflection failure also yields defaultValue. Nothing is cached, so each call
     * repeats the lookup.
     */
    public static String getSystemPropertyFallback(String key, String defaultValue) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            return (String) method.invoke(clazz, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Same lookup and fallback as getSystemPropertyFallback.
     */
    public static String getSystemPropertyWithDefault(String key, String defaultValue) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            return (String) method.invoke(clazz, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * getMethod finds only public methods. If the platform lacks this one, the failure is logged
     * and flingEffectMethod keeps its previous value.
     */
    public static boolean initFlingEffectMethod() {
        try {
            Class<?> clazz = Class.forName("android.widget.OverScroller");
            flingEffectMethod = clazz.getMethod("setFlingEffect", Context.class, boolean.class);
            return true;
        } catch (Exception e) {
            Log.e(FLING_EFFECT_TAG, "initMethod fail e: " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns true only when the reflective call ran without throwing. A null scroller or an
     * unresolved method gives false.
     */
    public static boolean setFlingEffect(Context context, OverScroller overScroller, boolean enableSplitLine) {
        if (overScroller == null) {
            return false;
        } else {
            boolean flag = false;
            if (flingEffectMethod != null) {
                try {
                    flingEffectMethod.invoke(overScroller, context, enableSplitLine);
                    flag = true;
                } catch (Exception e) {
                    Log.e(FLING_EFFECT_TAG, "setSpringEffect e: " + e);
                }
            }

            return flag;
        }
    }

    /**
     * springEffectMethod is stored whenever it resolves, whatever the flag says. The return value
     * only reports whether the parameter method was resolved during this call, so a second call
     * returns false even though both handles are set. If the first lookup throws, the parameter
     * lookup is never tried.
     */
    public static boolean initSpringEffectMethods() {
        try {
            Class<?> clazz = Class.forName("android.widget.OverScroller");
            springEffectMethod = clazz.getMethod("setSpringEffect", Context.class, boolean.class);
            if (springParamsNeedInit) {
                springEffectParamMethod = clazz.getDeclaredMethod("setSpringEffectParam", Context.class, double.class, double.class, double.class, double.class, double.class, double.class);
                springParamsNeedInit = false;
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            DeviceLog.error(SPRING_EFFECT_TAG, "initMethod fail e: " + e);
            return false;
        }
    }

    public static boolean setSpringEffect(Context context, OverScroller overScroller, boolean enableSplitLine) {
        if (overScroller == null) {
            return false;
        } else {
            boolean flag = false;
            // Each call is attempted on its own, so the flag reflects the result of the last one
            // that ran.
            if (springEffectMethod != null) {
                try {
                    springEffectMethod.invoke(overScroller, context, enableSplitLine);
                    flag = true;
                } catch (Exception e) {
                    DeviceLog.error(SPRING_EFFECT_TAG, "setSpringEffect e: " + e);
                }
            }

            // The parameter call runs only with the split-line flag set. If it throws, the result
            // is false even when the basic effect succeeded. If it succeeds, the result is true
            // even when the basic method was never resolved.
            if (springEffectParamMethod != null && enableSplitLine) {
                try {
                    springEffectParamMethod.invoke(overScroller, context, 2.2, 1.0, 26.0, 176.0,
                            28.0, 176.0);
                    flag = true;
                } catch (Exception e) {
                    DeviceLog.error(SPRING_EFFECT_TAG, "setSpringEffect e: " + e);
                    flag = false;
                }
            }

            return flag;
        }
    }

    /**
     * The enabled field is static, so one call switches it for every ExceptionEventRecorder at
     * once.
     */
    public static final void setImprovePlanSwitch(boolean improvePlanSwitchOn) {
        logDebug("FFPMManager", "setUserExperienceImprovePlanSwitchOn improvePlanSwitchOn:" + improvePlanSwitchOn);
        ExceptionEventRecorder.enabled = improvePlanSwitchOn;
    }

    /**
     * Builds an event from the module id and the given ids. The subtype is stored only if it
     * starts with the recorder's eventType and "_" and has text after that. Example: with
     * eventType 12, "12_wake" is stored, while "12_" and "13_wake" are rejected. The reason is
     * stored as subtype + "_" + reason, e.g. "12_wake_timeout", and only when a subtype was
     * stored. Rule failures are only logged; the event is still returned.
     */
    public static final ExceptionEventRecorder createFfpmEvent(String subType, int eventType, int powerAppId, String reason) {
        ExceptionEventRecorder ffpmEvent = new ExceptionEventRecorder(10126, moduleId, eventType, powerAppId);
        if (!TextUtils.isEmpty(subType)) {
            if (!subType.startsWith(String.valueOf(ffpmEvent.eventType) + "_")) {
                VLog.e("FFPM", "Error. Your subtype is not starts with " + String.valueOf(ffpmEvent.eventType) + "_");
            } else if (subType.length() == String.valueOf(ffpmEvent.eventType).length() + 1) {
                VLog.e("FFPM", "Error. The length of your subtype is non-compliant.");
            } else {
                ffpmEvent.values.put("subtype", subType);
            }
        }

        String ffpmReason = subType + "_" + reason;
        if (!TextUtils.isEmpty(ffpmReason)) {
            String storedSubType = ffpmEvent.values.getAsString("subtype");
            if (TextUtils.isEmpty(storedSubType)) {
                VLog.e("FFPM", "Error. You should call setSubType before calling setReason.");
            } else if (!ffpmReason.startsWith(storedSubType + "_")) {
                VLog.e("FFPM", "Error. Your reason is not starts with " + storedSubType + "_.");
            } else if (ffpmReason.length() == storedSubType.length() + 1) {
                VLog.e("FFPM", "Error. The length of your reason is non-compliant.");
            } else {
                ffpmEvent.values.put("reason", ffpmReason);
            }
        } else {
            VLog.e("FFPM", "Error. Your reason param should not be empty !");
        }

        return ffpmEvent;
    }

    /**
     * Expects {"code": 0, "data": {"device": {...}}}. A missing level gives null, and a non-zero
     * code is logged as an error and gives null. A level of the wrong JSON type throws from
     * getAsJsonObject or getAsInt and is caught below, so it also gives null.
     */
    public static WatchDeviceData parseWatchData(Response data) {
        try {
            logDebug("VIPCUtils", "parseWatchData onResponse:" + data);
            if (data == null) {
                return null;
            }

            String s = data.getStringData();
            logDebug("VIPCUtils", "parseWatchData onResponse data:" + s);
            if (s != null && !"".equals(s)) {
                WatchDeviceData watchData = null;
                JsonObject json = JsonParser.parseString(s).getAsJsonObject();
                if (json == null) {
                    logDebug("VIPCUtils", "parseWatchData jsonObject parse data is null");
                    return null;
                }

                JsonElement jsonCode = json.get("code");
                if (jsonCode == null) {
                    logDebug("VIPCUtils", "parseWatchData jsonElementCode get code is null");
                    return null;
                }

                int code = jsonCode.getAsInt();
                if (code != 0) {
                    logError("VIPCUtils", "parseWatchData onResponse code=" + code);
                    return null;
                }

                JsonElement jsonElementParam = json.get("data");
                if (jsonElementParam == null) {
                    logDebug("VIPCUtils", "parseWatchData jsonElementParam get data is null");
                    return null;
                }

                JsonObject jsonObject = jsonElementParam.getAsJsonObject();
                if (jsonObject == null) {
                    logDebug("VIPCUtils", "parseWatchData param is null");
                    return null;
                }

                JsonElement jsonElementDevice = jsonObject.get("device");
                if (jsonElementDevice == null) {
                    logDebug("VIPCUtils", "parseWatchData jsonElementDevice get device is null");
                    return null;
                }

                JsonElement jsonDevice = jsonElementDevice.getAsJsonObject();
                if (jsonDevice == null) {
                    logDebug("VIPCUtils", "parseWatchData jsonDevice is null");
                    return null;
                }

                // The device object is written back to text and then bound by Gson. A binding
                // failure is swallowed, leaving watchData null.
                String deviceString = jsonDevice.toString();
                if (deviceString != null && !"".equals(deviceString)) {
                    try {
                        Gson gson = new Gson();
                        watchData = (WatchDeviceData) gson.fromJson(deviceString, WatchDeviceData.class);
                    } catch (Exception e) {
                    }
                }

                return watchData;
            } else {
                return null;
            }
        } catch (Exception e) {
            logDebug("VIPCUtils", "e: " + e);
            return null;
        }
    }

    /**
     * The "device" entry must be the LinkedTreeMap that Gson produces when it deserializes a JSON
     * object without a target type. Any other map type throws ClassCastException, which is caught
     * and gives null. The map is turned back into a JSON tree before binding to WatchDeviceData.
     */
    public static WatchDeviceData parseWatchDataFromParams(HashMap params) {
        if (params == null) {
            return null;

        }
        try {
            logDebug("VIPCUtils", "parseWatchData params:" + params);
            LinkedTreeMap linkedTreeMap = (LinkedTreeMap) params.get("device");
            if (linkedTreeMap == null) {
                return null;
            } else {
                Gson gson = new Gson();
                JsonElement jsonElement = gson.toJsonTree(linkedTreeMap);
                if (jsonElement == null) {
                    return null;
                } else {
                    jsonElement = jsonElement.getAsJsonObject();
                    return jsonElement == null ? null : (WatchDeviceData) gson.fromJson
                            (jsonElement.toString(), WatchDeviceData.class);
                }
            }
        } catch (Exception e) {
            logDebug("VIPCUtils", "parseWatchData failed.e->" + e);
            return null;
        }
    }

    /**
     * Expects {"code": 0, "action": ..., "data": {"deviceList": [...]}}. A missing "code" or
     * "action", or a null response, throws NullPointerException, which is caught and gives null,
     * so "action" is required even though its value is discarded. If any element fails to bind,
     * the whole list is dropped and null is returned. A JSON null element adds a null entry.
     */
    public static List parseWatchDataList(Response data) {
        List watchData = null;

        JsonElement deviceList;
        JsonArray jsonDeviceList;
        try {
            String resp_data = data.getStringData();
            logDebug("VIPCUtils", "parseWatchDataList: data:" + resp_data);
            if (resp_data != null && !"".equals(resp_data)) {
                JsonObject jsonObject = JsonParser.parseString(resp_data).getAsJsonObject();
                if (jsonObject == null) {
                    return null;
                } else {
                    deviceList = jsonObject.get("code");
                    int code = deviceList.getAsInt();
                    if (code != 0) {
                        return null;
                    } else {
                        deviceList = jsonObject.get("action");
                        deviceList.getAsString();
                        deviceList = jsonObject.get("data");
                        if (deviceList == null) {
                            return null;
                        } else {
                            jsonObject = deviceList.getAsJsonObject();
                            if (jsonObject == null) {
                                return null;
                            } else {
                                deviceList = jsonObject.get("deviceList");
                                if (deviceList == null) {
                                    return null;
                                } else {
                                    jsonDeviceList = deviceList.getAsJsonArray();
                                    if (jsonDeviceList == null) {
                                        return null;
                                    } else {
                                        String jsonListStr = jsonDeviceList.toString();
                                        if (jsonListStr != null && !"".equals(jsonListStr)) {
                                            List parsedList = new ArrayList();
                                            try {
                                                // The array is serialized and parsed again, then
                                                // each element is bound separately. A new Gson is
                                                // created for each element.
                                                JsonArray jsonArray = JsonParser.parseString(jsonListStr).getAsJsonArray();

                                                for (Object o : jsonArray) {
                                                    JsonElement jsonElement = (JsonElement) o;
                                                    Gson gson = new Gson();
                                                    parsedList.add(gson.fromJson(jsonElement, WatchDeviceData.class));
                                                }
                                                watchData = parsedList;
                                            } catch (Exception e) {
                                            }

                                            return watchData;
                                        } else {
                                            return null;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            logDebug("VIPCUtils", "parseWatchDataList failed. e->" + e);
            return null;
        }
    }

    /**
     * Signals an over-large fetch by throwing an unchecked exception, which propagates to whoever
     * invokes the handler.
     */
    @Override
    public void tooHeavyFetch(int fetchCount) {
        throw new RuntimeException("too heavy fetch, fetchCount = " + fetchCount);
    }

    /**
     * These wrappers build the tag from logTag, a fixed SDK prefix and the suffix. Because logTag
     * defaults to empty, the tag starts with that prefix unless logTag is set first.
     */
    public static void logVipcWarnThrowable(String suffix, String msg, Throwable tr) {
        VLog.w(logTag + "VipcSDK_3030-" + suffix, msg, tr);
    }

    public static void logVipcWarn(String suffix, String msg) {
        VLog.w(logTag + "VipcSDK_3030-" + suffix, msg);
    }

    public static void logVipcError(String suffix, String msg, Throwable tr) {
        VLog.e(logTag + "VipcSDK_3030-" + suffix, msg, tr);
    }

    public static void logVipcDebugThrowable(String suffix, String msg, Throwable tr) {
        VLog.d(logTag + "VipcSDK_3030-" + suffix, msg, tr);
    }

    public static void logVipcDebug(String suffix, String msg) {
        VLog.d(logTag + "VipcSDK_3030-" + suffix, msg);
    }

    public static void logVipcInfo(String suffix, String msg) {
        VLog.i(logTag + "VipcSDK_3030-" + suffix, msg);
    }

    public static void logVipcErrorMessage(String suffix, String msg) {
        VLog.e(logTag + "VipcSDK_3030-" + suffix, msg);
    }

    /**
     * Both animation callbacks are deliberate no-ops.
     */
    @Override
    public void onAnimationStart(View view) {
    }

    @Override
    public void onAnimationCancel(View view) {
    }

    /**
     * Binds each element of a JSON array to clazz. Null or empty input gives null. Malformed JSON,
     * a non-array root or any element that fails to bind also gives null, never a partial list.
     */
    public List parseJsonList(String jsonData, Class clazz) {
        if (jsonData != null && !"".equals(jsonData)) {
            ArrayList<Object> result = new ArrayList<Object>();
            try {
                JsonArray jsonArray = JsonParser.parseString(jsonData).getAsJsonArray();

                for (Object o : jsonArray) {
                    JsonElement element = (JsonElement) o;
                    Gson gson = new Gson();
                    result.add(gson.fromJson(element, clazz));
                }
                return result;
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Null or empty input gives null, and so does any Gson failure, because the exception is
     * swallowed and result stays null.
     */
    public Object parseJsonObject(String jsonData, Class clazz) {
        if (jsonData != null && !"".equals(jsonData)) {
            Object result = null;
            try {
                Gson gson = new Gson();
                result = gson.fromJson(jsonData, clazz);
            } catch (Exception e) {
            }

            return result;
        } else {
            return null;
        }
    }

    /**
     * Read by createFfpmEvent each time it runs, so changing this public field affects only events
     * created afterwards.
     */
    public static String moduleId = "2063";
    /**
     * Prefix for every VIPC log tag; set it before logging for the new value to appear in the
     * tags.
     */
    public static String logTag = "";
    public static int maxFetchCount = 20;
}
