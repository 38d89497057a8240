/*
 * Returns one stored SimpleLiveData from createLiveData, ignoring its arguments, while the
 * parent's produce still loads the delegate's layout and stamps its path onto that same object
 * each call.
 */
package app.livedata;

import android.content.ContentValues;
import android.content.Context;

import com.vivo.vipc.internal.livedata.SimpleLiveData;
import com.vivo.vipc.livedata.LiveDataProducer;

public class FixedLiveDataProducer extends DelegatingLiveDataProducer {

    public SimpleLiveData liveData;

    public FixedLiveDataProducer(LiveDataProducer producer, SimpleLiveData liveData) {
        super(producer);
        this.liveData = liveData;
    }

    @Override
    public SimpleLiveData createLiveData(Context context, int which, ContentValues values) {
        return liveData;
    }
}
