/*
 * Wraps a get listener so that its result reaches the listener at most once, either from a real
 * answer or from a timeout. startTimeout2 posts this object on the shared handler to run after
 * timeoutMs, but only while a listener is still set. onGet clears the listener under the object's
 * lock, removes any posted timeout and forwards the result. run sends a local result with error
 * code -6, tagged with this fetch's id and cmd, to the subscription.
 */
package app.livedata;

import app.device.DevicePowerUtils;
import com.vivo.vipc.internal.livedata.SimpleLiveData;
import com.vivo.vipc.livedata.LiveData;
import executor.TaskExecutor;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Fetcher for liveData
 */
public class LiveDataFetcher implements Runnable, LiveData.GetListener{

    public final long timeoutMs;
    /**
     * Set only when the timeout runnable was actually posted, so onGet knows whether there is a
     * pending callback to remove.
     */
    public boolean timeoutPosted = false;

    public volatile LiveData.GetListener listener;
    public LiveDataConsumer subscription;
    public static final AtomicLong idCounter = new AtomicLong(1);
    public final long fetchId;
    public String bizId;
    public int cmd;

    /**
     * construct fetcher
     * @param timeoutMs delay after which a timeout result with error code -6 is sent to the subscription
     */
    public LiveDataFetcher(LiveDataConsumer subscription, String bizId, int cmd,
                    long timeoutMs, LiveData.GetListener listener){
        this.cmd = cmd;
        this.bizId = bizId;
        this.listener = listener;
        // Ids come from one static counter shared by every fetcher, so the first fetcher gets 1,
        // the next 2, and so on.
        this.fetchId = idCounter.getAndIncrement();
        this.subscription = subscription;
        this.timeoutMs = timeoutMs;
    }

    public void startTimeout2(){
        DevicePowerUtils.logVipcDebug("LiveDataFetcher", "startTimeout():" + "bizId=" + bizId + ",cmd=" + cmd);
        synchronized (this){
            // If onGet has already run, the listener is null and no timeout is posted.
            if(listener != null){
                timeoutPosted = true;
                TaskExecutor.getInstance().handler.postDelayed(this, timeoutMs);
            }
        }
    }

    @Override
    public void onGet(boolean timeout, LiveData liveData){
        LiveData.GetListener interalListener = null;
        synchronized (this){
            // Taking and clearing the listener inside the lock lets only the first of several
            // concurrent onGet calls deliver a result.
            interalListener = listener;
            listener = null;
        }
        if(interalListener != null) {
            if (timeoutPosted) {
                // Removing the posted run keeps a timeout result from following a result that was
                // already delivered.
                TaskExecutor.getInstance().handler.removeCallbacks(this);
            }
            interalListener.onGet(timeout, liveData);
        }
    }

    @Override
    public void run() {
        /*timeout happen,handle the timeout*/
        DevicePowerUtils.logVipcDebug("LiveDataFetcher","timeout happen:bizId=" + bizId + ",cmd=" + cmd);
        SimpleLiveData ld = new SimpleLiveData(null, -6, "time out from producer!");
        // The fetch id and cmd let the subscription match this timeout result to the fetch that
        // started it.
        ld.fetchId = fetchId;
        ld.cmd = cmd;
        subscription.sendLocalResult(ld);
    }
}
