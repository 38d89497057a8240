/*
 * Runs callables on a single worker thread, either waiting for the result within a time limit or
 * posting it to a callback through a Handler.
 */
package app.callbacks;

import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs font requests on one background thread, which ends after 10 s without work. A reply goes
 * to its callback on the handler's thread.
 */
public class AsyncReply {
    /**
     * With no core threads, at most one thread and an unbounded queue, tasks run one at a time in
     * submission order and are never turned away for lack of room.
     */
    public final ExecutorService service = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    public interface Callback<T> {
        void onReply(T result);
    }

    public void execute(Runnable runnable) {
        service.execute(runnable);
    }

    /** Waits at most timeoutMillis; running out of time counts as an interrupt. */
    public <T> T submit(Callable<T> callable, int timeoutMillis) throws InterruptedException {
        Future<T> future = service.submit(callable);
        try {
            return future.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        } catch (TimeoutException e) {
            throw new InterruptedException("timeout");
        }
    }

    public static class ReplyRunnable<T> implements Runnable {
        public final Callable<T> callable;
        public final Handler handler;
        public final Callback<T> callback;

        public ReplyRunnable(Callable<T> callable, Handler handler, Callback<T> callback) {
            this.callable = callable;
            this.handler = handler;
            this.callback = callback;
        }

        /**
         * The callable runs on the worker thread. Any Exception it throws becomes a null reply, so
         * the callback still runs and cannot tell a failure from a null result.
         */
        @Override
        public void run() {
            T result;
            try {
                result = callable.call();
            } catch (Exception e) {
                result = null;
            }
            final T reply = result;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onReply(reply);
                }
            });
        }
    }
}
