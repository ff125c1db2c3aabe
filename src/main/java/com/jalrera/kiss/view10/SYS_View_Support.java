/*
 * Shows the user's support tickets as a list and opens a detail screen for the one tapped.
 * kiss_getListData parses the reply into NewsItem rows for CustomListAdapter. In step with those
 * rows it fills three parallel lists of date, comment and status, so one position indexes all four
 * lists. A failed fetch or parse raises an alert, but the adapter is still installed and the
 * progress bar is still hidden. A tap copies that position's three fields into the Session slots
 * that SYS_View_Support_Detail reads when it is created.
 */
package com.jalrera.kiss.view10;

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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.bumptech.glide.Glide;
import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the user's support entries fetched with the "sys_getsupport" command. onCreate starts the
 * fetch off the UI thread; the parse and the adapter follow on the UI thread.
 */
public class SYS_View_Support extends AppCompatActivity {
    ListView remote_list_view;
    AsyncTask async_download_record;
    /**
     * Row models for the adapter; position i here matches index i in the three string lists below,
     * and only kiss_getListData adds to any of the four.
     */
    private ArrayList<NewsItem> results_array;
    private ArrayList<String> date_array;
    private ArrayList<String> comment_array;
    private ArrayList<String> status_array;

    private String TAG = "kissapp-View Support";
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
    public void onCreate(Bundle savedInstanceState) {
        results_array = new ArrayList<NewsItem>();
        date_array = new ArrayList<String>();
        comment_array = new ArrayList<String>();
        status_array = new ArrayList<String>();
        Log.v(TAG, "oncreate called for SYS View Support");
        super.onCreate(savedInstanceState);

        // Every Session read below, including those inside the background task, comes after this
        // open call.
        Session.open(SYS_View_Support.this);
        String mgdl = Session.Get_Value(Session.PREFERENCES.MGDL);

        setContentView(R.layout.sys_view_support);

        Toolbar mytoolbar = findViewById(R.id.toolbar_others);
        setSupportActionBar(mytoolbar);

        Log.v(TAG, "Result has invalid 2");
        setSupportActionBar(mytoolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));
        }
        remote_list_view = findViewById(R.id.list_view_remote);
        Log.v(TAG, "Result has invalid 3");

        Log.v(TAG, "Before 6");
        // The request runs off the UI thread, where Android refuses network access, and on the
        // thread pool, so it neither waits for nor holds up the app's serial AsyncTasks; the reply
        // is parsed and shown on the UI thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            String str;
            String username, password, mrn;
            String url = Session.Get_Value(Session.PREFERENCES.URL);
            url = "https://" + url + "/u-emr/emr-command.php";
            username = Session.Get_Value(Session.PREFERENCES.USERNAME);
            password = Session.Get_Value(Session.PREFERENCES.PASSWORD);
            mrn = Session.Get_Value(Session.PREFERENCES.MRN);
            // The reply string is carried into the UI-thread lambda below, where null is treated
            // as no network.
            str = util2.enano_execute_cmd(url, "sys_getsupport", username, password, getApplicationContext());
            runOnUiThread(() -> {
                // The screen may have closed while the request ran
                if (isDestroyed()) return;
                int error = -1;
                // Replaced with a fresh list that kiss_getListData then fills; the three string
                // lists are not reset here and start empty from onCreate.
                results_array = new ArrayList<NewsItem>();
                Log.v(TAG, "After 6 str=" + str);
                String result = "-1";
                if (str == null) {
                    error = 2; // -- no network --
                } else {
                    result = kiss_getListData(str);
                    // The parser returns 0 when rows were loaded, 1 for no record and 3 for an
                    // error; only a positive code raises the alert.
                    error = Integer.parseInt(result);
                }
                if (error > 0) {
                    String title = getResources().getString(R.string.menulist_sys_view_support);
                    int id = R.string.error_response_incorrect;
                    switch(error) {
                        case 1:
                            id = R.string.error_no_record;
                            break;
                        case 2:
                            id = R.string.error_no_network;
                            break;
                        case 3:
                            id = R.string.error_response_incorrect;
                            break;
                    }
                    String message = getResources().getString(id);
                    Kiss_Alert alert = new Kiss_Alert();
                    alert.showAlertDialog(SYS_View_Support.this, title, message, 3);
                }
                // Installed even after an error, so the screen shows whatever rows were parsed,
                // possibly none; inside these lambdas this is the activity, which serves as the
                // inflater's context.
                adapter = new CustomListAdapter(this, results_array);
                remote_list_view.setAdapter(adapter);
                // A tapped ticket goes to the detail screen, which reads its fields from the Session slots
                remote_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter's item i is results_array element i, so the clicked position
                        // also indexes the parallel date, comment and status lists.
                        Session.Put_Value(Session.PREFERENCES.PARM0, date_array.get(position));
                        Session.Put_Value(Session.PREFERENCES.PARM3, comment_array.get(position));
                        Session.Put_Value(Session.PREFERENCES.PARM7, status_array.get(position));
                        startActivity(new Intent(SYS_View_Support.this, SYS_View_Support_Detail.class));
                    }
                });
                Log.v(TAG, "Before 7");
                ProgressBar pgsbar = findViewById(R.id.progress_bar);
                // The bar is hidden after every outcome, whether success or alert.
                pgsbar.setVisibility(android.view.View.GONE);
            });
        });
    }

    /**
     * Walks date_array from last to first, parsing each date as MM/dd/yyyy HH:mm and logging its
     * comment. A date that fails to parse is logged as an error and the walk goes on. It returns 1
     * in every case.
     */
    private int generateData() {
        int len, x;

        len = date_array.size();
        Double[] bginfo = new Double[len];
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm");

        x = len;
        if (x == date_array.size()) {
            for (int i = x - 1; i >= 0; i--) {
                try {
                    String date0 = date_array.get(i);
                    df.parse(date0);
                    String comment = comment_array.get(i);
                    String str = comment + ":" + comment;
                    Log.v(TAG,str);

                } catch(Exception e) {
                    Log.e(TAG,"Unable to parse data" + e.toString());
                }
            }
        }
        return 1;
    }

    /**
     * Expected reply: fields split on '|'; field 1 is the header ("EMPTY", "Error", or anything
     * else for data); field 2 holds records split on '^'; each record splits on '~' into datetime,
     * comment and status. Example: "a|b|d1~c1~s1^d2~c2~s2" yields two items and
     * "0". Returns "1" for no record and "3" for an error or malformed reply.
     */
    private String kiss_getListData(String str) {
        Log.v(TAG, "Kiss_getlistdata: str=" + str);

        if(str == null)
        {
            return "1";
        }
        // split drops trailing empty fields, so "a|b|" yields two fields and returns "3", the same
        // as a reply with no records field.
        String[] result_arr = str.split("\\|");
        int len0 = result_arr.length;
        if (len0 < 3) {
            Log.v(TAG, "error: Kiss_getlistdata: len0=" + len0);
            return "3"; // -- Error detected --
        }

        // Field 0 is never read; the header in field 1 alone decides between no record, error and
        // data.
        String header = result_arr[1];
        if (header.equals("EMPTY")) {
            Log.v(TAG, "error: Kiss_getlistdata: header=" + header);
            return "1"; // -- No record --
        }
        if (header.equals("Error")) {
            Log.v(TAG, "error: Kiss_getlistdata: header=" + header);
            return "3"; // -- Error detected --
        }
        String str1 = result_arr[2];
        // len1 is zero only when the field holds nothing but '^' characters, because split drops
        // trailing empties; an empty field from "a|b||c" gives one empty record, which then fails
        // the three-value check.
        String records[] = str1.split("\\^");
        int len1 = records.length;
        Log.v(TAG, "Kiss_getlistdata: str1=" + str1);
        Log.v(TAG, "Kiss_getlistdata: len1=" + len1);
        if (len1 == 0) { // -- not supposed to be. at least one record is available --
            return "3"; // -- Error detected --
        }

        for (int i = 0; i < len1; i++) {
            NewsItem newsItem = new NewsItem();
            // Spaces or a line break around a record are dropped before it splits; "d1~c1~s1"
            // gives three values, and any values past the third are ignored.
            String values[] = records[i].trim().split("\\~");
            int len2 = values.length;
            // Rows added before a short record stay in the lists, so the screen shows them
            // alongside the error alert.
            if (len2 < 3) {
                Log.v(TAG, "error: Kiss_getlistdata: len2=" + len2);
                return "3"; // Error detected -
            }

            String datetime = values[0];
            String comment = values[1];
            Log.v(TAG, "add datetime=" + datetime + "," + "comment=" + comment);
            // Keys 2 and 3 store the date and the comment; the status goes only into status_array,
            // so rows show the date and comment while the tap handler passes all three on.
            newsItem.put_data(2, datetime);
            newsItem.put_data(3, comment);
            results_array.add(newsItem);
            comment_array.add(comment);
            date_array.add(datetime);
            status_array.add(values[2]);
        }

        Log.v(TAG, "getlist return");
        return "0";
    }

    /**
     * Row model whose fields are read and written through integer keys: 1 is the table id, 2 the
     * date and 3 the comment. Any other key reads as null and writes nothing. The date is kept as
     * the text received, not reformatted.
     */
    private class NewsItem {
        private String tblid;
        private String datetime;
        private String comment;
        private DateFormat dateformat = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT, Locale.getDefault());
        private String get_data(int i) {
            String value = null;
            switch (i) {
                case 1:
                    value = tblid;
                    break;
                case 2:
                    Log.v(TAG, "before 1");
                    try {
                        value = datetime;
                    } catch (Exception e) {
                        Log.v(TAG, "wrong datetime" + datetime);
                    }
                    Log.v(TAG, "before 2");
                    break;
                case 3:
                    value = comment;
                    break;
            }
            return value;
        }
        void put_data(int i, String message) {
            switch (i) {
                case 1:
                    tblid = message;
                    break;
                case 2:
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    try {
                        datetime = message;
                    } catch (Exception e) {
                    }
                    break;
                case 3:
                    comment = message;
                    break;
            }
        }
    }

    /**
     * Adapts a NewsItem list to row views, holding the list it is given rather than a copy.
     */
    private class CustomListAdapter extends BaseAdapter {
        private ArrayList listData;
        private LayoutInflater layoutInflater;

        public CustomListAdapter(Context context, ArrayList xlistData) {
            this.listData = xlistData;
            Log.v(TAG, "inside custom");
            int x = listData.size();
            Log.v(TAG, "x=" + x);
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
            // The row id is just the position; the click handler works from the position, not the
            // id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Log.v(TAG, "inside getview");
            // A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.sys_view_support_row, parent, false);
                holder = new ViewHolder();
                holder.datetime_view = convertView.findViewById(R.id.datetime);
                holder.comment_view = convertView.findViewById(R.id.comment);
                holder.image_view = convertView.findViewById(R.id.img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            NewsItem newsItem = (NewsItem) listData.get(position);
            String datetime = newsItem.get_data(2);
            String comment = newsItem.get_data(3);
            holder.datetime_view.setText(datetime);
            holder.comment_view.setText(comment);
            // Every row gets the same drawable; Glide clears any earlier load aimed at a reused
            // ImageView before starting this one.
            Glide.with(SYS_View_Support.this).load(R.drawable.normal).into(holder.image_view);
            return convertView;
        }

        class ViewHolder {
            TextView datetime_view, comment_view;
            ImageView image_view;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.toolbar_others, menu);
        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        return true;
    }

    /**
     * Every branch returns true, so unknown items are reported as handled; the KT4 screen gets a
     * "help_page" extra of "View Record".
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.menulist_kt4_main:
                intent = new Intent(this.getApplicationContext(), KT4_Main.class);
                intent.putExtra("help_page", "View Record");
                startActivity(intent);
                return true;
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return true;
        }
    }
}
