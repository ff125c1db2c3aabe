/*
 * Lists up to 100 .jpg files from a folder on external storage, showing each by its last-modified
 * time. onCreate fills two parallel static lists through kiss_getfileinfo and shows the formatted
 * times. A tap maps its position back to the file name, stores that under FILENAME in Session and
 * starts the detail screen.
 */
package com.jalrera.kiss.view10;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Kiss_ListRecord extends ListActivity {

	/**
	 * Application context, kept statically and set again on each onCreate.
	 */
	private static Context context;
	/**
	 * Parallel static lists: index i in each refers to the same file, which the click handler
	 * relies on. Being static, they outlive the activity.
	 */
	private static ArrayList<String> cmdsname = new ArrayList<>();
	private static ArrayList<String> filelistname = new ArrayList<>();
	private int[] tblID = new int[100];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getApplicationContext();
		kiss_getfileinfo();
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
				R.layout.list_item, cmdsname);
		setListAdapter(adapter);

		ListView listView = getListView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				String filename;
				filename = filelistname.get(position);

				// store the file name in preference and
				// send the user to Kiss_Record_Detail activity
				Session.Put_Value(Session.PREFERENCES.FILENAME, filename);
				Intent intent = new Intent(getApplicationContext(), Kiss_Record_Detail.class);
				startActivity(intent);
			}
		});

	}
		
	/**
	 * Returns early, leaving the lists as they were, when listFiles yields null because the path
	 * is not a readable directory.
	 */
	public void kiss_getfileinfo(){
		String path = Environment.getExternalStorageDirectory()+"/KT4.jpg";
		File f = new File(path);
		File file[] = f.listFiles();
		if (file == null)
			return;
		cmdsname.clear();
		filelistname.clear();
		int j=0;

		for (File file1 : file) {
			String[] filetype;
			// Keeps only names whose text after the last dot is exactly "jpg", case-sensitive; a
			// name without a dot is compared whole.
			filetype = file1.getName().split("\\.");
			if (filetype[filetype.length-1].equals("jpg")) {
				long k = file1.lastModified();
				Date lastModDate = new Date(k);
				if (util2.verbose > 1) {
					Log.v("KT4", "File name: "
							+ file1.getName() + "  Last modified: "
							+ lastModDate.toString());
				}
				// The pattern gives full weekday and month names, hour 1-24 ('k') and unpadded
				// minutes and seconds in the default locale.
				SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM dd, yyyy k:m:s");
				String fileName = sdf.format(lastModDate.getTime());
				cmdsname.add(fileName);
				filelistname.add(file1.getName());
				j=j+1;
				// Stops after 100 matching files.
				if(j>=100)
					break;
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_other, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// Only the KT4 main item is handled; every item returns true.
		if (item.getItemId() == R.id.menulist_kt4_main) {
			intent = new Intent(this, KT4_Main.class);
			startActivity(intent);
		}
		return true;

	}

}
