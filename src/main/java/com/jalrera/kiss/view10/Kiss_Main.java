/*
 * Shows a patient summary screen. onCreate opens the Session, sets up the toolbar, keeps the
 * screen on, relaxes the thread policy and, once per process, creates a folder on external
 * storage, then starts a Display_Results task. That task reads the login and host from Session,
 * fetches a pipe-delimited response on a worker thread, and in onPostExecute fills the
 * demographic, allergy, diagnosis, medication and appointment views from it or shows an error.
 * onResume reveals the floating button that leads to the camera overlay, onDestroy cancels the
 * task, and the menu and onActivityResult start other activities.
 */
package com.jalrera.kiss.view10;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;
import com.jalrera.kiss.view10.util.util3;

import java.io.File;

public class Kiss_Main extends AppCompatActivity {
	private String TAG = "devlog-Kiss_Main";
	View fab;
	/**
	 * Static, so the folder check runs once per process rather than on every recreation of this
	 * activity; 0 means not done yet, and 1 is set after the attempt.
	 */
	private static int init_util = 0;
	/**
	 * Holds the running task so onDestroy can cancel it.
	 */
	AsyncTask asyncdisplay;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both branches call Session.open the same way, so a restored instance opens the session
		// exactly as a fresh one does.
		if (savedInstanceState == null) {
			Session.open(this);
		} else {
			Session.open(this);
		};

		setContentView(R.layout.main);
		Toolbar toolbar = findViewById(R.id.my_toolbar);

