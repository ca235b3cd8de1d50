/*
 * Keeps the device's warehouse data in one SQLite database and is the only place in the document
 * that reads or writes its tables. Each public method opens the database through SQLiteOpenHelper,
 * runs its queries or writes, and maps rows to and from the model classes through the private
 * task, lineItem, lineItemValues and containerValues helpers and the col lookup. Writes that
 * replace a set of rows (users, bins, a task's lines, a container's items) run delete-then-insert
 * inside one transaction, so a failure leaves the old rows in place. Sync bookkeeping rows are
 * shared by several writers through putSyncInfo, each touching only its own columns.
 */
package com.intuit.qbes.mobilescanner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.collection.LongSparseArray;

import com.intuit.qbes.mobilescanner.Errors.DeviceUnAuthorizedException;
import com.intuit.qbes.mobilescanner.Upgrade.UpgradeDatabase;
import com.intuit.qbes.mobilescanner.Upgrade.UpgradeFactory;
import com.intuit.qbes.mobilescanner.model.Bin;
import com.intuit.qbes.mobilescanner.model.CompanyFileDetails;
import com.intuit.qbes.mobilescanner.model.Container;
import com.intuit.qbes.mobilescanner.model.ContainerItem;
import com.intuit.qbes.mobilescanner.model.ContainerLineItem;
import com.intuit.qbes.mobilescanner.model.LineItem;
import com.intuit.qbes.mobilescanner.model.Status;
import com.intuit.qbes.mobilescanner.model.SyncInfo;
import com.intuit.qbes.mobilescanner.model.SyncType;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.model.Task;
import com.intuit.qbes.mobilescanner.model.TaskAndItemCountForSalesOrder;
import com.intuit.qbes.mobilescanner.model.TaskForPartialUpdate;
import com.intuit.qbes.mobilescanner.model.WareHouseUser;
import com.intuit.qbes.mobilescanner.networking.NetworkHeaders;

import java.util.ArrayList;
import java.util.List;

