/*
 * Describes the REPORT table of stored reports. Properties gives one Property per column, numbered
 * in column order, and createTable writes the matching CREATE TABLE statement. The provider uses
 * the table name and createTable. Rows are inserted with ContentValues keyed by the column names,
 * so the name strings in Properties and in the SQL must stay identical.
 */
package sk.obdevik.pad.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.Property;

/**
 * The REPORT table: one row a stored report, with its twelve category flags (1 when set), time in
 * epoch milliseconds, address and first picture.
 */
public class ReportDao {

    /**
     * The provider passes this name to every query and insert, and createTable uses it as the
     * table name.
     */
    public static final String TABLENAME = "REPORT";

    /**
     * Each Property takes an ordinal, a Java type, a property name, a primary-key flag and a
     * column name. The ordinals run from 0 to 16 with no gaps, in the same order as the columns in
     * createTable.
     */
    public static class Properties {
        /**
         * Only this property is marked as the primary key, and it maps to the _id column that
         * Android cursors and list adapters look for.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The category flags are nullable Integers. A report stores 1 in each category it has and
         * leaves the other columns null, as the list test's inserts do.
         */
        public final static Property CIAROSLEPEC = new Property(1, Integer.class, "ciaroslepec", false, "CIAROSLEPEC");
        public final static Property ZAHRADKAR = new Property(2, Integer.class, "zahradkar", false, "ZAHRADKAR");
        public final static Property SIMULANT = new Property(3, Integer.class, "simulant", false, "SIMULANT");
        public final static Property ZEBRA = new Property(4, Integer.class, "zebra", false, "ZEBRA");
        public final static Property CHODEC = new Property(5, Integer.class, "chodec", false, "CHODEC");
        public final static Property IGNORANT = new Property(6, Integer.class, "ignorant", false, "IGNORANT");
        public final static Property PARKOVAC = new Property(7, Integer.class, "parkovac", false, "PARKOVAC");
        public final static Property BRANKAR = new Property(8, Integer.class, "brankar", false, "BRANKAR");
        public final static Property BLOKER = new Property(9, Integer.class, "bloker", false, "BLOKER");
        public final static Property CESTAR = new Property(10, Integer.class, "cestar", false, "CESTAR");
        public final static Property KRIVAK = new Property(11, Integer.class, "krivak", false, "KRIVAK");
        public final static Property ZASTAVOVAC = new Property(12, Integer.class, "zastavovac", false, "ZASTAVOVAC");
        public final static Property Time = new Property(13, Long.class, "time", false, "TIME");
        public final static Property Street = new Property(14, String.class, "street", false, "STREET");
        public final static Property City = new Property(15, String.class, "city", false, "CITY");
        public final static Property Picture1 = new Property(16, String.class, "picture1", false, "PICTURE1");
    }

    /**
     * The provider's helper calls this with ifNotExists false, so it runs only when the database
     * file is new. On an existing table, the statement fails and execSQL throws.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Names are quoted with single quotes. Because _id is declared INTEGER PRIMARY KEY, SQLite
        // makes it the rowid, so an insert without _id gets the next id.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'_id' INTEGER PRIMARY KEY ," +
                "'CIAROSLEPEC' INTEGER," +
                "'ZAHRADKAR' INTEGER," +
                "'SIMULANT' INTEGER," +
                "'ZEBRA' INTEGER," +
                "'CHODEC' INTEGER," +
                "'IGNORANT' INTEGER," +
                "'PARKOVAC' INTEGER," +
                "'BRANKAR' INTEGER," +
                "'BLOKER' INTEGER," +
                "'CESTAR' INTEGER," +
                "'KRIVAK' INTEGER," +
                "'ZASTAVOVAC' INTEGER," +
                "'TIME' INTEGER," +
                "'STREET' TEXT," +
                "'CITY' TEXT," +
                "'PICTURE1' TEXT);");
    }
}
