/*
 * Holds the SQLite schema and query text for the task database as string constants. TABLELIST
 * gathers the nine CREATE TABLE statements for a fresh database, and UPGRADEVERSION2 adds later
 * columns and the BinInfo table to an existing one. RAWQUERIES holds join queries over
 * PickListInfo, LineItemInfo and ContainerItems: callers bind the ? placeholders by position,
 * while task-type codes are built into the SQL text as literals. Table and column names must stay
 * the same across the three groups, because the queries read columns that only the CREATE and
 * ALTER statements define.
 */
package com.intuit.qbes.mobilescanner;

import com.intuit.qbes.mobilescanner.model.TASKTYPE;

@SuppressWarnings({"WeakerAccess", "SpellCheckingInspection", "unused"})
public class TableDetails {

    // Each entry is a plain CREATE TABLE with no IF NOT EXISTS, so SQLite raises an error if the
    // table already exists; run the list only against an empty database.
    public static String[] TABLELIST = {
            TASK.CREATE_TABLE,
            LINEITEM.CREATE_TABLE,
            SERIALLOTNUMBER.CREATE_TABLE,
            SYNINFO.CREATE_TABLE,
            COMPANYFILEINFO.CREATE_TABLE,
            USERINFO.CREATE_TABLE,
            BININFO.CREATE_TABLE,
            CONTAINERITEMS.CREATE_TABLE,
            CONTAINER.CREATE_TABLE,
    };

    // Adds columns that TASK, LINEITEM and SYNINFO already declare for fresh installs, so an
    // upgraded PickListInfo, LineItemInfo and SyncInfo gain these columns too. SQLite rejects ADD
    // COLUMN for a column that already exists, so run this list only once.
    public static String[] UPGRADEVERSION2 = {

            "ALTER TABLE PickListInfo ADD COLUMN custVendor Text;",
            "ALTER TABLE PickListInfo ADD COLUMN deliveryDate Text;",
            "ALTER TABLE PickListInfo ADD COLUMN showBin Text;",
            "ALTER TABLE PickListInfo ADD COLUMN userNotes Text;",
            "ALTER TABLE LineItemInfo ADD COLUMN preferredBin Text;",
            "ALTER TABLE SyncInfo ADD COLUMN lastBinSyncTag Text;",
            BININFO.CREATE_TABLE
    };

    public interface RAWQUERIES {
        /**
         * Takes two parameters in this order: assigneeId, then the task type code. Returns one row
         * per distinct siteId and wareHouseName pair.
         */
        String GET_DISTINCT_SITES = "select DISTINCT siteId, wareHouseName FROM PickListInfo WHERE assigneeId = ? AND taskType = ? ";

        /**
         * Returns one row per pack task and docNum pair, newest task id first. Parameters are
         * assigneeId, then wareHouseName. For example, a task with three line items, two with
         * docNum A and one with B, gives two rows with itemCount 2 and 1. The INNER JOIN leaves
         * out tasks with no line items.
         */
        String GET_PACKTASKS_WITH_DOCNUM_FOR_SITE = "SELECT B.*, COUNT(A." + TableContract.KEY_ID + ") AS itemCount, " +
                "A.docNum AS docNum " +
                "FROM LineItemInfo A " +
                "INNER JOIN " +
                "(SELECT * FROM PickListInfo) B " +
                "ON A.taskId = B." + TableContract.KEY_ID + " WHERE assigneeId=? AND wareHouseName=? AND taskType = " + TASKTYPE.PACK.getCode() + " GROUP BY B." + TableContract.KEY_ID
                + ",A.docNum ORDER BY B." +
                TableContract.KEY_ID + " DESC ";

        /**
         * Same as the per-site version, minus the warehouse filter, so it takes only assigneeId.
         */
        String GET_PACKTASKS_WITH_DOCNUM_FOR_ALLSITES = "SELECT B.*, COUNT(A." + TableContract.KEY_ID + ") AS itemCount, " +
                "A.docNum AS docNum " +
                "FROM LineItemInfo A " +
                "INNER JOIN " +
                "(SELECT * FROM PickListInfo) B " +
                "ON A.taskId = B." + TableContract.KEY_ID + " WHERE assigneeId=? AND taskType = " + TASKTYPE.PACK.getCode() + " GROUP BY B." + TableContract.KEY_ID
                + ",A.docNum ORDER BY B." +
                TableContract.KEY_ID + " DESC ";

        /**
         * Counts distinct docNum and custVendor pairs among line items of pack tasks for one
         * assigneeId. Lines sharing a docNum under different customers count separately.
         */
        String GET_GROUPED_PACKTASKS_COUNT = "select count(*) AS count from (" +
                "select " +
                "DISTINCT docNum, custVendor " +
                "from LineItemInfo A " +
                "JOIN (SELECT id,custVendor from PickListInfo  WHERE taskType=" + TASKTYPE.PACK.getCode() + " AND assigneeId =?) B " +
                "ON A.taskId=B.id) C";

