/*
 * Fetches nine named lab tests and shows their dated results, grouped by test, in an expandable
 * list. On creation the activity starts Download_Record, which runs on a background thread. It
 * blanks Session slots and the per-test arrays, posts a command to the configured host with the
 * stored credentials, and passes the response to enano_decode_p4, which fills nine pairs of
 * ten-slot date and value arrays. When the task ends, display_list uses loadData and addProduct to
 * turn those arrays into group headers and child rows, then binds them to the list. The options
 * menu opens other screens, and can pass a graph screen the record lists that kiss_getListData
 * fills.
 */
package com.jalrera.kiss.view10;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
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

public class P4_View_P4 extends AppCompatActivity {
    private String TAG = "Morgan-View P4";
    /**
     * Set to 1 in onPostExecute once Download_Record has finished; onCreate and display_list log
     * it.
     */
    private int done = 0;

    private ListAdapter adapter;
    /**
     * Filled by kiss_getListData with one entry per accepted record. Each accepted record appends
     * to results and to all five string lists in the same step, so index i refers to the same
     * record in every one of them.
     */
    private ArrayList<NewsItem> results;
    private ArrayList<String> id_array;
    private ArrayList<String> glucose_array;
    private ArrayList<String> range_array;
    private ArrayList<String> date_array;
    private ArrayList<String> testname_array;

    ListView remote_list_view;


    private boolean b_mgdl = false;

    private String blood_unit;

    /**
     * Kept so that onDestroy can cancel the download if it is still running.
     */
    AsyncTask async_download_record;

    /**
     * Both are created in display_list, so expandAll and collapseAll must not run before it.
     */
    private List_CustomAdapter listAdapter;
    private ExpandableListView simpleExpandableListView;

    /**
     * onPrepareOptionsMenu shows the glucose graph menu item only while this is true.
     */
    private boolean bGlucoseGraph;

    @Override
    protected void onStart() {
        // The activity is about to become visible.
        super.onStart();
    }

    @Override
    protected void onRestart() {
        // The activity is coming back into view.
        super.onRestart();
    }


    /**
     * Adapts a list of NewsItem objects for a ListView, one row per item, using the
     * kiss_list_remote_row layout. Item ids are simply the positions.
     */
    public class CustomListAdapter extends BaseAdapter {
        private ArrayList listData;
        private LayoutInflater layoutInflater;

        /**
         * Keeps a reference to the caller's list itself, not a copy, so later changes to that list
         * appear on the next getView.
         */
        public CustomListAdapter(Context context, ArrayList arrayList) {
            listData = arrayList;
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
            // Reuses convertView when the ListView supplies one, so inflation and the six
            // findViewById lookups happen only for new rows. The ViewHolder stored as the view's
            // tag carries those lookups to every later reuse.
            ViewHolder holder;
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

            // Reads fields by their NewsItem index. The visible test name comes from index 10, the
            // display name looked up in kiss_getListData, not from the raw code at index 5.
            NewsItem newsItem = (NewsItem) listData.get(position);
            String datetime = newsItem.get_data(0);
            String salivary = newsItem.get_data(1);
            String comment = newsItem.get_data(2);
            String tbl_ID = newsItem.get_data(3);
            String blood = newsItem.get_data(4);
            String testname = newsItem.get_data(5);
            String testname_lang = newsItem.get_data(10);
            String range = newsItem.get_data(6);
            String unit = newsItem.get_data(7);
            String outofrange = newsItem.get_data(8);
            String info = newsItem.get_data(9);
            holder.datetime_view.setText(datetime);
            holder.salivary_view.setText(salivary);
            holder.testname_view.setText(testname_lang);
            holder.range_view.setText(range);
            holder.comment_view.setText(comment);


            String parsed_str = salivary;
            if (parsed_str == "-") {
                parsed_str = "0";
            }

            // The parsed number is not kept. Text that fails to parse is only logged, and only
            // when util2.verbose is above 1; the row still shows the raw text.
            try {
                Float salivary_f = Float.valueOf(parsed_str).floatValue();
            } catch (NumberFormatException e) {
                if (util2.verbose > 1) {
                    String msg = "parse value is not valid : "+e;
                    Log.v(TAG, msg);
                }
            }
            Log.v(TAG, "testname_lang="+testname_lang+",range="+range+",outofrange="+outofrange+",comment="+comment);
            // Chooses the row icon from the out-of-range flag: "N" loads normal, "H" loads
            // veryhigh and "L" loads high. Any other flag, including an empty one, loads invalid.
            if (outofrange.equals("N")) {
                Glide.with(P4_View_P4.this).load(R.drawable.normal).into(holder.image_view);
            } else if (outofrange.equals("H")) {
                Glide.with(P4_View_P4.this).load(R.drawable.veryhigh).into(holder.image_view);
            } else if (outofrange.equals("L")) {
                Glide.with(P4_View_P4.this).load(R.drawable.high).into(holder.image_view);
            } else {    // unknown
                Glide.with(P4_View_P4.this).load(R.drawable.invalid).into(holder.image_view);
            }
            return convertView;
        }

