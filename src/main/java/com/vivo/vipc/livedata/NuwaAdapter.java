/*
 * Change listener that renders a successful LiveData as a card view in its container. onChanged is
 * final: on success it builds the card with createCardView and then calls doSuccess, otherwise it
 * calls doError. Those three methods are the points a subclass overrides. accept matches only the
 * cmd given to setCmd, which LiveDataConsumer.bindNuwaAdpater sets when binding.
 */
package com.vivo.vipc.livedata;

import android.content.Context;
import android.view.ViewGroup;

import com.vivo.vipc.consumer.api.ConsumerManager;
import com.vivo.vipc.consumer.api.NuwaView;

import app.device.DevicePowerUtils;

/**
 * 卡片适配内容渲染的适配器。用于对应schema异步数据返回的内容调用cardView的显示
 */

public class NuwaAdapter implements LiveData.ChangedListener {

    private static final String TAG = "NuwaAdapter";

    private ViewGroup mAppletContainer;
    /**
     * 接受调用者自定义的cmd,作为对应fetch请求和提供方返回内容的对应,如果不设置cmd,则全部不接收。
     */
    private Integer mAcceptCmd = null;

    public NuwaView mCardView;

    private Context context;


    public NuwaAdapter(Context context, ViewGroup container) {
        this.context  = context;
        mAppletContainer = container;
    }

    public boolean accept(int cmd) {
        // Unboxing is only reached when the value is non-null, so an adapter that was never given
        // a cmd accepts nothing.
        return mAcceptCmd != null && mAcceptCmd == cmd;
    }

    /**
     * create CardView by Livedata, you can override to custom CardView
     */
    public NuwaView createCardView(LiveData liveData, ViewGroup container){
        ConsumerManager consumerManager = ConsumerManager.getInstance(null);
        // Without a ConsumerManager no card is built, and onChanged stores null as the card view.
        if(consumerManager == null){
            DevicePowerUtils.logVipcInfo(TAG ,"consumerManager null");
            return null;
        }else {
            return consumerManager.createAndBindCard(context ,container,liveData);
        }

    }
    public void despose() {
        // Only drops the reference; the container and whatever was added to it are left as they
        // are.
        mCardView = null;
    }

    public void doError(final LiveData ld, ViewGroup container) {

    }

    public void doSuccess(LiveData ld, ViewGroup container) {
    }

    public NuwaView getNuwaView(){
        return mCardView;
    }
    @Override
    public final void onChanged(int cmd, LiveData ld) {
        DevicePowerUtils.logVipcDebug(TAG, "onChanged(), cmd = " + cmd + ", data = " + ld);
        if (ld.isSuccess()) {
            // Replaced on every successful change, so after a failed creation it holds null.
            mCardView = createCardView(ld,mAppletContainer);
            doSuccess(ld, mAppletContainer);
        } else {
            doError(ld, mAppletContainer);
        }
    }

    public void setCmd(int cmd) {
        mAcceptCmd = cmd;
    }

}