        /**
         *  A: PickListInfo
         *  B: LineItemInfo
         *  C: total qty in container per line item
         */
        String GET_UNPACKEDITEMS_FROM_TASK =
                "SELECT A." + TableContract.KEY_ID + ", A.Status, A.syncToken, B.*, C.quantityInContainer as quantityInContainer " +
                        "FROM PickListInfo A " +
                        "LEFT JOIN " +
                        "(select * from LineItemInfo) B " +
                        "ON A." + TableContract.KEY_ID + " = B.taskId " +
                        "LEFT JOIN " +
                        "(select lineitemId, sum(quantityInContainer) as quantityInContainer FROM ContainerItems GROUP BY lineitemId ) C " +
                        "ON C.lineitemId = B." + TableContract.KEY_ID + " where A." + TableContract.KEY_ID + "=? AND ((C.quantityInContainer < B.qtyToPick) OR (C.quantityInContainer IS NULL))";

        /**
                A: LineItemInfo
                B: PickListInfo
                C: total qty in containers per line item
                D: target container
         */
        String GET_CONTAINERITEMS_AND_UNPACKEDITEMS =
                "SELECT A.*,B.syncToken,C.*,D.* from LineItemInfo A " +
                        "LEFT JOIN PickListInfo B " +
                        "ON A.taskId = B." + TableContract.KEY_ID + " " +

                        "LEFT JOIN (select lineitemId, sum(quantityInContainer) as quantityInContainers FROM ContainerItems " +
                        "GROUP BY lineitemId) C " +
                        "ON A." + TableContract.KEY_ID + " =C." + "lineitemId " +

                        "LEFT JOIN (select lineitemId, quantityInContainer FROM ContainerItems where id=?) D " +
                        "ON D.lineitemId=A." + TableContract.KEY_ID + " " +

                        "WHERE B." + TableContract.KEY_ID + "=? AND ((A.qtyToPick > A.qtyPicked AND " +
                        "A.qtyPicked=C.quantityInContainers  )  OR " +
                        "A.qtyPicked > C.quantityInContainers OR C.quantityInContainers IS NULL OR A." + TableContract.KEY_ID + " IN " +
                        "(SELECT lineitemId from ContainerItems where " + TableContract.KEY_ID + "=?))";

        /**
         * A FROM-clause fragment with no SELECT. It joins ContainerItems.id to Containers.id, so
         * ContainerItems.id holds the id of the container a row belongs to.
         */
        String JOIN_CONTAINERITEMS_AND_LINEITEMS =
                "ContainerItems " +
                        "JOIN Containers ON " +
                        "ContainerItems.id = Containers.id " +
                        "JOIN LineItemInfo ON " +
                        "ContainerItems.lineitemId = LineItemInfo." + TableContract.KEY_ID;

        /**
         * Express-pack version of the per-site pack query, with the same parameters: assigneeId,
         * then wareHouseName.
         */
        String GET_EXPRESSPACKTASKS_WITH_DOCNUM_FOR_SITE = "SELECT B.*, COUNT(A." + TableContract.KEY_ID + ") AS itemCount, " +
                "A.docNum AS docNum " +
                "FROM LineItemInfo A " +
                "INNER JOIN " +
                "(SELECT * FROM PickListInfo) B " +
                "ON A.taskId = B." + TableContract.KEY_ID + " WHERE assigneeId=? AND wareHouseName=? AND taskType = " + TASKTYPE.EXPRESSPACK.getCode() + " GROUP BY B." + TableContract.KEY_ID
                + ",A.docNum ORDER BY B." +
                TableContract.KEY_ID + " DESC ";

        /**
         * Express-pack version of the all-sites query, taking only assigneeId.
         */
        String GET_EXPRESSPACKTASKS_WITH_DOCNUM_FOR_ALLSITES = "SELECT B.*, COUNT(A." + TableContract.KEY_ID + ") AS itemCount, " +
                "A.docNum AS docNum " +
                "FROM LineItemInfo A " +
                "INNER JOIN " +
                "(SELECT * FROM PickListInfo) B " +
                "ON A.taskId = B." + TableContract.KEY_ID + " WHERE assigneeId=? AND taskType = " + TASKTYPE.EXPRESSPACK.getCode() + " GROUP BY B." + TableContract.KEY_ID
                + ",A.docNum ORDER BY B." +
                TableContract.KEY_ID + " DESC ";
    }

    public interface CONTAINER {

