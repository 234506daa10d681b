/*
 * Exercises DataBaseManager directly against the database the app creates at launch, the template
 * with five voters and three nominees. It checks queries, inserts, updates, deletes and the table
 * metadata calls, then failed calls, then backup and restore. Failed calls return null, a
 * non-empty string, false or zero, and each one toasts a message beginning with its own error
 * code, which the tests match by prefix. Each test first calls database(), which launches the
 * splash so that the database file exists before it is wrapped.
 */
package es.bradador.jinnsoft.myvote;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;

import org.junit.Test;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DataBaseManagerTest extends AppTest {

    /** The database that the app itself opens, after its start. */
    private static DataBaseManager database() {
        // The launch lets the app create votDB.db from the template before this wrapper opens it.
        launch();
        return new DataBaseManager("votDB.db");
    }

    @Test
    public void callsReadAndChangeTheAppDatabase() {
        DataBaseManager data = database();
        // Once created, the instance is shared: a different name still returns the same object.
        assertSame(DataBaseManager.instance("votDB.db"), DataBaseManager.instance("other.db"));
        Cursor c = data.myQuery("vote", new String[]{"name"}, "id_number=?", new String[]{"1002"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Maria Garcia", c.getString(0));
        c.close();

        ContentValues values = new ContentValues();
        values.put("name", "Dan");
        data.insertSQLHelper("nominee", values);
        // insertToTemp takes a plain column and a fully quoted value and returns an empty string
        // on success.
        assertEquals("", data.insertToTemp("nominee", "name", "'Eve'"));
        // insert takes the column and value with only their opening quote, yet stores Fay, so it
        // adds the closing quotes itself.
        assertEquals("", data.insert("nominee", "\"name", "'Fay"));
        assertEquals("Anna Lopez;Ben Carter;Chloe Martin;Dan;Eve;Fay;", rows("SELECT name FROM nominee ORDER BY _id"));

        // update sets one column on the row with the given _id; updateSQLHelper takes a where
        // clause instead.
        data.update("nominee", "name", "Ann", "1");
        values.put("name", "Bo");
        data.updateSQLHelper("nominee", values, "_id=2");
        data.delete("nominee", "name IN ('Dan', 'Eve', 'Fay')");
        assertEquals("Ann;Bo;Chloe Martin;", rows("SELECT name FROM nominee ORDER BY _id"));
        assertEquals(3, data.getRecCount("nominee"));

        assertTrue(data.sqlCommand("DELETE FROM nominee WHERE _id=3", "Done.", "Failed."));
        assertEquals("Done.", toast());
        assertEquals(2, data.getRecCount("nominee"));
        // The vote table's columns in their declared order.
        assertArrayEquals(new String[]{"_id", "name", "id_number", "vote_for", "record"}, data.getColomenName("vote"));
        // getTables returns table names in upper case.
        assertEquals(Arrays.asList("NOMINEE", "VOTE"), data.getTables("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name"));

        assertTrue(data.renameTable("nominee", "candidate"));
        assertEquals(Arrays.asList("CANDIDATE", "VOTE"), data.getTables("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name"));
    }

    @Test
    public void failedCallsToastTheirErrors() {
        DataBaseManager data = database();
        // Each failing call toasts a different code: 07 for myQuery, 02 for select, 03 for
        // insertToTemp, 06 for sqlCommand and 08b for getRecCount.
        assertNull(data.myQuery("missing", null, null, null, null, null, null));
        assertTrue(toast().startsWith("ERROR 07 DB"));
        assertNull(data.select("SELECT * FROM missing"));
        assertTrue(toast().startsWith("ERROR 02 DB"));
        assertFalse(data.insertToTemp("missing", "name", "'x'").isEmpty());
        assertTrue(toast().startsWith("ERROR 03 DB"));
        assertFalse(data.sqlCommand("DROP TABLE missing", "Done.", "Failed."));
        assertTrue(toast().startsWith("ERROR 06 DB"));
        assertEquals(0, data.getRecCount("missing"));
        assertTrue(toast().startsWith("ERROR 08b DB"));
    }

    @Test
    public void restoreBringsBackTheBackup() throws Exception {
        DataBaseManager data = database();
        // As on a device, where connections write ahead to a log beside the file.
        Cursor wal = data.select("PRAGMA journal_mode=WAL");
        assertTrue(wal.moveToFirst());
        wal.close();
        // The backup goes to MyTinyDB_Backup/votDB.db on external storage.
        DataBaseManager.BackupDatabase();
        File backup = new File(Environment.getExternalStorageDirectory(), "MyTinyDB_Backup/votDB.db");
        assertTrue(toast().startsWith("DataBase backup to "));

        data.delete("vote", null);
        DataBaseManager.RestoreDatabase();
        // Read through the connection that was open during the restore.
        assertEquals(5, data.getRecCount("vote"));

        // The same from _myCol.db, here a backup taken with one nominee gone.
        data.delete("nominee", "_id=1");
        DataBaseManager.BackupDatabase();
        // Renaming the backup to _myCol.db gives the second restore its file; that backup holds 2
        // of the 3 nominees.
        assertTrue(backup.renameTo(new File(backup.getParent(), "_myCol.db")));
        data.delete("nominee", null);
        DataBaseManager.RestoreDatabaseFromDropbox();
        assertEquals(2, data.getRecCount("nominee"));
    }

    /**
     * With no backup file on storage, a restore throws instead of toasting.
     */
    @Test(expected = FileNotFoundException.class)
    public void restoreWithoutBackupThrows() throws Exception {
        database();
        DataBaseManager.RestoreDatabase();
    }
}
