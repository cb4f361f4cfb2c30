/*
 * Maps VoiceRecord objects to the VOICE_RECORD SQLite table for greenDAO, with the text column
 * NAME as primary key. The static createTable and dropTable manage the schema. bindValues writes
 * an entity's five fields into statement slots 1 to 5, and the readEntity overloads read them back
 * from cursor columns offset to offset+4. Properties, the CREATE TABLE column list, the bind slots
 * and the cursor offsets all share one column order, so changing a column means changing all four.
 * Booleans are stored as INTEGER 1 or 0.
 */
package cn.obrotec.sa.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "VOICE_RECORD".
*/
public class VoiceRecordDao extends AbstractDao<VoiceRecord, String> {

    public static final String TABLENAME = "VOICE_RECORD";

    /**
     * Properties of entity VoiceRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is its column's position, and the bind slot is the ordinal plus one.
         * Ordinal 0, name, is the only one flagged as primary key.
         */
        public final static Property Name = new Property(0, String.class, "name", true, "NAME");
        public final static Property Duration = new Property(1, Integer.class, "duration", false, "DURATION");
        public final static Property IsUploaded = new Property(2, Boolean.class, "isUploaded", false, "IS_UPLOADED");
        public final static Property IsSync = new Property(3, Boolean.class, "isSync", false, "IS_SYNC");
        public final static Property PlayUrl = new Property(4, String.class, "playUrl", false, "PLAY_URL");
    }

    public VoiceRecordDao(DaoConfig config) {
        super(config);
    }
    
    public VoiceRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Example: createTable(db, true) runs CREATE TABLE IF NOT EXISTS 'VOICE_RECORD' (...), so
        // calling it again on an existing table does not fail. With false, SQLite raises an error
        // if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'VOICE_RECORD' (" + //
                "'NAME' TEXT PRIMARY KEY NOT NULL ," + // 0: name
                "'DURATION' INTEGER," + // 1: duration
                "'IS_UPLOADED' INTEGER," + // 2: isUploaded
                "'IS_SYNC' INTEGER," + // 3: isSync
                "'PLAY_URL' TEXT);"); // 4: playUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VOICE_RECORD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, VoiceRecord entity) {
        // A null field is left unbound, so clearing first makes that slot bind as NULL instead of
        // keeping the previous entity's value.
        stmt.clearBindings();
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(1, name);
        }
 
        Integer duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(2, duration);
        }
 
        Boolean isUploaded = entity.getIsUploaded();
        if (isUploaded != null) {
            // Example: true binds 1L and false binds 0L. readEntity turns a stored 1 back into
            // true through getShort(...) != 0, and a NULL column back into null.
            stmt.bindLong(3, isUploaded ? 1L: 0L);
        }
 
        Boolean isSync = entity.getIsSync();
        if (isSync != null) {
            stmt.bindLong(4, isSync ? 1L: 0L);
        }
 
        String playUrl = entity.getPlayUrl();
        if (playUrl != null) {
            stmt.bindString(5, playUrl);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the row's column 0, shifted by offset.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VoiceRecord readEntity(Cursor cursor, int offset) {
        VoiceRecord entity = new VoiceRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // name
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // duration
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // isUploaded
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // isSync
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // playUrl
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VoiceRecord entity, int offset) {
        // Overwrites every field of an existing entity, including its key name, and each NULL
        // column becomes null.
        entity.setName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDuration(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setIsUploaded(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setIsSync(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setPlayUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(VoiceRecord entity, long rowId) {
        // Returns the name already set on the entity, because the key is NAME rather than the
        // SQLite rowId; rowId is not used.
        return entity.getName();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(VoiceRecord entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getName();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returns true; VoiceRecord has a setter for every column, and the in-place readEntity
        // overload uses them.
        return true;
    }
    
}
