/*
 * Maps ScanReport objects to an eight-column table keyed by a primitive long id, with nullable
 * text for vin, model, make, year, confirmCode and pendingCode and a required integer time.
 * bindValues puts the fields into statement slots 1 to 8, and readKey and the readEntity forms
 * take them back from cursor columns offset to offset+7. The Properties ordinals, the createTable
 * column list, the bind slots and the cursor offsets all follow one order and must be changed as
 * one. After an insert updateKeyAfterInsert writes the row id into the entity.
 */
package com.belbelor.faslinkX2.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.belbelor.faslinkX2.model.ScanReport;

// In the form that greenDAO 3.3.0 generates (written by hand, from the entity's fields).
/** 
 * DAO for table "SCAN_REPORT".
*/
public class ScanReportDao extends AbstractDao<ScanReport, Long> {

    public static final String TABLENAME = "SCAN_REPORT";

    /**
     * Properties of entity ScanReport.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id is flagged as the primary key, and it maps to the _id column; Id and Time are
         * primitives, and the rest are nullable strings.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Vin = new Property(1, String.class, "vin", false, "VIN");
        public final static Property Model = new Property(2, String.class, "model", false, "MODEL");
        public final static Property Make = new Property(3, String.class, "make", false, "MAKE");
        public final static Property Year = new Property(4, String.class, "year", false, "YEAR");
        public final static Property Time = new Property(5, long.class, "time", false, "TIME");
        /**
         * ConfirmCode sits at ordinal 6, read from cursor column offset+6 and bound to slot 7;
         * PendingCode follows one step later.
         */
        public final static Property ConfirmCode = new Property(6, String.class, "confirmCode", false, "CONFIRM_CODE");
        public final static Property PendingCode = new Property(7, String.class, "pendingCode", false, "PENDING_CODE");
    }


    public ScanReportDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the create can be repeated on an existing table without an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SCAN_REPORT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"VIN\" TEXT," + // 1: vin
                "\"MODEL\" TEXT," + // 2: model
                "\"MAKE\" TEXT," + // 3: make
                "\"YEAR\" TEXT," + // 4: year
                "\"TIME\" INTEGER NOT NULL ," + // 5: time
                "\"CONFIRM_CODE\" TEXT," + // 6: confirmCode
                "\"PENDING_CODE\" TEXT);"); // 7: pendingCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false the drop throws when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCAN_REPORT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ScanReport entity) {
        // The cached statement keeps earlier bindings until cleared; without this, a null code
        // would reuse the last report's value.
        stmt.clearBindings();
        // The primitive id is always bound, 0 included, so the stored key is the entity's id, and
        // inserting two reports with the same id conflicts with the primary key.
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
        // Time is never null; it is bound as-is, even when 0.
        stmt.bindLong(6, entity.getTime());
 
        String confirmCode = entity.getConfirmCode();
        if (confirmCode != null) {
            // Example: with confirmCode "A" and pendingCode null, slot 7 gets "A" and slot 8 stays
            // unbound, so the PENDING_CODE column holds NULL.
            stmt.bindString(7, confirmCode);
        }
 
        String pendingCode = entity.getPendingCode();
        if (pendingCode != null) {
            stmt.bindString(8, pendingCode);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ScanReport entity) {
        // Mirrors the DatabaseStatement form slot for slot; the two must not drift apart.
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
 
        String confirmCode = entity.getConfirmCode();
        if (confirmCode != null) {
            stmt.bindString(7, confirmCode);
        }
 
        String pendingCode = entity.getPendingCode();
        if (pendingCode != null) {
            stmt.bindString(8, pendingCode);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No null check is needed because the key column is NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public ScanReport readEntity(Cursor cursor, int offset) {
        // Arguments must stay in constructor order: id, vin, model, make, year, time, confirmCode,
        // pendingCode, at offsets 0 to 7.
        ScanReport entity = new ScanReport( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // vin
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // model
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // make
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // year
            cursor.getLong(offset + 5), // time
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // confirmCode
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // pendingCode
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ScanReport entity, int offset) {
        // Refills an existing entity from the row at offset instead of creating a new one.
        entity.setId(cursor.getLong(offset + 0));
        entity.setVin(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setModel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMake(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setYear(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTime(cursor.getLong(offset + 5));
        entity.setConfirmCode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPendingCode(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ScanReport entity, long rowId) {
        // The row id SQLite reports matches the bound id, so the entity keeps the key it was
        // inserted with.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ScanReport entity) {
        // Returns null only for a null entity; a real report always has an id, possibly 0.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ScanReport entity) {
        // Throws unconditionally; a primitive id cannot be tested for a missing key.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
