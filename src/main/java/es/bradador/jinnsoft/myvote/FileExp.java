/*
 * File picker screen: it lists one folder at a time, lets the user walk into subfolders, and
 * returns the chosen file to the caller. The caller passes a title, a required file extension and
 * a start folder as extras; the start folder also becomes the root that is offered as a way back
 * from any subfolder. getDir fills two parallel lists, the labels shown and the matching paths, so
 * a click position indexes both. Choosing a matching file or pressing back ends the screen with
 * result code 2 and the extras fileSelectedPath and fileName, both empty on back.
 */
package es.bradador.jinnsoft.myvote;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileExp extends ListActivity {

    /**
     * Labels shown in the list, at the same positions as their paths in path; both lists must
     * always grow together.
     */
    private List<String> item = null;
    private List<String> path = null;
    private String root;
    private String RequstedTitle;
    private String RequstedExt;
    private String requistedPath;

    private TextView myPath;
    private String myLayout;


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //This removes title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //This removes notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_file_exp);

        Intent getCallerIntent = getIntent();
        if (getCallerIntent != null) {
            RequstedTitle = getCallerIntent.getStringExtra("titel");
            RequstedExt = getCallerIntent.getStringExtra("ext");
            requistedPath = getCallerIntent.getStringExtra("dirPath");
        }

        // An empty start folder falls back to the external storage root.
        if (requistedPath.equals("")){
            requistedPath=Environment.getExternalStorageDirectory().getPath();

        }



        TextView titleTextView = (TextView) findViewById(R.id.titleNameTextView);
        titleTextView.setText(RequstedTitle);
        myPath = (TextView) findViewById(R.id.path);

        root = requistedPath;
        getDir(root);
    }

    private void getDir(String dirPath) {
        myPath.setText("Path: " + dirPath);

        item = new ArrayList<String>();
        path = new ArrayList<String>();

        File f = new File(dirPath);
        File[] files = f.listFiles();
        // A folder that can't be listed, e.g. without read permission, shows no entries.
        if (files == null) {
            files = new File[0];
        }

        // Below the root, the first two rows lead back to the root and to the parent folder,
        // keeping both lists aligned.
        if (!dirPath.equals(root)) {

            item.add(root);
            path.add(root);

            item.add("../");
            path.add(f.getParent());

        }

        for (int i = 0; i < files.length; i++) {
            File file = files[i];

            // Hidden and unreadable entries are left out of both lists, so positions still match.
            if (!file.isHidden() && file.canRead()) {
                path.add(file.getPath());
                if (file.isDirectory()) {
                    item.add("[" + file.getName().toUpperCase() + "]");
                } else {
                    item.add(file.getName().toLowerCase());
                }
            }
        }

        ArrayAdapter<String> fileList = new ArrayAdapter<String>(this,
                R.layout.row, item);
        setListAdapter(fileList);


    }



    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File file = new File(path.get(position));

        if (file.isDirectory()) {
            if (file.canRead()) {
                getDir(path.get(position));

            } else {
                Toast.makeText(this, "[" + file.getName()
                        + "] folder can't be read!", Toast.LENGTH_LONG).show();

            }
        } else {
            // The test uses the real file name, not the lowercase label, so "VOTERS.CSV" is
            // rejected for ".csv" although the list shows it in lowercase.
            if (file.getName().endsWith(RequstedExt)) {
                Intent retunIntent = new Intent();
                retunIntent.putExtra("fileSelectedPath",file.getPath());
                retunIntent.putExtra("fileName", file.getName());
                setResult(2, retunIntent);
                finish();

            } else {
                Toast.makeText(this, "File must be a " + RequstedExt + " file!", Toast.LENGTH_LONG).show();

            }


        }
    }



    @Override
    public void onBackPressed() {
        Intent retunIntent = new Intent();
        // Empty strings tell the caller that no file was chosen.
        retunIntent.putExtra("fileSelectedPath", "");
        retunIntent.putExtra("fileName", "");
        setResult(2, retunIntent);
        finish();

    }
}
