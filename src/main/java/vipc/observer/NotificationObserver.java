/*
 * Watches one producer package's per-module notification URIs and turns each change into a Handler
 * message. observe registers one URI per module path and remembers which module each URI came
 * from. onChange classifies the change from its query parameters and last path segment, finds the
 * module by prefix-matching the URI against the remembered ones, and posts a SomeArgs payload.
 * unobserve drops every registration and empties the map, so observe must run again before further
 * changes are seen.
 */
package vipc.observer;

import static app.device.DevicePowerUtils.logVipcDebug;
import static app.device.DevicePowerUtils.logVipcErrorMessage;
import static app.device.DevicePowerUtils.logVipcWarn;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.common.database.tables.NotificationTable;
import vipc.producer.SomeArgs;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public final class NotificationObserver extends ContentObserver {

    public Context context;
    public Handler handler;
    public String pkgName;

    /**
     * Maps each registered URI to the module path it was built from; the map is synchronized
     * because onChange iterates it while observe and unobserve may modify it.
     */
    public Map<Uri, String> modulePathUris;
    // 通知计数器
    public AtomicInteger notifyCount = new AtomicInteger();


    public NotificationObserver(Context mContext, Handler handler, String pkgName) {
        // With a null Handler, onChange runs on whichever thread delivers the notification, so all
        // real work is forwarded through handler messages.
        super(null);
        this.context = mContext;
        this.pkgName = pkgName;
        this.handler = handler;
        this.modulePathUris = Collections.synchronizedMap(new HashMap<Uri, String>());
    }

    /**
     * 注册对应的产者模块监听.
     * @param modulePaths 模块路径
     */
    public void observe(String... modulePaths) {
        logVipcDebug("NotificationObserver", "observe");
        if(context == null) {
            logVipcDebug("NotificationObserver", "observe context is null");
            return;
        }
        if(!VipcDbConstants.checkProducerExist(context, pkgName)) {
            logVipcDebug("NotificationObserver", "observe invalid producer");
            return;
        }
 
        ContentResolver contentResolver = context.getContentResolver();
        for(String module: modulePaths) {
            logVipcDebug("NotificationObserver", "observe: modulePath=" + module);
            Uri uri = NotificationTable.buildNotifyUriWithModulePathSegments(
                    pkgName, module).build();
            logVipcDebug("NotificationObserver", "observe: uri=" + uri);
            if(modulePathUris != null) {
                // Stored before registering so onChange can map a changed URI back to this module;
                // a repeated module path building the same URI only overwrites its entry.
                modulePathUris.put(uri, module);
            }
            // notifyForDescendants is true, so deeper URIs such as the registered path plus a
            // record id also reach onChange.
            contentResolver.registerContentObserver(uri, true, this);
        }
    }

    /**
     * 解除注册对应的产者模块监听.
     */
    public void unobserve() {
        logVipcDebug("NotificationObserver", "unobserve");
        if(context == null) {
            logVipcDebug("NotificationObserver", "unobserve context is null");
            return;
        }
        context.getContentResolver().unregisterContentObserver(this);
        if(modulePathUris != null) {
            modulePathUris.clear();
        }
    }

    /**
     * The two-argument override below does not call super, so changes never route here through it;
     * arrival is only logged.
     */
    @Override
    public void onChange(boolean selfChange) {
        logVipcErrorMessage("NotificationObserver", "Should never be reached.");
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        logVipcDebug("NotificationObserver",
                "onChange: selfChange=" + selfChange
                        + ", uri=" + uri);
        Message msg = null;
        // A non-empty arg_livedata_action takes a separate path: message 8103 carrying the URI and
        // package, counted in notifyCount, with no id or module lookup.
        String mode = uri.getQueryParameter("arg_livedata_action");
        if(!TextUtils.isEmpty(mode)) {
            logVipcWarn("NotificationObserver",
                    "onChange: selfChange=" + selfChange
                            + ", uri=" + uri
                            + " , notifyCount=" + notifyCount.incrementAndGet());
            SomeArgs args = SomeArgs.obtain();
            args.obj1 = uri;
            args.obj2 = pkgName;
            msg = handler.obtainMessage(8103, args);
        } else {
            // id stays -1 when the last path segment is missing or not numeric: a last segment of
            // "42" gives 42, while "abc" or none gives -1.
            long id = -1L;
            try {
                id = Long.parseLong(uri.getLastPathSegment());
            } catch (NumberFormatException ignored) {
                // ignore
            }

            String trigAction = uri.getQueryParameter(
                    "arg_trigger_action");

            // The default 6110 is kept when arg_trigger_action is missing or unknown; insert,
            // update and delete each pick one of two codes depending on whether an id was parsed.
            // For example, update with last segment 42 gives 6107, and update with a non-numeric
            // segment gives 6106.
            int what = 6110;
            if(!TextUtils.isEmpty(trigAction)) {
                switch (trigAction) {
                    case "insert" : {
                        what = id == -1L ? 6104 : 6105;
                        break;
                    }
                    case "update": {
                        what = id == -1L ? 6106 : 6107;
                        break;
                    }
                    case "delete": {
                        what = id == -1L ? 6108 : 6109;
                        break;
                    }
                    default:
                        break;
                }
            }

            String modulePath = null;
            if(modulePathUris != null) {
                // Iterating a synchronized map's entry set requires holding the map's own lock;
                // otherwise a concurrent put or clear could break the loop.
                synchronized (modulePathUris) {
                    for(Map.Entry<Uri, String> entry : modulePathUris.entrySet()) {
                        logVipcDebug("NotificationObserver", "onChange: key=" + entry.getKey()
                                + ", value=" + entry.getValue());
                        Uri key = entry.getKey();
                        boolean match = false;
                        // A key matches when scheme and authority are equal and its path segments
                        // are a prefix of the changed URI's, ignoring queries. For example, key
                        // [a, b] matches [a, b, 42] but not [a, c] or [a]. The first match wins;
                        // modulePath stays null if none match.
                        if(Objects.equals(uri.getScheme(), key.getScheme())
                                && Objects.equals(uri.getAuthority(), key.getAuthority())) {
                            match = true;
                            List<String> keyPaths = key.getPathSegments();
                            List<String> paths = uri.getPathSegments();
                            final int N = keyPaths.size();
                            if(paths.size() >= N) {
                                for(int i = 0; i < N; i++) {
                                    if (!Objects.equals(paths.get(i), keyPaths.get(i))) {
                                        match = false;
                                        break;
                                    }
                                }
                            } else {
                                match = false;
                            }
                        }
                        if(match) {
                            modulePath = entry.getValue();
                            break;
                        }
                    }
                }
            }
            // A missing or non-integer dbver leaves version at 0.
            String dbver = uri.getQueryParameter("dbver");
            int version = 0;
            try {
                version = Integer.parseInt(dbver);
            } catch (Exception e) {
                //ignore
            }
            logVipcDebug("NotificationObserver", "onChange: msgId=" + what + ",mPkgName=" + pkgName +
                   ",dbVer =" + version +", id=" + id + ", modulePath=" + modulePath);
            // The handler receives obj1 as the boxed Long id, obj2 the package, obj3 the module
            // path or null, and obj4 the boxed Integer version.
            SomeArgs args = SomeArgs.obtain();
            args.obj1 = id;
            args.obj2 = pkgName;
            args.obj3 = modulePath;
            args.obj4 = version;
            msg = handler.obtainMessage(what, args);
        }
        msg.sendToTarget();
    }
}
