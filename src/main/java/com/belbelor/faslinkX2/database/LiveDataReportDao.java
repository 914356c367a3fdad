/*
 * Maps LiveDataReport objects to a seven-column table keyed by a primitive long id, with nullable
 * text columns for vin, model, make, year and live and a required integer time. bindValues writes
 * the fields into statement slots 1 to 7 and the readEntity forms read them back from cursor
 * columns offset to offset+6, so the Properties ordinals, the column list in createTable, the bind
 * slots and the cursor offsets have to change together. The id is a primitive and is therefore
 * always written, and after an insert updateKeyAfterInsert copies the row id back into the entity.
 */
package com.belbelor.faslinkX2.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.belbelor.faslinkX2.model.LiveDataReport;

// In the form that greenDAO 3.3.0 generates (written by hand, from the entity's fields).
/** 
 * DAO for table "LIVE_DATA_REPORT".
*/
public class LiveDataReportDao extends AbstractDao<LiveDataReport, Long> {

    public static final String TABLENAME = "LIVE_DATA_REPORT";

    /**
     * Properties of entity LiveDataReport.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id and Time are primitive longs, so their columns are declared NOT NULL and are always
         * bound; every other column is text and may be null.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Vin = new Property(1, String.class, "vin", false, "VIN");
        public final static Property Model = new Property(2, String.class, "model", false, "MODEL");
        public final static Property Make = new Property(3, String.class, "make", false, "MAKE");
        public final static Property Year = new Property(4, String.class, "year", false, "YEAR");
        public final static Property Time = new Property(5, long.class, "time", false, "TIME");
        public final static Property Live = new Property(6, String.class, "live", false, "LIVE");
    }


    public LiveDataReportDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS lets the create statement run when the table is already present without
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LIVE_DATA_REPORT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"VIN\" TEXT," + // 1: vin
                "\"MODEL\" TEXT," + // 2: model
                "\"MAKE\" TEXT," + // 3: make
                "\"YEAR\" TEXT," + // 4: year
                "\"TIME\" INTEGER NOT NULL ," + // 5: time
                "\"LIVE\" TEXT);"); // 6: live
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS the drop fails when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LIVE_DATA_REPORT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LiveDataReport entity) {
        // The statement is reused across entities; clearing it makes each null text field come out
        // as NULL rather than as the previous entity's value.
        stmt.clearBindings();
        // The id is bound even when it is 0, so an insert stores the entity's own id instead of
        // letting SQLite choose one, and a second insert with the same id conflicts with the
        // primary key.
        stmt.bindLong(1, entity.getId());
 
        String vin = entity.getVin();
        // Example: a null vin leaves slot 2 unbound, the row stores NULL, and readEntity's isNull
        // check turns it back into null.
        if (vin != null) {
            stmt.bindString(2, vin);
        }
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(3, model);
        }
 
        String make = entity.getMake();
        if (make != null) {
            stmt.bindString(4, make);
        }
 
        String year = entity.getYear();
        if (year != null) {
            stmt.bindString(5, year);
        }
        // Time has no null case; an unset time of 0 is stored as 0.
        stmt.bindLong(6, entity.getTime());
 
        String live = entity.getLive();
        if (live != null) {
            stmt.bindString(7, live);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LiveDataReport entity) {
        // Must stay in step with the DatabaseStatement form: the same slots in the same order.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String vin = entity.getVin();
        if (vin != null) {
            stmt.bindString(2, vin);
        }
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(3, model);
        }
 
        String make = entity.getMake();
        if (make != null) {
            stmt.bindString(4, make);
        }
 
        String year = entity.getYear();
        if (year != null) {
            stmt.bindString(5, year);
        }
        stmt.bindLong(6, entity.getTime());
 
        String live = entity.getLive();
        if (live != null) {
            stmt.bindString(7, live);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column is NOT NULL, so it is read without a null check.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public LiveDataReport readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order from offset+0 to offset+6; a row read as
        // part of a wider query starts at a nonzero offset.
        LiveDataReport entity = new LiveDataReport( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // vin
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // model
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // make
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // year
            cursor.getLong(offset + 5), // time
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // live
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LiveDataReport entity, int offset) {
        // Overwrites every field of an existing entity in place from the row at offset.
        entity.setId(cursor.getLong(offset + 0));
        entity.setVin(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setModel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMake(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setYear(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTime(cursor.getLong(offset + 5));
        entity.setLive(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(LiveDataReport entity, long rowId) {
        // Stores the row id SQLite reports, which equals the bound id whenever one was given.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LiveDataReport entity) {
        // A null entity yields null; otherwise the id, which is never null and may be 0.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LiveDataReport entity) {
        // Throws for every entity, since a primitive id has no null state to test.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
