/*
 * Downloads a user's record list from the server named in the session, parses the delimited reply
 * into row items and shows them in a list, with a progress bar while the request runs. onCreate
 * reads the unit preference, sets up the toolbar and starts Download_Record. Its background step
 * checks the network, runs the command, splits the reply and calls kiss_getListData, which fills
 * results and three parallel string lists, then builds the adapter. onPostExecute, on the UI
 * thread, reports any error code as a toast, hides the progress bar, attaches the adapter and
 * click handler, and enables the graph menu item.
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

public class P4_List_Record extends AppCompatActivity {
    private String TAG = "jordan-P4 List Record";
    /**
     * Row items shown by the adapter. It is replaced in onCreate and again before parsing, and
     * kiss_getListData appends to whichever list this field holds at that moment.
     */
    private ArrayList<NewsItem> results;
    /**
     * Built on the background thread in doInBackground and handed to the ListView only in
     * onPostExecute; it stays null when the download ends with an error code.
     */
    private ListAdapter adapter;
    /**
     * Controls the graph menu item's visibility: false until the download task reaches
     * onPostExecute, then true.
     */
    private boolean bGlucoseGraph;
    ListView remote_list_view;
    /**
     * Kept so onDestroy can cancel a download that is still running.
     */
    AsyncTask async_download_record;
    private boolean b_mgdl;
    private TextView blood_glucose;
    private String blood_unit;
    private ArrayList<String> id_array;
    /**
     * date_array, glucose_array and blood_array each get one entry per parsed record, in the same
     * order as results, so index i in each refers to the same record; nothing in this class clears
     * them.
     */
    private ArrayList<String> date_array;
    private ArrayList<String> glucose_array;
    private ArrayList<String> blood_array;
    @Override
    protected void onStart(){
        super.onStart();
    }
    @Override
    protected void onRestart(){
        super.onRestart();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The lists are created before the download starts, because the background task appends to
        // them.
        id_array = new ArrayList<>();
        date_array = new ArrayList<>();
        glucose_array = new ArrayList<>();
        blood_array = new ArrayList<>();
        Log.v(TAG, "oncreate called");
        results = new ArrayList<NewsItem>();
        super.onCreate(savedInstanceState);
        Session.open(this);

        {
// choose the blood glucose unit
            String strResult=Session.Get_Value(Session.PREFERENCES.MGDL);
            // Only the exact strings "1" or "true" select mg/dL; null or anything else, such as
            // "TRUE", falls back to mmol/L.
            if (strResult==null)
                b_mgdl=false;
            else if (strResult.equals("1") || strResult.equals("true"))
                b_mgdl=true;
            else
                b_mgdl=false;
            Log.v(TAG, "Result has invalid 1");
            if (b_mgdl) blood_unit=getString(R.string.label_unit_mgdl);
            else blood_unit=getString(R.string.label_unit_mmol);
            String blood_status=getString(R.string.label_general_blood_glucose);
            bGlucoseGraph=false;
        }
        setContentView(R.layout.p4_list_record);
        Toolbar toolbar;
        toolbar = findViewById(R.id.toolbar_others);
        setSupportActionBar(toolbar);
        Log.v(TAG, "Result has invalid 2");
        ActionBar ab=getSupportActionBar();
        // getSupportActionBar can return null, so the up arrow is set only when a bar exists.
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));
        }
        remote_list_view = findViewById(R.id.list_view_remote);
        Log.v(TAG, "Result has invalid 3");
        // Started after setContentView because the task's callbacks use remote_list_view and the
        // progress bar from this layout.
        async_download_record = new P4_List_Record.Download_Record().execute();
        Log.v(TAG, "Download Record");
    }

    @Override
    protected void onDestroy() {
        // cancel(true) may interrupt doInBackground, and a cancelled AsyncTask calls onCancelled
        // instead of onPostExecute, so the toast and list setup do not run on a destroyed
        // activity.
        if (async_download_record != null)
            async_download_record.cancel(true);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater=getMenuInflater();
        inflater.inflate(R.menu.toolbar_others,menu);
        return true;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try
        {
            // findItem returns null when the inflated menu lacks this id; the resulting exception
            // is caught and logged so the menu is still shown.
            MenuItem item = menu.findItem(R.id.menu_glucose_graph);
            item.setVisible(bGlucoseGraph);
        }
        catch (Exception e)
        {
            Log.e(TAG,"error on preparing options menu"+bGlucoseGraph);
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id= item.getItemId();
        // Each list entry opens its screen on top of this one, home goes up to this activity's
        // declared parent, and any other id is still reported as handled.
        switch(id){
            case R.id.menulist_kt4_main:
                startActivity(new Intent(this, KT4_Main.class));
                return true;
            case R.id.menulist_emr_main:
                startActivity(new Intent(this, EMR_Main.class));
                return true;
            case R.id.menulist_p4_main:
                startActivity(new Intent(this, P4_Main.class));
                return true;
            case R.id.menulist_sys_main:
                startActivity(new Intent(this, SYS_Main.class));
                return true;
            case android.R.id.home:// up
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return true;
        }
    }

    /**
     * Fetches records off the UI thread and reports failure through download_error: 1 no records,
     * 2 no network or a server "Error" status, 3 no reply, 4 empty status field, 5 too few parts
     * or an unknown status.
     */
    private class Download_Record extends AsyncTask<String, Void, String> {
        int download_error=0;
        ProgressBar progressBar;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        /* Show the progress bar */
            progressBar = findViewById(R.id.progress_bar);
            // The bar is kept in a field because onPostExecute fades it out later.
            progressBar.setVisibility(ProgressBar.VISIBLE);
        }
        @Override
        protected String doInBackground(String... f_url) {
            // Any positive value from the network check counts as no connection, so the command is
            // not attempted.
            if (util3.enano_check_all_network(P4_List_Record.this)>0){
                Log.v(TAG,"No Network Available");
                download_error=2 ;// no network
                return "Error";
            }
            // The host comes from the stored URL preference; the command name and the stored
            // username and password go to util2 along with the application context.
            String url = "https://" + Session.Get_Value(Session.PREFERENCES.URL) + "/u-emr/emr-command.php";
            String result_str=util2.enano_execute_cmd(url,"p4_get_all",
                    Session.Get_Value(Session.PREFERENCES.USERNAME),
                    Session.Get_Value(Session.PREFERENCES.PASSWORD),
                    getApplicationContext());
            if (result_str==null) {
                download_error = 3;
                return "Error";
            }
            Log.v(TAG,"result str is:"+result_str);
// the response is split by '|': [1] is the status, [2] is the record data
            String[] result_temp;
            String   result_msg=null;
            String   result_json=null;
            // Given "x|OK|data", the split yields ["x","OK","data"]: index 1 is the status and
            // index 2 the payload. String.split drops trailing empty strings, so "x|EMPTY|" yields
            // two parts and ends as code 5, not code 1.
            result_temp=result_str.split("\\|");
            if (result_temp.length<3){
                Log.v(TAG,"Result has invalid count");
                download_error=5;
                return "Error";
            }
            else if (!result_temp[1].isEmpty()){
                result_msg=result_temp[1];
                result_json=result_temp[2];
            }
            else{
                Log.v(TAG,"Result has invalid result");
                download_error=4;
                return "Error";
            }
            // Status values are compared case-sensitively, and only "OK" goes on to parsing.
            if (result_msg.equals("Error")) {
                download_error=2;
                return "Error";
            }
            else if (result_msg.equals("EMPTY")) {
                Log.v(TAG,"result_msg=EMPTY");
                download_error=1;
                return "Error";
            }
            else if (result_msg.equals("OK")) {
                // results is reset to an empty list here. kiss_getListData appends to this same
                // list and returns it, so the assignment below keeps the same object.
                results=new ArrayList<NewsItem>();
                results=kiss_getListData(result_json);
                Log.v(TAG,"glucose results="+glucose_array);
                Log.v(TAG,"glucose results="+date_array);
                if (util2.verbose > -1)
                    Log.v(TAG,"after getListData");
                // The adapter holds the same results list that the click handler reads, so a list
                // position maps straight to the matching item.
                adapter = new CustomListAdapter(P4_List_Record.this, results);
            } else {
                download_error = 5;// result format not proper
                return "Error";
            }
            return "OK";
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.v(TAG,"download_error="+download_error);
            // Codes 1 and 2 get their own messages; 3, 4 and 5 fall through to the generic
            // incorrect-response text.
            if (download_error>0) {
                String prefix=getResources().getString(R.string.menulist_p4_list_record);
                int id_resp=R.string.error_response_incorrect;
                switch (download_error)
                {
                    case 1:
                        id_resp=R.string.error_no_record;
                        break;
                    case 2:
                        id_resp=R.string.error_no_network;
                        break;
                }
                String msg=getResources().getString(id_resp);
                Toast.makeText(getApplicationContext(), id_resp, Toast.LENGTH_SHORT).show();
            }
// fade out the progress bar
            Log.v(TAG, "before progressbar animate");
            // Fades the bar to transparent over 500 ms and removes it from layout with GONE only
            // when the fade ends.
            progressBar.animate()
                    .alpha(0f)
                    .setDuration(500)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressBar.setVisibility(ProgressBar.GONE);
                        }
                    });;
            // This and the steps below run whether or not the download succeeded; after an error
            // the adapter is null and the list shows nothing.
            remote_list_view.setAdapter(adapter);
