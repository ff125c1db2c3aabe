/*
 * Fetches the signed-in user's report list from a server in the background, shows it as a list,
 * and downloads and opens the PDF for a tapped row. onCreate starts Download_Record. Its
 * background step sends one command, checks the pipe-separated reply and parses the payload with
 * kiss_getListData into NewsItem rows plus parallel path, panel and date lists. The adapter is
 * built off the UI thread, then attached in onPostExecute along with the click handler. A click
 * checks that the language-specific PDF exists, falling back to the -1 variant, then downloads it
 * with DownloadManager and opens it through a FileProvider URI.
 */
package com.jalrera.kiss.view10;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.content.FileProvider;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;
import com.jalrera.kiss.view10.util.util3;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Parsed rows live in results and, index for index, in panel_array, imagefile_array and
 * date_array; the click handler reads imagefile_array and results by the same list position, so
 * both must be appended together.
 */
public class P4_List_Report extends AppCompatActivity {

    /**
     * Replaced with a fresh list in doInBackground; kiss_getListData appends to this field and
     * returns the same object, which the adapter then wraps.
     */
    private ArrayList<NewsItem> results;
    /**
     * Kept only so onDestroy can cancel the running download task.
     */
    AsyncTask async_download_record;

    private TextView blood_glucose;
    private String TAG = "patrick-P4 List Report";
    private String blood_unit;
    /**
     * True when the MGDL preference is exactly "1" or "true"; it selects the unit label in
     * onCreate.
     */
    private boolean b_mgdl;
    /**
     * Built on the background thread once a reply parses and attached on the UI thread in
     * onPostExecute; if the task ends early it is still null, and the list gets no rows.
     */
    private ListAdapter adapter;

    /**
     * Read by onPrepareOptionsMenu to show or hide the graph menu item; it turns true only after
     * the download task finishes.
     */
    private boolean bGlucoseGraph;

    private ArrayList<String> glucose_array, date_array, panel_array, imagefile_array;

