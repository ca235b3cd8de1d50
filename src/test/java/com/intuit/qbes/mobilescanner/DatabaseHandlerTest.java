/*
 * Exercises DatabaseHandler directly on the Robolectric application context, with no activity
 * involved. Most tests start from paired(), write tasks through Task.updateDevice, and read them
 * back through the handler's counts, sync info, line items, users and containers. The last test
 * builds a version-one schema by hand, upgrades it, and compares its columns with those of a
 * database created from the current schema.
 */
package com.intuit.qbes.mobilescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.intuit.qbes.mobilescanner.Errors.DeviceUnAuthorizedException;
import com.intuit.qbes.mobilescanner.model.CompanyFileDetails;
import com.intuit.qbes.mobilescanner.model.Container;
import com.intuit.qbes.mobilescanner.model.ContainerItem;
import com.intuit.qbes.mobilescanner.model.ContainerLineItem;
import com.intuit.qbes.mobilescanner.model.LineItem;
import com.intuit.qbes.mobilescanner.model.SyncType;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.model.Task;
import com.intuit.qbes.mobilescanner.model.WareHouseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    /**
     * Every DatabaseHandler in a test is built on this one context. The tests rely on handlers
     * created at different points seeing the same data.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Three tasks of types 1, 2 and 3. Task 1 belongs to user 7 and has one line, task 2 has
     * assignee 0, and task 3 belongs to user 8.
     */
    private static final String TASKS = "[" +
            "{\"id\":1,\"name\":\"SO-1\",\"taskType\":1,\"assigneeId\":7,\"status\":\"NotPicked\",\"syncToken\":3," +
            "\"lineitems\":[{\"id\":11,\"itemName\":\"Bolt\",\"qtyToPick\":4,\"barcode\":\"111\"}]}," +
            "{\"id\":2,\"name\":\"PO-2\",\"taskType\":2,\"assigneeId\":0,\"status\":\"NotReceived\"}," +
            "{\"id\":3,\"name\":\"CC-3\",\"taskType\":3,\"assigneeId\":8,\"status\":\"Open\"," +
            "\"modifiedTimestamp\":\"2026-12-01 10:00:00\"}]";

    /**
     * Stores the company file's details first, because sync info lookups throw once no details
     * exist (see anUnpairedDeviceHasNoSyncInfo).
     */
    private DatabaseHandler paired() {
        DatabaseHandler db = new DatabaseHandler(context);
        db.addCompanyFileDetails(new CompanyFileDetails("9130", "Garden Supply", "device-1", 0));
        return db;
    }

    @Test
    public void syncedTasksAreCountedPerTypeAndAssigneeAndCompletedOnesLeave() {
        DatabaseHandler db = paired();
        // The sync time is recorded under the company id and the given SyncType, so afterwards the
        // CycleCountTasks entry for the same company is still absent.
        assertTrue(Task.updateDevice("9130", Task.tasksFromJSON(TASKS), context, "2026-12-01 10:00:00", SyncType.PickPackReceiveTasks));

        assertEquals(1, db.getCountOfTasklist(TASKTYPE.PICK.getCode(), "9130", 7));
        assertEquals(1, db.getCountOfTasklist(TASKTYPE.RECEIVE.getCode(), "9130", 0));
        // The same assignee under another company id counts nothing, so counts are scoped by
        // company.
        assertEquals(0, db.getCountOfTasklist(TASKTYPE.PICK.getCode(), "other", 7));
        assertEquals("2026-12-01 10:00:00", db.getSyncInfo("9130", SyncType.PickPackReceiveTasks).getLastSyncTime());
        assertNull(db.getSyncInfo("9130", SyncType.CycleCountTasks));
        assertEquals("Bolt", db.allLineItems(1, false).get(0).getItemName());

        // A second sync sends task 1 as Complete, with no sync time. This removes the task and its
        // lines from the device instead of keeping an updated copy.
        Task.updateDevice("9130", Task.tasksFromJSON("[{\"id\":1,\"taskType\":1,\"assigneeId\":7,\"status\":\"Complete\"}]"),
                context, null, SyncType.PickPackReceiveTasks);
        assertEquals(0, db.getCountOfTasklist(TASKTYPE.PICK.getCode(), "9130", 7));
        assertTrue(db.allLineItems(1, false).isEmpty());
    }

    @Test
    public void usersAreSyncedWhenATaskNamesAnUnknownAssignee() {
        DatabaseHandler db = paired();
        List<Task> tasks = Task.tasksFromJSON(TASKS);
        // True while no user is stored, since the tasks name assignees 7 and 8.
        assertTrue(db.userSyncRequired(tasks, "9130"));

        // Users arrive as 8 then 7, yet the first one read back is user 7. The stored list is
        // therefore ordered, and not kept in arrival order.
        WareHouseUser.updateUsersForCompanyFile(WareHouseUser.wareHouseUsersFromJson(
                "[{\"extId\":8,\"name\":\"Zoe\",\"type\":1},{\"extId\":7,\"name\":\"Ann\",\"type\":1}]"), "9130", context, "tag-1");
        assertFalse(db.userSyncRequired(tasks, "9130"));
        assertEquals("Ann", db.getAllWareHouseUsers("9130").get(0).getName());
        assertEquals("Zoe", db.getUserName(8));
        assertEquals("tag-1", db.getSyncInfo("9130", SyncType.PickPackReceiveTasks).getLastUserTag());
    }

    @Test(expected = DeviceUnAuthorizedException.class)
    public void anUnpairedDeviceHasNoSyncInfo() {
        DatabaseHandler db = paired();
        // With every table cleared, no details remain. The sync info lookup below then throws the
        // DeviceUnAuthorizedException this test expects.
        db.deleteAllTables();
        assertNull(db.getDetails());
        db.getSyncInfo("9130", SyncType.PickPackReceiveTasks);
    }

    @Test
    public void packedQuantitiesComeFromTheTasksContainers() {
        DatabaseHandler db = paired();
        Task.updateDevice("9130", Task.tasksFromJSON("[{\"id\":5,\"name\":\"P\",\"taskType\":4,\"assigneeId\":7,\"status\":\"NotPacked\"," +
                "\"lineitems\":[{\"id\":51,\"itemName\":\"Bolt\",\"docNum\":\"SO-9\",\"qtyToPick\":5,\"qtyPicked\":5}," +
                "{\"id\":52,\"itemName\":\"Nut\",\"docNum\":\"SO-9\",\"qtyToPick\":2,\"qtyPicked\":2}]}]"), context, null, null);
        Container box = new Container();
        box.setTaskId(5);
        box.setSeqNo(1);
        db.createContainerAndItemMapping(box, new ArrayList<>(Collections.singletonList(new ContainerItem(51, 5, 3, "SO-9"))));

        assertEquals(1, db.getLastGeneratedSequenceNumberForContainer(5));
        assertEquals("Bolt", db.getContainers(5).get(0).getItems().get(0).getItemName());
        LineItem bolt = db.allLineItems(5, true).get(0);
        assertEquals(2.0, bolt.getActualQuantitySelected(), 0);
        List<LineItem> inBox = db.getContainerLineitemsAndUnpackedItems(box.getId(), 5);
        assertEquals(3.0, ((ContainerLineItem) inBox.get(0)).getQuantityInThisContainer(), 0);
        assertEquals(2, db.getTaskWithUnPackedItemsForPartialUpdate(5).getLineitems().size());
        // The count for SO-9 is 2, the number of lines on that document, not the 7 units picked.
        assertEquals(2, db.getPackTasks(7).get(0).getItemCountForSalesOrder().get(0).getItemCount());
    }

    @Test
    public void aVersionOneDatabaseIsUpgradedToTheFreshSchema() {
        // The old schema lives in its own file, so it can be built and upgraded without touching
        // the handler's own database.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("old.db"), null);
        old.execSQL("CREATE TABLE PickListInfo (id LONG PRIMARY KEY, companyId TEXT NOT NULL, taskType LONG NOT NULL, name TEXT NOT NULL," +
                " assigneeId LONG, createdById LONG, Status INT NOT NULL, siteId INT, notes TEXT, lineitemCount LONG, showNotes TEXT," +
                " syncToken LONG, wareHouseName TEXT)");
        old.execSQL("CREATE TABLE LineItemInfo (id LONG PRIMARY KEY, taskId LONG NOT NULL, extId LONG NOT NULL, itemName TEXT NOT NULL," +
                " itemDesc TEXT, lineitemPos LONG, docNum TEXT, txnId LONG, notes TEXT, Status INT, uom TEXT, qtyToPick REAL," +
                " qtyPicked REAL, barcode TEXT, binLocation TEXT, binExtId LONG, customFields TEXT, showSerialNo BOOLEAN, showLotNo BOOLEAN)");
        old.execSQL("CREATE TABLE SyncInfo (guid LONG NOT NULL, syncType INT NOT NULL, lastSyncTime TEXT, lastUserSyncTag TEXT," +
                " PRIMARY KEY (guid, syncType))");
        // Entries 2 to 5 of TABLELIST are copied into the old schema as they are. Any SyncInfo
        // entry among them is skipped because the old SyncInfo was created above.
        for (String table : Arrays.copyOfRange(TableDetails.TABLELIST, 2, 6)) {
            if (!table.contains("SyncInfo")) old.execSQL(table);
        }
        // onUpgrade runs on the old database directly, from version 1 to the current version.
        new DatabaseHandler(context).onUpgrade(old, 1, DatabaseHandler.DATABASE_VERSION);
        // A new handler's database is created from the current schema and serves as the reference
        // for each table.
        SQLiteDatabase fresh = new DatabaseHandler(context).getReadableDatabase();
        for (String table : new String[]{"PickListInfo", "LineItemInfo", "SyncInfo", "BinInfo", "Containers", "ContainerItems"}) {
            // Sets of column names are compared, so column order and types play no part and
            // upgraded tables may add columns in any position.
            assertEquals(table, columns(fresh, table), columns(old, table));
        }
    }

    private static TreeSet<String> columns(SQLiteDatabase db, String table) {
        TreeSet<String> names = new TreeSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) names.add(c.getString(1).trim());
        }
        return names;
    }
}
