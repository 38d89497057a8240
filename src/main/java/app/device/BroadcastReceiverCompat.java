/*
 * Null-tolerant wrappers that register and unregister a broadcast receiver, logging and swallowing
 * any exception instead of passing it to the caller.
 */
package app.device;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import java.lang.reflect.Field;

public class BroadcastReceiverCompat {
    @SuppressLint("SecDev_Quality_DR_12")
    public static void registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter intentFilter) {
        if (context == null || receiver == null) {
            return;
        }
        try {
            // Above API 32, the RECEIVER_EXPORTED flag is read by reflection and passed to the
            // three-argument registerReceiver. Older versions use the two-argument form.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                Field field = Context.class.getField("RECEIVER_EXPORTED");
                if (field != null) {
                    context.registerReceiver(receiver, intentFilter, field.getInt(null));
                } else {
                    context.registerReceiver(receiver, intentFilter);
                }
            } else {
                context.registerReceiver(receiver, intentFilter);
            }
        } catch (Exception exception) {
            DevicePowerUtils.logError("BroadcastReceiverCompat", "registerReceiver has exception:" + exception);
        }
    }

    public static void unregisterReceiverCompat(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which the catch below turns into a log line.
            context.unregisterReceiver(receiver);
        } catch (Exception exception) {
            DevicePowerUtils.logError("BroadcastReceiverCompat", "unregisterReceiver has exception:" + exception);
        }
    }
}
