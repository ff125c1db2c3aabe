/*
 * Shows an EMR menu screen whose three list rows open EMR_Latest, EMR_List_Record or EMR_Help,
 * with toolbar actions for help, up navigation, reopening this screen and ENANO_Launch. The inner
 * TestAsync task uploads every .jpg in a directory named by util2, one multipart POST per file. It
 * first totals the file sizes, then for each file decodes MRN, comment and blood glucose from its
 * stored comment and streams the upload. Byte counts drive a horizontal progress dialog. The
 * shared numfile field counts files that got a server response and is shown when the task ends.
 */
package com.jalrera.kiss.view10;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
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

public class EMR_Main extends AppCompatActivity {

    private static final String TAG = "devuser-EMR_Main";


    /**
     * Maps a list row position to an action code (1 latest, 2 record list, 3 help); onCreate fills
     * only the first three of the 25 slots, and onItemClick reads it by row position.
     */
    int [] listitem;
    /**
     * Written by TestAsync.doInBackground on the worker thread and read by onPostExecute for the
     * final message.
     */
    int numfile;
    public EMR_Main () {
        numfile = 0;
        listitem  = new int [25];
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // permitAll disables StrictMode thread checks for this thread, so disk or network work on
        // it is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);



        Log.v(TAG,"EMR_Main called");

        setContentView(R.layout.emr_main);

        Toolbar toolbar = findViewById(R.id.toolbar_others);

        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(getResources().getDrawable((R.drawable.ic_action_name)));

        }

        ListView list_view = findViewById(R.id.list_view);


        // Sized for exactly the three entries added below; the adapter shows every slot, so adding
        // a row means growing this array and filling listitem at the same index.
        String myArray[] = new String[3];

        // The advanced-settings flag defaults to "0" when unset and is only logged here; it does
        // not change which rows are built.
        String value = Session.Get_Value(Session.PREFERENCES.USE_ADVANCED);
        Log.v(TAG, "before");
        if (value == null) {
            value = "0";
        }

        Log.v(TAG, "after check value");
        Log.v(TAG, "use advanced settings(27) value=" +value);


        // Each row is added by writing its label and action code at the same index, so myArray[i]
        // and listitem[i] stay paired for onItemClick.
        int index = 0;
        myArray[index] = getResources().getString(R.string.menulist_emr_latest);
        listitem[index] = 1;
        index++;

        Log.v(TAG,"after Display Report");
        myArray[index] = getResources().getString(R.string.menulist_emr_list_record);
        listitem[index] = 2;
        index++;

        Log.v(TAG,"after EMR_List_Record");

        myArray[index] = getResources().getString(R.string.menulist_emr_help);
        listitem[index] = 3;
        index++;




        Log.v(TAG,"after Help");

        ArrayAdapter adapter = new ArrayAdapter(this,R.layout.list_item, myArray);

        list_view.setAdapter(adapter);

        Log.v(TAG,"after setAdapter");

        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Log.v(TAG,"setonItemClickListener called");

                Session.Get_Value(Session.PREFERENCES.MRN);

                Intent myIntent;

                // The clicked position indexes listitem; for example, tapping the second row gives
                // position 1, code 2, and opens EMR_List_Record.
                int which = listitem[position];
                Log.v(TAG,"after Click which="+which);

