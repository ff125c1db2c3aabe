/*
 * Shows the user's latest vital and history records, fetched from a server, as a list. onCreate
 * reads the unit preference, sets up the toolbar and starts Download_Record. In the background,
 * that task checks the network and sends the "p4_get_vital_latest" command with the stored
 * credentials. It splits the '|'-separated reply and parses the data field into NewsItem rows
 * through kiss_getListData. It also builds the adapter off the UI thread. onPostExecute turns the
 * status string into a toast, fades the progress bar, attaches the adapter and a click listener,
 * and then sets bGlucoseGraph so the next menu preparation shows the graph item.
 */
package com.jalrera.kiss.view10;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.bumptech.glide.Glide;
import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;
import com.jalrera.kiss.view10.util.util3;

import java.util.ArrayList;

public class P4_List_Vital extends AppCompatActivity {
    private String TAG = "jordan-P4 List Vital";

    /**
     * Filled together with value_array and date_array by kiss_getListData, one entry per parsed
     * row, so the same index refers to the same row in all three.
     */
    private ArrayList<String> testname_array ;
    private ArrayList<String> value_array;

    private ArrayList<String> outofrange_array;
    private ArrayList<String> date_array;

    /**
     * Holds the rows the list shows. kiss_getListData appends to this field and returns it, so the
     * adapter and the click listener index the same list by position.
     */
    private ArrayList<NewsItem> results;

    private ArrayList<String> id_array;

    /**
     * Assigned only when the reply status is OK. Otherwise it keeps its earlier value, which is
     * null on the first download.
     */
    private ListAdapter adapter;

    ListView remote_list_view;
    /**
     * Kept so onDestroy can cancel a download that is still running.
     */
    AsyncTask async_download_record;

    /**
     * False until a download completes. onPrepareOptionsMenu uses it as the visibility of the
     * glucose graph item.
     */
    private boolean bGlucoseGraph;

    /**
     * True only when the MGDL preference is "1" or "true". It picks which unit label goes into
     * blood_unit.
     */
    private boolean b_mgdl;
    private String blood_unit;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        outofrange_array = new ArrayList<String>();

        date_array = new ArrayList<>();
        testname_array = new ArrayList<>();
        value_array = new ArrayList<>();

        Log.v(TAG, "oncreate called");

        results = new ArrayList<NewsItem>();

        super.onCreate(savedInstanceState);
        // Opens the Session store before the Get_Value calls here and in the download task read
        // from it.
        Session.open(this);

        // A missing preference (null) or any other string gives false, and so the mmol label.
        String temp = Session.Get_Value(Session.PREFERENCES.MGDL);
        if (temp != null) {
            b_mgdl = (temp.equals("1") || temp.equals("true"))? true: false;
        } else {
            b_mgdl = false;
        }

        Log.v(TAG, "Result has invalid 1");

        if (b_mgdl) blood_unit = getString(R.string.label_unit_mgdl);
        else        blood_unit = getString(R.string.label_unit_mmol);

        String blood_glucose = getString(R.string.label_general_blood_glucose);
        bGlucoseGraph = false;

        // Must come before the findViewById calls for the toolbar and list here, and for the
        // progress bar in onPreExecute.
        setContentView(R.layout.p4_list_vital);

        Toolbar toolbar = findViewById(R.id.toolbar_others);
        setSupportActionBar(toolbar);

