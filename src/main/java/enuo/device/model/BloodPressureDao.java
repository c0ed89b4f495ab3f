/*
 * Maps BloodPressure entities to rows of the BLOOD_PRESSURE table for greenDAO's AbstractDao. Each
 * Properties constant carries a column ordinal. That ordinal is the cursor offset used when
 * reading, and plus one it is the statement bind index used when writing; createTable lists the
 * columns in the same order. bindValues writes an entity into a prepared statement, readKey and
 * the two readEntity methods read one back from a cursor row, and after an insert the generated
 * row id is copied into the entity so later updates and deletes can find it by key.
 */
package enuo.device.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "BLOOD_PRESSURE".
 */
public class BloodPressureDao extends AbstractDao<BloodPressure, Long> {

    public static final String TABLENAME = "BLOOD_PRESSURE";

    /**
     * Properties of entity BloodPressure.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key column _id. The first argument of every Property is its
         * position, which must stay in step with the column order in createTable, the bind indexes
         * in bindValues and the offsets in both readEntity methods.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property BloodPressureHigh = new Property(3, Integer.class, "bloodPressureHigh", false, "BLOOD_PRESSURE_HIGH");
        public final static Property BloodPressureLow = new Property(4, Integer.class, "bloodPressureLow", false, "BLOOD_PRESSURE_LOW");
        public final static Property HeartRate = new Property(5, Integer.class, "heartRate", false, "HEART_RATE");
        public final static Property UpdateState = new Property(6, Integer.class, "updateState", false, "UPDATE_STATE");
        public final static Property DataType = new Property(7, Integer.class, "dataType", false, "DATA_TYPE");
        public final static Property TimeFlag = new Property(8, Long.class, "timeFlag", false, "TIME_FLAG");
        public final static Property CheckTimeFlag = new Property(9, Long.class, "checkTimeFlag", false, "CHECK_TIME_FLAG");
        /**
         * Ordinal 10 is the last column, so a row has 11 columns and bindValues uses bind indexes
         * 1 through 11.
         */
        public final static Property ServerId = new Property(10, String.class, "serverId", false, "SERVER_ID");
    };


    /**
     * Built from the DaoConfig that DaoMaster registered for this class; the session goes straight
     * to the base class.
     */
    public BloodPressureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, so SQLite uses it as the rowid and assigns the next
        // one when no id is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"BLOOD_PRESSURE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"TYPE\" INTEGER," + // 2: type
                "\"BLOOD_PRESSURE_HIGH\" INTEGER," + // 3: bloodPressureHigh
                "\"BLOOD_PRESSURE_LOW\" INTEGER," + // 4: bloodPressureLow
                "\"HEART_RATE\" INTEGER," + // 5: heartRate
                "\"UPDATE_STATE\" INTEGER," + // 6: updateState
                "\"DATA_TYPE\" INTEGER," + // 7: dataType
                "\"TIME_FLAG\" INTEGER," + // 8: timeFlag
                "\"CHECK_TIME_FLAG\" INTEGER," + // 9: checkTimeFlag
                "\"SERVER_ID\" TEXT);"); // 10: serverId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLOOD_PRESSURE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BloodPressure entity) {
        // The statement is reused across entities, so old bindings are cleared first. Any column
        // whose value is null is then left unbound and is written as SQL NULL.
        stmt.clearBindings();
 
        // A null id leaves index 1 unbound, so on insert SQLite picks the rowid, which
        // updateKeyAfterInsert then copies into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        // The bind index is the Property ordinal plus one: type has ordinal 2 and goes to index 3.
        // Integer values are widened to long by bindLong.
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }
 
        Integer bloodPressureHigh = entity.getBloodPressureHigh();
        if (bloodPressureHigh != null) {
            stmt.bindLong(4, bloodPressureHigh);
        }
 
        Integer bloodPressureLow = entity.getBloodPressureLow();
        if (bloodPressureLow != null) {
            stmt.bindLong(5, bloodPressureLow);
        }
 
        Integer heartRate = entity.getHeartRate();
        if (heartRate != null) {
            stmt.bindLong(6, heartRate);
        }
 
        Integer updateState = entity.getUpdateState();
        if (updateState != null) {
            stmt.bindLong(7, updateState);
        }
 
        Integer dataType = entity.getDataType();
        if (dataType != null) {
            stmt.bindLong(8, dataType);
        }
 
        Long timeFlag = entity.getTimeFlag();
        if (timeFlag != null) {
            stmt.bindLong(9, timeFlag);
        }
 
        Long checkTimeFlag = entity.getCheckTimeFlag();
        if (checkTimeFlag != null) {
            stmt.bindLong(10, checkTimeFlag);
        }
 
        String serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindString(11, serverId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column and returns null for a NULL _id. The offset lets the same
        // reader work when these columns start partway into a wider row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BloodPressure readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the 11 columns starting at offset, in ordinal order. Each NULL
        // column is checked with isNull first and becomes a null field rather than a number.
        BloodPressure entity = new BloodPressure( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // bloodPressureHigh
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // bloodPressureLow
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // heartRate
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // updateState
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // dataType
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // timeFlag
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // checkTimeFlag
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // serverId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BloodPressure entity, int offset) {
        // Overwrites every field of an existing entity, including those that turn null, so one
        // instance can be refreshed in place from a cursor.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setBloodPressureHigh(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setBloodPressureLow(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setHeartRate(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUpdateState(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setDataType(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setTimeFlag(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setCheckTimeFlag(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setServerId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BloodPressure entity, long rowId) {
        // rowId is the id SQLite reported for the insert; it becomes both the entity's id and the
        // returned key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BloodPressure entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets the base class run UPDATE statements for entities of this type.
        return true;
    }
    
}
