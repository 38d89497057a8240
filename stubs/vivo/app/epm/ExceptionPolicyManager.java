// Stand-in for the phone maker's exception-policy service (vivo.app.epm.ExceptionPolicyManager),
// which only its phones have. It keeps the events it is given, in order, for a run to read.
package vivo.app.epm;

import android.content.ContentValues;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExceptionPolicyManager {
    private static final ExceptionPolicyManager INSTANCE = new ExceptionPolicyManager();

    /** Each recorded event: its type and the values it carried. */
    public final List<ContentValues> events = new CopyOnWriteArrayList<>();

    public static ExceptionPolicyManager getInstance() {
        return INSTANCE;
    }

    public void recordEvent(int eventType, long time, ContentValues values) {
        ContentValues event = new ContentValues(values);
        event.put("eventType", eventType);
        event.put("time", time);
        events.add(event);
    }
}
