/*
 * Starts one bus call for a Request. onSubscribe wraps the subscriber in a CallProxy and fails at
 * once with UNKNOW_TARGET_APP when the target provider is absent and the package is not
 * whitelisted. Otherwise it registers the proxy as an observer and then either just listens or
 * executes the request. unSubscribe unregisters the proxy created by the last onSubscribe.
 */
package com.vivo.vipc.databus.request;

import com.vivo.vipc.databus.interfaces.AsyncCall;
import com.vivo.vipc.databus.interfaces.Subscriber;

import app.device.DevicePowerUtils;

/**
 * 总线异步调用实现类
 */
public class AsyncCallImp implements AsyncCall {

    private static final String TAG = "AsyncCallImp";
    /**
     * Null until onSubscribe runs, so an unSubscribe before that does nothing.
     */
    private CallProxy mProxy;
    private Request mRequest;

    public AsyncCallImp(Request request) {
        this.mRequest = request;
    }

    public Request request() {
        return mRequest;
    }

    @Override
    public void onSubscribe(Subscriber subscriber) {
        DevicePowerUtils.logVipcDebug(TAG, "client onSubscribe subscriber=" + subscriber
                + ", mRequest=" + mRequest);
        mProxy = new CallProxy(subscriber, mRequest);
        if (!mProxy.isProviderExist() && !mProxy.isWhiteList()) {
            mProxy.onCallErrorResponse(Response.Code.UNKNOW_TARGET_APP,
                    "client can't not find target VipcProvider for " + mProxy.mServerAuthority);
            mProxy.onCallStatus(1);
            return;
        }
        // Registered before execute, so the observer is already in place when the server notifies
        // its reply on the client Uri.
        mProxy.register();
        // LISTEN_ONLY posts nothing; the proxy only waits for server notifications.
        if (mRequest.getAction() == Request.Action.LISTEN_ONLY) {
            DevicePowerUtils.logVipcDebug(TAG, "client onSubscribe start listening!!!");
            mProxy.onCallStatus(2);
            return;
        }
        mProxy.execute();
    }

    @Override
    public void unSubscribe() {
        if (mProxy != null) {
            mProxy.unRegister();
        }
    }
}
