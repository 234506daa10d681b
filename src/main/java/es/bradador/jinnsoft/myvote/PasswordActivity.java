/*
 * Changes one of two passwords kept in static fields of DataBaseManager, chosen by the passFor
 * extra of the launching intent. Both fields must be non-empty after trimming and the old value
 * must match the current one. On a match the pair is written to the config file as admin password,
 * comma, logout password; the static field is then updated and the screen closes. A wrong or
 * missing entry only shows a toast and keeps the screen open.
 */
package es.bradador.jinnsoft.myvote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class PasswordActivity extends Activity
{
    Button cancelPWButton;
    Button SavePWButton;
    EditText oldPasswordEditText;
    EditText newPasswordEditText;
    TextView titelInfoTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The window setup matches the voting screen: no title, shown above the lock screen,
        // screen kept on, full screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_password);
        cancelPWButton = (Button) findViewById(R.id.cancelPWButton);
        SavePWButton = (Button) findViewById(R.id.SavePWButton);
        oldPasswordEditText = (EditText) findViewById(R.id.oldPasswordEditText);
        newPasswordEditText = (EditText) findViewById(R.id.newPasswordEditText);
        titelInfoTextView = (TextView) findViewById(R.id.titelInfoTextView);
        // Only the exact value admin selects the admin password; any other passFor value selects
        // the logout password.
        Intent passwordType = this.getIntent();
        String caller = "";
        if(passwordType != null)
            caller = passwordType.getStringExtra("passFor");
        if(caller.equals("admin"))
        {
            titelInfoTextView.setText("Change Admin password");
            SavePWButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    changeAdminPW();
                }
            });
        }
        else
        {
            titelInfoTextView.setText("Change Logout password");
            SavePWButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    changeLogoutPW();
                }
            });
        }
        // Cancel closes the screen without changing anything.
        cancelPWButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * Replaces the logout password after checking the old one against DataBaseManager.g_LogoutPW.
     */
    private void changeLogoutPW()
    {
        if(!newPasswordEditText.getText().toString().trim().equals("") && !oldPasswordEditText.getText().toString().trim().equals(""))
        {
            // The config file path is the database path for the name a, with config.ini appended
            // directly to it.
            String myDBPath = ApplicationContextProvider.getContext().getDatabasePath("a").getPath();
            String configFile = myDBPath + "config.ini";
            String oldPassword = oldPasswordEditText.getText().toString().trim();
            String newPassword = newPasswordEditText.getText().toString().trim();
            if (DataBaseManager.g_LogoutPW.equals(oldPassword))
            {
                // The current admin password is written unchanged in front, so the file keeps both
                // values: admin p1 and new logout p2 give p1,p2.
                DataBaseManager.writeStringAsFile(DataBaseManager.g_AdminPW + "," + newPassword,configFile);
                // The in-memory value changes after the file write, so later checks in this
                // process use the new password.
                DataBaseManager.g_LogoutPW = newPasswordEditText.getText().toString().trim();
                Toast.makeText(ApplicationContextProvider.getContext(), "Logout password set!", Toast.LENGTH_LONG).show();
                finish();
            }
            else
            {
                Toast.makeText(ApplicationContextProvider.getContext(), "Wrong password entered!", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(ApplicationContextProvider.getContext(), "Old and new password must be entered!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does the same as changeLogoutPW for the admin password: the new value goes first in the file
     * and the current logout password second.
     */
    private void changeAdminPW()
    {
        if(!newPasswordEditText.getText().toString().trim().equals("") && !oldPasswordEditText.getText().toString().trim().equals(""))
        {
            String myDBPath = ApplicationContextProvider.getContext().getDatabasePath("a").getPath();
            String configFile = myDBPath + "config.ini";
            String oldPassword = oldPasswordEditText.getText().toString().trim();
            String newPassword = newPasswordEditText.getText().toString().trim();
            // The old entry must equal the in-memory admin password exactly, after trimming the
            // typed text.
            if (DataBaseManager.g_AdminPW.equals(oldPassword))
            {
                DataBaseManager.writeStringAsFile(newPassword + "," + DataBaseManager.g_LogoutPW,configFile);
                DataBaseManager.g_AdminPW = newPasswordEditText.getText().toString().trim();
                Toast.makeText(ApplicationContextProvider.getContext(), "Admin password set!", Toast.LENGTH_LONG).show();
                finish();
            }
            else
            {
                Toast.makeText(ApplicationContextProvider.getContext(), "Wrong password entered!", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(ApplicationContextProvider.getContext(), "Old and new password must be entered!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings)
        {
            // Consumed with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
