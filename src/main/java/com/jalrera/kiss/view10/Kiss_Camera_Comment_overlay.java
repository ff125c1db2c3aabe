/*
 * Lets the user add a comment to a picture already saved on the device, then uploads it as a
 * multipart POST and moves on to another screen. onCreate reads the file path and credentials from
 * the launching intent and restores the last comment from Session. The OK listener reloads the
 * form values from Session into fields, then starts Async_Upload. Its doInBackground writes the
 * form through kiss_write_bytes, which shares the os field with it. onPause, the dialog's cancel
 * listener and the task callbacks share the dialog and asyncupload fields to stop the upload and
 * close the progress dialog.
 */
package com.jalrera.kiss.view10;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;
import com.jalrera.kiss.view10.util.util3;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Kiss_Camera_Comment_overlay extends AppCompatActivity {
	String TAG = "dev-Cam_Com_Overlay";

	/**
	 * These fields are filled in onCreate and the OK listener, and read later by Async_Upload on
	 * its background thread, so they must be set before execute() is called.
	 */
	String url_string;
	String filename;
	String mrn;
	String username;
	String password;
	String comment;
	EditText txt_comment;

	/**
	 * Holds the running upload so that onPause and the progress dialog's cancel listener can
	 * cancel it.
	 */
	private AsyncTask asyncupload;

	Button btn_ok;
	Button btn_cancel;
	Uri imageUri;
	private FirebaseAnalytics mFirebaseAnalytics;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v( TAG, "Kiss_Camera_Comment_Overlay called");
		super.onCreate( savedInstanceState);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		// Reset first so that a missing extras bundle leaves imageUri null and skips the log
		// below.
		imageUri = null;
		if( extras != null){
			filename = extras.getString( "file_path" );
			imageUri = extras.getParcelable( "picture-Uri" );
			username = extras.getString( "Username");
			password = extras.getString( "password" );
			Log.v( TAG, "not empty extras");
		}
		Log.v( TAG, "username:" + username);
		if( imageUri != null)
			Log.v( TAG, "imageUri:" + imageUri);

		setContentView( R.layout.kiss_camera_comment );
		Toast.makeText( getApplicationContext(), username, Toast.LENGTH_SHORT).show();

		Toolbar toolbar = findViewById( R.id.my_toolbar );
		setSupportActionBar( toolbar );

		ActionBar actionBar = getSupportActionBar();
		if( actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled( true );
		}

		// Restores the comment last saved by the OK listener, so the text survives a cancelled or
		// failed upload.
		comment = Session.Get_Value(Session.PREFERENCES.COMMENT);
		txt_comment = findViewById( R.id.txt_comment );
		txt_comment.setText(comment);

		btn_ok = findViewById( R.id.btn_ok );
		btn_cancel = findViewById( R.id.btn_cancel );

		btn_ok.setOnClickListener( btn_ok_listener );
		btn_cancel.setOnClickListener( btn_cancel_listener );

	}


	/**
	 * Collects every value the upload needs before starting the task, because doInBackground reads
	 * them only from these fields.
	 */
	private View.OnClickListener btn_ok_listener = view -> {
		String  url_after_part = "ios-upload.php";

		comment = txt_comment.getText().toString();
		// Strips every caret and tilde from the comment, so "a^b~c" becomes "abc" before it is
		// saved and sent.
		comment = comment.replaceAll("[\\^\\~]","" );
		Session.Put_Value(Session.PREFERENCES.COMMENT, comment);
		mrn = Session.Get_Value(Session.PREFERENCES.MRN);
		// These overwrite the username and password taken from the intent extras in onCreate.
		username = Session.Get_Value(Session.PREFERENCES.USERNAME);
		password = Session.Get_Value(Session.PREFERENCES.PASSWORD);

		url_string = Session.Get_Value(Session.PREFERENCES.URL);
		url_string = util3.kiss_url_structure( url_string, url_after_part );
		Log.v( TAG, "url from url structure=" + url_string);

		asyncupload =  new Async_Upload().execute();
	};

	/**
	 * Leaves without saving the comment to Session. Only the OK listener stores it.
	 */
	private View.OnClickListener btn_cancel_listener = view -> {
        Intent intent = new Intent( this, Kiss_Main.class );
        String message = "cancel_button: Kiss Camera Comment:" + "comment="+ txt_comment.getText().toString();
        Log.v( TAG,message);

        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
        startActivity( intent );
        finish();
    };



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // Respond to the action bar's Up/Home button
	        case android.R.id.home:
	            NavUtils.navigateUpFromSameTask(this);
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
	}



	private BufferedOutputStream os;
	/**
	 * Encodes the text as UTF-8 and writes it to the shared os stream, which doInBackground must
	 * open first. It logs any exception and returns 0 instead of throwing, and returns 1 on
	 * success.
	 */
	public int kiss_write_bytes( String name){

		try{
			byte [] bytes = name.getBytes( "UTF-8" );
			os.write( bytes );
			return 1;
		}catch(Exception e ){
			Log.e(TAG,"Error in uploading" + e);
			return 0;
		}
	}

	private ProgressDialog dialog = null;

	/**
	 * Leaving the screen closes the dialog and cancels the task, so it ends through onCancelled
	 * rather than onPostExecute.
	 */
	@Override
	protected void onPause(){
		super.onPause();
		if( dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}

		if( asyncupload != null){
			asyncupload.cancel( true );
		}
	}

	/**
	 * Runs the upload off the main thread. A server response reaches onPostExecute, an exception
	 * yields null, and a cancellation routes the result to onCancelled.
	 */
	private class Async_Upload extends AsyncTask<String,Integer,String> {

		@Override
		protected void onPreExecute(){

			// set up dialog
			dialog = new ProgressDialog( Kiss_Camera_Comment_overlay.this );
			dialog.setMessage( "Uploading..." );
			dialog.setIndeterminate(false);
			dialog.setCanceledOnTouchOutside( false );
			// Pressing back on the dialog cancels the task, so the loop below sees isCancelled()
			// and stops.
			dialog.setOnCancelListener(
					new DialogInterface.OnCancelListener(){
						public void onCancel(DialogInterface dialog){
							if( asyncupload != null){
								/* cancel(true) interrupts doInBackground
								before onCancelled is called */
								asyncupload.cancel( true );
							}
						}
					}
			);
			// Horizontal style with a 0 to 100 range matches the percent values sent by
			// publishProgress.
			dialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
			dialog.setProgress(0);
			dialog.show();

		}

		/* Connection and Response routine
		   First the connection is opened with a server
		   Then the form fields and the picture are written
		   After this the response from the server is retrieved,
		   before the connection is disconnected.
		*/
		@Override
		protected String doInBackground(String... args) {
			HttpURLConnection conn = null;
			FileInputStream fileInputStream = null;
			try {
				conn = (HttpURLConnection) new URL( url_string ).openConnection();
				conn.setRequestMethod( "POST" );
				conn.setUseCaches(false);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				// A chunk length of 0 lets HttpURLConnection pick its default chunk size, so the
				// body streams without knowing its total length in advance.
				conn.setChunkedStreamingMode(0);

				String end = "\r\n";
				String twoHyphens = "--";
				// Every text part below is written as "--*****" CRLF, a Content-Disposition line,
				// a blank CRLF, the value, then CRLF.
				String boundary = "*****";

				File file =  new File( filename );
				fileInputStream = new FileInputStream( file );


				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty( "Content-Type", "multipart/form-data;" + "boundary=" + boundary );
				os = new BufferedOutputStream(conn.getOutputStream());

				//Write up_picture
				kiss_write_bytes(twoHyphens + boundary + end);
				kiss_write_bytes("Content-Disposition: form-data; name=\"up_picture\"" + end);
				kiss_write_bytes(end);
				// This up_picture part is a plain text field carrying a fixed name. The file bytes
				// go in the later part that has a filename.
				kiss_write_bytes("enano.jpg");
				kiss_write_bytes(end);

				//Write up_mrn
				kiss_write_bytes(twoHyphens + boundary + end);
				kiss_write_bytes("Content-Disposition: form-data; name=\"up_mrn\"" + end);
				kiss_write_bytes(end);
				kiss_write_bytes(mrn);
				kiss_write_bytes(end);

				//Write up_username
				kiss_write_bytes(twoHyphens + boundary + end);
				kiss_write_bytes("Content-Disposition: form-data; name=\"up_username\"" + end);
				kiss_write_bytes(end);
				kiss_write_bytes( username );
				kiss_write_bytes(end);

				//Write up_password
				kiss_write_bytes(twoHyphens + boundary + end);
				kiss_write_bytes("Content-Disposition: form-data; name=\"up_password\"" + end);
				kiss_write_bytes(end);
				kiss_write_bytes( password );
				kiss_write_bytes(end);

				//Write up_date
				String formated_date = util2.enano_get_current_date();
				kiss_write_bytes(twoHyphens + boundary + end);
				kiss_write_bytes("Content-Disposition: form-data; name=\"up_date\"" + end);
				kiss_write_bytes(end);
				kiss_write_bytes(formated_date);
				kiss_write_bytes(end);

				//Write up_time
				String formated_time = util2.enano_get_current_time();
				kiss_write_bytes(twoHyphens + boundary + end);
				kiss_write_bytes("Content-Disposition: form-data; name=\"up_time\"" + end);
				kiss_write_bytes(end);
				kiss_write_bytes(formated_time);
				kiss_write_bytes(end);

				kiss_write_bytes(twoHyphens + boundary + end);
				kiss_write_bytes("Content-Disposition: form-data; name=\"up_test\"" + end);
				kiss_write_bytes(end);
				kiss_write_bytes("glucose");
				kiss_write_bytes(end);

				kiss_write_bytes(twoHyphens + boundary + end);
				kiss_write_bytes("Content-Disposition: form-data; name=\"up_comment\"" + end);
				kiss_write_bytes(end);
				kiss_write_bytes( comment );
				kiss_write_bytes(end);

				kiss_write_bytes(twoHyphens + boundary + end);
				kiss_write_bytes("Content-Disposition: form-data; name=\"up_decode\"" + end);
				kiss_write_bytes(end);
				kiss_write_bytes("1");
				kiss_write_bytes(end);


				kiss_write_bytes(twoHyphens + boundary + end);
				kiss_write_bytes("Content-Disposition: form-data; name=\"up_id\"" + end);
				kiss_write_bytes(end);
				kiss_write_bytes("11");
				kiss_write_bytes(end);


				kiss_write_bytes(twoHyphens + boundary + end);
				kiss_write_bytes("Content-Disposition: form-data; name=\"submit\"" + end);
				kiss_write_bytes(end);
				kiss_write_bytes("Submit");
				kiss_write_bytes(end);
				//Write boundary
				kiss_write_bytes(twoHyphens + boundary + end);

				// The filename is File.toString(), the full path from the intent, not only the
				// last path segment.
				String entity = "Content-Disposition: form-data; name=\"up_picture\";filename="
						+ "\""
						+ file
						+ "\""
						+ end;

				kiss_write_bytes(entity);
				kiss_write_bytes(end);

				int bytesRead, bytesAvailable, bytesBufferSize;
				int totalSize = 0;        // bytes of the picture read so far
				// Reads at most 100 KB at a time. For a 256000-byte file the reads give 102400,
				// 102400 and 51200 bytes, so the published percent goes 40, 80, 100.
				int max_buffer_size = 100*1024;
				bytesAvailable = fileInputStream.available();
				bytesBufferSize = Math.min( bytesAvailable, max_buffer_size );
				byte[] buffer = new byte[bytesBufferSize];

				// For an empty file available() is 0, this read returns 0 and the loop is skipped,
				// so the percent division never runs with a zero length.
				bytesRead = fileInputStream.read(buffer, 0, bytesBufferSize);
				totalSize += bytesRead;

				int total_file_length = (int) file.length();
				int percent = 0;
				Log.v( TAG, "file length is: " + total_file_length );


				while( bytesRead > 0 ){
					if( isCancelled() ){           // finish the connection if chosen to cancel
						try{
							fileInputStream.close();
						} catch ( Exception e){
							Log.e( TAG, "file input stream could not be closed:" + e );
						}

						try{
							os.close();
						} catch (Exception e){
							Log.e( TAG, "output stream could not be closed:" + e );
						}

						try{
							conn.disconnect();
						} catch (Exception e){
							Log.e( TAG, "connection could not be disconnected:" + e );
						}
						Log.v( TAG, "upload was canceled" );
						// This result goes to onCancelled, which only logs this exact string.
						return "Cancelled";

					}

					// bytesRead is the count returned by the last read. The loop ends
					// once available() reports 0, because a read of length 0 returns 0.
					os.write(buffer, 0, bytesRead);
					os.flush();


					bytesAvailable = fileInputStream.available();
					bytesBufferSize = Math.min( bytesAvailable, max_buffer_size );

					bytesRead = fileInputStream.read(buffer, 0, bytesBufferSize);
					totalSize += bytesRead;

					// Integer math truncates, and totalSize already counts the next chunk before
					// it is written, so the reported percent runs one chunk ahead.
					percent = (totalSize * 100 / total_file_length) ;
					Log.v( TAG, "total: " + totalSize );
					Log.v( TAG, "percent: " + percent );
					publishProgress(percent);
				}

				// CRLF ends the file part and "--*****--" closes the multipart body. Both must
				// follow the last file bytes.
				kiss_write_bytes( end );
				String response_end = twoHyphens + boundary + twoHyphens + end;
				kiss_write_bytes( response_end );

				fileInputStream.close();
				os.flush();
				os.close();

				// Reading the input stream after the output is closed waits for the server's reply
				// to the whole request.
				InputStream i_stream = conn.getInputStream();
				BufferedReader reader = new BufferedReader( new InputStreamReader( i_stream ));

				StringBuffer response = new StringBuffer();
				String object;
				while(( object = reader.readLine() ) != null  ){
					response.append( object );
					// Lines are joined with a carriage return, so the line breaks the server sent
					// come back as '\r'.
					response.append( '\r' );
				}
				reader.close();

				//Remove the leftover file!
				util3.enano_remove_file( filename );

				return response.toString();


			}catch( Exception e ){
				Log.e(TAG,"Error in uploading: " + e);

				try {
					// If the URL could not be opened, conn is still null here, and the resulting
					// exception falls into the inner catch.
					Log.e(TAG, "response code" + conn.getResponseCode());
				}
				catch (Exception e2)
				{
					Log.e( TAG, "response code returned exception");
				}
				return null;
			}
			finally{
				// Disconnecting runs after the response has been read or an error has occurred.
				// The cancel path has already disconnected once.
				if( conn != null){
					conn.disconnect();
				}
				if( fileInputStream != null){
					try{
						fileInputStream.close();
					} catch ( Exception e){
						Log.e( TAG, "file input stream could not be closed:" + e );
					}
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer ... progress) {
			// report to user
			dialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String response) {
			// report back to user
			try {
				dialog.dismiss();

			}catch( Exception e){
				Log.e(TAG, "dialog failed to dismiss after upload was finished" );
			}
			Log.v( TAG, "upload is finished with response" + response );

			// Runs for a server response, which leads to Kiss_Latest_Old, and for the null
			// returned after an exception, which stays on this screen.
			if( response == null){
				Toast.makeText( getApplicationContext(), "Upload failed", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent( getApplicationContext(), Kiss_Latest_Old.class );
			intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
			startActivity( intent );
			finish();
		}
		/*
		   onCancelled will only be called if the async task is specifically cancelled.
		 */
		@Override
		protected void onCancelled(String response) {

			try {
				dialog.dismiss();

			}catch( Exception e){
				Log.e(TAG, "dialog failed to dismiss after upload was cancelled" );
			}

			// A cancellation that interrupts the connection makes doInBackground return null
			// through its catch block.
			if( response == null){
				Log.v( TAG, "async task was cancelled and response returned null" );
			}

			else if( response.equals( "Cancelled" )){
				Log.v( TAG, "async task was cancelled" );
			}
			else{
				Log.v( TAG, "async task was cancelled but connection was finished" );
				Intent intent = new Intent( getApplicationContext(), Kiss_Main.class );
				intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
				startActivity( intent );
				finish();
			}
		}
	}

}
