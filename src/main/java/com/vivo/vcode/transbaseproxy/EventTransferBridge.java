/*
 * Forwards each call unchanged to the EventTransfer instance from getInstance().
 * EventTransferProxy calls these methods only after loading that class by name succeeds.
 */
package com.vivo.vcode.transbaseproxy;

import com.vivo.vcodetransbase.EventTransfer;

import java.util.Map;

public class EventTransferBridge {
    public static void singleEvent2(String appId, String pkgName, long clientVersion, long ver, Map mapval) throws IllegalArgumentException {
        EventTransfer.getInstance().singleEvent(appId, pkgName, clientVersion, ver, mapval);
    }

    public static void traceEvent2(String appId, String pkgName, Map eventTags, Map eventDatas) throws IllegalArgumentException {
        EventTransfer.getInstance().traceEvent(appId, pkgName, eventTags, eventDatas);
    }

    public static void dataEvent2(String category, String id, String ir, byte[] data, int flag) throws IllegalArgumentException {
        EventTransfer.getInstance().dataEvent(category, id, ir, data, flag);
    }
}
