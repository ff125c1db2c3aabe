/*
 * Loads a fixed help page into a WebView when created and routes toolbar selections to the main
 * screens, with Home navigating up to the parent activity.
 */
package com.jalrera.kiss.view10;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

/** shows the online help page in a web view */
public class SYS_Online extends AppCompatActivity {

	String msg;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sys_online);
		WebView wv = findViewById(R.id.webView);
		// The page address is fixed here rather than read from Session, so changing the help page
		// means editing this line.
		wv.loadUrl("http://www.vendor-help.example/demo/help/p4-android.htm");

	}

	@Override
	protected void onResume()
	{
			super.onResume();
	}

	@Override
	protected void onStart()
	{
			super.onStart();
	}

	@Override
	protected void onRestart()
	{
			super.onRestart();
	}

	/**
	 * Every case returns true, including default, so no item reaches the superclass handler;
	 * navigateUpFromSameTask needs a parent activity declared for this activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menulist_kt4_main:
			startActivity(new Intent(this, KT4_Main.class));
			return true;
		case  R.id.menulist_p4_main:
			startActivity(new Intent(this, P4_Main.class));
			return true;
		case R.id.menulist_emr_main:
			startActivity(new Intent(this, EMR_Main.class));
			return true;
		case R.id.menulist_sys_main:
			startActivity(new Intent(this, SYS_Main.class));
			return true;
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return true;
		}
	}
	
}
