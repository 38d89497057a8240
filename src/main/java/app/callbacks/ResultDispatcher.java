package app.callbacks;

import android.os.Handler;

import q.ResultCallback;

public class ResultDispatcher implements AsyncReply.Callback<PendingRequests.Result> {

    public final ResultCallback delegate;
    public final Handler handler;

    public ResultDispatcher(ResultCallback callback, Handler handler) {
        delegate = callback;
        this.handler = handler;
    }

    @Override
    public void onReply(PendingRequests.Result result) {
        // A null result is reported as failure code 1. A nonzero code is passed through. Only code
        // 0 counts as success.
        if (result == null) {
            delegate.onFailure(1, handler);
        } else if (result.code != 0) {
            delegate.onFailure(result.code, handler);
        } else {
            delegate.onSuccess(result.value, handler);
        }
    }
}
