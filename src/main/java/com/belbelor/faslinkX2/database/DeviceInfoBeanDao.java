/*
 * Maps DeviceInfoBean objects to rows of a two-column table holding a nullable, auto-incremented
 * id and an address. Writing goes through bindValues, which fills statement slots 1 and 2; reading
 * goes through readKey and the two readEntity forms, which take the same values from cursor
 * columns offset and offset+1. After an insert, updateKeyAfterInsert stores the new row id back in
 * the bean, and hasKey tests whether a bean has an id yet.
 */
package com.belbelor.faslinkX2.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.belbelor.faslinkX2.Bean.DeviceInfoBean;

// In the form that greenDAO 3.3.0 generates (written by hand, from the entity's fields).
/** 
 * DAO for table "DEVICE_INFO_BEAN".
*/
public class DeviceInfoBeanDao extends AbstractDao<DeviceInfoBean, Long> {

    public static final String TABLENAME = "DEVICE_INFO_BEAN";

    /**
     * Properties of entity DeviceInfoBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 and 1 must match the cursor positions read in readEntity and, plus one, the
         * bind slots used in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Address = new Property(1, String.class, "address", false, "ADDRESS");
    }


    public DeviceInfoBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement can run on every open without failing when the table
        // is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_INFO_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ADDRESS\" TEXT);"); // 1: address
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_INFO_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceInfoBean entity) {
        // The statement is reused from one entity to the next, so clearing it stops a value from
        // the previous bean filling a slot that this bean leaves unbound.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 empty, so SQLite picks the key itself; on a new, empty table
        // that key is 1.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(2, address);
        }
    }

    /**
     * Must bind the same slots in the same order as the DatabaseStatement form above, or the two
     * write paths store different rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceInfoBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(2, address);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DeviceInfoBean readEntity(Cursor cursor, int offset) {
        DeviceInfoBean entity = new DeviceInfoBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // address
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DeviceInfoBean entity, int offset) {
        // Overwrites both fields of an existing bean in place from the row at offset, keeping the
        // same object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DeviceInfoBean entity, long rowId) {
        // Example: a bean inserted with a null id into a table whose last assigned row id was 4
        // gets row id 5 here, so getKey and hasKey see it afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DeviceInfoBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DeviceInfoBean entity) {
        // Only a non-null id counts; the method does not look at the database.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
