/*
 * Fetches the latest report record from the server and opens its PDF in an installed viewer app.
 * On creation, storage-write permission is requested on Android 6.0 and later. The report request
 * runs immediately after that. enano_request_report parses the pipe-separated reply and returns a
 * status code from "0" to "3"; onCreate turns codes 1 to 3 into an alert. For an "OK" reply,
 * enano_download_file either opens a file already in the app's external Downloads folder or
 * enqueues a DownloadManager download. A one-shot broadcast receiver then opens the finished file
 * through a FileProvider content URI. The options menu jumps to the four main screens.
 */
package com.jalrera.kiss.view10;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.content.FileProvider;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;
import com.jalrera.kiss.view10.util.util3;

import java.io.File;

public class Kiss_Report extends AppCompatActivity {
    private String mMenuText[], mMenuSummary[];
    private static final String TAG = "dev-Kiss Report";

    ProgressDialog progress;
    int listitem[] = new int[20];
    private static final String PDF_MIME_TYPE = "application/pdf";
    private static final String HTML_MIME_TYPE = "text/html";
    private static final String GOOGLE_DRIVE_PDF_READER_PREFIX = "http://drive.google.com/viewer?url=";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stays 0 when the report request returns "0", meaning the PDF was opened or its download
        // started, so no alert is shown.
        int mesid = 0;
        super.onCreate(savedInstanceState);
        String msg2;
        Log.v(TAG,"Kiss_Report called");
        Context context = getApplicationContext();
        setContentView(R.layout.kiss_report);
        Toolbar toolbar = findViewById(R.id.toolbar_others);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));
        }

        // Acquire permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission checks exist only from API 23; on older versions the install-time
            // grant applies, so the block is skipped.
            if (context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission error You have permission");
            } else {
                Log.v(TAG, "Permission error You have asked for permission");
                // The request is asynchronous, so the report fetch below runs at once without
                // waiting for the user's answer. The request code 1 is not read anywhere in this
                // class.
                ActivityCompat.requestPermissions(this, new String[]
                                {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1); //any number
            }
        }

        // Get Report First
        String response;
        // The reply is always one of "0", "1", "2" or "3", so these three tests cover every
        // failure code.
        response = enano_request_report();
        if (response.equals("1")) mesid = 1;
        if (response.equals("2")) mesid = 2;
        if (response.equals("3")) mesid = 3;

        // Example: a reply of "2" sets mesid to 2 and shows the no-network message. A reply of "3"
        // reaches the default branch and shows the incorrect-response message.
        if (mesid > 0) {
            String prompt1 = getResources().getString(R.string.menulist_kt4_display_report);
            switch (mesid) {
                case 1:
                    msg2 = getResources().getString(R.string.error_no_record);
                    break;
                case 2:
                    msg2 = getResources().getString(R.string.error_no_network);
                    break;
                default:
                    msg2 = getResources().getString(R.string.error_response_incorrect);
                    break;
            }
            Kiss_Alert alert = new Kiss_Alert();
            alert.showAlertDialog(Kiss_Report.this,prompt1, msg2, 1);
        }

    } // end of on create

    /**
     * Returns a status string instead of showing anything itself: "0" means a file was opened or
     * queued, "1" means no record, "2" means a network error, and "3" means a bad or missing
     * reply.
     */
    public String enano_request_report() {
        Kiss_Alert alert ;
        String msg3, localpdffile, report;
        String[] splits;
        Boolean returnerror = false;
        alert = new Kiss_Alert();

        Log.v(TAG,"enano_request_report called");

        String response = util3.kt4_get_report_latest();

           // The literal comes first, so a null response makes equals return false instead of
           // throwing. The null case then falls through to the next check.
           if ("NETWORKERROR".equals(response)) {
               Log.v(TAG,"NETWORKERROR");
               return "2";
           }
           if (response == null) {
               Log.v(TAG,"Error in Requesting Report - no response from server");
               return "3";
           }
        response = response.trim();
        Log.v(TAG,"1response=" + response +",length=" + Integer.toString(response.length()));
        Log.v(TAG,"response=" + response);
        // String.split takes a regular expression, so the pipe must be escaped. Example:
        // "x|OK|ab/r.pdf" yields ["x", "OK", "ab/r.pdf"]. Field 0 is never read.
        splits = response.split("\\|");
        if (splits == null) {
            Log.v(TAG,"empty result");
            util2.enano_display_message("Invalid result from server: empty result", getApplicationContext());
            return "1";
        }

        // Missing fields default to the empty string so the comparisons below never index past the
        // array. A reply with no pipe gives report "" and ends as "3".
        int leng = splits.length;
        if (leng > 1)
            report = splits[1];
        else
            report = "";
        msg3 = "";
        if (leng > 2)
            msg3 = splits[2];



        Log.v(TAG,"report: response=" + report + ",2=" + msg3);
        if (report.equals("EMPTY")) {
            Log.v(TAG,"header=" + report );
            return "1";
        }
        if (report.equals("Error")) {
            Log.v(TAG,"header=" + report);
            return "3";
        }
        if ((report.equals("OK")) && (msg3.length() > 1))  {
            msg3 = msg3.trim();
            Log.v(TAG,"msg2=" + msg3);
            String msg4 = "https://" + Session.Get_Value(Session.PREFERENCES.URL) + msg3.substring(2);
            Log.v(TAG,"Report File:" + msg4);
            // The call returns as soon as the download is queued or the cached file is opened.
            // Returning "0" therefore does not mean the PDF has finished downloading.
            localpdffile = enano_download_file(getApplicationContext(),msg4);
            Log.v(TAG,"localpdffile=" + localpdffile);
            return "0";
        } // end if OK

        // Any other header, or "OK" with a path of one character or less, counts as an incorrect
        // response.
        return "3";

    }

    /**
     * Runs the download-and-open path against a fixed PDF address and always returns 0.
     */
    public int kiss_test(){
     enano_download_file(getApplicationContext(),
             "http://www.kiss-reports.example/turkey/glucose-admin/upload/temp/member.pdf");
     return 0;
    }

    /**
     * Opens "1.pdf" from the app's external Downloads folder without first checking that the file
     * exists.
     */
    public int enano_test_display_pdffile(final Context context) {
        String localpdffile;
        // Concatenating with "" turns the File into its path string.
        localpdffile = "" + new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "1.pdf");
        Log.v(TAG, "test localpdffile=" + localpdffile);
        enano_display_pdffile(context, localpdffile);
        return 0;
    }

    /**
     * Converts the path to a FileProvider URI only after confirming that some app can view PDFs.
     * If none can, it just logs. It always returns 0.
     */
    public int enano_display_pdffile(final Context context, String localpdffile) {
        Uri localuri;
        Log.v(TAG,"enano_display_pdffile called=" + localpdffile);
        if (isPDFSupported(getApplicationContext()))
        {
            Log.v(TAG,"PDF supported");
            // A viewer in another app is given a content URI of the app's FileProvider (file_paths
            // shares the Downloads folder); a file URI would throw FileUriExposedException.
            localuri = FileProvider.getUriForFile(context, "enano.kiss.enano.provider", new File(localpdffile));
            Log.v(TAG, "localuri=" + localuri + ",localpdffile=" + localpdffile);
            openPDF(getApplicationContext(), localuri);
        }
        else
        {
            Log.v(TAG,"PDF not supported");
        }
        return 0;

    }

    /**
     * Launches the system chooser or default viewer for the content URI, typed as a PDF.
     */
    public static final void openPDF(Context context, Uri localUri) {
        Intent i;
        i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(localUri, PDF_MIME_TYPE);
        // NEW_TASK is required because callers pass the application context, which is not an
        // Activity. The read grant lets the viewer open the FileProvider URI.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Log.v(TAG,"before startActivity");
        context.startActivity(i);
    }

    /**
     * Reports whether any activity resolves a PDF view intent. This check decides whether
     * enano_display_pdffile tries to open the file at all.
     */
    public static boolean isPDFSupported(Context context) {
        Intent i;
        i = new Intent(Intent.ACTION_VIEW);
        // The file URI is used only for resolution and is never launched, so no URI-exposure error
        // arises. test.pdf does not need to exist.
        i.setDataAndType(Uri.fromFile(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "test.pdf")), PDF_MIME_TYPE);
        return context.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Returns the local path where the PDF is or will be. Opening happens either immediately for a
     * cached file or later in the completion receiver.
     */
    public String enano_download_file(final Context context, final String pdfUrl) {
        String filename;
        final String temppdffile;
        Log.v(TAG,"download_file called");
        if (pdfUrl == null) { Log.v(TAG,"pdf file is empty");}
        if (pdfUrl == "") { Log.v(TAG,"pdf file is empty2");}

        // chk if file existed
        filename = pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1);
        Log.v(TAG,"filename=" + filename);
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), filename);
        temppdffile = "" + file;
        Log.v(TAG,"after tempFile");
        // A file with that name is treated as already downloaded and shown without contacting the
        // server again.
        if (file.exists()) {
            Log.v(TAG,"file already existed" + file);
            enano_display_pdffile(context,temppdffile);
            return temppdffile;
        }
        Log.v(TAG,"after progress pdfUrl=" + pdfUrl);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(pdfUrl));
        Log.v(TAG,"after download");
        // Saving into the same app-specific Downloads folder keeps the queued file at the path
        // checked above and returned below.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, filename);
        Log.v(TAG,"after set");
        final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Log.v(TAG,"after downloadmanager");

