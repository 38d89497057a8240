/*
 * Turns a PendingRequests.Result into a FontCallback outcome posted on the given handler: a null
 * result becomes failure code 1, a nonzero code is passed on as the failure reason, and code 0
 * delivers result.value as success.
 */
package app.callbacks;

import android.os.Handler;

import androidx.core.content.res.ResourcesCompat.FontCallback;

public class ResultDispatcher implements AsyncReply.Callback<PendingRequests.Result> {

    public final FontCallback delegate;
    public final Handler handler;

    public ResultDispatcher(FontCallback callback, Handler handler) {
        delegate = callback;
        this.handler = handler;
    }

    @Override
    public void onReply(PendingRequests.Result result) {
        if (result == null) {
            delegate.callbackFailAsync(1, handler);
        } else if (result.code != 0) {
            delegate.callbackFailAsync(result.code, handler);
        } else {
            delegate.callbackSuccessAsync(result.value, handler);
        }
    }
}
