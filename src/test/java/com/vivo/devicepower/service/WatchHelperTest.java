/*
 * Feeds the watch path through a local health-app server. A connected watch at 65 appears as the
 * type 20 device once the service runs. A pushed ACTION_DEVICE_REMOVE request for its MAC is
 * answered with code 0 and removes it. A pushed ACTION_DEVICE_ADD then brings back a type 20
 * device at 30. Without the health app, no type 20 device appears even after a long idle.
 */
package com.vivo.devicepower.service;

import static launch.Host.deviceOfType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vivo.health.HealthDeviceServer;
import com.vivo.vipc.databus.request.Request;
import com.vivo.vipc.databus.request.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import launch.Host;

@RunWith(RobolectricTestRunner.class)
public class WatchHelperTest {
    @Test
    public void healthAppWatchShowsAndItsRemovalPushTakesItAway() throws Exception {
        Host host = new Host();
        host.bluetoothPermission(true);
        HealthDeviceServer health = host.startHealthApp();
        health.putWatch("11:22:33:44:55:66", "My Watch", 65, true);
        host.startService();
        health.register();
        host.send(6);
        // Waits until the type 20 device exists instead of idling for a fixed time, so the
        // assertions below only run once it is present.
        host.waitFor(() -> deviceOfType(20) != null);
        assertNotNull(deviceOfType(20));
        assertEquals(65, deviceOfType(20).getPower());

        // The health app pushes the watch's removal to this app's server.
        AtomicReference<Response> answer = new AtomicReference<>();
        // answer::set stores the response when it arrives, and answer stays null until then, which
        // is what the waitFor below tests.
        Request.obtain("com.vivo.health", "biz_device_schema_remote").action(Request.Action.REQUEST_ONLY)
                .body("{\"action\":\"ACTION_DEVICE_REMOVE\",\"params\":{\"mac\":\"11:22:33:44:55:66\"}}")
                .asyncCall().onSubscribe(answer::set);
        host.waitFor(() -> answer.get() != null);
        JsonObject result = JsonParser.parseString(answer.get().getStringData()).getAsJsonObject();
        assertEquals("ACTION_DEVICE_REMOVE", result.get("action").getAsString());
        assertEquals(0, result.get("code").getAsInt());
        assertNull(deviceOfType(20));

        // A pushed addition brings a watch back; its list comes as a JSON string.
        answer.set(null);
        // answer was cleared just above so the next waitFor waits for this request's own response.
        // The deviceList value is JSON inside a JSON string, hence the doubled escaping: one level
        // for the Java literal and one for the inner JSON.
        Request.obtain("com.vivo.health", "biz_device_schema_remote").action(Request.Action.REQUEST_ONLY)
                .body("{\"action\":\"ACTION_DEVICE_ADD\",\"params\":{\"deviceList\":"
                        + "\"[{\\\"mac\\\":\\\"11:22:33:44:55:77\\\",\\\"deviceName\\\":\\\"Band\\\",\\\"battery\\\":30,\\\"connected\\\":true}]\"}}")
                .asyncCall().onSubscribe(answer::set);
        host.waitFor(() -> answer.get() != null);
        assertEquals(0, JsonParser.parseString(answer.get().getStringData()).getAsJsonObject().get("code").getAsInt());
        assertEquals(30, deviceOfType(20).getPower());
    }

    @Test
    public void withoutTheHealthAppThereIsNoWatch() throws Exception {
        Host host = new Host();
        host.bluetoothPermission(true);
        host.startService();
        host.send(6);
        host.idle(4000);
        assertNull(deviceOfType(20));
    }
}
