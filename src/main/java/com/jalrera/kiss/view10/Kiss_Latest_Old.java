/*
 * Shows the two newest salivary glucose readings with derived blood values and links to the
 * camera, graph and help screens. onCreate opens the Session, builds the toolbar and starts a
 * Display_Results task. The task's onPreExecute hides every result view behind a progress bar. Its
 * doInBackground reads credentials and URL from Session and fetches a '|'-delimited reply, and its
 * onPostExecute parses that reply on the UI thread into the views. onResume reveals the floating
 * button, whose click shrinks it and opens the camera screen, and onDestroy cancels the task.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;
import com.jalrera.kiss.view10.util.util3;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.Locale;

public class Kiss_Latest_Old extends AppCompatActivity {
	/**
	 * Process-wide flag, set to 1 once the storage folder has been created, so later instances of
	 * this activity skip that step.
	 */
	private static int init_util = 0;
	private String TAG = "Kiss_Main";
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Background fetch of the latest readings. Its fields carry looked-up views and parsed values
	 * from onPreExecute to onPostExecute, both of which run on the UI thread. An AsyncTask runs
	 * only once, so each fetch needs a new instance.
	 */
	private class Display_Results extends AsyncTask<String, Void, String> {

		/**
		 * Scratch result of the last blood conversion, written by both the current and the
		 * previous record branches.
		 */
		Float blood;
		TextView label_current_glucose ;
		TextView label_previous_glucose ;
		String blood_current_value;
		String blood_last_value;
		String glucose_current_value;
		String glucose_current_date;
		String glucose_last_value = "-";
		String glucose_last_date = "-";
		String blood_unit;
		String error_value;
		TextView txt_blood1 ;
		TextView txt_blood2 ;
		TextView txt_unit1;
		TextView txt_unit2;
		TextView txt_error1;
		TextView txt_error2;
		TextView txt_value1 ;
		TextView txt_value2;
		TextView txt_date1;
		TextView txt_date2;
		TextView txt_blood_value1;
		TextView txt_blood_value2;
		ProgressBar progress_bar;
		/**
		 * Platform short animation time in milliseconds, used for the spinner fade-out.
		 */
		private int mShortAnimationDuration;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Every result view is looked up once here on the UI thread, so onPostExecute can fill
			// them directly.
			label_current_glucose = findViewById(R.id.label_current_glucose);
			label_previous_glucose = findViewById(R.id.label_previous_glucose);
			txt_error1 = findViewById(R.id.txt_error1);
			txt_value1 = findViewById(R.id.value1);
			txt_date1 = findViewById(R.id.date1);
			txt_blood1 = findViewById(R.id.blood_unit1);
			txt_blood_value1 = findViewById(R.id.blood_value1);
			txt_unit1 = findViewById(R.id.unit1);
			txt_error2 = findViewById(R.id.txt_error2);
			txt_value2 = findViewById(R.id.value2);
			txt_date2 = findViewById(R.id.date2);
			txt_blood2 = findViewById(R.id.blood_unit2);
			txt_unit2 = findViewById(R.id.unit2);
			txt_blood_value2 = findViewById(R.id.blood_value2);
			progress_bar = findViewById(R.id.progress_bar);
			mShortAnimationDuration = getResources().getInteger(
					android.R.integer.config_shortAnimTime);

			// Hide all results so only the spinner shows until the reply arrives; onPostExecute
			// turns on just the views its branch needs.
			label_current_glucose.setVisibility(View.GONE);
			label_previous_glucose.setVisibility(View.GONE);
			txt_error1.setVisibility(View.GONE);
			txt_value1.setVisibility(View.GONE);
			txt_date1.setVisibility(View.GONE);
			txt_blood1.setVisibility(View.GONE);
			txt_blood_value1.setVisibility(View.GONE);
			txt_unit1.setVisibility(View.GONE);
			txt_error2.setVisibility(View.GONE);
			txt_value2.setVisibility(View.GONE);
			txt_date2.setVisibility(View.GONE);
			txt_blood2.setVisibility(View.GONE);
			txt_blood_value2.setVisibility(View.GONE);
			txt_unit2.setVisibility(View.GONE);
			progress_bar.setVisibility(View.VISIBLE);

		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread. Every path returns a '|'-delimited string: either the server
			// reply or one built here as "|Error|<reason>", so onPostExecute parses both the same
			// way.
			String username = Session.Get_Value(Session.PREFERENCES.USERNAME);
			String password = Session.Get_Value(Session.PREFERENCES.PASSWORD);
			String url = Session.Get_Value(Session.PREFERENCES.URL);
			// A missing, "0" or empty URL is replaced by a default that is also saved to Session,
			// so later runs read it back.
			if(url ==null || url.equals("0") || url.equals("")){
				Log.v(TAG,"URL was null during init so setting url to:"+url);
				Session.Put_Value(Session.PREFERENCES.URL,"www.glucose-server.example/app3");
				url="www.glucose-server.example/app3";
			}
			// Both credentials must be non-empty; otherwise "No Login" is returned, which
			// onPostExecute turns into a redirect to the login screen.
			if (username != null && password != null && !username.equals("") && !password.equals("") && !url.equals("")) {
				// Builds the full endpoint address from the base URL and the script name.
				url=util3.kiss_url_structure(url,"ios-command.php");
				Log.v(TAG,"url from url structure="+url);
				int network_status;
				// Status 0 sends the command, 2 maps to the site-down reason and any other value
				// to the no-network reason.
				network_status = util3.enano_check_all_network(Kiss_Latest_Old.this);
				if (network_status == 0) {
					Log.v(TAG,"Network OK");
					return util2.enano_execute_cmd(url, "get2messages", username, password, Kiss_Latest_Old.this.getApplicationContext());
				}
				else if (network_status == 2) {
					return "|Error|" + "eNano Health website down";
				}
				else {
					Log.e(TAG, "No network" + network_status);
					return "|Error|" + "No Network";
				}
			}
			else {
				return "|Error|" + "No Login";
			}
		}

		@Override
		protected void onPostExecute(String returned_string) {
			// Fade the spinner out over the short animation time, then remove it from layout once
			// the fade ends.
			progress_bar.animate()
					.alpha(0f)
					.setDuration(mShortAnimationDuration)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							progress_bar.setVisibility(View.GONE);
						}
					});
            // A null reply becomes "Error", which splits into a single element and so falls into
            // the error branch with the default message.
            if (returned_string == null) {
				returned_string = "Error";
			}
            Log.v(TAG, returned_string);
			// '|' is escaped because split takes a regex. Replies start with '|', so element 0 is
			// empty, element 1 is the status and element 2 the payload; e.g. "|Error|No Login"
			// gives ["", "Error", "No Login"].
			String[] string_result = returned_string.split("\\|");

			boolean mgdl = false;
			if (string_result.length > 1 && string_result[1].equals("OK")) {
				Log.v(TAG, "response is ok");
				// The unit preference is read as text: "1" or "true" selects the US unit strings
				// and the scaled conversion below, and anything else, including null, selects the
				// default.
				String mgdl_strg = Session.Get_Value(Session.PREFERENCES.MGDL);
				if (mgdl_strg != null && (mgdl_strg.equals("1") || mgdl_strg.equals("true"))) {
					mgdl = true;
				}
				if (mgdl)
					blood_unit = Kiss_Latest_Old.this.getString(R.string.blood_eq_us);
				else
					blood_unit = Kiss_Latest_Old.this.getString(R.string.blood_eq);
				// The payload holds records separated by '^', with the first shown as current and
				// the second as previous. Each record is '~'-separated: date at 0, salivary value
				// at 1 and blood value at 4.
				if (string_result.length > 2) {
					// First split the records (separated by carets)
					String[] records = string_result[2].split("\\^");
					// First Record
					String[] fields = records[0].split("~");
					// With two to four fields, only the label and date appear; the value text is
					// set but its view stays hidden until a branch below shows it.
					if (fields.length > 1) {
						Log.v(TAG, "response length is more than 4");
						glucose_current_date = fields[0];
						glucose_current_value = fields[1];
						txt_date1.setText(glucose_current_date);
						txt_value1.setText(glucose_current_value);
						String str_label = Kiss_Latest_Old.this.getString(R.string.saliva_glucose_unit) + " " + Kiss_Latest_Old.this.getString(R.string.txt_salivary_glucose);
						txt_unit1.setText(str_label);
						label_current_glucose.setVisibility(View.VISIBLE);
						txt_date1.setVisibility(View.VISIBLE);
						// Classifies the salivary value: -1 marks a failed detection, 0 to 50
						// inclusive shows the fixed lowest-range labels, and any other number,
						// including other negatives, is converted from field 4.
						if (fields.length > 4) {
							String blood_temp = fields[4];
							try {
								Float val = Float.valueOf(glucose_current_value);
								if (val == -1) {
									txt_error1.setText(R.string.txt_error_unabledetect);
									// Tapping the error opens the FAQ help page at question 1,
									// logging a Help_Clicked event when analytics is set.
									txt_error1.setOnClickListener(
											new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													Intent intent = new Intent(Kiss_Latest_Old.this, Kiss_Help_More.class);
													intent.putExtra("help_page", "FAQ");
													intent.putExtra("question", 1);
													if (Kiss_Latest_Old.this.mFirebaseAnalytics != null) {
														Kiss_Latest_Old.this.mFirebaseAnalytics.logEvent("Help_Clicked", null);
													}
													Kiss_Latest_Old.this.startActivity(intent);
												}
											}
									);

									txt_error1.setVisibility(View.VISIBLE);
								} else if (val >= 0 && val <= 50){
									if (mgdl) {
										txt_blood_value1.setText(R.string.label_kt4_bg_mgdl_lowest);
										txt_blood_value1.setVisibility(View.VISIBLE);
									}else{
										txt_blood_value1.setText(R.string.label_kt4_bg_mM_lowest);
										txt_blood_value1.setVisibility(View.VISIBLE);
									}
									txt_error1.setText(R.string.label_gen_normal_glucose);
									txt_value1.setText(R.string.label_kt4_saliva_glucose_lowest);
									txt_unit1.setVisibility(View.VISIBLE);
									txt_value1.setVisibility(View.VISIBLE);
									txt_blood1.setText(blood_unit);
									txt_blood1.setVisibility(View.VISIBLE);
								} else {
									// Field 4 is divided by 1000, and also multiplied by 18.0182
									// when mgdl is set; e.g. 5500 gives 5.5, or 99.1 with mgdl.
									Float blood_val = (Float.valueOf(blood_temp));

									if (mgdl)
										blood = blood_val * 18.0182f / 1000f;
									else
										blood = blood_val / 1000f;
									// Formatted to one decimal in the device locale, so some
									// locales show a comma as the separator.
									blood_current_value = String.format(Locale.getDefault(), "%.1f", blood);
									txt_value1.setText(glucose_current_value);
									txt_value1.setVisibility(View.VISIBLE);
									txt_unit1.setVisibility(View.VISIBLE);
									txt_blood1.setText(blood_unit);
									txt_blood1.setVisibility(View.VISIBLE);
									txt_blood_value1.setText(blood_current_value);
									txt_blood_value1.setVisibility(View.VISIBLE);
								}

							}catch (NumberFormatException e){
								// Reached when the salivary value or field 4 is not a number; the
								// error text is shown and no blood value appears.
								Log.e(TAG, "Error while calculating numeric blood glucose");
								txt_error1.setText(R.string.txt_error_unabledetect);
								txt_error1.setVisibility(View.VISIBLE);
							}
						}

					}
					// The previous record goes through the same classification and conversion as
					// the first, writing to the second set of views.
					if (records.length > 1) {
						fields = records[1].split("~");
						if (fields.length > 1) {
							glucose_last_date = fields[0];
							glucose_last_value = fields[1];
							txt_date2.setText(glucose_last_date);
							txt_value2.setText(glucose_last_value);
							String str_label = Kiss_Latest_Old.this.getString(R.string.saliva_glucose_unit) + " " + Kiss_Latest_Old.this.getString(R.string.txt_salivary_glucose);
							txt_unit2.setText(str_label);
							label_previous_glucose.setVisibility(View.VISIBLE);
							txt_date2.setVisibility(View.VISIBLE);
							if (fields.length > 4) {
								String blood_temp = fields[4];
								try {
									Float val = Float.valueOf(glucose_last_value);
									if (val == -1) {
										txt_error2.setText(R.string.txt_error_unabledetect);
										txt_error2.setOnClickListener(
												new View.OnClickListener() {
													@Override
													public void onClick(View view) {
														Intent intent = new Intent(Kiss_Latest_Old.this, Kiss_Help_More.class);
														intent.putExtra("help_page", "FAQ");
														intent.putExtra("question", 1);
														if (Kiss_Latest_Old.this.mFirebaseAnalytics != null) {
															Kiss_Latest_Old.this.mFirebaseAnalytics.logEvent("Help_Clicked", null);
														}
														Kiss_Latest_Old.this.startActivity(intent);
													}
												}
										);

										txt_error2.setVisibility(View.VISIBLE);
									} else if (val >= 0 && val <= 50){
										if (mgdl) {
											txt_blood_value2.setText(R.string.label_kt4_bg_mgdl_lowest);
											txt_blood_value2.setVisibility(View.VISIBLE);
										}else{
											txt_blood_value2.setText(R.string.label_kt4_bg_mM_lowest);
											txt_blood_value2.setVisibility(View.VISIBLE);
										}
										txt_error2.setText(R.string.label_gen_normal_glucose);
										txt_value2.setText(R.string.label_kt4_saliva_glucose_lowest);
										txt_unit2.setVisibility(View.VISIBLE);
										txt_value2.setVisibility(View.VISIBLE);
										txt_blood2.setText(blood_unit);
										txt_blood2.setVisibility(View.VISIBLE);
									} else {
										// This overwrites the shared blood field that the first
										// record's conversion already used.
										Float blood_val = (Float.valueOf(blood_temp));

										if (mgdl)
											blood = blood_val * 18.0182f / 1000f;
										else
											blood = blood_val / 1000f;
										blood_last_value = String.format(Locale.getDefault(), "%.1f", blood);
										txt_value2.setText(glucose_last_value);
										txt_value2.setVisibility(View.VISIBLE);
										txt_unit2.setVisibility(View.VISIBLE);
										txt_blood2.setText(blood_unit);
										txt_blood2.setVisibility(View.VISIBLE);
										txt_blood_value2.setText(blood_last_value);
										txt_blood_value2.setVisibility(View.VISIBLE);
									}

								}catch (NumberFormatException e){
									Log.e(TAG, "Error while calculating numeric blood glucose");
									txt_error2.setText(R.string.txt_error_unabledetect);
									txt_error2.setVisibility(View.VISIBLE);
								}
							}

						}

					} else {
						// No second record: the second set of views stays hidden from
						// onPreExecute.
						blood_last_value = "";
					}

				}
			} else {
                Log.v(TAG,"response is not ok");
				// Default error text, kept when the payload is missing or the reason matches no
				// case.
				error_value = Kiss_Latest_Old.this.getString(R.string.txt_loginnonetwork);
				if (string_result.length > 2) {
					// Trimmed so whitespace around the reason still matches the cases below.
					string_result[2] = string_result[2].trim();
					Log.e(TAG, "Website returned an error message:"+string_result[2]);
					switch (string_result[2]) {
						case "No Network":
							error_value = Kiss_Latest_Old.this.getString(R.string.txt_loginnonetwork);
							break;
						// Missing credentials show a prompt, open the login screen and finish this
						// activity, so Back does not return here.
						case "No Login":
							error_value = Kiss_Latest_Old.this.getString(R.string.txt_loginwrongpass);
							Log.v(TAG, "User needs to login");
							util2.enano_display_message(Kiss_Latest_Old.this.getString(R.string.txt_loginorregister),Kiss_Latest_Old.this.getApplicationContext());
							Intent intent = new Intent(Kiss_Latest_Old.this.getApplicationContext(), SYS_Login.class);
							startActivity(intent);
							finish();
							break;
						case "eNano Health website down":
							error_value = Kiss_Latest_Old.this.getString(R.string.txt_enanowebsitedown);
							break;
						// Server code "1202" shows the no-record text, and tapping the error then
						// opens the camera screen.
						case "1202":
							error_value = Kiss_Latest_Old.this.getString(R.string.txt_no_record);
							txt_error1.setOnClickListener(
									new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											Intent intent = new Intent(Kiss_Latest_Old.this, Kiss_Camera_Overlay.class);
											startActivity(intent);
										}
									}
							);
							break;
						default:
							Log.e(TAG, "Website returned a default error message:"+error_value);
							break;
					}

				}
				// Every error path ends by showing the chosen message in the first error view.
				txt_error1.setText(error_value);
				txt_error1.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onCancelled(String returned_string) {
			// Runs instead of onPostExecute after cancel, so no views are touched.
			Log.v(TAG, "Display_Results was cancelled");
		}
	}

	/**
	 * Raw task handle, kept so onDestroy can cancel the fetch.
	 */
	AsyncTask asyncdisplay;
	View fab;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Session.open(this);
		}else{
			Session.open(this);
		}
		setContentView(R.layout.kiss_latest);
		Toolbar toolbar = findViewById(R.id.toolbar_others);
		setSupportActionBar(toolbar);
		// Show the Up button in the action bar.
		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			supportActionBar.setDisplayHomeAsUpEnabled(true);
		}
		// Keeps the screen on while this activity is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Permits all operations for this thread, so StrictMode reports nothing for disk or
		// network work done on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// Creates the storage folder under external storage at most once per process.
		if (init_util == 0) {
			String path = Environment.getExternalStorageDirectory() + "/eNanoKiss";
			File dir = new File(path);
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
			init_util = 1;
		}
		// Started after setContentView because onPreExecute looks up views in this layout.
		asyncdisplay = new Display_Results().execute();


	}

	@Override
	public void onResume() {
		super.onResume();
		// Looked up on every resume; the click handler below hides the button, so returning here
		// shows it again.
		fab = findViewById(R.id.fab);
		Animator mAnimator;
		if (fab.getVisibility() == View.GONE) {
			// On API 21 and later, a gone button is revealed by a circle growing from its centre,
			// from radius 0 to half its width; a visible button is simply kept visible.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// get the center for the clipping circle
				int cx = (fab.getMeasuredWidth()) / 2;
				int cy = (fab.getMeasuredHeight()) / 2;
				int finalRadius = (fab.getWidth()) / 2;
				// create and start the animator for this view
				// (the start radius is zero)
				mAnimator = ViewAnimationUtils.createCircularReveal(fab, cx, cy, 0, finalRadius);
				fab.setVisibility(View.VISIBLE);
				mAnimator.start();
			}
		}
		else {
			fab.setVisibility(View.VISIBLE);
		}
		fab.setOnClickListener(new View.OnClickListener() {
									   @Override
									   public void onClick(View view) {
										   // Shrinks the button's circle from half its width to 0,
										   // then hides it and opens the camera screen when the
										   // animation ends; older releases open the screen at
										   // once.
										   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
											   int cx = (fab.getMeasuredWidth()) / 2;
											   int cy = (fab.getMeasuredHeight()) / 2;
											   int initialRadius = fab.getWidth() / 2;


											   Animator anim = ViewAnimationUtils.createCircularReveal(
													   fab, cx, cy, initialRadius, 0);
											   anim.addListener(new AnimatorListenerAdapter() {
												   @Override
												   public void onAnimationEnd(Animator animation) {
													   super.onAnimationEnd(animation);
													   fab.setVisibility(View.GONE);
													   Intent intent = new Intent(Kiss_Latest_Old.this, Kiss_Camera_Overlay.class);
													   startActivity(intent);
												   }
											   });
											   anim.start();
										   }
										   else{
											   Intent intent = new Intent(Kiss_Latest_Old.this, Kiss_Camera_Overlay.class);
											   startActivity(intent);
										   }
									   }
								   }

		);
	}

	@Override
	protected void onDestroy() {
		// Cancelling with interruption means onCancelled runs instead of onPostExecute, so a
		// destroyed activity's views are not updated.
		if (asyncdisplay != null) {
			asyncdisplay.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.toolbar_kiss, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// Home goes up to the parent activity, the camera item opens the camera screen and the
		// graph item opens the record graph. Every item, handled or not, returns true.
		switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				return true;
			case R.id.menu_camera:
				intent = new Intent(this, Kiss_Camera_Overlay.class);
				startActivity(intent);
				return true;
			case R.id.menu_graph:
				intent = new Intent(this, Kiss_Record_Old.class);
				startActivity(intent);
				return true;
		}
		return true;
	}
}
