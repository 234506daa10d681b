package es.bradador.jinnsoft.myvote;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Comparator;

public class ResultActivity extends Activity {

	private String [] nomineeNamesFromDB; //List of nominee name from DataBase
	private String [][] votersFromDB; // List of all records from voters table
	private DataBaseManager dataBase; // DataBase object
	private TextView resultTextView;	// TextView to hold the result table 
	private TextView titelTextView;		// TextView for the titel 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//// Make window fullscreen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_result);
		
		titelTextView = (TextView) findViewById(R.id.titelTextView);
		resultTextView = (TextView) findViewById(R.id.resultTextView);
		
		dataBase = new DataBaseManager("votDB.db");
		getResultDataFromDB();
	}

/*
 * Get list of nominee and all records from Voters table from DataBase
 * Store the votes in a Table nd votersFromDB then sort and calculate the result 
 */
	private void getResultDataFromDB() {
		try {
			//Get nominee list
			String[] cols = new String[] { "_id", "name" };
			Cursor cursor = dataBase.myQuery("nominee", cols, null, null,
					null, null, null);
			if (cursor != null) { 					// Check if the cursor is null
				cursor.moveToFirst();
			}
			// One extra slot because index 0 holds the "Select nominee.." header and real names
			// start at index 1. If the query returns null, getCount throws and the outer catch
			// shows the error toast.
			nomineeNamesFromDB = new String[cursor.getCount() + 1]; // Store nominee names
			nomineeNamesFromDB[0] = "Select nominee..";
			for (int i = 1; i < nomineeNamesFromDB.length; i++) {
				nomineeNamesFromDB[i] = cursor.getString(1);
				cursor.moveToNext();
			}
			if (!cursor.isClosed()) cursor.close(); // Close the cursor
			
			// Get voters list
			String[] colsVoters = new String[] { "_id", "name", "id_number","vote_for","record", };
			Cursor cursorVoters = dataBase.myQuery("vote", colsVoters, null, null,null, null, null);
			if (cursorVoters != null) { // Check if the cursor is null
				cursorVoters.moveToFirst();
			}
			// Width comes from the cursor, so each row has the five columns of colsVoters in that
			// same order.
			votersFromDB = new String [ cursorVoters.getCount()] [cursorVoters.getColumnCount()] ;

			if (cursorVoters.getCount()>0) {
				for (int i = 0; i < votersFromDB.length; i++) {
					for (int j = 0; j < votersFromDB[i].length; j++) {
						// Null columns become "" so the equals() check in the scoring loop never
						// sees a null choice.
						if(cursorVoters.getString(j)==null){
							votersFromDB[i][j]="";
						}else{
						votersFromDB[i][j] = cursorVoters.getString(j);
						}
					}
					cursorVoters.moveToNext();
				}
			}
			if (!cursorVoters.isClosed()) cursorVoters.close(); // Close the cursor
			
			//Calculate the scores
			String[][] resultTable=new String [nomineeNamesFromDB.length][2]; // Initialize result table
			String [] choices = new String [votersFromDB.length]; // Store the user choice (Nominee name)
			int [] result = new int [nomineeNamesFromDB.length]; // Store final scores
			for (int i = 0; i < votersFromDB.length; i++) {
				// Index 3 is "vote_for" only because of the order in colsVoters; reordering that
				// array changes what is counted.
				choices[i] = votersFromDB[i][3];		// Store the user choice in a choices array 
			}
			for (int i = 0; i < nomineeNamesFromDB.length; i++) {
				for (int j = 0; j < choices.length; j++) {
					// A vote counts only on an exact, case-sensitive match with the nominee name.
					if(choices[j].equals(nomineeNamesFromDB[i])){		// Calculate the score for each nominee
						result[i]=result[i]+1;
					}else{
						resultTable[i][0]=nomineeNamesFromDB[i];
						resultTable[i][1]="0";
					}
				}
				resultTable[i][0]=nomineeNamesFromDB[i];
				resultTable[i][1]=String.valueOf(result[i]);
				result[i]=0;
			}
			//copy all extract the result colum and remove the header
			int[] resultDim = {resultTable.length-1,2};
			String[][] copy = new String [(resultDim[0])][(resultDim[1])];
			for (int i=0; i <copy.length; i++) {
				copy[i][0]=resultTable[i+1][0];
				copy[i][1]=resultTable[i+1][1];
			}
			// Sort the result table
			Arrays.sort(copy, new Comparator<String[]>(){
				@Override
				public int compare(final String[] entry1, final String[] entry2) {
					String count1 = entry1[1];
					String count2= entry2[1];
					// Compare as integers; as strings "10" would sort before "9". A count that is
					// not a number throws and ends in the catch below.
					return Integer.valueOf(count1).compareTo(Integer.valueOf(count2));       //To compare the vote counts as numbers
				}
			});
			// Start putting the result in descending order 
			int n = copy.length;
			// Reverses the ascending sort in place, e.g. counts 1,3,7 become 7,3,1. With an odd
			// length, the middle element stays put.
			for(int i=0; i<n/2; i++){
			    String[]temp = copy[n-i-1];
			    copy[n-i-1] = copy[i];       //swapping elements from front to end
			    copy[i] = temp;
			}
			// Set the result table to the result TextView
			resultTextView.setText("");
			for (int i = 0; i < copy.length; i++) {
				// Each line is appended to the text built so far; with no nominees the view stays
				// empty.
				resultTextView.setText(resultTextView.getText()+copy[i][0]+"     ("+ copy[i][1]+" vote)\n");
			}
			
		} catch (Exception ex) {
			// Any failure while reading or scoring ends here, and the text view keeps whatever was
			// written before the error.
			Toast.makeText(ApplicationContextProvider.getContext(), "ERROR GetDataResult\n" + ex, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	public void onBackPressed() {
		// Back only closes this screen, with no password check.
		super.finish();
	}
/*
 * End of class ResultActivity
 */
}
