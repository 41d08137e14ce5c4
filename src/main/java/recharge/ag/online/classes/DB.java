/*
 * Wraps an SQLite database that starts as a prebuilt file in the app's assets and holds an
 * operator table. Each constructor runs initialize, which records the shared directory path and
 * builds a DBHelper. With backup support on, it also opens the database or copies it in from
 * assets. The query helpers all go through getSqliteDB, so sqdb must have been set by open or
 * createorUpgradeDatabse first. The static backUp and restore methods copy the main file to and
 * from a sibling backup file, linked through the static hasBackUp flag.
 */
package recharge.ag.online.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Set;

public class DB {

    /**
     * This field is static and is rewritten by every initialize call. backUp and restore build
     * their file paths from it, so a DB must be constructed before either is called.
     */
    public static String _DB_PATH;
    public static String _DB_BAK_NAME = "multi_backup.sqlite";

    public static String _DB_NAME = "multi_db.sqlite";

    private SQLiteDatabase sqdb;
    private Context _context;

    private DBHelper helper;

    /**
     * This version is handed to DBHelper. Opening a file stored with an older version runs
     * onUpgrade, which handles only the 1 to 3 and 2 to 3 steps.
     */
    private static int _DB_VERSION = 3;

    public DB(Context ctx) {

        initialize(ctx, _DB_NAME, true);

    }

    public DB(Context ctx, boolean isBackUpSupport) {

        initialize(ctx, _DB_NAME, isBackUpSupport);

    }

    public DB(Context ctx, String name, boolean isBackUpSupport) {

        initialize(ctx, name, isBackUpSupport);

    }

    private DBListener dbListener;

    private void initialize(Context ctx, String dBname, boolean isBackUpSupport) {
        _context = ctx;
        // The path is built from the package name. On Android P and later, checkDataBase asks the
        // context for the real path instead.
        _DB_PATH = "/data/data/" + ctx.getPackageName() + "/databases/";
        // The helper opens dBname, but the existence check and asset copy in
        // createorUpgradeDatabse always use _DB_NAME.
        helper = new DBHelper(_context, dBname, null, _DB_VERSION);
        // Without backup support nothing is opened here, and sqdb stays null until open is called.
        if (isBackUpSupport)
            createorUpgradeDatabse();
    }

    /**
     * This only drops references and does not close sqdb, so close must be called before it to
     * release the connection.
     */
    public void clear() {
        _context = null;
        sqdb = null;
        helper = null;
        dbListener = null;
    }

    public void setDBListener(DBListener dbListener) {
        this.dbListener = dbListener;
    }

    public void open() {
        // getWritableDatabase runs onCreate for a new file, or onUpgrade when the stored version
        // is below _DB_VERSION.
        sqdb = helper.getWritableDatabase();
    }

    public void close() {
        if (sqdb != null && sqdb.isOpen()) {
            sqdb.close();
        }
    }

    public SQLiteDatabase getSqliteDB() {
        return sqdb;
    }

    private static boolean hasBackUp = false;

