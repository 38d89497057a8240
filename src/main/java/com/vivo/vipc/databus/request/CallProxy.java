/*
 * Carries one client request over a content-observer channel. The constructor derives the server
 * authority and a client Uri to watch. execute serializes the request into a named Storage under a
 * random keyword and notifies a server Uri carrying the schema, storage, keyword and this proxy's
 * random sign. The server answers by notifying the client Uri, and onChange parses the query: for
 * RETURN_DATA with a matching sign, or NOTIFY_DATA in listening modes, onReceive takes the bytes
 * from storage on the io scheduler and delivers the parsed Response, while NOTIFY_ONLY re-executes
 * the request for listening modes. REQUEST_ONLY proxies unregister after the reply or after a
 * failed send.
 */
package com.vivo.vipc.databus.request;

import android.annotation.SuppressLint;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.LogHelper;

import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.interfaces.Body;
import com.vivo.vipc.databus.interfaces.Bus;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.storage.Storage;
import com.vivo.vipc.databus.utils.BusUtil;
import com.vivo.vipc.databus.utils.ParcelHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.device.DevicePowerUtils;

public class CallProxy extends ContentObserver implements Bus, Runnable {

    private static final String TAG = "Client_CallProxy";
    /**
     * The Uri the server notifies with replies, built from the authority, the schema and
     * "data_bus_client"; it is the only Uri the matcher accepts.
     */
    private Uri mClientUri;
    /**
     * The server package name plus ".vipc"; package "a.b" gives "a.b.vipc". It is used for the
     * provider check, the storage keys and both Uris.
     */
    public String mServerAuthority;
    private UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Random string derived from the server schema and sent as the "sign" query parameter; a
     * RETURN_DATA notification is accepted only when its sign equals this value.
     */
    private String mClientInitSign = null;
    /**
     * Never null: a null subscriber is replaced by Subscriber.Default().
     */
    private Subscriber mSubscriber;
    private int mReqAction;
    private Request mRequest;

    public CallProxy(Subscriber subscriber, Request request) {
        // A null Handler makes the platform call onChange directly instead of posting it to a
        // looper.
        super(null);
        this.mSubscriber = subscriber != null ? subscriber : Subscriber.Default();
        this.mRequest = request;
        this.mClientInitSign = BusUtil.getRandomStr(request.getServerSchema());
        this.mReqAction = request.getAction();
        this.mServerAuthority = request.getServerPkgName() + ".vipc";
        // 构造一个供服务器端notify数据结果的Uri
        this.mClientUri = BusUtil.build(this.mServerAuthority, request.getServerSchema(),
                "data_bus_client").build();
        // Registers match code 1 for the client Uri's authority and path; any other Uri yields
        // NO_MATCH in onChange and is ignored.
        this.mMatcher.addURI(this.mClientUri.getAuthority(), this.mClientUri.getPath(), 1);
    }

    /**
     * Every Param carries the version header "bus/1.0.0". The data is null when the request has no
     * body, and the request's Bundle is passed along unchanged.
     */
    private Param getParam(Request req) {
        Map<String, String> headers = new HashMap<>();
        headers.put(Param.KEY_VERSION, "bus/1.0.0");
        Body body = req.getBody();
        byte[] data = body != null ? body.data() : null;
        return Param.obtain(headers, data, req.getBundle());
    }

    /**
     * TextUtils.equals treats two nulls as equal, but onChange rejects an empty sign before it
     * reaches this check.
     */
    private boolean isMatch(String sign) {
        return TextUtils.equals(sign, this.mClientInitSign);
    }

    /**
     * Runs on the io scheduler, so onChange does not perform the storage read itself. An unknown
     * storage, no data for the keyword, or bytes that give no Response each become a
     * TAKE_DATA_ERROR response. The action argument is used only in the log.
     */
    private void onReceive(final String storageName, final String authority, final String schema,
                           final String keyword, final String action) {
        BusConfig.getScheduler().io().execute(new Runnable() {
            @Override
            public void run() {
                DevicePowerUtils.logVipcDebug(TAG, "client onReceive authority=" + authority
                        + ", schema=" + schema
                        + ", action=" + action
                        + ", keyword=" + keyword
                        + " , storage=" + storageName
                        + ", mClientUri=" + mClientUri
                        + ", mAction=" + mReqAction
                        + ", mRequest=" + mRequest + ", obj=" + CallProxy.this);

                Storage storage = BusConfig.getStorage(storageName);
                if (storage == null) {
                    onCallErrorResponse(Response.Code.TAKE_DATA_ERROR,
                            "client onReceive Schema=" + schema + ", storage=" + storageName + " not found");
                    return;
                }

                byte[] resultData = storage.take(authority, schema, keyword);
                if (resultData == null) {
                    onCallErrorResponse(Response.Code.TAKE_DATA_ERROR,
                            "client onReceive resultData=null storage=" + storageName
                                    + ", authority=" + authority
                                    + ", schema=" + schema
                                    + ", keyword=" + keyword);
                    return;
                }

                // The stored bytes are read back as a parceled Response; a null result is reported
                // like a missing entry.
                Response response = (Response) ParcelHelp.getParcelable(Response.class, resultData);
                if (response != null) {
                    // Subscriber exceptions are logged so they do not escape the io task.
                    try {
                        mSubscriber.onResponse(response);
                    } catch (Throwable e) {
                        DevicePowerUtils.logVipcErrorMessage(TAG, "client handle response"
                                + " onReceive exception: " + e.getMessage());
                    }
                } else {
                    onCallErrorResponse(Response.Code.TAKE_DATA_ERROR,
                            "client onReceive response=null storage=" + storageName
                                    + ", authority=" + authority
                                    + ", schema=" + schema
                                    + ", keyword=" + keyword);
                }
            }
        });
    }

