/*
 * Maps VehicleReport objects to a nine-column table keyed by a primitive long id, with nullable
 * text for vin, model, make, year, info, recall and bulletin and a required integer time.
 * bindValues fills statement slots 1 to 9 in that order, and readKey and both readEntity forms
 * read cursor columns offset to offset+8 in the same order. A new column needs matching edits to
 * Properties, createTable, both bindValues forms and both readEntity forms. After an insert the
 * row id is copied back into the entity by updateKeyAfterInsert.
 */
package com.belbelor.faslinkX2.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.belbelor.faslinkX2.model.VehicleReport;

// In the form that greenDAO 3.3.0 generates (written by hand, from the entity's fields).
/** 
 * DAO for table "VEHICLE_REPORT".
*/
public class VehicleReportDao extends AbstractDao<VehicleReport, Long> {

    public static final String TABLENAME = "VEHICLE_REPORT";

    /**
     * Properties of entity VehicleReport.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals run 0 to 8 and equal the cursor offsets used when reading; bind slots are each
         * ordinal plus one.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Vin = new Property(1, String.class, "vin", false, "VIN");
        public final static Property Model = new Property(2, String.class, "model", false, "MODEL");
        public final static Property Make = new Property(3, String.class, "make", false, "MAKE");
        public final static Property Year = new Property(4, String.class, "year", false, "YEAR");
        public final static Property Time = new Property(5, long.class, "time", false, "TIME");
        /**
         * Info, Recall and Bulletin are the three text columns after TIME, at ordinals 6, 7 and 8.
         */
        public final static Property Info = new Property(6, String.class, "info", false, "INFO");
        public final static Property Recall = new Property(7, String.class, "recall", false, "RECALL");
        public final static Property Bulletin = new Property(8, String.class, "bulletin", false, "BULLETIN");
    }


    public VehicleReportDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS makes repeated creation a no-op when the table is already present.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"VEHICLE_REPORT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"VIN\" TEXT," + // 1: vin
                "\"MODEL\" TEXT," + // 2: model
                "\"MAKE\" TEXT," + // 3: make
                "\"YEAR\" TEXT," + // 4: year
                "\"TIME\" INTEGER NOT NULL ," + // 5: time
                "\"INFO\" TEXT," + // 6: info
                "\"RECALL\" TEXT," + // 7: recall
                "\"BULLETIN\" TEXT);"); // 8: bulletin
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VEHICLE_REPORT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VehicleReport entity) {
        // Statements are reused, so leftover bindings are cleared first; otherwise a null bulletin
        // could carry over from the previous report.
        stmt.clearBindings();
        // The id is bound on every write, even when 0, so inserts keep the entity's own id and a
        // duplicate id conflicts with the primary key.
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
        // Time is a primitive long and the column is NOT NULL, so it is always bound with no null
        // branch.
        stmt.bindLong(6, entity.getTime());
 
        String info = entity.getInfo();
        if (info != null) {
            // Example: info "x", recall null, bulletin "y" bind slots 7 and 9 and leave slot 8
            // unbound, so RECALL stores NULL and is read back as null.
            stmt.bindString(7, info);
        }
 
        String recall = entity.getRecall();
        if (recall != null) {
            stmt.bindString(8, recall);
        }
 
        String bulletin = entity.getBulletin();
        if (bulletin != null) {
            stmt.bindString(9, bulletin);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VehicleReport entity) {
        // Same slots and order as the DatabaseStatement form; a change to one must be made to the
        // other.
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
 
        String info = entity.getInfo();
        if (info != null) {
            stmt.bindString(7, info);
        }
 
        String recall = entity.getRecall();
        if (recall != null) {
            stmt.bindString(8, recall);
        }
 
        String bulletin = entity.getBulletin();
        if (bulletin != null) {
            stmt.bindString(9, bulletin);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column is NOT NULL, so it is read without a null check.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public VehicleReport readEntity(Cursor cursor, int offset) {
        // The constructor takes id, vin, model, make, year, time, info, recall and bulletin from
        // offsets 0 to 8 in that order.
        VehicleReport entity = new VehicleReport( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // vin
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // model
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // make
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // year
            cursor.getLong(offset + 5), // time
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // info
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // recall
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // bulletin
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, VehicleReport entity, int offset) {
        // Overwrites all nine fields of an existing entity from the row at offset.
        entity.setId(cursor.getLong(offset + 0));
        entity.setVin(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setModel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMake(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setYear(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTime(cursor.getLong(offset + 5));
        entity.setInfo(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRecall(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBulletin(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(VehicleReport entity, long rowId) {
        // The reported row id equals the bound id, so the entity's key stays the value it was
        // inserted with.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(VehicleReport entity) {
        // Null only for a null entity; otherwise the primitive id, which may be 0.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VehicleReport entity) {
        // Throws for every call, since a primitive id has no missing state to report.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