        Log.v(TAG, "Result has invalid 2");

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));
        }

        remote_list_view = findViewById(R.id.list_view_remote);

        Log.v(TAG, "Result has invalid 3");

        // Started last, so remote_list_view is already set when onPostExecute attaches the adapter
        // to it.
        async_download_record = new Download_Record().execute();

    }

    /**
     * Returns a status string to onPostExecute: "OK" on success, "1" for an empty record, "2" for
     * no network, "3" for a bad or failed reply, and "Error" for a reply with too few fields.
     */
    private class Download_Record extends AsyncTask<String, Void, String> {

        ProgressBar progressBar;
        /**
         * Stays 0 on success; onPostExecute sets it to 1, 2 or 3 from the matching status string.
         */
        int download_error=0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread, so the bar shows before the background work starts.
            progressBar = findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            // Any positive result from the network check counts as no connection and ends the task
            // with "2".
            int perm = util3.enano_check_all_network(P4_List_Vital.this);
            if (perm > 0) {
                Log.v(TAG, "No Network Available");
                return "2";
            }

            String URL = Session.Get_Value(Session.PREFERENCES.URL);

            Log.v(TAG, "url: " + URL);
            // The stored host is put between the https scheme and the fixed command path.
            String strurl = "https://" + URL + "/u-emr/emr-command.php";

            String result_str = util2.enano_execute_cmd(strurl, "p4_get_vital_latest", Session.Get_Value(Session.PREFERENCES.USERNAME), Session.Get_Value(Session.PREFERENCES.PASSWORD), getApplicationContext());
            // A null reply from the command call is treated like an incorrect response.
            if (result_str == null) return "3";

            Log.v(TAG, "result str is:" + result_str);
            // The reply is '|'-separated: field 1 is the status and field 2 the data. Java's split
            // drops trailing empty strings, so "x|OK|" gives only two fields and returns "Error".
            String[] sp = result_str.split("\\|");
            if (sp.length < 3) {
                Log.v(TAG, "Result has invalid count");
                return "Error";
            } else {

                String result_msg = sp[1];

                if (result_msg.isEmpty()) {
                    Log.v(TAG, "Result has invalid result");
                    return "3";
                }

                String result_msg2 = sp[2]; //data

                // "Error" or any unrecognized status maps to "3". "EMPTY" maps to "1", meaning no
                // record.
                if (result_msg.equals("Error")) return "3";
                else if (result_msg.equals("EMPTY")) {

                    Log.v(TAG, "result_msg=EMPTY");
                    return "1";

                } else if (result_msg.equals("OK")) {
                    // Starts a fresh list so rows from an earlier parse are not kept. The call
                    // below appends to this list and returns it.
                    results = new ArrayList<NewsItem>();
                    results = kiss_getListData(result_msg2);
                    Log.v(TAG, "testname results=" + testname_array);
                    Log.v(TAG, "datetime results=" + date_array);

                    if (util2.verbose > -1) {

                        Log.v(TAG, "after getListData");
                    }

                    // Built here in the background and attached to the list view in onPostExecute
                    // on the UI thread.
                    adapter = new CustomListAdapter(P4_List_Vital.this, results);

                    return "OK";
                }
                else
                    return "3";
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {

            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.v(TAG, "download_error=" + download_error);

            // The "Error" string matches none of these checks, so download_error stays 0 and no
            // toast is shown for it.
            if (result.equals("1")) {
                // no record
                download_error = 1;
            }

            if (result.equals("2")) {
                // no internet
                download_error = 2;
            }

            if (result.equals("3")) {
                // incorrect response
                download_error = 3;
            }

            if (download_error > 0) {
                String title = getResources().getString(R.string.menulist_p4_list_vital);
                int id=0;
                // 3 and any other value show the incorrect-response message.
                switch (download_error) {
                    case 1:
                        id = R.string.error_no_record;
                        break;
                    case 2:
                        id = R.string.error_no_network;
                        break;
                    default:
                        id = R.string.error_response_incorrect;
                }
                title = getResources().getString(id);
                Toast.makeText(getApplicationContext(), id, Toast.LENGTH_SHORT).show();
            }

            Log.v(TAG, "before progressbar animate");

            View view = progressBar;
            // Fades the bar out over 500 ms, then sets it GONE so it no longer takes layout space.
            view.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressBar.setVisibility(View.GONE);
                }
            });

            remote_list_view.setAdapter(adapter);
            remote_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes results, the same list the adapter was built from.
                    NewsItem newsItem = results.get(position);

                    String datetime = newsItem.get_data(2);
                    String detail = newsItem.get_data(3);
                    String value = newsItem.get_data(4);

                    // Saves the tapped row's datetime and value into the Session values PARM2 and
                    // PARM3.
                    Session.Put_Value(Session.PREFERENCES.PARM2, datetime);
                    Session.Put_Value(Session.PREFERENCES.PARM3, value);
                }
            });

            // Set whatever the status was, so the graph item appears after any download that
            // reaches onPostExecute.
            bGlucoseGraph = true;
            invalidateOptionsMenu(); // ITEM TO MAKE VISIBLE GLUCOSE GRAPH ITEM
        }
    }


    /**
     * One list row. Its fields are addressed by numeric id: 1 tblid, 2 datetime, 3 testname, 4
     * value, 5 comment. put_data and get_data use the same numbering.
     */
    private class NewsItem {

        private String tblid, testname, datetime, value, comment;

        /**
         * Ids outside 1–5 are ignored and leave the row unchanged.
         */
        void put_data(int data_id, String data) {
            switch (data_id) {
                case 1:
                    tblid = data;
                    break;
                case 2:
                    datetime = data;
                    break;
                case 3:
                    testname = data;
                    break;
                case 4:
                    value = data;
                    break;
                case 5:
                    comment = data;
                    break;
            }
        }

        /**
         * Returns null for an unknown id or a field never set. The parser never sets id 1, so
         * get_data(1) is null for parsed rows.
         */
        private String get_data(int data_id) {
            String ret_data = null;
            switch (data_id) {
                case 1:
                    ret_data = tblid;
                    break;
                case 2:
                    ret_data = datetime;
                    break;
                case 3:
                    ret_data = testname;
                    break;
                case 4:
                    ret_data = value;
                    break;
                case 5:
                    ret_data = comment;
                    break;
            }
            return ret_data;
        }

    }

    // Entries are separated by '^', each entry is "header~value"; the last datetime seen applies to the following entries
    private ArrayList kiss_getListData(String result_msg) {

        // With null input, the current results list is returned unchanged.
        if (result_msg==null) return results;

        String[] x1_arr = result_msg.split("\\^");

        if (util2.verbose>1) {
            String msg = "x1_arr =" + x1_arr[0];
            Log.v(TAG, msg);
        }

        int len1 = x1_arr.length;
        Log.v(TAG, "len1=" + len1);
        String str2;

        String x1_datetime, x1_testname, x1_value;

        x1_datetime = x1_testname = x1_value = "";

        // Example: "datetime~D1^allergy~A^hx~H" yields two rows, (D1, allergy, A) and (D1, hx, H).
        // The datetime segment only updates x1_datetime and adds no row.
        for (int i1 = 0; i1 < len1; i1++) {

            NewsItem newsData = new NewsItem();

            str2 = x1_arr[i1];
            Log.v(TAG, "i=" + i1 + ",str2=" + str2);

            // Empty segments, such as the one between "^^", are skipped.
            if (!str2.isEmpty()) {

                String[] x2_arr = str2.split("\\~");
                int len2 = x2_arr.length;

                Log.v(TAG, "x2_len=" + len2);

                String x1, y1;
                // Segments with no '~', or with an empty value such as "allergy~", split into a
                // single element and add no row.
                if (len2 >= 2) {
                    x1 = x2_arr[0]; // header
                    y1 = x2_arr[1]; // value

                    Log.v(TAG, "header=" + x1 + " ,y1=" + y1);

                    if (x1.equals("datetime"))
                        x1_datetime = y1;
                    else {
                        // An unrecognized header still adds a row, labelled "unknown". x1_value is
                        // not reset, so in "allergy~A^foo~B" the second row is ("unknown", "A").
                        x1_testname  = "unknown";
                        if (x1.equals("allergy"))   {x1_value = y1; x1_testname = "allergy";    }
                        if (x1.equals("disease"))   {x1_value = y1; x1_testname = "disease";    }
                        if (x1.equals("lifestyle")) {x1_value = y1; x1_testname = "lifestyle";  }
                        if (x1.equals("medication")){x1_value = y1; x1_testname = "medication"; }

                        Log.v(TAG, "datetime" + x1_datetime + "testname=" + x1_testname + ",value=" + x1_value);

                        // Checked after the log line, so for "hx" the log shows "unknown" and the
                        // previous value, while the row gets "hx" and the new value.
                        if (x1.equals("hx")) {x1_value = y1;x1_testname="hx";}

                        newsData.put_data(2, x1_datetime);
                        newsData.put_data(3, x1_testname);
                        newsData.put_data(4, x1_value);
                        // The comment field is always stored as an empty string.
                        newsData.put_data(5, "");
                        results.add(newsData);

                        testname_array.add(x1_testname);
                        value_array.add(x1_value);
                        date_array.add(x1_datetime);
                    }
                }
            }
        }

        return results;
    }
    /**
     * Adapts the row list to the ListView. Each item's id is just its position.
     */
    private class CustomListAdapter extends BaseAdapter {

        private ArrayList listData;

        private LayoutInflater layoutInflater;

        CustomListAdapter(Context context, ArrayList listData) {
            this.listData = listData;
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
            ViewHolder holder;

            Log.v(TAG,"inside getview");

            // A new row is inflated only when no recycled view is offered. The looked-up child
            // views are cached in the tag, so recycled rows skip the findViewById calls.
            if (convertView == null) {

                convertView = layoutInflater.inflate(R.layout.p4_list_vital_row, parent, false);

                holder = new ViewHolder();

                Log.v(TAG,"2 inside getview");

                holder.datetime_view = convertView.findViewById(R.id.datetime);

                Log.v(TAG,"3 inside getview");

                holder.testname_view = convertView.findViewById(R.id.testname);
                Log.v(TAG,"4 inside getview");
                holder.value_view = convertView.findViewById(R.id.value);
                Log.v(TAG,"5 inside getview");

                holder.image_view = convertView.findViewById(R.id.img);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The cast is needed because listData is a raw ArrayList.
            NewsItem newsItem = (NewsItem) listData.get(position);

            String x_tblid = newsItem.get_data(1);
            String x_datetime = newsItem.get_data(2);
            String x_testname = newsItem.get_data(3);
            String x_value = newsItem.get_data(4);
            String x_comment = newsItem.get_data(5);

            Log.v(TAG, "datetime=" + x_datetime + ",testname=" + x_testname + ",value=" + x_value);


            holder.datetime_view.setText(x_datetime);
            holder.testname_view.setText(x_testname);
            holder.value_view.setText(x_value);


            // Every row gets the same "normal" drawable whatever its value.
            Glide.with(P4_List_Vital.this).load(R.drawable.normal).into(holder.image_view);

            Log.v(TAG,"return");

            return convertView;
        }


        class ViewHolder {
            TextView datetime_view;
            TextView testname_view;
            TextView value_view;
            ImageView image_view;
        }
    }


    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the background work. A cancelled AsyncTask does not run
        // onPostExecute, so the views are not touched after destruction.
        if (async_download_record != null)
            async_download_record.cancel(true);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_others, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        try {
            // The try block catches the exception thrown when the inflated menu has no graph item
            // and findItem returns null.
            menu.findItem(R.id.menu_glucose_graph).setVisible(bGlucoseGraph);
        } catch(Exception Ex) {
            Log.e(TAG, "error on preparing options menu" + bGlucoseGraph);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Items that match no case still return true and are treated as handled.
        switch (id) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.menulist_p4_main:
                startActivity(new Intent(this, P4_Main.class));
                return true;
            case R.id.menulist_kt4_main:
                startActivity(new Intent(this, KT4_Main.class));
                return true;
            case R.id.menulist_sys_main:
                startActivity(new Intent(this, SYS_Main.class));
                return true;
            case R.id.menulist_emr_main:
                startActivity(new Intent(this, EMR_Main.class));
                return true;
        }

        return true;
    }

    private int generateData() {
        return 0;
    }

}
