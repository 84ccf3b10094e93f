/*
 * Implements the same file-backed SQLite helper pattern for the favorites database, named by the
 * database_favorite_name resource, with its own static path and instance. Many methods catch
 * exceptions and pass them to logError instead of throwing, so callers see unchanged state rather
 * than a failure. openDataBase copies the asset if no readable file exists, then keeps a
 * read-write connection in DB. Select(TableName, ...), SelectOrderBy and Select1 read from DB
 * directly, while the other methods use the helper's own connection. CreateNewTable lets callers
 * add tables at run time, because onCreate makes none for the shared instance.
 */
package renraria.net.talavattebyan.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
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
public class FavoriteDBclass extends SQLiteOpenHelper {
    SQLiteDatabase DB;
    /**
     * Static and separate from the DBpath in DBclass. Each constructor that takes a dbPath
     * overwrites it for all FavoriteDBclass instances.
     */
    static String DBpath;
    String DBname;
    /**
     * True for the shared instance, so onCreate skips table creation, and the contents come from
     * the asset copy, a download or CreateNewTable.
     */
    boolean DataExit;
    int Version;
    Context context;
    String TableName;
    String[] FieldName;
    /**
     * Set only by the first constructor. Insert and Edit loop over FieldType, and log a
     * NullPointerException on instances built by the other constructors.
     */
    String[] FieldType;

    public void CreateNewTable(String CreateDBQuery) {
        SQLiteDatabase db = getWritableDatabase();
        // Runs the given statement as is on the writable helper connection; unlike most methods
        // here, any SQL error propagates to the caller.
        db.execSQL(CreateDBQuery);
    }


    public FavoriteDBclass(Context context, String name,
                           SQLiteDatabase.CursorFactory factory, String[] fieldname,
                           String[] fieldType, String tableName,
                           boolean Dataexit) {
        // Integer.valueOf throws NumberFormatException if the databaseVersion resource is not an
        // integer.
        super(
                context,
                name,
                factory,
                Integer.valueOf(context.getResources().getString(
                        R.string.databaseVersion)));
        FieldName = fieldname;
        FieldType = fieldType;
        TableName = tableName;
        DataExit = Dataexit;
        this.context = context;
    }

    public FavoriteDBclass(Context context, String dbPath, String dbName,
                           boolean DataExit, String TableName) {
        super(context, dbName, null, Integer.valueOf(context.getResources()
                .getString(R.string.databaseVersion)));
        this.Version = Integer.valueOf(context.getResources().getString(
                R.string.databaseVersion));
        this.DataExit = DataExit;
        this.context = context;
        this.TableName = TableName;
        DBname = dbName;
        DBpath = dbPath;
    }

    public FavoriteDBclass(Context context, String dbPath, String dbName,
                           boolean DataExit) {
        super(context, dbName, null, Integer.valueOf(context.getResources()
                .getString(R.string.databaseVersion)));
        this.Version = Integer.valueOf(context.getResources().getString(
                R.string.databaseVersion));
        this.DataExit = DataExit;
        this.context = context;
        DBname = dbName;
        DBpath = dbPath;
    }

    /**
     * Stays null if initInstance was never called, or if its constructor threw, since that failure
     * is only logged.
     */
    private static FavoriteDBclass instance;

    public static FavoriteDBclass getInstatnce() {
        return instance;
    }


    public Cursor Select(String Sql, String[] CursorFieldName) {
        Cursor crsr;
        SQLiteDatabase db = getReadableDatabase();
        // Queries TableName, which is null on the shared instance, so that instance needs the
        // overloads that take a table name.
        crsr = db.query(true, TableName, CursorFieldName, Sql, null, null,
                null, null, null);
        return crsr;
    }

