/*
 * Hub screen for the KT4 features. onCreate fills a list with seven labels and stores, in
 * listitem, an action code for each position; the click listener switches on that code to open a
 * camera, record, report or help screen, or to upload saved messages in the background and show
 * the result in an alert. The options menu goes up to the parent screen or jumps to the other main
 * screens. TestAsync is a second upload path: it scans the upload directory for jpg files and
 * posts each one, with its decoded comment fields, as a multipart form, showing byte progress in a
 * dialog and deleting each file once the server answers.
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

public class KT4_Main extends AppCompatActivity {

    private static final String TAG = "morgan"+"-KT4_Main";
    
    /**
     * Count of files TestAsync uploaded with a non-null server response; doInBackground resets it
     * to 0 at the start of a run and adds one per success, and onPostExecute reads it for the
     * summary message.
     */
    int numfile = 0;

    // Maps each list position to its menu action code
    int[] listitem = new int[25];
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permitting everything lifts StrictMode's checks on this thread, so disk or network calls
        // made from the UI thread are neither flagged nor stopped by the policy.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        
        Log.v(TAG, "KT4_Main called");
        setContentView(R.layout.kt4_main);

        // The toolbar becomes the action bar, so the menu from onCreateOptionsMenu and the up
        // arrow handled in onOptionsItemSelected appear in it; the up arrow and its icon are set
        // only when an action bar is returned.
        Toolbar toolbar = findViewById(R.id.toolbar_others);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));
        }


        ListView list_view = findViewById(R.id.list_view);

        Session.Get_Value(Session.PREFERENCES.USE_ADVANCED);

        // Defined Array values to show in ListView
        int list_size = 7;
        // values and listitem are filled in step and both are indexed by list position: values
        // holds the label shown at a position and listitem the action code, 90 to 96, that the
        // click listener switches on. To add an entry, raise list_size and write both arrays at
        // the same index; listitem has room for 25.
        String[] values = new String[list_size];
        // i advances after each label, so the seven labels land at positions 0 to 6, matching the
        // fixed listitem indexes written beside them.
        int i = 0;

        values[i ++] = getResources().getString(R.string.menulist_kt4_camerax);
        listitem[0] = 90;

        values[i++] = getResources().getString(R.string.menu_camera);
        listitem[1] = 91;

        values[i++] = getResources().getString(R.string.menulist_kiss_latest);
        Log.v(TAG, "Kiss_Latest called");
        listitem[2] = 92;

        values[i++] = getResources().getString(R.string.menulist_kiss_list_record);
        Log.v(TAG, "Kiss_List_Record called");
        listitem[3] = 93;

        values[i++] = getResources().getString(R.string.menulist_kt4_display_report);
        listitem[4] = 94;

        values[i++] = getResources().getString(R.string.menulist_kt4_upload);
        Log.v(TAG, "KT4_Upload called");
        listitem[5] = 95;

        values[i++] = getResources().getString(R.string.menulist_kt4_help);
        listitem[6] = 96;


        // Define a new adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                R.layout.list_item,
                values
        );

        // Assign adapter to ListView
        list_view.setAdapter(adapter);

        // position comes from the adapter built on values, so it is 0 to 6 here and
        // listitem[position] is one of the codes set above.
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Session.Get_Value(Session.PREFERENCES.MRN);
                // The switch is on the stored code, not the position, so reordering the list only
                // means moving each label and its code together.
                switch(listitem[position]) {
                    /*******************************************
                     * Kiss Camera Overlay 90
                     */
                    case 90:
                        // The Intent only names the target class; startActivity is this activity's
                        // own method, so the new screen opens on top of this one.
                        Intent call2 = new Intent(getApplicationContext(), Kiss_Camera_Overlay.class);
                        startActivity(call2);
                        break;
                        /*******************************************
                         * Kt4 Camera Overlay 91
                         */
                    case 91:
                        Intent call3 = new Intent(getApplicationContext(), KT4_Camera_Overlay.class);
                        startActivity(call3);
                        break;

                    /*******************************************
                     * Kiss Latest 92
                     */
                    case 92:
                        Intent call4 = new Intent(getApplicationContext(), Kiss_Latest.class);
                        startActivity(call4);
                        break;

                    /*******************************************
                     * Kiss Record 93
                     */
                    case 93:
                        Log.v(TAG, "Calling Kiss_Record");
                        Intent call5 = new Intent(getApplicationContext(), Kiss_Record.class);
                        startActivity(call5);
                        break;

                    /*******************************************
                     * Kiss Report 94
                     */
                    case 94:
                        Log.v(TAG, "Kiss Report called");
                        Intent call6 = new Intent(getApplicationContext(), Kiss_Report.class);
                        startActivity(call6);
                        break;


                    /*******************************************
                     * Upload_Kiss_Report 95
                     */

                    case 95:
                        // Credentials are read on the UI thread and captured by the lambda. The
                        // result of util3.enano_send_message is read below as -1 for no network, 0
                        // for nothing to send, and any other value as a successful upload.
                        String username = Session.Get_Value(Session.PREFERENCES.USERNAME);
                        String password = Session.Get_Value(Session.PREFERENCES.PASSWORD);

                        String dir_filename = "kt4messages.txt";

                        // The upload runs off the UI thread, so a slow or absent network does not freeze the
                        // screen; AsyncTask's serial executor sends one upload at a time, and the alert
                        // follows on the UI thread.
                        AsyncTask.execute(() -> {
                            int num_record = util3.enano_send_message(username, password, dir_filename);

                            runOnUiThread(() -> {
                                // The screen may have closed while the upload ran
                                if (isDestroyed()) return;
                                int resourceid;

                                // Display the Alertdialog here to notify the users the number of records uploaded

                                int ALERTDIALOG_NETWORK = 1;

                                // The upload menu label doubles as the alert title.
                                String error_network = getResources().getString(R.string.menulist_kt4_upload);

                                // Example: num_record 3 selects ok_upload_saved_data; a value
                                // below -1 also takes that branch, since only -1 and 0 are singled
                                // out.
                                if(num_record == -1)
                                    resourceid = R.string.error_no_network;
                                else if(num_record == 0)
                                    resourceid = R.string.error_no_record;
                                else
                                    resourceid = R.string.ok_upload_saved_data;

                                String error_msg = getResources().getString(resourceid);

                                // The alert gets this activity rather than the application
                                // context, since a dialog needs an activity window;
                                // ALERTDIALOG_NETWORK is passed as its last argument.
                                new Kiss_Alert().showAlertDialog(KT4_Main.this, error_network, error_msg, ALERTDIALOG_NETWORK);

                                Log.v(TAG, "send_message num_record=" + num_record);
                            });
                        });

                        break;

                    /*******************************************
                     * Kt4 Help 96
                     */
                    case 96: // Help
                        // The help page name goes into the session before the help screen is
                        // started.
                        Session.Put_Value(Session.PREFERENCES.HELP_FILE,"kt4-mobile.htm");
                        Intent call11 = new Intent(getApplicationContext(), Kiss_Help.class);
                        startActivity(call11);
                        break;
                    // Any other code, including 0 from an unfilled listitem entry, does nothing.
                    default:
                        break;
                }
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home case returns at once after navigating up; every other branch falls through to
        // return true, so the item counts as handled even when no case matches.
        switch(item.getItemId()) {
            case android.R.id.home:
                // NavUtils goes to the parent activity declared for this one and finishes this
                // screen.
                NavUtils.navigateUpFromSameTask(this);
                return(true);
            case R.id.menulist_enano_launch:
                startActivity(new Intent(this, ENANO_Launch.class));
                break;


            case R.id.menulist_emr_main:
                startActivity(new Intent(this, EMR_Main.class));
                break;
            case R.id.menulist_p4_main:
                startActivity(new Intent(this, P4_Main.class));
                break;
            // Choosing this screen's own entry starts a fresh KT4_Main on top of the current one.
            case R.id.menulist_kt4_main:
                startActivity(new Intent(this, KT4_Main.class));
                break;
            case R.id.menulist_sys_main:
                startActivity(new Intent(this, SYS_Main.class));
                break;
            default:
                break;
        }

        return true;
    }


    /*****************************************************************
     * Definition of asyntask
     */

    class TestAsync extends AsyncTask<Void, Integer, String>
    {
        /**
         * Created in onPreExecute on the UI thread and then used by onProgressUpdate and
         * onPostExecute; if it is still null at dismiss, the exception is swallowed there.
         */
        private ProgressDialog dialog = null;
        /**
         * total_sent counts file bytes written across every file in the run, and total_file_size
         * is the byte total of all jpg files, so their ratio is progress over the whole batch, not
         * per file.
         */
        int total_sent = 0;
        int total_file_size = 0;
        @Override
        protected void onPreExecute() {

            Log.v(TAG, "PreExceute: On pre Exceute......");
            // Percentages published from the upload loop run from 0 to 100, matching the dialog's
            // default maximum.
            dialog = new ProgressDialog(KT4_Main.this);
            dialog.setMessage("Uploading...");
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setProgress(0);
            dialog.show();


        }

        @Override
        protected String doInBackground(Void... params) {
            total_sent = 0;
            total_file_size = 0;
            Session.Get_Value(Session.PREFERENCES.MRN);

            // The upload address is built from the host stored in the session and always uses
            // HTTPS.
            String host_server = Session.Get_Value(Session.PREFERENCES.URL);
            String url_uploadfile = "https://" + host_server + "/glucose-admin/phr2/kiss-upload.php";

            // util2.enano_get_dir with 1 gives the directory scanned for images.
            String ecg_upload_dir = util2.enano_get_dir(1,KT4_Main.this.getApplicationContext());
            numfile = 0;
            Log.v(TAG, "ecg_upload_dir dirname="+ecg_upload_dir);


            List<String> files;
            files = new ArrayList<String>();
            File[] file_list;
            String fullname;
            // listFiles returns null when the path is not a readable directory; the next line
            // turns that into an empty array, so both loops run zero times and nothing is sent.
            file_list = new File(ecg_upload_dir).listFiles();
            if(file_list == null) file_list = new File[0];
            files.clear();


            // First pass: count the jpg files and their total size for the progress bar
            int num_file = 0;
            int total_filelength = 0;
            // Only names whose text after the last dot is exactly "jpg" count: "a.jpg" matches,
            // while "a.JPG" and "a.jpeg" do not, and a path with no dot yields the whole path as
            // ext and is skipped.
            for(File file : file_list ) {
                fullname = file.getPath();
                String[] substr = fullname.split("\\.");
                String ext = substr[substr.length-1];
                if(ext.equals("jpg")) {

                    files.add(fullname);
                    ++num_file;
                    // Each length is cast to int and summed to give the progress denominator; for
                    // example, files of 100000 and 300000 bytes give 400000.
                    total_filelength += (int)file.length();

                }

            }
            total_file_size = total_filelength;
            Log.v(TAG,"doinbackground: total_filelength="+Integer.toString(total_filelength));



            // The second pass repeats the same extension test, so exactly the files counted above
            // are uploaded, in the same order.
            for(File file : file_list ) {
                fullname = file.getPath();
                Log.v(TAG,"ecg_uploaddir: uploaddir: filename="+fullname);


                String[] substr = fullname.split("\\.");
                String ext = substr[substr.length-1];
                if(ext.equals("jpg")) {

                    // The comment stored with the image is split by the three decode helpers into
                    // free text, mrn and blood glucose, each sent as its own form field; when a
                    // helper returns null, the upload leaves that field out.
                    String comment_field = util3.ecg_get_comment(fullname,KT4_Main.this.getApplicationContext());
                    Log.v(TAG,"doinbackground: before comment_0 comment_field="+comment_field);
                    String comment = util3.enano_decode_comment_0(comment_field);
                    Log.v(TAG,"doinbackground: begore comment_2");
                    String parm_mrn = util3.enano_decode_comment_1(comment_field);
                    String blood_glucose = util3.enano_decode_comment_2(comment_field);
                    Log.v(TAG,"doinbackground: comment="+comment+",blood_glucose="+blood_glucose+",mrn="+parm_mrn);
                    // A non-null return means the server answered and the local file was removed;
                    // on null the file is left in the directory and not counted.
                    if (kiss_upload_file_async2(url_uploadfile,fullname,parm_mrn,comment,blood_glucose) != null)
                        ++numfile;
                    // num_file cannot be zero inside this branch, so the division holds; for
                    // example, 2 successes out of 4 files logs 50.
                    Log.v(TAG, "Percentage uploaded=" + Integer.toString(numfile*100/num_file));
                }

            }

            Log.v(TAG, "Number of Files Uploaded="+Integer.toString(numfile));
            // This text is only logged by onPostExecute; the summary for the user is built from
            // numfile.
            return("You are at PostExecute");
        }

        protected String xxxdoInBackground(Void... arg0) {
            Log.v(TAG, "DoINBackGround: On doInBackground...");

            for(int i=0;i<100;i++){

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                this.publishProgress(i);
            }

            return "You are at PostExecute";

        }

        /**
         * Runs on the UI thread for each publishProgress call from the upload loop and moves the
         * bar to the given percentage.
         */
        @Override
        protected void onProgressUpdate(Integer... a) {
            Log.v(TAG,"You are in progress update ... " + a[0]);
            dialog.setProgress(a[0]);

        }

        @Override
        protected void onPostExecute(String result) {
            Log.v(TAG, "onPostExecute: result="+result);
            String message = "Number of Files Uploaded="+Integer.toString(numfile);
            Log.v(TAG, message);
            // The summary is shown once after the whole batch, even when numfile is 0.
            util2.enano_display_message(message, getApplicationContext());
            //to hide the progressbar
            try {
                // A failure while dismissing, such as a dialog whose window is gone, is swallowed
                // so that it does not end the task with an exception.
                dialog.dismiss();
            } catch (Exception e) {
                // nothing
            }
        }


        /************************************************************************************
         * function kiss_upload_file_async2()
         * Sends the image file with its mrn, comment and blood glucose to the server as a
         * multipart form and deletes the local file afterward
         **************************************************************************************/
        public String kiss_upload_file_async2(
                String targetURL,
                String filename,
                String parm_mrn,
                String parm_comment,
                String parm_blood_glucose

        )
        {

            // The credentials are read from the session for each file; a null username or password
            // leaves its field out of the form.
            String username = Session.Get_Value(Session.PREFERENCES.USERNAME);
            String password = Session.Get_Value(Session.PREFERENCES.PASSWORD);
            Log.v(TAG,"kiss_upload_file_async2: parm_mrn=" + parm_mrn);


            // This fixed name is sent as the text value of an up_picture field, separate from the
            // file part at the end, which reuses that field name and carries the real path as
            // filename.
            String originalfilename = "enano.jpg";
            HttpURLConnection connection = null;
            DataOutputStream outputStream = null;
            InputStream inputStream = null;
            FileInputStream fileInputStream = null;
            // Every part starts with "--", the boundary and CRLF, and the body ends with
            // "--*****--". The boundary must match the one declared in the Content-Type header and
            // must not occur inside any value or in the file bytes, or the server would split the
            // body there.
            String twoHyphens = "--";
            String boundary = "*****";
            String crlf = "\r\n";

            int bytesRead, bytesAvailable, bufferSize;
            byte[] buffer;
            // Chunks of at most 100 KB are read and written, so the buffer stays bounded whatever
            // the image size.
            int maxBufferSize = 100 * 1024;
            try {
                // ------------------ CLIENT REQUEST

                // Open a HTTP connection to the URL
                Log.v(TAG,"targetURL="+targetURL);
                connection = (HttpURLConnection) new URL(targetURL).openConnection();
                Log.v(TAG,"kiss_upload_file_asyn2: after openconnection");

                // Allow Inputs
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // Chunked streaming with the default chunk size sends the body as it is written,
                // without knowing the total length first; without it the connection would hold the
                // whole body, image included, in memory to compute the length.
                connection.setChunkedStreamingMode(0);
                String blood_glucose = parm_blood_glucose;

                Log.v(TAG,"ecg_uploadfile: fullname=" + filename);
                File file;
                file = new File(filename);

                // The file is opened before any byte is sent, so a missing file throws into the
                // catch before the request body starts.
                fileInputStream = new FileInputStream(file);

                connection.setRequestProperty("Connection", "Keep-Alive");
                // This boundary value has to be the same string written before each part below.
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);


                if(util2.verbose > 1) Log.v(TAG, "before get");
                // getOutputStream opens the connection and sends the headers; the parts follow in
                // the exact order they are written here.
                outputStream = new DataOutputStream(connection.getOutputStream());
                Log.v(TAG, "ecg_uploadfile:after get");
                outputStream.writeBytes(twoHyphens + boundary + crlf);
                String parm_username = username;
                Log.v(TAG,"ecg_uploadfile: before username parm_username=" + parm_username);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"up_picture\"" + crlf);
                outputStream.writeBytes(crlf);
                outputStream.writeBytes(originalfilename);
                if(util2.verbose > 0) Log.v(TAG,"before writebytes parm_picture=" + originalfilename);
                outputStream.writeBytes(crlf);

                // Optional fields are written only when their value is non-null, so the server may
                // receive fewer parts than are listed here.
                if(parm_mrn != null) {
                    outputStream.writeBytes(twoHyphens + boundary + crlf);

                    outputStream.writeBytes("Content-Disposition: form-data; name=\"up_mrn\"" + crlf);
                    outputStream.writeBytes(crlf);
                    outputStream.writeBytes(parm_mrn);
                    Log.v(TAG,"kiss_upload_file parm_mrn=" + parm_mrn);

                    outputStream.writeBytes(crlf);

                }

                if(username != null) {
                    if (util2.verbose > 0)
                        Log.v(TAG, "before writebytes username=" + parm_username);

                    outputStream.writeBytes(twoHyphens + boundary + crlf);
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"up_username\"" + crlf);
                    outputStream.writeBytes(crlf);
                    outputStream.writeBytes(parm_username);

                    outputStream.writeBytes(crlf);
                }

                if(password != null) {
                    if( util2.verbose > 1) Log.v(TAG,"before password");

                    outputStream.writeBytes(twoHyphens + boundary + crlf);
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"up_password\"" + crlf);
                    outputStream.writeBytes(crlf);
                    outputStream.writeBytes(password);
                    outputStream.writeBytes(crlf);

                }

                // Date and time come from util2 at the moment of upload, not from when the image
                // was taken.
                String date = util2.enano_get_current_date();
                if(util2.verbose > 0) Log.v(TAG,"before date=" + date);

                outputStream.writeBytes(twoHyphens + boundary + crlf);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"up_date\"" + crlf);
                outputStream.writeBytes(crlf);
                outputStream.writeBytes(date);

                outputStream.writeBytes(crlf);

                String time = util2.enano_get_current_time();
                if(util2.verbose > 0) Log.v(TAG,"before time=" + time);

                outputStream.writeBytes(twoHyphens + boundary + crlf);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"up_time\"" + crlf);
                outputStream.writeBytes(crlf);
                outputStream.writeBytes(time);

                outputStream.writeBytes(crlf);

                // up_test, up_decode and submit carry fixed values on every upload.
                String up_test = "glucose";
                if(util2.verbose > 0) Log.v(TAG,"before test");

                outputStream.writeBytes(twoHyphens + boundary + crlf);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"up_test\"" + crlf);
                outputStream.writeBytes(crlf);
                outputStream.writeBytes(up_test);

                outputStream.writeBytes(crlf);


                if(parm_comment != null) {
                    if(util2.verbose > 0) Log.v(TAG,"before comment parm_comment=" + parm_comment);

                    outputStream.writeBytes(twoHyphens + boundary + crlf);
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"up_comment\"" + crlf);
                    outputStream.writeBytes(crlf);
                    // writeBytes keeps only the low eight bits of each char, which is enough for
                    // ASCII values; the comment is written as UTF-8 bytes so that non-Latin text
                    // arrives intact.
                    outputStream.write(parm_comment.getBytes("UTF-8"));

                    outputStream.writeBytes(crlf);
                }
                if(blood_glucose != null) {
                    Log.v(TAG,"before parm_blood_glucose=" + blood_glucose);

                    outputStream.writeBytes(twoHyphens + boundary + crlf);
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"up_blood_glucose_user\"" + crlf);
                    outputStream.writeBytes(crlf);
                    outputStream.writeBytes(blood_glucose);

                    outputStream.writeBytes(crlf);
                }

                String parm_decode = "1";
                Log.v(TAG,"before parm_decode=" + parm_decode);
                outputStream.writeBytes(twoHyphens + boundary + crlf);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"up_decode\"" + crlf);
                outputStream.writeBytes(crlf);
                outputStream.writeBytes(parm_decode);

                outputStream.writeBytes(crlf);


                String parm_submit = "Submit";

                Log.v(TAG,"ecg_uploadfile: before submit");

                outputStream.writeBytes(twoHyphens + boundary + crlf);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"submit\"" + crlf);
                outputStream.writeBytes(crlf);
                outputStream.writeBytes(parm_submit);
                Log.v(TAG,"ecg_uploadfile:after output parm_submit=" + parm_submit);
                outputStream.writeBytes(crlf);


                outputStream.writeBytes(twoHyphens + boundary + crlf);

                // The filename is the File's full path as given, because concatenating a File uses
                // its toString; no Content-Type line is written for this part.
                outputStream.writeBytes("Content-Disposition: form-data; name=\"up_picture\";filename=\"" + file +"\"" + crlf);
                outputStream.writeBytes(crlf);


                Log.v(TAG, "ecg_uploadfile: before bytesAvailable");
                // For a regular file, available reports the bytes left, so bufferSize starts at
                // min(size, 100 KB); the buffer is never reallocated because later sizes only
                // shrink.
                bytesAvailable = fileInputStream.available();
                if(util2.verbose > 1) Log.v(TAG,"before math");

                bufferSize = Math.min(bytesAvailable, maxBufferSize);

                if(util2.verbose > 0) Log.v(TAG,"bufferSize=" + Integer.toString(bufferSize));

                buffer = new byte[bufferSize];

                // Read file
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                // Example: a 256000-byte file is read as 102400, 102400 and 51200 bytes; available
                // then gives 0, the next read asks for 0 bytes and returns 0, and the loop ends.
                // An empty file sends no bytes.
                while (bytesRead > 0)
                {
                    Log.v(TAG, "bytesRead=" + Integer.toString(bytesRead));

                    outputStream.write(buffer, 0, bytesRead);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    total_sent += bytesRead;

                    // The cast to long before multiplying keeps total_sent*100 from overflowing
                    // int; for example, 150000 bytes sent of 600000 gives 25.
                    int percent1 = (int) ((long) total_sent*100 / total_file_size);
                    this.publishProgress(percent1);
                    Log.v(TAG, "Percentage uploaded=" + Integer.toString(percent1));


                    bytesRead = fileInputStream.read(buffer, 0,bufferSize);

                }
                // The CRLF ends the file part, and the boundary with a trailing "--" closes the
                // form so the server knows the body is complete.
                outputStream.writeBytes(crlf);

                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
                fileInputStream.close();


                // Closing the output stream finishes the chunked body before the reply is
                // requested.
                outputStream.flush();
                outputStream.close();

                // getInputStream waits for the server's reply and throws on an error status or an
                // I/O failure, which jumps to the catch and skips removing the file.
                inputStream = connection.getInputStream();

                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                String decodedString;
                StringBuffer response_buffer = new StringBuffer();
                // readLine drops line ends, so each line gets a carriage return appended when the
                // reply is joined.
                while ((decodedString = in.readLine()) != null) {
                    response_buffer.append(decodedString);
                    response_buffer.append('\r');
                }

                in.close();
                // Remove the local file after successful upload.
                util3.enano_remove_file(filename);
                Log.v(TAG, "response="+response_buffer);
                return(response_buffer.toString());

            }	//try
            catch (Exception e)
            {
                // Any failure, from opening the file to reading the reply, lands here: a message
                // goes to util2.enano_display_message, the method returns null, and the caller
                // does not count the file.
                util2.enano_display_message("Error in uploading",getApplicationContext());
                Log.v(TAG,"Error in uploading");
                e.printStackTrace();
                return(null);
            }
            finally {
                // The finally block runs on success too; closing the input again after the earlier
                // close has no effect on a FileInputStream, and disconnect releases the
                // connection.
                if(fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (Exception e) {
                        // nothing
                    }
                }
                if(connection != null) {
                    connection.disconnect();

                }
            }
        }
    }


    /*****************************************************************
     * End of asyntask
     */




}
