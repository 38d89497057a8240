/*
 * Holds one fetch request's fields and ends it: onEnd2 marks it ended under the object's monitor,
 * clears the string and parameter fields, and adds the time elapsed since startTime to
 * LiveDataManager.lastSyncMs.
 */
package app.livedata;

import android.content.ContentValues;
import android.os.SystemClock;

import app.device.DevicePowerUtils;

public class LiveDataFetchRequest
{
    public int cmd;
    public String fromPkgName;
    public long fetchId;
    public String schema;
    public ContentValues param;
    public long startTime = 0;
    public volatile boolean ended = false;

    /**
     * A repeated call is logged as an error, yet the fields are still cleared and the time is
     * added again. E.g. startTime 1000 with uptime 1250 adds 250 ms.
     */
    public void onEnd2()
    {
        synchronized (this)
        {
            if (ended)
            {
                DevicePowerUtils.logVipcErrorMessage("LiveDataFectchRequest"," onEnd() must call only once!!");
            }
            ended = true;
        }
        // Logged before the fields are cleared, so the log still shows their values.
        DevicePowerUtils.logVipcDebug("LiveDataFectchRequest", " onEnd: " +  this.toString());
        fromPkgName = null;
        param = null;
        schema = null;
        long time = SystemClock.uptimeMillis() - startTime;
        LiveDataManager.lastSyncMs += time;
    }



    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("LiveDataFectchRequset{");
        sb.append("cmd=").append(cmd);
        sb.append(", fromPkgName='").append(fromPkgName).append('\'');
        sb.append(", fetchId=").append(fetchId);
        sb.append(", schema='").append(schema).append('\'');
        sb.append(", param=").append(param);
        sb.append('}');
        return sb.toString();
    }
}