// store the selected record in the session
            remote_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Copies the tapped record's fields into session slots: salivary to PARM1,
                // datetime to PARM2 and blood to PARM3; comment is read but not stored.
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.v(TAG,"position:"+position);
                    NewsItem newsItem = results.get(position);
                    String datetime = newsItem.get_data(2);
                    String salivary = newsItem.get_data(3);
                    String blood = newsItem.get_data(4);
                    String comment = newsItem.get_data(5);
                    Session.Put_Value(Session.PREFERENCES.PARM1,salivary);
                    Session.Put_Value(Session.PREFERENCES.PARM2,datetime);
                    Session.Put_Value(Session.PREFERENCES.PARM3,blood);
                }
            });
            // invalidateOptionsMenu makes the system call onPrepareOptionsMenu again, which now
            // shows the graph item.
            bGlucoseGraph=true;
            invalidateOptionsMenu();
        }
    }
//////////////////////////////////////////////////////////////////////////////////////////
    private int generateData(){
// we have two ArrayList datetimes and glucose
        int count=glucose_array.size();
        // Runs only when the date and glucose lists have the same size, and walks them from the
        // last index down to 0. Each date is parsed with the MM/dd/yyyy HH:mm pattern and each
        // glucose string as a double.
        Double[] values=new Double[count];
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        if (count==date_array.size())
        {
            int i=count-1;
            while(i>=0)
            {
                try {
                    Date date = formatter.parse(date_array.get(i));
                    double value=Double.parseDouble(glucose_array.get(i));

                    Log.v(TAG,date+":"+value);
                    values[i]=value;
                }
                catch (Exception e){
                    // A parse failure is logged and leaves that slot of values null; the loop
                    // carries on with the next lower index.
                    Log.e(TAG,"Unable to parse data"+e.toString());
                }
                i--;
            }
        }
        // values is local to this method, and the result is the constant 1 on every path.
        return 1;
    }
    /**
     * Parses the payload into NewsItem objects, appends them to the results field and returns that
     * same field.
     */
    private ArrayList kiss_getListData(String result_json){
        NewsItem newsItem;
        String blood="";
        String datetime="";
        String salivary="";
        String comment="";
        String[] x2_arr;
        String x2_len;
        String[] x1_arr;
        String x1_len;
        String _x;
        Log.v(TAG,"kiss_getlistdata");
        // With no payload, the current results list is returned unchanged.
        if (result_json==null)
            return results;
// records are separated by '^', fields by '~', and each field is name@value
        x1_arr=result_json.split("\\^");
        // Logs the first record only at verbose levels above 1; split always returns at least one
        // element, so index 0 exists.
        if ((util2.verbose) >1){
            _x="x1_arr ="+x1_arr[0];
            Log.v(TAG,_x);
        }
        // len1 ends up equal to x1_arr.length.
        x1_len=Integer.toString(x1_arr.length);
        int len1=Integer.parseInt(x1_len);
        Log.v(TAG,"len1="+len1);
        for (int i=0;i<len1;i++){
            newsItem=new P4_List_Record.NewsItem();
            datetime="";
            salivary="";
            blood="";
            String temp=x1_arr[i];
            Log.v(TAG,"i="+i+",str2="+temp);
            // Empty records, such as the one between the two '^' in "a^^b", are skipped and add
            // nothing to results or the parallel lists.
            if (!temp.isEmpty()){
                x2_arr=temp.split("\\~");
                x2_len=Integer.toString(x2_arr.length);
                int lenx=Integer.parseInt(x2_len);
                // Fields are read by position, not by name: index 0 is the datetime, 1 the
                // salivary value and 2 the blood value, so each record needs at least three '~'
                // parts.
                Log.v(TAG,"lenx="+lenx);
                /////////////////////////////
// datetime first //////////////////////////////////
                String y=x2_arr[0];
                Log.v(TAG,"y="+y);
                String[] z=y.split("\\@");
                int x2_len2=z.length;
                if (x2_len2>1)
                    datetime=z[1];
                Log.v(TAG,"after datetime");
// salivary ////////////////////////////////////////////
                y=x2_arr[1];
                Log.v(TAG,"y="+y);
                z=y.split("\\@");
                if (z.length>1)
                    salivary=z[1];
                Log.v(TAG,"after salivary");
// blood ////////////////////////////////////////////
                y=x2_arr[2];
                Log.v(TAG,"y="+y);
                z=y.split("\\@");
                if (z.length>1)
                    blood=z[1];
                Log.v(TAG,"analyte="+salivary+",blood="+blood);

/////////////////////////////////////////////////////////
                newsItem.put_data(2,datetime);
                newsItem.put_data(3,salivary);
                newsItem.put_data(4,blood);
                newsItem.put_data(5,comment);//always ""
/////////////////////////////////////////////////////////
                results.add(newsItem);
                // The salivary value goes into glucose_array, so generateData and the glucose log
                // lines work on salivary readings.
                glucose_array.add(salivary);
                blood_array.add(blood);
                date_array.add(datetime);
            }
        }
        return results;
    }
