/*
 * Guards event reporting on whether EventTransfer can be loaded. Each public method runs
 * checkEventTransferExist first and calls through EventTransferBridge only on success; otherwise
 * the event is dropped without notice. The lookup result and the failure count are static, so all
 * three methods share them.
 */
package com.vivo.vcode.transbaseproxy;

import androidx.annotation.Keep;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@Keep
public class EventTransferProxy {
    private static boolean sIsFrameSupport = false;
    private static AtomicInteger getClassFailCount = new AtomicInteger(0);
    private static final int GET_CLASS_FAIL_COUNT = 3;
    
    /**
     * Once the class is found, true is kept and Class.forName is skipped afterwards; after three
     * failed lookups it returns the cached false without trying again.
     */
    private static boolean checkEventTransferExist() {
        if (getClassFailCount.get() >= 3)
            return sIsFrameSupport; 
        if (!sIsFrameSupport)
            try {
                Class.forName("com.vivo.vcodetransbase.EventTransfer");
                sIsFrameSupport = true;
            } catch (Exception e) {
                getClassFailCount.incrementAndGet();
            }  
        return sIsFrameSupport;
    }
    
    public static void dataEvent(String category, String id, String ir, byte[] data, int ver) throws IllegalArgumentException {
        if (checkEventTransferExist())
            EventTransferBridge.dataEvent2(category, id, ir, data, ver);
    }
    
    public static void singleEvent(String appid, String package1, long clientVersion, long ver, Map paramsMap) throws IllegalArgumentException {
        if (checkEventTransferExist())
            EventTransferBridge.singleEvent2(appid, package1, clientVersion, ver, paramsMap);
    }
    
    public static void traceEvent(String appId, String pkgName, Map eventTags, Map eventDatas) throws IllegalArgumentException {
        if (checkEventTransferExist())
            EventTransferBridge.traceEvent2(appId, pkgName, eventTags, eventDatas);
    }
}
