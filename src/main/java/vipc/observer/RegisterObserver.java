/*
 * Watches one producer's register-table URI. When a change reports source type 0 for this same
 * producer package, it posts message 5103 carrying that package name; every other change is only
 * logged. observe registers only after passing its context, URI and producer-existence checks.
 */
package vipc.observer;

import static app.device.DevicePowerUtils.logVipcDebug;
import static app.device.DevicePowerUtils.logVipcErrorMessage;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.common.database.tables.RegisterTable;
import vipc.producer.SomeArgs;

public final class RegisterObserver extends ContentObserver {

    public Context context;
    public Handler handler;
    public String pkgName;

    /**
     * Built once in the constructor from pkgName; observe refuses to register while it is null.
     */
    public Uri tabUri;

    public RegisterObserver(Context mContext, Handler handler, String pkgName) {
        super(null);
        this.context = mContext;
        this.pkgName = pkgName;
        this.handler = handler;
        this.tabUri = RegisterTable.buildTabUri(pkgName);
    }

    /**
     * 注册对应的产者模块监听.
     */
    public void observe() {
        logVipcDebug("RegisterObserver", "observe");
        if(context == null) {
            logVipcDebug("RegisterObserver", "observe context is null");
            return;
        }
        if(tabUri == null) {
            logVipcDebug("RegisterObserver", "observe uri is null");
            return;
        }

        if(!VipcDbConstants.checkProducerExist(context, tabUri)) {
            logVipcDebug("RegisterObserver", "observe invalid producer");
            return;
        }

        // notifyForDescendants is true, so changes on child URIs of the table also reach onChange.
        context.getContentResolver().registerContentObserver(tabUri, true, this);
    }

    /**
     * 解除注册对应的产者模块监听.
     */
    public void unobserve() {
        logVipcDebug("RegisterObserver", "unobserve");
        if(context == null) {
            logVipcDebug("RegisterObserver", "unobserve context is null");
            return;
        }
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        logVipcErrorMessage("RegisterObserver", "Should never be reached.");
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        logVipcDebug("RegisterObserver","onChange: selfChange=" + selfChange + ", uri=" + uri
                + ", mProducerPkgName=" + pkgName);
        String sourceType = uri.getQueryParameter(
                "arg_source_type");
        // This local shadows the pkgName field, which is why the comparison and payload use
        // this.pkgName explicitly.
        String pkgName = uri.getQueryParameter("arg_pkg_name");
        // Both conditions must hold. For example, arg_source_type=0 with arg_pkg_name equal to
        // this producer posts 5103, while source type 1, a missing type, or another package is
        // ignored.
        if(TextUtils.equals(sourceType, String.valueOf(0)) &&
                TextUtils.equals(pkgName, this.pkgName)) {
            logVipcDebug("RegisterObserver", "onChange: need poll producer info");
            SomeArgs args = SomeArgs.obtain();
            args.obj1 = this.pkgName;
            Message msg = handler.obtainMessage(5103, args);
            msg.sendToTarget();
        } else {
            logVipcDebug("RegisterObserver", "onChange: ignore");
        }
    }
}