/**
 * The warehouse data of the device: the paired company file, its users and bins, the tasks with
 * their lines and containers, and the sync times. Tables are those of TableDetails; an older
 * database is brought up to DATABASE_VERSION by UPGRADEVERSION2 and then the asset scripts
 * from_N_to_M.sql.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * The file name SQLiteOpenHelper opens; a new name would start an empty database instead of
     * upgrading the existing one.
     */
    public static final String DATABASE_NAME = "MobileScanner.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version on the next open.
     */
    public static final int DATABASE_VERSION = Constants.DATABASE_VERSION_FIFTH;

    /**
     * Several raw SQL strings below write table names literally (PickListInfo, LineItemInfo,
     * UserInfo, ContainerItems, Containers), so changing one of these constants alone does not
     * rename the table everywhere.
     */
    private static final String TASKS = "PickListInfo";
    private static final String LINEITEMS = "LineItemInfo";
    private static final String SERIALNUMBERS = "SerialNumberInfo";
    private static final String SYNCINFO = "SyncInfo";
    private static final String COMPANYFILE = "CompanyFileInfo";
    private static final String USERS = "UserInfo";
    private static final String BINS = "BinInfo";
    private static final String CONTAINERITEMS = "ContainerItems";
    private static final String CONTAINERS = "Containers";
    /**
     * The id column name shared by the tables; in ContainerItems it holds the container's id, not
     * a row id of its own, which is why container items are selected and deleted by it.
     */
    private static final String KEY_ID = TableContract.KEY_ID;

    /**
     * Kept for onUpgrade, which hands it to UpgradeDatabase along with the open database.
     */
    private final Context context;

    /**
     * SQLiteOpenHelper opens the file lazily, so onCreate or onUpgrade runs on the first
     * getReadableDatabase or getWritableDatabase call, not here.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs each table statement in list order, so a statement may rely on the ones before it.
        for (String table : TableDetails.TABLELIST) {
            db.execSQL(table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database older than version two first gets the fixed UPGRADEVERSION2 statements and is
        // then treated as version two, so the factory is asked only for scripts from there on.
        // Example: stored version 1 and DATABASE_VERSION 5 run UPGRADEVERSION2, then the scripts
        // for 2 up to 5.
        if (oldVersion < Constants.DATABASE_VERSION_SECOND) {
            for (String statement : TableDetails.UPGRADEVERSION2) {
                db.execSQL(statement);
            }
            oldVersion = Constants.DATABASE_VERSION_SECOND;
        }
        // Runs inside the upgrade transaction SQLiteOpenHelper holds, so a script failure leaves
        // the stored version unchanged.
        new UpgradeDatabase(db, context).startUpgrade(UpgradeFactory.getUpdateScriptFiles(oldVersion, newVersion));
    }

    // ---- company file, users, bins, sync info

    /**
     * The paired company file, or null when the device is not paired.
     */
    public CompanyFileDetails getDetails() {
        // No selection is used: only the first row counts, and addCompanyFileDetails keeps at most
        // one.
        try (Cursor c = getReadableDatabase().query(COMPANYFILE, null, null, null, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            // The constructor takes the realm id, company name, device id and selected user in
            // that order, which differs from the column order of the insert below.
            return new CompanyFileDetails(str(c, "companyId"), str(c, "companyName"), str(c, "extDeviceId"), lng(c, "selectedUser"));
        }
    }

    /**
     * Keeps one company file: this one replaces any other.
     */
    public void addCompanyFileDetails(CompanyFileDetails details) {
        // Delete and insert share one transaction, so a reader never sees an empty table between
        // them.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(COMPANYFILE, null, null);
            ContentValues values = new ContentValues();
            values.put("companyId", details.getRealmID());
            values.put("extDeviceId", details.getDeviceGUID());
            values.put("companyName", details.getCompanyName());
            values.put("selectedUser", details.getSelectedUserId());
            db.insert(COMPANYFILE, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Empties every table: the device forgets its company file and all it held.
     */
    public void deleteAllTables() {
        SQLiteDatabase db = getWritableDatabase();
        // Each delete runs on its own, outside a transaction.
        for (String table : new String[]{TASKS, LINEITEMS, SERIALNUMBERS, SYNCINFO, COMPANYFILE, USERS, BINS, CONTAINERITEMS, CONTAINERS}) {
            db.delete(table, null, null);
        }
    }

    public String getUserName(long extId) {
        // extId is bound as text; null comes back when the user is not stored.
        try (Cursor c = getReadableDatabase().query(USERS, new String[]{"name"}, "extId=?", new String[]{String.valueOf(extId)}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * The company's users ordered by name.
     */
    public List<WareHouseUser> getAllWareHouseUsers(String realmId) {
        List<WareHouseUser> users = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(USERS, null, "companyId=?", new String[]{realmId}, null, null, "name")) {
            while (c.moveToNext()) {
                WareHouseUser user = new WareHouseUser();
                user.setCompanyId(str(c, "companyId"));
                user.setExtId(lng(c, "extId"));
                // The type column is read as a long and narrowed to int for the model.
                user.setType((int) lng(c, "type"));
                user.setName(str(c, "name"));
                users.add(user);
            }
        }
        return users;
    }

    /**
     * Replaces the company's users with these and keeps the server's users tag.
     */
    public void addWareHouseUserInBatch(String realmId, List<WareHouseUser> users, String usersTag) {
        // Delete, inserts and the tag write commit together, so the tag is kept only with the
        // users it came with.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(USERS, "companyId=?", new String[]{realmId});
            for (WareHouseUser user : users) {
                ContentValues values = new ContentValues();
                values.put("companyId", realmId);
                // The external id is bound as its decimal text.
                values.put("extId", String.valueOf(user.getExtId()));
                values.put("type", user.getType());
                values.put("name", user.getName());
                db.insert(USERS, null, values);
            }
            ContentValues tag = new ContentValues();
            tag.put("lastUserSyncTag", usersTag);
            // Only the lastUserSyncTag column of the default sync row is written, so lastSyncTime
            // and the bin tag of that row stay as they were.
            putSyncInfo(db, realmId, NetworkHeaders.DEFAULTSYNCTYPE, tag);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * True when a task is assigned to a user the company's stored users do not hold.
     */
    public boolean userSyncRequired(List<Task> tasks, String realmId) {
        // Null or empty input needs no sync.
        if (tasks == null) {
            return false;
        }
        for (Task task : tasks) {
            // Tasks with the unassigned id are skipped because no user row is expected for them.
            if (task.getAssigneeId() == Constants.UNASSIGNED_ASSIGNEEID) {
                continue;
            }
            // One lookup per assigned task; the loop stops at the first assignee not found.
            // Example: assignees 12, 0 (unassigned) and 40 with only 12 stored return true on the
            // task with 40.
            try (Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM UserInfo WHERE companyId=? AND extId=?",
                    new String[]{realmId, String.valueOf(task.getAssigneeId())})) {
                if (!c.moveToFirst()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces the company's bins with these and keeps the server's bins tag.
     */
    public void addBinsInBatch(String realmId, List<Bin> bins, String binsTag) {
        // Delete, inserts and the tag write commit together, as for users.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(BINS, "companyId=?", new String[]{realmId});
            for (Bin bin : bins) {
                ContentValues values = new ContentValues();
                values.put("extId", bin.getExtId());
                values.put("name", bin.getName());
                values.put("parentId", bin.getParentId());
                values.put("companyId", realmId);
                // With CONFLICT_REPLACE a row that breaks a uniqueness constraint replaces the
                // existing one, so when the list repeats a key the later entry is the one kept.
                db.insertWithOnConflict(BINS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            ContentValues tag = new ContentValues();
            tag.put("lastBinSyncTag", binsTag);
            // Writes only lastBinSyncTag, leaving the user tag and sync time of the same row
            // untouched.
            putSyncInfo(db, realmId, NetworkHeaders.DEFAULTSYNCTYPE, tag);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The bins of a site (their parent), by name.
     */
    public List<Bin> getAllBinsAgainstSite(Long siteId) {
        List<Bin> bins = new ArrayList<>();
        // The site id is bound as its decimal text against parentId.
        try (Cursor c = getReadableDatabase().query(BINS, null, "parentId=?", new String[]{String.valueOf(siteId)}, null, null, "name")) {
            while (c.moveToNext()) {
                Bin bin = new Bin();
                bin.setExtId(lng(c, "extId"));
                bin.setName(str(c, "name"));
                bin.setParentId(lng(c, "parentId"));
                bin.setCompanyId(str(c, "companyId"));
                bins.add(bin);
            }
        }
        return bins;
    }

    /**
     * The sync bookkeeping of the company for one kind of sync, or null before the first sync.
     * Throws DeviceUnAuthorizedException when the device is no longer paired.
     */
    public SyncInfo getSyncInfo(String realmId, SyncType syncType) {
        // Pairing is checked first, so an unpaired device gets the exception rather than a null
        // that would read as never synced.
        if (getDetails() == null) {
            throw new DeviceUnAuthorizedException();
        }
        // Rows are keyed by realm id (guid column) and the sync type's numeric code.
        try (Cursor c = getReadableDatabase().query(SYNCINFO, null, "guid=? AND syncType=?",
                new String[]{realmId, String.valueOf(syncType.getCode())}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            SyncInfo info = new SyncInfo();
            info.setGuid(str(c, "guid"));
            info.setSyncType(syncType);
            info.setLastSyncTime(str(c, "lastSyncTime"));
            info.setLastUserTag(str(c, "lastUserSyncTag"));
            info.setLastBinTag(str(c, "lastBinSyncTag"));
            return info;
        }
    }

    /**
     * Keeps syncTime as the company's last sync of this kind.
     */
    public void updateSyncTime(String realmId, SyncType syncType, String syncTime) {
        ContentValues values = new ContentValues();
        values.put("lastSyncTime", syncTime);
        putSyncInfo(getWritableDatabase(), realmId, syncType, values);
    }

    /**
     * Update-then-insert keeps one row per realm and sync type; an update touches only the columns
     * passed in. Example: the first call for realm R with lastSyncTime updates no row, so a row
     * with guid R, the type code and that time is inserted; a later bin-tag call updates only
     * lastBinSyncTag of that row. guid and syncType are added to the caller's values only on
     * insert.
     */
    private void putSyncInfo(SQLiteDatabase db, String realmId, SyncType syncType, ContentValues values) {
        String[] args = {realmId, String.valueOf(syncType.getCode())};
        if (db.update(SYNCINFO, values, "guid=? AND syncType=?", args) == 0) {
            values.put("guid", realmId);
            values.put("syncType", syncType.getCode());
            db.insert(SYNCINFO, null, values);
        }
    }

    // ---- tasks

    /**
     * Stores a task, with its lines when withLineItems. With a realm id the task is filed under
     * that company, else it keeps the one it is stored under. With a sync type, syncTime is kept
     * as that sync's last time.
     */
    public void addTaskInBatch(Task task, boolean withLineItems, String realmId, String syncTime, SyncType syncType) {
        // Task row, lines and sync time commit together, so a sync time is never kept without the
        // task it came with.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_ID, task.getId());
            values.put("taskType", task.getTaskType());
            values.put("name", task.getName());
            values.put("assigneeId", task.getAssigneeId());
            values.put("createdById", task.getCreatedById());
            // A task without a status is stored as Open.
            values.put("Status", task.getStatus() == null ? Status.Open.getCode() : task.getStatus().getCode());
            values.put("siteId", task.getSiteId());
            values.put("notes", task.getNotes());
            values.put("showNotes", task.getShowNotes());
            values.put("syncToken", task.getSyncToken());
            values.put("wareHouseName", task.getSiteName());
            values.put("custVendor", task.getVendorName());
            values.put("deliveryDate", task.getDeliveryDate());
            values.put("showBin", task.getShowBin());
            values.put("userNotes", task.getUserNotes());
            values.put("shippingAddress", task.getAddress());
            // The count is written only with the lines, so a header-only save keeps the stored
            // count matching the stored lines.
            if (withLineItems) {
                values.put("lineitemCount", task.getLineitems() == null ? 0 : task.getLineitems().size());
            }
            String[] id = {String.valueOf(task.getId())};
            // Without a realm id the companyId column is left out, so an update keeps the company
            // the row already has.
            if (realmId != null) {
                values.put("companyId", realmId);
            }
            // Existing rows are updated in place; a new row is inserted only when a realm id is
            // given, so a header-only save for a task not yet stored writes nothing.
            if (db.update(TASKS, values, KEY_ID + "=?", id) == 0 && realmId != null) {
                db.insert(TASKS, null, values);
            }
            if (withLineItems) {
                // The task's lines are replaced as a whole: lines the server no longer sends are
                // dropped.
                db.delete(LINEITEMS, "taskId=?", id);
                if (task.getLineitems() != null) {
                    for (LineItem item : task.getLineitems()) {
                        // Sets the task id on the caller's line objects too, so they match what
                        // was stored.
                        item.setTaskId(task.getId());
                        db.insertWithOnConflict(LINEITEMS, null, lineItemValues(item), SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
            }
            if (syncType != null) {
                ContentValues time = new ContentValues();
                time.put("lastSyncTime", syncTime);
                putSyncInfo(db, realmId, syncType, time);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes a task with its lines, serial numbers and containers.
     */
    public void batchDeleteTask(Task task) {
        SQLiteDatabase db = getWritableDatabase();
        String[] id = {String.valueOf(task.getId())};
        db.beginTransaction();
        try {
            // Serial numbers go first because they are found through the task's lines; once the
            // lines are deleted this subquery would match nothing.
            db.delete(SERIALNUMBERS, "lineitemId IN (SELECT " + KEY_ID + " FROM LineItemInfo WHERE taskId=?)", id);
            db.delete(LINEITEMS, "taskId=?", id);
            db.delete(CONTAINERITEMS, "taskId=?", id);
            db.delete(CONTAINERS, "taskId=?", id);
            db.delete(TASKS, KEY_ID + "=?", id);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The number of the company's tasks of a type assigned to a user (0: unassigned).
     */
    public int getCountOfTasklist(int taskType, String realmId, long assigneeId) {
        // COUNT always yields one row; the 0 fallback only covers an empty cursor.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM PickListInfo WHERE taskType=? AND companyId=? AND assigneeId=?",
                new String[]{String.valueOf(taskType), realmId, String.valueOf(assigneeId)})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /**
     * The company's tasks of a type for a user, newest first, each with its line count; the sites
     * they are at go into siteMap (id to name).
     */
    public List<Task> allTasksWithLineitemCount(int taskType, String realmId, long assigneeId, LongSparseArray<String> siteMap) {
        List<Task> tasks = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TASKS, null, "taskType=? AND companyId=? AND assigneeId=?",
                new String[]{String.valueOf(taskType), realmId, String.valueOf(assigneeId)}, null, null, KEY_ID + " DESC")) {
            while (c.moveToNext()) {
                // Newest first because rows are ordered by id descending.
                Task task = task(c);
                tasks.add(task);
                if (siteMap != null) {
                    // A site met again overwrites its entry, so the name from the last row read
                    // for that id is kept.
                    siteMap.put(task.getSiteId(), task.getSiteName());
                }
            }
        }
        return tasks;
    }

    /**
     * Site id to name for the sites of a user's tasks of a type.
     */
    public LongSparseArray<String> getSitesForAssignee(long assigneeId, int taskType) {
        LongSparseArray<String> sites = new LongSparseArray<>();
        // Reads the query's first column as the site id and its second as the name.
        try (Cursor c = getReadableDatabase().rawQuery(TableDetails.RAWQUERIES.GET_DISTINCT_SITES,
                new String[]{String.valueOf(assigneeId), String.valueOf(taskType)})) {
            while (c.moveToNext()) {
                sites.put(c.getLong(0), c.getString(1));
            }
        }
        return sites;
    }

    public List<Task> getPackTasks(long assigneeId) {
        // The assignee is the only bound argument; the site variants bind the site name after it,
        // matching the query's placeholder order.
        return tasksBySalesOrder(TableDetails.RAWQUERIES.GET_PACKTASKS_WITH_DOCNUM_FOR_ALLSITES, String.valueOf(assigneeId));
    }

    public List<Task> getPackTasks(long assigneeId, String siteName) {
        return tasksBySalesOrder(TableDetails.RAWQUERIES.GET_PACKTASKS_WITH_DOCNUM_FOR_SITE, String.valueOf(assigneeId), siteName);
    }

    public List<Task> getExpressPackTasks(long assigneeId) {
        return tasksBySalesOrder(TableDetails.RAWQUERIES.GET_EXPRESSPACKTASKS_WITH_DOCNUM_FOR_ALLSITES, String.valueOf(assigneeId));
    }

    public List<Task> getExpressPackTasks(long assigneeId, String siteName) {
        return tasksBySalesOrder(TableDetails.RAWQUERIES.GET_EXPRESSPACKTASKS_WITH_DOCNUM_FOR_SITE, String.valueOf(assigneeId), siteName);
    }

    /**
     * One task per task id with an item count per sales order (docNum), in the query's order.
     */
    private List<Task> tasksBySalesOrder(String query, String... args) {
        List<Task> tasks = new ArrayList<>();
        // Grouping relies on the query returning a task's rows next to each other: a new task
        // starts only when the id differs from the previous row. Example: rows (7, SO-1, 3), (7,
        // SO-2, 2), (5, SO-9, 1) give task 7 with two counts and task 5 with one; rows 7, 5, 7
        // would list task 7 twice.
        Task last = null;
        try (Cursor c = getReadableDatabase().rawQuery(query, args)) {
            while (c.moveToNext()) {
                long id = lng(c, KEY_ID);
                if (last == null || last.getId() != id) {
                    last = task(c);
                    tasks.add(last);
                }
                last.getItemCountForSalesOrder().add(new TaskAndItemCountForSalesOrder(id, lng(c, "itemCount"), str(c, "docNum")));
            }
        }
        return tasks;
    }

    public List<Task> getCycleCountTasks(long assigneeId) {
        // Filters by assignee and the cycle-count type code only; the site overload adds the site
        // name held in wareHouseName.
        return cycleCountTasks("assigneeId=? AND taskType=?", String.valueOf(assigneeId), String.valueOf(TASKTYPE.CYCLECOUNT.getCode()));
    }

    public List<Task> getCycleCountTasks(long assigneeId, String siteName) {
        return cycleCountTasks("assigneeId=? AND taskType=? AND wareHouseName=?", String.valueOf(assigneeId), String.valueOf(TASKTYPE.CYCLECOUNT.getCode()), siteName);
    }

    private List<Task> cycleCountTasks(String selection, String... args) {
        List<Task> tasks = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TASKS, null, selection, args, null, null, KEY_ID + " DESC")) {
            while (c.moveToNext()) {
                tasks.add(task(c));
            }
        }
        return tasks;
    }

    /**
     * Token and assignee are written in one statement, so the stored syncToken always belongs to
     * the stored assignee.
     */
    public void updateAssigneeId(long taskId, long syncToken, long assigneeId) {
        ContentValues values = new ContentValues();
        values.put("syncToken", syncToken);
        values.put("assigneeId", assigneeId);
        getWritableDatabase().update(TASKS, values, KEY_ID + "=?", new String[]{String.valueOf(taskId)});
    }

    /**
     * Writes only the status column; the sync token is left as stored.
     */
    public void updateExpressPackTaskStatus(long taskId, Status status) {
        ContentValues values = new ContentValues();
        values.put("Status", status.getCode());
        getWritableDatabase().update(TASKS, values, KEY_ID + "=?", new String[]{String.valueOf(taskId)});
    }

    /**
     * A task with the lines not yet wholly in containers, for the partial update sent while
     * packing.
     */
    public TaskForPartialUpdate getTaskWithUnPackedItemsForPartialUpdate(long taskId) {
        // The query yields one row per line; every row repeats the task columns, read by position
        // as id, status and sync token, and the line columns start at position 3. With no rows the
        // returned object keeps its defaults.
        TaskForPartialUpdate task = new TaskForPartialUpdate();
        try (Cursor c = getReadableDatabase().rawQuery(TableDetails.RAWQUERIES.GET_UNPACKEDITEMS_FROM_TASK, new String[]{String.valueOf(taskId)})) {
            while (c.moveToNext()) {
                task.setId(c.getLong(0));
                task.setStatus(Status.fromInt(c.getInt(1)));
                task.setSyncToken(c.getLong(2));
                // The first taskId column is the line's; it is null when the task row has no line
                // joined, and then only the task fields are taken.
                if (!c.isNull(col(c, "taskId", 0))) {
                    // Starting at 3 makes col skip the task's own id and Status columns and read
                    // the line's columns of the same names.
                    LineItem item = lineItem(c, new LineItem(), 3);
                    item.setQtyInContainers(dbl(c, "quantityInContainer"));
                    task.getLineitems().add(item);
                }
            }
        }
        return task;
    }

    // ---- line items

    /**
     * A task's lines by position; for a pack task each carries the quantity already in its
     * containers.
     */
    public List<LineItem> allLineItems(long taskId, boolean isPackTask) {
        List<LineItem> items = new ArrayList<>();
        // For pack tasks the subquery sums container quantities per line, so a line in containers
        // with 3 and 2 units carries 5; the LEFT JOIN keeps lines that are in no container.
        String query = isPackTask
                ? "SELECT A.*, C.inContainers FROM LineItemInfo A LEFT JOIN (SELECT lineitemId, SUM(quantityInContainer) AS inContainers"
                + " FROM ContainerItems GROUP BY lineitemId) C ON C.lineitemId = A." + KEY_ID + " WHERE A.taskId=? ORDER BY A.lineitemPos"
                : "SELECT * FROM LineItemInfo WHERE taskId=? ORDER BY lineitemPos";
        try (Cursor c = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(taskId)})) {
            while (c.moveToNext()) {
                LineItem item = lineItem(c, new LineItem());
                if (isPackTask) {
                    item.setQtyInContainers(dbl(c, "inContainers"));
                }
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Saves what working on a line changes: quantity picked, status, notes, bin and barcode.
     */
    public boolean updateLineItem(LineItem item) {
        ContentValues values = new ContentValues();
        values.put("qtyPicked", item.getQtyPicked());
        values.put("Status", item.getmItemStatus() == null ? null : item.getmItemStatus().getCode());
        values.put("notes", item.getNotes());
        values.put("binLocation", item.getBinLocation());
        values.put("binExtId", item.getBinExtId());
        values.put("barcode", item.getBarcode());
        // True only when a stored line has this id; only the working fields listed here change, so
        // quantities to pick and names stay as synced.
        return getWritableDatabase().update(LINEITEMS, values, KEY_ID + "=?", new String[]{String.valueOf(item.getId())}) > 0;
    }

    /**
     * Saves only the express-pack quantity and status of a line; true when a row with that id was
     * updated.
     */
    public boolean updateLineItemExpressPack(LineItem item) {
        ContentValues values = new ContentValues();
        values.put("expresspackqty", item.getExpressPackedQty());
        values.put("Status", item.getmItemStatus() == null ? null : item.getmItemStatus().getCode());
        return getWritableDatabase().update(LINEITEMS, values, KEY_ID + "=?", new String[]{String.valueOf(item.getId())}) > 0;
    }

    /**
     * True when every line was saved.
     */
    public boolean updateLineItems(ArrayList<LineItem> items) {
        boolean all = true;
        for (LineItem item : items) {
            // The non-short-circuit and-assignment keeps saving the remaining lines after one
            // fails. Each save is its own statement, not a transaction; an empty list gives true.
            all &= updateLineItem(item);
        }
        return all;
    }

    // ---- containers

    /**
     * Stores a new container of a task and what it holds; the container gets its id.
     */
    public void createContainerAndItemMapping(Container container, ArrayList<ContainerItem> items) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The container row is inserted first so its new id exists before the items are keyed
            // by it.
            container.setId(db.insert(CONTAINERS, null, containerValues(container)));
            putContainerItems(db, container, items);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rewrites the container's fields by id and then replaces its items, both in one transaction.
     */
    public void editContainer(Container container, ArrayList<ContainerItem> items) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.update(CONTAINERS, containerValues(container), KEY_ID + "=?", new String[]{String.valueOf(container.getId())});
            putContainerItems(db, container, items);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteContainer(Container container) {
        SQLiteDatabase db = getWritableDatabase();
        String[] id = {String.valueOf(container.getId())};
        // Items are keyed by the container's id, so this removes all of them before the container
        // row itself; the two deletes are not in a transaction.
        db.delete(CONTAINERITEMS, KEY_ID + "=?", id);
        db.delete(CONTAINERS, KEY_ID + "=?", id);
    }

    private void putContainerItems(SQLiteDatabase db, Container container, List<ContainerItem> items) {
        // Replaces the container's items as a whole, so items dropped from the list disappear.
        db.delete(CONTAINERITEMS, KEY_ID + "=?", new String[]{String.valueOf(container.getId())});
        for (ContainerItem item : items) {
            // Each item takes the container's id, and the caller's item objects are updated to
            // match.
            item.setId(container.getId());
            ContentValues values = new ContentValues();
            values.put(KEY_ID, container.getId());
            values.put("lineitemId", item.getLineItemId());
            values.put("taskId", container.getTaskId());
            // A missing docNum is stored as an empty string.
            values.put("docNum", item.getDocNum() == null ? "" : item.getDocNum());
            values.put("quantityInContainer", item.getQuantity());
            db.insert(CONTAINERITEMS, null, values);
        }
        // The container gets its own copy of the list, so later changes to the caller's list do
        // not reach it.
        container.setItems(new ArrayList<>(items));
    }

    private static ContentValues containerValues(Container container) {
        ContentValues values = new ContentValues();
        values.put("taskId", container.getTaskId());
        values.put("name", container.getName());
        values.put("seqNo", container.getSeqNo());
        values.put("weight", container.getWeight());
        values.put("length", container.getLength());
        values.put("width", container.getWidth());
        values.put("height", container.getHeight());
        values.put("notes", container.getNotes());
        // The unit enums are stored as their ints, or null when unset.
        values.put("uomDimension", container.getUOMDimension() == null ? null : container.getUOMDimension().toInt());
        values.put("uomWeight", container.getUOMWeight() == null ? null : container.getUOMWeight().toInt());
        return values;
    }

    /**
     * A task's containers in sequence, each with its items (line name and unit filled in).
     */
    public ArrayList<Container> getContainers(long taskId) {
        ArrayList<Container> containers = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // The container cursor is closed before the item queries run, so only one cursor is open
        // at a time.
        try (Cursor c = db.query(CONTAINERS, null, "taskId=?", new String[]{String.valueOf(taskId)}, null, null, "seqNo")) {
            while (c.moveToNext()) {
                Container container = new Container();
                container.setId(lng(c, KEY_ID));
                container.setTaskId(lng(c, "taskId"));
                container.setName(str(c, "name"));
                container.setSeqNo(lng(c, "seqNo"));
                container.setWeight(dbl(c, "weight"));
                container.setLength(dbl(c, "length"));
                container.setWidth(dbl(c, "width"));
                container.setHeight(dbl(c, "height"));
                container.setNotes(str(c, "notes"));
                container.setUOMDimension(com.intuit.qbes.mobilescanner.model.UomDimension.fromInt((int) lng(c, "uomDimension")));
                container.setUOMWeight(com.intuit.qbes.mobilescanner.model.UomWeight.fromInt((int) lng(c, "uomWeight")));
                containers.add(container);
            }
        }
        for (Container container : containers) {
            // One query per container, reading its items with the line's name and unit from the
            // join; columns are read by position in the select order.
            try (Cursor c = db.rawQuery("SELECT ContainerItems.lineitemId, ContainerItems.quantityInContainer, ContainerItems.docNum, LineItemInfo.itemName, LineItemInfo.uom FROM "
                    + TableDetails.RAWQUERIES.JOIN_CONTAINERITEMS_AND_LINEITEMS + " WHERE ContainerItems.id=?", new String[]{String.valueOf(container.getId())})) {
                while (c.moveToNext()) {
                    ContainerItem item = new ContainerItem(container.getId(), c.getLong(0), taskId, c.getDouble(1), c.getString(2));
                    item.setItemName(c.getString(3));
                    item.setUOM(c.getString(4));
                    container.getItems().add(item);
                }
            }
        }
        return containers;
    }

    /**
     * The lines of a task that are in this container or still have quantity to pack; those in it
     * carry the quantity in it.
     */
    public ArrayList<LineItem> getContainerLineitemsAndUnpackedItems(long containerId, long taskId) {
        ArrayList<LineItem> items = new ArrayList<>();
        String container = String.valueOf(containerId);
        // The container id is bound twice, first and third, matching the placeholder order of the
        // query.
        try (Cursor c = getReadableDatabase().rawQuery(TableDetails.RAWQUERIES.GET_CONTAINERITEMS_AND_UNPACKEDITEMS,
                new String[]{container, String.valueOf(taskId), container})) {
            while (c.moveToNext()) {
                LineItem item;
                // Rows with no quantity in this container are plain lines still to pack; the
                // others become ContainerLineItem.
                if (c.isNull(col(c, "quantityInContainer", 0))) {
                    item = lineItem(c, new LineItem());
                } else {
                    // The cast holds because lineItem fills and returns the object it is given.
                    ContainerLineItem inContainer = (ContainerLineItem) lineItem(c, new ContainerLineItem());
                    inContainer.setQuantityInThisContainer(dbl(c, "quantityInContainer"));
                    item = inContainer;
                }
                // The quantity of the line across all the task's containers, set on both kinds of
                // row.
                item.setQtyInContainers(dbl(c, "quantityInContainers"));
                items.add(item);
            }
        }
        return items;
    }

    /**
     * The highest sequence number of a task's containers, 0 when it has none.
     */
    public int getLastGeneratedSequenceNumberForContainer(long taskId) {
        // MAX yields one row; with no containers its value is null.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT MAX(seqNo) FROM Containers WHERE taskId=?", new String[]{String.valueOf(taskId)})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    // ---- rows

    private static Task task(Cursor c) {
        Task task = new Task();
        task.setId(lng(c, KEY_ID));
        task.setTaskType(lng(c, "taskType"));
        task.setName(str(c, "name"));
        task.setAssigneeId(lng(c, "assigneeId"));
        task.setCreatedById(lng(c, "createdById"));
        // The stored status code is narrowed to int and mapped back to the enum.
        task.setStatus(Status.fromInt((int) lng(c, "Status")));
        task.setSiteId(lng(c, "siteId"));
        task.setSiteName(str(c, "wareHouseName"));
        task.setNotes(str(c, "notes"));
        task.setShowNotes(str(c, "showNotes"));
        task.setSyncToken(lng(c, "syncToken"));
        task.setVendorName(str(c, "custVendor"));
        task.setDeliveryDate(str(c, "deliveryDate"));
        task.setShowBin(str(c, "showBin"));
        task.setUserNotes(str(c, "userNotes"));
        task.setAddress(str(c, "shippingAddress"));
        // The count stored with the lines becomes the task's total items.
        task.setTotalitems(lng(c, "lineitemCount"));
        return task;
    }

    private static ContentValues lineItemValues(LineItem item) {
        ContentValues values = new ContentValues();
        // The line keeps the server's id as its row id, so replacing lines by id stays consistent
        // across syncs.
        values.put(KEY_ID, item.getId());
        values.put("taskId", item.getTaskId());
        values.put("extId", item.getItemId());
        // A missing item name is stored as an empty string.
        values.put("itemName", item.getItemName() == null ? "" : item.getItemName());
        values.put("itemDesc", item.getItemDesc());
        values.put("lineitemPos", item.getLineitemPos());
        values.put("docNum", item.getDocNum());
        values.put("txnId", item.getTxnId());
        values.put("notes", item.getNotes());
        values.put("Status", item.getmItemStatus() == null ? null : item.getmItemStatus().getCode());
        values.put("uom", item.getUom());
        values.put("qtyToPick", item.getQtyToPick());
        values.put("qtyPicked", item.getQtyPicked());
        values.put("barcode", item.getBarcode());
        values.put("binLocation", item.getBinLocation());
        values.put("binExtId", item.getBinExtId());
        // The flags are stored as booleans and read back by lineItem as non-zero numbers.
        values.put("showSerialNo", item.isShowSerialNo());
        values.put("showLotNo", item.isShowLotNo());
        values.put("expresspackqty", item.getExpressPackedQty());
        values.put("preferredBin", item.getPreferredBin());
        return values;
    }

    private static LineItem lineItem(Cursor c, LineItem item) {
        // For rows whose line columns come first or appear only once.
        return lineItem(c, item, 0);
    }

    /**
     * Reads the line's columns found at or after from.
     */
    private static LineItem lineItem(Cursor c, LineItem item, int from) {
        item.setId(c.getLong(col(c, KEY_ID, from)));
        item.setTaskId(c.getLong(col(c, "taskId", from)));
        item.setItemId(c.getLong(col(c, "extId", from)));
        item.setItemName(c.getString(col(c, "itemName", from)));
        item.setItemDesc(c.getString(col(c, "itemDesc", from)));
        item.setLineitemPos(c.getLong(col(c, "lineitemPos", from)));
        item.setDocNum(c.getString(col(c, "docNum", from)));
        item.setTxnId(c.getLong(col(c, "txnId", from)));
        item.setNotes(c.getString(col(c, "notes", from)));
        int status = col(c, "Status", from);
        // A null status stays null instead of being mapped from 0.
        item.setmItemStatus(c.isNull(status) ? null : Status.fromInt(c.getInt(status)));
        item.setUom(c.getString(col(c, "uom", from)));
        item.setQtyToPick(c.getDouble(col(c, "qtyToPick", from)));
        item.setQtyPicked(c.getDouble(col(c, "qtyPicked", from)));
        item.setBarcode(c.getString(col(c, "barcode", from)));
        item.setBinLocation(c.getString(col(c, "binLocation", from)));
        item.setBinExtId(c.getLong(col(c, "binExtId", from)));
        item.setShowSerialNo(c.getLong(col(c, "showSerialNo", from)) != 0);
        item.setShowLotNo(c.getLong(col(c, "showLotNo", from)) != 0);
        item.setExpressPackedQty(c.getDouble(col(c, "expresspackqty", from)));
        item.setPreferredBin(c.getString(col(c, "preferredBin", from)));
        return item;
    }

    /**
     * The first column of that name at or after from: joined rows may repeat a name.
     */
    private static int col(Cursor c, String column, int from) {
        // Names match case-insensitively; a missing name throws, as getColumnIndexOrThrow would.
        // Example: columns id, Status, syncToken, id, taskId with from 3 find id at 3, while from
        // 0 finds it at 0.
        String[] names = c.getColumnNames();
        for (int i = from; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(column)) {
                return i;
            }
        }
        throw new IllegalArgumentException("column '" + column + "' does not exist");
    }

    private static String str(Cursor c, String column) {
        // These three read the first column of that name, so in joins they see the first table's
        // column.
        return c.getString(col(c, column, 0));
    }

    private static long lng(Cursor c, String column) {
        return c.getLong(col(c, column, 0));
    }

    private static double dbl(Cursor c, String column) {
        return c.getDouble(col(c, column, 0));
    }
}