                switch (which) {
                    case 1:
                        myIntent = new Intent(getApplicationContext(),
                                EMR_Latest.class);
                        startActivity(myIntent);


                        break;
                    case 2:
                        myIntent = new Intent(getApplicationContext(),
                                EMR_List_Record.class);
                        startActivity(myIntent);

                        break;

                    case 3:
                    {

                        // The help file name must be stored in Session before EMR_Help starts;
                        // goHelp does not set it, so that path shows whichever name was stored
                        // last.
                        Session.Put_Value(Session.PREFERENCES.HELP_FILE, "emr-mobile.htm");
                        myIntent = new Intent(getApplicationContext(), EMR_Help.class);
                        startActivity(myIntent);

                    }
                    break;




                } // end of switch

            } // end of onItemClick

        });


    } // end of onCreate


    /**
     * Returns true so the menu click counts as handled.
     */
    public boolean goHelp (MenuItem item) {

        Context context = this.getApplicationContext();
        Log.v(TAG, "help button clicked");
        Intent intent = new Intent (context, EMR_Help.class);
        // CLEAR_TOP reuses an existing EMR_Help in the task and drops anything above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);



        return true;

    } // end of goHelp


    /**
     * Inflates the help toolbar menu; returning true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate (R.menu.toolbar_help, menu);
        return true;
    } // end of onCreateOptionsMenu


    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        Intent intent;
        // Any item id, including ones not listed, falls through to return true, so the click is
        // treated as handled and not passed on.
        switch ((item.getItemId())) {
            case android.R.id.home:
                // Goes to the parent activity declared for this one, within the same task.
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.menulist_emr_main:
                intent = new Intent (this, EMR_Main.class);
                // CLEAR_TOP removes activities above an existing instance in the task, and
                // finish() then closes this instance so it does not remain underneath.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.menulist_enano_launch:
                intent = new Intent (this, ENANO_Launch.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;


        } // end of switch

        return true;
    } // end of onOptionsItemSelected


    /**
     * Upload task: onPreExecute shows the dialog, doInBackground uploads on a worker thread,
     * onProgressUpdate and onPostExecute update the UI. The two counters are shared between
     * doInBackground and the upload method.
     */
    class TestAsync extends AsyncTask<Void, Integer, String> {

        private ProgressDialog dialog = null;
        /**
         * total_sent is bytes written so far across all files; total_file_size is the sum of all
         * .jpg sizes found by the first pass, used as the progress denominator.
         */
        int total_sent;
        int total_file_size;

        public TestAsync () {
            total_sent = 0;
            total_file_size = 0;

        }

        protected void onPreExecute() {
            Log.v(TAG, "PreExecute: On pre Exceute......");



            // A determinate horizontal dialog whose progress starts at 0; ProgressDialog defaults
            // to a maximum of 100, so the percentages published later map straight onto it.
            dialog = new ProgressDialog(EMR_Main.this);
            dialog.setMessage("Uploading...");
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setProgress(0);
            dialog.show();

        }

        protected String doInBackground(Void...arg0) {

            // Counters are reset here as well as in the constructor so each run starts from zero
            // before the size pass.
            total_sent = 0;
            total_file_size = 0;

            int percent_uploaded = 0;

            Session.Get_Value(Session.PREFERENCES.MRN);
            // The target is built over HTTPS from the host stored in Session, plus a fixed script
            // path.
            String url_enano = "https://" + Session.Get_Value(Session.PREFERENCES.URL);
            url_enano += "/glucose-admin/phr2/kiss-upload.php";

            String dirname = util2.enano_get_dir(1, EMR_Main.this.getApplicationContext());

            // Reset so the count reported in onPostExecute covers only this run.
            numfile = 0;

            Log.v(TAG, "ecg_upload_dir dirname=" + dirname);

            List<String> file_list = new ArrayList<>();

            int num_file_list = 0;

            int total_file_length = 0;
            int file_length;

            // listFiles returns the entries of the directory; both passes below walk this same
            // array, so the file set does not change between sizing and uploading.
            File files[]  = new File (dirname).listFiles();

            num_file_list = 0;

            for (File file : files) {

                String fullname = file.getPath();
                // The extension is the text after the last dot in the whole path, compared
                // case-sensitively; "a/photo.jpg" gives "jpg", while "a/photo.JPG" gives "JPG" and
                // is skipped.
                String temp_filename_split[] = fullname.split("\\.");

                String file_ext = temp_filename_split[temp_filename_split.length - 1];
                if (file_ext.equals ("jpg")) {
                    file_list.add(fullname);
                    num_file_list++;
                    // Each size is cast to int and added to the per-run total, so progress is
                    // computed over all matching files together.
                    file_length = (int) file.length();
                    total_file_length += file_length;
                    total_file_size += file_length;
                }
            }

            Log.v(TAG, "doinbackground: total_filelength=" + Integer.toString (total_file_length));


            // Second pass: repeats the same extension test so exactly the files counted above are
            // uploaded.
            for (File file : files) {
                String fullname = file.getPath();

                Log.v(TAG, "ecg_uploaddir: uploaddir: filename=" + fullname);

                String temp_filename_split[] = fullname.split("\\.");

                String file_ext = temp_filename_split[temp_filename_split.length - 1];
                if (file_ext.equals("jpg")) {
                    // One comment string is read per file, and three decoders each take their
                    // value from it; their results are passed as the comment, MRN and blood
                    // glucose fields of the upload.
                    String tempstr = util3.ecg_get_comment(fullname, EMR_Main.this.getApplicationContext());

                    String comment_field = tempstr;

                    Log.v(TAG, "doinbackground: before comment_0 comment_field=" + comment_field);

                    String comment_1 = util3.enano_decode_comment_0(comment_field);
                    Log.v(TAG, "doinbackground: begore comment_2");

                    String mrn = util3.enano_decode_comment_1(comment_field);
                    String blood_glucose = util3.enano_decode_comment_2(comment_field);
                    Log.v(TAG, "doinbackground: comment=" + comment_1 + ",blood_glucose=" + blood_glucose + ",mrn=" + mrn);

                    // Returns the server response text, or null if any step of the upload threw.
                    String upload_result = kiss_upload_file_async2(url_enano, fullname, mrn, comment_1, blood_glucose);

                    // numfile rises only when that call got a server response. onPostExecute
                    // reports this count.
                    if (upload_result != null) {
                        numfile++;
                    }

                    // Counts per-file completion only for the log; for example, 2 successes out of
                    // 3 files gives 2 * 100 / 3 = 66. The dialog is driven by the byte-based
                    // progress inside the upload method instead.
                    percent_uploaded = numfile * 100 / num_file_list;
                    Log.v(TAG, "Percentage uploaded=" + Integer.toString(percent_uploaded));


                }

            }

            Log.v(TAG, "Number of Files Uploaded=" + Integer.toString(numfile));

            // The returned text is only logged by onPostExecute.
            return "You are at PostExecute";
        }

        /**
         * Not named doInBackground, so AsyncTask does not run it; it sleeps 200 ms a hundred
         * times, publishing 0 to 99, about 20 seconds in all.
         */
        protected String xxxdoInBackground(Void... arg0) {
            Log.v(TAG, "DoINBackGround: On doInBackground...");


            for (int i = 0; i < 100; i++) {

                // Do Some Long Time Work or Sleep some Time
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                publishProgress(i);
            }

            return "You are at PostExecute";
        } // end of xxxdoInBackground

        @Override
        protected void onProgressUpdate(Integer... a) {
            Log.v(TAG, "You are in progress update ... " + a[0]);

            // Runs on the UI thread with the value passed to publishProgress.
            dialog.setProgress(a[0]);

        }

        @Override
        protected void onPostExecute(String result) {
            Log.v(TAG, "onPostExecute: result=" + result);

            // Reports numfile, which counts uploads that returned a response, not the number of
            // files found.
            String temp_str = "Number of Files Uploaded=" + Integer.toString(numfile);

            Log.v (TAG,temp_str);

            util2.enano_display_message (temp_str, EMR_Main.this.getApplicationContext());

            // Any exception from dismiss is ignored so that finishing the task cannot throw here.
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }

        } // end of onPostExecute

        /**
         * Sends one file as a multipart/form-data POST and returns the response body, with each
         * line ending in '\r'. It returns null after showing an error message if any step throws.
         * The file is removed only after the response has been read, so a failed upload leaves it
         * in place for a later run.
         */
        public String kiss_upload_file_async2(String targetURL, String fullname, String parm_mrn,
                                              String comment, String blood_glucose) {

            // Sent as the value of a text field also named up_picture, separate from the file part
            // with the same name at the end of the body.
            String parm_picture = "enano.jpg";

            String  parm_username = Session.Get_Value(Session.PREFERENCES.USERNAME);
            String  parm_password = Session.Get_Value(Session.PREFERENCES.PASSWORD);


            HttpURLConnection httpsURLConnection = null;
            FileInputStream fileInputStream = null;
            DataOutputStream outputStream = null;

            Log.v(TAG, "kiss_upload_file_async2: parm_mrn=" + parm_mrn);

            try {

                Log.v(TAG, "targetURL="+targetURL);

                String lineEnd = "\r\n";
                String twoHyphens = "--";
                // Each part opens with "--*****" and CRLF, then its header, a blank line, the
                // value and CRLF; the body closes with "--*****--".
                String boundary = "*****";

                int bytesRead;
                int bytesAvailable;
                int bufferSize;

                byte[] buffer;
                // Reads are capped at 100 KiB per chunk.
                int maxBufferSize = 100 * 1024;




                URL url = new URL(targetURL);
                httpsURLConnection = (HttpURLConnection) url.openConnection();

                Log.v(TAG, "kiss_upload_file_asyn2: after openconnection");

                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setUseCaches(false);
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.setDoOutput(true);

                // Zero asks for the default chunk size; the body is streamed in chunks, so no
                // Content-Length is needed up front.
                httpsURLConnection.setChunkedStreamingMode(0);

                Log.v(TAG, "ecg_uploadfile: fullname=" + fullname);

                File imgFile = new File(fullname);
                // The file is opened before any bytes are written, so a missing file throws before
                // the request body is sent.
                fileInputStream = new FileInputStream(imgFile);


                httpsURLConnection.setRequestProperty("Connection", "Keep-Alive");
                httpsURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);


                if (util2.verbose > 1) {
                    Log.v(TAG, "before get");
                }


                // Getting the output stream connects, so every request property must already be
                // set above this line.
                outputStream = new DataOutputStream(httpsURLConnection.getOutputStream());

                Log.v(TAG, "ecg_uploadfile:after get");

                outputStream.writeBytes(twoHyphens + boundary + lineEnd);



                Log.v(TAG, "ecg_uploadfile: before username parm_username=" + parm_username);

                // The first part needs no leading boundary of its own here, since the opening
                // boundary was just written.
                outputStream.writeBytes("Content-Disposition: form-data; name=\"up_picture\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(parm_picture);
                if (util2.verbose > 0) {
                    Log.v(TAG, "before writebytes parm_picture=" + parm_picture);
                }
                outputStream.writeBytes(lineEnd);


                // MRN, username and password parts are each left out entirely when their value is
                // null, rather than sent empty.
                if (parm_mrn != null) {

                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"up_mrn\"" + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(parm_mrn);
                    Log.v(TAG, "kiss_upload_file parm_mrn=" + parm_mrn);


                    outputStream.writeBytes(lineEnd);
                }

                if (parm_username != null) {

                    if (util2.verbose > 0) {
                        Log.v(TAG, "before writebytes username=" + parm_username);
                    }

                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"up_username\"" + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(parm_username);
                    outputStream.writeBytes(lineEnd);
                }

                if (parm_password != null) {

                    if (util2.verbose > 1) {
                        Log.v(TAG, "before password");
                    }
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"up_password\"" + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(parm_password);
                    outputStream.writeBytes(lineEnd);
                }

                String temp_str = null;

                // Date and time come from util2 at send time, so they describe the upload, not
                // when the image was taken.
                temp_str = util2.enano_get_current_date();
                if (util2.verbose > 0) {
                    Log.v(TAG, "before date=" + temp_str);
                }
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"up_date\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(temp_str);
                outputStream.writeBytes(lineEnd);

                temp_str = util2.enano_get_current_time();
                if (util2.verbose > 0) {
                    Log.v(TAG, "before time=" + temp_str);
                }

                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"up_time\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(temp_str);
                outputStream.writeBytes(lineEnd);

                if (util2.verbose > 0) {
                    Log.v(TAG, "before test");
                }

                // A fixed test name of "glucose" is sent with every upload.
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"up_test\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes("glucose");
                outputStream.writeBytes(lineEnd);

                if (comment != null) {
                    if (util2.verbose > 0) {
                        Log.v(TAG, "before comment parm_comment=" + comment);
                    }

                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"up_comment\"" + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    // The comment is sent as UTF-8 bytes so that every character arrives as typed.
                    outputStream.write(comment.getBytes("UTF-8"));
                    outputStream.writeBytes(lineEnd);
                }

                if (blood_glucose != null) {

                    Log.v(TAG, "before parm_blood_glucose=" + blood_glucose);


                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"up_blood_glucose_user\"" + lineEnd);
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(blood_glucose);
                    outputStream.writeBytes(lineEnd);


                }

                // The decode flag is always sent as "1".
                Log.v(TAG, "before parm_decode=" + "1");

                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"up_decode\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes("1");
                outputStream.writeBytes(lineEnd);

                Log.v(TAG, "ecg_uploadfile: before submit");

                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"submit\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes("Submit");
                outputStream.writeBytes(lineEnd);

                Log.v(TAG, "ecg_uploadfile:after output parm_submit=" + "Submit");

                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                // The filename attribute is written from the File object's string form, which is
                // the full path given in fullname.
                outputStream.writeBytes("Content-Disposition: form-data; name=\"up_picture\";filename=\"" + imgFile + "\"" + lineEnd);
                outputStream.writeBytes(lineEnd);



                Log.v(TAG, "ecg_uploadfile: before bytesAvailable");

                // For a local file, available() reports the bytes still unread, so the first read
                // takes the whole file when it is no larger than 100 KiB.
                bytesAvailable = fileInputStream.available();


                if (util2.verbose > 1) {
                    Log.v(TAG, "before math");
                }

                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                if (util2.verbose > 0) {
                    Log.v(TAG, "bufferSize=" + Integer.toString(bufferSize));
                }

                // The buffer is allocated once at the first chunk size; later reads ask for at
                // most the bytes still available, so they never exceed it.
                buffer = new byte[bufferSize];

                bytesRead = fileInputStream.read(buffer, 0, bufferSize);


                // The loop ends when a read returns 0 or -1; once available() reaches 0 the next
                // read asks for 0 bytes and returns 0. For example, 256000 bytes are sent as
                // 102400, 102400 and 51200.
                while (bytesRead > 0) {

                    Log.v(TAG, "bytesRead=" + Integer.toString(bytesRead));

                    outputStream.write(buffer, 0, bytesRead);

                    total_sent = total_sent + bytesRead;

                    // progress is measured over all files of this upload run
                    int percent_uploaded = (int) ((long) total_sent * 100 / total_file_size);

                    publishProgress(percent_uploaded);

                    Log.v (TAG,"Percentage uploaded="+Integer.toString(percent_uploaded));



                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);

                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                } // end of while

                // CRLF ends the file data, then the closing boundary with its trailing "--" ends
                // the body.
                outputStream.writeBytes(lineEnd);

                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                //close streams
                fileInputStream.close();
                outputStream.flush();
                outputStream.close();


                // retrieve the response from server
                InputStream responseStream = httpsURLConnection.getInputStream();

                // Reading the response waits for the server's reply to the completed body.
                BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
                String line = "";
                StringBuilder stringBuilder = new StringBuilder();
                while ((line = responseStreamReader.readLine()) != null) {
                    // Lines are joined with '\r', so the response keeps a line break after every
                    // line, including the last.
                    stringBuilder.append(line).append('\r');
                }

                responseStreamReader.close();

                String response = stringBuilder.toString();

                // Reached only when the response was read without an exception.
                util3.enano_remove_file (fullname);

                Log.v(TAG, "response=" + response);

                return (response);


            }

            catch (Exception e) {

                // Any failure (opening the file, connecting, writing or reading) lands here; the
                // message is shown and execution falls through to return null.
                util2.enano_display_message("Error in uploading", EMR_Main.this.getApplicationContext());
                Log.v(TAG, "Error in uploading");
                e.printStackTrace();
            }

            finally {

                // The streams and the connection are released on both the success path and the
                // error path.
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (Exception e) {
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                    }
                }
                if (httpsURLConnection != null)
                    httpsURLConnection.disconnect();

            }

            // Only reached from the catch path; success returns inside the try.
            return null;

        } // end of kiss_upload_file_async2





    } // end of TestAsync


    } // end of class
