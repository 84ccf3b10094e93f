/*
 * Wraps SQLite access for one database file that is copied from the app's assets or downloaded
 * over HTTP into the app's databases directory. initInstance builds the shared instance and fixes
 * the static path. openDataBase then copies the asset if no readable file exists, and keeps a
 * second read-write connection in DB. Most query and write methods go through the helper's own
 * connection, while the four-argument SelectOrderBy uses DB and needs openDataBase to have run.
 * Field and table metadata set by the first constructor drive table creation, Insert and Edit.
 */
package renraria.net.talavattebyan.db;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.pritevo.logApi.logError;

import renraria.net.talavattebyan.R;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.DONUT)
public class DBclass extends SQLiteOpenHelper {
    SQLiteDatabase DB;
    /**
     * Static, so every constructor that takes a dbPath rewrites it for all instances of this
     * class. File paths are built as DBpath + DBname, so it must end with a slash.
     */
    static String DBpath;
    String DBname;
    /**
     * When true, onCreate creates no table. The instance from initInstance passes true, so the
     * file's contents are expected to come from copyDataBase or DownloadDataBase.
     */
    boolean DataExit;
    int Version;
    Context context;
    String TableName;
    /**
     * Only the first constructor sets FieldName and FieldType. onCreate with DataExit false,
     * Insert and Edit read them, and they fail on an instance built by either of the other
     * constructors.
     */
    String[] FieldName;
    String[] FieldType;


    public DBclass(Context context, String name, SQLiteDatabase.CursorFactory factory, String[] fieldname, String[] fieldType, String tableName, boolean Dataexit) {
        // The version comes from the databaseVersion string resource; a value that is not an
        // integer makes Integer.valueOf throw NumberFormatException.
        super(context, name, factory, Integer.valueOf(context.getResources().getString(R.string.databaseVersion)));
        FieldName = fieldname;
        FieldType = fieldType;
        TableName = tableName;
        DataExit = Dataexit;
        this.context = context;
    }

    public DBclass(Context context, String dbPath, String dbName, boolean DataExit, String TableName) {
        super(context, dbName, null, Integer.valueOf(context.getResources().getString(R.string.databaseVersion)));
        this.Version = Integer.valueOf(context.getResources().getString(R.string.databaseVersion));
        this.DataExit = DataExit;
        this.context = context;
        this.TableName = TableName;
        DBname = dbName;
        DBpath = dbPath;
    }

    public DBclass(Context context, String dbPath, String dbName, boolean DataExit) {
        super(context, dbName, null, Integer.valueOf(context.getResources().getString(R.string.databaseVersion)));
        this.Version = Integer.valueOf(context.getResources().getString(R.string.databaseVersion));
        this.DataExit = DataExit;
        this.context = context;
        DBname = dbName;
        DBpath = dbPath;
    }

    /**
     * Null until initInstance runs; getInstatnce returns it as is.
     */
    private static DBclass instance;

    public static DBclass getInstatnce() {
        return instance;
    }

    public Cursor SelectOrderBy(String Sql, String[] CursorFieldName, String OrderByField) {
        Cursor crsr;
        SQLiteDatabase db = getReadableDatabase();
        // distinct is true, so duplicate rows are dropped. Sql is a WHERE clause without bound
        // arguments, and OrderByField is passed unchanged as the ORDER BY text.
        crsr = db.query(true, TableName, CursorFieldName, Sql, null, null, null, OrderByField, null);
        return crsr;
    }