        /**
         * Caches the row's child views so recycled rows skip their lookups.
         */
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
     * Holds one parsed record as eleven strings reached by index. kiss_getListData writes them
     * through put_data and getView reads them through get_data, so both must use the same map: 0
     * datetime, 1 value, 2 comment, 3 id, 4 blood, 5 test code, 6 range, 7 unit, 8 out-of-range
     * flag, 9 info, 10 display name.
     */
    private class NewsItem {
        private String testname_lang;
        private String datetime;
        private String salivary;
        private String tbl_ID;
        private String blood;
        private String testname;
        private String range;
        private String unit;
        private String outofrange;
        private String info;
        private String comment;

        public NewsItem() {
        }

        /**
         * Ignores any index outside 0 to 10 without an error.
         */
        public void put_data(int xindex, String xmsg) {
            switch(xindex) {
                case 0:
                    datetime = xmsg;
                    break;
                case 1:
                    salivary = xmsg;
                    break;
                case 2:
                    comment = xmsg;
                    break;
                case 3:
                    tbl_ID = xmsg;
                    break;
                case 4:
                    blood = xmsg;
                    break;
                case 5:
                    testname = xmsg;
                    break;
                case 6:
                    range = xmsg;
                    break;
                case 7:
                    unit = xmsg;
                    break;
                case 8:
                    outofrange = xmsg;
                    break;
                case 9:
                    info = xmsg;
                    break;
                case 10:
                    testname_lang = xmsg;
                    break;
                default:
                    break;
            }
        }
        /**
         * Returns null for a field that was never set and for any index outside 0 to 10.
         */
        public String get_data(int xindex) {
            String sreturn = null;

            switch(xindex) {
                case 0:
                    sreturn = datetime;
                    break;
                case 1:
                    sreturn = salivary;
                    break;
                case 2:
                    sreturn = comment;
                    break;
                case 3:
                    sreturn = tbl_ID;
                    break;
                case 4:
                    sreturn = blood;
                    break;
                case 5:
                    sreturn = testname;
                    break;
                case 6:
                    sreturn = range;
                    break;
                case 7:
                    sreturn = unit;
                    break;
                case 8:
                    sreturn = outofrange;
                    break;
                case 9:
                    sreturn = info;
                    break;
                case 10:
                    sreturn = testname_lang;
                    break;
                default:
                    break;
            }
            return sreturn;
        }
    }