//////////////////////////////////////////////////////////////////////////////////////////
    private class CustomListAdapter extends BaseAdapter {
        /**
         * Holds the list object passed in, so getCount and getItem read its current contents.
         */
        private ArrayList listData;
        private LayoutInflater layoutInflater;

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
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Log.v(TAG,"inside getview");
            // Row views are inflated once and their child views cached in a ViewHolder stored as
            // the tag; recycled views reuse that holder instead of calling findViewById again.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.p4_list_record_row, parent, false);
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
            NewsItem newsItem = (NewsItem) listData.get(position);
            String datetime = newsItem.get_data(2);
            String salivary= newsItem.get_data(3);
            String blood= newsItem.get_data(4);
            String comment=newsItem.get_data(5);
// set value to the view
            holder.datetime_view.setText(datetime);
            holder.salivary_view.setText(salivary);
            holder.blood_view.setText(blood);
            holder.comment_view.setText(comment);
// check that the blood value parses as a number
            try{
                // The parsed number is discarded. The try only detects a non-numeric blood value,
                // which is logged when verbose is above 1, and the row is shown either way.
                float salivary_v=Float.valueOf(blood);
            }
            catch (NumberFormatException E){
                if (util2.verbose>1)
                {
                    String str="parse value is not valid : "+E;
                    Log.v(TAG,str);
                }
            }
            return convertView;
        }
        class ViewHolder {
            TextView datetime_view;
            TextView salivary_view;
            TextView blood_view;
            ImageView image_view;
            TextView comment_view;
        }
    }
//////////////////////////////////////////////////////////////////////////////////////////
    private class NewsItem {
        /**
         * Slot numbers used by put_data and get_data: 1 tblid, 2 datetime, 3 salivary, 4 blood, 5
         * comment.
         */
        private String tblid;
        private String datetime;
        private String blood;
        private String salivary;
        private String comment;
        void put_data(int item,String value){
            // Slot numbers outside 1 to 5 are ignored without error.
            switch(item){
                case 1:
                    tblid=value;
                    break;
                case 2:
                    datetime=value;
                    break;
                case 3:
                    salivary=value;
                    break;
                case 4:
                    blood=value;
                    break;
                case 5:
// this should always be empty
                    comment=value;
                    break;
            }
        }
        private String get_data(int flag){
            // Returns null for an unknown slot or one never set; kiss_getListData does not fill
            // tblid, so slot 1 reads null for parsed rows.
            String result=null;
            switch(flag){
                case 1:
                    result=tblid;
                    break;
                case 2:
                    result=datetime;
                    break;
                case 3:
                    result=salivary;
                    break;
                case 4:
                    result=blood;
                    break;
                case 5:
// this should always be empty
                    result=comment;
                    break;
            }
            return result;
        }
    }
}
