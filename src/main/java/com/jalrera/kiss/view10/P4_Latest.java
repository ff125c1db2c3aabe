/*
 * Shows the latest records from the server in a list, fetched on a background task that onCreate
 * starts. Download_Record checks the network, sends the "p4_get_latest" command with the Session
 * URL and credentials, and splits the reply. kiss_getListData turns the record text into NewsItem
 * rows, appending them to results and to the parallel date, glucose and blood lists. onPostExecute
 * turns the task's digit result code into a toast when needed, fades the progress bar and attaches
 * the adapter. It then makes a row click copy that row's fields into Session and reveals the graph
 * menu item.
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
import android.view.MenuInflater;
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

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;
import com.jalrera.kiss.view10.util.util3;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class P4_Latest extends AppCompatActivity {

    private String TAG = "patrick - P4 Latest";
    private TextView blood_glucose;
    ListView remote_list_view;

    private boolean b_mgdl; // false for mmol, true for mgdl

    private String blood_unit;

    /**
     * Read by onPrepareOptionsMenu to show or hide the graph menu item; false until the download
     * task finishes, whatever its outcome.
     */
    private boolean bGlucoseGraph;
    private ArrayList<String> id_array;
    /**
     * date_array, glucose_array and blood_array are appended together in kiss_getListData, one
     * entry per parsed record, so the same index in each refers to the same record.
     */
    private ArrayList<String> date_array;
    private ArrayList<String> glucose_array;
    private ArrayList<String> blood_array;

    /**
     * Rows shown by the list; the adapter and the click listener both read this same list, so a
     * list position is also an index into it.
     */
    private ArrayList<NewsItem> results;

    /**
     * One parsed record whose five string fields are addressed by number: 1 id, 2 date/time, 3
     * salivary value, 4 blood value, 5 comment.
     */
    private class NewsItem{
        private String tblid;
        private String comment;
        private String datetime;
        private String salivary;
        private String blood;

        /**
         * Any code outside 1 to 5 leaves the item unchanged.
         */
        void put_data(int what, String value)
        {
            switch (what) {
                case 1:
                    tblid = value;
                    break;
                case 2:
                    datetime = value;
                    break;
                case 3:
                    salivary = value;
                    break;
                case 4:
                    blood = value;
                    break;
                case 5:
                    comment = value;
                    break;
            }
        }

        /**
         * Returns null for a code outside 1 to 5 or for a field never set; kiss_getListData never
         * sets code 1, so the id always reads null here.
         */
        private String get_data(int what)
        {
            String value = null;
            switch (what) {
                case 1:
                    value = tblid;
                    break;
                case 2:
                    value = datetime;
                    break;
                case 3:
                    value = salivary;
                    break;
                case 4:
                    value = blood;
                    break;
                case 5:
                    value = comment;
                    break;
            }
            return value;
        }
    }
    /**
     * Kept so onDestroy can cancel the download when the activity goes away.
     */
    AsyncTask async_download_record;
    /**
     * Built on the background thread in doInBackground and attached to the list in onPostExecute;
     * stays null until a reply with status OK arrives.
     */
    private ListAdapter adapter;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Cancelling with interrupt also means AsyncTask will not run onPostExecute, so the
        // finished task never touches the views of a destroyed activity.
        if (async_download_record != null)
            async_download_record.cancel(true);
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The lists are created before the task starts because kiss_getListData appends to them
        // and getView reads results.
        id_array = new ArrayList<>();
        date_array = new ArrayList<>();
        glucose_array = new ArrayList<>();
        blood_array = new ArrayList<String>();
        Log.v(TAG, "oncreate called");
        results = new ArrayList<>();

        super.onCreate(savedInstanceState);

        Session.open(this);
        // The MGDL preference selects mg/dL when it is "true" or "1"; a missing value or any other
        // text selects mmol.
        String value = Session.Get_Value(Session.PREFERENCES.MGDL);
        if (value != null) {
            if (value.equals("true") || value.equals("1"))
                b_mgdl = true;
            else
                b_mgdl = false;
        }
        else {
            b_mgdl = false;
        }
        Log.v(TAG, "Result has invalid 1");
        //check units
        if (b_mgdl == true)
            blood_unit = getString(R.string.label_unit_mgdl);
        else
            blood_unit = getString(R.string.label_unit_mmol);

        // The graph menu item starts hidden and is revealed only after the download task has
        // finished.
        bGlucoseGraph = false;

        setContentView(R.layout.p4_list_record);
        Toolbar myToolbar = findViewById(R.id.toolbar_others);
        setSupportActionBar(myToolbar);
        Log.v(TAG, "Result has invalid 2");
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));
        }
        blood_glucose = findViewById(R.id.blood_glucose);
        remote_list_view = findViewById(R.id.list_view_remote);
        Log.v(TAG, "Result has invalid 3");
        // execute runs onPreExecute on the UI thread at once, so the progress bar must already be
        // in the inflated layout.
        async_download_record = new Download_Record().execute();
    }

    /**
     * Adapter over a list of NewsItem objects; it keeps the list reference it is given rather than
     * a copy.
     */
    private class CustomListAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        private ArrayList listData;

        CustomListAdapter(Context aContext, ArrayList listData) {
            this.listData = listData;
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
            // The row id is simply its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            Log.v(TAG, "inside getview");

            // A recycled row already carries its ViewHolder in its tag, so the layout is inflated
            // and the views are looked up only for new rows.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.p4_list_record_row, parent, false);
                holder = new ViewHolder();
                holder.datetime_view = convertView.findViewById(R.id.datetime);
                holder.salivary_view = convertView.findViewById(R.id.salivary);
                holder.blood_view = convertView.findViewById(R.id.blood);
                holder.image_view = convertView.findViewById(R.id.img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The cast requires every element of the list to be a NewsItem.
            NewsItem newsitem = (NewsItem) listData.get(position);
            String local_datetime = newsitem.get_data(2);
            String local_salivary = newsitem.get_data(3);
            String local_blood = newsitem.get_data(4);

            String local_comment = newsitem.get_data(5);

            // A null field is displayed as empty text.
            holder.datetime_view.setText(local_datetime);
            holder.salivary_view.setText(local_salivary);
            holder.blood_view.setText(local_blood);


            float blood_value;
            try {
                blood_value = Float.valueOf(local_blood);
            } catch (NumberFormatException nfe) {
                if (util2.verbose > 1) {
                    String msg = "parse value is not valid : " + nfe;
                    Log.v(TAG, msg);
                }
            }

            return convertView;
        }

        /**
         * Caches the row's child views so getView avoids repeated findViewById calls on recycled
         * rows.
         */
        class ViewHolder {
            TextView datetime_view;
            TextView salivary_view;
            ImageView image_view;
            TextView blood_view;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.toolbar_others, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            // If the inflated menu has no graph item, findItem gives null and the resulting
            // exception is caught and logged, leaving the menu shown.
            MenuItem graphItem = menu.findItem(R.id.menu_glucose_graph);
            graphItem.setVisible(bGlucoseGraph);
        }
        catch (Exception e) {
            Log.e(TAG, "error on preparing options menu" +bGlucoseGraph);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Each main-screen entry opens its activity; the toolbar home button navigates up to the
        // parent; the method reports every selection as handled.
        switch (id) {
            case R.id.menulist_emr_main:
                startActivity(new Intent(this, EMR_Main.class));
                break;
            case R.id.menulist_kt4_main:
                startActivity(new Intent(this, KT4_Main.class));
                break;
            case R.id.menulist_sys_main:
                startActivity(new Intent(this, SYS_Main.class));
                break;
            case R.id.menulist_p4_main:
                startActivity(new Intent(this, P4_Main.class));
                break;

            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return true;
    }

    private class Download_Record extends AsyncTask<String, Void, String> {

        /**
         * Looked up in onPreExecute and reused in onPostExecute to fade it out.
         */
        ProgressBar progressBar;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(String... params) {
            String strResult;
            String[] tokens;
            String result_msg = null;
            String result_array = null;
            /*
             * check network connection
             */
            if (util3.enano_check_all_network(P4_Latest.this) > 0) {
                Log.e(TAG, "No Network Available");
                return "2";
            }

            // Send command
            strResult = util2.enano_execute_cmd("https://" + Session.Get_Value(Session.PREFERENCES.URL) + "/u-emr/emr-command.php", "p4_get_latest", Session.Get_Value(Session.PREFERENCES.USERNAME), Session.Get_Value(Session.PREFERENCES.PASSWORD), getApplicationContext());

            if (strResult == null)
                return "3";

            Log.v(TAG, "result str is:" + strResult);
            // The pipe must be escaped because split takes a regular expression; for
            // "x|OK|a@1~b@2~c@3" tokens[1] is "OK" and tokens[2] holds the records, while "x|OK|"
            // yields only two tokens because split drops trailing empty strings.
            tokens = strResult.split("\\|");
            if (tokens.length < 3) {
                Log.v(TAG, "Result has invalid count");
                return "3";
            }
            else {
                if (tokens[1].isEmpty()) {
                    Log.v(TAG, "Result has invalid result");
                    return "4"; // tokens[1] normally holds the result status such as OK or EMPTY
                }
                else {
                    result_msg = tokens[1];
                    result_array = tokens[2];
                }
            }

            if (result_msg.equals("EMPTY")) {
                Log.v(TAG, "result_msg=EMPTY");
                return "1";
            }
            else if (result_msg.equals("OK"))
            {
                // kiss_getListData appends to the results field and returns that same list, so the
                // fresh list created here ends up holding the parsed rows.
                results = new ArrayList<>();
                results = kiss_getListData(result_array);

                Log.v(TAG, "glucose results=" + String.valueOf(glucose_array));
                Log.v(TAG, "glucose results=" + String.valueOf(date_array));

                if (util2.verbose > -1)
                    Log.v(TAG, "after getListData");
                // The adapter wraps results itself, which is why the click listener can index
                // results by list position.
                adapter = new CustomListAdapter(P4_Latest.this, results);
                return "0";
            } else {
                return "5"; // unexpected result status
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String aStr) {
            super.onPostExecute(aStr);
            Log.v(TAG, "onPost str=" + aStr);

            // Every value returned by doInBackground is a digit string, so parseInt always
            // receives a number.
            int iResult = Integer.parseInt(aStr);

            // Code 1 shows the no-record message, 2 the no-network message, and 3, 4 or 5 the
            // incorrect-response message.
            if (iResult > 0) {
                String section_name = getResources().getString(R.string.menulist_p4_latest);
                int message_id;
                switch (iResult) {
                    case 1:
                        message_id = R.string.error_no_record;
                        break;
                    case 2:
                        message_id = R.string.error_no_network;
                        break;
                    default:
                        message_id = R.string.error_response_incorrect;
                }
                section_name = getResources().getString(message_id);
                Toast toast = Toast.makeText(getApplicationContext(), message_id, Toast.LENGTH_SHORT);
                toast.show();
            }

            Log.v(TAG, "before progressbar animate");

            // Fades the bar to transparent over 500 ms and only then removes it from the layout,
            // so it does not vanish abruptly.
            progressBar.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressBar.setVisibility(View.GONE);
                }
            });

            // After any outcome other than "0" the adapter is still null, which leaves the list
            // empty.
            remote_list_view.setAdapter(adapter);

            remote_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.v(TAG, "position:" + position);

                    String local_symptoms, local_datetime, local_comment;
                    // Valid because the list shows the results list itself, in the same order.
                    NewsItem newsitem = results.get(position);

                    local_datetime = newsitem.get_data(2);
                    local_symptoms = newsitem.get_data(3);
                    local_comment = newsitem.get_data(5);

                    // The clicked row's salivary value, date/time and comment are stored in
                    // Session under PARM1, PARM2 and PARM3.
                    Session.Put_Value(Session.PREFERENCES.PARM1, local_symptoms);
                    Session.Put_Value(Session.PREFERENCES.PARM2, local_datetime);
                    Session.Put_Value(Session.PREFERENCES.PARM3, local_comment);
                }
            });
            // Set after any outcome, then invalidateOptionsMenu makes onPrepareOptionsMenu run
            // again and show the item.
            bGlucoseGraph = true;
            invalidateOptionsMenu();

        }
    }

    private int generateData()
    {
        int glucoseLen = 0;

        glucoseLen = glucose_array.size();

        Double[] levels = new Double[glucoseLen];
        Date[] datetime = new Date[glucoseLen];

        SimpleDateFormat exportDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");

        if (glucoseLen == date_array.size()) {
            for (int i = glucoseLen-1; i >= 0; i--) {
                try {
                    datetime[i] = exportDateFormat.parse(date_array.get(i));
                    double x1value = Double.parseDouble(glucose_array.get(i));
                    Log.v(TAG, datetime[i] + ":" + x1value);
                    levels[i] = x1value;

                } catch (Exception e) {
                    Log.e(TAG, "Unable to parse data"+ e.toString());
                }
            }
        }

        return 1;
    }


    /**
     * Parses the record text into NewsItem rows appended to results, and returns results; null
     * input returns results unchanged.
     */
    private ArrayList kiss_getListData(String x1result) {
        if (x1result == null)
            return results;

        String[] tokens, elements;
        String element;
        String datetime_str = "", glucose_str = "", blood_str = "";
        int len1 = 0;
        int len2 = 0;
        int idx1 = 0;

        // Split the whole array of records
        tokens = x1result.split("\\^");

        if (util2.verbose > 1) {
            String msg = "x1_arr =" + tokens[0];
            Log.v(TAG, msg);
        }

        len1 = tokens.length;
        Log.v(TAG, "len1="+len1);

        // loop through each element and retrieve the field contents
        for (idx1 = 0; idx1 < len1; idx1++) {
            NewsItem newsitem = new NewsItem();
            element = tokens[idx1];
            element = element.trim();

            if (util2.verbose > 1) {
                String msg = "element=" + element;
                Log.v(TAG, msg);
            }

            // fields = date~glucose~blood
            elements = element.split("\\~");
            len2 = elements.length;

            String comment_str = "";
            datetime_str = "";
            glucose_str = "";
            blood_str = "";

            /*
             * since each field has a structure "field_name@field_value", retrieve the value part of it
             */
            String[] test;
            test = elements[0].split("\\@");
            if (test.length > 1)
                datetime_str = test[1];
            test = elements[1].split("\\@");
            if (test.length > 1)
                glucose_str = test[1];
            test = elements[2].split("\\@");
            if (test.length > 1)
                blood_str = test[1];

            Log.v(TAG, "analyte="+glucose_str+ ",blood="+blood_str);

            newsitem.put_data(2, datetime_str);
            newsitem.put_data(3, glucose_str);
            newsitem.put_data(4, blood_str);
            // The reply carries no comment field, so every row's comment is the empty string.
            newsitem.put_data(5, comment_str);

            // The row and its three values are appended in the same order, keeping results and the
            // parallel lists aligned by index.
            results.add(newsitem);

            glucose_array.add(glucose_str);
            blood_array.add(blood_str);
            date_array.add(datetime_str);
        }

        return results;
    }

}
