/*
 * Delivers one reply to every callback queued under this key in PendingRequests.pendingReplies,
 * taking the list out while holding PendingRequests.lock.
 */
package app.callbacks;

import java.util.ArrayList;

public class PendingCallbackDispatcher implements AsyncReply.Callback<PendingRequests.Result> {
    public final String key;

    public PendingCallbackDispatcher(String key) {
        this.key = key;
    }

    @Override
    public void onReply(PendingRequests.Result result) {
        ArrayList<AsyncReply.Callback<PendingRequests.Result>> callbacks;
        synchronized (PendingRequests.lock) {
            callbacks = PendingRequests.pendingReplies.get(key);
            if (callbacks == null) {
                return;
            }
            // Removing the entry under the lock means a later reply for the same key finds null
            // and returns, so this list is handed out only once.
            PendingRequests.pendingReplies.remove(key);
        }
        // The callbacks run after the lock is released, so a callback that queues a new request
        // does not run while the lock is held.
        for (int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).onReply(result);
        }
    }
}