		setSupportActionBar(toolbar);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// A permit-all policy stops StrictMode from reporting disk or network work done on this
		// thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		if (Kiss_Main.init_util == 0) {
			// The folder is placed under the external storage root; mkdirs also creates missing
			// parents, and its boolean result is not checked, so init_util becomes 1 whether or
			// not creation succeeded.
			String eNanoDir = Environment.getExternalStorageDirectory() + "/eNanoKiss";
			File folder = new File(eNanoDir); //folder name
			if (!folder.isDirectory()) {
				folder.mkdirs();
			}
			Kiss_Main.init_util = 1;
		}

		// execute() runs onPreExecute on the UI thread before it returns, so every result view is
		// hidden before the fetch starts.
		asyncdisplay = new Display_Results().execute();
	}

	/**
	 * The background step returns the raw response string, which the framework passes to
	 * onPostExecute on the UI thread; only that method touches the views, and if the task is
	 * cancelled onCancelled runs instead.
	 */
	private class Display_Results extends AsyncTask<String, Void, String> {
		String current_info_value;
		String current_range_value;
		String current_outofrange_value;
		String current_unit_value;
		String current_testname_value;
		String previous_info_value;
		String previous_range_value;
		String previous_outofrange_value;
		String previous_unit_value;
		String previous_testname_value;
		String glucose_last_value = "-";
		String glucose_last_date = "-";
		String blood_last_value;
		String blood_current_value;
		String glucose_current_value;
		String glucose_current_date;
		String error_value;
		String blood_unit;
		Float blood;
		TextView txt_main_info;
		TextView txt_main_range;
		TextView txt_previous_testname;
		TextView txt_current_testname;
		TextView txt_error;
		TextView txt_username;
		TextView txt_age;
		TextView txt_mrn;
		TextView txt_allergy1;
		TextView txt_dx1;
		TextView txt_med1;
		TextView txt_appt2;
		ProgressBar progress_bar;
		/**
		 * Taken from the platform's short animation time and used to fade out the progress bar.
		 */
		private int mShortAnimationDuration;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.v(TAG, "onPreExecute start");
			txt_error = findViewById(R.id.txt_error);
			txt_username = findViewById(R.id.txt_username);
			txt_age = findViewById(R.id.txt_age);
			txt_mrn = findViewById(R.id.txt_mrn);
			txt_allergy1 = findViewById(R.id.txt_allergy1);
			txt_dx1 = findViewById(R.id.txt_dx1);
			txt_med1 = findViewById(R.id.txt_med1);
			txt_appt2 = findViewById(R.id.txt_appt2);
			progress_bar = findViewById(R.id.progress_bar);
			mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

			// All sections start hidden; onPostExecute makes a section visible only when its
			// header arrives, so sections missing from the response stay hidden.
			txt_error.setVisibility(View.GONE);
			txt_username.setVisibility(View.GONE);
			txt_age.setVisibility(View.GONE);
			txt_mrn.setVisibility(View.GONE);
			txt_allergy1.setVisibility(View.GONE);
			txt_dx1.setVisibility(View.GONE);
			txt_med1.setVisibility(View.GONE);
			txt_appt2.setVisibility(View.GONE);
			progress_bar.setVisibility(View.VISIBLE);
			Log.v(TAG, "onPreExecute end");
		}

		@Override
		protected String doInBackground(String... args)
		{
			String xml = "";
			String username = "";
			String password = "";
			String url = "";
			// Placeholder that is always overwritten by the network check before it is read.
			int result = 999;

			username = Session.Get_Value(Session.PREFERENCES.USERNAME);
			password = Session.Get_Value(Session.PREFERENCES.PASSWORD);
			url = Session.Get_Value(Session.PREFERENCES.URL);
			// A missing, "0" or empty URL is replaced by a default host, which is written back to
			// Session so later reads get it too.
			if (url == null || url.equals("0") || url.equals("")) {
				Log.v(TAG, "URL was null during init so setting url to:" + url);
				url = "www.clinic-portal.example/kiss3";
				Session.Put_Value(Session.PREFERENCES.URL, url);
			};

			// Local failures use the same pipe format as server errors: "|Error|No Login" splits
			// into "", "Error", "No Login", so onPostExecute finds the code at index 2.
			if (username == null || password == null || username.equals("") || password.equals("") || url.equals("")) {
				return "|Error|No Login";
			};
			// The stored value is a host and path without a scheme; https and the fixed command
			// path are added here.
			String useurl = "https://" + url + "/u-emr/emr-command.php";

			// A result of 0 triggers the command call, 2 yields the website-down error and any
			// other value yields the no-network error.
			result = util3.enano_check_all_network(Kiss_Main.this);

			if (result == 0) { // network OK
				Log.v(TAG, "Network OK");
				xml = util2.enano_execute_cmd(useurl, "emr_get_summary_1", username, password, getApplicationContext());
			} else if (result == 2) {
				xml = "|Error|eNano Health website down";
			} else {
				Log.e(TAG, "No network=" + String.valueOf(result));
				xml = "|Error|No Network";
			}
			return xml;
		}

		@Override
		protected void onPostExecute(String xml)
		{
			// The bar fades to transparent and is only set to GONE when the animation ends, so it
			// stops taking layout space.
			progress_bar.animate().alpha(0f).setDuration(mShortAnimationDuration).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					progress_bar.setVisibility(View.GONE);
				}
			});

			String msg = "";
			// A null response becomes "|Error|1001|", which splits into "", "Error", "1001";
			// "1001" matches no case below, so the default no-network text is shown.
			if (xml == null) {
				msg = "|Error|1001|";
			} else {
				msg = xml;
			};

			final String none = getString(R.string.label_general_none);

			Log.v(TAG, "response=" + msg);
			// Splits on a literal pipe; String.split drops trailing empty strings.
			String[] result = msg.split("\\|");
			int len = result.length;
			// Element 1 decides between success and error, and fewer than two elements counts as
			// an error.
			String result0 = (len < 2) ? "Error" : result[1];
			Log.v(TAG, "result[0]=" + result[0]);
			if (!result0.equals("Error")) {
				len = result.length;
				Log.v(TAG, "len=" + String.valueOf(len));
				// Success responses are read as header/value pairs at even/odd indexes, e.g.
				// "DM|45~M|DX|d~Flu" gives (DM, 45~M) and (DX, d~Flu); with an odd count the last
				// element is skipped by len/2.
				for (int a = 0; a < (len / 2); a++) {
					String dm_pos = result[(a * 2)].trim();
					String dm_response = result[((a * 2) + 1)].trim();
					// The value length gates each section: DX and MED need at least one character,
					// all other headers need more than one.
					int dm_xx = dm_response.length();
					Log.v(TAG, "header=" + dm_pos + ",header_response=" + dm_response);
					if (dm_pos.equals("DM") && dm_xx > 1) {
						// dm_xx is reused for logging here; the later checks in this iteration
						// compare other header names, so the new value does not change which
						// branch runs.
						dm_xx = dm_pos.length();
						Log.v(TAG, "dm=" + dm_pos + ",xx=" + String.valueOf(dm_xx));
						Log.v(TAG, "response is ok");
						// Reads result[1] rather than dm_response, which is the same value only
						// when DM is the first pair.
						String dm = (result[1] == null) ? "" : result[1];
						// Tilde fields are read by position: 0 age, 1 sex, 4 MRN, 5 name; missing
						// positions become empty. For "45~M~a~b~1234~Pat" that gives age 45, sex
						// m, MRN 1234, name Pat.
						String[] dm_entries = dm.split("\\~");

						int dm_len = dm_entries.length;
						Log.v(TAG, "dm_entries length=" + String.valueOf(dm_len));
						String age_result = dm_entries[0];
						String sex = (dm_len > 1) ? dm_entries[1].toLowerCase() : "";
						String mrn = (dm_len > 4) ? dm_entries[4] : "";
						String user = (dm_len > 5) ? dm_entries[5] : "";

						Log.v(TAG, "xx=" + dm_len + ",age_result=" + age_result + ",sex=" + sex);
						Log.v(TAG, "name=" + user);
						// Stores the displayed name in Session under LAST_NAME.
						Session.Put_Value(Session.PREFERENCES.LAST_NAME, user);
						ImageView iv = findViewById(R.id.sex_button);
						// Any sex value other than "m", including an empty one, gets the female
						// icon.
						if (sex.equals("m")) {
							iv.setImageResource(R.drawable.s_male);
						} else {
							iv.setImageResource(R.drawable.s_female);
						};
						txt_username.setText(user);
						String age = getString(R.string.label_general_age) + " : " + age_result;
						txt_age.setText(age);
						String mrn2 = getString(R.string.label_general_mrn) + " : " + mrn;
						txt_mrn.setText(mrn2);
						txt_username.setVisibility(View.VISIBLE);
						txt_age.setVisibility(View.VISIBLE);
						txt_mrn.setVisibility(View.VISIBLE);
					};
					if (dm_pos.equals("ALLERGY") && dm_xx > 1) {
						dm_xx = dm_pos.trim().length();
						Log.v(TAG, "allergy=" + dm_pos + ",xx=" + String.valueOf(dm_xx));
						Log.v(TAG, "allergy response is ok");
						Log.v(TAG, "allergy response=" + dm_response);
						txt_allergy1.setVisibility(View.VISIBLE);
						// Element 0 is the date; the loop reads only odd indexes 1, 3, 5. For
						// "d~A~B~C" (size 4) it runs twice and shows "1. A" and "2. C".
						String[] allergy_list = dm_response.split("\\~");
						int size = allergy_list.length;
						String date = "";
						if (size > 0) {
							date = allergy_list[0];
							Log.v(TAG, "allergy1 date=" + date);
						};
						String allergy = "";
						String temp = "";
						int count = 0;
						for (int ix = 0; ix < (size / 2); ix++) {
							temp = allergy_list[(ix * 2) + 1];
							Log.v(TAG, "allergy1=" + temp);
							allergy += (ix + 1) + ". " + temp + "\n";
							// Reset with the growing text on each pass, so after the loop it holds
							// the whole list.
							txt_allergy1.setText(allergy);
							count = count + 1;
						};
						// An allergy value with fewer than two elements shows the "none" label.
						if (count == 0) {
							txt_allergy1.setText(none);
						};
					};
					if (dm_pos.equals("DX") && dm_xx > 0) {
						dm_xx = dm_pos.trim().length();
						Log.v(TAG, "dx=" + dm_pos + ",xx=" + String.valueOf(dm_xx));
						Log.v(TAG, "dx response is ok");
						Log.v(TAG, "dx response=" + dm_response);
						// Element 0 is the date and every later element is one numbered item:
						// "d~X~Y" becomes "1. X" and "2. Y".
						String[] dx_list = dm_response.split("\\~");
						int size = dx_list.length;
						txt_dx1.setVisibility(View.VISIBLE);
						String temp = "";
						String date = "";
						if (size > 0) {
							date = dx_list[0];
							Log.v(TAG, "dx1 date=" + date);
						};
						String dx = "";
						int count = 0;
						for (int ix = 1; ix < size; ix++) {
							temp = dx_list[ix];
							Log.v(TAG, "dx1=" + temp);
							dx += ix + ". " + temp + "\n";
							count = count + 1;
						};
						if (count == 0) {
							txt_dx1.setText(none);
						} else {
							txt_dx1.setText(dx);
						};
						txt_dx1.setVisibility(View.VISIBLE);
					};
					if (dm_pos.equals("MED") && dm_xx > 0) {
						dm_xx = dm_pos.trim().length();
						Log.v(TAG, "med=" + dm_pos + ",xx=" + String.valueOf(dm_xx));
						Log.v(TAG, "med response is ok");
						Log.v(TAG, "med response=" + dm_response);
						txt_med1.setVisibility(View.VISIBLE);
						// Parsed the same way as DX, except the text is set inside the loop.
						String[] med_list = dm_response.split("\\~");
						int size = med_list.length;
						String date = "";
						if (size > 0) {
							date = med_list[0];
							Log.v(TAG, "med1 date=" + date);
						};
						String med = "";
						String temp = "";
						int count = 0;
						for (int ix = 1; ix < size; ix++) {
							temp = med_list[ix];
							Log.v(TAG, "med1=" + temp);
							med += ix + ". " + temp + "\n";
							txt_med1.setText(med);
							count = count + 1;
						};
						if (count == 0) {
							txt_med1.setText(none);
						};
						txt_med1.setVisibility(View.VISIBLE);
					};
					if (dm_pos.equals("APPT2") && dm_xx > 1) {
						dm_xx = dm_pos.trim().length();
						Log.v(TAG, "appt2=" + dm_pos + ",xx=" + String.valueOf(dm_xx));
						Log.v(TAG, "appt2 response is ok");
						Log.v(TAG, "appt2 response=" + dm_response);
						txt_appt2.setVisibility(View.VISIBLE);
						// Read as date/text pairs starting at element 0, each date passed through
						// util2.enano_display_datetime: "t1~Visit~t2~Lab" gives "1. " plus
						// formatted t1, then "Visit", then "2. " plus formatted t2, then "Lab"; an
						// odd trailing element is skipped.
						String[] appt2_list = dm_response.split("\\~");
						int size = appt2_list.length;
						Log.v(TAG, "appt2 length=" + String.valueOf(size));
						String appt2 = "";
						String date = "";
						int count = 0;
						for (int ix = 0; ix < (size / 2); ix++) {
							date = appt2_list[(ix * 2)];
							date = util2.enano_display_datetime(date);
							String temp = appt2_list[((ix * 2) + 1)];
							Log.v(TAG, "date=" + date + "appt2=" + temp);
							appt2 = appt2 + (ix + 1) + ". " + date + "\n" + temp + "\n";
							txt_appt2.setText(appt2);
							count = count + 1;
						};
						if (count == 0) {
							txt_appt2.setText(none);
						};
						txt_appt2.setVisibility(View.VISIBLE);
					};
					// Weight and height are split into date and value and only logged; no view is
					// updated.
					if (dm_pos.equals("WEIGHT") && dm_xx > 1) {
						dm_xx = dm_pos.trim().length();
						Log.v(TAG, "weight=" + dm_pos + ",xx=" + String.valueOf(dm_xx));
						Log.v(TAG, "weight response is ok=" + dm_response);
						String[] weight_list = dm_response.split("\\~");
						int size = weight_list.length;
						String weight_date = "";
						if (size > 0) {
							weight_date = weight_list[0];
						};
						String weight = "";
						if (size > 1) {
							weight = weight_list[1];
						};
						Log.v(TAG, "weight_date_result=" + weight_date + ",weight=" + weight);
					};
					if (dm_pos.equals("HEIGHT") && dm_xx > 1) {
						dm_xx = dm_pos.trim().length();
						Log.v(TAG, "height=" + dm_pos + ",xx=" + String.valueOf(dm_xx));
						Log.v(TAG, "height response is ok");
						String[] height_list = dm_response.split("\\~");
						int size = height_list.length;
						String height_date = "";
						if (size > 0) {
							height_date = height_list[0];
						};
						String height = "";
						if (size > 1) {
							height = height_list[1];
						};
						Log.v(TAG, "height_date_result=" + height_date + ",height=" + height);
					};
					if (dm_pos.equals("BP") && dm_xx > 1) {
						dm_pos = dm_pos.trim();
						dm_response = dm_response.trim();
						dm_xx = dm_pos.length();
						Log.v(TAG, "bp=" + dm_pos + ",length=" + String.valueOf(dm_xx));
						Log.v(TAG, "bp response is ok=" + dm_response);
						// "EMPTY" means there is no reading; otherwise the date and value are only
						// logged.
						if (!dm_response.equals("EMPTY")) {
							String[] bp_list = dm_response.split("\\~");
							String bp_date = (bp_list.length > 0) ? bp_list[0] : "";
							String bp = (bp_list.length > 1) ? bp_list[1] : "";
							Log.v(TAG, "bp_date=" + bp_date + ",bp=" + bp);
						} else {
							Log.v(TAG, "bp EMPTY");
						};
					};
				};
			} else {
				Log.v(TAG, "new response is not ok");
				// Default text, kept when no code is present at index 2 or the code is unknown.
				error_value = getString(R.string.error_no_network);

				if (result.length > 2) {
					String error_msg = result[2].trim();
					Log.e(TAG, "Website returned an error message:" + error_msg);
					int what = 0;
					// The code is first mapped to a number, then the number to a message; "5002"
					// and "1202" share the same message and click handler.
					switch (error_msg) {
						case "No Network":
							what= 0;
							break;
						case "No Login":
							what= 1;
							break;
						case "5002":
							what= 3;
							break;
						case "eNano Health website down":
							what = 4;
							break;
						case "1202":
							what= 2;
							break;
						default:
							what = -1;
							break;
					};
					switch (what) {
						case 0:
							error_value = getString(R.string.error_no_network);
							break;
						case 1:
							// login has failed
							error_value = getString(R.string.error_login_fail);
							Log.v(TAG, "User needs to login");
							util2.enano_display_message(getString(R.string.error_login_fail), getApplicationContext());
							// After a toast, the login screen is started and this activity
							// finished, so Back does not return to a screen with no session.
							Intent intent = new Intent(getApplicationContext(), SYS_Login.class);
							startActivity(intent);
							Kiss_Main.this.finish();
							break;
						case 3:
						case 2:
							error_value = getString(R.string.error_5002);
							// Makes the error text tappable, opening the camera overlay.
							txt_error.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(Kiss_Main.this, Kiss_Camera_Overlay.class);
									startActivity(intent);
								}
							});
							break;
						case 4:
							error_value = getString(R.string.error_enano_websitedown);
							break;
						default:
							Log.v(TAG, "Website returned a default error message:" + error_value);
							break;
					};
				};
				Log.v(TAG, "return");
				// The error text is set and shown in every error case, including the login case
				// after finish has been requested.
				txt_error.setText(error_value);
				txt_error.setVisibility(View.VISIBLE);
				return;
			};
		}

			@Override
		protected void onCancelled(String result)
		{
			// Runs instead of onPostExecute once cancelled, so no view is touched after onDestroy.
			Log.v(TAG,"Display_Results was cancelled");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		fab = findViewById(R.id.fab);
		// A GONE button is revealed on SDK 21 and up with a circle growing from radius 0 at the
		// button's centre to half its width.
		if (fab.getVisibility() == View.GONE) {
			if (Build.VERSION.SDK_INT >= 21) {
				// get the center for the clipping circle
				int  cx = (fab.getMeasuredWidth())/2;
				int cy = (fab.getMeasuredHeight())/2;

				// get the final radius for the clipping circle
				int finalRadius = (fab.getWidth())/2;

				// create the animator for this view (the start radius is zero)
				Animator anim = ViewAnimationUtils.createCircularReveal(fab, cx, cy, 0, finalRadius);

				// The view must be visible before the reveal starts, or the animation has nothing
				// to show.
				fab.setVisibility(View.VISIBLE);

				anim.start();
			};
		} else {
			fab.setVisibility(View.VISIBLE);
		};
		// The click reverses the reveal, shrinking from half the width to 0; the end listener sets
		// GONE and opens the camera overlay, so the next onResume reveals the button again.
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// get the center for the clipping circle
				if (Build.VERSION.SDK_INT >= 21) {
					int  cx = (fab.getMeasuredWidth())/2;
					int cy = (fab.getMeasuredHeight())/2;

					// get the initial radius for the clipping circle
					int initialRadius = (fab.getWidth())/2;

					// create the animation (the final radius is zero)
					Animator anim = ViewAnimationUtils.createCircularReveal(fab, cx, cy, initialRadius, 0);

					// make the view invisible when the animation is done
					anim.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							fab.setVisibility(View.GONE);

							Intent intent = new Intent(Kiss_Main.this, Kiss_Camera_Overlay.class);
							startActivity(intent);
						}
					});

					// start the animation
					anim.start();
				} else {
					// Below SDK 21 the overlay opens at once, with no animation, and the button
					// stays visible.
					Intent intent = new Intent(Kiss_Main.this, Kiss_Camera_Overlay.class);
					startActivity(intent);
				};
			}
		});
	}

	@Override
	protected void onDestroy() {
		// cancel(true) may interrupt the worker thread and makes the task finish through
		// onCancelled, not onPostExecute.
		if (asyncdisplay != null)
			asyncdisplay.cancel(true);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		// Returning true shows the inflated menu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent next_intent = null;

		// Each of the four menu IDs opens its own activity; every item, matched or not, returns
		// true, so the superclass never handles it.
		switch (item.getItemId()) {
			case R.id.menulist_emr_main:
				next_intent = new Intent(Kiss_Main.this, EMR_Main.class);
				startActivity(next_intent);
				break;
			case R.id.menulist_p4_main:
				next_intent = new Intent(Kiss_Main.this, P4_Main.class);
				startActivity(next_intent);
				break;
			case R.id.menulist_kt4_main:
				next_intent = new Intent(Kiss_Main.this, KT4_Main.class);
				startActivity(next_intent);
				break;
			case R.id.menulist_sys_main:
				next_intent = new Intent(Kiss_Main.this, SYS_Main.class);
				startActivity(next_intent);
				break;

		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The QR code is read only for logging; P4_Order is started whatever the result code is.
		String qrcode = Session.Get_Value(Session.PREFERENCES.QRCODE);

		Log.v(TAG, "after BarcodeReader value=" + qrcode);
		if (resultCode == RESULT_CANCELED) {
			// handle cancel
			Log.v("TAG", "intent was canceled and result code is result_canceled");
		} else {
			Log.v("TAG", "intent was OK");
		};

		Intent next_intent = new Intent(Kiss_Main.this, P4_Order.class);
		startActivity(next_intent);
	}

}