    /**
     * Shared by the sync and async modes. If the storage lookup or the put fails, the subscriber
     * gets PUT_DATA_ERROR, the listener gets status 1, and a REQUEST_ONLY proxy unregisters, since
     * the server was never notified. On success the server Uri is notified and status 2 is
     * reported.
     */
    private void realExecuteRequest() {
        Storage storage = BusConfig.getStorage(mRequest.getStorage());
        if (storage == null) {
            onCallErrorResponse(Response.Code.PUT_DATA_ERROR,
                    "client serverSchema=" + mRequest.getServerSchema() + ", can't not find storage " + mRequest.getStorage());
            onCallStatus(1);
            if (mReqAction == Request.Action.REQUEST_ONLY) {
                unRegister();
            }

            return;
        }

        // 构造用于和服务器端通信的参数
        Param param = getParam(mRequest);
        // The Bundle is taken before recycle, which nulls the Param's fields; it is the fallback
        // payload if parceling fails.
        Bundle bundle = param.getBundle();
        boolean result;
        byte[] data = null;
        try {
            // If parcelData throws, data stays null and the request is stored through putComplex
            // with the Bundle instead of raw bytes.
            data = ParcelHelp.parcelData(param);
            param.recycle();
        } catch (Exception e) {
            LogHelper.logVipcError(e, DevicePowerUtils.newStringBuilder("client run exception="), TAG);
        }

        // A fresh keyword is made on every send, so repeated runs, such as after NOTIFY_ONLY,
        // store under distinct keys.
        String keyword = BusUtil.getRandomStr(mRequest.getServerSchema());
        if (data != null) {
            result = storage.put(mServerAuthority, mRequest.getServerSchema(), keyword, data);
        } else {
            result = storage.putComplex(mServerAuthority, mRequest.getServerSchema(), keyword, bundle);
        }

        if (!result) {
            onCallErrorResponse(Response.Code.PUT_DATA_ERROR,
                    "client put failure serverSchema=" + mRequest.getServerSchema()
                            + ", storage=" + mRequest.getStorage()
                            + ", result=" + result);
            onCallStatus(1);
            if (mReqAction == Request.Action.REQUEST_ONLY) {
                unRegister();
            }
            return;
        }

        // The query carries what is needed to find the stored request (schema, storage, keyword)
        // and the sign that onChange later compares for RETURN_DATA.
        Uri serverUri = BusUtil.build(this.mServerAuthority, mRequest.getServerSchema(), "data_bus_server")
                .appendQueryParameter("schema", mRequest.getServerSchema())
                .appendQueryParameter("storage", mRequest.getStorage())
                .appendQueryParameter("keyword", keyword)
                .appendQueryParameter("sign", mClientInitSign).build();
        DevicePowerUtils.logVipcDebug(TAG, "client send request data success. notify"
                + " serverUri=" + serverUri
                + ", mRequest=" + mRequest);
        BusConfig.notifyChange(BusConfig.getApplicationContext(), serverUri);
        onCallStatus(2);
    }

    /**
     * REQUEST_ASYNC posts this Runnable to the io scheduler, and its run() calls
     * realExecuteRequest; any other mode runs it on the calling thread.
     */
    public void execute() {
        if (mRequest.getRequestMode() == Request.RequestMode.REQUEST_ASYNC) {
            BusConfig.getScheduler().io().execute(this);
        } else {
            realExecuteRequest();
        }
    }

    public boolean isProviderExist() {
        return VipcDbConstants.checkProviderExist(BusConfig.getApplicationContext(), this.mServerAuthority);
    }

