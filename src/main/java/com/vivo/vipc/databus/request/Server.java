/*
 * Subclasses supply the provider package, the schema and the request handling. register() attaches
 * a single ContentObserver under the instance lock. Each change URI is checked on the observer's
 * delivery thread, then handled on the bus io executor. A process() that throws or returns null
 * still yields an error Response, which is stored and announced like any other answer.
 */
package com.vivo.vipc.databus.request;

import android.database.ContentObserver;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.storage.Storage;
import com.vivo.vipc.databus.utils.BusUtil;
import com.vivo.vipc.databus.utils.ParcelHelp;

import app.device.DevicePowerUtils;

/**
 * Server side of the bus: it observes content://<pkg>.vipc/<schema>/data_bus_server, takes each
 * request's Param from the named storage, answers it through process(), puts the parcelled
 * Response back and notifies the client's data_bus_client URI with RETURN_DATA and the client's
 * sign, the protocol that CallProxy speaks.
 */
public abstract class Server {
    private static final String TAG = "Server_Bus";
    /**
     * Non-null exactly while registered. It is read and written only under this object's lock, in
     * register and unRegister.
     */
    private ContentObserver observer;

    public abstract String getContentProviderPkgName();

    public abstract String getSchema();

    public abstract Response process(Param param);

    private String authority() {
        // The authority used for every URI and storage key: package com.example gives
        // com.example.vipc.
        return getContentProviderPkgName() + ".vipc";
    }

    /**
     * Starts observing; a second call while registered changes nothing.
     */
    public synchronized boolean register() {
        if (observer != null) {
            return true;
        }
        // With a null Handler, onChange is called directly on the thread that delivers the
        // notification, not posted to a looper.
        ContentObserver contentObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // The request parameters travel in the URI, so a change without one is dropped.
                if (uri != null) {
                    onRequest(uri);
                }
            }
        };
        try {
            // notifyForDescendants is false, so only this exact data_bus_server path triggers the
            // observer.
            BusConfig.registerContentObserver(BusUtil.build(authority(), getSchema(), "data_bus_server").build(),
                    false, contentObserver);
        } catch (Exception e) {
            DevicePowerUtils.logVipcError(TAG, "server register failed", e);
            return false;
        }
        // The observer is stored only after registration succeeds, so a failed attempt leaves the
        // server unregistered and can be retried.
        observer = contentObserver;
        return true;
    }

    public synchronized void unRegister() {
        if (observer != null) {
            BusConfig.unregisterContentObserver(observer);
            observer = null;
        }
    }

    private void onRequest(Uri uri) {
        String schema = uri.getQueryParameter("schema");
        String storageName = uri.getQueryParameter("storage");
        String keyword = uri.getQueryParameter("keyword");
        String sign = uri.getQueryParameter("sign");
        // Requests for another schema, or with no storage name or sign, are ignored. The keyword
        // isn't checked and is passed to take() as it is.
        if (!TextUtils.equals(schema, getSchema()) || TextUtils.isEmpty(storageName) || TextUtils.isEmpty(sign)) {
            return;
        }
        // The storage lookup, parsing, process() call and reply all run on the io executor, off
        // the observer's thread.
        BusConfig.getScheduler().io().execute(() -> {
            Storage storage = BusConfig.getStorage(storageName);
            if (storage == null) {
                DevicePowerUtils.logVipcErrorMessage(TAG, "server storage not found " + storageName);
                return;
            }
            // take() returns the request bytes. Missing bytes give a null param, which is answered
            // with TAKE_DATA_ERROR rather than passed to process().
            Param param = (Param) ParcelHelp.getParcelable(Param.class, storage.take(authority(), schema, keyword));
            Response response;
            try {
                response = param == null
                        ? Response.obtainError(Response.Code.TAKE_DATA_ERROR, "server can't take the request")
                        : process(param);
            } catch (Exception e) {
                // Any exception from process() becomes an error response carrying its text, so the
                // client still gets an answer.
                response = Response.obtainError(e.toString());
            }
            if (response == null) {
                response = Response.obtainError("no response");
            }
            // Each answer gets a fresh random key prefixed by the schema, so answers to concurrent
            // requests don't overwrite each other.
            String answerKey = BusUtil.getRandomStr(schema);
            storage.put(authority(), schema, answerKey, ParcelHelp.parcelData(response));
            // The client URI sends back the storage name and the request's sign together with the
            // new key. The client uses them to match and fetch its answer.
            Uri clientUri = BusUtil.build(authority(), schema, "data_bus_client")
                    .appendQueryParameter("schema", schema)
                    .appendQueryParameter("storage", storageName)
                    .appendQueryParameter("keyword", answerKey)
                    .appendQueryParameter("sign", sign)
                    .appendQueryParameter("action", "RETURN_DATA").build();
            BusConfig.notifyChange(BusConfig.getApplicationContext(), clientUri);
        });
    }
}
