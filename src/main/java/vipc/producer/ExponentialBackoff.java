/*
 * Holds the state of a retry schedule: base and maximum delay, retry limit, current count and
 * delay, and the Handler and Runnable used to repost. It has no logic of its own;
 * CheckProducerRunnable computes each delay and schedules the retries from these fields.
 */
package vipc.producer;

import android.os.Handler;

import java.util.concurrent.TimeUnit;

public class ExponentialBackoff {
    public static final long DEFAULT_INITIAL_BACKOFF = TimeUnit.SECONDS.toMillis(5);
    public static final long DEFAULT_MAX_BACKOFF;
    public int retryCount = 0;
    public final long maxDelay;
    public final long initialDelay;
    public final int maxRetries;
    public long delay;
    public Handler handler;
    public Runnable retryRunnable;

    static {
        TimeUnit.MINUTES.toMillis(5);
        DEFAULT_MAX_BACKOFF = TimeUnit.MINUTES.toMillis(60);
    }

    public ExponentialBackoff(long initialBackoff, long maximumBackoff, int multiplier,
                       int maximumRetries, Handler handler, Runnable r) {
        this.initialDelay = initialBackoff;
        this.maxDelay = maximumBackoff;
        this.handler = handler;
        this.retryRunnable = r;
        this.maxRetries = maximumRetries;
    }
}
