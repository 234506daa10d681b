/*
 * Checks the first launch: the splash shows its description and a How to use dialog, sets both
 * passwords to 1234, and creates votDB.db from the template with voter 1001 in it. Ticking the
 * dialog's box keeps the dialog away on later launches.
 */
package es.bradador.jinnsoft.myvote;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensSplashWithHelpPasswordsAndTemplateDatabase() {
        SplashActivity splash = launch();

        TextView description = splash.findViewById(R.id.discrptionTextView);
        assertTrue(description.getText().toString().startsWith("To vote you should have a voting code"));
        assertTrue(dialog().isShowing());
        assertEquals("How to use", shadowOf(dialog()).getTitle().toString());
        assertEquals("1234", DataBaseManager.g_AdminPW);
        assertEquals("1234", DataBaseManager.g_LogoutPW);

        // The file name is added straight to the configured database path prefix.
        assertTrue(new File(context().getDatabasePath("_").getPath() + "votDB.db").isFile());
        assertEquals("John Smith;", rows("SELECT name FROM vote WHERE id_number='1001'"));
    }

    @Test
    public void tickedHelpBoxKeepsTheHelpAwayOnLaterLaunches() {
        launch();
        AlertDialog help = dialog();
        CheckBox box = help.findViewById(R.id.checkBox1);
        assertFalse(box.isChecked());
        box.performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(help.isShowing());

        launch();
        // The later launch opens no new dialog, so the latest dialog is still the one that was
        // closed.
        assertSame(help, dialog());
    }
}
