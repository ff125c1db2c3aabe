/*
 * Shows a help menu of three entries. Tapping one opens SYS_Help_More with a "help_page" extra
 * naming the page, and the Up button returns to the parent activity.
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

public class EMR_Help extends AppCompatActivity {
	/**
	 * Used only as the log tag.
	 */
	private String TAG = "devuser - EMR Help";
	String msg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_help);

		// Set up the action bar.
		final Toolbar toolbar = findViewById(R.id.toolbar_others);
		setSupportActionBar(toolbar);

		final ActionBar ab = getSupportActionBar();

		if (ab != null) {
			// Enable the Up button
			ab.setDisplayHomeAsUpEnabled(true);
			// Replaces the default Up arrow with the app's own drawable.
			ab.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));
		}

		Log.v(TAG, "onCreate called");

		// The order of these strings sets the row positions that the click listener's switch
		// relies on, so reordering them means changing the cases too.
		String[] arrayFromResource = {
				this.getString(R.string.menulist_emr_latest),
				this.getString(R.string.menulist_emr_list_record),
				this.getString(R.string.menu_help_faq)};

		ArrayAdapter<String> adapter_allotherdevice = new ArrayAdapter<>(this,
				R.layout.list_item, arrayFromResource);
		ListView list_button_for_other = findViewById(R.id.help_list_view);
		list_button_for_other.setAdapter(adapter_allotherdevice);
		//Add Listener to ListView
		list_button_for_other.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int which, long Viewid) {
				// which is the tapped row's position in arrayFromResource. Positions outside 0–2
				// fall through and do nothing.
				switch (which) {
					case 0://Latest Your EMR
						Intent intent_LatestEMR = new Intent(getApplicationContext(), SYS_Help_More.class);
						intent_LatestEMR.putExtra("help_page", "help_emr_latest");
						startActivity(intent_LatestEMR);
						break;
					case 1://List of Your EMR
						Intent intent_ListEMR = new Intent(getApplicationContext(), SYS_Help_More.class);
						intent_ListEMR.putExtra("help_page", "help_emr_list_record");
						startActivity(intent_ListEMR);
						break;
					case 2://FAQ
						Intent intent_EMR_FAQ = new Intent(getApplicationContext(), SYS_Help_More.class);
						intent_EMR_FAQ.putExtra("help_page","help_emr_faq");
						// Only the FAQ entry also passes a "question" extra, set to -1.
						intent_EMR_FAQ.putExtra("question",-1);
						startActivity(intent_EMR_FAQ);
						break;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the inflated menu visible.
		getMenuInflater().inflate(R.menu.activity_other, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item acts, going up to the parent activity declared for this one. Every
		// item returns true, so no selection reaches other handlers.
		switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				break;
		}
		return true;
	}
}
