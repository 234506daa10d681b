package es.bradador.jinnsoft.myvote;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class aboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_about); // import about page layout from R layout about page

		TextView aboutTextView = (TextView) findViewById(R.id.aboutTextView);
		aboutTextView.setText("Copyright @ Acme Apps\nVersion: " + "1.1" + "\nwww.acme-apps.example");
	

/* Splash with custom time - after a delay of 50 x miniSecTime
  the about page is closed.
  Change the miniSecTime value less or bigger to increase
  about splash page view time */
		final int miniSecTime=100; // set Timer paramenter 100 = 0.1 second
		Thread timer = new Thread() {
			public void run() {
				try {
					// Fifty steps of miniSecTime: 50 × 100 ms keeps the page open for about 5
					// seconds.
					for (int i = 0; i < miniSecTime*50; i += miniSecTime) {
						sleep(miniSecTime);
					}
					finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// Runs even after an interrupt, so the page always closes.
					finish();// Close the about page
				}
			}
		};
		timer.start();

	}
}
