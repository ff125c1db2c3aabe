/*
 * Fetches the signed-in user's salivary glucose records from a server and shows them as a
 * scrollable list. onCreate reads the unit preference from Session, sets up the toolbar and header
 * label, then starts Download_Record. In the background that task checks the network, sends the
 * getallmessages command, validates the pipe-separated reply and passes its payload to
 * kiss_getListData. That method fills NewsItem rows and four parallel string lists. On the UI
 * thread onPostExecute either shows an alert for the error code or attaches CustomListAdapter,
 * wires row taps to a detail screen and reveals the graph menu item, which hands the date and
 * salivary lists to a graph screen.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.bumptech.glide.Glide;
import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;
import com.jalrera.kiss.view10.util.util3;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Kiss_Record_Old extends AppCompatActivity {

    /**
     * Log tag shared by the activity and its inner classes.
     */
    private String TAG = "morgan - Kiss_Record";
    ListView remote_list_view;
    private TextView blood_glucose;
    private String blood_unit;
    /**
     * True only when the stored MGDL preference is "1" or "true"; it changes nothing but the unit
     * label in the header.
     */
    private boolean b_mgdl;

    /**
     * Four parallel lists appended in the same loop pass of kiss_getListData, so index i in each
     * belongs to the same record; nothing here clears them, so a second parse would append after
     * the old entries.
     */
    private ArrayList<String> comment_array;
    private ArrayList<String> date_array;
    private ArrayList<String> glucose_array;
    private ArrayList<String> blood_array;

    /**
     * Rows backing the list adapter and looked up by position when a row is tapped; doInBackground
     * replaces it with a fresh list before parsing.
     */
    private ArrayList<NewsItem> results;
    private ListAdapter adapter;
    /**
     * Kept so onDestroy can cancel a download still running when the screen goes away.
     */
    AsyncTask async_download_record;
    /**
     * Drives the visibility of the graph menu item in onPrepareOptionsMenu; stays false until a
     * download has finished.
     */
    private boolean bGlucoseGraph;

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
        // The lists are created before anything else so they already exist when the download task
        // starts appending to them.
        comment_array = new ArrayList<>();
        date_array = new ArrayList<>();
        glucose_array = new ArrayList<>();
        blood_array = new ArrayList<>();

        Log.v(TAG, "oncreate called");
        results = new ArrayList<>();

        super.onCreate(savedInstanceState);

        // Session must be opened before Get_Value is used; a missing preference comes back as
        // null, which the check below treats as mmol.
        Session.open(this);
        String sval;
        sval = Session.Get_Value(Session.PREFERENCES.MGDL);
        // Example: "1" or "true" selects mg/dL, while "0", "false" or null select mmol.
        if (sval != null &&  (sval.equals("1") || sval.equals("true"))) {
            b_mgdl = true;
        } else {
            b_mgdl = false;
        }

        Log.v(TAG, "1 onCreate");
        if (b_mgdl) {
            blood_unit = getString(R.string.label_unit_mgdl);
        } else {
            blood_unit = getString(R.string.label_unit_mmol);
        }

        String blood_glucose_label = getString(R.string.label_general_blood_glucose);

        Log.v(TAG, "2 onCreate");
        // Hides the graph menu item until a download has finished.
        bGlucoseGraph = false;
        setContentView(R.layout.kiss_list_remote);

        Log.v(TAG, "21 onCreate");
            Toolbar toolbar = findViewById(R.id.toolbar_others);
            setSupportActionBar(toolbar);

            // getSupportActionBar can return null, so the Up button is set only when a bar exists.
            final ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));
            }

        Log.v(TAG, "22 onCreate");

        blood_glucose = findViewById(R.id.blood_glucose);
        // Header reads as the glucose label followed by the unit in brackets, e.g. label plus " ("
        // plus the mg/dL unit string plus ")".
        blood_glucose.setText(blood_glucose_label + " (" + blood_unit + ")");

        remote_list_view = findViewById(R.id.list_view_remote);
        // No parameters are passed; doInBackground reads everything it needs from Session.
        async_download_record =  new Download_Record().execute();

        Log.v(TAG, "4 onCreate");
    }

    private int generateData() {
        DateFormat formatter ;
        int data_len = glucose_array.size();
        Double[] data1 = new Double[data_len];
        formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        Date parsed_date;
        double val;
        if (data_len != date_array.size()) {
            return 1;
        }
        for (int i = data_len - 1; i >= 0; i--) {
            try {
                parsed_date = formatter.parse(date_array.get(i));
                val = Double.parseDouble(glucose_array.get(i));
                Log.v(TAG, parsed_date+":"+val);
                data1[i] = (val);
            } catch (Exception e){
                Log.e(TAG, "Unable to parse data"+e.toString());
            }
        }
        return 1;
    }

    // Records are separated by '^', fields within a record by '~' (datetime~salivary~comment)
    private ArrayList kiss_getListData(String str) {

        if (str == null) {
            return results;
        }

        // The separators are regex metacharacters, hence the escapes; String.split drops trailing
        // empty strings, so a payload ending in '^' adds no extra record.
        String[] x1_arr = str.split("\\^");
        String x2 = "";
        // Verbose logging of the first record happens only at level 2 or above.
        if (util2.verbose > 1) {
            x2 = "x1_arr =" + x1_arr[0];
            Log.v(TAG, x2);
        }

        int len1 = x1_arr.length;
        Log.v(TAG, "len1="+len1);
        String str2 = "";
        int lenx = 0;

        for (int i =0; i < len1; i++) {
            NewsItem nw = new NewsItem();
            str = x1_arr[i];
            str2 = str.trim();
            Log.v(TAG, "i="+i+",element="+str2);
            // lenx is only logged; the real field count comes from x2_arr below.
            lenx = str2.split("\\~").length;
            Log.v(TAG, "lenx="+lenx);
            Log.v(TAG, "str2 is:"+str2);
            String[] x2_arr = str2.split("\\~");
            int lenz = x2_arr.length;
            String saliva;
            String blood;
            String datetime;
            String comment;
            datetime = "";

            if (lenz > 0) {
                datetime = x2_arr[0];
            } else {
                Log.v(TAG, "Something went wrong with the string parsing datetime");
                datetime = "";
            }
            Log.v(TAG, "after datetime="+datetime);

            // A record with fewer than two fields gets "-" as its salivary value, which the
            // adapter later shows with the invalid icon.
            if (lenz > 1) {
                saliva = x2_arr[1];
                if (saliva == null) {
                    saliva = "-";
                }
            } else {
                Log.v(TAG, "Something went wrong with the string parsing salivary");
                saliva = "-";
            }

            Log.v(TAG, "after salivary="+saliva);

            // The payload has no blood field, so every row shows "-".
            blood = "-";

            if (lenz > 2) {
                comment = x2_arr[2];
            } else {
                comment = "";
            }
            Log.v(TAG, "after comment="+comment);

            Log.v(TAG, "datetime="+datetime+",saliva="+saliva+",blood="+blood+",comment="+comment);

            Log.v(TAG, "before 2");
            nw.put_data(NewsItem.DATETIME, datetime);
            nw.put_data(NewsItem.SALIVARY, saliva);
            nw.put_data(NewsItem.BLOOD, blood);
            nw.put_data(NewsItem.COMMENT, comment);
            Log.v(TAG, "before 3");
            // The row goes into results and its fields into the parallel lists in the same order,
            // keeping list position and array index aligned.
            results.add(nw);
            Log.v(TAG, "before 4");
            glucose_array.add(saliva);
            blood_array.add(blood);
            date_array.add(datetime);
            comment_array.add(comment);
            Log.v(TAG, "before loop");
        }
        return results;
    }

    @Override
    protected void onDestroy() {
        // cancel(true) may interrupt the background thread; a cancelled AsyncTask skips
        // onPostExecute, so no views of the destroyed activity are touched.
        if (async_download_record != null)
            async_download_record.cancel(true);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_kiss_record, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        MenuItem item;

        // If the menu has no graph item, findItem returns null and setVisible throws; the catch
        // logs it and the menu still shows.
        try {
            item = menu.findItem(R.id.menu_glucose_graph);
            item.setVisible(bGlucoseGraph);
        } catch (Exception e) {
            Log.e(TAG, "error on preparing options menu"+bGlucoseGraph);
        }


        return true;
    }

    // handles the Up button and the toolbar menu items
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every id, including ones not handled below.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes to the parent activity declared for this one in the manifest.
                NavUtils.navigateUpFromSameTask(this);
                break;

            case R.id.menu_help:
                Intent k_help_more = new Intent(getApplicationContext(), Kiss_Help_More.class);
                // The help screen picks its page from the "help_page" extra.
                k_help_more.putExtra("help_page", "View Record");
                startActivity(k_help_more);
                break;
            case R.id.menu_glucose_graph:
                Intent k_rec_graph = new Intent(getApplicationContext(), Kiss_Record_Graph.class);
                // Both lists are ArrayList<String>, which is Serializable, and are sent in parse
                // order so the graph can pair date i with value i.
                k_rec_graph.putExtra("date_string_array", date_array); //array of dates
                k_rec_graph.putExtra("glucose_array", glucose_array); //array of salivary values

                startActivity(k_rec_graph);
                break;
        }
        return true;
    }

    /**
     * Result codes passed to onPostExecute: "0" success, "1" null reply or EMPTY status, "2" no
     * network, "3" malformed or unexpected reply.
     */
    private class Download_Record extends AsyncTask<String, Void, String> {

        ProgressBar progressBar;

        Download_Record() {
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //show a progress bar
            progressBar = findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);

        }


        @Override
        protected String doInBackground(String... params) {
            // A positive return is treated as no network, and the task stops before any request.
            if (util3.enano_check_all_network(Kiss_Record_Old.this) > 0) {
                Log.e(TAG, "No Network Available");
                return "2";
            }

            Log.v(TAG, "Before download");
            String fName = "https://" + Session.Get_Value(Session.PREFERENCES.URL) + "/kiss/ios-command.php";
            String mCmd = "getallmessages";
            String params1 = Session.Get_Value(Session.PREFERENCES.USERNAME);
            String params2 = Session.Get_Value(Session.PREFERENCES.PASSWORD);
            // Sends the command with the stored username and password; a null reply counts as
            // failure code "1".
            String str = util2.enano_execute_cmd(fName, mCmd, params1, params2, getApplicationContext());

            if (str == null) {
                Log.v(TAG, "Error|str was null");
                return "1";
            }
            Log.v(TAG, "result str is:"+str);
            // Expected reply: at least three '|' parts, with status at index 1 and payload at
            // index 2. Example: "x|OK|t1~85~c" gives status OK and payload "t1~85~c", while
            // "x|EMPTY|y" gives code "1".
            String [] res_arr = str.split("\\|");
            int arr_len = res_arr.length;

            if (arr_len < 3) {
                Log.v(TAG, "Result has invalid count");
                return "3";
            } else if (res_arr[1].isEmpty()){
                Log.v(TAG, "Result has invalid result");
                return "3";
            }
            str = res_arr[1];
            if (str.equals("EMPTY")) {
                Log.v(TAG, "EMPTY");
                return "1";
            } else if (str.equals("OK")) {
                //success
                str = res_arr[2];
            } else {
                Log.v(TAG, "2 After download header="+str);
                return "3"; //some invalid return
            }

            // The adapter is built here with the parsed list, so onPostExecute only has to attach
            // it.
            results = new ArrayList<>();
            results = kiss_getListData(str);
            Log.v(TAG, "after kiss_getlistdata");

            adapter = new CustomListAdapter(Kiss_Record_Old.this, results);

            Log.v(TAG, "1 After download");
            return "0";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Fades the bar out over 500 ms and removes it from layout once the fade ends.
            progressBar.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressBar.setVisibility(View.GONE);
                }
            });


            Log.v(TAG, "onPost download_msg="+result);

            int err = 0; //no error
            int err_id;

            // Maps the string code to an int; "0" or any unknown string ends as 0, which means
            // success.
            err = result.equals("1")? 1: 0;
            err = result.equals("2")? 2: err;
            err = result.equals("3")? 3: err;

            // show alert message
            if (err > 0) {
                String sval1, sval2, sval3;
                sval1 = getResources().getString(R.string.menulist_kiss_list_record);
                // Code 3 and any other nonzero value share the generic incorrect-response message.
                switch (err) {
                    case 1: //EMPTY
                        sval2 = getResources().getString(R.string.error_no_record);
                        break;
                    case 2: //2. No Network
                        sval2 = getResources().getString(R.string.error_no_network);
                        break;
                    case 3: //invalid response
                    default: //Others as generic incorrect response
                        sval2 = getResources().getString(R.string.error_response_incorrect);
                        break;
                }
                Kiss_Alert alert = new Kiss_Alert();
                alert.showAlertDialog(Kiss_Record_Old.this, sval1, sval2,1);
            } else {
                remote_list_view.setAdapter(adapter);

            }

            // The listener is set even after an error; with no rows there are no positions to tap.
            remote_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String msg2 = "Kiss_Record: onItemClick: position=" + position;
                    Log.v(TAG, msg2);

                    Log.v("Kiss_Record", "position:" + position);

                    // Position indexes results directly, matching the order the adapter displays.
                    NewsItem nw = results.get(position);

                    final String msg_datetime = nw.get_data(NewsItem.DATETIME);
                    final String msg_salivary = nw.get_data(NewsItem.SALIVARY);
                    final String msg_blood = nw.get_data(NewsItem.BLOOD);
                    final String msg_comment = nw.get_data(NewsItem.COMMENT);

                    Intent k_rec_detail = new Intent(getApplicationContext(), Kiss_Record_Detail.class);
                    k_rec_detail.putExtra("datetime", msg_datetime);
                    k_rec_detail.putExtra("salivary", msg_salivary);
                    k_rec_detail.putExtra("comment", msg_comment);
                    startActivity(k_rec_detail);

                }
            });

            // Set even when an error occurred; invalidateOptionsMenu makes onPrepareOptionsMenu
            // run again and show the graph item.
            bGlucoseGraph = true;
            invalidateOptionsMenu();
        }
    }


    /**
     * Renders each NewsItem row, reusing recycled row views through a ViewHolder stored in the
     * view's tag.
     */
    private class CustomListAdapter extends BaseAdapter {

        private ArrayList listData;
        private LayoutInflater layoutInflater;

        CustomListAdapter(Context aContext, ArrayList aModel) {
            this.listData = aModel;
            layoutInflater = LayoutInflater.from(aContext);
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
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Log.v(TAG, "Before getview");

            // Inflation and findViewById run only for a new row; recycled rows take their cached
            // views from the tag.
            if(convertView == null){
                convertView = layoutInflater.inflate(R.layout.kiss_list_remote_row, parent, false);
                holder = new ViewHolder();
                holder.datetime_view = convertView.findViewById(R.id.datetime);
                holder.salivary_view = convertView.findViewById(R.id.salivary);
                holder.blood_view = convertView.findViewById(R.id.blood);
                holder.comment_view = convertView.findViewById(R.id.comment);
                holder.image_view = convertView.findViewById(R.id.img);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            NewsItem nw = (NewsItem)listData.get(position);

            String datetime = nw.get_data(NewsItem.DATETIME);
            String salivary = nw.get_data(NewsItem.SALIVARY);
            String blood = nw.get_data(NewsItem.BLOOD);
            String comment = nw.get_data(NewsItem.COMMENT);

            holder.datetime_view.setText(datetime);
            holder.salivary_view.setText(salivary);
            holder.blood_view.setText(blood);
            holder.comment_view.setText(comment);
            float gt_val = 0;
            String gt_str;


            if (salivary == "-") {
                salivary = "0";
            }
            gt_str = salivary;

            // Text that is not a number, such as "-", throws and leaves the value at 0, which
            // leads to the invalid icon below.
            try {
                gt_val = Float.valueOf(gt_str);
            }  catch (NumberFormatException nfe)
            {
                if (util2.verbose > 1) {
                    String nfstr = "parse value is not valid : " + nfe;
                    Log.v(TAG, nfstr);
                }
                gt_val = 0;
            }

            Log.v(TAG, "salivary value="+gt_val);

            // A value of -1 replaces both the salivary and blood text with the invalid label.
            if (gt_val == -1) {
                holder.salivary_view.setText(R.string.label_general_invalid);
                holder.blood_view.setText(R.string.label_general_invalid);
            }
            // Ranges: above 0 up to 100 is normal, above 100 up to 200 is high, above 200 is very
            // high, and 0 or below (or NaN) is invalid. Example: 45 shows the lowest label with
            // the normal icon; 150 shows the high icon.
            if (gt_val > 0 && gt_val <= 100 ) { //normal
                if (gt_val <= 50) {
                    holder.salivary_view.setText(getString(R.string.label_kt4_saliva_glucose_lowest));
                }
                // Every branch loads an image, so a recycled row never keeps the previous row's
                // icon.
                Glide.with(Kiss_Record_Old.this)
                        .load(R.drawable.normal)
                        .into(holder.image_view);

            } else if (gt_val > 100 && gt_val <= 200) { //higher
                Glide.with(Kiss_Record_Old.this)
                        .load(R.drawable.high)
                        .into(holder.image_view);
            } else if (gt_val > 200) { //very high
                Glide.with(Kiss_Record_Old.this)
                        .load(R.drawable.veryhigh)
                        .into(holder.image_view);
            } else { // <= 0
                Glide.with(Kiss_Record_Old.this)
                        .load(R.drawable.invalid)
                        .into(holder.image_view);
            }

            return convertView;
        }

        /**
         * Caches the five child views of one row so rebinding skips the lookups.
         */
        class ViewHolder {
            TextView datetime_view;
            TextView salivary_view;
            TextView blood_view;
            TextView comment_view;
            ImageView image_view;
        }
    }

    /**
     * One parsed record with its fields addressed by the int keys below; put_data ignores unknown
     * keys, and get_data returns null for them.
     */
    private class NewsItem {
        static final int TBLID = 1;
        static final int DATETIME = 2;
        static final int SALIVARY = 3;
        static final int BLOOD = 4;
        static final int COMMENT = 5;

        private String tblid;
        private String datetime;
        private String salivary;
        private String blood;
        private String comment;

        void put_data(int idx, String sval) {
            switch (idx) {
                case TBLID:
                    tblid = sval;
                    break;
                case DATETIME:
                    datetime = sval;
                    break;
                case SALIVARY:
                    salivary = sval;
                    break;
                case BLOOD:
                    blood = sval;
                    break;
                case COMMENT:
                    comment = sval;
                    break;
            }

        }
        private String get_data(int idx) {
            switch (idx) {
                case TBLID:
                    return tblid;
                case DATETIME:
                    return datetime;
                case SALIVARY:
                    return salivary;
                case BLOOD:
                    return blood;
                case COMMENT:
                    return comment;
            }
            return null;

        }


    }

}