    /**
     * Returns true and sets hasBackUp only when the original file exists and the copy finishes. A
     * missing original or an IOException yields false.
     */
    public static boolean backUp(Context con) {

        Log.d("Back Up Called", "");

        File xpcFileOriginal = new File(_DB_PATH, _DB_NAME);
        File xpcFileBackup = new File(_DB_PATH, _DB_BAK_NAME);

        if (xpcFileOriginal.exists()) {

            try {
                // Any earlier backup is removed first, then an empty file is created and filled
                // byte for byte from the original.
                con.deleteDatabase(_DB_BAK_NAME);
                xpcFileBackup.createNewFile();

                copyDataBase(xpcFileOriginal, xpcFileBackup);

                hasBackUp = true;
                return true;

            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * The method is synchronized so two restores cannot interleave their delete-then-copy steps on
     * the same files.
     */
    public static synchronized boolean restore(Context con) {

        File xpcFileOriginal = new File(_DB_PATH, _DB_NAME);

        File xpcFileBackup = new File(_DB_PATH, _DB_BAK_NAME);
        boolean status = false;

        // Both the backup file and the in-memory flag are required. The flag is set only by a
        // successful backUp in this process, so a backup file left from an earlier run is not
        // restored.
        if (xpcFileBackup.exists() && hasBackUp) {

            // The live database is deleted through the context before the backup bytes are copied
            // over a freshly created file.
            con.deleteDatabase(_DB_NAME);
            try {
                xpcFileOriginal.createNewFile();
                copyDataBase(xpcFileBackup, xpcFileOriginal);
            } catch (IOException e) {
                e.printStackTrace();
            }

            hasBackUp = true;
            status = true;
            // The flag ends false, so each restore needs a new backUp before another restore can
            // succeed.
            hasBackUp = false;

            Log.d("FIle name ", "src " + xpcFileBackup.getName() + "  BC" + xpcFileOriginal.getName());
            Log.d("CheckDB", "main" + xpcFileBackup.exists() + "    BC" + xpcFileOriginal.exists());

        }

        Log.d("Restore Completed", "***********");

        return status;

    }

    /**
     * Opens the database, copying it in from assets when no readable file exists.
     */
    public void createorUpgradeDatabse() {

        boolean dbExists = checkDataBase();
        Log.d("ash_db", "Database Existence === " + dbExists);
        if (!dbExists) {
            try {
                // On a fresh install, getWritableDatabase creates the databases directory and an
                // empty file, so the asset copy below has a place to write. Failures in either
                // step are only logged.
                this.sqdb = this.helper.getWritableDatabase();

            } catch (SQLException sqle) {
                Log.d("ash_exp", sqle.getMessage() + " at open(database not open for writing)");
            }
            try {
                copyDataBase();
                Log.d("ash_db", "Database Copied");
            } catch (IOException ioe) {
                Log.d("ash_exp", ioe.getMessage() + " at open (Database not Copied)");
            }
        } else {
            // When the file already exists it is simply opened, which lets onUpgrade add any
            // missing columns.
            sqdb = helper.getWritableDatabase();
        }
    }

    /**
     * From Android P the real path is taken from the context, since the hardcoded data/data path
     * may not match; asking for the path does not create the database.
     */
    private boolean checkDataBase() {
        // Returns true only when the file exists, is not a directory, and opens without an
        // SQLiteException. The probe handle is closed straight away.
        SQLiteDatabase checkDB = null;
        String path = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                path = _context.getDatabasePath(_DB_NAME).getPath();
            }else {
                path = _DB_PATH + _DB_NAME;
            }
            File file = new File(path);
            if (file.exists() && !file.isDirectory()) {
                checkDB = SQLiteDatabase.openDatabase(path, null,
                        SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            }
        } catch (SQLiteException sqlE) {
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null ? true : false;
    }

    /**
     * Copies the asset named _DB_NAME over _DB_PATH + _DB_NAME in 10240-byte chunks until read
     * returns -1. For example, a 25000-byte asset is written as 10240, 10240 and 4520 bytes.
     */
    private void copyDataBase() throws IOException {
        InputStream mIp = _context.getAssets().open(_DB_NAME);
        OutputStream mOp = new FileOutputStream(_DB_PATH + _DB_NAME);
        byte[] buffer = new byte[10240];
        int length = -1;
        while ((length = mIp.read(buffer)) > 0) {
            mOp.write(buffer, 0, length);
        }
        mOp.flush();
        mOp.close();
        mIp.close();

    }

    // ------------------------- RESTORE & BACKUP -----------------

    private static void copyDataBase(File xpcFileSrc, File xpcFileDes) throws IOException {
        // Open your local db as the input stream
        // transfer bytes from the inputfile to the outputfile

        InputStream mIp = new FileInputStream(xpcFileSrc);
        // This is the same chunked loop as the asset copy, but between two files. The destination
        // is truncated and fully overwritten.
        OutputStream mOp = new FileOutputStream(xpcFileDes);
        byte[] buffer = new byte[10240];
        int length = -1;
        while ((length = mIp.read(buffer)) > 0) {
            mOp.write(buffer, 0, length);
        }
        mOp.flush();
        mOp.close();
        mIp.close();

    }

    // ---------------------------------------------------------------

    class DBHelper extends SQLiteOpenHelper {

        /**
         * The helper is bound to a name and version, and creates or upgrades that file on first
         * writable open.
         */
        public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // Creates the operator table with six columns named from Table.Name. Any SQL error
                // is swallowed.
                String sql = "CREATE TABLE operator(" + Table.Name.operatorId + " INTEGER, " + Table.Name.operatorName + " VARCHAR, " + Table.Name.serviceName + " VARCHAR, " + Table.Name.imgUrl + " VARCHAR, " + Table.Name.operatorCode + " VARCHAR, " + Table.Name.instantPayCode + " VARCHAR);";
                db.execSQL(sql);
            } catch (Exception e) {
            }

        }

        private void insertAnyInitialRecords(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Only these exact version pairs are handled. A version-1 file gains both columns and
            // a version-2 file gains only instantPayCode. Any other pair, such as 1 to 2, changes
            // nothing.
            if (oldVersion == 2 && newVersion == 3) {
                db.execSQL("ALTER TABLE operator ADD Column instantPayCode VARCHAR");
            }
            if (oldVersion == 1 && newVersion == 3) {
                db.execSQL("ALTER TABLE operator ADD Column operatorCode VARCHAR");
                db.execSQL("ALTER TABLE operator ADD Column instantPayCode VARCHAR");
            }
        }

    }
    /**
     * Holds the table and column names that onCreate uses to build the schema.
     */
    public static class Table {
        public static class Name {
            public static final String operator = "operator";
            public static String operatorId = "operatorId";
            public static String operatorName = "operatorName";
            public static String serviceName = "serviceName";
            public static String imgUrl = "imgUrl";
            public static String operatorCode = "operatorCode";
            public static String instantPayCode = "instantPayCode";
        }
    }
    /**
     * Callback type held by setDBListener, carrying a caller-chosen request code with the
     * resulting cursor.
     */
    public interface DBListener {
        void onDataFetchedSucessfully(int requestCode, Cursor cursor);
    }

    // ---------------Query Methods------------------------

    public void clear(String tableName, String clause) {
        // The clause is appended raw after "where". For example, "serviceName='x'" gives "delete
        // from operator where serviceName='x'". A null clause empties the table, like truncate.
        getSqliteDB().execSQL(
                "delete from " + tableName
                        + (clause == null ? "" : (" where " + clause)));
    }

    public void autoInsertUpdate(String table, HashMap<String, String> map,
                                 String where, String[] whereArgs) {

        Log.e("autoInsertUpdate", " where " + where);
        Log.e("autoInsertUpdate", " values " + map);

        // The row is updated only when where is non-null and isRecordExist returns a non-zero
        // value. Otherwise, including a null where, a new row is inserted.
        if (where != null && isRecordExist(table, where, whereArgs) != 0) {

            if (table.equalsIgnoreCase("sg_users")) {
                Log.e("updated", " Updated to database.................................");
            }

            update(table, map, where, whereArgs);
            Log.e("update", " where " + where);
            Log.e("update", " where " + map);

        } else {

            if (table.equalsIgnoreCase("sg_users")) {
                Log.e("updated", " added to database.................................");
            }

            insert(table, map);
            Log.e("insert", " where " + where);
            Log.e("insert", " where " + map);

        }
    }

    /**
     * Checks Whether Record Exit
     */
    public int isRecordExist(String table, String where, String[] whereArgs) {
        Log.e("isRecordExist", "tableName " + table + " where " + where);

        // A null column list selects every column, so getInt(0) reads the table's first column of
        // the first matching row. In operator that is operatorId: a match with id 5 returns 5, and
        // no match returns 0.
        Cursor xpcCursor = getSqliteDB().query(table, null, where, whereArgs,
                null, null, null);

        int status = 0;

        if (xpcCursor.getCount() > 0) {
            xpcCursor.moveToNext();
            status = xpcCursor.getInt(0);
        }

        xpcCursor.close();

        Log.e("isRecordExist", "status " + status);

        return status;
    }

    /**
     * Checks Whether Record Exit
     */
    public int isRecordExist(String sql, String[] selectionArgs) {
        // This works the same way on raw SQL, so a query such as SELECT COUNT(*) returns the
        // count, while selecting a plain column returns that row's value.
        Cursor xpcCursor = getSqliteDB().rawQuery(sql, selectionArgs);
        int status = 0;

        if (xpcCursor.getCount() > 0) {
            xpcCursor.moveToNext();
            status = xpcCursor.getInt(0);
        }

        xpcCursor.close();

        return status;
    }

    /**
     * Insert Data to table
     */
    public long insert(String table, HashMap<String, String> values) {
        ContentValues contentValues = createContentValues(values);
        Log.d("Inserting data ", contentValues.toString());
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return getSqliteDB().insert(table, null, contentValues);
    }

    /**
     * Update Data in table
     */
    public int update(String table, HashMap<String, String> values,
                      String where, String[] whereArgs) {
        ContentValues contentValues = createContentValues(values);
        Log.v("UPDATING", contentValues.toString());
        // Returns the number of rows changed. A where that matches nothing gives 0.
        return getSqliteDB().update(table, contentValues, where, whereArgs);
    }

    /**
     * Deletes Rows
     *
     * @param table     name of the table
     * @param whereArgs selection arg
     * @param where     where clause
     */
    public int delete(String table, String where, String[] whereArgs) {
        return getSqliteDB().delete(table, where, whereArgs);
    }

    public void truncate(String table_name) {
        Log.v("truncate", table_name);
        getSqliteDB().execSQL("delete from " + table_name);
    }


    public Cursor findCursor(String query, String[] selection) {

        Log.d("SQL STRING IS", "" + query);
        return getSqliteDB().rawQuery(query, selection);

    }

    public int getMaxValue(String tableName, String column, String whereClause) {
        int value = 0;

        // Table, column and where text are joined straight into the SQL. The value stays 0 if the
        // cursor yields no row.
        String query = "SELECT MAX(" + column + ") FROM " + tableName;
        if (whereClause != null)
            query += " WHERE " + whereClause;

        Cursor crsr = findCursor(query, null);

        if (crsr.moveToNext())
            value = crsr.getInt(0);
        return value;
    }

    public int getMinValue(String tableName, String column, String whereClause) {
        int value = 0;

        String query = "SELECT MIN(" + column + ") FROM " + tableName;
        if (whereClause != null)
            query += " WHERE " + whereClause;

        Cursor crsr = findCursor(query, null);

        if (crsr.moveToNext())
            value = crsr.getInt(0);
        return value;
    }

    public int getCount(String tableName, String whereClause) {
        int value = 0;

        // The aggregate returns a single row, so value becomes the count. For example, 12 matching
        // rows give 12.
        String query = "SELECT COUNT(*) FROM " + tableName;
        if (whereClause != null)
            query += " WHERE " + whereClause;

        Cursor crsr = findCursor(query, null);

        if (crsr.moveToNext())
            value = crsr.getInt(0);
        return value;
    }

    public Cursor findCursor(String table, String clause,
                             String[] selectionArgs, String suffix) {
        // Builds "select * from table", then " where clause" and " suffix" when they are non-null.
        // For example, suffix "order by operatorName" sorts the rows.
        String query = "select * " + " from " + table
                + (clause == null ? "" : (" where " + clause))
                + (suffix == null ? "" : (" " + suffix));
        Log.d("Find Cursor Query == ", "" + query);
        return findCursor(query, selectionArgs);
    }


    /**
     * The first argument is the table after from, and clause is added
     * without a where, so it can hold joins.
     */
    public Cursor findCursorNoWhere(String table, String clause,
                                    String[] selectionArgs, String suffix) {
        String query = "select * " + " from " + table
                + (clause == null ? "" : (" " + clause))
                + (suffix == null ? "" : (" " + suffix));
        Log.d("Find Cursor Query == ", "" + query);
        return findCursor(query, selectionArgs);
    }

    private ContentValues createContentValues(HashMap<String, String> hMap) {
        // Every value is put as a String, so each column receives text regardless of its declared
        // type. Keys are iterated from an array copy of the key set.
        ContentValues values = new ContentValues();
        Set<String> keySet = hMap.keySet();
        for (String key : keySet.toArray(new String[]{})) {
            values.put(key, hMap.get(key));
        }
        return values;
    }


    /**
     * A static variant of the asset copy that writes to any destination file and needs no DB
     * instance.
     */
    public static void copyDBFromAssets(Context context, File xpcFileDes) throws IOException {
        // Open your local db as the input stream
        // transfer bytes from the inputfile to the outputfile

        InputStream mIp = context.getAssets().open(_DB_NAME);
        OutputStream mOp = new FileOutputStream(xpcFileDes);
        byte[] buffer = new byte[10240];
        int length = -1;
        while ((length = mIp.read(buffer)) > 0) {
            mOp.write(buffer, 0, length);
        }
        mOp.flush();
        mOp.close();
        mIp.close();

    }


}
