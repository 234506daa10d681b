package es.bradador.jinnsoft.myvote;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one SQLite file in static state. The file is copied from the app assets on first use, and
 * all instances share the static connection. DB_PATH is computed when the class loads, so
 * ApplicationContextProvider must already hold a context.
 */
public class DataBaseManager extends SQLiteOpenHelper {


    /**
     * Every constructor call overwrites this, so the last name passed applies to all instances and
     * to the static backup and restore methods.
     */
    private static  String DB_NAME;
    public static String g_AdminPW = "";
    public static String g_LogoutPW = "";
    private static final int DATABASE_VERSION = 1;
    /**
     * Each constructor replaces this connection for all instances.
     */
    private static SQLiteDatabase mDataBase;
    private static DataBaseManager sInstance;


    // Path prefix inside the app's database folder; the database name is appended to it.
    private static String DB_PATH = ApplicationContextProvider.getContext().getDatabasePath("_").getPath();

    /**
     * IOException is only printed here. A failed asset copy instead throws Error from
     * createDataBase, which this catch does not handle.
     */
    public DataBaseManager(String dbName) {
        super(ApplicationContextProvider.getContext(), dbName, null, DATABASE_VERSION);
        DB_NAME = dbName;
        try {
            createDataBase();
            openDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the first instance created. dbName is ignored on later calls.
     */
    public static DataBaseManager instance(String dbName) {
        if (sInstance == null) {
            sInstance = new DataBaseManager(dbName);
        }
        return sInstance;
    }

    /**
     * Empty because the schema comes from the asset copy.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     */
    private void createDataBase() throws IOException {

        // The asset is copied only when opening DB_PATH + DB_NAME read-only fails. A file that
        // opens is never overwritten.
        boolean mDataBaseExist = checkDataBase();
        if (!mDataBaseExist) {
            this.getReadableDatabase();
            try {
                copyDataBase();
            } catch (IOException mIOException) {
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            // For "votDB.db" this path is the databases folder followed by "_votDB.db". A failed
            // open is treated as "missing".
            checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException mSQLiteException) {
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }


    /**
     * Copies your database from your local assets-folder to the just created empty
     * database in the system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     */
    public void copyDataBase() throws IOException {
        //Open your local db as the input stream
        InputStream myInput = ApplicationContextProvider.getContext().getAssets().open(DB_NAME);
        // Path to the just created empty db
        String outFileName = DB_PATH + DB_NAME;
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

    private void openDataBase() throws SQLException {

        //Open the database
        try {
            // A missing file is created empty here rather than raising an error.
            mDataBase = SQLiteDatabase.openOrCreateDatabase(DB_PATH + DB_NAME, null);
        } catch (SQLException e) {
            Toast.makeText(ApplicationContextProvider.getContext(), "ERROR 01 DB\n" + e, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns null after an error toast when the query fails. The caller must check for null and
     * close the cursor.
     */
    public Cursor select(String mySql) throws SQLException {

        Cursor ourCursor = null;
        try {

            ourCursor = mDataBase.rawQuery(mySql, null);

        } catch (SQLException e) {
            Toast.makeText(ApplicationContextProvider.getContext(), "ERROR 02 DB\n" + e, Toast.LENGTH_LONG).show();
        }
        return ourCursor;

    }

    public void insertSQLHelper(String tableName, ContentValues contentValues) throws SQLException {

        try {

            mDataBase.insert(tableName, null, contentValues);

        } catch (SQLException e) {
            Toast.makeText(ApplicationContextProvider.getContext(), "ERROR 03 DB\n" + e, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * The statement is built by plain concatenation. fields and values must already be SQL text,
     * with values quoted and escaped by the caller. Returns "" on success, or the error text.
     */
    public String insertToTemp(String tableName, String fields, String values) throws SQLException {

        try {
            String mstm = "INSERT INTO "+tableName+" ("+fields+") VALUES ("+values+");";
            mDataBase.execSQL(mstm);

        } catch (SQLException e) {
            Toast.makeText(ApplicationContextProvider.getContext(), "ERROR 03 DB\n" + e, Toast.LENGTH_LONG).show();
            return e.toString();
        }
        return "";
    }

    public String insert(String tableName, String fields, String values) throws SQLException {

        try {
            String mstm = "INSERT INTO "+tableName+"("+fields+"\") VALUES(" + values + "')";
            mDataBase.execSQL(mstm);

        } catch (SQLException e) {
            Toast.makeText(ApplicationContextProvider.getContext(), "ERROR 03 DB\n" + e, Toast.LENGTH_LONG).show();
            return e.toString();
        }
        return "";
    }

    /**
     * rowL is the WHERE clause without the word WHERE. Null deletes every row.
     */
    public void delete(String tableName, String rowL) throws SQLException {

        try {

            mDataBase.delete(tableName, rowL, null);

        } catch (SQLException e) {
            Toast.makeText(ApplicationContextProvider.getContext(), "ERROR 04 DB\n" + e, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The update runs in its own transaction. On SQLException setTransactionSuccessful is skipped,
     * so endTransaction rolls it back.
     */
    public void updateSQLHelper(String tableName, ContentValues args, String where) {
        mDataBase.beginTransaction();
        try {
            mDataBase.update(tableName, args, where, null);
            mDataBase.setTransactionSuccessful();
        } catch (SQLException e) {
            Toast.makeText(ApplicationContextProvider.getContext(), "ERROR 05 DB\n" + e, Toast.LENGTH_LONG).show();
        } finally {
            mDataBase.endTransaction();
        }
    }

    /**
     * value is bound as a parameter. tableName, field and id are placed into the SQL text as
     * given.
     */
    public void update(String tableName, String field, String value, String id) throws SQLException {
        try {
            mDataBase.execSQL("UPDATE " + tableName + " SET " + field + "=? WHERE _id=" + id + ";",
                    new Object[]{value});
        } catch (SQLException e) {

            Toast.makeText(ApplicationContextProvider.getContext(), "ERROR 03 DB\n" + e, Toast.LENGTH_LONG).show();
        }
    }

    public boolean sqlCommand(String query, String backupOK, String backupFailed) {
        try {
            mDataBase.execSQL(query);
            Toast.makeText(ApplicationContextProvider.getContext(), backupOK, Toast.LENGTH_SHORT).show();
            return true;
        } catch (SQLException e) {
            Toast.makeText(ApplicationContextProvider.getContext(), "ERROR 06 DB\n" + e, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Closes the shared static connection, which affects every instance.
     */
    @Override
    public synchronized void close() {

        if (mDataBase != null)
            mDataBase.close();

        super.close();

    }

    public Cursor myQuery(String table, String[] vColom, String vConction, String[] vWhere,
                          String vGroup, String vHaving, String vSort) {
        Cursor ourCursor = null;
        try {
            ourCursor = mDataBase.query(table, vColom, vConction, vWhere, vGroup, vHaving, vSort);

        } catch (SQLException e) {
            Toast.makeText(ApplicationContextProvider.getContext(), "ERROR 07 DB\n" + e, Toast.LENGTH_LONG).show();
        }
        return ourCursor;
    }

    public String[] getColomenName(String table) {
        String countQuery = "SELECT * FROM '" + table + "';";
        Cursor ourCursor = mDataBase.rawQuery(countQuery, null);
        String[] names = ourCursor.getColumnNames();
        ourCursor.close();
        return names;
    }

    /**
     * Counts by querying all rows. Returns 0 after an error toast.
     */
    public int getRecCount(String TabelName) {
        int count = 0;
        try {

            String countQuery = "SELECT  * FROM '" + TabelName + "';";
            Cursor cursor = mDataBase.rawQuery(countQuery, null);
            count = cursor.getCount();

            cursor.close();

        } catch (SQLException e) {
            Toast.makeText(ApplicationContextProvider.getContext(), "ERROR 08b DB\n" + e, Toast.LENGTH_LONG).show();
        }
        return count;
    }


    /**
     * The first column of mySql must be the name. "my_table" is returned as "MY TABLE", and the
     * internal tables are then removed by that converted form.
     */
    public List<String> getTables(String mySql) {
        List<String> list = new ArrayList<String>();

        try {

            list.clear();
            Cursor cursor = mDataBase.rawQuery(mySql, null);
            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    list.add(cursor.getString(0).replaceAll("_", " ").toUpperCase());
                    cursor.moveToNext();

                }

            }
            cursor.close();


        } catch (Exception e) {
            Toast.makeText(ApplicationContextProvider.getContext(), "ERROR Conacting to DB\n" + e, Toast.LENGTH_LONG).show();
        }
        //Don't display these table names
        if (list.contains("android metadata".toUpperCase())) {
            list.remove(list.indexOf("android metadata".toUpperCase()));
        }
        if (list.contains("sqlite sequence".toUpperCase())) {
            list.remove(list.indexOf("sqlite sequence".toUpperCase()));
        }
        return list;
    }

    /**
     * Replaces any existing file content.
     */
    public static void writeStringAsFile(final String fileContents, String fileName) {
        try {
            FileWriter out = new FileWriter(new File(fileName));

            out.write(fileContents);
            out.close();


        } catch (IOException e) {
            Toast.makeText(ApplicationContextProvider.getContext(), "ERROR Write:\n" + e, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Lines are joined without separators, so "a\nb" reads back as "ab". After an error toast it
     * returns what was read so far.
     */
    public static String readFileAsString(String fileName) {
        StringBuilder contents = new StringBuilder();
        try (BufferedReader input = new BufferedReader(new FileReader(new File(fileName)))) {
            String line = null; // not declared within while loop
            /*
             * readLine is a bit quirky : it returns the content of a line MINUS
             * the newline. it returns null only for the END of the stream. it
             * returns an empty String if two newlines appear in a row.
             */
            while ((line = input.readLine()) != null) {
                contents.append(line);
            }
        } catch (FileNotFoundException e) {
            Toast.makeText(ApplicationContextProvider.getContext(), "ERROR Read FNF:\n" + e, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(ApplicationContextProvider.getContext(), "ERROR Read:\n" + e, Toast.LENGTH_LONG).show();
        }
        return contents.toString();
    }


    /**
     * Copies the live database file into "MyTinyDB_Backup" on external storage, replacing a backup
     * of the same name. Nothing is copied if the folder cannot be created.
     */
    public static void BackupDatabase() throws IOException {

        File folder = new File(Environment.getExternalStorageDirectory() +
                "/MyTinyDB_Backup");


        boolean success = true;
        if (!folder.exists()) {
            success = folder.mkdir();
        }
        if (success) {
            //Open the app database as the input stream
            String inFileName = DB_PATH + DB_NAME;
            File dbFile = new File(inFileName);

            // Path of the backup file
            String outFileName = Environment.getExternalStorageDirectory() +
                    "/MyTinyDB_Backup/" + DB_NAME;

            //Open the app database as the input and the backup file as the output stream; both
            //are closed on leaving, also after an error
            try (FileInputStream fis = new FileInputStream(dbFile);
                 OutputStream output = new FileOutputStream(outFileName)) {
                //transfer bytes from the inputfile to the outputfile
                byte[] buffer = new byte[1024];
                int length;
                while ((length = fis.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }
                output.flush();
            }
            Toast.makeText(ApplicationContextProvider.getContext(), "DataBase backup to " + outFileName, Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Overwrites the app database file byte for byte. FileNotFoundException propagates when no
     * backup exists.
     */
    public static void RestoreDatabase() throws IOException {
        //Restore database from a backup created with help of BackupDatabase
        //Open the backup file as the input stream
        String inFileName = Environment.getExternalStorageDirectory() +
                "/MyTinyDB_Backup/" + DB_NAME;

        File dbFile = new File(inFileName);


        // Path to the app database
        String outFileName = DB_PATH + DB_NAME;

        //The shared connection is closed while its file is overwritten and opened again after
        if (mDataBase != null) {
            mDataBase.close();
        }
        //Open the backup as the input and the app database as the output stream; both are
        //closed on leaving, also after an error
        try (FileInputStream fis = new FileInputStream(dbFile);
             OutputStream output = new FileOutputStream(outFileName)) {
            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            output.flush();
        } finally {
            if (mDataBase != null) {
                mDataBase = SQLiteDatabase.openOrCreateDatabase(DB_PATH + DB_NAME, null);
            }
        }
    }

    /**
     * Same as RestoreDatabase, but the source is "_myCol.db" in the backup folder.
     */
    public static void RestoreDatabaseFromDropbox() throws IOException {
        //Restore database from _myCol.db in the backup folder
        //Open the backup file as the input stream
        String inFileName = Environment.getExternalStorageDirectory() +
                "/MyTinyDB_Backup/" + "_myCol.db";

        File dbFile = new File(inFileName);


        // Path to the app database
        String outFileName = DB_PATH + DB_NAME;

        //The shared connection is closed while its file is overwritten and opened again after
        if (mDataBase != null) {
            mDataBase.close();
        }
        //Open the backup as the input and the app database as the output stream; both are
        //closed on leaving, also after an error
        try (FileInputStream fis = new FileInputStream(dbFile);
             OutputStream output = new FileOutputStream(outFileName)) {
            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            output.flush();
        } finally {
            if (mDataBase != null) {
                mDataBase = SQLiteDatabase.openOrCreateDatabase(DB_PATH + DB_NAME, null);
            }
        }
    }


    /**
     * SQLException is not caught. It propagates after endTransaction rolls the rename back.
     */
    public boolean renameTable(String oldTableName, String newTableName) {
        mDataBase.beginTransaction();
        try {
            mDataBase.execSQL("ALTER TABLE " + oldTableName + " RENAME TO " + newTableName + ";");
            mDataBase.setTransactionSuccessful();
            return true;
        } finally {
            mDataBase.endTransaction();
        }

    }
}
