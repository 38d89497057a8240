/*
 * Abstract, serializable contract for one data item: typed payload setters and accessors, metadata
 * getters, an error code and a status. The static obtain and copy methods always build
 * SimpleLiveData instances. ChangedListener receives pushed changes tagged with a cmd, and
 * GetListener receives the result of a single fetch.
 */
package com.vivo.vipc.livedata;

import com.vivo.vipc.internal.livedata.SimpleLiveData;
import com.vivo.vipc.producer.api.NuwaJsonContent;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class LiveData implements Serializable{

    /**
     * Status 表示 获取数据的几种状态 + 错误状态
     */
    public enum Status{

        /**
         *  数据不存在
         */
        NEW,

        /**
         * 数据更新
         */
        UPDATED,

        /**
         * 删除该schema下所有数据
         */
        DELETE,

        /**
         * 获取或更新数据发生错误
         */
        ERROR
    }

    /**
     * Set directly by whoever fills the item; it is only reported while the error code is SUCCESS.
     */
    public Status mStatus;

    public abstract int getErrorCode();
    public abstract String getErrorMessage();
    public abstract Long getId();

    public abstract LiveData setData(NuwaJsonContent data);

    public abstract LiveData setData(String data);

    public abstract LiveData setData(JSONObject data);

    public abstract LiveData setData(byte[] data);

    public abstract String getDataAsString();
    public abstract JSONObject getDataAsJSONObject();
    public abstract NuwaJsonContent getDataAsNuwaJsonContent();

    public abstract byte[] getDataAsBlob();
    public abstract String getNuwaLayoutPath();
    public abstract String getSchema();
    public abstract String getPackageName();

    public abstract long getUpdateTime();
    public abstract int getCmd();

    public abstract int getVersion();

    /**
     * Only code 0 counts as success, so every ErrorCode constant below, from -1 to -6, counts as
     * failure.
     */
    public boolean isSuccess() {
        return getErrorCode() == ErrorCode.SUCCESS;
    }

    /**
     * Example: error code -6 gives ERROR whatever mStatus holds, while code 0 returns mStatus,
     * which may still be null.
     */
    public Status getStatus() {
        if(!isSuccess()){
          return Status.ERROR;
        }else {
            return mStatus;
        }
    }

    public interface ErrorCode {
        static final int SUCCESS = 0;
        static final int UNKNOW = -1;
        static final int ERROR_C = -2;
        static final int ERROR_P = -3;

        /**
         * 连接第三方服务时候可能因为应用挂掉而无法再调用第三方服务(抛出DeadObjectException)
         */
        static final int ERROR_C_APPLICATION_IS_DEAD = -4;

        /**
         * 找不到注册的Producer
         */
        static final int ERROR_FIND_PROCUDER_FAIL = -5;

        /**
         * 操作超时
         */
        static final int ERROR_C_TIME_OUT = -6;
    }

    public interface ChangedListener {
        void onChanged(int cmd, final LiveData data);
    }
    public interface GetListener {
        void onGet(boolean isSuccess, final LiveData data);
    }

    /**
     * A successful item with an empty payload and no status.
     */
    public static LiveData obtain() {
        return new SimpleLiveData(null, ErrorCode.SUCCESS,null);
    }

    public static LiveData obtain(int errorCode, String errorMsg) {
        return new SimpleLiveData(null, errorCode, errorMsg);
    }

    public static LiveData obtain(int errorCode, String errorMsg, Exception exception) {
        return new SimpleLiveData(null, errorCode, errorMsg,exception);
    }

    /**
     * Throws ClassCastException for any implementation other than SimpleLiveData; the result is
     * the shallow copy that SimpleLiveData's copy constructor makes.
     */
    public static LiveData copy(LiveData target){
        return new SimpleLiveData((SimpleLiveData) target);
    }

}
