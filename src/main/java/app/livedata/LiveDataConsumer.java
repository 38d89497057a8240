/*
 * Sends a fetch request for one business id to another app's content provider and routes the
 * result to a listener. doFetch adds a LiveDataFetcher to pendingRequests under lock, then calls
 * update on a provider URI built from authority, bizId, cmd, the caller's package and the fetchId.
 * A positive result starts the fetcher's timeout and leaves it pending until onFetchDone sees its
 * fetchId. Other failures build an error SimpleLiveData with that fetchId and post it through
 * sendLocalResult to the TaskExecutor handler, where onFetchDone removes the fetcher and calls
 * onGet. Setting context to null makes doFetch and addChangedListener throw and makes queued
 * results drop.
 */
package app.livedata;

import static app.device.DevicePowerUtils.logVipcDebug;
import static app.device.DevicePowerUtils.logVipcErrorMessage;
import static app.device.DevicePowerUtils.logVipcInfo;
import static app.device.DevicePowerUtils.logVipcWarn;
import static app.device.DevicePowerUtils.logVipcWarnThrowable;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.common.utils.BuildInfo;
import com.vivo.vipc.consumer.api.ConsumerManager;
import com.vivo.vipc.internal.livedata.SimpleLiveData;
import com.vivo.vipc.livedata.LiveData;