// register your broadcast receiver before enqueue the download or you might end up not able to open the file if it downloads too fast
        final long[] downloadId = {-1L};
        final BroadcastReceiver onComplete = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctxt, Intent intent) {
                    // -1 if the extra is missing, which matches no download of ours.
                    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    // Every download completion in the system reaches this receiver. Those from
                    // other downloads are ignored, and the receiver stays registered for its own.
                    if (id != downloadId[0]) return;
                    // Unregistering makes the receiver one-shot. It is removed on the completion
                    // broadcast of its own download.
                    ctxt.unregisterReceiver(this);

                    // obtain download result within query
                    Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
                    // If the query returns no row, nothing is displayed and the cursor is still
                    // closed below.
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int status = cursor.getInt(columnIndex);
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            Log.v(TAG, "xxx-file downloaded successfully");
                            // Uses the application context; openPDF's NEW_TASK flag makes that
                            // valid from a receiver.
                            enano_display_pdffile(getApplicationContext(), temppdffile);
                        } else {
                            // the download failed
                            Log.v(TAG, "xxx-file downloaded unsuccessfully status=" + Integer.toString(status));
                        } // end if success
                    } // end if first
                    cursor.close();
                } // end onReceive
            }; // end onComplete

        //end of download complete
        Log.v(TAG,"after broad");

        // register the receiver
            context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        //we are ready to go
            downloadId[0] = downloadManager.enqueue(request);
        // Returned before the download finishes, so the file may not exist yet when the caller
        // gets this path.
        return temppdffile;
    }

        //end of function

    //*****2. create menulist
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Uses the activity_other menu resource, which must contain the four navigation IDs
        // handled below.
        getMenuInflater().inflate(R.menu.activity_other, menu); // layout name
        return true; //display it

    } // end of onCreateOptionMenus

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intent;
        // Each main-screen item starts a new activity on top of this one. Home instead goes up to
        // the declared parent activity.
        switch (item.getItemId()) {
            case R.id.menulist_kt4_main:{
                intent = new Intent(this, KT4_Main.class);
                startActivity(intent);
                return true;
            }
            case R.id.menulist_p4_main:{
                intent = new Intent(this, P4_Main.class);
                startActivity(intent);
                return true;
            }
            case R.id.menulist_emr_main:{
                intent = new Intent(this, EMR_Main.class);
                startActivity(intent);
                return true;
            }
            case R.id.menulist_sys_main:{
                intent = new Intent(this, SYS_Main.class);
                startActivity(intent);
                return true;
            }
            case android.R.id.home:  {
                // Respond to the action bar's Up/Home button
                NavUtils.navigateUpFromSameTask(this);
                return true;
            }
            default:
                // Unmatched items are reported as handled and never reach the superclass.
                return true;
        }
    } //end of onOptionSelected

} // end of class
