/*
 * Plays back a recorded video chosen from the my_vote folder on external storage. onCreate starts
 * FileExp with a title, an .mp4 extension and the folder path, then waits for its result.
 * onActivityResult reads the fileSelectedPath and fileName extras and either closes on an empty
 * path or plays the file. Playback uses a VideoView with a MediaController whose controls stay
 * visible and whose Back key closes the activity.
 */
package es.bradador.jinnsoft.myvote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;

public class PlayActivity extends Activity
{
    private VideoView videoView;
    /**
     * The path returned by FileExp; an empty string means nothing was chosen.
     */
    private String fileSelectedPath;
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_play_video);
        videoView = (VideoView) findViewById(R.id.videoView);
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/my_vote");
        // Without the folder, no video has been recorded, so the activity closes at once.
        if (mediaStorageDir.exists() && mediaStorageDir.isDirectory())
        {
            Intent intent = new Intent(ApplicationContextProvider.getContext(), FileExp.class);
            intent.putExtra("titel","Select video to play");
            intent.putExtra("ext",".mp4");
            intent.putExtra("dirPath",mediaStorageDir.getPath());
            // Request code 2223 is matched in onActivityResult to pick out this result.
            startActivityForResult(intent,2223);
        }
        else
        {
            Toast.makeText(this, "No recorded video found!", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data)
    {
        super.onActivityResult(reqCode, resCode, data);
        if (reqCode == 2223)
        {
            fileSelectedPath = data.getStringExtra("fileSelectedPath");
            fileName = data.getStringExtra("fileName");
        }
        // An empty path is treated as a cancel.
        if (fileSelectedPath.equals(""))
        {
            Toast.makeText(this, "Operation canceled.", Toast.LENGTH_LONG).show();
            finish();
        }
        else
        {
            playbackRecordedVideo();
        }
    }

    public void playbackRecordedVideo()
    {
        videoView.setVideoPath(fileSelectedPath);
        // dispatchKeyEvent returns true for every key, so the controller consumes all key events;
        // Back also finishes the activity that hosts it.
        MediaController mediaController = new MediaController(this)
        {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event)
            {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                {
                    ((Activity) getContext()).finish();
                }
                return true;
            }

            // Keep the controls visible
            @Override
            public void hide()
            {
            }
        };
        videoView.setMediaController(mediaController);
        // Anchoring places the controls over the video view.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.start();
    }

    @Override
    public void onBackPressed()
    {
        // Back closes the screen directly.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without inflating anything, so the menu has no items.
        return true;
    }
}
