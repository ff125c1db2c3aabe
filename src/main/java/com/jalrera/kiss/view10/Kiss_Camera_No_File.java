/*
 * An Android screen that decodes a color value from the image file named in the launching intent
 * and derives saliva glucose and blood-equivalent values from it. It shows these values, a blood
 * glucose value and a comment in editable fields. Cancel returns to KT4_Main. Save appends a
 * tilde-separated record to kt4messages.txt. Send reads the fields back, posts them through util3
 * and shows the result in an alert. An inner task can post a multipart form with the file to
 * url_string; it reads the shared fields that the send branch fills, and writes through the os
 * stream that kiss_write_bytes also uses, so those fields must be set before it runs.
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
import android.widget.TextView;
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

/**
 * Acts as the click listener for its own three buttons. The String fields hold the values as last
 * shown or, after a send, as read back from the screen with caret and tilde removed.
 */
public class Kiss_Camera_No_File extends AppCompatActivity implements android.view.View.OnClickListener{
    String TAG= "alex-Kiss Cam_No_F";
    private FirebaseAnalytics mFirebaseAnalytics;
    String filename;
    String datetime;
    EditText txt_comment;
    EditText txt_blood_glucose;
    Uri imageUri;
    TextView txt_saliva_glucose;
    TextView txt_blood_eq;
    TextView txt_color;
    String color_2;
    String saliva_glucose_2;
    String blood_eq_2;
    String blood_glucose_2;
    Button btn_send;
    Button btn_save;
    Button btn_cancel;
    String comment_2;
    String mrn;
    String username;
    String password;
    /**
     * Outcome of the last send: 0 is success, 1 a null reply, 2 no network or server code 1701, 3
     * server code 2001, 4 any other server code, 5 an Error reply with no third part, and 6 any
     * other reply.
     */
    int download_error=0;
    /**
     * Progress dialog that the upload task creates in onPreExecute; onPause and the task's
     * completion callbacks dismiss it, so it is null until an upload has started.
     */
    private ProgressDialog dialog = null;
    /**
     * Stream to the HTTP request body, opened in doInBackground; kiss_write_bytes writes through
     * it, so it must be opened first.
     */
    private BufferedOutputStream os;
    /**
     * onPause and the progress dialog's cancel listener cancel this task when it is non-null.
     */
    private AsyncTask asyncupload;
    /**
     * onClick resets this to empty on every click, and the send branch then rebuilds it from the
     * stored host.
     */
    String url_string;
    @Override
    public void onCreate(Bundle savedInstanceState){
        Log.v(TAG,"onCreate called");
        super.onCreate(savedInstanceState);
        // When there are no extras, filename stays empty and imageUri stays null; username and
        // password stay null until the send branch loads them from Session.
        Bundle extras = getIntent().getExtras();
        Double color;
        imageUri=null;
        filename="";
        if (extras != null) {
            filename=extras.getString("file_path");
            imageUri= extras.getParcelable("picture-Uri");
            username= extras.getString("Username");
            password= extras.getString("password");
            Log.v(TAG,"file_path="+filename);
            Log.v(TAG,"not empty extras");
        }
        Log.v(TAG,"filename:"+filename);
        // A negative result means the image could not be decoded, and the value is added to the
        // message in parentheses; for example -2 is shown as " (-2.0)".
        color=util2.enano_get_KT4_color(filename);
        // On this branch setContentView is never called, so the buttons are not wired and onClick
        // cannot run; only the alert is shown.
        if(color<0) {
            String message_title = this.getResources().getString(R.string.menulist_kiss_camera_no_file);
            String message_content=this.getString(R.string.error_unable_decode_img);
            message_content=message_content+" ("+color+")";
            new Kiss_Alert().showAlertDialog(Kiss_Camera_No_File.this,
                    message_title, message_content, 1);
            Log.v(TAG,"after alert");
        }
        else {
            // All three values come from the same decoded color. Saliva glucose keeps
            // Double.toString's full precision, while blood equivalent is rounded to two places
            // (5.678 becomes "5.68") using the default locale, which can use a comma as the
            // decimal mark.
            color_2 = Double.toString(color);
            Double glucose=util2.enano_color_to_saliva(color);
            saliva_glucose_2=Double.toString(glucose);
            Double blood_eq=util2.enano_color_to_blood_eq(color);
            blood_eq_2=String.format("%.2f",blood_eq);
            // Fixed starting texts for the blood glucose and comment fields, which the user can
            // overwrite before saving or sending.
            blood_glucose_2="55";
            comment_2="66";
            Log.v(TAG,"color_2="+color_2+",saliva_glucose_2="+saliva_glucose_2);
            Log.v(TAG,"blood_eq_2="+blood_eq_2);
            if(imageUri != null) {
                Log.v(TAG, "imageUri:"+ imageUri);
            }
            // The layout is set only after a successful decode, and every findViewById below
            // depends on it having been set.
            setContentView(R.layout.kiss_camera_comment_nofile);
            Toast.makeText(getApplicationContext(), username, Toast.LENGTH_SHORT).show();
            Toolbar myToolbar = findViewById(R.id.my_toolbar);
            setSupportActionBar(myToolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            // Each value is copied into its on-screen field; onClick reads the fields back, so any
            // edit the user makes there replaces the computed value.
            txt_blood_glucose=this.findViewById(R.id.txt_blood_glucose);
            txt_blood_glucose.setText(blood_glucose_2);
            txt_saliva_glucose=this.findViewById(R.id.txt_saliva_glucose);
            txt_saliva_glucose.setText(saliva_glucose_2);
            txt_blood_eq=this.findViewById(R.id.txt_blood_eq);
            txt_blood_eq.setText(blood_eq_2);
            txt_comment=this.findViewById(R.id.txt_comment);
            txt_comment.setText(comment_2);
            txt_color=this.findViewById(R.id.txt_color);
            txt_color.setText(color_2);
            btn_send=this.findViewById(R.id.btn_send);
            btn_save=this.findViewById(R.id.btn_save);
            btn_cancel=this.findViewById(R.id.btn_cancel);
            // One listener serves all three buttons; onClick tells them apart by view id.
            btn_send.setOnClickListener(this);
            btn_save.setOnClickListener(this);
            btn_cancel.setOnClickListener(this);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button is handled here; it goes to the parent activity declared for this
        // one, and any other item goes to the superclass.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Cancel and save both return to KT4_Main and finish this activity; send stays on this screen
     * and reports its result in an alert.
     */
    public void onClick(View view) {
        String err_str="";
        url_string="";
        switch (view.getId()) {
            case R.id.btn_cancel:
                Log.v(TAG,"1 - Cancel button called");
                Intent intent_cancel = new Intent(this, Kiss_Main.class);
                // On cancel the current comment and blood glucose are only logged, never stored.
                err_str="cancel_button: Kiss Camera Comment:comment=" + txt_comment.getText().toString() + ",blood_glucose=" +txt_blood_glucose.getText().toString();
                Log.v(TAG, err_str);
                Log.v(TAG,"2 - Cancel button called");
                Intent kiss_main = new Intent(getApplicationContext(), KT4_Main.class);
                // CLEAR_TOP with NEW_TASK reuses an existing KT4_Main in the task and removes the
                // activities above it, so Back does not return here.
                kiss_main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(kiss_main);
                this.finish();
                break;
            case R.id.btn_save:
                Log.v(TAG,"Save button clicked");
                // Caret and tilde are removed from the comment because tilde separates the
                // record's fields; the other four values are joined exactly as typed.
                String comment = txt_comment.getText().toString().replaceAll("[\\^\\~]","");
                String blood_glucose = txt_blood_glucose.getText().toString();
                String saliva_glucose = txt_saliva_glucose.getText().toString();
                String mglucose = txt_blood_eq.getText().toString();
                String mcolor = txt_color.getText().toString();
                datetime = util2.enano_get_current_datetime();
                // Record layout: datetime~color~saliva~blood~blood_eq~comment
                String message = datetime;
                message += "~";
                message += mcolor;
                message += "~";
                message += saliva_glucose;
                message += "~";
                message += blood_glucose;
                message += "~";
                message += mglucose;
                message += "~";
                message += comment;
                // This overwrites the image path from the extras; the activity finishes right
                // after, so nothing else reads the old value.
                filename="kt4messages.txt";
                // The return value is only logged; navigation happens whatever it is.
                int add_ret=util3.enano_add_message("kt4messages.txt", message);
                Log.v(TAG,"1 - add_message return="+add_ret);
                Intent kiss_main_save = new Intent(getApplicationContext(), KT4_Main.class);
                kiss_main_save.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(kiss_main_save);
                this.finish();
                break;
            case R.id.btn_send:
                Log.v(TAG,"btn_send clicked");
                // Send reads every field back into the shared string fields, removing caret and
                // tilde from each; the upload task writes these same fields into its form.
                comment_2 = txt_comment.getText().toString().replaceAll("[\\^\\~]", "");
                Log.v(TAG,"after btn_send clicked");
                blood_glucose_2 = txt_blood_glucose.getText().toString().replaceAll("[\\^\\~]", "");
                Log.v(TAG,"2 after btn_send clicked");
                saliva_glucose_2 = txt_saliva_glucose.getText().toString().replaceAll("[\\^\\~]", "");
                color_2 = txt_color.getText().toString().replaceAll("[\\^\\~]", "");
                Log.v(TAG, "3 btn_send clicked");
                blood_eq_2 = txt_blood_eq.getText().toString().replaceAll("[\\^\\~]", "");
                Log.v(TAG,"2 btn_send clicked");
                // The record number, credentials and host are read from Session and replace any
                // username and password that came with the intent.
                mrn = Session.Get_Value(Session.PREFERENCES.MRN);
                username =Session.Get_Value(Session.PREFERENCES.USERNAME);
                password =Session.Get_Value(Session.PREFERENCES.PASSWORD);
                url_string = Session.Get_Value(Session.PREFERENCES.URL);
                url_string="https://"+url_string+"/u-emr/emr-command.php";
                Log.v(TAG,"url from url structure="+url_string);
                String result_warr;
                String message_content="";
                // The call returns its reply directly, so onClick waits for it; only the username,
                // password, color, blood glucose and comment are passed.
                result_warr=util3.enano_upload_nofile(username,password,color_2,blood_glucose_2,comment_2);
                Log.v(TAG,"upload_nofile response="+result_warr);
                String err_title = this.getResources().getString(R.string.menulist_kiss_camera_no_file);
                String error_code;
                if(result_warr==null) {
                    String err_message = this.getString(R.string.error_response_incorrect);
                    Log.v(TAG,"Error in NULL response");
                    download_error=1;
                } else {
                    // The reply is split on "|" and part 1 holds the status. "x|OK|y" gives code 0
                    // and "x|Error|No Network" gives code 2. "x|OK" has only two parts, so it
                    // falls through to code 6.
                    String[] result_arr = result_warr.split("\\|");
                    if ((result_arr.length > 2) && (result_arr[1].equals("OK"))) {
                        Log.v(TAG, "result_arr returned OK");
                        String err_message = this.getString(R.string.ok_camera_nofile);
                        download_error=0;
                    } else if ((result_arr.length > 1) && (result_arr[1].equals("Error"))) {
                        Log.v(TAG, "result_arr returned an error");
                        // An Error reply without a third part gives code 5.
                        if(result_arr.length > 2) {
                            if(result_arr[2].equals("No Network")) {
                                download_error=2;
                            } else {
                                if (result_arr.length > 2) {
                                    String err_message = this.getString(R.string.error);
                                    // The third part is a server code, and its text from
                                    // enano_get_error is kept for codes 3 and 4. For
                                    // "x|Error|2001" the code is 3 and the alert shows that
                                    // looked-up text. Code 1701 maps to 2, whose text is replaced
                                    // by the no-network message below.
                                    error_code = result_arr[2];
                                    err_message = util2.enano_get_error(error_code, getApplicationContext());
                                    message_content = err_message;
                                    switch (result_arr[2]) {
                                        case "1701":
                                            download_error = 2;
                                            break;
                                        case "2001":
                                            download_error = 3;
                                            break;
                                        default:
                                            download_error = 4;
                                            break;
                                    }
                                }
                            }
                        } else {
                            download_error=5;
                        }
                    } else {
                        download_error=6;
                        Log.v(TAG, "result_arr returned unknown value");
                    }
                }
                Log.v(TAG,"download_error="+download_error);
                // download_error is only ever set to values 0 to 6, so this alert is always shown.
                // Only 0, 1 and 2 get their own text; 3 and 4 show the server's error text when
                // there is one, and the rest share the generic message.
                if(download_error >=0) {
                    String message_title = this.getResources().getString(R.string.menulist_kiss_camera_no_file);
                    switch(download_error) {
                        case 2:
                            message_content = this.getString(R.string.error_no_network);
                            break;
                        case 1:
                            message_content = this.getString(R.string.error_response_incorrect);
                            break;
                        case 0:
                            message_content = this.getString(R.string.ok_camera_nofile);
                            break;
                        default:
                            if (message_content == null || message_content.isEmpty()) {
                                message_content = this.getString(R.string.error_response_incorrect);
                            }
                    }

                    // The branch ends after the alert without navigating.
                    new Kiss_Alert().showAlertDialog(Kiss_Camera_No_File.this,
                            message_title, message_content, 1);
                    Log.v(TAG,"after alert");
                }
                break;

        }
    }


    /**
     * Encodes the text as UTF-8 and writes it to os, returning 1 on success or 0 after logging. A
     * null text or an unopened os also gives 0, and callers ignore the result, so one failed write
     * does not stop the rest of the body.
     */
    public int kiss_write_bytes(String bytes){
        try{
            byte[] bytearr= bytes.getBytes("UTF-8");
            os.write(bytearr);
            return 1;
        } catch (Exception e){
            Log.e(TAG,"Error in uploading"+e);
            return 0;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (asyncupload != null) {
            asyncupload.cancel(true);
        }
    }
    /**
     * Posts multipart form fields and the file at filename to url_string, reporting the percentage
     * written to the progress dialog; its callbacks dismiss the dialog and may leave this screen.
     */
    private class Async_Upload extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

            dialog = new ProgressDialog(Kiss_Camera_No_File.this);
            dialog.setMessage("Uploading...");
            dialog.setIndeterminate(false);
            dialog.setCanceledOnTouchOutside(false);
            // Cancelling the dialog, for example with Back, cancels the task, and the copy loop
            // then returns "Cancelled".
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    if (asyncupload != null) {
                        asyncupload.cancel(true);
                    }
                }
            });
            // The horizontal style uses the default maximum of 100, which matches the 0 to 100
            // percent published from doInBackground.
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setProgress(0);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            HttpURLConnection urlConnection = null;
            int totalsize = 0;

            try {
                urlConnection = (HttpURLConnection) new URL(url_string).openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                // A chunk length of 0 selects the default chunk size, so the body streams without
                // a known total length.
                urlConnection.setChunkedStreamingMode(0);
                String twoHyphens = "--";
                // Each part starts with "--" plus this boundary and the body ends with
                // "--*****--"; the Content-Type header below must name the same boundary.
                String boundary =  "*****";
                String CDelim="\r\n";

                File uploadFile = new File(filename);
                // A missing file throws here, which jumps to the catch block and gives a null
                // result.
                FileInputStream in = new FileInputStream(uploadFile);
                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                urlConnection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
                os = new BufferedOutputStream(urlConnection.getOutputStream());
                // Each text field is written as a boundary line, a Content-Disposition header, a
                // blank line, the value and a line end; every field below repeats this pattern.
                kiss_write_bytes(twoHyphens+boundary+CDelim);
                kiss_write_bytes("Content-Disposition: form-data; name=\"up_picture\"" + CDelim);
                kiss_write_bytes(CDelim);
                kiss_write_bytes("acme.jpg");
                kiss_write_bytes(CDelim);
                kiss_write_bytes(twoHyphens+boundary+CDelim);
                kiss_write_bytes("Content-Disposition: form-data; name=\"up_mrn\"" + CDelim);
                kiss_write_bytes(CDelim);
                kiss_write_bytes(mrn);
                kiss_write_bytes(CDelim);
                kiss_write_bytes(twoHyphens+boundary+CDelim);
                kiss_write_bytes("Content-Disposition: form-data; name=\"up_username\"" + CDelim);
                kiss_write_bytes(CDelim);
                kiss_write_bytes(username);
                kiss_write_bytes(CDelim);
                kiss_write_bytes(twoHyphens+boundary+CDelim);
                kiss_write_bytes("Content-Disposition: form-data; name=\"up_password\"" + CDelim);
                kiss_write_bytes(CDelim);
                kiss_write_bytes(password);
                kiss_write_bytes(CDelim);
                String date = util2.enano_get_current_date();
                kiss_write_bytes(twoHyphens+boundary+CDelim);
                kiss_write_bytes("Content-Disposition: form-data; name=\"up_date\"" + CDelim);
                kiss_write_bytes(CDelim);
                kiss_write_bytes(date);
                kiss_write_bytes(CDelim);
                String time = util2.enano_get_current_time();
                kiss_write_bytes(twoHyphens+boundary+CDelim);
                kiss_write_bytes("Content-Disposition: form-data; name=\"up_time\"" + CDelim);
                kiss_write_bytes(CDelim);
                kiss_write_bytes(time);
                kiss_write_bytes(CDelim);
                kiss_write_bytes(twoHyphens+boundary+CDelim);
                kiss_write_bytes("Content-Disposition: form-data; name=\"up_test\"" + CDelim);
                kiss_write_bytes(CDelim);
               kiss_write_bytes("glucose");
                kiss_write_bytes(CDelim);
                kiss_write_bytes(twoHyphens+boundary+CDelim);
                kiss_write_bytes("Content-Disposition: form-data; name=\"up_comment\"" + CDelim);
                kiss_write_bytes(CDelim);
                kiss_write_bytes(comment_2);
                kiss_write_bytes(CDelim);
                kiss_write_bytes(twoHyphens+boundary+CDelim);
                kiss_write_bytes("Content-Disposition: form-data; name=\"up_blood_glucose_user\"" + CDelim);
                kiss_write_bytes(CDelim);
                kiss_write_bytes(blood_glucose_2);
                kiss_write_bytes(CDelim);
                kiss_write_bytes(twoHyphens+boundary+CDelim);
                kiss_write_bytes("Content-Disposition: form-data; name=\"up_decode\"" + CDelim);
                kiss_write_bytes(CDelim);
                kiss_write_bytes("1");
                kiss_write_bytes(CDelim);
                kiss_write_bytes(twoHyphens+boundary+CDelim);
                kiss_write_bytes("Content-Disposition: form-data; name=\"up_id\"" + CDelim);
                kiss_write_bytes(CDelim);
                kiss_write_bytes("11");
                kiss_write_bytes(CDelim);
                kiss_write_bytes(twoHyphens+boundary+CDelim);
                kiss_write_bytes("Content-Disposition: form-data; name=\"submit\"" + CDelim);
                kiss_write_bytes(CDelim);
                kiss_write_bytes("Submit");
                kiss_write_bytes(CDelim);
                kiss_write_bytes(twoHyphens+boundary+CDelim);

                // The file part comes last, and its filename is the File's string form, which is
                // the path held in filename.
                kiss_write_bytes("Content-Disposition: form-data; name=\"up_picture\";" +
                        "filename=\"" +uploadFile + "\""+ CDelim);

                kiss_write_bytes(CDelim);
                // create a buffer of maximum size
                int bytesAvailable = in.available();
                // Chunks are at most 102400 bytes, sized by in.available(). A 250000-byte file is
                // sent as 102400, 102400 and 45200 bytes, and a final read of zero bytes ends the
                // loop.
                int bufferSize = Math.min(bytesAvailable, 102400);
                byte[] buffer = new byte[bufferSize];
                // read file and write it into form...
                int bytesRead = in.read(buffer, 0, bufferSize);
                totalsize += bytesRead; //The total amount of file written to the urlConnection
                // An empty file reads 0 bytes and skips the loop, so the percent division never
                // runs with a zero size.
                int filesize = (int)uploadFile.length(); //will return the total size of file

                Log.v(TAG,"file length is: "+filesize);
                while (bytesRead > 0) {
                    // Cancellation is checked once per chunk. The stream and connection are
                    // closed, and "Cancelled" is returned, which onCancelled treats as a plain
                    // cancel.
                    if(isCancelled()){
                        try{
                            in.close();
                        }
                        catch (Exception e){
                            Log.e(TAG,"file input stream could not be closed:"+e);
                        }
                        try{
                            os.close();
                        }
                        catch (Exception e){
                            Log.e(TAG,"output stream could not be closed:"+e);
                        }
                        try {
                            urlConnection.disconnect();
                        }
                        catch (Exception e) {
                            Log.e(TAG, "connection could not be disconnected:" + e);
                        }
                        Log.v(TAG,"upload was canceled");
                        return "Cancelled";
                    }
                    os.write(buffer, 0, bufferSize);
                    os.flush();
                    bytesAvailable = in.available();
                    bufferSize = Math.min(bytesAvailable, 102400);
                    bytesRead = in.read(buffer, 0, bufferSize);
                    totalsize += bytesRead; //The total amount of file written to the urlConnection
                    // The percent is computed from the bytes read so far; for the 250000-byte file
                    // it is published as 81, then 100, then 100.
                    int percent = (totalsize * 100) / (filesize);
                    Log.v(TAG, "total: " + totalsize);
                    Log.v(TAG, "percent: " + percent);
                    publishProgress(percent); // the percentage of file written to the stream
                }

                // The closing boundary ends the multipart body and must follow the file bytes.
                kiss_write_bytes(CDelim);
                kiss_write_bytes(twoHyphens + boundary +
                        twoHyphens + CDelim);
                // close streams
                in.close();
                os.flush();
                os.close();
                //Read the response
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));