import executor.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LiveDataConsumer
{
    private static final String TAG = "BaseLiveDataConsumer";
    private static final int ERROR_NOT_FOUND_AUTHORITY = -2;
    private static final int ERROR_NO_START = -4;
    private static final int ERROR_FIND_DATA = -5;
    /**
     * Codes stored in error SimpleLiveData; ERROR_FETCH_FAIL is the fallback when a catch branch
     * leaves no result.
     */
    private static final int ERROR_FETCH_FAIL = -2;

    // 维护一份等待回执的 请求数据库
    public final Object lock = new Object();
    /**
     * Fetchers still awaiting a result, matched by fetchId in onFetchDone and guarded by lock.
     */
    public List<LiveDataFetcher> pendingRequests = new ArrayList<>();

    /**
     * Throws when disposed or when the listener is null; a null param is sent as an empty
     * ContentValues.
     */
    public void doFetch(final int cmd, ContentValues param, long timeout, LiveData.GetListener listener)
    {

        if (context==null) throw new RuntimeException("LiveDataConsumer is despose");
        Objects.requireNonNull(listener, "listener can not be null!");
        final LiveDataFetcher liveDataFectcher = new LiveDataFetcher(this,
                this.bizId,
                cmd,
                timeout,
                listener);

        // When the authority is missing, the fetcher is never added to pendingRequests, and its
        // onGet(false, ...) runs later on the handler thread with ERROR_NOT_FOUND_AUTHORITY.
        boolean exist = VipcDbConstants.checkProviderExist(context, authority);
        logVipcInfo("LiveDataFetcher","onBegin():bizId="+liveDataFectcher.bizId+",cmd="+liveDataFectcher.cmd);

        SimpleLiveData simpleLiveData;
        if (!exist)
        {

            String msg = "can't not find target VipcProvider: " + authority;
            SimpleLiveData errorData = new SimpleLiveData(null, ERROR_NOT_FOUND_AUTHORITY, msg);

            logVipcInfo(TAG, msg);
            final SimpleLiveData finalErrorData = errorData;
            TaskExecutor.getInstance().handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    liveDataFectcher.onGet(false, finalErrorData);
                }
            });
            return;
        }

        synchronized (lock)
        {
            pendingRequests.add(liveDataFectcher);
        }

        // More than 1000 outstanding fetchers is reported to the ConsumerManager's exception
        // handler, if one exists; the fetch still goes ahead.
        int size = pendingRequests.size();
        if (size > 1000)
        {
            ConsumerManager consumerManager = ConsumerManager.getInstance(null);
            if (consumerManager!=null)
            {
                consumerManager.getConsumerExceptionHandler().tooHeavyFetch(size);
            }
        }
        Uri fecthUri;
        Uri uri = Uri.parse("content://" + authority + "/" + "fetchlive_data");


        // The fetchId travels in the query so that a result carrying the same fetchId matches this
        // fetcher in onFetchDone.
        fecthUri = uri
                .buildUpon()
                .appendQueryParameter("bizId", bizId)
                .appendQueryParameter("cmd", cmd + "")
                .appendQueryParameter("fromPkgName", localPackageName)
                .appendQueryParameter("fetchId",liveDataFectcher.fetchId+"")
                .build();
        ContentValues contentValues = param == null ? new ContentValues() : param;

        ContentProviderClient unstableProvider = null;

        try
        {
            // An unstable client makes a dead provider process show up as DeadObjectException here
            // instead of taking this process down with it.
            unstableProvider = context.getContentResolver().acquireUnstableContentProviderClient(fecthUri);
            logVipcWarn(TAG, "dofetch: client=" + unstableProvider);

            int update = 0;
            if (unstableProvider != null)
            {
                update = unstableProvider.update(fecthUri, contentValues, null, null);
                logVipcWarn(TAG, "dofetch: ret=" + update);
                // Only a positive update count counts as accepted: the timeout starts and the
                // method returns with the fetcher still pending. A null client or a count of 0
                // falls through to ERROR_FIND_DATA.
                if (update > 0)
                {
                    liveDataFectcher.startTimeout2();
                    return;
                }
            }

            simpleLiveData = new SimpleLiveData(null, ERROR_FIND_DATA, "find liveDataProducer error");
        }
        catch (IllegalArgumentException e)
        {
            SimpleLiveData data;
            // Only a message starting with "Unknown URI" maps to ERROR_NO_START; any other
            // IllegalArgumentException leaves null, which becomes ERROR_FETCH_FAIL below.
            if (e.getMessage() != null && e.getMessage().startsWith("Unknown URI"))
            {
                String msg = "VipcProvider: " + authority + " has not launch yet!";
                data = new SimpleLiveData(null, ERROR_NO_START, msg);
            }
            else
            {
                data = null;
            }
            simpleLiveData = data;
        }
        catch (DeadObjectException e)
        {
            logVipcWarn(TAG, "dofetch: DeadObjectException=" + e);
            String msg = "VipcProvider: " + authority + " has not launch yet!";
            simpleLiveData = new SimpleLiveData(null, ERROR_NO_START, msg);
        }
        catch (UnsatisfiedLinkError error)
        {
            simpleLiveData = null;
            logVipcErrorMessage(TAG, "dofetch: error=" + error);
        }
        catch (RemoteException error)
        {
            String msg = "VipcProvider: " + authority + " has not launch yet!";
            simpleLiveData = new SimpleLiveData(null, ERROR_NO_START, msg);
            logVipcErrorMessage(TAG, "dofetch: error=" + error);
        }
        catch (Exception e)
        {
            simpleLiveData = null;
            logVipcWarnThrowable(TAG, "dofetch: exception=" + e.getMessage(), e);
        }
        finally
        {


            // Release runs both on the accepted return and on every error path; a failure while
            // releasing is only logged.
            if (unstableProvider != null)
            {
                try
                {
                    unstableProvider.release();
                }
                catch (Exception e)
                {
                    logVipcErrorMessage(TAG, "dofetch: closeUnstableContentProvider:" + e);
                }
            }
        }

        // Stamping fetchId and cmd lets onFetchDone find and remove this pending fetcher and
        // deliver the error through it.
        final SimpleLiveData finalSimpleLiveData = simpleLiveData == null ? new SimpleLiveData(null, ERROR_FETCH_FAIL, "request fetch  fail") : simpleLiveData;
        finalSimpleLiveData.fetchId = liveDataFectcher.fetchId;
        finalSimpleLiveData.cmd = cmd;

        sendLocalResult(finalSimpleLiveData);


    }

    /**
     * If several fetchers share the fetchId, the last one in the list is chosen and only it is
     * removed. An unknown fetchId delivers nothing, though cmd and schema are still written onto
     * the data.
     */
    public void onFetchDone(SimpleLiveData simpleLiveData)
    {
        final int cmd = simpleLiveData.getCmd();
        final long reqId = simpleLiveData.fetchId;
        LiveDataFetcher lived = null;

        synchronized (lock)
        {
            for (LiveDataFetcher liveDataFetcher : pendingRequests)
            {
                if (liveDataFetcher.fetchId == reqId)
                {
                    lived = liveDataFetcher;
                }
            }
            if (lived!=null) pendingRequests.remove(lived);
        }

        simpleLiveData.cmd = cmd;
        simpleLiveData.schema = bizId;
        if (lived!=null)
        {
            lived.onGet(simpleLiveData.isSuccess(), simpleLiveData);
        }

    }

    public final String localPackageName;
    public final String bizId;
    public final String appPackage;
    public final String authority;
    /**
     * Not final: null marks the consumer as disposed and is checked by doFetch, addChangedListener
     * and sendLocalResult.
     */
    public Context context;
    public List<LiveData.ChangedListener> changedListeners = new ArrayList<>();

    public LiveDataConsumer(String bizId, Context context, String appPackage)
    {
        this.context = context;
        // The authority is the target package plus ".vipc", e.g. package a.b gives a.b.vipc.
        this.authority = appPackage + ".vipc";
        this.bizId = bizId;
        this.appPackage = appPackage;
        localPackageName = BuildInfo.getPackageName(context);

    }

    /**
     * Listeners already present by equals are skipped; this list shares lock with pendingRequests.
     */
    public void addChangedListener(LiveData.ChangedListener changedListener)
    {
        if (context == null) throw new RuntimeException("LiveDataConsumer is dispose");
        synchronized (lock)
        {
            if (!changedListeners.contains(changedListener))
            {
                changedListeners.add(changedListener);
            }
        }
    }

    /**
     * context is checked both before posting and when the runnable runs, so a dispose between the
     * two drops the result.
     */
    public void sendLocalResult(final SimpleLiveData finalSimpleLiveData)
    {
        if (context == null) return;
        logVipcDebug(TAG, "sendFetchLiveDataByLocal : cmd = " + finalSimpleLiveData.cmd + " , id = " + finalSimpleLiveData._id);
        TaskExecutor.getInstance().handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (context == null) return;
                onFetchDone(finalSimpleLiveData);
            }
        });
    }
}