    /**
     * True only when a whitelist is set and contains the server package name; a null whitelist
     * gives false.
     */
    public boolean isWhiteList() {
        ArrayList whitelist = mRequest.getWhiteList();
        if (whitelist != null && whitelist.contains(mRequest.getServerPkgName())) {
            return true;
        }

        return false;
    }

    /**
     * Wraps the code and message in an error Response with null data; subscriber exceptions are
     * logged, not rethrown.
     */
    public void onCallErrorResponse(final int code, final String message) {
        DevicePowerUtils.logVipcErrorMessage(TAG, "onCallErrorResponse errorMsg=" + message);
        try {
            mSubscriber.onResponse(Response.obtainError(code, message));
        } catch (Throwable e) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "client handle response"
                    + " onCallErrorResponse exception: " + e.getMessage());
        }
    }

    /**
     * Does nothing without a call listener. This class passes 1 on failure paths and 2 after
     * posting a request; AsyncCallImp uses the same values.
     */
    public void onCallStatus(final int statusCode) {
        if (mRequest.getCallListener() == null) {
            return;
        }
        mRequest.getCallListener().onCallStatus(statusCode);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (this.mMatcher.match(uri) == UriMatcher.NO_MATCH) {
            return;
        }

        // 解析参数
        String authority = uri.getAuthority();
        String schema = uri.getQueryParameter("schema");
        String sign = uri.getQueryParameter("sign");
        String notifyAction = uri.getQueryParameter("action");
        String storage = uri.getQueryParameter("storage");
        String keyword = uri.getQueryParameter("keyword");
        // Schema, sign, action and storage are required; keyword is optional.
        if (TextUtils.isEmpty(schema) || TextUtils.isEmpty(sign) || TextUtils.isEmpty(notifyAction)
                || TextUtils.isEmpty(storage)) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "client  onchange error param"
                    + " schema=" + schema
                    + ", sign=" + sign
                    + ", action=" + notifyAction
                    + " , storage=" + storage
                    + ", mClientUri=" + mClientUri + ", obj=" + this);
            return;
        }

        // With no keyword, the sign serves as the storage key; a query with sign=s1 and no keyword
        // reads the entry stored under "s1".
        if (TextUtils.isEmpty(keyword)) {
            keyword = sign;
        }

        // NOTIFY_ONLY是服务器请求服务启动完毕，需要客户端重新发起请求
        // NOTIFY_DATA是服务器主动推送数据，保持时序，不重新请求
        if (TextUtils.equals(notifyAction, "NOTIFY_ONLY")) {
            // REQUEST_ONLY ignores NOTIFY_ONLY; listening modes send a new request with a new
            // keyword.
            if (mReqAction == Request.Action.LISTEN_ONLY || mReqAction == Request.Action.REQUEST_AND_LISTEN) {
                DevicePowerUtils.logVipcDebug(TAG, "client onChange NOTIFY_ONLY, ready request again");
                execute();
            }
            return;
        } else if (TextUtils.equals(notifyAction, "NOTIFY_DATA")) {
            // Pushed data is accepted without a sign check, so any push on the client Uri reaches
            // a listening proxy.
            if (mReqAction == Request.Action.LISTEN_ONLY || mReqAction == Request.Action.REQUEST_AND_LISTEN) {
                onReceive(storage/** storage */, authority, schema, keyword, "NOTIFY_DATA"/** notifyAction */);
            }
            return;
        } else if (TextUtils.equals(notifyAction, "RETURN_DATA") && this.isMatch(sign)) {
            onReceive(storage, authority, schema, keyword, "RETURN_DATA");
            // Unregisters right after scheduling onReceive; the read itself still runs later on
            // the io thread.
            if (mReqAction == Request.Action.REQUEST_ONLY) {
                unRegister();
            }
            return;
        }

        DevicePowerUtils.logVipcErrorMessage(TAG, "client onChange refuse!!"
                + " mClientInitSign=" + mClientInitSign
                + ", receive server sign=" + sign
                + ", mReqAction=" + mReqAction
                + ", notifyAction=" + notifyAction + ", obj=" + this);
    }

    public void register() {
        // notifyForDescendants is false, so only the client Uri itself is observed, not paths
        // below it.
        BusConfig.registerContentObserver(this.mClientUri, false, this);
        DevicePowerUtils.logVipcDebug(TAG, "client register observer for mClientUri="
                + this.mClientUri + ", obj=" + this);
    }

    @Override
    @SuppressLint("WrongConstant")
    public void run() {
        realExecuteRequest();
    }

    /**
     * Also recycles the Request, so this proxy's later reads of it see the reset defaults, such as
     * a null schema.
     */
    public void unRegister() {
        BusConfig.unregisterContentObserver(this);
        mRequest.recycle();
        DevicePowerUtils.logVipcDebug(TAG, "client unRegister observer for mClientUri="
                + this.mClientUri + ", obj=" + this);
    }
}
