package es.bradador.jinnsoft.myvote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: each starts from the app's first-run state and drives the app as a user
 * does, from the launcher screen on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * DataBaseManager keeps its path and connection in statics, which outlive the fresh
     * application and data folder that each test gets.
     */
    @Before
    public void firstRun() throws Exception {
        SQLiteDatabase open = (SQLiteDatabase) field("mDataBase").get(null);
        if (open != null) {
            open.close();
        }
        field("mDataBase").set(null, null);
        field("sInstance").set(null, null);
        field("DB_PATH").set(null, context().getDatabasePath("_").getPath());
        DataBaseManager.g_AdminPW = "";
        DataBaseManager.g_LogoutPW = "";
    }

    private static Field field(String name) throws Exception {
        Field f = DataBaseManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Context context() {
        return ApplicationContextProvider.getContext();
    }

    /** Starts the app as the launcher does: the manifest's launch intent. */
    static SplashActivity launch() {
        Intent start = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return (SplashActivity) open(start);
    }

    /** Opens the activity that an intent names, as Android would. */
    static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the activity that the given one started last. */
    static Activity next(Activity from) {
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** From the launcher screen through the admin password to the admin screen. */
    static AdminActivity admin() {
        SplashActivity splash = launch();
        click(splash, R.id.adminImageButton);
        answer(DataBaseManager.g_AdminPW);
        return (AdminActivity) next(splash);
    }

    /** From the launcher screen's vote button to the voting screen. */
    static MainActivity voting() {
        SplashActivity splash = launch();
        click(splash, R.id.voteImageButton);
        return (MainActivity) next(splash);
    }

    /** Types a voting code and presses submit. */
    static void submit(MainActivity main, String code) {
        type(main, R.id.voteCodeIDEditText, code);
        click(main, R.id.submitIDButton);
    }

    /** Opens FileExp as the caller asked for it and clicks its entries with these labels in turn. */
    static FileExp pick(Activity caller, String... labels) {
        return choose((FileExp) next(caller), labels);
    }

    /** Clicks the picker's entries with these labels in turn. */
    static FileExp choose(FileExp picker, String... labels) {
        for (String label : labels) {
            ListView list = picker.getListView();
            for (int i = 0; i < list.getCount(); i++) {
                if (list.getItemAtPosition(i).equals(label)) {
                    list.performItemClick(null, i, i);
                    break;
                }
            }
        }
        return picker;
    }

    /** Hands the picker's answer back to the screen that started it. */
    static void answerFrom(FileExp picker, Activity caller) {
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    /** A file with these lines on external storage. */
    static File file(String name, String... lines) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        FileWriter out = new FileWriter(file);
        out.write(String.join("\n", lines));
        out.close();
        return file;
    }

    /** The rows that a query on the app's database gives, as "a,b;c,d;". */
    static String rows(String sql) {
        Cursor c = new DataBaseManager("votDB.db").select(sql);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                rows.append(i > 0 ? "," : "").append(c.getString(i));
            }
            rows.append(';');
        }
        c.close();
        return rows.toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** Types into the dialog's field and presses its Ok. */
    static void answer(String text) {
        ((EditText) dialog().findViewById(R.id.editTextDialogUserInput)).setText(text);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
