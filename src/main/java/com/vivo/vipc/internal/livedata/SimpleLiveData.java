/*
 * Concrete LiveData that holds one untyped payload in data, together with metadata: id, schema,
 * package, layout path, times, cmd, fetch identity, version and error. The setData overloads store
 * a String, JSONObject, NuwaJsonContent or byte[] unchanged, and the getDataAs accessors convert
 * on read. A String and a JSONObject can each be read as the other, and a NuwaJsonContent is built
 * through the JSON form. A byte[] is returned only as a blob. An unsupported conversion throws
 * RuntimeException, while a null payload gives null from every accessor.
 */
package com.vivo.vipc.internal.livedata;

import android.text.TextUtils;

import com.vivo.vipc.livedata.LiveData;
import com.vivo.vipc.producer.api.NuwaJsonContent;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleLiveData extends LiveData{
    private long expiredTime;
    public int cmd;
    /**
     * Boxed so that "no id yet" stays null instead of being confused with a real id of 0.
     */
    public Long _id = null;
    public Object data;
    public String nuwaLayoutPath;
    public String schema;
    public String packageName;
    /**
     * Stays -1 until set.
     */
    public long updateTime = -1;
    /**
     *  用于鉴别fetch数据的唯一性，配合packageName一起使用
     */
    public long fetchId = 0;
    public String fetchFromPkgName;//收到查询的发送者

    public int version;

    public String errorMsg;
    public int errorCode;

    /**
     * The payload starts null whatever is passed in; only the setData overloads fill it. mStatus
     * is also left null, so getStatus returns null on success until a status is assigned.
     */
    public SimpleLiveData(Object data, int errorCode, String errorMsg) {
        this.data = null;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public SimpleLiveData(Object data, int errorCode, String errorMsg, Exception exception) {
        this.data = null;
        this.errorCode = errorCode;
        // Example: errorMsg "timeout" and an IOException give "timeout" plus a newline plus the
        // exception's toString. An empty or null errorMsg leaves only the exception text.
        this.errorMsg =  (TextUtils.isEmpty(errorMsg) ? "" : errorMsg + "\n") + exception;
    }

    /**
     * Copies every field, including mStatus, but the copy is shallow: data is shared by reference,
     * so changing a JSONObject payload changes both objects.
     */
    public SimpleLiveData(SimpleLiveData other) {
        this.mStatus = other.mStatus;
        this.data = other.data;
        this.errorCode = other.errorCode;
        this._id = other._id;
        this.nuwaLayoutPath = other.nuwaLayoutPath;
        this.schema = other.schema;
        this.packageName = other.packageName;
        this.updateTime = other.updateTime;
        this.fetchId = other.fetchId;
        this.cmd = other.cmd;
        this.expiredTime = other.expiredTime;
        this.fetchFromPkgName = other.fetchFromPkgName;
        this.version = other.version;
        this.errorMsg= other.errorMsg;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    @Override
    public int getCmd() {
        return cmd;
    }

    @Override
    public byte[] getDataAsBlob() {
        if(data == null){
            return null;
        }else {
            if(data instanceof byte[]){
                return (byte[]) data;
            }else {
                // A blob is only ever a stored byte[]; String or JSON payloads are never encoded
                // to bytes.
                throw new RuntimeException("can't convert,err type = " + data.getClass());
            }
        }
    }

    @Override
    public JSONObject getDataAsJSONObject() {
        if(data == null){
            return null;
        }else {
            if(data instanceof JSONObject){
                return (JSONObject) data;
            }

            if(data instanceof String){
                try {
                    // A String payload is parsed on every call into a new JSONObject, and
                    // malformed text surfaces as a RuntimeException wrapping the JSONException.
                    return new JSONObject((String) data);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
            throw new RuntimeException("can't convert,err type = " + data.getClass());
        }
    }

    @Override
    public NuwaJsonContent getDataAsNuwaJsonContent() {
        if(data == null){
            return null;
        }else {
            if(data instanceof NuwaJsonContent){
                return (NuwaJsonContent) data;
            }
            // Reached for String or JSONObject payloads. Any other type makes getDataAsJSONObject
            // throw before this point.
            JSONObject jsonObject = getDataAsJSONObject();
            if(jsonObject != null){
                return  NuwaJsonContent.staticFrom(jsonObject);
            }else {
                throw new RuntimeException("can't convert,err type = " + data.getClass());
            }
        }

    }

    @Override
    public String getDataAsString() {
        if(data == null){
            return null;
        }else {
            if(data instanceof String){
                return (String) data;
            }
            if(data instanceof NuwaJsonContent){
                try {
                    // A NuwaJsonContent is turned into text through its JSON form, and a
                    // serialization failure is rethrown unchecked.
                    return ((NuwaJsonContent) data).toJsonObj().toString();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
            if(data instanceof JSONObject){
               return  ((JSONObject) data).toString();
            }
            throw new RuntimeException("can't convert,err type = " + data.getClass());
        }
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMsg;
    }

    @Override
    public Long getId() {
        return _id;
    }

    @Override
    public String getNuwaLayoutPath() {
        return nuwaLayoutPath;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getSchema() {
        return schema;
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public LiveData setData(NuwaJsonContent data) {
        // Each overload replaces the previous payload of any type and returns this so calls can be
        // chained.
        this.data = data;
        return this;
    }

    @Override
    public LiveData setData(String data) {
        this.data = data;
        return this;
    }

    @Override
    public LiveData setData(JSONObject data) {
        this.data = data;
        return this;
    }

    @Override
    public LiveData setData(byte[] data) {
        this.data = data;
        return this;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("LiveData{");
        sb.append("_id=").append(_id);
        sb.append(", data=").append(data);
        sb.append(", nuwaLayoutPath='").append(nuwaLayoutPath).append('\'');
        sb.append(", errorCode=").append(errorCode);
        sb.append(", errorMsg=").append(errorMsg);
        sb.append(", schema='").append(schema).append('\'');
        // Uses getStatus rather than mStatus, so a failed item prints ERROR.
        sb.append(", status='").append(getStatus()).append('\'');
        sb.append(", packageName='").append(packageName).append('\'');
        sb.append(", updateTime=").append(updateTime);
        sb.append(", cmd=").append(cmd);
        sb.append(", expiredTime=").append(expiredTime);
        sb.append(", fetchFromPkgName='").append(fetchFromPkgName).append('\'');
        sb.append(", fetchId=").append(fetchId);
        sb.append(", version=").append(version);
        sb.append('}');
        return sb.toString();
    }

}
