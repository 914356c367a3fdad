/*
 * Maps CmdInfo objects to rows of the CMD_INFO table for greenDAO. createTable and dropTable
 * manage the table, the two bindValues overloads write an entity's nineteen fields into a
 * statement, and the two readEntity methods turn a cursor row back into fields. All of them depend
 * on one column order, the ordinals in Properties: bind position is ordinal + 1 and cursor column
 * is offset + ordinal. Adding or moving a column means changing each of these places together.
 * Wrapper fields that are null are stored as SQL NULL and read back as null.
 */
package com.belbelor.faslinkX2.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.belbelor.faslinkX2.model.CmdInfo;

// In the form that greenDAO 3.3.0 generates (written by hand, from the entity's fields).
/** 
 * DAO for table "CMD_INFO".
*/
public class CmdInfoDao extends AbstractDao<CmdInfo, Long> {

    /**
     * The same name is also written literally in createTable and dropTable, so a rename has to
     * change all three.
     */
    public static final String TABLENAME = "CMD_INFO";

    /**
     * Properties of entity CmdInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, field name, whether it is the primary key,
         * and column name. The ordinal is the column's place in createTable, and one more than its
         * bind position is not used: bind position is ordinal + 1, e.g. Pid has ordinal 1 and
         * binds at 2. Only Id is the primary key, stored in the "_id" column.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Pid = new Property(1, String.class, "pid", false, "PID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Shorthand = new Property(3, String.class, "shorthand", false, "SHORTHAND");
        public final static Property Unit = new Property(4, String.class, "unit", false, "UNIT");
        /**
         * Integer and Boolean types here, unlike Id's primitive long, let these columns hold null.
         */
        public final static Property UnitChoose = new Property(5, Integer.class, "unitChoose", false, "UNIT_CHOOSE");
        public final static Property Min = new Property(6, String.class, "min", false, "MIN");
        public final static Property Max = new Property(7, String.class, "max", false, "MAX");
        public final static Property CustomizeRange = new Property(8, Boolean.class, "customizeRange", false, "CUSTOMIZE_RANGE");
        public final static Property CustomMin = new Property(9, String.class, "customMin", false, "CUSTOM_MIN");
        public final static Property CustomMax = new Property(10, String.class, "customMax", false, "CUSTOM_MAX");
        public final static Property Type = new Property(11, Integer.class, "type", false, "TYPE");
        public final static Property TypeChoose = new Property(12, Integer.class, "typeChoose", false, "TYPE_CHOOSE");
        public final static Property Color = new Property(13, Integer.class, "color", false, "COLOR");
        public final static Property Checked = new Property(14, Boolean.class, "checked", false, "CHECKED");
        public final static Property MenuType = new Property(15, Integer.class, "menuType", false, "MENU_TYPE");
        public final static Property HasChild = new Property(16, Boolean.class, "hasChild", false, "HAS_CHILD");
        public final static Property MetricDecimal = new Property(17, Integer.class, "metricDecimal", false, "METRIC_DECIMAL");
        public final static Property ImperialDecimal = new Property(18, Integer.class, "imperialDecimal", false, "IMPERIAL_DECIMAL");
    }


    /**
     * The config is the one DaoMaster builds when it registers this class and passes on through
     * its daoConfigMap.
     */
    public CmdInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS "CMD_INFO", which
        // does nothing when the table is already there. With false, SQLite raises an error in that
        // case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" as INTEGER PRIMARY KEY makes the id SQLite's rowid. Boolean fields use INTEGER
        // columns holding 0 or 1. The column order here fixes every ordinal in Properties and
        // every bind position and cursor offset below.
        db.execSQL("CREATE TABLE " + constraint + "\"CMD_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"PID\" TEXT," + // 1: pid
                "\"NAME\" TEXT," + // 2: name
                "\"SHORTHAND\" TEXT," + // 3: shorthand
                "\"UNIT\" TEXT," + // 4: unit
                "\"UNIT_CHOOSE\" INTEGER," + // 5: unitChoose
                "\"MIN\" TEXT," + // 6: min
                "\"MAX\" TEXT," + // 7: max
                "\"CUSTOMIZE_RANGE\" INTEGER," + // 8: customizeRange
                "\"CUSTOM_MIN\" TEXT," + // 9: customMin
                "\"CUSTOM_MAX\" TEXT," + // 10: customMax
                "\"TYPE\" INTEGER," + // 11: type
                "\"TYPE_CHOOSE\" INTEGER," + // 12: typeChoose
                "\"COLOR\" INTEGER," + // 13: color
                "\"CHECKED\" INTEGER," + // 14: checked
                "\"MENU_TYPE\" INTEGER," + // 15: menuType
                "\"HAS_CHILD\" INTEGER," + // 16: hasChild
                "\"METRIC_DECIMAL\" INTEGER," + // 17: metricDecimal
                "\"IMPERIAL_DECIMAL\" INTEGER);"); // 18: imperialDecimal
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes SQLite raise an error.
        // DaoMaster's upgrade path passes true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CMD_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Writes the entity into a statement whose parameters follow the createTable column order.
     * Parameters are 1-based, so each field binds at its ordinal + 1.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CmdInfo entity) {
        // The same compiled statement can be used for many entities. Clearing first resets every
        // parameter to NULL. Without it, a field that is null now would keep the value bound for
        // the previous entity.
        stmt.clearBindings();
        // The id is a primitive long, so it is bound every time, with whatever value the entity
        // holds.
        stmt.bindLong(1, entity.getId());
 
        String pid = entity.getPid();
        // Each optional field is bound only when non-null. Skipping it leaves the NULL set by
        // clearBindings, e.g. a CmdInfo with no pid stores NULL in the PID column.
        if (pid != null) {
            stmt.bindString(2, pid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String shorthand = entity.getShorthand();
        if (shorthand != null) {
            stmt.bindString(4, shorthand);
        }
 
        String unit = entity.getUnit();
        if (unit != null) {
            stmt.bindString(5, unit);
        }
 
        Integer unitChoose = entity.getUnitChoose();
        if (unitChoose != null) {
            stmt.bindLong(6, unitChoose);
        }
 
        String min = entity.getMin();
        if (min != null) {
            stmt.bindString(7, min);
        }
 
        String max = entity.getMax();
        if (max != null) {
            stmt.bindString(8, max);
        }
 
        Boolean customizeRange = entity.getCustomizeRange();
        if (customizeRange != null) {
            // SQLite has no boolean type, so true is stored as 1, false as 0, and null stays NULL.
            // readEntity turns these back with getShort != 0.
            stmt.bindLong(9, customizeRange ? 1L: 0L);
        }
 
        String customMin = entity.getCustomMin();
        if (customMin != null) {
            stmt.bindString(10, customMin);
        }
 
        String customMax = entity.getCustomMax();
        if (customMax != null) {
            stmt.bindString(11, customMax);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(12, type);
        }
 
        Integer typeChoose = entity.getTypeChoose();
        if (typeChoose != null) {
            stmt.bindLong(13, typeChoose);
        }
 
        Integer color = entity.getColor();
        if (color != null) {
            stmt.bindLong(14, color);
        }
 
        Boolean checked = entity.getChecked();
        if (checked != null) {
            stmt.bindLong(15, checked ? 1L: 0L);
        }
 
        Integer menuType = entity.getMenuType();
        if (menuType != null) {
            stmt.bindLong(16, menuType);
        }
 
        Boolean hasChild = entity.getHasChild();
        if (hasChild != null) {
            stmt.bindLong(17, hasChild ? 1L: 0L);
        }
 
        Integer metricDecimal = entity.getMetricDecimal();
        if (metricDecimal != null) {
            stmt.bindLong(18, metricDecimal);
        }
 
        Integer imperialDecimal = entity.getImperialDecimal();
        if (imperialDecimal != null) {
            // Position 19 is the last column, IMPERIAL_DECIMAL, ordinal 18. A new column would
            // bind at 20.
            stmt.bindLong(19, imperialDecimal);
        }
    }

    /**
     * Same bindings as the overload above, but for Android's own SQLiteStatement. The two must
     * stay identical in positions and null handling, or a row would be stored differently
     * depending on which statement type greenDAO uses.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CmdInfo entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(2, pid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String shorthand = entity.getShorthand();
        if (shorthand != null) {
            stmt.bindString(4, shorthand);
        }
 
        String unit = entity.getUnit();
        if (unit != null) {
            stmt.bindString(5, unit);
        }
 
        Integer unitChoose = entity.getUnitChoose();
        if (unitChoose != null) {
            stmt.bindLong(6, unitChoose);
        }
 
        String min = entity.getMin();
        if (min != null) {
            stmt.bindString(7, min);
        }
 
        String max = entity.getMax();
        if (max != null) {
            stmt.bindString(8, max);
        }
 
        Boolean customizeRange = entity.getCustomizeRange();
        if (customizeRange != null) {
            stmt.bindLong(9, customizeRange ? 1L: 0L);
        }
 
        String customMin = entity.getCustomMin();
        if (customMin != null) {
            stmt.bindString(10, customMin);
        }
 
        String customMax = entity.getCustomMax();
        if (customMax != null) {
            stmt.bindString(11, customMax);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(12, type);
        }
 
        Integer typeChoose = entity.getTypeChoose();
        if (typeChoose != null) {
            stmt.bindLong(13, typeChoose);
        }
 
        Integer color = entity.getColor();
        if (color != null) {
            stmt.bindLong(14, color);
        }
 
        Boolean checked = entity.getChecked();
        if (checked != null) {
            stmt.bindLong(15, checked ? 1L: 0L);
        }
 
        Integer menuType = entity.getMenuType();
        if (menuType != null) {
            stmt.bindLong(16, menuType);
        }
 
        Boolean hasChild = entity.getHasChild();
        if (hasChild != null) {
            stmt.bindLong(17, hasChild ? 1L: 0L);
        }
 
        Integer metricDecimal = entity.getMetricDecimal();
        if (metricDecimal != null) {
            stmt.bindLong(18, metricDecimal);
        }
 
        Integer imperialDecimal = entity.getImperialDecimal();
        if (imperialDecimal != null) {
            stmt.bindLong(19, imperialDecimal);
        }
    }

    /**
     * "_id" is the first of the entity's columns, so the key sits at the cursor's offset itself.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /**
     * Reads columns in createTable order starting at offset, so the entity can also be read from a
     * cursor that has other columns before its own. Each nullable column is checked with isNull
     * first, because getInt, getShort or getString on a NULL column would not give null. The
     * constructor arguments follow the same order as the columns.
     */
    @Override
    public CmdInfo readEntity(Cursor cursor, int offset) {
        CmdInfo entity = new CmdInfo( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // shorthand
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // unit
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // unitChoose
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // min
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // max
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // customizeRange
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // customMin
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // customMax
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // type
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // typeChoose
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // color
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // checked
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // menuType
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // hasChild
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // metricDecimal
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18) // imperialDecimal
        );
        return entity;
    }
     
    /**
     * Fills an existing object in place from the same columns as the other readEntity, instead of
     * building a new one. Every field is overwritten, including with null where the column is
     * NULL.
     */
    @Override
    public void readEntity(Cursor cursor, CmdInfo entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setPid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setShorthand(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUnit(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUnitChoose(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setMin(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMax(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCustomizeRange(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setCustomMin(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCustomMax(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setType(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setTypeChoose(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setColor(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setChecked(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setMenuType(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setHasChild(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setMetricDecimal(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setImperialDecimal(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
     }
    
    /**
     * Because "_id" is an INTEGER PRIMARY KEY, it is the rowid SQLite returns after an insert. The
     * entity takes that value and it is also returned as the key, e.g. rowId 42 sets id 42.
     */
    @Override
    protected final Long updateKeyAfterInsert(CmdInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity gives a null key. Otherwise the primitive id is boxed into a Long.
     */
    @Override
    public Long getKey(CmdInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * The id is a primitive long, so every entity holds some value and whether it has a key cannot
     * be told from it. Asking throws instead.
     */
    @Override
    public boolean hasKey(CmdInfo entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /**
     * Returning true lets greenDAO run UPDATE statements for CmdInfo rows, which find the row
     * through getKey.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
