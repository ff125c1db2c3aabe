/*
 * Fetches a user's saved records from a server and lists them, one row per record with date,
 * salivary value, blood value, comment and an icon chosen by the salivary value. onCreate reads
 * the unit preference, labels the header and starts Download_Record. Its background step checks
 * the network, sends kt4_get_all with the stored URL and credentials, and parses the reply through
 * kiss_getListData into results and four parallel string lists. onPostExecute then either shows an
 * error alert or attaches the adapter, wires row clicks to Kiss_Record_Detail and reveals the
 * graph menu item, which hands the date and glucose lists to Kiss_Record_Graph.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Kiss_Record extends AppCompatActivity {
    /**
     * Handle to the running download, kept so onDestroy can cancel it.
     */
    AsyncTask async_download_record;
    ListView remote_list_view;
    private final String TAG = "dev - " + Kiss_Record.class.getSimpleName();
    /**
     * Rows shown by the list; the adapter and the click listener both index this same list, so a
     * position maps to the same record in both.
     */
    private ArrayList<NewsItem> results;
    private ListAdapter adapter;
    private TextView blood_glucose;
    /**
     * Parallel to results: entry i of each of these lists holds one field of the i-th parsed
     * record, appended in parse order.
     */
    private ArrayList<String> comment_array;
    private ArrayList<String> date_array;
    private ArrayList<String> glucose_array;
    private ArrayList<String> blood_array;
    /**
     * True when the MGDL preference is "1" or "true"; it chooses only the unit label shown in the
     * header.
     */
    private boolean b_mgdl;
    private String blood_unit;
    /**
     * Read by onPrepareOptionsMenu; stays false until a download finishes, so the graph item is
     * hidden while the lists are still empty.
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
        // The lists are created first because the download appends to them and the graph menu
        // passes them on.
        comment_array = new ArrayList<String>();
        date_array = new ArrayList<String>();
        glucose_array = new ArrayList<String>();
        blood_array = new ArrayList<String>();

        Log.v(TAG, "oncreate called");
        results = new ArrayList<>();

        super.onCreate(savedInstanceState);
        // The session is opened before any preference is read below.
        Session.open(this);

        String s;
        s = Session.Get_Value(Session.PREFERENCES.MGDL);
        b_mgdl = false;
        if (s != null) {
            if (s.equals("1") || s.equals("true")) {
                b_mgdl = true;
            }
        }
        Log.v(TAG, "1 onCreate");
        // Example: a stored MGDL value of "true" gives the mg/dL label; null, "0" or any other
        // text gives mmol.
        if (b_mgdl)
            blood_unit = this.getString(R.string.label_unit_mgdl);
        else
            blood_unit = this.getString(R.string.label_unit_mmol);
        String str = this.getString(R.string.label_general_blood_glucose);
        Log.v(TAG, "2 onCreate");
        bGlucoseGraph = false;
        setContentView(R.layout.kiss_list_remote);
        Log.v(TAG, "21 onCreate");
        // Set the support action bar instead of the regular action bar.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_others));
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));
        }

        Log.v(TAG, "22 onCreate");

        blood_glucose = findViewById(R.id.blood_glucose);
        blood_glucose.setText(str + " (" + blood_unit + ")");
        remote_list_view = findViewById(R.id.list_view_remote);
        // The download runs off the main thread and is started only here, once per creation; its
        // result arrives in onPostExecute.
        async_download_record = new Download_Record().execute();

        Log.v(TAG, "4 onCreate");
    }

    /**
     * Walks the date and glucose lists from last entry to first, only when both have the same
     * length, parsing each date as MM/dd/yyyy HH:mm and each glucose text as a double into xvalue.
     * An entry that fails either parse is logged and leaves its slot null. The result is always 1.
     */
    private int generateData() {
        double pointy;
        int len = glucose_array.size();
        Double xvalue[] = new Double[len];

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        int i;
        String str;
        // these arrays are upside down
        if (len == date_array.size()) {
            for (i = len - 1; i >= 0; i--) {
                try {
                    Date d = sdf.parse(date_array.get(i));
                    pointy = Double.parseDouble(glucose_array.get(i));
                    str = d + ":" + pointy;
                    Log.v(TAG, str);
                    xvalue[i] = pointy;
                } catch (Exception e) {
                    str = "Unable to parse data" + e.toString();
                    Log.e(TAG, str);
                }
            }
        }
        return 1;
    }

    private ArrayList kiss_getListData(String x) {
        int i;
        String str;
        NewsItem newsData;
        if (x == null) {
            return results;
        }
        String del_array = "\\^";
        String[] x_arr = x.split(del_array);
        if (util2.verbose > 1) {
            str = "x1_arr =" + x_arr[0];
            Log.v(TAG, str);
        }

        int len1 = x_arr.length;
        Log.v(TAG, "len1=" + len1);
        for (i = 0; i < len1; i++) {
            // records are separated by ^, fields by ~ and each field is name@value
            newsData = new NewsItem();
            String element = x_arr[i].trim();
            str = "i=" + i + ",element=" + element;
            Log.v(TAG, str);
            //Now, delimit by ~
            String del_slash = "\\~";
            String[] y = element.split(del_slash);
            int y_len = y.length;
            Log.v(TAG, "lenx=" + y_len);
            // now, delimit by @
            String del_at = "\\@";
            String[] y0 = y[0].split(del_at);
            String datetime = "";
            // A field with nothing after @ splits to one piece, so its value keeps the default;
            // text after a second @ is dropped.
            if (y0.length > 1) {
                datetime = y0[1];
            }
            Log.v(TAG, "after datetime=" + datetime);
            // Salivary defaults to "-" rather than empty, which the row view later treats as zero.
            String salivary = "-";
            String[] y1 = y[1].split(del_at);
            if (y1.length > 1) {
                if ((str = y1[1]) != null) {
                    salivary = str;
                }
            }
            Log.v(TAG, "after salivary=" + salivary);
            String blood = "";
            // A record with fewer than five ~ fields throws ArrayIndexOutOfBoundsException here or
            // at y[4]; doInBackground catches it and reports a bad response.
            String y3[] = y[3].split(del_at);
            if (y3.length > 1) {
                blood = y3[1];
            }
            Log.v(TAG, "after blood=" + blood);
            str = y[4];
            Log.v(TAG, "y(comment)=" + str);
            String y4[] = y[4].split(del_at);
            int y_len4 = y4.length;
            Log.v(TAG, "comment y_len=" + y_len4);
            String comment = "";
            if (y_len4 > 1) {
                comment = y4[1];
            }
            Log.v(TAG, "after comment=" + comment);
            Log.v(TAG, "datetime=" + datetime + ",saliva=" + salivary + ",blood=" + blood + ",comment=" + comment);

            Log.v(TAG, "before 2");
            newsData.put_data(2, datetime);
            newsData.put_data(3, salivary);
            newsData.put_data(4, blood);
            newsData.put_data(5, comment);
            Log.v(TAG, "before 3");
            results.add(newsData);
            Log.v(TAG, "before 4");
            glucose_array.add(salivary);
            blood_array.add(blood);
            date_array.add(datetime);
            comment_array.add(comment);
            Log.v(TAG, "before loop");
        } // for len1
        return results;
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps onPostExecute from running after the activity is gone; AsyncTask calls
        // onCancelled instead.
        if (async_download_record != null)
            async_download_record.cancel(true);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_record, menu);
        return true;
    }

     @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            // The try guards against a menu without the graph item; visibility follows
            // bGlucoseGraph and is refreshed by invalidateOptionsMenu after the download.
            menu.findItem(R.id.menu_glucose_graph).setVisible(bGlucoseGraph);
        }
        catch (Exception e) {
            Log.e(TAG,"error on preparing options menu" + bGlucoseGraph);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        return switch (id) {
            case android.R.id.home -> {   /* navigate up , it is pressed */
                NavUtils.navigateUpFromSameTask(this);
                yield true;
            }
            case R.id.menu_glucose_graph -> {
                Intent intent_graph = new Intent(getApplicationContext(), Kiss_Record_Graph.class);
                // Both lists travel as serializable ArrayList extras, so the graph receives dates
                // and glucose values in the same order they were parsed.
                intent_graph.putExtra("date_string_array", date_array);
                intent_graph.putExtra("glucose_array", glucose_array);
                startActivity(intent_graph);
                yield true;
            }
            case R.id.menu_help -> {
                Intent intent = new Intent(getApplicationContext(), Kiss_Help_More.class);
                intent.putExtra("help_page", "View Record");       /* add a parameter to make recording of the page possible */
                startActivity(intent);
                yield true;
            }
            // Unhandled items are still reported as consumed.
            default -> {
                yield true;
            }
        };
    }

    /**
     * Holds one record's fields as strings addressed by slot number: 1 tblid, 2 datetime, 3
     * salivary, 4 blood, 5 comment. put_data ignores any other number and get_data returns null
     * for it.
     */
    private class NewsItem {
        private String tblid;
        private String datetime;
        private String salivary;
        private String blood;
        private String comment;

        void put_data(int n, String value) {
            switch (n) {
                case 1 -> tblid = value;
                case 2 -> datetime = value;
                case 3 -> salivary = value;
                case 4 -> blood = value;
                case 5 -> comment = value;
            }
        }

        private String get_data(int n) {
            return switch (n) {
                case 1 -> tblid;
                case 2 -> datetime;
                case 3 -> salivary;
                case 4 -> blood;
                case 5 -> comment;
                default -> null;
            };
        }
    }

    /**
     * Adapter over results that inflates kiss_list_remote_row and reuses recycled rows through a
     * ViewHolder kept in the view tag, so the view lookups run once per inflated row. Item ids are
     * just positions.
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
            Log.v(TAG, "Before getview");
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.kiss_list_remote_row, parent, false);
                holder = new ViewHolder();
                holder.datetime_view = convertView.findViewById(R.id.datetime);
                holder.salivary_view = convertView.findViewById(R.id.salivary);
                holder.blood_view = convertView.findViewById(R.id.blood);
                holder.comment_view = convertView.findViewById(R.id.comment);
                holder.image_view = convertView.findViewById(R.id.img);

                // The tag lets a recycled row skip the lookups in the branch above.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            NewsItem newsItem = (NewsItem) listData.get(position);
            String datetime = newsItem.get_data(2);
            String salivary = newsItem.get_data(3);
            String blood = newsItem.get_data(4);
            String comment = newsItem.get_data(5);
            holder.datetime_view.setText(datetime);
            holder.salivary_view.setText(salivary);
            holder.blood_view.setText(blood);
            holder.comment_view.setText(comment);

            // The row icon is chosen from the salivary value parsed as a float; text that does not
            // parse leaves it at 0.
            String parse_str = salivary;
            float parse_val = 0.0F;
            // "-" is the parse default; mapping it to "0", or failing to parse it, both end at 0,
            // which takes the invalid icon.
            if (parse_str == "-") parse_str = "0";
            try {
                parse_val = Float.valueOf(parse_str);
            } catch (NumberFormatException nfe) {
                if (util2.verbose > 1) {
                    parse_str = "parse value is not valid : " + nfe;
                    Log.v(TAG, parse_str);
                }
            }
            Log.v(TAG, "salivary value=" + parse_val);
            // Exactly -1 marks both salivary and blood as invalid; being not above 0 it also falls
            // to the invalid icon.
            if (parse_val == -1.0) {
                holder.salivary_view.setText(R.string.label_general_invalid);
                holder.blood_view.setText(R.string.label_general_invalid);
            }
            // using Glide, pick the icon by saliva value

            if ((parse_val > 0) && (parse_val <= 100)) {
                if (parse_val <= 50)
                    holder.salivary_view.setText(getString(R.string.label_kt4_saliva_glucose_lowest));
                Glide.with(Kiss_Record.this).load(R.drawable.normal).into(holder.image_view);
            } else if ((parse_val > 100) && (parse_val <= 200)) {
                Glide.with(Kiss_Record.this).load(R.drawable.high).into(holder.image_view);
            } else if (parse_val > 200) {
                Glide.with(Kiss_Record.this).load(R.drawable.veryhigh).into(holder.image_view);
            } else {
                Glide.with(Kiss_Record.this).load(R.drawable.invalid).into(holder.image_view);
            }
            return convertView;
        }

        class ViewHolder {
            TextView datetime_view;
            TextView salivary_view;
            TextView blood_view;
            TextView comment_view;
            ImageView image_view;
        }
    }

    /**
     * Downloads and parses the records off the main thread and returns a status code as text: "0"
     * success, "1" no record, "2" no network, "3" unusable response. onPostExecute maps the
     * nonzero codes to alert messages.
     */
    private class Download_Record extends AsyncTask<String, Void, String> {
        ProgressBar progressBar;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String header = "";
            String response;

            Context mContext;
            int network_value;
            // Any positive value from the network check counts as no network.
            if ((network_value = util3.enano_check_all_network(Kiss_Record.this)) > 0) {
                Log.e(TAG, "No Network Available");
                return "2";
            }

            Log.v(TAG, "Before download");
            String kt4_request = "kt4_get_all";  /* server-side command to run */
            String url = "https://" + Session.Get_Value(Session.PREFERENCES.URL) + "/u-emr/emr-command.php";
            mContext = getApplicationContext();
            response = util2.enano_execute_cmd(url, kt4_request, Session.Get_Value(Session.PREFERENCES.USERNAME),
                    Session.Get_Value(Session.PREFERENCES.PASSWORD), mContext);
            // A null reply is reported as no record, the same code as the EMPTY header.
            if (response == null) {
                Log.v(TAG, "Error|str was null");
                return "1";
            }
            Log.v(TAG, "result str is:" + response);
            String delim = "\\|";
            // The reply is pipe-separated, with the header in the second piece and the payload in
            // the third; "a|OK|records" gives header "OK" and payload "records". Fewer than three
            // pieces or an empty header is a bad response.
            String[] x = response.split(delim);
            if (x.length < 3) {
                Log.v(TAG, "Result has invalid count");
                return "3";

            }
// 2nd field is the header and the 3rd is the payload
            if (x[1].isEmpty()) {
                Log.v(TAG, "Result has invalid result");
                return "3";
            }
            header = x[1];
            if (header.equals("EMPTY")) {
                Log.v(TAG, "EMPTY");
                return "1";
            }
            if (header.equals("OK")) {
                response = x[2];
                // results is replaced before parsing, so the list holds only this download's
                // records.
                results = new ArrayList<NewsItem>();
                try {
                    results = kiss_getListData(response);
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.v(TAG, "Result has a record with missing fields");
                    return "3";
                }
                Log.v(TAG, "after kiss_getlistdata");
                // The adapter is built here but attached only in onPostExecute, on the main
                // thread.
                adapter = new CustomListAdapter(Kiss_Record.this, results);
                Log.v(TAG, "1 After download");
            } else {
                Log.v(TAG, "2 After download header=" + header);

                return "3";
            }
            return "0";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
            // The progress bar fades to transparent over 500 ms and is removed from layout when
            // the fade ends.
            progressBar.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressBar.setVisibility(View.GONE);
                }
            });

            Log.v(TAG, "onPost download_msg=" + msg);
            int bError = 0;
            if (msg.equals("1"))            // no record found
            {
                bError = 1;
            }
            if (msg.equals("2"))            // no network found
            {
                bError = 2;
            }
            if (msg.equals("3"))            // incorrect server response
            {
                bError = 3;
            }
            // Code 1 picks the no-record message, 2 the no-network message and 3 the
            // incorrect-response message; on any error the adapter is not attached.
            if (bError > 0) {
                String errTitle = getResources().getString(R.string.menulist_kiss_list_record);
                int errNum;
                switch (bError) {
                    case 1 -> errNum = R.string.error_no_record;
                    case 2 -> errNum = R.string.error_no_network;
                    default -> errNum = R.string.error_response_incorrect;
                }
                String errMessage = getResources().getString(errNum);
                Kiss_Alert kissAlert = new Kiss_Alert();
                kissAlert.showAlertDialog(Kiss_Record.this, errTitle, errMessage, 1);
            } else {
                remote_list_view.setAdapter(adapter);
            }
            // Click event on displayed list
            remote_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                        long l) {
                    String str = "Kiss_Record: onItemClick: position=" + position;
                    Log.v(TAG, str);
                    Log.v("Kiss_Record", "position:" + position);

                    // The position indexes results, the list the adapter shows. Only date,
                    // salivary and comment go to the detail screen.
                    NewsItem newsData = results.get(position);
                    String itemValue = newsData.get_data(2);
                    String saliva = newsData.get_data(3);
                    String blood = newsData.get_data(4);
                    String comment = newsData.get_data(5);
                    Intent intent = new Intent(getApplicationContext(), Kiss_Record_Detail.class);
                    intent.putExtra("datetime", itemValue);
                    intent.putExtra("salivary", saliva);
                    intent.putExtra("comment", comment);
                    startActivity(intent);
                }
            });
            // Set after every finished download, error or not, so the graph item appears once the
            // menu is rebuilt.
            bGlucoseGraph = true;
            invalidateOptionsMenu();
        }
    }
}
