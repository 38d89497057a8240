/*
 * Drives the VIPC SDK against its real provider under Robolectric. In the first test a consumer
 * registers and updates a module, then inserts, updates and deletes a notification while an
 * observer records change URIs. A second test stores and reads bytes through the provider's call()
 * data bus with memory storage. A third upgrades a bare first-version notification table through
 * VipcDatabaseHelper.
 */
package com.vivo.vipc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.common.database.entity.NotificationTableEntity;
import com.vivo.vipc.common.database.entity.RegisterTableEntity;
import com.vivo.vipc.common.database.tables.NotificationTable;
import com.vivo.vipc.common.database.tables.RegisterTable;
import com.vivo.vipc.consumer.api.ConsumerManager;
import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.internal.database.VipcDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import launch.Host;

@RunWith(RobolectricTestRunner.class)
public class VipcProviderTest {
    /**
     * The package that owns the tables and the data-bus provider, whose authority is this name
     * plus .vipc.
     */
    private static final String PKG = "com.vivo.devicepower";

    @Test
    public void consumerRegistersInsertsQueriesAndDeletesAgainstTheProvider() throws Exception {
        Host host = new Host();
        ConsumerManager consumer = ConsumerManager.getInstance(host.app);
        String module = VipcDbConstants.buildModulePath(PKG, "battery");
        consumer.registerModuleSync(PKG, module);
        // finishDatabaseWork queues a marker task on the SDK's database executor and waits up to 5
        // s for it, so the work queued before it has run when the module is read back.
        host.finishDatabaseWork();
        ArrayList<RegisterTableEntity> modules = consumer.getModuleSync(PKG, module);
        assertEquals(1, modules.size());
        assertEquals(module, modules.get(0).mModulePath);
        // An update writes the new layout path beside the wake-up flag.
        consumer.updateModuleSync(RegisterTable.buildTabUri(PKG), 3102, module, "layout/battery.xml", 2);
        assertEquals("layout/battery.xml", consumer.getModuleSync(PKG, module).get(0).mNuwaLayoutPath);

        Uri row = consumer.insertNotificationAction(PKG, module, "n1", "title", "{\"level\":40}", 1, 0, 0)
                .executeOnCurrentThread(3);
        ArrayList<NotificationTableEntity> notifications = consumer.getNotificationSync(PKG, module, "n1");
        assertEquals(1, notifications.size());
        assertEquals("{\"level\":40}", notifications.get(0).mNuwaJsonContent);
        // Entities that differ only in type are not equal.
        assertNotEquals(NotificationTableEntity.staticNewBuilder().setType(1).build(),
                NotificationTableEntity.staticNewBuilder().setType(2).build());

        // An update by row id keeps the caller's selection beside the id.
        ContentValues values = new ContentValues();
        values.put("nuwa_json_content", "{\"level\":35}");
        // The resolver reports one changed row, the one matching both its id and notification_id
        // n1.
        assertEquals(1, host.app.getContentResolver().update(row, values, "notification_id=?", new String[]{"n1"}));
        assertEquals("{\"level\":35}", consumer.getNotificationSync(PKG, module, "n1").get(0).mNuwaJsonContent);

        List<Uri> changes = new ArrayList<>();
        // notifyForDescendants is true, so changes reported on row or query URIs under the table
        // URI are recorded too.
        host.app.getContentResolver().registerContentObserver(NotificationTable.buildTabUri(PKG), true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        changes.add(uri);
                    }
                });
        consumer.deleteNotificationAction(PKG, module, "n1", false).after(null).executeOnCurrentThread();
        // Running the loopers lets pending observer callbacks arrive before the list and the
        // recorded URIs are read.
        host.idle();
        assertTrue(consumer.getNotificationSync(PKG, module, "n1").isEmpty());
        // The delete is recognised by the arg_trigger_action query parameter on one of the
        // notified URIs.
        assertTrue(changes.stream().anyMatch(uri -> "delete".equals(uri.getQueryParameter("arg_trigger_action"))));
    }

    @Test
    public void dataBusPutThenTakeReturnsTheBytes() {
        Host host = new Host();
        // Memory is both the only supported store and the default, matching the memory argument
        // passed to each call.
        BusConfig.init(host.app, new BusConfig.Builder().supportStorage("memory").defaultStorage("memory"));
        Uri provider = Uri.parse("content://" + PKG + ".vipc");
        Bundle put = new Bundle();
        put.putString("authority", "other.app.vipc");
        put.putString("schema", "schema");
        put.putString("key", "k1");
        put.putByteArray("data", new byte[]{1, 2, 3});
        // put carries authority, schema, key and the bytes in data, and take below passes the same
        // three values without data.
        Bundle stored = host.app.getContentResolver().call(provider, "put", "memory", put);
        assertTrue(stored.getBoolean("result"));

        Bundle take = new Bundle();
        take.putString("authority", "other.app.vipc");
        take.putString("schema", "schema");
        take.putString("key", "k1");
        Bundle taken = host.app.getContentResolver().call(provider, "take", "memory", take);
        assertArrayEquals(new byte[]{1, 2, 3}, taken.getByteArray("data"));
    }

    @Test
    public void upgradeFromTheFirstVersionAddsEachColumnOnce() {
        // create(null) opens an in-memory database, so nothing persists between runs.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // Only the two columns of the first-version table exist, so any later column must come
        // from onUpgrade.
        db.execSQL("CREATE TABLE notification (_id INTEGER PRIMARY KEY AUTOINCREMENT, notification_id TEXT)");
        new VipcDatabaseHelper(RuntimeEnvironment.getApplication()).onUpgrade(db, 1, 3);
        // SQLite rejects a select that names a missing column, so the query itself proves
        // blob_data and type were added.
        try (Cursor cursor = db.rawQuery("SELECT blob_data, type FROM notification", null)) {
            assertEquals(2, cursor.getColumnCount());
        }
    }
}