        /**
         * id is generated by SQLite, so inserts leave it out. taskId links a container to a
         * PickListInfo row, but no foreign key enforces this.
         */
        String CREATE_TABLE = "CREATE TABLE Containers (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "taskId LONG NOT NULL," +
                "name TEXT, " + "seqNo LONG, " +
                "weight LONG, " +
                "length LONG, " + "width LONG, " +
                "height LONG, " + "notes TEXT, " +
                "uomDimension INT, " + "uomWeight INT )";
    }


    public interface CONTAINERITEMS {
        /**
         * No primary key, so one container and line item pair may appear in several rows. The
         * queries above sum quantityInContainer per lineitemId, so those rows add up.
         */
        String CREATE_TABLE = "CREATE TABLE ContainerItems (" +
                "id LONG NOT NULL," +
                "lineitemId LONG NOT NULL," +
                "taskId LONG NOT NULL," +
                "docNum TEXT NOT NULL," +
                "quantityInContainer REAL)";
    }

    public interface BININFO {
        /**
         * One row per extId, so inserting an existing extId conflicts unless the insert replaces
         * it.
         */
        String CREATE_TABLE = "CREATE TABLE BinInfo (" +
                "extId LONG PRIMARY KEY, " +
                "name TEXT, " +
                "parentId LONG, " +
                "companyId TEXT )";
    }

    public interface USERINFO {
        /**
         * No key is declared, so repeated inserts of the same user create duplicate rows.
         */
        String CREATE_TABLE = "CREATE TABLE UserInfo (" +
                "companyId TEXT, " +
                "extId TEXT, " +
                "type LONG, " +
                "name TEXT )";


    }

    public interface COMPANYFILEINFO {
        /**
         * Keyed by companyId, so each company file has at most one row.
         */
        String CREATE_TABLE = "CREATE TABLE CompanyFileInfo (" +
                "companyId TEXT PRIMARY KEY," +
                "extDeviceId TEXT," +
                "companyName TEXT, " +
                "selectedUser LONG )";
    }

    public interface SYNINFO {
        /**
         * The composite key allows one row per guid and syncType combination, each tracking its
         * own sync time and tags.
         */
        String CREATE_TABLE = "CREATE TABLE SyncInfo (" +
                "guid LONG NOT NULL," +
                "syncType INT NOT NULL," +
                "lastSyncTime TEXT, " +
                "lastUserSyncTag TEXT, " +
                "lastBinSyncTag TEXT," +
                "PRIMARY KEY (" + "guid" + ", " + "syncType" + " ) )";
    }

    public interface SERIALLOTNUMBER {
        /**
         * The KEY_ID column here is not a primary key. Rows are found through lineitemId, and
         * several may share one line item.
         */
        String CREATE_TABLE = "CREATE TABLE SerialNumberInfo (" + TableContract.KEY_ID + " LONG," +
                "lineitemId LONG NOT NULL," + "type LONG," +
                "value TEXT )";
    }

    public interface LINEITEM {
        /**
         * qtyToPick and qtyPicked are REAL and are compared with summed ContainerItems quantities
         * to decide which lines are still unpacked.
         */
        String CREATE_TABLE = "CREATE TABLE LineItemInfo (" + TableContract.KEY_ID +
                " LONG PRIMARY KEY," + "taskId LONG NOT NULL," +
                "extId LONG NOT NULL," + "itemName TEXT NOT NULL," +
                "itemDesc TEXT," + "lineitemPos LONG," +
                "docNum TEXT," + "txnId LONG," +
                "notes TEXT," + "Status INT," +
                "uom TEXT," + "qtyToPick REAL," +
                "qtyPicked REAL," + "barcode TEXT," +
                "binLocation TEXT," + "binExtId LONG," +
                "customFields TEXT," + "showSerialNo BOOLEAN," +
                "showLotNo BOOLEAN," + " expresspackqty REAL," +
                " preferredBin TEXT )";

    }

    public interface TASK {

        /**
         * taskType holds TASKTYPE codes that the queries compare as numeric literals. Status is
         * NOT NULL, so every insert must supply it.
         */
        String CREATE_TABLE = "CREATE TABLE PickListInfo (" +
                TableContract.KEY_ID + " LONG PRIMARY KEY," +
                "companyId TEXT NOT NULL," + "taskType LONG NOT NULL," +
                "name TEXT NOT NULL," + "assigneeId LONG," +
                "createdById LONG," + "Status INT NOT NULL," +
                "siteId INT," + "notes TEXT," +
                "lineitemCount LONG," + "showNotes TEXT," +
                "syncToken LONG, " + "wareHouseName TEXT, " +
                "custVendor TEXT, " + "deliveryDate TEXT, " +
                "showBin TEXT, " + "userNotes TEXT, " +
                "shippingAddress TEXT )";
    }
}
