/*
 * Maps Glucose entities to rows of the GLUCOSE table for greenDAO's AbstractDao. The Properties
 * ordinals tie four places together: the column order in createTable, the cursor offsets read by
 * readKey and both readEntity methods, and the bind indexes in bindValues, which are the ordinal
 * plus one. Integer and Long fields use INTEGER columns, value and temperature use REAL, and the
 * String fields use TEXT. After an insert the row id SQLite assigned is written back into the
 * entity, which is the key getKey reports for later updates and deletes.
 */
package enuo.device.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "GLUCOSE".
 */
public class GlucoseDao extends AbstractDao<Glucose, Long> {

    public static final String TABLENAME = "GLUCOSE";

    /**
     * Properties of entity Glucose.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key column _id. Every other ordinal must match its position in
         * createTable, its offset in readEntity and, minus one, its bind index in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        /**
         * A Double property, so its column is REAL and it is read with getDouble and bound with
         * bindDouble.
         */
        public final static Property Value = new Property(3, Double.class, "value", false, "VALUE");
        public final static Property TestType = new Property(4, Integer.class, "testType", false, "TEST_TYPE");
        public final static Property State = new Property(5, Integer.class, "state", false, "STATE");
        public final static Property UpdateState = new Property(6, Integer.class, "updateState", false, "UPDATE_STATE");
        public final static Property TimeFlag = new Property(7, Long.class, "timeFlag", false, "TIME_FLAG");
        public final static Property CheckTimeFlag = new Property(8, Long.class, "checkTimeFlag", false, "CHECK_TIME_FLAG");
        public final static Property Time = new Property(9, Long.class, "time", false, "TIME");
        public final static Property Code = new Property(10, Integer.class, "code", false, "CODE");
        public final static Property DataType = new Property(11, Integer.class, "dataType", false, "DATA_TYPE");
        public final static Property DateStr = new Property(12, String.class, "dateStr", false, "DATE_STR");
        public final static Property OtherContent = new Property(13, String.class, "otherContent", false, "OTHER_CONTENT");
        /**
         * The second REAL column, handled the same way as Value.
         */
        public final static Property Temperature = new Property(14, Double.class, "temperature", false, "TEMPERATURE");
        /**
         * Ordinal 15 is the last column, so a row has 16 columns and bindValues uses bind indexes
         * 1 through 16.
         */
        public final static Property ServerId = new Property(15, String.class, "serverId", false, "SERVER_ID");
    };


    /**
     * Built from the DaoConfig that DaoMaster registered for GlucoseDao; the session goes to the
     * base class unchanged.
     */
    public GlucoseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it on a
        // database that already has GLUCOSE does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is SQLite's rowid alias, so a row inserted with no id gets
        // the next rowid automatically.
        db.execSQL("CREATE TABLE " + constraint + "\"GLUCOSE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"TYPE\" INTEGER," + // 2: type
                "\"VALUE\" REAL," + // 3: value
                "\"TEST_TYPE\" INTEGER," + // 4: testType
                "\"STATE\" INTEGER," + // 5: state
                "\"UPDATE_STATE\" INTEGER," + // 6: updateState
                "\"TIME_FLAG\" INTEGER," + // 7: timeFlag
                "\"CHECK_TIME_FLAG\" INTEGER," + // 8: checkTimeFlag
                "\"TIME\" INTEGER," + // 9: time
                "\"CODE\" INTEGER," + // 10: code
                "\"DATA_TYPE\" INTEGER," + // 11: dataType
                "\"DATE_STR\" TEXT," + // 12: dateStr
                "\"OTHER_CONTENT\" TEXT," + // 13: otherContent
                "\"TEMPERATURE\" REAL," + // 14: temperature
                "\"SERVER_ID\" TEXT);"); // 15: serverId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw an SQLException;
        // DevOpenHelper passes true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GLUCOSE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Glucose entity) {
        // The base class reuses one statement for many entities, so earlier bindings are cleared
        // first. A null field is then just skipped, and its column is written as SQL NULL.
        stmt.clearBindings();
 
        // Leaving index 1 unbound for a null id lets SQLite assign the rowid on insert;
        // updateKeyAfterInsert copies it back afterwards.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }
 
        // value is bound with bindDouble at index 4, one past its ordinal 3.
        Double value = entity.getValue();
        if (value != null) {
            stmt.bindDouble(4, value);
        }
 
        Integer testType = entity.getTestType();
        if (testType != null) {
            stmt.bindLong(5, testType);
        }
 
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(6, state);
        }
 
        Integer updateState = entity.getUpdateState();
        if (updateState != null) {
            stmt.bindLong(7, updateState);
        }
 
        Long timeFlag = entity.getTimeFlag();
        if (timeFlag != null) {
            stmt.bindLong(8, timeFlag);
        }
 
        Long checkTimeFlag = entity.getCheckTimeFlag();
        if (checkTimeFlag != null) {
            stmt.bindLong(9, checkTimeFlag);
        }
 
        // time has ordinal 9, so it binds at index 10. Each index is its ordinal plus one, so a
        // column added to Properties needs a matching index here.
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(10, time);
        }
 
        Integer code = entity.getCode();
        if (code != null) {
            stmt.bindLong(11, code);
        }
 
        Integer dataType = entity.getDataType();
        if (dataType != null) {
            stmt.bindLong(12, dataType);
        }
 
        String dateStr = entity.getDateStr();
        if (dateStr != null) {
            stmt.bindString(13, dateStr);
        }
 
        String otherContent = entity.getOtherContent();
        if (otherContent != null) {
            stmt.bindString(14, otherContent);
        }
 
        // temperature, ordinal 14, binds as a double at index 15.
        Double temperature = entity.getTemperature();
        if (temperature != null) {
            stmt.bindDouble(15, temperature);
        }
 
        String serverId = entity.getServerId();
        if (serverId != null) {
            // serverId is the last bind index, 16.
            stmt.bindString(16, serverId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset and returns null for a NULL _id. The offset allows
        // these columns to sit partway into a wider row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Glucose readEntity(Cursor cursor, int offset) {
        // Creates a new entity from the 16 columns starting at offset, in ordinal order. isNull is
        // checked before each getter so a NULL column becomes a null field rather than a number.
        // The argument order must match the Glucose constructor exactly.
        Glucose entity = new Glucose( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // value
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // testType
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // state
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // updateState
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // timeFlag
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // checkTimeFlag
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // time
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // code
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // dataType
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // dateStr
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // otherContent
            cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14), // temperature
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // serverId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Glucose entity, int offset) {
        // Refreshes an existing instance in place. Every setter is called, so fields whose column
        // is NULL are cleared to null rather than kept.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setValue(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setTestType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setState(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUpdateState(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setTimeFlag(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setCheckTimeFlag(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setCode(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setDataType(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setDateStr(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setOtherContent(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTemperature(cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14));
        entity.setServerId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Glucose entity, long rowId) {
        // rowId is the id SQLite reported for the insert. It becomes the entity's id and the
        // returned key, which the base class can use for its identity cache.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Glucose entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets the base class run UPDATE statements for Glucose rows.
        return true;
    }
    
}