                StringBuffer response = new StringBuffer();
                String line;
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    response.append('\r');
                }
                rd.close();
                // The uploaded file is deleted only after the whole reply is read; after any
                // exception it is kept.
                util3.enano_remove_file(filename);
                return response.toString();

            } catch (Exception e) {
                Log.e(TAG, "Error in uploading: " + e);
                try {
                    Log.e(TAG, "response code"+urlConnection.getResponseCode());
                    return null;
                } catch(Exception e1){
                    Log.e(TAG, "response code returned exception");
                }
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the main thread with the percent from publishProgress.
            dialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                dialog.dismiss();
            }
            catch (Exception e){
                Log.e(TAG,"dialog failed to dismiss after upload was finished");
            }
            Log.v(TAG,"upload is finished with response"+response);
            mFirebaseAnalytics.logEvent("Picture_Uploaded", null);
            Intent kiss_main = new Intent(getApplicationContext(), Kiss_Main.class);
            kiss_main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(kiss_main);
            Kiss_Camera_No_File.this.finish();

        }
        @Override
        protected void onCancelled(String response) {
            try {
                dialog.dismiss();
            }
            catch (Exception e){
                Log.e(TAG,"dialog failed to dismiss after upload was cancelled");
            }
            if(response==null){
                Log.v(TAG,"async task was cancelled and response returned null");
            }
            else if (response.equals("Cancelled")){
                Log.v(TAG,"async task was cancelled");
            } else {
                Log.v(TAG,"async task was cancelled but connection was finished");
                Intent kiss_main = new Intent(getApplicationContext(), KT4_Main.class);
                kiss_main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(kiss_main);
                Kiss_Camera_No_File.this.finish();
            }

        }
    }

}
