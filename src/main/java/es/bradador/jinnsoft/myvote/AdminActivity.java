/*
 * Administration screen of the voting app: its buttons open the result, password and play screens,
 * and two of them import a CSV file into the vote or nominee table. An import runs in three steps:
 * a confirmation dialog, the FileExp picker started with request code 2221, and onActivityResult,
 * which reads the chosen path and name and calls prepareAndImportData. Both imports use the same
 * request code, so the importVoters field set by the button handlers decides which table receives
 * the rows. All database work goes through the one DataBaseManager opened on votDB.db in onCreate.
 */
package es.bradador.jinnsoft.myvote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class AdminActivity extends Activity {

    private Button importNomineesButton;
    private Button importVotersButton;
    private Button resultButton;
    private Button adminButton;
    private Button logoutButton;
    private Button playButton;
    private Button exitButton;

    private DataBaseManager dataBase;
    /**
     * Path returned by the picker; an empty string means the user left the picker with the back
     * key.
     */
    private String fileSelectedPath;
    /**
     * Trimmed lines of the last imported file, one entry per line after outer blank lines are
     * dropped.
     */
    private String[] copyOfLines;
    private String fileName;
    /**
     * Selects the target table of the next import: true for vote, false for nominee.
     */
    private boolean importVoters = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //This removes title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Show over the lock screen, keep the screen on and go fullscreen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_admin);

        importNomineesButton = (Button) findViewById(R.id.importNomineesButton);
        importVotersButton = (Button) findViewById(R.id.importVotersButton);
        resultButton = (Button) findViewById(R.id.resultButton);
        adminButton = (Button) findViewById(R.id.adminButton);
        logoutButton = (Button) findViewById(R.id.logoutButton);
        playButton = (Button) findViewById(R.id.playButton);
        exitButton = (Button) findViewById(R.id.exitButton);


        // Constructing the manager opens votDB.db, copying it from the app assets first if it
        // can't be opened yet.
        dataBase = new DataBaseManager("votDB.db");

        importNomineesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set after the dialog is shown, which is still in time because the
                // import itself only runs later, in onActivityResult.
                importNomineesButtonClick();
                importVoters = false;

            }
        });

        importVotersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                importVoters = true;
                importVotersButtonClick();

            }
        });

        resultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(getBaseContext(), ResultActivity.class);
                startActivity(myIntent);

            }
        });

        adminButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(getBaseContext(), PasswordActivity.class);
                // The same password screen is opened by the logout button with "logout", so this
                // extra is what tells the two requests apart.
                myIntent.putExtra("passFor", "admin");
                startActivity(myIntent);

            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(getBaseContext(), PasswordActivity.class);
                myIntent.putExtra("passFor", "logout");
                startActivity(myIntent);

            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exit goes through onBackPressed so both ways of leaving end the screen the same
                // way.
                onBackPressed();

            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(getBaseContext(), PlayActivity.class);
                startActivity(myIntent);

            }
        });


    }

    @Override
    public void onBackPressed() {

        // Queries the table names through the shared connection before the screen is finished.
        dataBase.getTables("select name FROM sqlite_master WHERE type='table' ORDER BY name");
        this.finish();
    }


    private void importVotersButtonClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Voters CSV file import");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        // The expected file format is only stated in this text; prepareAndImportData enforces it
        // by requiring exactly two comma-separated values per line.
        builder.setMessage("To import voters from CSV file.\nThe file must contain two columns "
                + "(name and voting code) separated by(,) no column header required, save the file"
                + " as .CSV with encoding UTF-8.\nAll voters data will be lost, continue?");
        builder.setPositiveButton("Yes", new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        //Select the file
                        Intent myIntent = new Intent(ApplicationContextProvider.getContext(),
                                FileExp.class);
                        myIntent.putExtra("titel", "Select voters CSV file to import");
                        myIntent.putExtra("ext", ".csv");
                        myIntent.putExtra("dirPath", Environment.getExternalStorageDirectory().getPath());
                        // The picker replies through onActivityResult with this code, which the
                        // nominee import uses as well.
                        startActivityForResult(myIntent, 2221);
                    }
                });

        builder.setNegativeButton("No", new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Canceled import CSV
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    private void importNomineesButtonClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Nominees CSV file import");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        // Nominee files must hold a single value per line; lines with more are skipped during
        // import.
        builder.setMessage("To import nominees from CSV file.\nThe file must contain one column "
                + "(nominee name) no column header required, save the file"
                + " as .CSV with encoding UTF-8.\nAll voters data will be lost, continue?");
        builder.setPositiveButton("Yes", new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        //Select the file
                        Intent myIntent = new Intent(ApplicationContextProvider.getContext(),
                                FileExp.class);
                        myIntent.putExtra("titel", "Select nominees CSV file to import");
                        myIntent.putExtra("ext", ".csv");
                        myIntent.putExtra("dirPath", Environment.getExternalStorageDirectory().getPath());
                        startActivityForResult(myIntent, 2221);
                    }
                });

        builder.setNegativeButton("No", new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Canceled import CSV
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.show();


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The picker always answers with result code 2, so resultCode is not checked and a cancel
        // is signalled by an empty path instead.
        if (requestCode == 2221) {
            fileSelectedPath = data.getStringExtra("fileSelectedPath");
            fileName = data.getStringExtra("fileName");
        }

        // An empty path comes from the picker's back handler and ends the import with a message.
        if (fileSelectedPath.equals("")) {
            //No file selected
            Toast.makeText(this, "Imported csv file canceled.", Toast.LENGTH_LONG).show();
        } else if (importVoters) {
            prepareAndImportData("vote");
        } else {
            prepareAndImportData("nominee");
        }

    }

    private void prepareAndImportData(String tableName) {

        if (!fileSelectedPath.equals("")) {
            String text = "";
            try {
                //Read lines from csv  file
                StringBuilder stringBuilder = new StringBuilder();
                String line;

                // Each line is trimmed and rejoined with a newline, then the whole text is
                // trimmed, so for a file "\nAnn,12 \n\n" the text becomes "Ann,12".
                BufferedReader bufferedReader = new BufferedReader(new FileReader(fileSelectedPath));

                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line.trim());
                    stringBuilder.append('\n');
                }
                bufferedReader.close();
                text = stringBuilder.toString().trim();

                String columnsName = "";
                String valuesInsert = "";
                copyOfLines = text.split("\n");


                // An empty text is the only case caught here, because splitting an empty string
                // still yields one element.
                if (text.isEmpty() || copyOfLines.length < 1) {
                    //NO data in csv
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("CSV");
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setCancelable(false);
                    builder.setMessage("No data found in csv file.\nPlease fix and retry.");

                    builder.setPositiveButton("Ok", new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert11 = builder.create();
                    alert11.show();
                    return;
                }
                //Empty the target table
                dataBase.delete(tableName, null);
                //Insert each valid line into the table
                int cntr = 0;
                List<String> errorList = new ArrayList<String>();
                for (int i = 0; i < copyOfLines.length; i++) {
                    // split drops trailing empty strings, so "Ann,12," gives 2 values and is
                    // accepted, while "Ann,,12" gives 3 and is skipped, as is a name that contains
                    // a comma.
                    String[] values = copyOfLines[i].trim().split(",");
                    if (tableName.equals("vote")) {

                        if (values.length != 2) {
                            // Reported numbers start at 1 and count from the first non-blank line,
                            // because leading blank lines were trimmed away.
                            errorList.add("Line: " + (i + 1) + " skipped!");
                            continue;
                        }
                    } else if (values.length != 1) {
                        errorList.add("Line: " + (i + 1) + " skipped!");
                        continue;
                    }


                    if (tableName.equals("vote")) {
                        columnsName = "name,id_number";
                    } else {
                        columnsName = "name";
                    }

                    valuesInsert = "";
                    for (int v = 0; v < values.length; v++) {
                        // Single quotes are doubled so each value stays one SQL string literal:
                        // O'Neil becomes 'O''Neil'.
                        valuesInsert += "'" + values[v].replaceAll("'", "''") + "',";
                    }

                    // Drops the trailing comma, turning "'Ann','12'," into "'Ann','12'".
                    valuesInsert = valuesInsert.substring(0, valuesInsert.length() - 1);
                    // Builds INSERT INTO vote (name,id_number) VALUES ('Ann','12'); for the
                    // example; insert failures show a toast inside the manager.
                    dataBase.insertToTemp(tableName, columnsName, valuesInsert);
                    // Counts every line that passed the column check.
                    cntr++;
                }

                //Output message of result of CSV import
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                View promptView = layoutInflater.inflate(R.layout.prompts_import_result, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                alertDialogBuilder.setView(promptView);
                TextView resultTextView = (TextView) promptView.findViewById(R.id.textViewResult);

                alertDialogBuilder.setCancelable(false)
                        .setTitle("Import result")
                        .setIcon(R.mipmap.ic_launcher)
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                // create an alert dialog
                AlertDialog alert = alertDialogBuilder.create();

                if (errorList.size() != 0) {
                    resultTextView.setText("File: " + fileName + " imported!\n\nError found in csv file:\n");
                    for (int l = 0; l < errorList.size(); l++) {
                        // Each skipped line is appended to the text already shown, giving one
                        // error per line.
                        resultTextView.setText(resultTextView.getText() + errorList.get(l) + "\n");
                    }

                } else {
                    resultTextView.setText("File: " + fileName + " imported!\n\nNo error found in csv file.\n");

                }

                resultTextView.setText(resultTextView.getText() + "\nTotal lines imported: " + cntr);

                alert.show();

            } catch (Exception e) {
                // Any exception, for example a file that can't be opened, ends the import with a
                // toast that shows the exception text.
                Toast.makeText(this, "ERROR Import CSV\n" + e, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added; returning true only reports the menu as handled.
        return true;
    }
}
