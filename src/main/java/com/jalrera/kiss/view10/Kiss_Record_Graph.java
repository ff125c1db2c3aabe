/*
 * Plots glucose readings against their timestamps as a line chart. The intent supplies two string
 * lists, glucose_array and date_string_array, matched by index. onCreate turns each pair into an
 * Entry with the date in epoch milliseconds as x, skipping "-1" values and pairs that fail to
 * parse; it then sorts by x and configures the chart. The options menu rebuilds the data from the
 * same lists, filtered to the last week, the last month or everything, and reuses the
 * glucose_graph and x_axis fields that onCreate stored.
 */
package com.jalrera.kiss.view10;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.EntryXComparator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Kiss_Record_Graph extends AppCompatActivity {
    private String TAG="jdoe-Record_Graph";
    /**
     * Timestamps as "yyyy-MM-dd HH:mm" strings, matched by index with glucose_array; when this
     * list is null or shorter, the affected readings are dropped by the catch blocks.
     */
    private ArrayList<String> date_string_array ;
    /**
     * Readings as decimal strings, with "-1" marking an entry without a value; it is null when the
     * extra is absent, and then the menu filters do nothing.
     */
    private ArrayList<String> glucose_array;
    private LineData data;
    private LineChart glucose_graph;
    /**
     * Set in onCreate once there are points to plot; the week and month filters pin its range and
     * the all filter clears it again.
     */
    private XAxis x_axis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kiss_record_graph);
        Toolbar mToolbar = findViewById(R.id.toolbar_others);
        setSupportActionBar(mToolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));
        }
        Bundle extras = getIntent().getExtras();
        String test_name = extras.getString("testname_title");
        try{
            date_string_array= extras.getStringArrayList("date_string_array");
        }catch (Exception e1){
            //value will be null
        }
        try{
            glucose_array= extras.getStringArrayList("glucose_array");
        }catch (Exception e1){
            //value will be null
        }

        // Without readings the layout stays empty: no data, axes or chart fields are set, and the
        // menu handler returns early on the same null check.
        if(glucose_array==null){
            Log.v(TAG,"glucose_array is null");
            return;
        }
        // Create a list of data points
        List<Entry> gluc_data = new ArrayList<>();

        // The menu handler parses with the same pattern; Locale.US keeps number parsing
        // independent of the device locale.
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.US);
        Log.v(TAG,"glucose_array size="+glucose_array.size());
        for(int i = 0; i < glucose_array.size(); i++)
        {
            try{
                String glucose_value = glucose_array.get(i);
                Log.v(TAG,"glucose_value:"+glucose_value);
                // "-1" is compared as text, so a value like "-1.0" goes through parseFloat and is
                // plotted.
                if (glucose_value.equals("-1")){
                    Log.v(TAG,"glucose_value =-1");
                }else{
                    Float float_glucose_value= Float.parseFloat(glucose_value);
                    Log.v(TAG,"after parsefloat");
                    String date_value = date_string_array.get(i);
                    Log.v(TAG,"date_value="+date_value);
                    Date date = date_format.parse(date_value);
                    Log.v(TAG,"after dateformat.parse");
                    // Epoch milliseconds are stored as float. Between 2^40 and 2^41 ms (about
                    // 1.1e12 to 2.2e12) a float can only hold multiples of 131072 ms, so readings
                    // less than about two minutes apart may share an x value.
                    float float_date=((float)date.getTime());
                   Log.v(TAG,"float_date is:"+float_date);
                    gluc_data.add(new Entry(float_date,float_glucose_value));
                }
            }catch(Exception e){
                // A bad number, an unparseable date, or a date list that is null or shorter than
                // the readings list all end up here and drop only that one point.
                Log.v(TAG,"eception");

                //continue.  don't add anything to graph on exception
            }//end of try
        }//end of for

        // With no points the chart is never bound and glucose_graph and x_axis stay null. The menu
        // filters only reach the chart after finding at least one point, and any point they accept
        // this loop would also have accepted, so the fields are set by then.
        if (gluc_data.size()==0){
            Log.v(TAG,"there are no chart entries");
            return;
        }
        // LineChart expects entries ordered by x, while the intent lists may arrive in any order.
        Collections.sort(gluc_data,new EntryXComparator());
        LineDataSet data1 = new LineDataSet(gluc_data, test_name);
        data1.setAxisDependency(YAxis.AxisDependency.LEFT);
        data1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(data1);
        // Create a data object with the data sets
         data= new LineData(dataSets);

        glucose_graph = findViewById(R.id.glucose_graph);
        glucose_graph.setData(data);

        //setup chart fields
        glucose_graph.setDrawGridBackground(false);

        // enable scaling and dragging
        // if disabled, scaling can be done on x- and y-axis separately
        glucose_graph.setPinchZoom(true);

        //disable description
        glucose_graph.getDescription().setEnabled(false);

        // get the axes
        YAxis rightAxis = glucose_graph.getAxisRight();
        x_axis = glucose_graph.getXAxis();
        YAxis leftAxis = glucose_graph.getAxisLeft();
        x_axis.setDrawGridLines(true);
        x_axis.setPosition(XAxis.XAxisPosition.BOTTOM);
        leftAxis.setDrawZeroLine(true);

        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(true);
        // The left axis starts at zero, so readings are drawn against a zero baseline rather than
        // a range fitted to the data.
        leftAxis.setAxisMinimum(0f);
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawLabels(false);

        // 24*60*60*1000 = 86,400,000 ms, so zooming never places x labels closer than one day
        // apart.
        x_axis.setGranularity((float)(24*60*60*1000));//the interval of time/date
        x_axis.setLabelCount(5);//five labels on the x axis

        //animate
        glucose_graph.animateX(800);


    }//End of on Create

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_graph, menu);
        return true;
    }

    /**
     * Each filter item builds a new LineDataSet from the intent lists and replaces data on the
     * chart; week and month also fix the x range to end at the current time. Every branch returns
     * true, so no item reaches the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        float float_current_date_time=(float)((new Date()).getTime());
        // The float time read just above is used both as the right edge of the x range and as the
        // base for the week and month cutoffs.
        Date current_date=new Date();
        Log.v(TAG,"current date is:"+current_date);
        List<Entry> gluc_data = new ArrayList<>();
        // The menu filters parse "yyyy-MM-dd HH:mm", as onCreate does. Dates in another form
        // throw and are skipped.
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.US);
        float float_date;

        // Without readings every filter item is ignored, while Up navigation still works.
        if (glucose_array == null && item.getItemId() != android.R.id.home) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.menu_graph_week:
                Log.v(TAG, "menu_graph_week called");
                // 7*24*60*60*1000 = 604,800,000 ms, which fits in int, so the int multiplication
                // is exact before widening to long.
                long long_week_minus_value = 7*24*60*60*1000;
                float float_check_week=float_current_date_time-(float)long_week_minus_value;
                for(int i = 0; i < glucose_array.size(); i++)
                {
                    try{
                        String glucose_value = glucose_array.get(i);

                        if (glucose_value.equals("-1")){
                            continue;
                        }
                        Float float_glucose_value= Float.parseFloat(glucose_value);
                        String date_value = date_string_array.get(i);
                        Date date = date_format.parse(date_value);
                        float_date=(float)date.getTime();
                        Log.v(TAG,"time is:"+float_date);
                        // The test is strictly after the cutoff, so a reading exactly seven days
                        // old is left out; future-dated readings are kept but lie past the axis
                        // maximum set below.
                        if(float_date>float_check_week){
                            gluc_data.add(new Entry(float_date,float_glucose_value));
                        }
                    }catch(Exception e){
                        //some error in parsing
                    }//end of try
                }//end of for
                // When no reading falls in the window, a toast is shown and the previous chart
                // stays as it was.
                if(gluc_data.size()== 0) {
                    Toast.makeText(this, R.string.label_chart_no_chart_week, Toast.LENGTH_SHORT).show();
                    return true;
                }

                Collections.sort(gluc_data,new EntryXComparator());

                // Unlike onCreate, the label here is the fixed "Salivary Glucose" rather than
                // testname_title.
                LineDataSet one_week_data1 = new LineDataSet(gluc_data, "Salivary Glucose");
                one_week_data1.setAxisDependency(YAxis.AxisDependency.LEFT);
                one_week_data1.setDrawFilled(false);
                one_week_data1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

                List<ILineDataSet> one_week_dataSets = new ArrayList<>();
                one_week_dataSets.add(one_week_data1);
                // Create a data object with the data sets
                data= new LineData(one_week_dataSets);
                glucose_graph.setData(data);
                // The range is clamped to [now − 7 days, now]; notifyDataSetChanged then
                // recomputes the chart's ranges and invalidate redraws it.
                x_axis.setAxisMinimum(float_check_week);
                x_axis.setAxisMaximum(float_current_date_time);
                glucose_graph.notifyDataSetChanged();
                glucose_graph.invalidate();

                return true;
            case R.id.menu_graph_month:
                Log.v(TAG, "menu_graph_month called");
                // 2,628,000,000 ms is 365/12 days (about 30.4). It exceeds the int maximum of
                // 2,147,483,647, which is why the literal needs the L suffix.
                long long_month_difference= 2628000000L;//about one month
                float float_check_month=float_current_date_time-(float)long_month_difference;
                for(int i = 0; i < glucose_array.size(); i++)
                {
                    try{
                        String glucose_value = glucose_array.get(i);
                        if (glucose_value.equals("-1")){
                            continue;
                        }
                        Float float_glucose_value= Float.parseFloat(glucose_value);
                        String date_value = date_string_array.get(i);
                        Date date = date_format.parse(date_value);
                        float float_month_date;
                        float_month_date=(float)date.getTime();
                        Log.v(TAG,"time is:"+float_month_date);
                        if(float_month_date>float_check_month){
                            gluc_data.add(new Entry(float_month_date,float_glucose_value));
                        }
                    }catch(Exception e){
                        //some error in parsing
                    }//end of try
                }//end of for
                // Same toast-and-keep behaviour as the week filter, with the month message.
                if(gluc_data.size()== 0) {
                    Toast.makeText(this, R.string.label_chart_no_chart_month, Toast.LENGTH_SHORT).show();
                    return true;
                }
                Collections.sort(gluc_data,new EntryXComparator());
                LineDataSet one_month_data1 = new LineDataSet(gluc_data, "Salivary Glucose");
                one_month_data1.setAxisDependency(YAxis.AxisDependency.LEFT);
                one_month_data1.setDrawFilled(false);
                one_month_data1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                List<ILineDataSet> one_month_dataSets = new ArrayList<>();
                one_month_dataSets.add(one_month_data1);
                // Create a data object with the data sets
                data= new LineData(one_month_dataSets);
                glucose_graph.setData(data);

                x_axis.setAxisMinimum(float_check_month);
                x_axis.setAxisMaximum(float_current_date_time);


                glucose_graph.notifyDataSetChanged();
                glucose_graph.invalidate();
                return true;

            case R.id.menu_graph_all:
                Log.v(TAG, "menu_graph_all called");
                for(int i = 0; i < glucose_array.size(); i++)
                {
                    try{
                        String glucose_value = glucose_array.get(i);
                        if (glucose_value.equals("-1")){
                            continue;
                        }
                        Float float_glucose_value= Float.parseFloat(glucose_value);
                        String date_value = date_string_array.get(i);
                        Date date = date_format.parse(date_value);
                        float_date=(float)date.getTime();
                        Log.v(TAG,"time is:"+float_date);
                        gluc_data.add(new Entry(float_date,float_glucose_value));
                    }catch(Exception e){
                        //some error in parsing
                    }//end of try
                }//end of for
                // An empty result leaves the chart unchanged, and unlike the other filters no
                // toast is shown.
                if(gluc_data.size()== 0) {
                    return true;
                }
                Collections.sort(gluc_data, new EntryXComparator());
                LineDataSet all_data1 = new LineDataSet(gluc_data, "Salivary Glucose");
                all_data1.setAxisDependency(YAxis.AxisDependency.LEFT);
                all_data1.setDrawFilled(false);
                all_data1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                List<ILineDataSet> all_dataSets = new ArrayList<>();
                all_dataSets.add(all_data1);
                // Create a data object with the data sets
                data= new LineData(all_dataSets);
                glucose_graph.setData(data);
                // Clears any minimum and maximum pinned by an earlier week or month filter, so the
                // axis fits all plotted points again.
                x_axis.resetAxisMaximum();
                x_axis.resetAxisMinimum();
                glucose_graph.notifyDataSetChanged();
                glucose_graph.invalidate();
                return true;
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            // Unrecognised items are also reported as handled.
            default:
                return true;
        }



    }


}// end of kiss record graph