    /**
     * Sets up the toolbar with a custom Up arrow, then starts the download at once. The list is
     * built later, in onPostExecute, so done is still 0 when it is logged here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.p4_view_p4);
        Toolbar myToolbar = findViewById(R.id.toolbar_others);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_action_name);
            actionBar.setHomeAsUpIndicator(upArrow);
        }


        async_download_record = new P4_View_P4.Download_Record().execute();
        Log.v(TAG, "done=" + done);
    }

    /**
     * Must run on the UI thread, and only after enano_decode_p4 has filled the arrays, because
     * loadData reads them. It builds the groups, binds a new List_CustomAdapter to deptList, and
     * expands every group.
     */
    private void display_list() {
        Log.v(TAG, "display_list: done=" + done);
        loadData();
        simpleExpandableListView = findViewById(R.id.simpleExpandableListView);
        listAdapter = new List_CustomAdapter(P4_View_P4.this, deptList);
        simpleExpandableListView.setAdapter(listAdapter);
        expandAll();

        // Both listeners return false, so the tap is not consumed and the ExpandableListView still
        // applies its default handling, such as opening or closing a group when its header is
        // tapped.
        simpleExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // groupPosition indexes deptList and childPosition indexes that group's product
                // list, which is the same structure the adapter was given.
                final List_GroupInfo Dept = (List_GroupInfo) deptList.get(groupPosition);
                final List_ChildInfo Product = (List_ChildInfo) Dept.getProductList().get(childPosition);
                Toast.makeText(getBaseContext(), " Clicked on :: " + Dept.getName() + "/" + Product.getName(),
                        Toast.LENGTH_LONG).show();

                return false;
            }
        });

        simpleExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                final List_GroupInfo Dept = (List_GroupInfo) deptList.get(groupPosition);
                Toast.makeText(getBaseContext(), " Header is :: " + Dept.getName(),
                        Toast.LENGTH_LONG).show();
                return false;
            }
        });
    }

    /**
     * Depends on listAdapter, so it must run after display_list has set it.
     */
    private void expandAll() {
        int count = listAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            simpleExpandableListView.expandGroup(i);
        }
    }

    /**
     * Reverses expandAll and has the same precondition on listAdapter.
     */
    private void collapseAll() {
        int count = listAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            simpleExpandableListView.collapseGroup(i);
        }
    }

 /*************************************
  *
  *      EXPANDABLE LIST VIEW
  *
  *
  *
  * ************************************/

    private LinkedHashMap<String, List_GroupInfo> subjects = new LinkedHashMap<String, List_GroupInfo>();
    /**
     * deptList fixes the group order for the adapter: groups appear in the order of each name's
     * first addProduct call. subjects maps a group name to its group, so later rows join the
     * existing header instead of creating a duplicate.
     */
    private ArrayList<List_GroupInfo> deptList = new ArrayList<List_GroupInfo>();

    /**
     * Builds the nine groups in fixed order: cortisol, cotinine, folate, folicacid, glucose,
     * insulin, metformin, progesterone and tmao, each titled from a string resource. For each test
     * it walks all ten slots, keeps only values that are non-null and non-empty, and appends the
     * formatted date in brackets. For example, value "5.4" with date slot d becomes "5.4 (" +
     * enano_display_datetime(d) + ")".
     */
    private void loadData() {
        String label_none = getString(R.string.label_general_none);
        //--------------------------------
        // 1.
        //--------------------------------
        String date_1;
        String value1;

        Log.v(TAG, "cortisol");
        String title_msg = getString(R.string.label_anal_test_cortisol);
        Log.v(TAG, "cortisol title_msg=" + title_msg);
        int cortisol_count = 0;
        int k;
        // The bound of 10 matches the length of every per-test array, so no slot is skipped and
        // none overruns.
        for (k=0; k<10; k++) {
            date_1 = cortisol_date[k];
            Log.v(TAG, "cortisol:date_1=" + date_1);
            value1 = cortisol_value[k];
            if (value1!=null && value1.length()>0) {
                value1 = value1 + " ("+util2.enano_display_datetime(date_1)+")";
                Log.v(TAG, "cortisol k="+k+",content="+value1);
                addProduct(title_msg, value1);
                cortisol_count+=1;
            }
        }

        // When no slot held a value, one row with the none label is added, so the test's header
        // still appears in the list.
        if (cortisol_count == 0) {
            addProduct(title_msg, label_none);
        }
        Log.v(TAG, "cortisol end");

        //--------------------------------
        // 2.
        //--------------------------------
        Log.v(TAG, "cotinine");
        title_msg = getString(R.string.label_anal_test_cotinine);
        Log.v(TAG, "cotinine title_msg=" + title_msg);
        int cotinine_count = 0;
        for (k=0; k<10; k++) {
            date_1 = cotinine_date[k];
            Log.v(TAG, "cotinine:date_1=" + date_1);
            value1 = cotinine_value[k];
            if (value1!=null && value1.length()>0) {
                value1 = value1 + " ("+util2.enano_display_datetime(date_1)+")";
                Log.v(TAG, "cotinine k="+k+",content="+value1);
                addProduct(title_msg, value1);
                cotinine_count+=1;
            }
        }

        if (cotinine_count == 0) {
            addProduct(title_msg, label_none);
        }
        Log.v(TAG, "cotinine end");

        //--------------------------------
        // 3.
        //--------------------------------
        Log.v(TAG, "folate");
        // Same pattern as cortisol, reading the folate arrays.
        title_msg = getString(R.string.label_anal_test_folate);
        Log.v(TAG, "folate title_msg=" + title_msg);
        int folate_count = 0;
        for (k=0; k<10; k++) {
            date_1 = folate_date[k];
            Log.v(TAG, "folate:date_1=" + date_1);
            value1 = folate_value[k];
            if (value1!=null && value1.length()>0) {
                value1 = value1 + " ("+util2.enano_display_datetime(date_1)+")";
                Log.v(TAG, "folate k="+k+",content="+value1);
                addProduct(title_msg, value1);
                folate_count+=1;
            }
        }

        if (folate_count == 0) {
            addProduct(title_msg, label_none);
            Log.v(TAG, "folate end");
        }

        //--------------------------------
        // 4.
        //--------------------------------
        Log.v(TAG, "folicacid");
        title_msg = getString(R.string.label_anal_test_folicacid);
        Log.v(TAG, "folicacid title_msg=" + title_msg);
        int folicacid_count = 0;
        for (k=0; k<10; k++) {
            date_1 = folicacid_date[k];
            Log.v(TAG, "folicacid:date_1=" + date_1);
            value1 = folicacid_value[k];
            if (value1!=null && value1.length()>0) {
                value1 = value1 + " ("+util2.enano_display_datetime(date_1)+")";
                Log.v(TAG, "folicacid k="+k+",content="+value1);
                addProduct(title_msg, value1);
                folicacid_count+=1;
            }
        }

        if (folicacid_count == 0) {
            addProduct(title_msg, label_none);
            Log.v(TAG, "folicacid end");
        }

        //--------------------------------
        // 5.
        //--------------------------------
        Log.v(TAG, "glucose");
        // Same pattern, reading the glucose arrays.
        title_msg = getString(R.string.label_anal_test_glucose);
        Log.v(TAG, "glucose title_msg=" + title_msg);
        int glucose_count = 0;
        for (k=0; k<10; k++) {
            date_1 = glucose_date[k];
            Log.v(TAG, "date_1=" + date_1);
            value1 = glucose_value[k];
            if (value1!=null && value1.length()>0) {
                value1 = value1 + " ("+util2.enano_display_datetime(date_1)+")";
                Log.v(TAG, "glucose k="+k+",content="+value1);
                addProduct(title_msg, value1);
                glucose_count+=1;
            }
        }

        if (glucose_count == 0) {
            addProduct(title_msg, label_none);
            Log.v(TAG, "glucose end");
        }

        //--------------------------------
        // 6.
        //--------------------------------
        Log.v(TAG, "insulin");
        title_msg = getString(R.string.label_anal_test_insulin);
        Log.v(TAG, "insulin title_msg=" + title_msg);
        int insulin_count = 0;
        for (k=0; k<10; k++) {
            date_1 = insulin_date[k];
            Log.v(TAG, "insulin:date_1=" + date_1);
            value1 = insulin_value[k];
            if (value1!=null && value1.length()>0) {
                value1 = value1 + " ("+util2.enano_display_datetime(date_1)+")";
                Log.v(TAG, "insulin k="+k+",content="+value1);
                addProduct(title_msg, value1);
                insulin_count+=1;
            }
        }

        if (insulin_count == 0) {
            addProduct(title_msg, label_none);
            Log.v(TAG, "insulin end");
        }

        //--------------------------------
        // 7.
        //--------------------------------
        Log.v(TAG, "metformin");
        title_msg = getString(R.string.label_anal_test_metformin);
        Log.v(TAG, "metformin title_msg=" + title_msg);
        int metformin_count = 0;
        for (k=0; k<10; k++) {
            date_1 = metformin_date[k];
            Log.v(TAG, "metformin:date_1=" + date_1);
            value1 = metformin_value[k];
            if (value1!=null && value1.length()>0) {
                value1 = value1 + " ("+util2.enano_display_datetime(date_1)+")";
                Log.v(TAG, "metformin k="+k+",content="+value1);
                addProduct(title_msg, value1);
                metformin_count+=1;
            }
        }

        if (metformin_count == 0) {
            addProduct(title_msg, label_none);
            Log.v(TAG, "metformin end");
        }

        //--------------------------------
        // 8.
        //--------------------------------
        Log.v(TAG, "progesterone");
        // Same pattern, reading the progesterone arrays.
        title_msg = getString(R.string.label_anal_test_progesterone);
        Log.v(TAG, "progesterone title_msg=" + title_msg);
        int progesterone_count = 0;
        for (k=0; k<10; k++) {
            date_1 = progesterone_date[k];
            Log.v(TAG, "date_1=" + date_1);
            value1 = progesterone_value[k];
            if (value1!=null && value1.length()>0) {
                value1 = value1 + " ("+util2.enano_display_datetime(date_1)+")";
                Log.v(TAG, "progesterone k="+k+",content="+value1);
                addProduct(title_msg, value1);
                progesterone_count+=1;
            }
        }

        if (progesterone_count == 0) {
            addProduct(title_msg, label_none);
            Log.v(TAG, "progesterone end");
        }

        //--------------------------------
        // 9.
        //--------------------------------
        Log.v(TAG, "tmao");
        // Last group, so tmao's header is always the final one in deptList.
        title_msg = getString(R.string.label_anal_test_tmao);
        Log.v(TAG, "tmao title_msg=" + title_msg);
        int tmao_count = 0;
        for (k=0; k<10; k++) {
            date_1 = tmao_date[k];
            Log.v(TAG, "date_1=" + date_1);
            value1 = tmao_value[k];
            if (value1!=null && value1.length()>0) {
                value1 = value1 + " ("+util2.enano_display_datetime(date_1)+")";
                Log.v(TAG, "tmao k="+k+",content="+value1);
                addProduct(title_msg, value1);
                tmao_count += 1;
            }
        }

        if (tmao_count == 0) {
            addProduct(title_msg, label_none);
            Log.v(TAG, "tmao end");
        }
    }

    private String testname_title;

    /**
     * Finds or creates the group named department, then appends product as a new child row and
     * returns the group's index in deptList. For example, the first cortisol value creates a group
     * at index 0 with child sequence "1", and the next cortisol value joins that group with
     * sequence "2".
     */
    private int addProduct(String department, String product) {

        int groupPosition = 0;

        List_GroupInfo headerInfo = subjects.get(department);
        // A new name is added to the map and to the list together, which keeps subjects and
        // deptList describing the same groups.
        if (headerInfo == null) {
            headerInfo = new List_GroupInfo();
            headerInfo.setName(department);
            subjects.put(department, headerInfo);
            deptList.add(headerInfo);
        }

        ArrayList<List_ChildInfo> productList = headerInfo.getProductList();
        int listSize = productList.size();
        // The sequence is 1-based: a group that already holds two children gives the new one "3".
        listSize++;

        List_ChildInfo detailInfo = new List_ChildInfo();
        detailInfo.setSequence(String.valueOf(listSize));
        detailInfo.setName(product);
        productList.add(detailInfo);
        headerInfo.setProductList(productList);

        // indexOf finds the group by identity, because this exact object was added to deptList.
        groupPosition = deptList.indexOf(headerInfo);
        return groupPosition;
    }

    /**
     * Sets testname_title to the first entry of testname_array, or to "Empty" when that list is
     * empty. It then parses each date and value pair into a local array and always returns 1.
     */
    private int generateData() {
        int test_count = testname_array.size();
        Log.v(TAG, "testname count=" + test_count);
        if (test_count < 1) {
            testname_title = "Empty";
        } else {
            testname_title = testname_array.get(0);
        }
        Log.v(TAG, "testname_title=" + testname_title);

        int data_count = glucose_array.size();
        Double[] mValues = new Double[data_count];
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        // Parsing runs only when glucose_array and date_array have the same size. It walks the
        // indices from last to first, and a pair whose date does not match MM/dd/yyyy HH:mm, or
        // whose value is not a number, is logged and leaves its slot null.
        if (data_count == date_array.size()) {
            for (int i=data_count-1; i>=0; i--) {
                try {
                    Date date = sdf.parse(date_array.get(i));
                    double value = Double.parseDouble(glucose_array.get(i));
                    Log.v(TAG, date + ":" + value);
                    mValues[i] = value;
                } catch (Exception e) {
                    Log.e(TAG, "Unable to parse data" + e.toString());
                }
            }
        }
        return 1;
    }

    /**
     * Parses a record string into NewsItem entries, appending to results and to the five parallel
     * lists, and returns results. A null input returns results unchanged.
     */
    private ArrayList kiss_getListData(String value2) {
        String msg = "kiss_getListData- str=" + value2;
        Log.e(TAG, msg);
        if (value2==null) return results;

        // Records are separated by '^' and fields within a record by '~'. Each is a
        // regular-expression split, so these characters are escaped.
        String[] x1_arr = value2.split("\\^");

        if (util2.verbose>1) {
            msg = "x1_arr =" + x1_arr[0];
            Log.v(TAG, msg);
        }

        String element;
        int len = x1_arr.length;

        for (int i=0; i<len; i++) {
            Log.v(TAG, "i="+i);
            NewsItem item = new NewsItem();
            element = x1_arr[i];
            element = element.trim();
            if (util2.verbose>1) {
                msg = "element=" +element;
                Log.v(TAG, msg);
            }
            Log.v(TAG, "step=2");

            String s1[] = element.split("\\~");
            int x1_len = s1.length;

            // A record with fewer than 11 fields is skipped. Of the fields kept, only 0 to 5 and 8
            // are read from the record itself; range, unit, info and display name are looked up
            // from the test code at index 5.
            if (x1_len<11) {
                msg = "len of ~ LT 11"+x1_len;
                Log.v(TAG, msg);
                continue;
            }

            String str_datetime = s1[0];
            String salivary = s1[1];
            if (salivary==null) salivary = "-";
            String str_comment = s1[2];
            String str_id = s1[3];
            String str_blood = s1[4];
            Log.v(TAG, "step=3");
            String testcode = s1[5];
            String testname = util2.enano_get_testname(testcode, getApplicationContext());
            Log.v(TAG, "step=range");
            String str_range = util2.enano_get_range(testcode, getApplicationContext());
            String str_unit = util2.enano_get_unit(testcode, getApplicationContext());
            String str_outofrange = s1[8];
            String info = util2.enano_get_info(testcode, getApplicationContext());

            item.put_data(0, str_datetime);
            item.put_data(1, salivary);
            item.put_data(2, str_comment);
            item.put_data(3, str_id);
            item.put_data(4, str_blood);
            item.put_data(5, testcode);
            item.put_data(6, str_range);
            item.put_data(7, str_unit);
            item.put_data(8, str_outofrange);
            item.put_data(9, info);
            item.put_data(10, testname);

            results.add(item);
            id_array.add(str_id);
            glucose_array.add(salivary);
            range_array.add(str_range);
            date_array.add(str_datetime);
            testname_array.add(testcode);

            // The title is taken only from the record at index 0. If that record was skipped for
            // having too few fields, this step never runs and testname_title keeps its earlier
            // value.
            if (i==0) {
                testname_title = testcode;
                testname_title = util2.enano_get_testname(testcode, getApplicationContext());
                Log.v(TAG, "testname_title=" + testname_title);
            }
        }
        msg = "before return";
        Log.v(TAG, msg);

        return results;
    }

 /*************************************
  *
  *      AYNCTASK
  *
  *
  *
  * ************************************/
    private class Download_Record extends AsyncTask<String, Void, String> {
        /**
         * Looked up and shown in onPreExecute, then faded out in onPostExecute; both of these run
         * on the UI thread.
         */
        ProgressBar progressBar;

        protected void onPreExecute () {
            super.onPreExecute();
            progressBar = findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);
        }
        /**
         * Runs off the UI thread. It returns "Error" when there is no network and "OK" otherwise,
         * and in the "OK" case it has already decoded the response into the per-test arrays.
         */
        protected String doInBackground(String... args) {

            // check network connection
            if (util3.enano_check_all_network(P4_View_P4.this) > 0) {
                // A positive result from the network check ends the task before any Session
                // change. onPostExecute still builds the list, from whatever the arrays hold at
                // that point: null or empty slots give only none rows.
                Log.e(TAG, "No Network Available");
                return "Error";
            }

            Log.v(TAG, "doinbackground");
            // The endpoint is built from the host stored in Session; the path is fixed and https
            // is always used.
            String enano_host = Session.Get_Value(Session.PREFERENCES.URL);
            String url = "https://" + enano_host + "/u-emr/emr-command.php";

            String emr_user;
            String emr_password;
            String method;
            String response;

            //------------------------------
            // get latest PREF
            //------------------------------
            emr_user = Session.Get_Value(Session.PREFERENCES.USERNAME);
            emr_password = Session.Get_Value(Session.PREFERENCES.PASSWORD);
            method = "get_p4_2";
            // Blanks these Session slots to empty strings before the request. enano_reset_value2,
            // called below, then blanks a further set and clears every per-test array.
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

            Log.v(TAG, "username="+emr_user);
            // A null response is replaced so decoding always receives a string. Traced: "Error|str
            // was null" has the second part "str was null", which is not "Error" and yields one
            // record with fewer than 3 fields, so it is skipped and all arrays stay blank.
            response = util2.enano_execute_cmd(url, method, emr_user, emr_password, getApplicationContext());
            if (response==null) {
                response="Error|str was null";
            }
            Log.v(TAG, "result str is:"+response);
            enano_decode_p4(response);
            // The decode result code is not checked, so a malformed response still reports "OK".
            return "OK";
        }
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
        /**
         * Fades the progress bar out over 500 ms and hides it once the animation ends. Then it
         * marks the download done, builds the list, and invalidates the menu so
         * onPrepareOptionsMenu applies bGlucoseGraph again.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.animate()
                    .alpha(0f)
                    .setDuration(500)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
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
     * Cancelling with true may interrupt a running background call. A cancelled AsyncTask does not
     * deliver onPostExecute, so display_list is not run on a destroyed activity.
     */
    @Override
    protected void onDestroy() {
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

    /**
     * If the inflated menu lacks the graph item, findItem returns null. The resulting exception is
     * caught and logged, and the menu is still shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            MenuItem menu_1 = (MenuItem) menu.findItem(R.id.menu_glucose_graph);
            menu_1.setVisible(bGlucoseGraph);
        } catch(Exception e) {
            String sm = "error on preparing options menu" + bGlucoseGraph;
            Log.e(TAG, sm);
        }
        return true;
    }

    /**
     * Home navigates Up within the same task, and the other known items each start an activity.
     * Every path returns true, including the direct return for help.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent myintent;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.menulist_sys_main:
                myintent = new Intent(this, SYS_Main.class);
                startActivity(myintent);
                break;
            case R.id.menulist_emr_main:
                myintent = new Intent(this, EMR_Main.class);
                startActivity(myintent);
                break;
            case R.id.menulist_p4_main:
                myintent = new Intent(this, P4_Main.class);
                startActivity(myintent);
                break;
            case R.id.menulist_kt4_main:
                myintent = new Intent(this, KT4_Main.class);
                startActivity(myintent);
                break;
            // Passes the date and value lists that kiss_getListData fills, together with the
            // current title, as extras for the graph screen.
            case R.id.menu_glucose_graph:
                myintent = new Intent(getApplicationContext(), Kiss_Record_Graph.class);
                myintent.putExtra("date_string_array", date_array);
                myintent.putExtra("glucose_array", glucose_array);
                myintent.putExtra("testname_title", testname_title);
                startActivity(myintent);
                break;
            case R.id.menu_help:
                myintent = new Intent(getApplicationContext(), Kiss_Help_More.class);
                myintent.putExtra("help_page", "View Record");
                startActivity(myintent);
                return true;
            default:
                break;
        }
        return true;
    }

    /**
     * Decodes a response of the form status|records into the per-test arrays. It returns "2001"
     * for fewer than two '|' parts, "2002" when the records part is "Error", and "" otherwise.
     */
    public String enano_decode_p4(String response) {
        String value1, value2;

        Log.v(TAG, "enano_decode_p4 response="+response);
        String p4_str;
        // Clearing first keeps entries from an earlier response from mixing with this one.
        enano_reset_value2();
        String[] arr = response.split("\\|");
        int len = arr.length;
        // String.split drops trailing empty strings, so a response of "OK|" gives one part and
        // returns "2001".
        if (len < 2) {
            return "2001";
        }

        // The status part is only logged and not compared against anything.
        value1 = arr[0].trim();		// ex: OK
        value2 = arr[1].trim();
        Log.v(TAG, "VITAL:value1="+value1 + ",value2="+value2);

        if (value2.equals("Error")) {
            return "2002";
        }

        // parsing 2
        int max;
        String date_1;
        String testx;
        String desc;

        int cortisol_count=0;
        int cotinine_count=0;
        int folate_count=0;
        int folicacid_count=0;
        int glucose_count=0;
        int insulin_count=0;
        int metformin_count=0;
        int progesterone_count=0;
        int tmao_count=0;

        String[] arr2 = value2.split("\\^");
        max = arr2.length;
        // At most 100 records are examined; any beyond that are ignored.
        if (max>100) {
            max=100;
        }

        String[]entries2;

        for (int j=0; j<max; j++) {
            p4_str = arr2[j];
            // An "EMPTY" record ends parsing, and records after it are ignored.
            if (p4_str.equals("EMPTY")) {
                break;
            }
            entries2 = p4_str.split("\\~");
            len = entries2.length;
            // Each record needs at least date~test~value; shorter records are skipped.
            if (len < 3) {
                continue;
            }
            date_1 = entries2[0];
            testx = entries2[1];
            desc = entries2[2];
            Log.v(TAG, "Vital entries2 length="+len+",testx="+testx);
            // Each test fills its own arrays from slot 0 upward, and a test's entries beyond ten
            // are dropped. For example, "d1~glucose~5.4^d2~glucose~6.1" sets glucose slot 0 to d1
            // and 5.4, and slot 1 to d2 and 6.1. A key that matches none of the nine names is
            // ignored.
            if (testx.equals("cortisol") && cortisol_count < cortisol_date.length) {
                cortisol_date[cortisol_count] = date_1;
                cortisol_value[cortisol_count] = desc;
                cortisol_count+=1;
                Log.v(TAG, "cortisol date="+date_1+",desc="+desc);
            }

            if (testx.equals("cotinine") && cotinine_count < cotinine_date.length) {
                cotinine_date[cotinine_count] = date_1;
                cotinine_value[cotinine_count] = desc;
                cotinine_count+=1;
                Log.v(TAG, "cotinine num="+cotinine_count+", date="+date_1+",desc="+desc);
            }

            if (testx.equals("folate") && folate_count < folate_date.length) {
                folate_date[folate_count] = date_1;
                folate_value[folate_count] = desc;
                folate_count+=1;
                Log.v(TAG, "folate num="+folate_count+", date="+date_1+",desc="+desc);
            }

            if (testx.equals("folicacid") && folicacid_count < folicacid_date.length) {
                folicacid_date[folicacid_count] = date_1;
                folicacid_value[folicacid_count] = desc;
                folicacid_count+=1;
                Log.v(TAG, "folicacid num="+folicacid_count+", date="+date_1+",desc="+desc);
            }

            if (testx.equals("glucose") && glucose_count < glucose_date.length) {
                glucose_date[glucose_count] = date_1;
                glucose_value[glucose_count] = desc;
                glucose_count+=1;
                Log.v(TAG, "glucose num="+glucose_count+", date="+date_1+",desc="+desc);
            }

            if (testx.equals("insulin") && insulin_count < insulin_date.length) {
                insulin_date[insulin_count] = date_1;
                insulin_value[insulin_count] = desc;
                insulin_count+=1;
                Log.v(TAG, "insulin num="+insulin_count+", date="+date_1+",desc="+desc);
            }

            if (testx.equals("metformin") && metformin_count < metformin_date.length) {
                metformin_date[metformin_count] = date_1;
                metformin_value[metformin_count] = desc;
                metformin_count+=1;
                Log.v(TAG, "metformin num="+metformin_count+", date="+date_1+",desc="+desc);
            }

            if (testx.equals("progesterone") && progesterone_count < progesterone_date.length) {
                progesterone_date[progesterone_count] = date_1;
                progesterone_value[progesterone_count] = desc;
                progesterone_count+=1;
                Log.v(TAG, "progesterone num="+progesterone_count+", date="+date_1+",desc="+desc);
            }

            if (testx.equals("tmao") && tmao_count < tmao_date.length) {
                tmao_date[tmao_count] = date_1;
                tmao_value[tmao_count] = desc;
                tmao_count+=1;
                Log.v(TAG, "tmao num="+tmao_count+", date="+date_1+",desc="+desc);
            }
        }
        // The empty string signals a successful decode, even when no record matched a test.
        return "";
    }

    /**
     * Blanks Session slots 300 to 309, 340 to 345 and 360 to 399, then sets every slot of all
     * eighteen per-test arrays to "". Always returns "".
     */
    public String enano_reset_value2() {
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

        // Empty strings fail loadData's length check, so a cleared slot produces no row.
        for (int i=0; i<10; i++) {
            cortisol_date[i] = "";
            cortisol_value[i] = "";
            cotinine_date[i] = "";
            cotinine_value[i] = "";
            folate_date[i] = "";
            folate_value[i] = "";
            folicacid_date[i] = "";
            folicacid_value[i] = "";
            glucose_date[i] = "";
            glucose_value[i] = "";
            insulin_date[i] = "";
            insulin_value[i] = "";
            metformin_date[i] = "";
            metformin_value[i] = "";
            progesterone_date[i] = "";
            progesterone_value[i] = "";
            tmao_date[i] = "";
            tmao_value[i] = "";
        }

        return "";
    }

    /**
     * Each test has a date array and a value array of ten slots, where slot k of one pairs with
     * slot k of the other. enano_decode_p4 fills them and loadData reads them. Slots stay null
     * until enano_reset_value2 first runs.
     */
    private String[] cortisol_date = new String[10];
    private String[] cortisol_value = new String[10];

    private String[] cotinine_date = new String[10];
    private String[] cotinine_value = new String[10];

    private String[] folate_date = new String[10];
    private String[] folate_value = new String[10];

    private String[] folicacid_date = new String[10];
    private String[] folicacid_value = new String[10];

    private String[] glucose_date = new String[10];
    private String[] glucose_value = new String[10];

    private String[] insulin_date = new String[10];
    private String[] insulin_value = new String[10];

    private String[] metformin_date = new String[10];
    private String[] metformin_value = new String[10];

    private String[] progesterone_date = new String[10];
    private String[] progesterone_value = new String[10];

    private String[] tmao_date = new String[10];
    private String[] tmao_value = new String[10];
}
