/*
 * Wraps another LiveDataProducer and adds layout loading around its output. produce asks the
 * delegate for view metadata and takes the layout path from it. The first time a path is seen,
 * produce runs a LayoutLoader for it and records the path in the manager's shared packageFlags
 * map. It then builds the object through createLiveData, which subclasses may override, and stamps
 * the path onto the result. It rejects NuwaJsonContent that has no layout path, and the remaining
 * getters forward to the delegate.
 */
package app.livedata;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import layout.LayoutLoader;
import com.vivo.vipc.internal.livedata.SimpleLiveData;
import com.vivo.vipc.livedata.LiveData;
import com.vivo.vipc.livedata.LiveDataProducer;
import com.vivo.vipc.livedata.NuwaViewMeta;
import com.vivo.vipc.producer.api.NuwaJsonContent;

public class DelegatingLiveDataProducer extends LiveDataProducer {

    public LiveDataProducer delegate;

    public DelegatingLiveDataProducer(LiveDataProducer producer) {
        delegate = producer;
    }

    /**
     * By default the object comes from the delegate's produce and is cast, so a delegate returning
     * any LiveData that is not a SimpleLiveData fails here with a ClassCastException.
     */
    public SimpleLiveData createLiveData(Context context, int which, ContentValues values) {
        return (SimpleLiveData) delegate.produce(context, which, values);
    }

    @Override
    public NuwaViewMeta getNuwaViewMeta(Context context, int cmd) {
        if (delegate == null) {
            return null;
        }

        return delegate.getNuwaViewMeta(context, cmd);
    }

    @Override
    public LiveData produce(Context context, int which, ContentValues values) {
        String layoutPath = null;

        // With no delegate or no metadata, layoutPath stays null and both the loading and stamping
        // steps below are skipped.
        NuwaViewMeta meta = delegate == null ? null : delegate.getNuwaViewMeta(context, which);
        if (meta != null) {
            layoutPath = meta.getNuwaLayoutPath();
        }

        // load layout
        if (!TextUtils.isEmpty(layoutPath)) {
            LiveDataManager mananger = LiveDataManager.instance;
            // Holding the map's lock across the check, the load and the put lets only one caller
            // run LayoutLoader for a given path. The flag is stored only after run returns, so a
            // load that throws is retried on the next call.
            synchronized (mananger.packageFlags) {
                Boolean flag = mananger.packageFlags.get(layoutPath);
                boolean loaded = flag != null ? flag.booleanValue() : false;
                if (!loaded) {
                    new LayoutLoader(context, layoutPath).run();
                    mananger.packageFlags.put(layoutPath, Boolean.TRUE);
                }
            }
        }

        SimpleLiveData livedata = createLiveData(context, which, values);
        if (livedata != null) {
            if (!TextUtils.isEmpty(layoutPath)) {
                // An empty path does not overwrite a path the object may already carry.
                livedata.nuwaLayoutPath = layoutPath;
            }

            // The check uses the path from the delegate's metadata, not the object's own field, so
            // a path already set on the object does not satisfy it.
            if (livedata.data instanceof NuwaJsonContent && TextUtils.isEmpty(layoutPath)) {
                throw new RuntimeException("must set nuwaLayoutPath if LiveData is NuwaJsonContent, cmd = " + which);
            }
        }

        return livedata;
    }

    @Override
    public int getVersion() {
        return delegate.getVersion();
    }

    @Override
    public String getSchema() {
        return delegate.getSchema();
    }
}
