// Stand-in for the phone maker's analytics service (com.vivo.vcodetransbase.EventTransfer), which
// only its phones have. It keeps the events it is given, in order, for a run to read.
package com.vivo.vcodetransbase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventTransfer {
    private static final EventTransfer INSTANCE = new EventTransfer();

    /** Each event: "kind" (single, trace or data), "id" and the fields it carried. */
    public final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();

    public static EventTransfer getInstance() {
        return INSTANCE;
    }

    public void singleEvent(String appId, String eventId, long startTime, long duration, Map params) {
        record("single", eventId, params);
    }

    public void traceEvent(String appId, String eventId, Map eventTags, Map eventData) {
        record("trace", eventId, eventData);
    }

    public void dataEvent(String category, String id, String ir, byte[] data, int flag) {
        record("data", id, null);
    }

    private void record(String kind, String id, Map fields) {
        Map<String, Object> event = new HashMap<>();
        if (fields != null) {
            event.putAll(fields);
        }
        event.put("kind", kind);
        event.put("id", id);
        events.add(event);
    }
}
