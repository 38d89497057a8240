/*
 * Describes one bus call in builder style: the target package and schema (both checked by obtain),
 * the storage key, a whitelist, the action, a body or Bundle, the request mode and a call
 * listener, with each setter returning this for chaining. asyncCall, syncCall and timeoutAsyncCall
 * wrap it in the matching call object; the last two accept only REQUEST_ONLY. CallProxy reads
 * these fields while it runs and calls recycle when it unregisters, which resets every field
 * except the call listener.
 */
package com.vivo.vipc.databus.request;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.IntDef;

import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.interfaces.AsyncCall;
import com.vivo.vipc.databus.interfaces.Body;
import com.vivo.vipc.databus.interfaces.CallListener;
import com.vivo.vipc.databus.interfaces.SyncCall;
import com.vivo.vipc.databus.utils.BusUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * 请求封装
 */
public class Request {

    private String serverPkgName;
    private String serverSchema;
    /**
     * Reads BusConfig's default storage key when the Request is created and again on each reset.
     */
    private String storage = BusConfig.getDefaultStorageKey();
    /**
     * A raw list; CallProxy checks it with contains against the server package name.
     */
    private ArrayList whitelist = null;
    private int action = Action.REQUEST_ONLY;
    private Body body;
    private Bundle bundle;
    private int requestMode = RequestMode.REQUEST_ASYNC;
    private CallListener iCallListener;

    private Request(String spkg, String schema) {
        this.serverPkgName = spkg;
        this.serverSchema = schema;
    }

    public static Request obtain(String spkg, String schema) {
        BusUtil.checkString(spkg, "serverPkgName can not be null");
        BusUtil.checkString(schema, "serverSchema can not be null");
        return new Request(spkg, schema);
    }

    /**
     * Restores construction defaults, except that the package and schema become null; the call
     * listener is left as it is.
     */
    private void pure() {
        this.serverPkgName = null;
        this.serverSchema = null;
        this.storage = BusConfig.getDefaultStorageKey();
        this.whitelist = null;
        this.action = Action.REQUEST_ONLY;
        this.body = null;
        this.bundle = null;
        this.requestMode = RequestMode.REQUEST_ASYNC;
    }

    public Request action(int action) {
        this.action = action;
        return this;
    }

    public AsyncCall asyncCall() {
        return new AsyncCallImp(this);
    }

    public Request body(Body body) {
        // A null body leaves any earlier body in place instead of clearing it.
        if (body != null) {
            this.body = body;
        }
        return this;
    }

    public Request body(String data) {
        if (data != null) {
            // Wraps the string in a StringBody; null is ignored, as in the Body overload.
            this.body = StringBody.create(data);
        }
        return this;
    }

    public Request bundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public int getAction() {
        return this.action;
    }

    public Body getBody() {
        return this.body;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public CallListener getCallListener() {
        return this.iCallListener;
    }

    public int getRequestMode() {
        return this.requestMode;
    }

    public String getServerPkgName() {
        if (!TextUtils.isEmpty(this.serverPkgName)) {
            ;
        }

        return this.serverPkgName;
    }

    public String getServerSchema() {
        return this.serverSchema;
    }

    public String getStorage() {
        return this.storage;
    }

    public ArrayList getWhiteList() {
        return this.whitelist;
    }

    public Request onCallListener(CallListener callback) {
        this.iCallListener = callback;
        return this;
    }

    public void recycle() {
        this.pure();
    }

    public Request setRequestMode(int mode) {
        this.requestMode = mode;
        return this;
    }

    public Request storage(String storage) {
        BusUtil.checkString(storage, "storage can not be null");
        this.storage = storage;
        return this;
    }

    public SyncCall syncCall() {
        // The actions are ordered REQUEST_ONLY=1, LISTEN_ONLY=2, REQUEST_AND_LISTEN=3, so "greater
        // than REQUEST_ONLY" rejects both listening actions.
        if (this.action > Action.REQUEST_ONLY) {
            throw new IllegalArgumentException("syncCall can not be Action" +
                    ".LISTEN_ONLY or Action.REQUEST_AND_LISTEN");
        } else {
            // The sync call is built on a fresh async call for this request.
            return new SyncCallImp(this.asyncCall());
        }
    }

    public AsyncCallTimeoutExt timeoutAsyncCall() {
        if (this.action > Action.REQUEST_ONLY) {
            throw new IllegalArgumentException("timeoutAsyncCall can not be Action" +
                    ".REQUEST_ONLY or Action.REQUEST_AND_LISTEN");
        } else {
            // Uses the same action check as syncCall, then wraps a new AsyncCallImp with the
            // timeout layer.
            return new AsyncCallTimeoutExt(new AsyncCallImp(this));
        }
    }

    public Request whiteList(ArrayList list) {
        this.whitelist = list;
        return this;
    }

    /**
     * Source-retained, so only tooling checks these values; action(int) accepts any int at run
     * time.
     */
    @IntDef({Action.REQUEST_ONLY, Action.LISTEN_ONLY, Action.REQUEST_AND_LISTEN})
    @Retention(RetentionPolicy.SOURCE)
    public static @interface Action {
        int LISTEN_ONLY = 2;
        int REQUEST_AND_LISTEN = 3;
        int REQUEST_ONLY = 1;
    }

    /**
     * REQUEST_ASYNC is the default; CallProxy.execute posts it to the io scheduler and runs any
     * other value inline.
     */
    @IntDef({RequestMode.REQUEST_ASYNC, RequestMode.REQUEST_SYNC})
    @Retention(RetentionPolicy.SOURCE)
    public static @interface RequestMode {
        int REQUEST_ASYNC = 2;
        int REQUEST_SYNC = 1;
    }
}
