/*
 * Drives the admin screen end to end with the helpers of AppTest: each test reaches the admin
 * screen through the splash password, presses a button, answers the dialog or file picker, and
 * then checks database rows, the import report, toasts or the screen that opens next. Import tests
 * write CSV files to external storage, pick them in FileExp and pass the picker's result back by
 * hand with answerFrom. Password tests read config.ini and then launch the splash again to see the
 * new value used. Video tests create empty mp4 files under my_vote and inspect the VideoView's
 * shadow.
 */
package es.bradador.jinnsoft.myvote;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdminTest extends AppTest {

    /**
     * Text of the latest dialog's result view, which holds the import report.
     */
    private static String report() {
        return ((TextView) dialog().findViewById(R.id.textViewResult)).getText().toString();
    }

    @Test
    public void importVotersReplacesTheVoteTableAndListsSkippedLines() throws Exception {
        file("voters.csv", "Ann O'Hara,2001", "Bad line", "Tom Lee,2002", "x,y,z");
        AdminActivity admin = admin();
        click(admin, R.id.importVotersButton);
        assertEquals("Voters CSV file import", shadowOf(dialog()).getTitle().toString());
        // Yes on the info dialog starts the picker, which answerFrom then reports back to the
        // admin screen.
        press(AlertDialog.BUTTON_POSITIVE);
        answerFrom(pick(admin, "voters.csv"), admin);

        // Only the two good rows are left and the five template voters are gone, so an import
        // replaces the vote table rather than adding to it.
        assertEquals("Ann O'Hara,2001;Tom Lee,2002;", rows("SELECT name, id_number FROM vote ORDER BY _id"));
        assertEquals("File: voters.csv imported!\n\nError found in csv file:\nLine: 2 skipped!\nLine: 4 skipped!\n"
                + "\nTotal lines imported: 2", report());

        // An imported code works at once on the voting screen.
        MainActivity main = voting();
        submit(main, "2001");
        assertTrue(text(main, R.id.userNameTextView).startsWith("Welcome Ann O'Hara"));
    }

    /**
     * Three ways an import changes nothing: No on the dialog starts no picker, Back in the picker
     * gives a cancel toast, and a file with only empty or blank lines gives an error dialog.
     */
    @Test
    public void importIsLeftAloneOnNoBackOrAFileWithoutData() throws Exception {
        file("blank.csv", "", "   ", "");
        AdminActivity admin = admin();
        click(admin, R.id.importVotersButton);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(admin).getNextStartedActivity());

        click(admin, R.id.importVotersButton);
        press(AlertDialog.BUTTON_POSITIVE);
        FileExp picker = pick(admin);
        picker.onBackPressed();
        answerFrom(picker, admin);
        assertEquals("Imported csv file canceled.", toast());

        click(admin, R.id.importVotersButton);
        press(AlertDialog.BUTTON_POSITIVE);
        answerFrom(pick(admin, "blank.csv"), admin);
        assertEquals("No data found in csv file.\nPlease fix and retry.", shadowOf(dialog()).getMessage().toString());
        // After all three attempts the vote table still holds the five template voters.
        assertEquals("5;", rows("SELECT count(*) FROM vote"));
    }

    @Test
    public void importNomineesFillsTheNomineeTableForVotingAndResults() throws Exception {
        // Nominee lines have one field, so the third line, with two, is skipped.
        file("nominees.csv", "Zoe Adams", "Yan Li", "A,B");
        AdminActivity admin = admin();
        click(admin, R.id.importNomineesButton);
        assertEquals("Nominees CSV file import", shadowOf(dialog()).getTitle().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        answerFrom(pick(admin, "nominees.csv"), admin);

        assertEquals("Zoe Adams;Yan Li;", rows("SELECT name FROM nominee ORDER BY _id"));
        assertTrue(report().endsWith("Line: 3 skipped!\n\nTotal lines imported: 2"));
        // A nominee import leaves the voters alone.
        assertEquals("5;", rows("SELECT count(*) FROM vote"));
        click(admin, R.id.resultButton);
        // Both new nominees show with 0 votes each on the results screen.
        assertEquals("Yan Li     (0 vote)\nZoe Adams     (0 vote)\n", text(next(admin), R.id.resultTextView));

        MainActivity main = voting();
        submit(main, "1001");
        Spinner spinner = main.findViewById(R.id.tableSpinner);
        // Three entries: the placeholder at position 0 and then the two imported nominees.
        assertEquals(3, spinner.getCount());
        assertEquals("Zoe Adams", spinner.getItemAtPosition(1));
    }

    @Test
    public void filePickerBrowsesBelowItsStartAndTakesOnlyItsEnding() throws Exception {
        AdminActivity admin = admin();
        // A start folder that can't be listed, here storage that is gone, shows no entries.
        File storage = Environment.getExternalStorageDirectory();
        // Storage can only be deleted while it is still empty, which holds because no file has
        // been written yet in this test.
        assertTrue(!storage.exists() || storage.delete());
        click(admin, R.id.importVotersButton);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, pick(admin).getListView().getCount());

        // A folder with one CSV and one non-CSV file to browse into.
        File csv = file("lists/a.csv", "Ann,1");
        file("lists/Notes.txt", "x");
        click(admin, R.id.importVotersButton);
        press(AlertDialog.BUTTON_POSITIVE);
        // The picker labels folders in upper case inside brackets and files in lower case, as
        // later checks on notes.txt and the mp4 name show.
        FileExp picker = pick(admin, "[LISTS]");

        assertEquals("Select voters CSV file to import", text(picker, R.id.titleNameTextView));
        assertEquals("Path: " + csv.getParent(), text(picker, R.id.path));
        // Below the start folder the list begins with the parent's full path, then ../, then the
        // two files, so there are 4 entries.
        assertEquals(csv.getParentFile().getParent(), picker.getListView().getItemAtPosition(0));
        assertEquals("../", picker.getListView().getItemAtPosition(1));
        assertEquals(4, picker.getListView().getCount());

        // A file with another ending only gives a toast, and the picker stays open.
        choose(picker, "notes.txt");
        assertEquals("File must be a .csv file!", toast());
        assertFalse(picker.isFinishing());
        // At the start folder there is no parent entry, so [LISTS] comes first.
        choose(picker, "../");
        assertEquals("Path: " + csv.getParentFile().getParent(), text(picker, R.id.path));
        assertEquals("[LISTS]", picker.getListView().getItemAtPosition(0));
        choose(picker, "[LISTS]", "a.csv");
        assertTrue(picker.isFinishing());
        // The result carries the full path and the file's own name with its original case.
        assertEquals(csv.getPath(), shadowOf(picker).getResultIntent().getStringExtra("fileSelectedPath"));
        assertEquals("a.csv", shadowOf(picker).getResultIntent().getStringExtra("fileName"));
    }

    /**
     * Three voters vote Chloe, Anna, Chloe, so the expected order is Chloe Martin 2, Anna Lopez 1,
     * Ben Carter 0.
     */
    @Test
    public void resultsCountTheVotesMostFirst() {
        AdminActivity admin = admin();
        DataBaseManager data = new DataBaseManager("votDB.db");
        data.update("vote", "vote_for", "Chloe Martin", "1");
        data.update("vote", "vote_for", "Anna Lopez", "2");
        data.update("vote", "vote_for", "Chloe Martin", "3");
        click(admin, R.id.resultButton);
        assertEquals("Chloe Martin     (2 vote)\nAnna Lopez     (1 vote)\nBen Carter     (0 vote)\n",
                text(next(admin), R.id.resultTextView));
    }

    /** Opens the password screen by the given admin button and fills its fields. */
    private static PasswordActivity passwordScreen(int button) {
        AdminActivity admin = admin();
        click(admin, button);
        return (PasswordActivity) next(admin);
    }

    /**
     * Types the old and new password and presses save.
     */
    private static void save(PasswordActivity screen, String old, String now) {
        type(screen, R.id.oldPasswordEditText, old);
        type(screen, R.id.newPasswordEditText, now);
        click(screen, R.id.SavePWButton);
    }

    /**
     * The tests below show this file holding the admin and logout passwords as two comma-separated
     * values, admin first.
     */
    private static String config() {
        return DataBaseManager.readFileAsString(context().getDatabasePath("a").getPath() + "config.ini");
    }

    @Test
    public void adminPasswordChangeIsCheckedSavedAndTakenByTheNextLogin() {
        PasswordActivity screen = passwordScreen(R.id.adminButton);
        assertEquals("Change Admin password", text(screen, R.id.titelInfoTextView));
        // The screen's options menu has to include the settings item.
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.action_settings));

        save(screen, "", "5678");
        assertEquals("Old and new password must be entered!", toast());
        save(screen, "1111", "5678");
        assertEquals("Wrong password entered!", toast());
        // A rejected save leaves both stored values at their defaults.
        assertEquals("1234,1234", config());
        save(screen, "1234", "5678");
        assertEquals("Admin password set!", toast());
        assertTrue(screen.isFinishing());
        assertEquals("5678,1234", config());

        // A new launch reads the saved admin password, so the old one fails and the new one opens
        // the admin screen.
        SplashActivity splash = launch();
        assertEquals("5678", DataBaseManager.g_AdminPW);
        click(splash, R.id.adminImageButton);
        answer("1234");
        assertEquals("Wrong password!", toast());
        click(splash, R.id.adminImageButton);
        answer("5678");
        assertEquals("Welcome Admin.", toast());
    }

    @Test
    public void logoutPasswordChangeIsSavedAndTakenByBack() {
        PasswordActivity screen = passwordScreen(R.id.logoutButton);
        assertEquals("Change Logout password", text(screen, R.id.titelInfoTextView));
        save(screen, "0000", "2468");
        assertEquals("Wrong password entered!", toast());
        save(screen, "1234", "2468");
        assertEquals("Logout password set!", toast());
        // Only the second value, the logout password, changes.
        assertEquals("1234,2468", config());

        SplashActivity splash = launch();
        splash.onBackPressed();
        answer("2468");
        assertEquals("See you soon.", toast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void playShowsTheChosenVideo() throws Exception {
        // The empty file is named code_name.mp4 in my_vote, the same pattern VoteTest shows the
        // recorder using.
        File video = file("my_vote/1001_John Smith.mp4", "");
        AdminActivity admin = admin();
        click(admin, R.id.playButton);
        Activity play = next(admin);
        FileExp picker = pick(play, "1001_john smith.mp4");
        assertEquals("Select video to play", text(picker, R.id.titleNameTextView));
        answerFrom(picker, play);

        VideoView view = play.findViewById(R.id.videoView);
        assertEquals(video.getPath(), shadowOf(view).getVideoPath());
        // The chosen file's path is set on the view and playback has started.
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
    }

    @Test
    public void playWithoutVideosOrPickClosesAndSaysSo() throws Exception {
        // With no videos recorded, the play screen says so and closes itself at once.
        AdminActivity admin = admin();
        click(admin, R.id.playButton);
        Activity none = next(admin);
        assertEquals("No recorded video found!", toast());
        assertTrue(none.isFinishing());

        file("my_vote/1001_John Smith.mp4", "");
        click(admin, R.id.playButton);
        Activity play = next(admin);
        FileExp picker = pick(play);
        // Back in the picker cancels, and the play screen closes too.
        picker.onBackPressed();
        answerFrom(picker, play);
        assertEquals("Operation canceled.", toast());
        assertTrue(play.isFinishing());
    }

    @Test
    public void exitButtonAndBackLeaveTheAdminScreen() {
        AdminActivity admin = admin();
        click(admin, R.id.exitButton);
        assertTrue(admin.isFinishing());
        AdminActivity again = admin();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