    public void Delete(String tableName, String[] argv, String Sql) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // argv binds the ? placeholders in Sql. A failure is logged, and nothing reports how
            // many rows were removed.
            db.delete(tableName, Sql, argv);
        } catch (Exception ex) {
            logError.getInstance().LogError(ex);
        }
    }

    public void DeleteDB() {
        try {
            File file = new File(DBpath + DBname);
            // The boolean from delete is dropped, so a missing file produces no log entry.
            file.delete();
        } catch (Exception ex) {
            logError.getInstance().LogError(ex);
        }
    }

    public static void initInstance(Context Context) {
        try {
            if (Build.VERSION.SDK_INT >= 4.2) {
                ApplicationInfo applicationInfo = Context.getApplicationInfo();

                DBpath = applicationInfo.dataDir + "/databases/";
            } else {
                DBpath = "/data/data/" + Context.getPackageName()
                        + "/databases/";
            }

            // Built with DataExit true and no table name, so this instance relies on the methods
            // that name their table.
            instance = new FavoriteDBclass(Context, DBpath,
                    Context.getString(R.string.database_favorite_name), true);
        } catch (Exception ex) {
            logError.getInstance().LogError(ex);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase DB) {
        // Called by the helper only when it creates a new file. For fields {Id, Title} and types
        // {INTEGER, TEXT} on table Fav, the statement is "CREATE TABLE Fav(Id INTEGER,Title
        // TEXT);".
        try {
            // create table
            if (!DataExit) {
                String CreateDBQuery = "CREATE TABLE " + TableName;
                // With empty field arrays neither "(" nor ");" is appended. Each column is its name
                // and type, with commas between columns.
                for (int i = 0; i < FieldType.length; i++) {
                    if (i == 0)
                        CreateDBQuery = CreateDBQuery + "(";
                    CreateDBQuery = CreateDBQuery + FieldName[i] + " "
                            + FieldType[i];
                    if (i == FieldType.length - 1)
                        CreateDBQuery = CreateDBQuery + ");";
                    else
                        CreateDBQuery = CreateDBQuery + ",";
                }
                DB.execSQL(CreateDBQuery);
            }
        } catch (Exception ex) {
            logError.getInstance().LogError(ex);
        }
    }

    public void createDataBase1() throws IOException {
        try {
            boolean dbExist = checkDataBase();
            if (dbExist) {
                // do nothing - database already exist
            } else {
                // Opening and closing through the helper creates the file and its databases
                // directory before the copy overwrites it.
                this.getReadableDatabase().close();

                try {

                    copyDataBase();

                } catch (IOException e) {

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

    public void Insert(String[] StringSql) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues Values = new ContentValues();
            // StringSql holds the row's values, one per field name.
            for (int i = 0; i < FieldType.length; i++) {
                Values.put(FieldName[i], StringSql[i]);
            }
            // The result of insert is discarded; SQLiteDatabase.insert reports a failed row with
            // -1 rather than by throwing.
            db.insert(TableName, null, Values);
        } catch (Exception ex) {
            logError.getInstance().LogError(ex);
        }
    }

    public long InsertValues(String TableName, ContentValues values) {
        SQLiteDatabase db = getReadableDatabase();
        // replace removes any row that clashes on a unique constraint, then inserts. It returns
        // the row id, or -1 on error, and exceptions propagate to the caller.
        return db.replace(TableName, null, values);
    }

    public Cursor SelectByTable(String table_name, String Sql,
                                String[] CursorFieldName) {
        Cursor crsr;
        SQLiteDatabase db = getReadableDatabase();
        crsr = db.query(table_name, CursorFieldName, Sql, null, null, null,
                null, null);
        return crsr;
    }

    public Cursor Select(String TableName, String Sql, String[] CursorFieldName) {
        Cursor crsr;
        // Runs a distinct query on the caller's table through DB, which is null until openDataBase
        // has opened the file.
        crsr = DB.query(true, TableName, CursorFieldName, Sql, null, null,
                null, null, null);
        return crsr;
    }

    public Cursor SelectOrderBy(String TableName, String Sql,
                                String[] CursorFieldName, String OrderByField) {
        Cursor crsr;
        // Descending on OrderByField with a limit of 100: OrderByField "Id" gives at most 100
        // distinct rows, highest Id first.
        crsr = DB.query(true, TableName, CursorFieldName, Sql, null, null,
                null, OrderByField + " " + "DESC", "100");
        return crsr;
    }

    public Cursor Select1(String TableName, String Sql,
                          String[] CursorFieldName) {
        Cursor crsr;
        // Also reads through DB, but without distinct, so duplicate rows are kept.
        crsr = DB.query(TableName, CursorFieldName, Sql, null, null, null,
                null, null);
        return crsr;
    }

    /**
     * StringSql holds the new values, one per field name; Sql is a WHERE clause with no bound
     * arguments, as in Select.
     */
    public void Edit(String[] StringSql, String Sql) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues Values = new ContentValues();
            for (int i = 0; i < FieldType.length; i++) {
                Values.put(FieldName[i], StringSql[i]);
            }
            db.update(TableName, Values, Sql, null);

        } catch (Exception ex) {
            logError.getInstance().LogError(ex);
        }
    }

    public void Delete(String[] StringSql, String Sql) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // StringSql binds the ? placeholders in Sql, in order; with a null Sql, every row of
            // TableName is deleted.
            db.delete(TableName, Sql, StringSql);
        } catch (Exception ex){
            logError.getInstance().LogError(ex);
        }
    }

    /**
     * Writes the asset named DBname over DBpath + DBname. Any failure, including a missing asset,
     * is logged and not thrown, so callers learn of no failure.
     */
    private void copyDataBase() throws IOException {
        try {
            // Open your local db as the input stream
            InputStream myInput = context.getAssets().open(DBname);

            // Path to the just created empty db
            String outFileName = DBpath + DBname;

            // Open the empty db as the output stream
            OutputStream myOutput = new FileOutputStream(outFileName);

            // transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which ends the loop; each pass writes only
            // the bytes actually read.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            // Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();
        }catch (Exception ex){
            logError.getInstance().LogError(ex);
        }

    }

    /**
     * A malformed url, or a failure of the download, reaches the caller as an IOException; an
     * interrupted download leaves a truncated file. Other errors are logged.
     */
    public void DownloadDataBase(String url) throws IOException {
        try {
            URL myFileUrl = null;
            try {
                myFileUrl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                throw e;
            }

            try {
                HttpURLConnection conn = (HttpURLConnection) myFileUrl
                        .openConnection();
                conn.setDoInput(true);
                conn.connect();
                // Open the remote db as the input stream
                InputStream myInput = conn.getInputStream();

                // Path of the local db file
                String outFileName = DBpath + DBname;

                // Open the local db file as the output stream
                OutputStream myOutput = new FileOutputStream(outFileName);

                // transfer bytes from the inputfile to the outputfile
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                // Close the streams
                myOutput.flush();
                myOutput.close();
                myInput.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        } catch (RuntimeException ex){
            logError.getInstance().LogError(ex);
        }

    }

    public void openDataBase() throws SQLException {
        try {
            // Open the database
            try {
                createDataBase1();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Opens the same file read-write. A failure here is logged and leaves DB as it was, so
            // the queries that use DB fail on a null DB if it was never set.
            DB = SQLiteDatabase.openDatabase(DBpath + DBname, null,
                    SQLiteDatabase.OPEN_READWRITE);

        }catch (Exception ex){
            logError.getInstance().LogError(ex);
        }
    }

    @Override
    public synchronized void close() {

        try {
            // DB is null until openDataBase succeeds. The helper's own connection is closed after
            // it, and a failure of either is logged.
            if (DB != null)
                DB.close();
            super.close();
        }catch (Exception ex){
            logError.getInstance().LogError(ex);
        }
    }

    // check Database Exist
    private boolean checkDataBase() {

        SQLiteDatabase checkDB = null;
        try {
            String myPath = DBpath + DBname;
            // A SQLiteException on open leaves checkDB null, and the file is reported as absent;
            // an opened database is closed before returning.
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READWRITE);
            checkDB.getVersion();
        } catch (SQLiteException e) {

        }
        if (checkDB != null) {

            checkDB.close();

        }

        return checkDB != null;
    }
}
