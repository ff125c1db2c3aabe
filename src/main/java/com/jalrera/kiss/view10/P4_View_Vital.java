/*
 * Fetches vital readings from a remote server and shows the HbA1c readings as an expandable list.
 * onCreate starts the Download_Record task. Its worker step clears Session slots, sends the
 * get_vital_2 command with the stored credentials and passes the reply to enano_decode_vital,
 * which fills the ten-slot hba1c_date and hba1c_value arrays. When the task finishes on the UI
 * thread, display_list turns those arrays into groups and children through loadData and
 * addProduct, binds them to the ExpandableListView and then refreshes the menu. A second parsing
 * path, kiss_getListData with CustomListAdapter and NewsItem, splits caret- and tilde-delimited
 * records into parallel lists and per-row items, and the menu passes the date and value lists to
 * the graph screen.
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
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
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
import com.jalrera.kiss.view10.util.List_ChildInfo;
import com.jalrera.kiss.view10.util.List_CustomAdapter;
import com.jalrera.kiss.view10.util.List_GroupInfo;
import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;
import com.jalrera.kiss.view10.util.util3;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

public class P4_View_Vital extends AppCompatActivity {
    private String TAG = "jdoe-View Vital";
    /**
     * Controls whether the graph menu item is visible; it is read in onPrepareOptionsMenu, which
     * runs again after the download because onPostExecute calls invalidateOptionsMenu.
     */
    private boolean bGlucoseGraph;
    private boolean b_mgdl;
    /**
     * Parallel lists that kiss_getListData fills with one entry per accepted record, so index i in
     * each list refers to the same record; the date and value lists are sent as extras to the
     * graph screen.
     */
    private ArrayList<String> id_array;
    private ArrayList<String> glucose_array;
    private ArrayList<String> range_array;
    private ArrayList<String> date_array;
    private ArrayList<String> testname_array;
    private String testname_title;
    private String blood_unit;

    /**
     * NewsItem rows appended by kiss_getListData; when that method gets null input, it returns
     * this same list unchanged.
     */
    private ArrayList<NewsItem> results;
    private List_CustomAdapter listAdapter;
    private ExpandableListView simpleExpandableListView;
    private ListAdapter adapter;

    /**
     * Set to 1 once the download task has posted its result; it is only written to the log.
     */
    private int done = 0;

    /**
     * Kept so that onDestroy can cancel the running download.
     */
    AsyncTask async_download_record;

    ListView remote_list_view;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * Sets up the toolbar with an Up arrow, which onOptionsItemSelected handles as
     * android.R.id.home, and starts the download at once; the list is built only later in
     * onPostExecute, so done still logs 0 here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.p4_view_vital);
        Toolbar myToolbar = findViewById(R.id.toolbar_others);
        setSupportActionBar(myToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        async_download_record = new Download_Record().execute();

        Log.v(TAG, "done=" + done);

    }/*onCreate*/

    /**
     * Must run on the UI thread after enano_decode_vital has filled the hba1c arrays; it builds
     * the group data, binds the adapter and expands every group so that all readings are visible
     * without a tap.
     */
    private void display_list() {
        Log.v(TAG, "display_list: done=" + done);

        loadData();

        simpleExpandableListView = findViewById(R.id.simpleExpandableListView);
        listAdapter = new List_CustomAdapter(this, deptList);
        simpleExpandableListView.setAdapter(listAdapter);
        // expand all Groups
        expandAll();

        // Both listeners return false, which reports the click as not consumed, so the list keeps
        // its default handling, such as toggling a group on a header tap, after the toast.
        simpleExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {

                // Positions index deptList and its children directly, which holds because the
                // adapter was built over this same deptList.
                List_GroupInfo headInfo = deptList.get(groupPosition);
                List_ChildInfo detailInfo = headInfo.getProductList().get(childPosition);
                Toast.makeText(getBaseContext(), " Clicked on :: " + headInfo.getName()
                                + "/" + detailInfo.getName(),
                        Toast.LENGTH_LONG).show();
                return false;
            }
        });

        simpleExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                List_GroupInfo headInfo = deptList.get(groupPosition);
                Toast.makeText(getBaseContext(), " Header is :: " + headInfo.getName(),
                        Toast.LENGTH_LONG)
                        .show();
                return false;
            }
        });
    }

    // method to expand all groups
    private void expandAll() {
        // The group count comes from the adapter built over deptList, so this expands one group
        // for each distinct title that addProduct added.
        int count = listAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            simpleExpandableListView.expandGroup(i);
        }
    }

    // method to collapse all groups
    private void collapseAll() {
        int count = listAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            simpleExpandableListView.collapseGroup(i);
        }
    }

    //here we maintain our products in various departments
    private LinkedHashMap<String, List_GroupInfo> subjects = new LinkedHashMap<String, List_GroupInfo>();
    /**
     * subjects maps a group title to its List_GroupInfo so that addProduct can reuse an existing
     * group; deptList holds the same objects in first-added order and is what the adapter shows,
     * so both must be updated together.
     */
    private ArrayList<List_GroupInfo> deptList = new ArrayList<List_GroupInfo>();

    /**
     * Ten slots filled by enano_decode_vital and read by loadData; their length caps how many
     * HbA1c readings are kept. Until enano_reset_value2 runs they hold null, which loadData treats
     * as empty.
     */
    private String[] hba1c_date = new String[10];
    private String[] hba1c_value = new String[10];

    /**
     * Adds one child per non-empty value slot under the HbA1c group, as the value followed by the
     * formatted date in parentheses. All ten slots are scanned, and a gap does not stop the scan.
     * subjects and deptList are not cleared here, so each call adds to whatever earlier calls
     * built.
     */
    private void loadData() {
        String none_str = getString(R.string.label_general_none);

        Log.v(TAG, "hba1c");
        String title_msg = getString(R.string.label_general_hba1c);
        Log.v(TAG, "hba1c title_msg=" + title_msg);
        String content = "";
        int item_count = 0;
        for (int k = 0; k < 10; k++) {
            String date_1 = hba1c_date[k];
            Log.v(TAG, "hba1c:date_1=" + date_1);
            String desc_2 = hba1c_value[k];
            // Both null and empty values are skipped, which covers slots never written and slots
            // reset to the empty string.
            if (desc_2 != null && desc_2.length() > 0) {
                content = desc_2 + " (" + util2.enano_display_datetime(date_1) + ")";
                Log.v(TAG, "life_1 k=" + k + ",content=" + content);
                addProduct(title_msg, content);
                item_count++;
            }


        }
        // With no readings, the group is still added, holding a single child with the none label.
        if (item_count == 0) {
            addProduct(title_msg, none_str);
        }

        Log.v(TAG, "hba1c end");

    }

    /**
     * Returns the index in deptList of the group that received the child. Example: the first call
     * with a new title creates the group at index 0 with a child of sequence "1"; a second call
     * with the same title reuses that group and adds sequence "2".
     */
    private int addProduct(String department, String product) {
        int groupPosition = 0;

        //check the hash map if the group already exists
        List_GroupInfo headerInfo = subjects.get(department);
        //add the group if doesn't exists
        if (headerInfo == null) {
            headerInfo = new List_GroupInfo();
            headerInfo.setName(department);
            subjects.put(department, headerInfo);
            deptList.add(headerInfo);
        }

        //get the children for the group
        ArrayList<List_ChildInfo> productList = headerInfo.getProductList();
        //size of the children list
        int listSize = productList.size();
        //add to the counter
        listSize++;

        //create a new child and add that to the group
        List_ChildInfo detailInfo = new List_ChildInfo();
        // The sequence is the 1-based position of the child within its group, counted before the
        // add.
        detailInfo.setSequence(String.valueOf(listSize));
        detailInfo.setName(product);
        productList.add(detailInfo);
        headerInfo.setProductList(productList);

        //find the group position inside the list
        groupPosition = deptList.indexOf(headerInfo);
        return groupPosition;
    }

    /**
     * Picks a title from testname_array, then walks the date and value lists from last to first.
     * Each date is parsed with the MM/dd/yyyy HH:mm pattern and each value as a double into the
     * local yData array. Parsing runs only when both lists have the same length; a record that
     * fails to parse is logged and leaves its slot null. The result is always 1.
     */
    private int generateData() {
        int n_count = testname_array.size();
        Log.v(TAG, "testname count=" + n_count);
        // With no names, the title is the literal Empty; otherwise it is the element at index 1,
        // which is the second name.
        if (n_count < 1) {
            testname_title = "Empty";
        } else {
            testname_title = testname_array.get(1);
        }
        Log.v(TAG, "testname_title=" + testname_title);


        int data_count = glucose_array.size();

        Double[] yData = new Double[data_count];

        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy HH:mm");

        if (data_count == date_array.size()) {
            for (int i = data_count - 1; i >= 0; i--) {

                try {
                    Date date = dateFormatter.parse(date_array.get(i));
                    double y = Double.parseDouble(glucose_array.get(i));
                    Log.v(TAG, date + ":" + y);

                    yData[i] = y;

                } catch (Exception e) {
                    Log.e(TAG, "Unable to parse data" + e.toString());
                }
            }
        }
        return 1;
    }

    /**
     * Parses a reply of records separated by ^, each with fields separated by ~. Each record with
     * at least 11 fields becomes one NewsItem in results and one entry in each parallel list;
     * shorter records are only logged. The range, unit, info text and display name are looked up
     * through util2 using the test code in field 5.
     */
    private ArrayList kiss_getListData(String str) {
        Log.e(TAG, "kiss_getListData- str=" + str);

        String arr[];
        if (str == null) {
            return results;
        }
        // split takes a regex, so ^ and ~ are escaped to match the literal characters.
        arr = str.split("\\^");
        if (util2.verbose > 1) {
            String buff = "x1_arr =" + arr[0];
            Log.v(TAG, buff);
        }
        int i;
        int max_len = arr.length;
        for (i = 0; i < max_len; i++) {
            Log.v(TAG, "i=" + i);
            NewsItem news = new NewsItem();
            String x1 = arr[i].trim();
            if (util2.verbose > 1) {
                String buff = "element=" + x1;
                Log.v(TAG, buff);
            }
            Log.v(TAG, "step=2");

            String tokens[] = x1.split("\\~");
            int token_len = tokens.length;
            // Example: "a~5.8~b~17~c~t~e~f~N~g~h" has 11 fields and is accepted, with 5.8 as the
            // value, 17 as the record id and N as the range flag; a record with 10 fields is
            // dropped.
            if (token_len < 11) {
                Log.v(TAG, "len of ~ LT 11" + token_len);
            } else {
                String req_date = tokens[0];
                String rsp_value = tokens[1];
                if (rsp_value == null) {
                    rsp_value = "-";
                }
                String rsp_info = tokens[2];

                String tbl_ID = tokens[3];
                String unit = tokens[4];
                String store_unit = unit;

                Log.v(TAG, "step=3");
                String testname = tokens[5];
                // Each lookup uses the raw test code; the raw code is stored in slot 5 and the
                // looked-up name in slot 10.
                String testname_str = util2.enano_get_testname(testname, getApplicationContext());
                String range;

                Log.v(TAG, "step=range");
                range = util2.enano_get_range(testname, getApplicationContext());
                String testname_unit = util2.enano_get_unit(testname, getApplicationContext());

                // Field 8 is the range flag that getView maps to an icon; fields 6, 7, 9 and 10 of
                // the record are not read.
                String outofrange = tokens[8];

                String comment = util2.enano_get_info(testname, getApplicationContext());

                // These slot numbers must match the ones read in CustomListAdapter.getView: 0
                // date, 1 value, 2 note field, 3 record id, 4 unit as sent, 5 test code, 6 range,
                // 7 looked-up unit, 8 range flag, 9 looked-up info, 10 display name.
                news.put_data(0, req_date);
                news.put_data(1, rsp_value);
                news.put_data(2, rsp_info);
                news.put_data(3, tbl_ID);
                news.put_data(4, store_unit);
                news.put_data(5, testname);
                news.put_data(6, range);
                news.put_data(7, testname_unit);
                news.put_data(8, outofrange);
                news.put_data(9, comment);
                news.put_data(10, testname_str);

                results.add(news);

                id_array.add(tbl_ID);
                glucose_array.add(rsp_value);
                range_array.add(range);
                date_array.add(req_date);
                testname_array.add(testname);

                // Only the first record sets the title, and only if it had enough fields. The
                // title ends up as the display name, because the raw code assigned just before it
                // is overwritten.
                if (i == 0) {
                    testname_title = testname;
                    testname_title = util2.enano_get_testname(testname, getApplicationContext());
                    Log.v(TAG, "testname_title=" + testname_title);
                }

            }

        } // rof
        Log.v(TAG, "before return");

        return results;

    }

    //menu
    @Override
    protected void onDestroy() {
        // cancel(true) also interrupts the worker thread, and a cancelled AsyncTask skips
        // onPostExecute, so display_list is not reached after the activity is destroyed.
        if (async_download_record != null)
            async_download_record.cancel(true);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_record, menu);
        return true;
    }

    /**
     * If the menu has no graph item, findItem returns null; the resulting exception is caught and
     * logged instead of breaking menu setup.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);
        try {
            MenuItem item_2 = menu.findItem(R.id.menu_glucose_graph);
            item_2.setVisible(bGlucoseGraph);
        } catch (Exception e) {
            Log.e(TAG, "error on preparing options menu" + bGlucoseGraph);
        }
        return true;
    }

    // Action Bar - Menu Item Selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch, including unknown ids, ends in return true, so each selection is reported
        // as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                NavUtils.navigateUpFromSameTask(this);
                break;

            case R.id.menu_glucose_graph:
                // The graph screen receives the date list, the value list and the title under
                // these extra keys, and has to read them back under the same names.
                Intent record_graph_intent = new Intent(getApplicationContext(), Kiss_Record_Graph.class);
                record_graph_intent.putExtra("date_string_array", date_array);
                record_graph_intent.putExtra("glucose_array", glucose_array);
                record_graph_intent.putExtra("testname_title", testname_title);

                startActivity(record_graph_intent);
                break;


            case R.id.menu_help:
                Intent help_intent = new Intent(getApplicationContext(), Kiss_Help_More.class);
                help_intent.putExtra("help_page", "View Record");
                startActivity(help_intent);
                break;

            case R.id.menulist_kt4_main:
                Intent main_intent2 = new Intent(this, KT4_Main.class);
                startActivity(main_intent2);
                break;


            case R.id.menulist_p4_main:
                Intent main_intent3 = new Intent(this, P4_Main.class);
                startActivity(main_intent3);
                break;

            case R.id.menulist_emr_main:
                Intent main_intent4 = new Intent(this, EMR_Main.class);
                startActivity(main_intent4);
                break;

            case R.id.menulist_sys_main:
                Intent main_intent5 = new Intent(this, SYS_Main.class);
                startActivity(main_intent5);
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Clears the HbA1c slots and the Session values, then reads the part after the first | as
     * ^-separated entries of the form date~test code~value. Only entries with the code hba1cc are
     * stored, in arrival order. The part before | is only logged, and the return value is always
     * the empty string.
     */
    public String enano_decode_vital(String str) {
        String str2 = "";
        Log.v(TAG, "enano_decode_vital response=" + str);
        String[] items;
        enano_reset_value2();
        items = str.split("\\|");
        // A reply with no | leaves the arrays cleared. The substitute "Error|str was null" from
        // doInBackground has two parts, so it is parsed: its single entry has one ~ field and is
        // skipped.
        if (items.length < 2) {
            str2 = "";
            return str2;
        }

        String value_1 = items[0].trim();
        String value_2 = items[1].trim();
        Log.v(TAG, "VITAL:value1=" + value_1 + ",value2=" + value_2);

        String items2[];
        items2 = value_2.split("\\^");
        int item_len2 = items2.length;
        // At most 100 entries are examined, however many the reply holds.
        if (item_len2 > 100) {
            item_len2 = 100;
        }
        int hba1c_count = 0;

        // Example: "t1~hba1cc~6.1^t2~bp~120^EMPTY^t3~hba1cc~7.0" stores t1 and 6.1 in slot 0; the
        // bp entry is skipped, and the scan stops at EMPTY before t3. Entries with fewer than
        // three fields are logged and skipped.
        for (int i = 0; i < item_len2; i++) {
            String tx = items2[i];
            if (tx.equals("EMPTY")) {
                break;
            }
            String items3[];
            items3 = tx.split("\\~");
            int item_len3 = items3.length;
            if (item_len3 < 3) {
                Log.v(TAG, "Vital entries2 length=" + item_len3);
                continue;
            }
            String date_1 = items3[0];
            String testx = items3[1];
            String desc_2 = items3[2];

            Log.v(TAG, "Vital entries2 length=" + item_len3 + ",testx=" +
                    testx);

            // only as many entries as the hba1c arrays can hold
            if (testx.equals("hba1cc") && hba1c_count < hba1c_date.length) {

                hba1c_date[hba1c_count] = date_1;
                hba1c_value[hba1c_count] = desc_2;
                hba1c_count++;
                Log.v(TAG, "hba1c date=" + date_1 + ",desc=" + desc_2);
            }
        }

        return str2;
    }

    /**
     * Blanks Session slots 300–309, 340–345, 360–369 and 380–399 and sets all ten HbA1c slots to
     * the empty string. It runs both from doInBackground and at the start of enano_decode_vital,
     * so each decode starts from empty slots. It always returns the empty string.
     */
    public String enano_reset_value2() {
        String str = "";
        Session.put_value2(300, "");
        Session.put_value2(301, "");
        Session.put_value2(302, "");
        Session.put_value2(303, "");
        Session.put_value2(304, "");
        Session.put_value2(305, "");
        Session.put_value2(306, "");
        Session.put_value2(307, "");
        Session.put_value2(308, "");
        Session.put_value2(309, "");
        Session.put_value2(340, "");
        Session.put_value2(341, "");
        Session.put_value2(342, "");
        Session.put_value2(343, "");
        Session.put_value2(344, "");
        Session.put_value2(345, "");
        Session.put_value2(360, "");
        Session.put_value2(361, "");
        Session.put_value2(362, "");
        Session.put_value2(363, "");
        Session.put_value2(364, "");
        Session.put_value2(365, "");
        Session.put_value2(366, "");
        Session.put_value2(367, "");
        Session.put_value2(368, "");
        Session.put_value2(369, "");
        Session.put_value2(380, "");
        Session.put_value2(381, "");
        Session.put_value2(382, "");
        Session.put_value2(383, "");
        Session.put_value2(384, "");
        Session.put_value2(385, "");
        Session.put_value2(386, "");
        Session.put_value2(387, "");
        Session.put_value2(388, "");
        Session.put_value2(389, "");
        Session.put_value2(390, "");
        Session.put_value2(391, "");
        Session.put_value2(392, "");
        Session.put_value2(393, "");
        Session.put_value2(394, "");
        Session.put_value2(395, "");
        Session.put_value2(396, "");
        Session.put_value2(397, "");
        Session.put_value2(398, "");
        Session.put_value2(399, "");

        for (int k = 0; k < 10; k++) {
            hba1c_date[k] = "";
            hba1c_value[k] = "";
        }

        return str;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, which runs on a
     * worker thread; the progress bar found in onPreExecute is the one faded out afterwards.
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
            // A positive result from the network check means no connection, and the task returns
            // Error before any slot is cleared. onPostExecute still runs; on a first run the HbA1c
            // slots are still null, so the list shows only the none placeholder.
            int nNetwork = util3.enano_check_all_network(P4_View_Vital.this);
            if (nNetwork > 0) {
                Log.e(TAG, "No Network Available");
                return "Error";
            }
            Log.v(TAG, "doinbackground");
            final String str;
            // The host comes from stored preferences, while the path is fixed.
            String url = "https://" + Session.Get_Value(Session.PREFERENCES.URL) + "/u-emr/emr-command.php";
            String username = Session.Get_Value(Session.PREFERENCES.USERNAME);
            String password = Session.Get_Value(Session.PREFERENCES.PASSWORD);
            // Clears Session slots 201–208, 210–213, 220–225, 240–245, 260–265, 280–285, 300–309,
            // 320–329, 340–345 and 360–365 before the request; enano_reset_value2 below clears
            // several of these again, along with 366–369 and 380–399.
            Session.put_value2(201, "");
            Session.put_value2(202, "");
            Session.put_value2(203, "");
            Session.put_value2(204, "");
            Session.put_value2(205, "");
            Session.put_value2(206, "");
            Session.put_value2(207, "");
            Session.put_value2(208, "");

            Session.put_value2(210, "");
            Session.put_value2(211, "");
            Session.put_value2(212, "");
            Session.put_value2(213, "");

            Session.put_value2(220, "");
            Session.put_value2(221, "");
            Session.put_value2(222, "");
            Session.put_value2(223, "");
            Session.put_value2(224, "");
            Session.put_value2(225, "");
            Session.put_value2(240, "");
            Session.put_value2(241, "");
            Session.put_value2(242, "");
            Session.put_value2(243, "");
            Session.put_value2(244, "");
            Session.put_value2(245, "");
            Session.put_value2(260, "");
            Session.put_value2(261, "");
            Session.put_value2(262, "");
            Session.put_value2(263, "");
            Session.put_value2(264, "");
            Session.put_value2(265, "");
            Session.put_value2(280, "");
            Session.put_value2(281, "");
            Session.put_value2(282, "");
            Session.put_value2(283, "");
            Session.put_value2(284, "");
            Session.put_value2(285, "");
            Session.put_value2(300, "");
            Session.put_value2(301, "");
            Session.put_value2(302, "");
            Session.put_value2(303, "");
            Session.put_value2(304, "");
            Session.put_value2(305, "");
            Session.put_value2(306, "");
            Session.put_value2(307, "");
            Session.put_value2(308, "");
            Session.put_value2(309, "");

            Session.put_value2(320, "");
            Session.put_value2(321, "");
            Session.put_value2(322, "");
            Session.put_value2(323, "");
            Session.put_value2(324, "");
            Session.put_value2(325, "");
            Session.put_value2(326, "");
            Session.put_value2(327, "");
            Session.put_value2(328, "");
            Session.put_value2(329, "");
            Session.put_value2(340, "");
            Session.put_value2(341, "");
            Session.put_value2(342, "");
            Session.put_value2(343, "");
            Session.put_value2(344, "");
            Session.put_value2(345, "");
            Session.put_value2(360, "");
            Session.put_value2(361, "");
            Session.put_value2(362, "");
            Session.put_value2(363, "");
            Session.put_value2(364, "");
            Session.put_value2(365, "");

            enano_reset_value2();

            String context = "get_vital_2";

            Log.v(TAG, "username=" + username);

            // A null reply is replaced by a two-part error string, so enano_decode_vital always
            // receives non-null input.
            str = util2.enano_execute_cmd(url, context, username, password, getApplicationContext());
            String str2;
            if (str == null) {
                str2 = "Error|str was null";
            } else {
                str2 = str;
            }
            Log.v(TAG, "result str is:" + str2);

            // The return value is discarded; the readings reach the UI only through the hba1c
            // arrays.
            str2 = enano_decode_vital(str2);


            return "OK";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs whatever the result string is. It fades the bar out over 500 ms and hides it when
         * the fade ends, builds the list, and invalidates the menu so that onPrepareOptionsMenu
         * runs again.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressBar.setVisibility(View.GONE);
                }
            });

            Log.v(TAG, "onPostExecute done");

            done = 1;
            display_list();

            invalidateOptionsMenu();

        }

    }

    /**
     * Adapter over a list of NewsItem rows in the form built by kiss_getListData; getItemId simply
     * returns the position.
     */
    public class CustomListAdapter extends BaseAdapter {
        private ArrayList listData;
        private LayoutInflater layoutInflater;

        public CustomListAdapter(Context context, ArrayList xlistData) {
            this.listData = xlistData;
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

            // A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.kiss_list_remote_row, parent, false);
                holder = new ViewHolder();

                holder.datetime_view = convertView.findViewById(R.id.datetime);
                holder.salivary_view = convertView.findViewById(R.id.salivary);
                holder.testname_view = convertView.findViewById(R.id.testname);
                holder.range_view = convertView.findViewById(R.id.range);
                holder.comment_view = convertView.findViewById(R.id.comment);
                holder.image_view = convertView.findViewById(R.id.img);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            NewsItem news = (NewsItem) listData.get(position);

            String datetime = news.get_data(0);
            String salivary = news.get_data(1);
            String comment = news.get_data(2);
            String tbl_ID = news.get_data(3);
            String unit = news.get_data(4);
            String testname = news.get_data(5);
            String testname_lang = news.get_data(10);
            String range = news.get_data(6);
            String testname_unit = news.get_data(7);
            String outofrange = news.get_data(8);
            String info = news.get_data(9);

            holder.datetime_view.setText(datetime);
            holder.salivary_view.setText(salivary);
            holder.testname_view.setText(testname_lang);
            holder.range_view.setText(range);
            // The comment view shows slot 2, the note field from the record, not the looked-up
            // info text in slot 9.
            holder.comment_view.setText(comment);
            // If Float.valueOf fails, the exception is logged only at higher verbosity and value
            // stays 0.
            String value_str = salivary;
            if (value_str == "-")
                value_str = "0";
            float value = 0;
            try {
                value = (float) Float.valueOf(value_str);
            } catch (NumberFormatException nfe) {
                if (util2.verbose > 1) {
                    String msg = "parse value is not valid : " + nfe;
                    Log.v(TAG, msg);
                }
            }
            String msg = "testname_lang=" + testname_lang + ",range=" + range +
                    ",outofrange=" + outofrange + ",comment=" + comment;
            Log.v(TAG, msg);

            // The icon follows the range flag in slot 8: N loads normal, H loads veryhigh, L loads
            // the high drawable, and any other flag loads invalid.
            if (outofrange.equals("N")) {

                Glide.with(P4_View_Vital.this).load(R.drawable.normal).into(holder.image_view);

            } else if (outofrange.equals("H")) {

                Glide.with(P4_View_Vital.this).load(R.drawable.veryhigh).into(holder.image_view);

            } else if (outofrange.equals("L")) {

                Glide.with(P4_View_Vital.this).load(R.drawable.high).into(holder.image_view);

            } else {

                Glide.with(P4_View_Vital.this).load(R.drawable.invalid).into(holder.image_view);

            }
            return convertView;
        }

        class ViewHolder {
            TextView datetime_view;
            TextView salivary_view;
            TextView testname_view;
            TextView range_view;
            TextView comment_view;

            ImageView image_view;


        }
    }

    /**
     * Holds eleven string slots addressed by the numbers 0 to 10, so parsing and display code
     * share one numbering. put_data ignores other numbers, and get_data returns null for them or
     * for a slot never set.
     */
    private class NewsItem {
        private String datetime;
        private String salivary;
        private String comment;
        private String tbl_ID;
        private String blood;
        private String testname;
        private String testname_lang;
        private String range;
        private String unit;
        private String outofrange;
        private String info;


        public void put_data(int n_field, String msg) {

            switch (n_field) {
                case 0:
                    datetime = msg;
                    break;

                case 1:
                    salivary = msg;
                    break;

                case 2:
                    comment = msg;
                    break;

                case 3:
                    tbl_ID = msg;
                    break;

                case 4:
                    blood = msg;
                    break;

                case 5:
                    testname = msg;
                    break;

                case 6:
                    range = msg;
                    break;

                case 7:
                    unit = msg;
                    break;

                case 8:
                    outofrange = msg;
                    break;

                case 9:
                    info = msg;
                    break;

                case 10:
                    testname_lang = msg;
                    break;
            }
        }

        public String get_data(int n_field) {

            String data_str = null;
            switch (n_field) {
                case 0:
                    data_str = datetime;
                    break;

                case 1:
                    data_str = salivary;
                    break;

                case 2:
                    data_str = comment;
                    break;

                case 3:
                    data_str = tbl_ID;
                    break;

                case 4:
                    data_str = blood;
                    break;

                case 5:
                    data_str = testname;
                    break;

                case 6:
                    data_str = range;
                    break;

                case 7:
                    data_str = unit;
                    break;

                case 8:
                    data_str = outofrange;
                    break;

                case 9:
                    data_str = info;
                    break;

                case 10:
                    data_str = testname_lang;
                    break;
            }
            return data_str;

        }
    }
}