    ListView remote_list_view;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {

        // The lists must exist before the task starts, because kiss_getListData appends to them
        // rather than creating them.
        panel_array = new ArrayList<>();
        date_array = new ArrayList<>();
        imagefile_array = new ArrayList<>();
        Log.v(TAG, "oncreate called");
        results = new ArrayList<>();

        super.onCreate(savedInstanceState);

        // Session is opened here, before the preference reads below and those made later by the
        // task and the click handler.
        Session.open(this);

        String mgdl = Session.Get_Value(Session.PREFERENCES.MGDL);
        // The comparison is case-sensitive: "1" or "true" gives true, while "TRUE", "0" or a
        // missing value (null) gives false.
        b_mgdl = (mgdl != null && (mgdl.equals("1") || mgdl.equals("true"))) ;
        Log.v(TAG,"Result has invalid 1");

        if (b_mgdl == true) {
            blood_unit = getString(R.string.label_unit_mgdl);
        }
        else {
            blood_unit = getString(R.string.label_unit_mmol);
        }

        // Keeps the graph menu item hidden until the list has loaded.
        bGlucoseGraph = false;

        setContentView(R.layout.p4_list_report);

        Toolbar top_toolbar = findViewById(R.id.toolbar_others);

        setSupportActionBar(top_toolbar);

        final ActionBar action_bar = getSupportActionBar();
        if (action_bar != null) {
            action_bar.setDisplayHomeAsUpEnabled(true);
            action_bar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));
        }

        blood_glucose = findViewById(R.id.blood_glucose);

        remote_list_view = findViewById(R.id.list_view_remote);

        /*
            execute download records from the remote
         */

        Log.v(TAG,"Result has invalid 3");

        // execute() with no arguments runs the task on AsyncTask's default serial executor; the
        // handle is kept for cancellation in onDestroy.
        async_download_record =  new P4_List_Report.Download_Record().execute();
    }

    /**
     * One report row with five string slots addressed by number: 1 tblid, 2 datetime, 3 filename,
     * 4 comment, 5 panel. kiss_getListData writes the panel code into slot 4, so get_data(4) is
     * what the row and the click handler read as the panel.
     */
    private class NewsItem {
        private String tblid, filename, comment, panel;
        private Date datetime;

        /**
         * Created for each item; it formats the stored date as a medium date with a short time in
         * the device's locale.
         */
        private DateFormat dateformat;

        public NewsItem() {
            dateformat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
        }

        /**
         * Stores str in the slot numbered i; any number outside 1 to 5 is silently ignored.
         */
        void put_data(int i, String str) {
            switch (i) {
                case 1:
                    tblid = str;
                    break;
                case 2:
                    // Parsed with Locale.US so the numeric pattern reads the same whatever the
                    // device language. A new formatter per call means nothing is shared between
                    // items.
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss", Locale.US);

                    // A string that does not fit the pattern is swallowed here and leaves datetime
                    // null, which get_data(2) later shows as a single space.
                    try {
                        datetime = sdf.parse(str);
                        Log.v(TAG, "dateformat: " + datetime);
                    } catch (Exception ex) {
                    }
                    break;
                case 3:
                    filename = str;
                    break;
                case 4:
                    comment = str;
                    break;
                case 5:
                    panel = str;
                    break;
            }
        }

        /**
         * Returns the slot's text, or null for a number outside 1 to 5; slot 2 is re-formatted for
         * display and slot 4 is translated.
         */
        private String get_data(int i) {
            String strData = null;

            switch (i) {
                case 1:
                    strData = tblid;
                    break;
                case 2:
                    // An unparsed or unset date becomes " " rather than null, so setText always
                    // gets a string.
                    if (datetime != null) {
                        Log.v(TAG, "datetime not null");
                        strData = dateformat.format(datetime);
                    }
                    else
                        strData =" ";
                    break;
                case 3:
                    strData = filename;
                    break;
                case 4:
                    // Known panel codes are matched ignoring case and replaced with their
                    // localized label, for example "P4_AA" becomes the p4_aa string; any other
                    // value is returned as stored.
                    strData =             comment;
                    if (strData.equalsIgnoreCase("p4_immune2"))
                        strData = getString(R.string.p4_immune2);
                    if (strData.equalsIgnoreCase("p4_aa"))
                        strData = getString(R.string.p4_aa);
                    if (strData.equalsIgnoreCase("p4_wellness1"))
                        strData = getString(R.string.p4_wellness);
                    if (strData.equalsIgnoreCase("p4b_basic"))
                        strData = getString(R.string.p4b_basic);
                    if (strData.equalsIgnoreCase("p4b_comp"))
                        strData = getString(R.string.p4b_comp);
                    if (strData.equalsIgnoreCase("p4_vaccine1"))
                        strData = getString(R.string.p4_vaccine1);
                    if (strData.equalsIgnoreCase("p4_vaccine2"))
                        strData = getString(R.string.p4_vaccine2);
                    if (strData.equalsIgnoreCase("p4_vaccine3"))
                        strData = getString(R.string.p4_vaccine3);
                    if (strData.equalsIgnoreCase("p4_vaccine4"))
                        strData = getString(R.string.p4_vaccine4);
                    if (strData.equalsIgnoreCase("p4_passport1"))
                        strData = getString(R.string.p4_passport1);

                    break;
                case 5:
                    strData = panel;
                    break;
            }

            return strData;
        }
    }

    /**
     * Turns the payload into rows: records are separated by '^', fields by '~', and each field is
     * key@value. Only the keys datetime, reportfile and panel are read. For example
     * "datetime@T~reportfile@./r/a-3.pdf~panel@p4_aa" yields one item with date T, file
     * ./r/a-3.pdf (then rewritten for the language) and panel p4_aa. A null payload returns
     * results unchanged.
     */
    private ArrayList kiss_getListData(String str) {
        NewsItem newsData = null;
        String datetime,panel,imagefile;
        // These start empty once, outside the loop, so a record that lacks a key keeps the value
        // it had in the previous record.
        datetime = "";
        imagefile="";
        panel="";

        Log.v(TAG, "getlistdata: str=" + str);

        if (str == null)
            return results;

        // String.split drops trailing empty strings, so a trailing '^' adds no extra record.
        String[] x1_arr = str.split("\\^");

        int i, len1 = x1_arr.length;

        Log.v(TAG, "len1=" + len1);

        for (i = 0; i < len1; i++) {

            Log.v(TAG, "x1_arr " + i + " = " + x1_arr[i]);

            newsData = new NewsItem();

            String str2 = x1_arr[i].trim();

            Log.v(TAG, "str2=" + str2);

            String[] x2_arr = str2.split("\\~");

            for (String s : x2_arr) {

                Log.v(TAG, "s=" + s);

                // -1 keeps an empty value, so "panel@" gives the key and "".
                String[] datestr = s.split("\\@", -1);

                // Keys match exactly and case-sensitively; if a key repeats within one record, the
                // last value wins.
                if (datestr[0].equals("datetime"))
                    datetime = datestr[1];

                if (datestr[0].equals("reportfile"))
                    imagefile = datestr[1];

                if (datestr[0].equals("panel"))
                    panel = datestr[1];

            } // end for loop

            Log.v(TAG, "imagefile=" + imagefile +",panel=" + panel);

            Log.v(TAG, "language_pref" + Session.Get_Value(Session.PREFERENCES.LANGUAGE));

             /*
                    english - -1.pdf
                    simplified chinese - -2.pdf
                    traditional chinese - -3.pdf
                    japanese - -4.pdf
                    vietnamese - -5.pdf
                    spanish - -6.pdf
                    korean - -7.pdf
                    tagalog - -8.pdf
             */

            String pref = Session.Get_Value(Session.PREFERENCES.LANGUAGE);
            // Rewrites the one-digit language suffix before ".pdf" to the user's language. For
            // example, with Japanese, "./r/a-3.pdf" becomes "./r/a-4.pdf". replaceAll changes
            // every match, and an unlisted language leaves the path as sent.
            switch (pref) {
                case "English":
                    imagefile = imagefile.replaceAll("-[0-9].pdf", "-1.pdf");
                    Log.v(TAG, "new lang=" + imagefile);
                    break;
                case "Simplified Chinese":
                    imagefile = imagefile.replaceAll("-[0-9].pdf", "-2.pdf");
                    Log.v(TAG, "new lang=" + imagefile);
                    break;
                case "Traditional Chinese":
                    imagefile = imagefile.replaceAll("-[0-9].pdf", "-3.pdf");
                    Log.v(TAG, "new lang=" + imagefile);
                    break;
                case "Japanese":
                    imagefile = imagefile.replaceAll("-[0-9].pdf", "-4.pdf");
                    Log.v(TAG, "new lang=" + imagefile);
                    break;
                case "Vietnamese":
                    imagefile = imagefile.replaceAll("-[0-9].pdf", "-5.pdf");
                    Log.v(TAG, "new lang=" + imagefile);
                    break;
                case "Spanish":
                    imagefile = imagefile.replaceAll("-[0-9].pdf", "-6.pdf");
                    Log.v(TAG, "new lang=" + imagefile);
                    break;
                case "Korean":
                    imagefile = imagefile.replaceAll("-[0-9].pdf", "-7.pdf");
                    Log.v(TAG, "new lang=" + imagefile);
                    break;
                case "Tagalog":
                    imagefile = imagefile.replaceAll("-[0-9].pdf", "-8.pdf");
                    Log.v(TAG, "new lang=" + imagefile);
                    break;
                default:
                    break;
            }

            // Slot 1 (tblid) is never set here, so get_data(1) returns null for these items.
            newsData.put_data(2,datetime);
            Log.v(TAG,"put datetime: " + datetime);

            newsData.put_data(3, imagefile);

            newsData.put_data(4, panel);

            // Appended in the same step as the three lists below, so position n means the same
            // record in every list.
            results.add(newsData);

            panel_array.add(panel);
            imagefile_array.add(imagefile);
            date_array.add(datetime);
        }

        return results;
    }

    @Override
    protected void onDestroy() {
        // cancel(true) may interrupt the background thread; once cancelled, AsyncTask does not
        // call onPostExecute, so a destroyed activity is not updated.
        if (async_download_record != null)
            async_download_record.cancel(true);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_others, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        // If the inflated menu has no graph item, findItem returns null; the exception is caught
        // and logged, and the menu is left as it is.
        try {
            menu.findItem(R.id.menu_glucose_graph).setVisible(this.bGlucoseGraph);
        }
        catch (Exception e) {
            Log.e(TAG,"error on preparing options menu" + this.bGlucoseGraph );
        }
        return true;
    }

    /**
     * Every path returns true, including ids not listed, so no selection is passed on to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int menu_id = menuItem.getItemId();

        Intent intent=null;

        //
        // Handle item selection
        //
        switch (menu_id) {

            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.menulist_p4_main:
                intent = new Intent(this, P4_Main.class);
                startActivity(intent);
                return true;

            case R.id.menulist_emr_main:
                intent = new Intent(this, EMR_Main.class);
                startActivity(intent);
                return true;

            case R.id.menulist_kt4_main:
                intent = new Intent(this, KT4_Main.class);
                startActivity(intent);
                return true;

            case R.id.menulist_sys_main:
                intent = new Intent(this, SYS_Main.class);
                startActivity(intent);
                return true;

        }

        return true;
    }

    /**
     * Wraps the list it is given without copying it, so it shows whatever results held when the
     * adapter was built. The item id is simply the position.
     */
    private class CustomListAdapter extends BaseAdapter {

        private ArrayList listData;
        private LayoutInflater layoutInflater;

        CustomListAdapter(Context context, ArrayList data) {
            listData = data;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.v(TAG, "inside getview");
            ViewHolder holder;
            // The stripe colour is set only when a row view is first inflated; a recycled view
            // keeps the colour it got then.
            if (convertView == null) {

                convertView = layoutInflater.inflate(R.layout.p4_list_report_row, parent, false);

                // Even positions get a half-transparent blue and odd positions a half-transparent
                // white (alpha 128 of 255).
                if (position % 2 == 0)
                    convertView.setBackgroundColor(Color.argb(128, 133, 216, 255));
                else
                    convertView.setBackgroundColor(Color.argb(128,255,255, 255));

                holder = new ViewHolder();

                // we need to populate holder with the fields in the layout of the view we are returning.
                // then when we'll get the convertView by using getTag, we will have to do the reverse ...
                // getting the value of each holder fields and putting then in our view
                holder.datetime_view = convertView.findViewById(R.id.datetime);
                holder.panel_view = convertView.findViewById(R.id.panel);
                holder.image_view = convertView.findViewById(R.id.img);

                // The holder rides on the view's tag, so recycled rows skip the findViewById
                // lookups.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            NewsItem newsItem = (NewsItem) listData.get(position);

            // Slot 2 comes back already formatted for the locale, and slot 4 comes back as the
            // translated panel text.
            String strDate = newsItem.get_data(2);
            String strReport = newsItem.get_data(3);
            String strPanel = newsItem.get_data(4);

            String panel_name;

            // The text shown is whatever util2.enano_get_panel returns for that value; the log
            // line keeps both for comparison.
            panel_name = util2.enano_get_panel(strPanel,getApplicationContext());

            Log.v(TAG,"panel_name=" + panel_name + ",panel=" + strPanel);

            holder.datetime_view.setText(strDate);
            holder.panel_view.setText(panel_name);

            return convertView;
        }

        class ViewHolder {
            TextView datetime_view;
            ImageView image_view;
            TextView panel_view;
        }
    }

    /**
     * Loads the report list. onPreExecute shows the bar; doInBackground checks the network, sends
     * the command, parses the reply and builds the adapter; onPostExecute turns the returned
     * status into a toast, fades the bar and wires up the list. The status strings are "0" loaded,
     * "1" server said EMPTY, "2" no network, "3" bad reply, and "Error" for an OK reply with an
     * EMPTY payload.
     */
    private class Download_Record extends AsyncTask<String,Void,String> {


        // these variables allow the class to remember from one function in the class to another
        // they become the equivalent of a global class visible

        ProgressBar progressBar;

        /**
         * Created in enano_download_file and dismissed by the completion receiver there.
         */
        private ProgressDialog progress = null;

        // Error 1 is empty Record
        // Error 2 is no network
        // Error 3 is bad response
        private int download_error = 0;

        @Override
        protected void onPreExecute() { // this runs on the UI thread
            super.onPreExecute();
            // Looked up here on the UI thread and reused in onPostExecute to fade it out.
            progressBar = findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(String... params) { // this runs on a background thread
            String resultStr, result_str, result_msg;
            String[] parts;

            // Any positive value from util3.enano_check_all_network counts as no network and ends
            // the task with "2" before any request is made.
            if ( util3.enano_check_all_network(P4_List_Report.this) > 0 ) {
                Log.v(TAG, "No Network Available");
                return "2"; // Network is not available, Return "2"
            }

            // The host comes from the saved URL preference; the command is always sent over https
            // to the same command path.
            String web_url = "https://" + Session.Get_Value(Session.PREFERENCES.URL) + "/u-emr/emr-command.php";
            resultStr = util2.enano_execute_cmd(web_url,
                    "p4_get_report_all",
                    Session.Get_Value(Session.PREFERENCES.USERNAME),
                    Session.Get_Value(Session.PREFERENCES.PASSWORD),
                    getApplicationContext());

            // A null reply from util2.enano_execute_cmd is treated as a bad response.
            if (resultStr == null) {
                return "3";
            }

            Log.v(TAG, "result str is:" + resultStr);

            // The reply is '|'-separated: parts[1] is the status and parts[2] the payload, and
            // parts[0] is ignored. "x|OK|data" takes the OK path, but "x|OK|" gives only two
            // parts, because split drops the trailing empty one, and ends with "3".
            parts = resultStr.split("\\|");

            int len1=parts.length;

            Log.v(TAG,"len1=" + len1);

            if (parts.length < 3) {
                Log.v(TAG,"Result has invalid count");
                return "3";
            }

            if (parts[1].isEmpty()) {
                Log.v(TAG,"Result has invalid result");
                return "3";
            }

            result_str = parts[1];
            result_msg = parts[2];

            Log.v(TAG, "result_msg=" + result_msg);

            // The EMPTY status is checked before OK; any status other than these two ends with
            // "3".
            if (result_str.equals("EMPTY")) {
                return "1";
            }
            if (result_str.equals("OK")) {
                // This returns "Error", which onPostExecute matches to none of its codes, so no
                // toast appears and the list gets whatever adapter the field already holds.
                if (result_msg.equals("EMPTY")) {
                    download_error = 1;
                    return "Error";
                }

                // kiss_getListData appends to the results field and returns that same list, so the
                // fresh list assigned just before is the one that gets filled.
                results = new ArrayList<NewsItem>();
                results = kiss_getListData(result_msg);

                Log.v(TAG, "glucose results=" + glucose_array);
                Log.v(TAG, "glucose results=" + date_array);

                if (util2.verbose > -1)
                    Log.v(TAG, "after getListData");

                // Only built here; setAdapter must run on the UI thread, so attaching waits for
                // onPostExecute.
                adapter = new CustomListAdapter(P4_List_Report.this, results);

                return "0";

            } else {
                return "3";
            }

        }
        @Override
        protected void onProgressUpdate(Void... values) {
            // you should not update UI controls (progressbar) within doInBackground

            super.onProgressUpdate(values);
        }


        /**
         * Runs on the UI thread. The status maps to a number: "1" gives 1, "2" gives 2, "3" gives
         * 3; any other string, including "0" and "Error", gives 0 and shows no toast.
         */
        @Override
        protected void onPostExecute( String str) { // 0=OK, 1=empty, 2=no network, 3=bad response
            super.onPostExecute(str);

            int download_error = 0;
            String btn_label;

            if (str.equals("1")) // EMPTY
                download_error = 1;

            if (str.equals("2")) // No Network
                download_error = 2;

            if (str.equals("3")) // Bad Response from the server
                download_error = 3;


            Log.v(TAG, "download_error=" + download_error);

            if (download_error > 0) {

                btn_label=getResources().getString(R.string.menulist_p4_list_report);

                int message;
                // Code 3, and any other nonzero code, falls to the incorrect-response message.
                switch (download_error) {

                    case 1:
                        message = R.string.error_no_record;
                        break;
                    case 2:
                        message = R.string.error_no_network;
                        break;
                    default:
                        message = R.string.error_response_incorrect;
                }

                String str2 = getResources().getString(message);
                // The int overload of makeText looks up the string resource itself.
                Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();

            }

            Log.v(TAG, "before progressbar animate");

            // Fades the bar out over 500 ms and only then removes it from the layout, on both
            // success and failure.
            progressBar.animate()
                    .alpha(0f)
                    .setDuration(500)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });

            // Attached on every outcome; after a failure the adapter is usually still null and the
            // list stays empty.
            remote_list_view.setAdapter(adapter);

            remote_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                    String localfilename;

                    Log.v(TAG,"position:" + position);

                    String str2=imagefile_array.get(position);
                    String urlfile = "https://" + Session.Get_Value(Session.PREFERENCES.URL) + str2.substring(2);
                    Log.v(TAG, "urlfile=" + urlfile);

                    if (false) {
                        localfilename= Environment.getExternalStorageDirectory() + "/eNanoKiss/test.pdf";
                        Log.v(TAG, "KT4.jpg filename=" + localfilename);
                    }
                    else {
                        // The checks wait off the UI thread, so a slow server does not freeze the screen,
                        // and on the thread pool, so their waits do not hold up the app's serial
                        // AsyncTasks; the download or the toast follows on the UI thread.
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                            Boolean pdf_exists = false;

                            // Each check gets its own single-thread executor, so future.get can
                            // cap the wait with a timeout.
                            ExecutorService pdf_executor = Executors.newFixedThreadPool(1);

                            Future<Boolean> future_handle = pdf_executor.submit(() -> {
                                Log.v(TAG, "check_pdf_exist URL: " + urlfile);
                                boolean exist = util3.check_pdf_exists(urlfile);
                                return exist;
                            });

                            try {
                                // The check waits here, off the UI thread, for up to 30 s. A
                                // timeout, an interruption or a failed check leaves pdf_exists false
                                // and falls through to the English retry.
                                pdf_exists = future_handle.get(30, TimeUnit.SECONDS); // wait for a maximum of 30s
                            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                                Log.e(TAG, "Exception while obtaining future!");
                            }

                            if (pdf_exists == true) {
                                Log.v(TAG,"PDF exists");
                                // The download goes back to the UI thread because
                                // enano_download_file shows a ProgressDialog and registers a
                                // receiver.
                                runOnUiThread(() -> enano_download_file(getApplicationContext(), urlfile));
                            }
                            else {
                                // fall back to the English report
                                String finalUrlfile = urlfile.replaceAll("-[0-9].pdf", "-1.pdf");
                                Log.v(TAG,"PDF doesn't exist in that lang = " + urlfile + " | new lang = " + finalUrlfile);

                                pdf_exists = false;
                                ExecutorService pdf_executor2 = Executors.newFixedThreadPool(1);

                                Future<Boolean> future_handle2 = pdf_executor2.submit(() -> {
                                    Log.v(TAG, "check_pdf_exist URL: " + finalUrlfile);
                                    boolean exist = util3.check_pdf_exists(finalUrlfile);
                                    return exist;
                                });

                                try {
                                    // A second wait of up to 30 s, so one click can take up to 60 s
                                    // before a download or a toast.
                                    pdf_exists = future_handle2.get(30, TimeUnit.SECONDS); // wait for a maximum of 30s
                                } catch (ExecutionException | InterruptedException | TimeoutException e) {
                                    Log.e(TAG, "Exception while obtaining future!");
                                }

                                if (pdf_exists == true)
                                    runOnUiThread(() -> enano_download_file(getApplicationContext(), finalUrlfile));
                                else
                                    runOnUiThread(() -> Toast.makeText(getApplicationContext(),"Report Doesn't Exist", Toast.LENGTH_SHORT).show());

                            }
                        });
                    }

                    // tblid, datetime, imagefile etc

                    NewsItem newsItem = results.get(position);

                    String strDate = newsItem.get_data(2);
                    String strReport = newsItem.get_data(3);
                    String strPanel = newsItem.get_data(4);

                    // The values saved are display values: the PDF path with its language digit,
                    // the locale-formatted date, and the translated panel text.
                    Session.Put_Value(Session.PREFERENCES.PARM1, strReport);
                    Session.Put_Value(Session.PREFERENCES.PARM2, strDate);
                    Session.Put_Value(Session.PREFERENCES.PARM3, strPanel);

                }
            });

            // invalidateOptionsMenu triggers onPrepareOptionsMenu again, which now shows the graph
            // item.
            bGlucoseGraph = true;
            invalidateOptionsMenu();

        }
        /**
         * Opens a local PDF if some installed app can view PDFs, and only logs otherwise; it
         * returns 0 in both cases.
         */
        public int enano_display_pdffile(String localpdffile) {
            File file;
            String str;
            boolean bpdf;
            Uri localuri;

            str = "enano_display_pdffile called=" + localpdffile;

            Log.v(TAG,str);

            bpdf = isPDFSupported(P4_List_Report.this);

            if (bpdf == true) {
                Log.v(TAG,"PDF supported");
                file = new File(localpdffile);

                // FileProvider.getUriForFile needs this authority to match a declared provider
                // whose paths cover the file, or it throws IllegalArgumentException.
                localuri= FileProvider.getUriForFile(P4_List_Report.this, "enano.kiss.enano.provider", file);

                Log.v(TAG,"localuri=" + localuri + ",localpdffile=" + localpdffile);

                openPDF(P4_List_Report.this, localuri);
            }
            else {
                Log.v(TAG,"PDF not supported");
            }
            return 0;
        }
        /**
         * FLAG_GRANT_READ_URI_PERMISSION lets the chosen viewer read the content URI; setFlags
         * replaces any flags set before.
         */
        public final void openPDF(Context context, Uri uri) {

            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pdfIntent.setDataAndType(uri, "application/pdf");

            Log.v(TAG,"before startActivity");
            context.startActivity(pdfIntent);
        }

        /**
         * Probes with a file URI for a test.pdf that need not exist; only whether some activity
         * resolves ACTION_VIEW for application/pdf affects the answer.
         */
        public boolean isPDFSupported(Context context) {
            File tempFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "test.pdf");
            Intent testIntent = new Intent(Intent.ACTION_VIEW);
            testIntent.setDataAndType(Uri.fromFile(tempFile), "application/pdf");
            PackageManager packageManager = context.getPackageManager();
            List list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
            return list.size() > 0;
        }
        private static final String PDF_MIME_TYPE = "application/pdf";

        public String enano_download_file(final Context context, final String ref) {
            String filename, pdfUrl;

            Log.v(TAG,"enano_download_file called pdfUrl=" + ref);

            pdfUrl = ref;

            if (pdfUrl==null)
                Log.v(TAG,"pdf file is empty");

            if (pdfUrl=="")
                Log.v(TAG,"pdf file is empty2");

            filename = pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1,pdfUrl.length());
            Log.v(TAG,"filename=" + filename);

            if (context == null) {
                Log.e("P4_List_Report", "Context was null");

            }
            final File tempFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), filename);

            final String temppdffile=tempFile + "";
            Log.v(TAG,"after tempFile");
            // A file already downloaded under this name is reused without contacting the server
            // again.
            if (tempFile.exists()) {
                String str = "file already existed" + tempFile;

                Log.v(TAG,str);
                enano_display_pdffile(temppdffile);
                return temppdffile;

            }

            // Stays on screen until the completion receiver dismisses it.
            progress = new ProgressDialog(P4_List_Report.this);

            progress.setMessage("Downloading...");
            progress.setIndeterminate(false);
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setProgress(0);
            progress.show();

            String str = "after progress pdfUrl=" + pdfUrl;
            Log.v(TAG,str);

            final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(pdfUrl));
            Log.v(TAG,"after download");
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, filename);
            Log.v(TAG,"after set");

            final DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Log.v(TAG,"after downloadmanager");

            // Handles the first completion broadcast it receives, unregistering itself first so it
            // runs only once, then looks up that download's status by the id carried in the
            // intent.
            BroadcastReceiver onComplete = new BroadcastReceiver() {
                public void onReceive(Context ctxt, Intent intent) {
                    ctxt.unregisterReceiver(this);

                    progress.dismiss();

                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
                    Cursor c = dm.query(query);

                    // If the id is unknown to DownloadManager the cursor is empty, and neither the
                    // viewer nor a toast appears.
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // Only STATUS_SUCCESSFUL opens the file; every other final status shows
                        // the failure toast.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            Log.v(TAG,"xxx-file downloaded successfully");
                            enano_display_pdffile(temppdffile);

                        } else {
                            String str = "xxx-file downloaded unsuccessfully status=" + Integer.toString(status);
                            Log.v(TAG,str);

                            String message = getResources().getString(R.string.menulist_p4_list_report);

                            Toast.makeText(getApplicationContext(),"Download File Failed",Toast.LENGTH_SHORT).show();

                        }
                    }
                    c.close();

                }
            };
            Log.v(TAG,"after broad");
            // Registered before the download is queued, so an early completion is not missed.
            context.registerReceiver(onComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            // The id returned by enqueue is not kept; the receiver relies on the id in the
            // broadcast instead.
            dm.enqueue(request);
            return temppdffile;
        }
        /**
         * Sets the dialog's bar to values[0]; progress must already exist, so this works only
         * after enano_download_file has created the dialog.
         */
        protected void onProgressUpdate(Integer... values) {

            Log.v(TAG,"You are in progress update ... " + values[0]);

            progress.setProgress(values[0]);
        }
    }
}
