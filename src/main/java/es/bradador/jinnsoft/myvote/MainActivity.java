/*
 * Runs a voting screen: nominee names and voter rows are read from the database once at start into
 * arrays, and a voter's typed code is looked up in those arrays. A matched voter with no recorded
 * vote sees the nominee list, a save button and an optional video record button. Save writes the
 * chosen nominee and any video path into that voter's row, keyed by the _id kept from the lookup.
 * The lookup, spinner and capture callbacks share state through fields (voter name, code, row id,
 * nominee, video path), so a code must be submitted before anything can be saved. A background
 * thread closes the screen after two minutes.
 */
package es.bradador.jinnsoft.myvote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class MainActivity extends Activity
{
    private Thread closeTimer;                      // Treadi i cili e mbyll aktivitetin pas 2 minutash
    /**
     * Holds the prompt asking for the voting code; it is set once in onCreate.
     */
    private TextView idCodeTextView;
    /**
     * Shows the welcome text for a matched voter or the not-found message, and is hidden until a
     * code is submitted.
     */
    private TextView userNameTextView;
    private ImageButton voteSaveImageButton;        // Buta per te ruajtur nominon
    private Button submitIDButton;                  // Butoni submit per te kerkuar ID-ne e votuesit
    private ImageButton vidRecordImageButton;       // Buta per te regjistuar video
    private Button cancelVoteButton;                // Buta per cancel (apo exit) te aplikacionit
    private EditText voteCodeIDEditText;            // Tekst box per te fut kodin e votuesit
    /**
     * Lists nomineeNamesFromDB, whose entry 0 is the placeholder, and stays hidden until a voter
     * with an open vote is found.
     */
    private Spinner tableSpinner;
    private DataBaseManager dataBase;
    private String[] nomineeNamesFromDB;            // Array i cili permban te gjith emrat e emzgjedhur nga databaza
    private String[][] votersFromDB;                // Array 2 dimensional i cili permban votuesit nga databaza
    /**
     * Set by the spinner listener. It is null before the listener first reports a selection and
     * holds the placeholder text when no nominee is chosen; saveVoteToDB and startRecordingVideo
     * both test it.
     */
    private String nomineeName;
    /**
     * voterName and voterID come from the last lookup; besides the greeting, both form the video
     * file name.
     */
    private String voterName;
    private String voterID;
    private String videoRecordedName;               // Emri i videos ne pathin e plote sebashku me pathin
    /**
     * The _id of the matched voter row, used as the key for both updates in saveVoteToDB.
     */
    private String dbIndex;
    Uri videoUri;
    /**
     * Request code for the permission request made at start; onRequestPermissionsResult acts only
     * on VIDEO_CAPTURE, so an answer to this request starts nothing.
     */
    private int PERMISSION_ALL = 1;
    /**
     * Storage is needed to write the video file under external storage, and camera for the
     * capture.
     */
    private String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA};
    private static final int VIDEO_CAPTURE = 101;           // Nje numer custom per videon cilin e perdorim ne kodin global
    private static final int REQUEST_WRITE_STORAGE = 112;   // Nje numer custom per permission WRITE_EXTERNAL_STORAGE per OS Marshmallow
    private static final int REQUEST_CAMERA = 100;          // Nje numer custom per permission CAMERA per OS Marshmallow

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android accepts window features only before the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These flags let the screen show above the lock screen, stay on and fill the display, so
        // a voter can use it without unlocking.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        dataBase = new DataBaseManager("votDB.db");
        // Empty means no video; saveVoteToDB writes this value into the record column as it is.
        videoRecordedName = "";
        tableSpinner = (Spinner) findViewById(R.id.tableSpinner);
        vidRecordImageButton = (ImageButton) findViewById(R.id.vidRecordImageButton);
        voteSaveImageButton = (ImageButton) findViewById(R.id.voteSaveImageButton);
        cancelVoteButton = (Button) findViewById(R.id.cancelVoteButton);
        submitIDButton = (Button) findViewById(R.id.submitIDButton);
        voteCodeIDEditText = (EditText) findViewById(R.id.voteCodeIDEditText);
        userNameTextView = (TextView) findViewById(R.id.userNameTextView);
        idCodeTextView = (TextView) findViewById(R.id.idCodeTextView);
        // The vote controls stay hidden until getNameFromDBForID finds a voter who has not voted.
        tableSpinner.setVisibility(View.GONE);
        voteSaveImageButton.setVisibility(View.GONE);
        vidRecordImageButton.setVisibility(View.GONE);
        userNameTextView.setVisibility(View.GONE);
        idCodeTextView.setText("Please enter voting code and click submit button");
        voteCodeIDEditText.setText("");
        setupAppToRun();                // Metoda per te startuar aplikacionin per ekzekutim:
        // Counts elapsed time in 100 ms sleeps: 1200 steps reach 120000 ms, or two minutes, and
        // the activity then finishes. Interrupting the thread, as onDestroy does, ends the sleep
        // with InterruptedException, and the finally block finishes the activity on either path.
        closeTimer = new Thread()
        {
            public void run()
            {
                try
                {
                    int elapsed = 0;
                    // Close the activity after 2 minutes
                    while(elapsed < 120000)
                    {
                        sleep(100);
                        elapsed += 100;
                    }
                    finish();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    finish();
                }
            }
        };
        closeTimer.start();
        // Asked at start under PERMISSION_ALL; the record button asks again if anything is still
        // missing.
        checkForPermissions(PERMISSION_ALL);
    }

    /**
     * Runtime permission requests exist only from Marshmallow (API 23). Older versions grant
     * manifest permissions at install. Both are asked in one request, since a second request
     * sent while the first is pending is cancelled. Returns true when both are already held.
     */
    private boolean checkForPermissions(int requestCode)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (!hasPermissions())
            {
                ActivityCompat.requestPermissions(this, PERMISSIONS, requestCode);
                return false;
            }
        }
        return true;
    }

    private boolean hasPermissions()
    {
        // The same list that is requested, so the check and the request never differ.
        for (String permission : PERMISSIONS)
        {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // A record tap that had to ask first records once both permissions are granted.
        if (requestCode == VIDEO_CAPTURE && hasPermissions())
            startRecordingVideo();
    }

    private void setupAppToRun()
    {
        // Fills votersFromDB and the spinner before any listener can use them.
        getDataTable();         // Afro an e nxjerr datatablen nga databaza dhe e mbon ne nje string array
        vidRecordImageButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Asks again on every record tap, in case a permission was denied at start, and
                // records only once both are held.
                if (checkForPermissions(VIDEO_CAPTURE))
                    startRecordingVideo();
            }
        });
        // Cancel closes the activity without writing anything.
        cancelVoteButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });
        submitIDButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                getNameFromDBForID();
            }
        });
        voteSaveImageButton.setOnClickListener(new View.OnClickListener()
                                               {
                                                   public void onClick(View v)
                                                   {
                                                       saveVoteToDB();
                                                   }
                                               });
        // The keyboard's Done key runs the same lookup as the submit button and then toggles the
        // soft keyboard, which hides it while it is showing.
        voteCodeIDEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    getNameFromDBForID();
                    InputMethodManager manager = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.toggleSoftInput(0, 0);
                }
                // Returning false leaves the event unconsumed, so the editor still applies its
                // default Done handling.
                return false;
            }
        });
    }

    /**
     * Writes the chosen nominee and the video path into the row found by the last lookup, then
     * shows a dialog whose only button closes the activity. A null or placeholder nomineeName
     * stops it with a toast and writes nothing.
     */
    private void saveVoteToDB()
    {
        if (nomineeName != null)
        {
            if (nomineeName.equals("Select nominee.."))
            {
                Toast.makeText(this, "Please select nominee!", Toast.LENGTH_LONG).show();
            }
            else
            {
                // A non-null vote_for is what getNameFromDBForID reads as already voted once the
                // rows are reloaded in a later onCreate.
                dataBase.update("vote","vote_for",nomineeName,dbIndex);
                // The path is set when the capture intent is launched and cleared again when the
                // recording is cancelled or fails.
                dataBase.update("vote","record",videoRecordedName,dbIndex);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(voterName);
                builder.setIcon(R.mipmap.check);
                // Not cancelable, so the dialog can only be left through End, which ends the
                // session.
                builder.setCancelable(false);
                if(videoRecordedName.equals("") || videoRecordedName.equals(null))
                    builder.setMessage("Thank you for voting.");
                else
                    builder.setMessage("Thank you for voting and recording video.");
                builder.setPositiveButton("End", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                });
                builder.show();
            }
        }
        else
            Toast.makeText(this, "Please select nominee!", Toast.LENGTH_LONG).show();
    }

    /**
     * Compares the trimmed code with column 2 (id_number) of each loaded voter row; columns 0, 1
     * and 3 are _id, name and vote_for, in the order getDataTable queried them. The outcome picks
     * one of three screens: vote controls, an already-voted dialog or a not-found message.
     */
    private void getNameFromDBForID()
    {
        try
        {
            voterID = voteCodeIDEditText.getText().toString().trim();
            // The placeholder text counts as no input.
            if(voterID.equals("") || voterID.equals("Enter voting code here.."))
            {
                Toast.makeText(this, "Please enter voting code!", Toast.LENGTH_LONG).show();
            }
            else
            {
                // Cleared so that a failed lookup keeps no name from an earlier one.
                voterName = "";
                boolean foundID = false;
                boolean voteFree = false;
                for (int i = 0; i < votersFromDB.length; i++)
                {
                    // The inner loop repeats the same row test and its break leaves only that
                    // loop, so the scan goes on; if two rows share a code, the later row's name
                    // and _id are kept.
                    for (int j = 0; j < votersFromDB[i].length; j++)
                    {
                        if (voterID.equals(votersFromDB[i][2]))
                        {
                            voterName = votersFromDB[i][1];
                            dbIndex = votersFromDB[i][0];
                            foundID = true;
                            // A null vote_for means no vote yet; any stored nominee name closes
                            // the vote for this code.
                            if (votersFromDB[i][3] == null)
                                voteFree = true;
                            break;
                        }
                    }
                }
                if (foundID)
                {
                    if (voteFree)
                    {
                        userNameTextView.setText("Welcome " + voterName + "\nPlease select your nominee name from the list below and click the check button.\nYou can record a video by click the video button as will.");
                        tableSpinner.setVisibility(View.VISIBLE);
                        voteSaveImageButton.setVisibility(View.VISIBLE);
                        vidRecordImageButton.setVisibility(View.VISIBLE);
                        userNameTextView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // Already voted: the dialog cannot be dismissed, and End hides the
                        // controls and closes the activity.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(voterName);
                        builder.setIcon(R.mipmap.check);
                        builder.setCancelable(false);
                        builder.setMessage("Welcome back " + voterName + "\nOur database shows that you have voted before.\nYou can vote only one time.\nThank you.");
                        builder.setPositiveButton("End", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                tableSpinner.setVisibility(View.GONE);
                                voteSaveImageButton.setVisibility(View.GONE);
                                vidRecordImageButton.setVisibility(View.GONE);
                                userNameTextView.setVisibility(View.GONE);
                                finish();
                            }
                        });
                        builder.show();
                    }
                }
                else
                {
                    // Not found: the input is cleared so another code can be typed.
                    userNameTextView.setText("Sorry the voting code entered is not listed in the database.\nPlease retry or contact administration.");
                    tableSpinner.setVisibility(View.GONE);
                    voteSaveImageButton.setVisibility(View.GONE);
                    vidRecordImageButton.setVisibility(View.GONE);
                    userNameTextView.setVisibility(View.VISIBLE);
                    voteCodeIDEditText.setText("");
                }
            }

        }
        catch (Exception e)
        {
            // Any exception during the lookup, for example from votersFromDB left null when
            // getDataTable failed, is reported in a toast instead of propagating.
            Toast.makeText(ApplicationContextProvider.getContext(), "ERROR Submit\n" + e, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads both tables once into arrays and builds the spinner. Nominee names go into an array
     * one longer than the row count, with the placeholder at index 0: three nominee rows give four
     * entries, and spinner position 2 holds the second row's name.
     */
    private void getDataTable()
    {
        try
        {
            String myColumns[] = { "_id", "name" };
            Cursor myCursor = dataBase.myQuery("nominee", myColumns, null, null, null, null, null);
            if (myCursor != null)
            {
                myCursor.moveToFirst();
            }
            nomineeNamesFromDB = new String[myCursor.getCount()+1];
            nomineeNamesFromDB[0] = "Select nominee..";
            for(int i = 1; i < nomineeNamesFromDB.length; i++)
            {
                // Column 1 is name, following the order of myColumns.
                nomineeNamesFromDB[i] = myCursor.getString(1);
                myCursor.moveToNext();
            }
            if (!myCursor.isClosed())
                myCursor.close();
            String votersColumns[] = { "_id", "name", "id_number", "vote_for", "record" };
            myCursor = dataBase.myQuery("vote", votersColumns, null, null, null, null, null);
            if (myCursor != null)
            {
                myCursor.moveToFirst();
            }
            // One row per voter and one column per queried column, in votersColumns order;
            // getNameFromDBForID reads these columns by index.
            votersFromDB = new String[myCursor.getCount()][myCursor.getColumnCount()];
            // With no voters the matrix stays empty, and every code is then reported as not found.
            if(myCursor.getCount() > 0)
            {
                for (int rows = 0; rows < votersFromDB.length; rows++)
                {
                    for (int cols = 0; cols < votersFromDB[rows].length; cols++)
                    {
                        if (myCursor == null)
                            votersFromDB[rows][cols] = "";
                        else
                            votersFromDB[rows][cols] = myCursor.getString(cols);
                    }
                    myCursor.moveToNext();
                }
            }
            if (!myCursor.isClosed())
                myCursor.close();
            // view_spinner_item draws the closed spinner, and the platform dropdown layout draws
            // the open list.
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,R.layout.view_spinner_item,nomineeNamesFromDB);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            tableSpinner.setAdapter(spinnerAdapter);
            tableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
                {
                    // Position 0 is the placeholder, so choosing it counts as no nominee.
                    if(position > 0)
                        nomineeName = nomineeNamesFromDB[position];
                    else
                        nomineeName = "Select nominee..";
                }
                @Override
                public void onNothingSelected(AdapterView<?> parentView)
                {
                    nomineeName = "Select nominee..";
                }
            });
        }
        catch (Exception ee)
        {
            Toast.makeText(ApplicationContextProvider.getContext(), "ERROR GetData\n" + ee, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Launches the camera app to record into a file named after the voter. The path is stored in
     * videoRecordedName before the app starts, so the save step can write it into the record
     * column.
     */
    public void startRecordingVideo()
    {
        // A nominee must be picked before recording.
        if (nomineeName.equals("Select nominee.."))
            Toast.makeText(this, "Please select nominee first!", Toast.LENGTH_LONG).show();
        else
        {
            // Cleared first, so a device without a front camera leaves no path from an earlier
            // attempt.
            videoRecordedName = "";
            // Recording is offered only when the device reports a front camera.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))
            {
                Intent intentVideoCaptureMV = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/my_vote");
                // mkdir creates only the last folder level, below the external storage root.
                if (!mediaStorageDir.exists() || !mediaStorageDir.isDirectory())
                    mediaStorageDir.mkdir();
                // For voter code 42 and name Test, the file is <external
                // storage>/my_vote/42_Test.mp4.
                File newfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/my_vote/" + voterID + "_" + voterName + ".mp4");
                // The same path as newfile, kept as text for the record column.
                videoRecordedName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/my_vote/" + voterID + "_" + voterName + ".mp4";
                videoUri = Uri.fromFile(newfile);
                // EXTRA_OUTPUT tells the capture app which file to write.
                intentVideoCaptureMV.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                // The duration limit is in seconds and the size limit in bytes, here 3 MB. Quality
                // 0 asks the capture app for low quality.
                intentVideoCaptureMV.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
                // The 3L keeps the product a long: 3 * 1024 * 1024 = 3145728 bytes.
                intentVideoCaptureMV.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 3L * 1024 * 1024);
                intentVideoCaptureMV.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                // The outcome comes back to onActivityResult under VIDEO_CAPTURE.
                startActivityForResult(intentVideoCaptureMV, VIDEO_CAPTURE);
            }
            else
            {
                Toast.makeText(this, "No camera on device", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data)
    {
        // Reports the outcome to the user; without a video, the vote carries no video path.
        if (reqCode == VIDEO_CAPTURE)
        {
            if (resCode == RESULT_OK)
            {
                // On success, the path set at launch stays in place for saveVoteToDB.
                Toast.makeText(this, "Thank you for recording a video.", Toast.LENGTH_LONG).show();
            }
            else if (resCode == RESULT_CANCELED)
            {
                videoRecordedName = "";
                Toast.makeText(this, "Video recording cancelled.", Toast.LENGTH_LONG).show();
            }
            else
            {
                videoRecordedName = "";
                Toast.makeText(this, "Failed to record video!", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Stops the two-minute timer, so it does not hold the closed screen.
        closeTimer.interrupt();
        super.onDestroy();
    }

    /**
     * Returns true without inflating anything, so the menu has no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

}
