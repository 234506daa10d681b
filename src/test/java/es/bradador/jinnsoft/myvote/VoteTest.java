/*
 * Drives the voting screen: a voter enters a code, picks a nominee in the spinner, may record a
 * video and saves, and tests then read the row's vote_for and record. Rights requests are answered
 * by hand with answerRights, which delivers the result as the system's request screen would.
 * Recording is checked through the capture intent the screen starts and through camera results fed
 * back with receiveResult. Robolectric's MediaProvider is set up so the capture's output Uri can
 * be resolved back to a file path.
 */
package es.bradador.jinnsoft.myvote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VoteTest extends AppTest {

    /**
     * Selects the nominee with this label, then idles so that the spinner's selection listener
     * runs.
     */
    private static void choose(MainActivity main, String nominee) {
        Spinner spinner = main.findViewById(R.id.tableSpinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(nominee)) {
                spinner.setSelection(i);
            }
        }
        idle();
    }

    /** Answers the rights request that the screen made, as the system's dialog does. */
    private static void answerRights(MainActivity main, int result) {
        // The rights request arrives as a started activity whose extras name the rights asked for.
        Intent ask = shadowOf(main).getNextStartedActivity();
        String[] names = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        // Granting also updates the application's rights, so later checks by the screen find them.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        // The reply lists the same names with one result for each.
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle();
    }

    /** vote_for and record of the voter with the given code. */
    private static String vote(String code) {
        // Formatted by rows as "vote_for,record;", so a voter who hasn't voted reads "null,null;".
        return rows("SELECT vote_for, record FROM vote WHERE id_number='" + code + "'");
    }

    @Test
    public void voterPicksNomineeAndSavesTheVoteOnce() {
        MainActivity main = voting();
        // Storage and camera rights are asked for as soon as the screen opens.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA}, asked.requestedPermissions);

        submit(main, "1001");
        assertTrue(text(main, R.id.userNameTextView).startsWith("Welcome John Smith"));
        Spinner spinner = main.findViewById(R.id.tableSpinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Four entries: the "Select nominee.." placeholder at position 0, then the three template
        // nominees.
        assertEquals(4, spinner.getCount());
        assertEquals("Select nominee..", spinner.getItemAtPosition(0));
        assertEquals(View.VISIBLE, main.findViewById(R.id.vidRecordImageButton).getVisibility());

        choose(main, "Ben Carter");
        click(main, R.id.voteSaveImageButton);
        // A vote saved without a video stores an empty record, not null.
        assertEquals("Ben Carter,;", vote("1001"));
        assertEquals("Thank you for voting.", shadowOf(dialog()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());

        // The same code a second time gets a welcome-back dialog with no spinner, and OK closes
        // the screen.
        MainActivity again = voting();
        submit(again, "1001");
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Welcome back John Smith"));
        assertEquals(View.GONE, again.findViewById(R.id.tableSpinner).getVisibility());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(again.isFinishing());
    }

    @Test
    public void codesAndNomineesAreCheckedBeforeSaving() {
        // Granted in advance so that no rights request gets in the way of the checks below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = voting();
        // A code of only spaces counts as empty.
        submit(main, "  ");
        assertEquals("Please enter voting code!", toast());

        // An unknown code clears the field and keeps the spinner hidden.
        submit(main, "9999");
        assertTrue(text(main, R.id.userNameTextView).startsWith("Sorry the voting code entered is not listed"));
        assertEquals("", text(main, R.id.voteCodeIDEditText));
        assertEquals(View.GONE, main.findViewById(R.id.tableSpinner).getVisibility());

        // The keyboard's Done key submits like the button.
        type(main, R.id.voteCodeIDEditText, "1002");
        ((EditText) main.findViewById(R.id.voteCodeIDEditText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertTrue(text(main, R.id.userNameTextView).startsWith("Welcome Maria Garcia"));

        // Saving or recording without a nominee only toasts and writes nothing.
        click(main, R.id.voteSaveImageButton);
        assertEquals("Please select nominee!", toast());
        click(main, R.id.vidRecordImageButton);
        assertEquals("Please select nominee first!", toast());
        assertEquals("null,null;", vote("1002"));

        click(main, R.id.cancelVoteButton);
        assertTrue(main.isFinishing());
    }

    @Test
    public void nomineeWithQuoteGetsTheVoteInTheResults() {
        // A nominee with an apostrophe checks that saving the vote and counting results both
        // handle the quote.
        ContentValues nominee = new ContentValues();
        nominee.put("name", "Liam O'Neil");
        launch();
        new DataBaseManager("votDB.db").insertSQLHelper("nominee", nominee);

        MainActivity main = voting();
        submit(main, "1003");
        choose(main, "Liam O'Neil");
        click(main, R.id.voteSaveImageButton);
        assertEquals("Liam O'Neil,;", vote("1003"));

        ResultActivity result = (ResultActivity) open(new Intent(main, ResultActivity.class));
        assertTrue(text(result, R.id.resultTextView).startsWith("Liam O'Neil     (1 vote)\n"));
    }

    @Test
    public void recordingSendsCaptureIntentAndTheVoteCarriesItsPath() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MainActivity main = voting();
        submit(main, "1004");
        choose(main, "Anna Lopez");
        // The screen records only when the device reports a front camera.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        // Rights denied at start: a tap asks again and records only once they are granted.
        answerRights(main, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(main).getNextStartedActivity());
        click(main, R.id.vidRecordImageButton);
        // Peeking leaves the request in place for answerRights to take.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).peekNextStartedActivity().getAction());
        answerRights(main, PackageManager.PERMISSION_GRANTED);
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        File folder = new File(Environment.getExternalStorageDirectory(), "my_vote");
        // Android hands the camera app the media store's Uri of that file.
        Cursor output = main.getContentResolver().query(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        assertTrue(output.moveToFirst());
        // The output file is my_vote/code_name.mp4, with the voter's name for code 1004, Laura
        // Brown.
        assertEquals(folder.getAbsolutePath() + "/1004_Laura Brown.mp4", output.getString(output.getColumnIndex(MediaStore.MediaColumns.DATA)));
        assertTrue(folder.isDirectory());

        // The camera app answers as it does: a cancelled or failed recording leaves no video.
        shadowOf(main).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals("Video recording cancelled.", toast());
        click(main, R.id.vidRecordImageButton);
        // Result code 5 is neither OK nor cancelled and is reported as a failed recording.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 5, null);
        assertEquals("Failed to record video!", toast());
        click(main, R.id.voteSaveImageButton);
        // After a cancelled and a failed recording the record stays empty.
        assertEquals("Anna Lopez,;", vote("1004"));
        assertEquals("Thank you for voting.", shadowOf(dialog()).getMessage().toString());

        main = voting();
        submit(main, "1005");
        choose(main, "Ben Carter");
        // Without a front camera a tap only toasts and starts nothing.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
        click(main, R.id.vidRecordImageButton);
        assertEquals("No camera on device", toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        click(main, R.id.vidRecordImageButton);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertEquals("Thank you for recording a video.", toast());
        click(main, R.id.voteSaveImageButton);
        // After a successful recording the video's path is saved in record with the vote.
        assertEquals("Ben Carter," + folder.getAbsolutePath() + "/1005_David Wilson.mp4;", vote("1005"));
        assertEquals("Thank you for voting and recording video.", shadowOf(dialog()).getMessage().toString());
    }
}
