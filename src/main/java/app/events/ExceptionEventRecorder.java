/*
 * Collects an event's version, level and trouble into ContentValues, checks them, and hands a copy
 * to a background HandlerThread that calls ExceptionPolicyManager.recordEvent with the current
 * time. The constructor stores only fields that pass its checks, and record() refuses to send
 * while any field is missing. The static handler and thread are shared by all instances and
 * created on first use under the class lock.
 */
package app.events;

import android.content.ContentValues;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import vivo.app.epm.ExceptionPolicyManager;
import vivo.util.VLog;

public class ExceptionEventRecorder {
    /**
     * A global switch read by record(); while it is false, events that pass every check are
     * dropped without a log line.
     */
    public static boolean enabled = true;
    public int eventType;
    public ContentValues values;
    /**
     * Volatile so that the unlocked null check in record() sees a handler that was published
     * inside the synchronized block.
     */
    public static volatile Handler handler;
    public static volatile HandlerThread thread;

    public static class RecordEventHandler extends Handler {

        public RecordEventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Catching every Throwable means a failing recordEvent call only prints a trace and
            // does not end the shared worker thread's looper.
            try {
                ExceptionPolicyManager.getInstance().recordEvent(msg.arg1,
                        System.currentTimeMillis(), (ContentValues) msg.obj);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

    }

    public ExceptionEventRecorder(int eventType, String appVersion, int level, int trouble) {
        this.values = new ContentValues();
        this.eventType = eventType;
        if (TextUtils.isEmpty(appVersion)) {
            VLog.e("FFPM", "Error. Your app version should not be empty !");
        } else {
            this.values.put("version", appVersion);
        }
        // Values out of range are logged and left out, so with a level of 6 the "level" key is
        // never stored and record() later rejects the event.
        if (level < 1 || level > 5) {
            VLog.e("FFPM", "Error. Your level param should between 1 to 5!");
        } else {
            this.values.put("level", Integer.valueOf(level));
        }
        if (trouble < 0 || trouble > 1) {
            VLog.e("FFPM", "Error. Your trouble param value should be 0 or 1!");
        } else {
            this.values.put("trouble", Integer.valueOf(trouble));
        }
    }

    public void record() {
        if (this.values.get("level") == null) {
            VLog.e("FFPM", "ErrorState. You may have forgotten to call the setLevel method!");
        } else if (this.values.get("trouble") == null) {
            VLog.e("FFPM", "ErrorState. You may have forgotten to call the setTrouble method!");
        } else if (TextUtils.isEmpty(this.values.getAsString("version"))) {
            VLog.e("FFPM", "ErrorState. You may have forgotten to call the setAppVersion method!");
        } else if (enabled) {
            if (handler == null) {
                synchronized (ExceptionEventRecorder.class) {
                    if (handler == null) {
                        thread = new HandlerThread("FFPMThread");
                        thread.start();
                        // getLooper waits for the started thread; if it returns null, handler
                        // stays null, so the next call to record() tries to create it again.
                        Looper looper = thread.getLooper();
                        if (looper == null) {
                            VLog.e("FFPM", "ErrorState. Can not get Looper!");
                            return;
                        } else {
                            handler = new RecordEventHandler(looper);
                        }
                    }
                }
            }
            Message message = handler.obtainMessage();
            message.arg1 = this.eventType;
            // A copy is sent so that later changes to this.values cannot alter an event already
            // waiting in the queue.
            message.obj = new ContentValues(this.values);
            handler.sendMessage(message);
        }

    }

}
