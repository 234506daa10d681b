package es.bradador.jinnsoft.myvote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SplashActivity extends Activity {

	private DataBaseManager dataBase;         // DataBase object
	private String passwordST;				// Config file data store in one string
	private String pwResult;                // Admin password input store in one string
	private String outFileName;				// Config file full path
	private SharedPreferences mySetting; 	// Shared preference object.
	private SharedPreferences.Editor mySettingEditor; // Shared preferences editor 
	private boolean messageViwed=false; // Flag to ensure the first onlunch information message is viewed
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//// Make window fullscreen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_splash);
		
		// Initiate buttons and text view
		final ImageButton voteButton = (ImageButton) findViewById(R.id.voteImageButton);
		final ImageButton adminButton = (ImageButton) findViewById(R.id.adminImageButton);
		final ImageButton aboutButton = (ImageButton) findViewById(R.id.aboutImageButton);
		final TextView discrptionTextView = (TextView) findViewById(R.id.discrptionTextView);

		discrptionTextView.setText("To vote you should have a voting code, if you don't have one ask your administration for one.\n" +
				"Click Vote Now will take you to voting screen, where you can vote and record"+
				" you comment video if you like to do so.\nThank you for voting.");
		
		dataBase = new DataBaseManager("votDB.db"); // Create DataBase object
		
		// Must run first: it sets outFileName, which the next line reads.
		copyINIfile();
		passwordST = DataBaseManager.readFileAsString(outFileName); // Read config file data as one string
		// The config file must hold at least two comma-separated fields: admin password, then
		// logout password. With fewer, the next lines throw outside any try block.
		String[] passwords =passwordST.split(",");		// extract configurations
		DataBaseManager.g_AdminPW=passwords[0];
		DataBaseManager.g_LogoutPW=passwords[1];
  
		// Buttons listeners
		voteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				startActivity(intent);
			}
		});
		
		adminButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestPWinputToAdmin();
			}
		});
		
		aboutButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), aboutActivity.class);
				startActivity(intent);
			}
		});
		try{
			 // getPreferences gives a private file kept for this activity only.
			 mySetting = getPreferences(MODE_PRIVATE); // Read from shared preferences file 
			 messageViwed = mySetting.getBoolean("checked", false); // Read boolean value from shared preferences
			 
			// The help dialog appears on every launch until the check box has been ticked once and
			// saved.
			if(!messageViwed){ // Check if the message viewed refer to first time use of the application

				LayoutInflater li = LayoutInflater.from(this); // create object of layout inflater to inflate custom style
				View messageView = li.inflate(R.layout.message_first_time, null); // create layout for the information message

				// Create alert dialog to show information message
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setView(messageView); // Assign the prompt view to alert dialog 

				final CheckBox checkBox = (CheckBox) messageView.findViewById(R.id.checkBox1); // Initialize and Assign check box object to the check box
				final TextView infoTextView = (TextView) messageView.findViewById(R.id.textViewInfo); // Initialize and Assign text view object to the text view

				checkBox.setChecked(messageViwed); // Set the check box value to the value stored in preferences file 

				// set dialog message (information message)
				alertDialogBuilder
				.setCancelable(false)
				.setTitle("How to use")
				.setIcon(R.mipmap.ic_launcher)
				.setPositiveButton("Ok",	new DialogInterface.OnClickListener() {
					public void onClick(	DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				final AlertDialog alertDialog = alertDialogBuilder.create(); // Create an alert dialog

				checkBox.setChecked(messageViwed); // Initialize the check box base on the message viewed value read from preferences file

				// The preference is rewritten on every click, so unticking it again brings the
				// dialog back on the next launch.
				checkBox.setOnClickListener(new View.OnClickListener() { // Check box listener

					@Override
					public void onClick(View view) {
						mySetting = getPreferences(MODE_PRIVATE);  // read from preferences file
						mySettingEditor= mySetting.edit(); // Initial the preferences editor

						// The saved flag always follows the current check state.
						if (checkBox.isChecked()) messageViwed=true; // Check the check box value and update a boolean

						else messageViwed=false;
						mySettingEditor.putBoolean("checked", messageViwed); // write the boolean value to preferences file
						mySettingEditor.apply(); // Apply changes
					}
				});

				infoTextView.setText("My Vote comes with template database containing voters list with their voting code and a nominee names list.\n" +
				"To change the default lists you have to import you own lists. One for voters and one for nominee.\n"+
				"You can do that by accessing Admin section using the default password (1234) and import voters list as CSV file which contains" +
				" VOTER NAME,VOTING CODE for each voter in a single line separated by (,). No header required on first line.\n" +
				"For nominee list, import a CSV file contain each NOMINEE NAME in a single line. No header required on first line.\n" +
				"To prepare your CSV files use (Notepad) and type your lists as described above than save the file as .CSV best to use UTF-8 encoding file format.\n" +
				"To exit My Vote use the default password (1234).");

				// show it
				alertDialog.show();
			}	 
		}catch(Exception ex){
			Toast.makeText(ApplicationContextProvider.getContext(), "ERROR On create\n" + ex, Toast.LENGTH_LONG).show();
		}
	}
	
	// Request Admin password Method receive password from input dialog and compare it to the one read from config file
	private void requestPWinputToAdmin() {
        LayoutInflater li = LayoutInflater.from(this);  	// create object of layout inflater to inflate custom style
        View promptsView = li.inflate(R.layout.password_input, null); // create layout for the prompt

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView); // Assign the prompt view to alert dialog 

        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput); // Initialize and Assign input to the edit text 

		// set dialog message
        alertDialogBuilder
        .setCancelable(false)
        .setTitle("Enter Admin Password")
        .setIcon(R.mipmap.ic_launcher)
        .setPositiveButton("Ok",	new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                pwResult=(userInput.getText().toString().trim()); // get and store user input
				// The trimmed input must match the stored admin password exactly; the stored value
				// comes from the config file read in onCreate.
				if(pwResult.equals(DataBaseManager.g_AdminPW)){ // compare user input with the stored password from config file
                    Toast.makeText(ApplicationContextProvider.getContext(), "Welcome Admin.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ApplicationContextProvider.getContext(), AdminActivity.class);
					startActivity(intent); // go to admin activity 
                }else{
                    Toast.makeText(ApplicationContextProvider.getContext(), "Wrong password!", Toast.LENGTH_LONG).show();
					// A wrong password only closes the dialog; the user must tap Admin again to
					// retry.
					dialog.cancel(); // cancel the dialog
                }
            }
        })
        .setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {						
						dialog.cancel();
                    }
                });

		// create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
 
		// show it
        alertDialog.show();
	}
	
	// Request Logout password handling similar to Admin password
	private void requestPWinputToExit() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.password_input, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);

		// set dialog message
        alertDialogBuilder
        .setCancelable(false)
        .setTitle("Enter Logout Password")
        .setIcon(R.mipmap.ic_launcher)
        .setPositiveButton("Ok",	new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) { 
                pwResult=(userInput.getText().toString().trim());
				// The same check as the admin dialog, but against the logout password.
				if(pwResult.equals(DataBaseManager.g_LogoutPW)){ // comparing password 
                    Toast.makeText(ApplicationContextProvider.getContext(), "See you soon.", Toast.LENGTH_LONG).show();
					// Closes only this activity, not other activities started from it.
					finish(); // Exit application 
                }else{
                    Toast.makeText(ApplicationContextProvider.getContext(), "Wrong password!", Toast.LENGTH_LONG).show();
					dialog.cancel();
                }
            }
        })
        .setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
                        
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
	}
	
	// copy configuration file config.ini from Asset folder to DataBase folder for reading 
	private void copyINIfile() {
		InputStream myInput; // Define input stream
		// getPath() ends in ".../a", so the name is glued on directly: ".../databases/a" +
		// "config.ini" gives ".../databases/aconfig.ini".
		outFileName = ApplicationContextProvider.getContext().getDatabasePath("a").getPath()+"config.ini"; // Create store the full path of the config.ini
		OutputStream myOutput; // Define output stream
		int length; // used to read from the file
		File file = new File(outFileName); // create file object of the config.ini file

		try {
			// Check if the config file already exists if not copy file from 
			// Asset folder to DataBase folder.
			if (!file.exists()) {
				myInput = ApplicationContextProvider.getContext().getAssets().open("config.ini"); // create the input stream for the file from Asset folder
				myOutput = new FileOutputStream(outFileName); // create the output stream for the content of config.ini

				
				byte[] buffer = new byte[1024]; // create buffer
				// Start coping from Asset to data base directory.
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
				myOutput.flush(); // flush buffer
				myOutput.close(); // close outputstream
				myInput.close(); // close inputstream 
			}
		} catch (IOException e) {
			Toast.makeText(ApplicationContextProvider.getContext(), "ERROR Copy INI\n" + e, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back does not leave the app; it asks for the logout password, and only a match finishes
		// this activity.
		requestPWinputToExit();
	}

	/*
	 * End of the SplashActivity class
	 */
}
