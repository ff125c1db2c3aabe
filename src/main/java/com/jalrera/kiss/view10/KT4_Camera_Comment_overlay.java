/*
 * Lets the user add a comment and a blood glucose reading to a captured picture, then sends both
 * with the stored session values and the picture file as one multipart POST. onCreate takes the
 * file path and credentials from the intent extras, fills the two text fields from Session and
 * routes both buttons to onClick. Send cleans and saves the input, reloads MRN, credentials and
 * server URL from Session, and starts Async_Upload. That task writes every form part through the
 * shared os stream via kiss_write_bytes while a progress dialog shows the percentage, and
 * onPostExecute parses the reply. onPause dismisses the dialog and cancels any running upload.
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

@SuppressWarnings("unused")
public class KT4_Camera_Comment_overlay extends AppCompatActivity implements View.OnClickListener{
    /**
     * Created only after an upload whose reply is not parsed as an error, where it logs the upload
     * event.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    String TAG = "jdoe-KT4_Cam_Com_Over";
    /**
     * filename comes from the "file_path" extra and names the file that is streamed and later
     * deleted; mrn, password and url_string are read again from Session each time Send is pressed.
     */
    String filename, mrn, username, password, url_string;
    Uri imageUri;
    String comment, blood_glucose;
    EditText txt_comment, txt_blood_glucose;
    Button btn_send, btn_cancel;
    /**
     * Shared by the task callbacks and onPause, which dismisses it while it is showing.
     */
    private ProgressDialog dialog = null;
    /**
     * Null until the first Send; onPause and the dialog's cancel listener both cancel the upload
     * through this handle.
     */
    private AsyncTask asyncupload;
    /**
     * Opened by doInBackground before its first kiss_write_bytes call; a write made while it is
     * still null throws inside kiss_write_bytes, which catches it and returns 0.
     */
    private BufferedOutputStream os;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Without extras, filename, username and password stay null and imageUri stays null.
        Bundle extras = getIntent().getExtras();
        imageUri = null;

        if(extras != null){
            filename = extras.getString("file_path");
            imageUri = extras.getParcelable("picture-Uri");
            username = extras.getString("Username");
            password = extras.getString("password");
            
            Log.v(TAG,"not empty extras, filname=" + filename);
        }
        Log.v(TAG,"username:" + username);
        if(imageUri != null){
            Log.v(TAG,"imageUri:" +  imageUri);
        }
        setContentView(R.layout.kiss_camera_comment_nofile);
        Toast.makeText(getApplicationContext(), username, Toast.LENGTH_SHORT).show();
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // Send stores these values in Session, so text entered before an earlier Send is shown
        // again here.
        comment = Session.Get_Value(Session.PREFERENCES.COMMENT);
        blood_glucose = Session.Get_Value(Session.PREFERENCES.BLOOD_GLUCOSE);
        txt_comment = findViewById(R.id.txt_comment);
        txt_blood_glucose = findViewById(R.id.txt_blood_glucose);
        txt_blood_glucose.setText(blood_glucose);
        txt_comment.setText(comment);
        btn_send = findViewById(R.id.btn_send);
        btn_cancel = findViewById(R.id.btn_cancel);
        Log.v(TAG,"before btn_send");
        // Both buttons share this activity as listener; onClick tells them apart by view id.
        btn_send.setOnClickListener(this);
        Log.v(TAG,"before btn_cancel");
        btn_cancel.setOnClickListener(this);
        Log.v(TAG,"after btn_cancel");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate arrives as android.R.id.home and goes to the parent
        // declared for this activity.
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClick(View v){
        switch(v.getId()){
            case R.id.btn_send:
                // Removes every ^ and ~ from the input; for example "12^3~" becomes "123".
                comment = txt_comment.getText().toString().replaceAll("[\\^\\~]","");
                blood_glucose = txt_blood_glucose.getText().toString().replaceAll("[\\^\\~]","");
                // Saved before the upload starts, so the values outlive this activity whether or
                // not the upload works.
                Session.Put_Value(Session.PREFERENCES.COMMENT, comment);
                Session.Put_Value(Session.PREFERENCES.BLOOD_GLUCOSE, blood_glucose);
                mrn = Session.Get_Value(Session.PREFERENCES.MRN);
                username = Session.Get_Value(Session.PREFERENCES.USERNAME);
                password = Session.Get_Value(Session.PREFERENCES.PASSWORD);
                url_string = Session.Get_Value(Session.PREFERENCES.URL);
                Log.v(TAG, "before url from url structure=" + url_string);

                // Builds the upload address from the stored URL and the script name
                // "ios-upload-kt4.php".
                url_string = util3.kiss_url_structure(url_string, "ios-upload-kt4.php");
                Log.v(TAG, "url from url structure=" + url_string);
                // No parameters are passed; the task reads the activity fields set just above.
                // Each press starts a new task and replaces the handle.
                asyncupload = new Async_Upload().execute();
                break;
            case R.id.btn_cancel:
                Log.v(TAG,"before KT4 -1 ");
                // Cancel goes back to an existing KT4_Main, clearing the activities above it; the
                // text typed here is logged but not saved to Session.
                Intent kiss_cam_photo = new Intent(this, KT4_Main.class);
                String TAGS = "cancel_button: Kiss Camera Comment:comment=" + txt_comment.getText().toString() + ",blood_glucose="+txt_blood_glucose.getText().toString() ;
                Log.v(TAG,TAGS);
                kiss_cam_photo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(kiss_cam_photo);
                finish();

        }
    }

    /**
     * Encodes input as UTF-8 and writes it to os, returning 1 on success and 0 when anything
     * throws, including null input. The calls in doInBackground ignore the result, so one failed
     * field write does not stop the rest of the body.
     */
    public int kiss_write_bytes(String input){
        byte[] bytes;
        try {
            bytes = input.getBytes("UTF-8");
            os.write(bytes);
             
        }
        catch(Exception e){
            Log.e(TAG, "Error in uploading" + e); 
            return 0;
        };
        return 1;
    }

    /**
     * Leaving the screen stops the upload: cancel(true) interrupts the background thread, and
     * doInBackground also checks isCancelled before each file chunk.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }
        if(asyncupload!=null) {
            asyncupload.cancel(true);
        }
    }
    /**
     * Runs the upload off the UI thread; the reply string or "Cancelled" goes to onPostExecute or
     * onCancelled.
     */
    private class Async_Upload extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute(){
            //open a cancelable progress dialog; cancelling it cancels the upload
            Log.v(TAG, "strat onPreExecute");
            dialog = new ProgressDialog(KT4_Camera_Comment_overlay.this);
            dialog.setMessage("Uploading..."); 
            dialog.setIndeterminate(false); 
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {               
                public void onCancel(DialogInterface arg0) {
                    if(asyncupload != null) {
                        asyncupload.cancel(true);
                    }
                }
            });
            // Horizontal style with the default maximum of 100, matching the 0 to 100 percentages
            // sent by onProgressUpdate.
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setProgress(0);
            dialog.show();
        }
        /**
         * Writes each text field as its own multipart part, then the file in chunks, then reads
         * the whole reply. Returns the reply, "Cancelled" when stopped during the file loop, or
         * null when anything throws.
         */
        protected String doInBackground(String... urls){
            Log.v(TAG, "start doInBackground" );
            String connstr = null;  
            String end = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";
            String hello,line;
            FileInputStream fileInputStream = null;
            InputStream is;
            int bytesRead, bytesAvailable, bufferSize;
            byte[] buffer;
            // Chunks are at most 102400 bytes.
            int maxBufferSize = 1024*100;
            HttpURLConnection httpUrlConnection = null;
            int total, percentage, fileLen = 0;
            int responseCode;

            
            try {
                URL url = new URL(url_string);
                httpUrlConnection = (HttpURLConnection) url.openConnection();
                httpUrlConnection.setRequestMethod("POST");
                httpUrlConnection.setUseCaches(false);
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setDoOutput(true);
                 
                // Length 0 uses the default chunk size, so the body is streamed without a
                // Content-Length and without being held in memory.
                httpUrlConnection.setChunkedStreamingMode(0);
                // A missing file throws here, which takes the catch path and returns null.
                File sourceFile = new File(filename);
                fileInputStream = new FileInputStream(sourceFile); 
                httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
                // Each part opens with "--*****\r\n", and the body ends with "--*****--\r\n".
                httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                os = new BufferedOutputStream(httpUrlConnection.getOutputStream());
                // Every text part follows the same order: boundary line, Content-Disposition
                // header, blank line, value, CRLF.
                kiss_write_bytes(twoHyphens + boundary + end);
                kiss_write_bytes("Content-Disposition: form-data; name=\"up_picture\"" + end);
                kiss_write_bytes(end);
                // Sent as a plain text field named up_picture; the file itself goes later in
                // another part with the same name.
                kiss_write_bytes("enano.jpg"); 
                kiss_write_bytes(end);
                kiss_write_bytes(twoHyphens + boundary + end);
                kiss_write_bytes("Content-Disposition: form-data; name=\"up_mrn\"" + end);
                kiss_write_bytes(end);
                kiss_write_bytes(mrn);
                kiss_write_bytes(end);
                kiss_write_bytes(twoHyphens + boundary + end);
                kiss_write_bytes("Content-Disposition: form-data; name=\"up_username\"" + end);
                kiss_write_bytes(end);
                kiss_write_bytes(username);
                kiss_write_bytes(end);
                kiss_write_bytes(twoHyphens + boundary + end);
                kiss_write_bytes("Content-Disposition: form-data; name=\"up_password\"" + end);
                kiss_write_bytes(end);
                kiss_write_bytes(password);
                kiss_write_bytes(end);
                // Date and time come from util2 at the moment of upload, not when the picture was
                // taken.
                hello = util2.enano_get_current_date(); 
                kiss_write_bytes(twoHyphens + boundary + end);
                kiss_write_bytes("Content-Disposition: form-data; name=\"up_date\"" + end); 
                kiss_write_bytes(end);
                kiss_write_bytes(hello);
                kiss_write_bytes(end);
                hello = util2.enano_get_current_time();
                kiss_write_bytes(twoHyphens + boundary + end);
                kiss_write_bytes("Content-Disposition: form-data; name=\"up_time\"" + end);
                kiss_write_bytes(end);
                kiss_write_bytes(hello);
                kiss_write_bytes(end);
                kiss_write_bytes(twoHyphens + boundary + end);
                kiss_write_bytes("Content-Disposition: form-data; name=\"up_test\"" + end);
                kiss_write_bytes(end);
                kiss_write_bytes("glucose");
                kiss_write_bytes(end);
                kiss_write_bytes(twoHyphens + boundary + end);
                kiss_write_bytes("Content-Disposition: form-data; name=\"up_comment\"" + end);
                kiss_write_bytes(end);
                kiss_write_bytes(comment);
                kiss_write_bytes(end);
                kiss_write_bytes(twoHyphens + boundary + end);
                kiss_write_bytes("Content-Disposition: form-data; name=\"up_blood_glucose_user\"" + end);
                kiss_write_bytes(end);
                kiss_write_bytes(blood_glucose);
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
                kiss_write_bytes(twoHyphens + boundary + end);
                // The filename attribute is File.toString, the full path held in filename; this
                // part carries no Content-Type header.
                kiss_write_bytes("Content-Disposition: form-data; name=\"up_picture\";filename=\"" + sourceFile + "\"" + end);
                kiss_write_bytes(end);
                // The buffer is allocated once, sized from the first available() estimate; a
                // 250000 byte file gives a 102400 byte buffer.
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];
                total = 0;
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                total += bytesRead;
                fileLen = (int) sourceFile.length();
                Log.v(TAG, "file length is: " + fileLen);
                // Each pass writes bufferSize bytes and then reads the next chunk. For 250000
                // bytes the reads give 102400, 102400, 47200 and then 0 once available() is 0.
                // That makes bufferSize 0, so read returns 0 and the loop ends.
                while (bytesRead > 0) {
                    // A cancel returns "Cancelled" here, so onCancelled runs instead of
                    // onPostExecute.
                    if (this.isCancelled()) {
                        try {
                            fileInputStream.close();
                        } catch (Exception e) {
                            Log.e(TAG, "file input stream could not be closed:" + e);
                        };
                        try{
                            os.close();
                        }
                        catch(Exception e){
                            Log.e(TAG,"output stream could not be closed:" + e);
                        }
                        try {
                          httpUrlConnection.disconnect();
                        } catch (Exception e) {
                            Log.e(TAG, "connection could not be disconnected:" + e);
                        };
                        Log.v(TAG, "upload was canceled");

                        return "Cancelled";
                    }
                    else {
                        os.write(buffer, 0, bufferSize);
                         
                        os.flush();
                        bytesAvailable = fileInputStream.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                        total += bytesRead;
 
                        // Counts bytes read, which is one chunk ahead of bytes written; for the
                        // 250000 byte file the published values are 81, 100 and 100.
                        percentage = (total*100)/fileLen;
                        Log.v(TAG, "total: " + total);
                        Log.v(TAG, "percent: " + percentage);
                        publishProgress(percentage);
                    }
                }
                // The closing boundary with trailing "--" ends the multipart body.
                kiss_write_bytes(end);
                kiss_write_bytes(twoHyphens + boundary + twoHyphens + end);
                fileInputStream.close();
                os.flush();
                os.close();
                is = httpUrlConnection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuffer sb = new StringBuffer();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                    sb.append('\r');
                }
                br.close();
                // The local file is deleted only after the reply has been read in full; on any
                // exception it stays on disk.
                util3.enano_remove_file(filename);
                connstr = sb.toString();

            }
            catch (Exception e) {
                // connstr stays null here, which onPostExecute turns into an error.
                Log.e(TAG, "Error in uploading: " + e);
                try {
                    // If the URL or connection failed before httpUrlConnection was set, this
                    // throws and the inner catch logs it.
                    responseCode = httpUrlConnection.getResponseCode();
                    Log.e(TAG, "response code" + responseCode);
                }
                catch(Exception e2){
                    Log.e(TAG,"response code returned exception");
                }
            }
            finally {
                // Runs on every path, including the "Cancelled" return and the error path.
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (Exception e) {
                        Log.e(TAG, "file input stream could not be closed:" + e);
                    }
                }
                if (httpUrlConnection != null) {
                    httpUrlConnection.disconnect();
                }
            }
            return connstr;
        }
        /**
         * Runs on the UI thread with each value given to publishProgress.
         */
        protected void onProgressUpdate(Integer... percentage){
            dialog.setProgress(percentage[0]);
        }

        protected void onPostExecute(String result){
            try {
                // Guarded because the dialog may already be gone after onPause.
                dialog.dismiss();
            }
            catch(Exception e){
                Log.e(TAG, "dialog failed to dismiss after upload was finished");
            };
            Log.v(TAG, "upload is finished with response" + result );
            if(result == null){
                // A null result becomes "|ERROR|1000", which splits to "", "ERROR", "1000" and so
                // falls to the default message.
                result = "|ERROR|1000";
            }

            String[] info_array = result.split("\\|");
            String result_type = "", result_id = "";
            // At least three pieces are needed; a reply with fewer than two '|' leaves result_type
            // empty and is handled as a success.
            if(info_array.length > 2){
                result_type = info_array[1];
                result_id = info_array[2];
            }

            if(result_type.equals("ERROR")) {
                String title = getResources().getString(R.string.menulist_kt4_camera);
                String message;
                switch(result_id){
                    case "1101": message = getResources().getString(R.string.error_1101); break;
                    case "1102": message = getResources().getString(R.string.error_1102); break;
                    default: message = getResources().getString(R.string.error_response_incorrect);
                }
                new Kiss_Alert().showAlertDialog(KT4_Camera_Comment_overlay.this, title, message, 2);
            }
            else{
                // Any reply not typed ERROR logs the event, opens Kiss_Latest above a cleared
                // stack and closes this screen.
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(KT4_Camera_Comment_overlay.this);
                mFirebaseAnalytics.logEvent("Picture_Uploaded", null);
                Intent kiss_cam_photo = new Intent(getApplicationContext(), Kiss_Latest.class);
                kiss_cam_photo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(kiss_cam_photo);
                finish();
            }
        }

        @Override
        protected void onCancelled(String result){
            //close the progress dialog when the async task is cancelled while being executed
            try {
                dialog.dismiss();
            }
            catch(Exception e){
                Log.e(TAG, "dialog failed to dismiss after upload was cancelled");
            };

            // Null means doInBackground ended through its catch path before the cancel was seen.
            if(result==null){
                Log.v(TAG, "async task was cancelled and response returned null");
            }
            else {
                if(result.equals("Cancelled")){
                    Log.v(TAG, "async task was cancelled" );
                }
                else {
                    // Any other value means the reply was fully read, and the local file already
                    // deleted, before the cancel took effect; the user is sent to KT4_Main.
                    Log.v(TAG, "async task was cancelled but connection was finished");
                    Intent kiss_cam_overlay = new Intent(getApplicationContext(),KT4_Main.class);
                    kiss_cam_overlay.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(kiss_cam_overlay);
                    finish();
                }
            }
        }
    }
}
