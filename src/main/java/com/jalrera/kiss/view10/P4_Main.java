/*
 * Shows the P4 module menu as a list of eight string resources and starts the screen for the
 * tapped row, while its toolbar menu jumps to the other module menus or back to the launcher.
 * onCreate fills the row texts and the row-number array in one loop, and the click listener reads
 * that array back by list position, so the order of the names array and the switch cases must stay
 * in step.
 */
package com.jalrera.kiss.view10;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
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

/**
 * Menu of the P4 module: its screens in the order of P4_Help, then register and help.
 */
public class P4_Main extends AppCompatActivity {
	private static final String TAG = "dev-P4 Main";
	/**
	 * Row number for each list position, set to position + 1 in onCreate; only the first
	 * names.length entries (eight) are filled, the rest stay 0.
	 */
	int[] listitem = new int[25];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* permit network access on the main thread */
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		Log.v(TAG, "P4_Main called");
		setContentView(R.layout.p4_main);

		Toolbar toolbar = findViewById(R.id.toolbar_others);
		setSupportActionBar(toolbar);
		final ActionBar ab = getSupportActionBar();
		if (ab != null)
		{
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));
		}

		ListView li = findViewById(R.id.list_view);
		// The order here is the row order on screen and must match the switch below: row 0 is add
		// vital, row 7 is help.
		int[] names = {R.string.menulist_p4_add_vital, R.string.menulist_p4_list_vital,
				R.string.menulist_p4_latest, R.string.menulist_p4_list_record,
				R.string.menulist_p4_list_report, R.string.menulist_p4_order,
				R.string.menulist_p4_register, R.string.menulist_p4_help};
		String[] menulist = new String[names.length];
		for (int temp = 0; temp < names.length; temp++) {
			menulist[temp] = getResources().getString(names[temp]);
			// Position 0 maps to 1, so tapping the first row takes case 1 (P4_Add_Vital) and the
			// last row, position 7, takes case 8 (P4_Help).
			listitem[temp] = temp + 1;
		}
		li.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item,
				menulist));

		li.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Class<?> next;
				int which = listitem[position];
				Log.v(TAG, "which=" + which);
				switch (which) {
				case 1:
					next = P4_Add_Vital.class;
					break;
				case 2:
					next = P4_List_Vital.class;
					break;
				case 3:
					next = P4_Latest.class;
					break;
				case 4:
					next = P4_List_Record.class;
					break;
				case 5:
					next = P4_List_Report.class;
					break;
				case 6:
					next = P4_Order.class;
					break;
				case 7:
					next = P4_Register.class;
					break;
				case 8:
					next = P4_Help.class;
					break;
				// A number outside 1 to 8 starts nothing.
				default:
					return;
				}
				startActivity(new Intent(getApplicationContext(), next));
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.toolbar_others, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up arrow goes to the parent activity declared for this screen, within the same
			// task.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		case R.id.menulist_kt4_main:
			startActivity(new Intent(this, KT4_Main.class));
			return true;
		case R.id.menulist_p4_main:
			startActivity(new Intent(this, P4_Main.class));
			return true;
		case R.id.menulist_emr_main:
			startActivity(new Intent(this, EMR_Main.class));
			return true;
		case R.id.menulist_sys_main:
			startActivity(new Intent(this, SYS_Main.class));
			return true;
		case R.id.menulist_enano_launch:
			// Back to the launcher: CLEAR_TOP removes the activities above an existing
			// ENANO_Launch in the task, and finish drops this menu as well.
			Intent resetapp_intent = new Intent(this, ENANO_Launch.class);
			resetapp_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(resetapp_intent);
			finish();
			return true;
		default:
			// Unknown items are still reported as handled.
			return true;
		}
	}
}
