/*
 * Presents a five-entry system menu and routes each tap to another screen, clearing the stored
 * username and password on logout. The inner AsyncTask scans a directory obtained from util2 for
 * files ending in jpg, reads and decodes each file's comment through util3, and posts each file
 * with its fields as a multipart form to a script on the host stored in Session. Progress is shown
 * in a horizontal dialog fed by publishProgress from the upload loop. The count of successful
 * uploads is kept in the activity field numfile and reported when the task ends. The toolbar menu
 * jumps to the other main screens or restarts the launch screen.
 */
package com.jalrera.kiss.view10;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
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

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;
import com.jalrera.kiss.view10.util.util3;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SYS_Main extends AppCompatActivity {
	private static final String TAG = "dev-SYS Main";
	/**
	 * Counts files whose upload returned a non-null response; the background run resets it to zero
	 * and increments it on the worker thread, and onPostExecute reads it for the final message.
	 */
	int numfile = 0;
	/**
	 * Maps list position to action code; only the first five slots are filled, so the order of
	 * entries built below must stay aligned with the codes handled in onItemClick.
	 */
	int[] listitem = new int[25];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* permit network access on the main thread */
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		Log.v(TAG, "SYS_Online called");
		setContentView(R.layout.sys_main);

		// Find the toolbar view inside the activity layout
		Toolbar toolbar = findViewById(R.id.toolbar_others);
		// Sets the Toolbar to act as the ActionBar for this Activity window.
		setSupportActionBar(toolbar);
		// to be able to use home button
		final ActionBar ab = getSupportActionBar();
		// getSupportActionBar can return null, so the up button is configured only when an action
		// bar exists.
		if (ab != null)
		{
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));
		}

		// ////// menu items////////
		ListView li = findViewById(R.id.list_view);
		String[] menulist;
		// temp indexes menulist and listitem in lockstep, so the label at position n carries code
		// listitem[n]; menulist holds exactly five entries, so adding a sixth entry needs a larger
		// array.
		int temp = 0;
		Session.Get_Value(Session.PREFERENCES.USE_ADVANCED);
		menulist = new String[5];

		menulist[temp] = getResources().getString(
				R.string.menulist_sys_logout);
		listitem[temp] = 1;
		temp++;

		menulist[temp] = getResources().getString(
				R.string.menulist_sys_change_pw);
		listitem[temp] = 2;
		temp++;

		menulist[temp] = getResources().getString(
				R.string.menulist_sys_account_settings);
		listitem[temp] = 3;
		temp++;

		menulist[temp] = getResources().getString(
				R.string.menulist_sys_help);
		listitem[temp] = 4;
		temp++;

		menulist[temp] = getResources().getString(
				R.string.menulist_sys_about);
		listitem[temp] = 5;
		temp++;
		// The adapter shows labels in array order, so the tapped position equals the index used in
		// listitem.
		li.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item,
				menulist));
		Log.v(TAG, "here1");

		li.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent nextintent;
				int which;
				Session.Get_Value(Session.PREFERENCES.MRN);

				// Translates the tapped row into its action code; for example the third row,
				// position 2, gives which=3 and opens SYS_Set_Parm.
				which = listitem[position];
				Log.v(TAG, "which=" + which);
				switch (which) {
				case 1:
					// Logout overwrites both stored credentials with empty strings before the
					// login screen is opened.
					Session.Put_Value(Session.PREFERENCES.USERNAME,"");
					Session.Put_Value(Session.PREFERENCES.PASSWORD,"");
					nextintent = new Intent(getApplicationContext(),
							SYS_Login.class);
					startActivity(nextintent);
					break;
				case 2:
					nextintent = new Intent(getApplicationContext(),
							SYS_Change_Password.class);
					startActivity(nextintent);
					break;
				case 3:
					nextintent = new Intent(getApplicationContext(),
							SYS_Set_Parm.class);
					startActivity(nextintent);
					break;
				case 4:
					// The help page name is stored in Session before SYS_Help is started, so it is
					// in place when that screen runs.
					Session.Put_Value(Session.PREFERENCES.HELP_FILE,"sys-mobile.htm");
					nextintent = new Intent(getApplicationContext(), SYS_Help.class);
					startActivity(nextintent);
					break;
				case 5:
					nextintent = new Intent(getApplicationContext(),
							SYS_About.class);
					startActivity(nextintent);
					
					break;
				}

			}
		});

		Log.v(TAG, "here2");

	}

	/**
	 * Background upload of every jpg file: onPreExecute shows the dialog on the UI thread,
	 * doInBackground uploads, onProgressUpdate moves the bar and onPostExecute reports numfile.
	 * total_sent and total_file_size are shared with kiss_upload_file_async2 so the bar tracks
	 * bytes across all files rather than per file.
	 */
	class TestAsync extends AsyncTask<Void, Integer, String> {
		int total_sent = 0;
		int total_file_size = 0;

		private ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			Log.v(TAG, "PreExceute: On pre Exceute......");

			// The dialog is created here, before the background work starts, because
			// onProgressUpdate and onPostExecute use it.
			dialog = new ProgressDialog(SYS_Main.this);
			dialog.setMessage("Uploading...");
			dialog.setIndeterminate(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setProgress(0);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String uploadurl, basesite, comment_field, mrn_id, blood_glucose, comment;
			int count = 0;

			// Byte counters start at zero for this run, since the upload method adds to
			// total_sent.
			total_sent = 0;
			total_file_size = 0;
			int total_filelength = 0;
			Session.Get_Value(Session.PREFERENCES.MRN);

			basesite = Session.Get_Value( Session.PREFERENCES.URL);
			uploadurl = "https://"
					+ basesite
					+ "/glucose-admin/phr2/kiss-upload.php";

			String ecg_savedir = util2.enano_get_dir(1,
					getApplicationContext());
			numfile = 0;
			Log.v(TAG, "ecg_upload_dir dirname=" + ecg_savedir);

			List<String> allfiles = new ArrayList<String>();
			String filename, splitString1[];

			File file = new File(ecg_savedir);
			File[] files = file.listFiles();
			allfiles.clear();
			// First pass only sums the sizes of the jpg files, giving the denominator for the
			// overall byte percentage.
			for (File fname : files) {
				filename = fname.getPath();
				// The extension test splits the path on literal dots and compares the last piece
				// case-sensitively; "/d/a.b.jpg" gives ["/d/a","b","jpg"] and passes, while
				// "x.JPG" fails.
				splitString1 = filename.split("\\.");
				if (splitString1[splitString1.length - 1].equals("jpg")) {
					allfiles.add(filename);
					count++;
					total_filelength += (int) fname.length();
				}
			}

			total_file_size = total_filelength;
			Log.v(TAG, "doinbackground: total_filelength="
					+ Integer.toString(total_filelength));

			// Second pass applies the same filter to the same array, so the files uploaded are
			// exactly those counted and sized above.
			for (File fname : files) {
				filename = fname.getPath();
				Log.v(TAG, "ecg_uploaddir: uploaddir: filename=" + filename);
				splitString1 = filename.split("\\.");
				if (splitString1[splitString1.length - 1].equals("jpg")) {
					// The comment field read from the image is split by three util3 decoders into
					// the free-text comment, the mrn and the blood glucose value sent as form
					// fields.
					comment_field = util3.ecg_get_comment(filename,
							getApplicationContext());
					Log.v(TAG, "doinbackground: before comment_0 comment_field="
							+ comment_field);
					comment = util3.enano_decode_comment_0(comment_field);
					Log.v(TAG, "doinbackground: begore comment_2");
					mrn_id = util3.enano_decode_comment_1(comment_field);
					blood_glucose = util3
							.enano_decode_comment_2(comment_field);
					Log.v(TAG, "doinbackground: comment=" + comment
							+ ",blood_glucose=" + blood_glucose + ",mrn="
							+ mrn_id);
					// A non-null return means the server response was read; on any failure the
					// method returns null and numfile is not incremented.
					if (kiss_upload_file_async2(uploadurl, filename, mrn_id,comment, blood_glucose) != null) {
						numfile++;
					}
					// Per-file success percentage, only logged; for example 2 successes out of 4
					// files gives 50. The dialog is driven by the byte percentage published during
					// the upload.
					int perc = (numfile * 100) / count;
					Log.v(TAG,
							"Percentage uploaded=" + Integer.toString(perc));
				}
			}

			Log.v(TAG, "Number of Files Uploaded=" + Integer.toString(numfile));
			// The returned string is only logged by onPostExecute.
			return "You are at PostExecute";
		}

		protected String xxxdoInBackground(Void... arg0) {
			Log.v(TAG, "DoINBackGround: On doInBackground...");

			for (int i = 0; i < 100; i++) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				publishProgress(i);
			}

			return "You are at PostExecute";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.v(TAG, "You are in progress update ... " + values[0]);

			// ProgressDialog's default maximum is 100, matching the 0 to 100 byte percentage
			// published by the upload loop.
			dialog.setProgress(values[0]);

		}

		@Override
		protected void onPostExecute(String result) {
			String mesg;
			Log.v(TAG, "onPostExecute: result=" + result);
			mesg = "Number of Files Uploaded=" + Integer.toString(numfile);
			Log.v(TAG, mesg);
			util2.enano_display_message(mesg, getApplicationContext());

			try {
				// Any exception from dismiss is ignored, for example when the window the dialog
				// belongs to is gone.
				dialog.dismiss();
			} catch (Exception e) {
				// nothing
			}
		}

		/**
		 * Posts one file as multipart/form-data and returns the response body with lines joined by
		 * '\r', or null if any step throws; on success it also adds the file's bytes to total_sent
		 * and passes the file to util3.enano_remove_file.
		 */
		public String kiss_upload_file_async2(String targetURL,
				String filename, String parm_mrn, String parm_comment,
				String parm_blood_glucose) {
			HttpURLConnection connection = null;
			DataOutputStream outputStream = null;
			String lineEnd = "\r\n";
			String twoHyphens = "--";
			// Each part starts with "--*****" and CRLF, and the body ends with "--*****--" and
			// CRLF; the same boundary must appear in the Content-Type header.
			String boundary = "*****";
			int bytesRead, bytesAvailable, bufferSize;
			byte[] buffer;
			// Reads are capped at 100 KiB, 102400 bytes, per chunk.
			int maxBufferSize = 100 * 1024;
			String parm_submit = "Submit";
			String username;
			String password;
			int parm_decode = 1;
			// Sent as a plain text field named up_picture, ahead of the file part that uses the
			// same name.
			String parm_picture = "enano.jpg";

			username = Session.Get_Value(Session.PREFERENCES.USERNAME);
			password = Session.Get_Value(Session.PREFERENCES.PASSWORD);

			Log.v(TAG, "kiss_upload_file_async2: parm_mrn=" + parm_mrn);

			FileInputStream fileInputStream = null;
			try {

				// ------------------ CLIENT REQUEST
				Log.v(TAG, "targetURL=" + targetURL);
				URL url = new URL(targetURL);

				connection = (HttpURLConnection) url.openConnection();

				Log.v(TAG, "kiss_upload_file_asyn2: after openconnection");
				// Allow Outputs
				connection.setRequestMethod("POST");
				connection.setUseCaches(false); // Don't use a cached copy.
				connection.setDoInput(true);
				connection.setDoOutput(true);
				// Chunked streaming with length 0 uses the default chunk size, so the body is
				// streamed without a Content-Length and is not buffered whole in memory.
				connection.setChunkedStreamingMode(0);

				Log.v(TAG, "ecg_uploadfile: fullname=" + filename);
				File file = new File(filename);
				// The file is opened before any output, so a missing file throws here and the
				// method returns null without sending anything.
				fileInputStream = new FileInputStream(file);

				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);

				if (util2.verbose > 1) {
					Log.v(TAG, "before get");
				}
				// getOutputStream connects, so the method, streaming mode and request properties
				// must all be set before this line.
				outputStream = new DataOutputStream(
						connection.getOutputStream());
				Log.v(TAG, "ecg_uploadfile:after get");

				outputStream.writeBytes(twoHyphens + boundary + lineEnd);

				Log.v(TAG, "ecg_uploadfile: before username parm_username="
						+ username);
				outputStream
						.writeBytes("Content-Disposition: form-data; name=\"up_picture\""
								+ lineEnd);
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(parm_picture);
				if (util2.verbose > 0) {
					Log.v(TAG, "before writebytes parm_picture=" + parm_picture);
				}
				outputStream.writeBytes(lineEnd);

				// mrn, username, password, comment and blood glucose parts are written only when
				// non-null; date, time, test, decode and submit are always sent.
				if (parm_mrn != null) {
					outputStream.writeBytes(twoHyphens + boundary + lineEnd);
					outputStream
							.writeBytes("Content-Disposition: form-data; name=\"up_mrn\""
									+ lineEnd);
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(parm_mrn);
					Log.v(TAG, "kiss_upload_file parm_mrn=" + parm_mrn);
					outputStream.writeBytes(lineEnd);
				}

				if (username != null) {
					if (util2.verbose > 0) {
						Log.v(TAG, "before writebytes username=" + username);
					}

					outputStream.writeBytes(twoHyphens + boundary + lineEnd);
					outputStream
							.writeBytes("Content-Disposition: form-data; name=\"up_username\""
									+ lineEnd);
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(username);
					outputStream.writeBytes(lineEnd);
				}

				if (password != null) {
					if (util2.verbose > 1) {
						Log.v(TAG, "before password");
					}
					outputStream.writeBytes(twoHyphens + boundary + lineEnd);
					outputStream
							.writeBytes("Content-Disposition: form-data; name=\"up_password\""
									+ lineEnd);
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(password);
					outputStream.writeBytes(lineEnd);
				}

				String parm_date = util2.enano_get_current_date();
				if (util2.verbose > 0) {
					Log.v(TAG, "before date=" + parm_date);
				}
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				outputStream
						.writeBytes("Content-Disposition: form-data; name=\"up_date\""
								+ lineEnd);
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(parm_date);
				outputStream.writeBytes(lineEnd);

				String parm_time = util2.enano_get_current_time();
				if (util2.verbose > 0) {
					Log.v(TAG, "before time=" + parm_time);
				}
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				outputStream
						.writeBytes("Content-Disposition: form-data; name=\"up_time\""
								+ lineEnd);
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(parm_time);
				outputStream.writeBytes(lineEnd);

				String parm_test = "glucose";
				if (util2.verbose > 0) {
					Log.v(TAG, "before test");
				}
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				outputStream
						.writeBytes("Content-Disposition: form-data; name=\"up_test\""
								+ lineEnd);
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(parm_test);
				outputStream.writeBytes(lineEnd);

				if (parm_comment != null) {
					if (util2.verbose > 0) {
						Log.v(TAG, "before comment parm_comment="
								+ parm_comment);
					}
					outputStream.writeBytes(twoHyphens + boundary + lineEnd);
					outputStream
							.writeBytes("Content-Disposition: form-data; name=\"up_comment\""
									+ lineEnd);
					outputStream.writeBytes(lineEnd);
					// Only the comment is encoded as UTF-8; the other fields go through
					// writeBytes, which keeps just the low eight bits of each char, so non-Latin-1
					// text would be altered there.
					outputStream.write(parm_comment.getBytes("UTF-8"));
					outputStream.writeBytes(lineEnd);
				}

				if (parm_blood_glucose != null) {
					Log.v(TAG, "before parm_blood_glucose="
							+ parm_blood_glucose);
					outputStream.writeBytes(twoHyphens + boundary + lineEnd);
					outputStream
							.writeBytes("Content-Disposition: form-data; name=\"up_blood_glucose_user\""
									+ lineEnd);
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(parm_blood_glucose);
					outputStream.writeBytes(lineEnd);
				}

				Log.v(TAG, "before parm_decode=" + Integer.toString(parm_decode));
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				outputStream
						.writeBytes("Content-Disposition: form-data; name=\"up_decode\""
								+ lineEnd);
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(Integer.toString(parm_decode));
				outputStream.writeBytes(lineEnd);

				Log.v(TAG, "here6");

				 Log.v(TAG, "ecg_uploadfile: before submit");
				 outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				 outputStream
				 .writeBytes("Content-Disposition: form-data; name=\"submit\""
				 + lineEnd);
				 outputStream.writeBytes(lineEnd);
				 outputStream.writeBytes(parm_submit);
				 outputStream.writeBytes(lineEnd);
				 Log.v(TAG, "ecg_uploadfile:after output parm_submit=" +
				 parm_submit);

				// Writes the picture file as a multipart part with its headers
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				// The file part's filename is the full path given by File.toString.
				outputStream.writeBytes("Content-Disposition: form-data; "
						+ "name=\"" + "up_picture" + "\";filename=" + "\""
						+ file + "\"" + lineEnd);
				outputStream.writeBytes(lineEnd);

				Log.v(TAG, "ecg_uploadfile: before bytesAvailable");
				// Upload file in chunks
				bytesAvailable = fileInputStream.available();
				if (util2.verbose > 1) {
					Log.v(TAG, "before math");
				}
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				if (util2.verbose > 0) {
					Log.v(TAG, "bufferSize=" + Integer.toString(bufferSize));
				}
				buffer = new byte[bufferSize];
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);

				while (bytesRead > 0) {
					Log.v(TAG, "bytesRead=" + Integer.toString(bytesRead));
					outputStream.write(buffer, 0, bytesRead);
					total_sent += bytesRead;
					// The long product keeps total_sent * 100 from overflowing int; 150000 bytes
					// sent of 600000 in total publishes 25.
					int perc = (int) ((long) total_sent * 100 / total_file_size);
					publishProgress(perc);
					Log.v(TAG, "Percentage uploaded=" + Integer.toString(perc));
					bytesAvailable = fileInputStream.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				}
				// The closing boundary, with trailing hyphens, ends the multipart body after the
				// file data.
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(twoHyphens + boundary + twoHyphens
						+ lineEnd);
				fileInputStream.close();

				outputStream.flush();
				outputStream.close();

				// ------------------ read the SERVER RESPONSE
				InputStream is = connection.getInputStream();
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						is));
				String line;
				StringBuffer response = new StringBuffer();

				while ((line = rd.readLine()) != null) {
					response.append(line);
					// Lines are joined with '\r'; the caller only checks the result for null.
					response.append('\r');
				}
				rd.close();

				// Removal happens only after a full response is read, so files from failed uploads
				// are still in the directory on the next run.
				util3.enano_remove_file(filename);

				Log.v(TAG, "response=" + response);
				return response.toString();

			} catch (Exception ex) {
				// Any failure shows a message and prints the stack trace, then falls through to
				// return null.
				util2.enano_display_message("Error in uploading",
						getApplicationContext());
				Log.v(TAG, "Error in uploading");

				ex.printStackTrace();
			} finally {
				// finally closes the input stream again and disconnects, covering the paths where
				// an exception skipped the earlier close.
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (Exception e) {
						// nothing
					}
				}
				if (connection != null)
					connection.disconnect();
			}
			return null;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.toolbar_others, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menulist_sys_main:
			startActivity(new Intent(this, SYS_Main.class));
			return true;
		case android.R.id.home:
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
		case R.id.menulist_enano_launch:
			Intent resetapp_intent = new Intent(this, ENANO_Launch.class);
			// CLEAR_TOP finishes any activities above an existing launch activity in the task, and
			// finish also ends this one.
			resetapp_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(resetapp_intent);
			finish();
			return true;
		default:
			// Unhandled items return true and so are consumed here rather than passed to the
			// superclass.
			return true;
		}
	}
}
