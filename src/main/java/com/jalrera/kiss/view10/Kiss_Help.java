/*
 * Shows a help menu of five localized topic titles as a list. Tapping a row opens SYS_Help_More
 * with a "help_page" extra naming that row's topic, and the FAQ row also sends a "question" extra.
 * The toolbar offers Up navigation and a menu item that returns to KT4_Main, closing the screens
 * above it.
 */
package com.jalrera.kiss.view10;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

public class Kiss_Help extends AppCompatActivity {
	/**
	 * Log tag for the verbose lifecycle messages written in onCreate.
	 */
	private String TAG = "devuser - Kiss Help";
	String msg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kiss_help);
		Toolbar toolbar_others = findViewById(R.id.toolbar_others);
		setSupportActionBar(toolbar_others);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Enable the Up button
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));
		}

		Log.v(TAG, "1 - onCreate called");
		/*
		 * Assign resources
		 */
		String[] help_kt4;
		// Titles come from string resources, so the list labels follow the device language.
		String shtm_kiss_camera_no_file = getString(R.string.menulist_kiss_camera_no_file);
		String shtm_kiss_latest = getString(R.string.menulist_kiss_latest);
		String shtm_kiss_list_record = getString(R.string.menulist_kiss_list_record);
		String shtm_kiss_upload = getString(R.string.menulist_kt4_upload);
		String shtm_help_menulist_title = getString(R.string.menu_help_faq);
		Log.v(TAG, "2 - onCreate called");
		/*
		 * Assign to array
		 */

		help_kt4 = new String[] {
				/*0*/shtm_kiss_camera_no_file,
				/*1*/shtm_kiss_latest,
				/*2*/shtm_kiss_list_record,
				/*3*/shtm_kiss_upload,
				/*4*/shtm_help_menulist_title,
		};

		// Each string becomes one row inflated from list_item; with this constructor ArrayAdapter
		// expects that layout to be a single TextView.
		ArrayAdapter<String> theAdapter = new ArrayAdapter<String>(this, R.layout.list_item, help_kt4);

		ListView theListView = findViewById(R.id.help_list_view);

		theListView.setAdapter(theAdapter);

		theListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position is the tapped row's index in help_kt4; for example, the third row gives
				// 2 and opens "help_kt4_list_record".
				switch (position) {
				case 0:

					// The application context only resolves the target class; the activity's own
					// startActivity launches it.
					Intent help_0 = new Intent(Kiss_Help.this.getApplicationContext(), SYS_Help_More.class);
					help_0.putExtra("help_page", "help_kt4_camera");
					startActivity(help_0);
					break;

				case 1:

					Intent help_1 = new Intent(Kiss_Help.this.getApplicationContext(), SYS_Help_More.class);
					help_1.putExtra("help_page", "help_kt4_latest");
					startActivity(help_1);

					break;
				case 2:
					Intent help_2 = new Intent(Kiss_Help.this.getApplicationContext(), SYS_Help_More.class);
					help_2.putExtra("help_page", "help_kt4_list_record");
					startActivity(help_2);
					break;
				case 3:
					Intent help_3 = new Intent(Kiss_Help.this.getApplicationContext(), SYS_Help_More.class);
					help_3.putExtra("help_page", "help_kt4_upload");
					startActivity(help_3);
					
					break;
				case 4:
					Intent help_4 = new Intent(Kiss_Help.this.getApplicationContext(), SYS_Help_More.class);
					
					help_4.putExtra("help_page", "help_kt4_faq");
					// Only the FAQ row sends a "question" extra, and it sends -1 rather than a
					// real question index.
					help_4.putExtra("question", -1);
					startActivity(help_4);

					break;

				// The list has exactly five rows, so taps only reach cases 0 to 4.
				default:
					break;
				}
			}
		});

	}	@Override
		protected void onResume(){
		super.onResume();
	}

	@Override
	protected void onStart(){
		super.onStart();

	}

	@Override
	protected void onRestart(){
		super.onRestart();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the inflated toolbar menu visible.
		getMenuInflater().inflate(R.menu.toolbar_others, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Goes to the parent activity declared for this screen in the manifest.
			NavUtils.navigateUpFromSameTask(this);
			break;
		case R.id.menulist_kt4_main:
		
			Intent home = new Intent(this, KT4_Main.class);
			
			// Close all views above the main screen before returning to it.
			
			home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home);
			
			break;
            default:
			break;
		}
		// Returns true for every item, including unmatched ones, so no selection is passed on to
		// the superclass.
		return true;
	}
}