    public void Delete(String tableName, String[] argv, String Sql) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(tableName, Sql, argv);
    }

    public Cursor SelectOrderBy(String TableName, String Sql, String[] CursorFieldName, String OrderByField) {
        Cursor crsr;
        // Reads through DB, which is null until openDataBase runs. The order is descending with a
        // limit of 100, so OrderByField "Id" yields at most 100 distinct rows, highest Id first.
        crsr = DB.query(true, TableName, CursorFieldName, Sql, null, null, null, OrderByField + " " + "DESC", "100");
        return crsr;
    }

    public void DeleteDB() throws Exception {
        // Removes the single file at DBpath + DBname. The result of delete is ignored, so a
        // missing file passes silently.
        File file = new File(DBpath + DBname);
        file.delete();
    }

    @SuppressLint("NewApi")
    public static void initInstance(Context Context) throws Exception {
        if (Build.VERSION.SDK_INT >= 4.2) {

            DBpath = Context.getApplicationInfo().dataDir + "/databases/";

        } else {
            DBpath = "/data/data/" + Context.getPackageName() + "/databases/";
        }
        // The last constructor leaves TableName, FieldName and FieldType null, so this instance
        // suits the methods that take a table name or run on DB.
        instance = new DBclass(Context, DBpath, Context.getString(R.string.database_name), true);
    }

    @Override
    public void onCreate(SQLiteDatabase DB) {
        try {
            // Runs only when the helper creates a new file. For fields {Id, Name} with types
            // {INTEGER, TEXT} on table T, the statement is "CREATE TABLE T(Id INTEGER,Name
            // TEXT);".
            if (!DataExit) {
                String CreateDBQuery = "CREATE TABLE " + TableName;
                // With empty field arrays neither "(" nor ");" is appended. Each column is its name
                // and type, with commas between columns.
                for (int i = 0; i < FieldType.length; i++) {
                    if (i == 0)
                        CreateDBQuery = CreateDBQuery + "(";
                    CreateDBQuery = CreateDBQuery + FieldName[i] + " " + FieldType[i];
                    if (i == FieldType.length - 1)
                        CreateDBQuery = CreateDBQuery + ");";
                    else
                        CreateDBQuery = CreateDBQuery + ",";
                }
                DB.execSQL(CreateDBQuery);
            }
        } catch (Exception ex) {
            // A failing statement is logged and not rethrown, so the helper still records the new
            // version with no table created.
            logError.getInstance().LogError(ex);
        }
    }

    public void createDataBase() throws IOException {
        try {
            boolean dbExist = checkDataBase();
            if (dbExist) {
                //do nothing - database already exist
            } else {
                // Opening and closing through the helper creates the file and its databases
                // directory, so the FileOutputStream in copyDataBase has somewhere to write. The
                // copy then overwrites that file.
                this.getReadableDatabase().close();
                try {
                    copyDataBase();
                } catch (IOException e) {
                    // Error is not an Exception, so it escapes the catch below and reaches the
                    // caller unlogged.
                    throw new Error("Error copying database");
                }
            }
        } catch (Exception ex) {
            logError.getInstance().LogError(ex);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase DB, int arg1, int arg2) {

    }

    public void Insert(String[] StringSql) throws Exception {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues Values = new ContentValues();
        // StringSql holds the row's values, one per field name.
        for (int i = 0; i < FieldType.length; i++) {
            Values.put(FieldName[i], StringSql[i]);
        }
        // The insert result is discarded; SQLiteDatabase.insert reports a failed row with -1
        // rather than by throwing.
        db.insert(TableName, null, Values);
    }

    public long InsertValues(String TableName, ContentValues values) throws Exception {
        SQLiteDatabase db = getReadableDatabase();
        // replace deletes any row that conflicts on a unique constraint before inserting, and
        // returns the new row id, or -1 on error.
        return db.replace(TableName, null, values);
    }

    public Cursor SelectByTable(String table_name, String Sql, String[] CursorFieldName) throws Exception {
        Cursor crsr;
        SQLiteDatabase db = getReadableDatabase();
        // Unlike Select, this query is not distinct, and the table is named by the caller rather
        // than taken from TableName.
        crsr = db.query(table_name, CursorFieldName, Sql, null, null, null, null, null);
        return crsr;
    }

    public Cursor Select(String Sql, String[] CursorFieldName) throws Exception {
        Cursor crsr;
        SQLiteDatabase db = getReadableDatabase();
        crsr = db.query(true, TableName, CursorFieldName, Sql, null, null, null, null, null);
        return crsr;
    }

    public Cursor Select(String Sql, String[] CursorFieldName, String OrderBy) throws Exception {
        Cursor crsr;
        SQLiteDatabase db = getReadableDatabase();
        crsr = db.query(true, TableName, CursorFieldName, Sql, null, null, null, OrderBy, null);
        return crsr;
    }

    public Cursor Select1(String TableName, String Sql, String[] CursorFieldName) {
        Cursor crsr;
        SQLiteDatabase db = getReadableDatabase();
        crsr = db.query(TableName, CursorFieldName, Sql, null, null, null, null, null);
        return crsr;
    }

    public Cursor SelectAlphabetic(String TableName, String Sql, String[] CursorFieldName) {
        Cursor crsr;
        SQLiteDatabase db = getReadableDatabase();
        // Rows are ordered by the FullName column with the UNICODE collator that Android
        // registers, so the table must have that column.
        crsr = db.query(TableName, CursorFieldName, Sql, null, null, null, "FullName COLLATE UNICODE", null);
        return crsr;
    }

    public Cursor Select1(String Sql, String[] CursorFieldName) throws Exception {
        Cursor crsr;
        SQLiteDatabase db = getReadableDatabase();
        crsr = db.query(TableName, CursorFieldName, Sql, null, null, null, null, null);
        return crsr;
    }

    /**
     * StringSql holds the new values, one per field name; Sql is a WHERE clause with no bound
     * arguments, as in Select.
     */
    public void Edit(String[] StringSql, String Sql) throws Exception {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues Values = new ContentValues();
        for (int i = 0; i < FieldType.length; i++) {
            Values.put(FieldName[i], StringSql[i]);
        }
        db.update(TableName, Values, Sql, null);
    }

    public void Delete(String[] StringSql, String Sql) throws Exception {
        SQLiteDatabase db = getWritableDatabase();
        // StringSql supplies the values bound to each ? in Sql, in order.
        db.delete(TableName, Sql, StringSql);
    }

    /**
     * Copies the asset named DBname byte for byte into DBpath + DBname, replacing any file there.
     * read returns -1 at the end of the stream, which stops the loop.
     */
    private void copyDataBase() throws IOException {
        //Open your local db as the input stream
        InputStream myInput = context.getAssets().open(DBname);

        // Path to the just created empty db
        String outFileName = DBpath + DBname;

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    /**
     * A malformed url, or a failure of the download, reaches the caller as an IOException; a
     * download cut off midway leaves a truncated file in place.
     */
    public void DownloadDataBase(String url) throws IOException {
        URL myFileUrl = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw e;
        }

        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            //Open the remote db as the input stream
            InputStream myInput = conn.getInputStream();

            // Path of the local db file
            String outFileName = DBpath + DBname;

            //Open the local db file as the output stream
            OutputStream myOutput = new FileOutputStream(outFileName);

            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            //Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Ensures the file exists, then keeps a second connection in DB, separate from the helper's
     * own.
     */
    public void openDataBase() throws SQLException {
        //Open the database
        try {
            createDataBase();
        } catch (IOException e) {

            e.printStackTrace();
        }

        // Opens the file read-write at the same path the helper uses; an unreadable file makes
        // this throw SQLiteException to the caller.
        DB = SQLiteDatabase.openDatabase(DBpath + DBname, null, SQLiteDatabase.OPEN_READWRITE);

    }

    @Override
    public synchronized void close() {
        // DB is null until openDataBase succeeds, so this check lets close run before that. The
        // helper's own connection is closed afterwards.
        if (DB != null)
            DB.close();
        super.close();
    }

    //check Database Exist
    private boolean checkDataBase() throws Exception {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = DBpath + DBname;
            // If opening throws SQLiteException, checkDB stays null and the file is reported as
            // absent; a successful open is closed again before returning.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            checkDB.getVersion();
        } catch (SQLiteException e) {
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }
}
