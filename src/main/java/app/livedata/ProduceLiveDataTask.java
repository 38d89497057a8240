/*
 * Answers one fetch request on a worker thread. It produces data through the manager's cached
 * producer wrapper and stamps it with the request's fetch id, cmd and requesting package. It then
 * writes the data to the notification store with a five-second expiry. A successful insert is
 * counted as a fetch notification. The request's onEnd2 is called at the end, unless a negative
 * producer version throws first.
 */
package app.livedata;

import android.content.Context;

import app.device.DevicePowerUtils;
import com.vivo.vipc.internal.livedata.SimpleLiveData;
import com.vivo.vipc.livedata.LiveData;
import com.vivo.vipc.livedata.LiveDataProducer;
import com.vivo.vipc.producer.api.ProducerManager;

public class ProduceLiveDataTask implements Runnable{

    public final LiveDataProducer producer;
    public final Context context;
    public final LiveDataFetchRequest request;
    public final LiveDataManager manager;

    public ProduceLiveDataTask(LiveDataManager manager, LiveDataProducer producer, Context context, LiveDataFetchRequest request) {
        this.manager = manager;
        this.producer = producer;
        this.context = context;
        this.request = request;
    }

    @Override
    public void run() {
        final String schema = producer.getSchema();

        DevicePowerUtils.logVipcDebug("LiveDataMananger", "notifyLiveDataChanged schema : " + schema);

        LiveData liveData = null;
        try {
            DelegatingLiveDataProducer wrapper = manager.getProducerWrapper(producer);
            // A null result or an exception becomes an error result with code -3, so the stamping
            // and insert below always have data.
            liveData = wrapper.produce(context, request.cmd, request.param);
            if (liveData == null) {
                liveData = LiveData.obtain(-3, producer.getClass().getName() + " produce livedata return null");
                DevicePowerUtils.logVipcWarn("LiveDataMananger", "null result return from schema : " + schema);
            }
        } catch (Exception e) {
            liveData = LiveData.obtain(-3, "crash while produce liveData!", e);
            DevicePowerUtils.logVipcError("LiveDataMananger", "schema[" + schema + "] cause exception: " + e.getMessage(), e);
        }

        String myPackageName = manager.getPackageName(context);
        ((SimpleLiveData)liveData).fetchId = request.fetchId;
        ((SimpleLiveData)liveData).packageName = myPackageName;
        ((SimpleLiveData)liveData).schema = schema;
        ((SimpleLiveData)liveData).cmd = request.cmd;
        ((SimpleLiveData)liveData).fetchFromPkgName = request.fromPkgName;
        ((SimpleLiveData)liveData).version = producer.getVersion();

        // Throwing here skips both the insert and request.onEnd2.
        if (liveData.getVersion() < 0) {
            throw new RuntimeException(producer.getClass().getName() + " getVersion() must >= 0");
        }

        boolean shouldInsert = false;
        ProducerManager producerManager = ProducerManager.getInstance(context);
        if (null != producerManager) {
            // The expiry is now plus 5000 ms, well above the 1000 threshold QueryLiveDataTask uses
            // to recognise fetch rows.
            long expiredTime = System.currentTimeMillis() + 5000L;
            shouldInsert = LiveDataDbHelper.insertLiveData(producerManager, context, ((SimpleLiveData)liveData), 2, expiredTime, producer.isEncryptEnable());
        }

        // The insert counts as a fetch notification only if the helper reports success; a missing
        // ProducerManager leaves shouldInsert false and only logs.
        if (shouldInsert) {
            manager.onProduceAndNotify(true, "insert", ((SimpleLiveData)liveData));
        } else {
            DevicePowerUtils.logVipcWarn("LiveDataMananger", "insert error. should' not run here!! liveData : " + liveData);
        }
        // Runs whether or not the insert succeeded.
        request.onEnd2();
    }
}
