/*
 * Shows a list of system help topics under a toolbar and, when an entry is tapped, opens
 * SYS_Help_More with a "help_page" extra naming that topic. onCreate fills the list from string
 * resources, sets the toolbar up with a custom up arrow, and attaches the click handler. The
 * toolbar menu offers jumps to the other main screens.
 */
package com.jalrera.kiss.view10;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

public class SYS_Help extends AppCompatActivity  {

	String msg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_help);

		// get reference to toolbar
		Toolbar toolbar;
		toolbar = findViewById(R.id.toolbar_others);
		// The toolbar must be installed as the action bar before getSupportActionBar is called
		// below. The null check covers the case where no action bar is available.
		setSupportActionBar(toolbar);

		// enable the app icon to be clicked to return to the parent activity
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));
		};

		String register = getString(R.string.menulist_sys_register);
		String login = getString(R.string.menulist_sys_login);
		String support = getString(R.string.menulist_sys_support);
		String view_support = getString(R.string.menulist_sys_view_support);
		String change_pw = getString(R.string.menulist_sys_change_pw);
		String set_parm = getString(R.string.menulist_sys_set_parm);
		String online = getString(R.string.menulist_sys_online);
		String about = getString(R.string.menulist_sys_about);
		String faq = getString(R.string.menulist_sys_faq);
		getString(R.string.menu_help_faq);

		// The order of this array fixes the row positions that the click switch relies on: index 0
		// is register and index 8 is faq. Reordering or inserting entries here needs matching
		// changes to the case numbers below.
		String choice_array[] = {register,login,support,view_support,change_pw,set_parm,online,about,faq};

		// Each string is shown using the list_item layout, one row per array entry.
		ArrayAdapter choices = new ArrayAdapter<String>(
				this,R.layout.list_item,choice_array);

		ListView listView = findViewById(R.id.help_list_view);
		listView.setAdapter(choices);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				// open the detailed help page for the chosen entry

				switch (position) {
					case 0:
						Intent other = new Intent(getApplicationContext(), SYS_Help_More.class);
						other.putExtra("help_page", "help_sys_register");
						startActivity(other);
						break;
					case 1:
						Intent other1 = new Intent(getApplicationContext(), SYS_Help_More.class);
						other1.putExtra("help_page", "help_sys_login");
						startActivity(other1);
						break;
					case 2:
						Intent other2 = new Intent(getApplicationContext(), SYS_Help_More.class);
						other2.putExtra("help_page", "help_sys_support");
						startActivity(other2);
						break;
					case 3:
						Intent other3 = new Intent(getApplicationContext(), SYS_Help_More.class);
						other3.putExtra("help_page", "help_sys_view_support");
						startActivity(other3);
						break;
					case 4:
						Intent other4 = new Intent(getApplicationContext(), SYS_Help_More.class);
						other4.putExtra("help_page", "help_sys_change_pw");
						startActivity(other4);
						break;
					case 5:
						Intent other5 = new Intent(getApplicationContext(), SYS_Help_More.class);
						other5.putExtra("help_page", "help_sys_set_parm");
						startActivity(other5);
						break;
					case 6:
						Intent other6 = new Intent(getApplicationContext(), SYS_Help_More.class);
						other6.putExtra("help_page", "help_sys_online");
						startActivity(other6);
						break;
					case 7:
						Intent other7 = new Intent(getApplicationContext(), SYS_Help_More.class);
						other7.putExtra("help_page", "help_sys_about");
						startActivity(other7);
						break;
					case 8:
						Intent other8 = new Intent(getApplicationContext(), SYS_Help_More.class);
						other8.putExtra("help_page", "help_sys_faq");
						startActivity(other8);
						break;
				} // end switch

			} // end onItemClick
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
		MenuInflater inflater = getMenuInflater();
		// inflate the menu for the toolbar
		inflater.inflate(R.menu.toolbar_others, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent other;
		// Home navigates up to the parent declared for this activity. Each other handled id starts
		// its main screen and returns true.
		switch (item.getItemId()) {

			case android.R.id.home:
				// app icon in action bar clicked; goto parent activity
				NavUtils.navigateUpFromSameTask(this);
				return true;

			case R.id.menulist_kt4_main:
				other = new Intent(this, KT4_Main.class);
				startActivity(other);
				return true;


			case R.id.menulist_emr_main:
				other = new Intent(this, EMR_Main.class);
				startActivity(other);
				return true;

			case R.id.menulist_p4_main:
				other = new Intent(this, P4_Main.class);
				startActivity(other);
				return true;

			case R.id.menulist_sys_main:
				other = new Intent(this, SYS_Main.class);
				startActivity(other);
				return true;
		}

		// Ids not matched above also return true, so they are consumed here and never reach the
		// superclass handler.
		return true;
	}

}
