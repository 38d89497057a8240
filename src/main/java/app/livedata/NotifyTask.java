/*
 * Runnable that sends one stored result through the manager as a change notification (isFetch
 * false), so it reaches the consumers' changed listeners.
 */
package app.livedata;

import com.vivo.vipc.internal.livedata.SimpleLiveData;

/**
 * notify liveData to consumers
 */
public class NotifyTask implements Runnable{

    public final SimpleLiveData data;
    public final LiveDataManager manager;

    public NotifyTask(LiveDataManager manager, SimpleLiveData data) {
        this.manager = manager;
        this.data = data;
    }

    @Override
    public void run() {
        this.manager.dispatchLiveData(false, data);
    }
}
