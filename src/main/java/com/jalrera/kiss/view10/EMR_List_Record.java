/*
 * Shows a patient record summary fetched from a server as an expandable list with one group per
 * section. onCreate starts Download_Record, whose background step clears numbered Session slots,
 * sends the "emr_get_summary_2" command through util2.enano_execute_cmd and hands the
 * pipe-delimited reply to enano_decode_emr, which writes each field into fixed Session slots. Back
 * on the UI thread, onPostExecute calls display_list, and loadData reads the same slots in a fixed
 * order, turning them into rows through addProduct. The Session slots are the only channel between
 * decoding and display, so the list must be built only after decoding has finished. A second
 * record format, split on '^' and '~', is handled by kiss_getListData, NewsItem and
 * CustomListAdapter, which fill the arrays sent to the graph screen.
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

/**
 * Activity that owns the download task, the grouped row data and the options menu; its group list
 * is built once per instance, when the download task finishes.
 */
public class EMR_List_Record extends AppCompatActivity {

    ListView remote_list_view;
    AsyncTask async_download_record;
    private String TAG = "Patrick-EMR List Record";
    private String blood_unit;
    private boolean b_mgdl;
    /**
     * Heading for the graph screen, sent as the "testname_title" extra; kiss_getListData sets it
     * from the first record it accepts, and generateData can also set it.
     */
    private String testname_title;          // use for graph
    /**
     * Parallel lists filled by kiss_getListData with one entry per accepted record, so the same
     * index in glucose_array, range_array, date_array, id_array and testname_array refers to the
     * same record; generateData relies on glucose_array and date_array having equal length.
     */
    private ArrayList<String> glucose_array;
    private ArrayList<String> range_array;
    private ArrayList<String> date_array;
    private ArrayList<String> id_array;

    private ArrayList<String> testname_array;
    /**
     * Decides whether the glucose graph menu item is visible; it is read in onPrepareOptionsMenu,
     * which runs again after onPostExecute calls invalidateOptionsMenu.
     */
    private boolean bGlucoseGraph;
    /**
     * NewsItem rows appended by kiss_getListData; that method returns this same list object, so
     * repeated calls keep adding to it.
     */
    private ArrayList<NewsItem> results;
    /**
     * Set to 1 in onPostExecute just before the list is built; elsewhere it is only written to the
     * log.
     */
    private int done = 0;

    private ListAdapter adapter;

    private ExpandableListView simpleExpandableListView;
    private List_CustomAdapter listAdapter;
    /**
     * Groups keyed by their section label, used by addProduct to find an existing group;
     * LinkedHashMap keeps the order in which sections were first added.
     */
    private LinkedHashMap<String, List_GroupInfo> subjects = new LinkedHashMap<String, List_GroupInfo>();
    /**
     * The same group objects in display order; it is handed to List_CustomAdapter and indexed by
     * group position in the click listeners, so it must hold exactly the groups that are in
     * subjects.
     */
    private ArrayList<List_GroupInfo> deptList = new ArrayList<List_GroupInfo>();

    /**
     * Only delegates to the superclass; nothing is reloaded when the activity becomes visible
     * again.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Only delegates; a restart keeps the list built from the first download and starts no new
     * download.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Sets the layout, installs the toolbar as the action bar with an up arrow, then starts the
     * download. Everything in the list arrives later, through Download_Record.onPostExecute.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emr_list_record);

        // The layout's toolbar replaces the window action bar, which is why getSupportActionBar
        // below can be configured.
        Toolbar toolbar = findViewById(R.id.toolbar_others);
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();
        // getSupportActionBar can return null when no action bar is set, and the up-arrow setup is
        // skipped in that case.
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));

        }
        // The running task is kept so onDestroy can cancel it; execute returns at once and the
        // work continues in the background.
        async_download_record = new Download_Record().execute();
        // Logs 0 here, because onPostExecute, which sets done, cannot run before onCreate has
        // returned on the UI thread.
        Log.v(TAG,"done="+done);
    }

    /**
     * Builds the expandable list from the Session slots and wires the click handlers. loadData
     * must run before the adapter is created because the adapter is given deptList; loadData
     * appends rows to existing groups rather than replacing them, so each activity instance should
     * call this only once, as onPostExecute does.
     */
    private void display_list()
    {
        Log.v(TAG,"display_list: done="+done);
        loadData();
        simpleExpandableListView = findViewById(R.id.simpleExpandableListView);
        listAdapter = new List_CustomAdapter(this,deptList);
        simpleExpandableListView.setAdapter(listAdapter);
        // expand all Groups
        expandAll();
        // implement setOnChildClickListener event on simpleExpandableListView
        simpleExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Group positions index deptList because the adapter was built from it; child
                // positions index that group's product list in the order addProduct appended the
                // rows.
                List_GroupInfo headerInfo = deptList.get(groupPosition);
                //get the child info
                List_ChildInfo detailInfo =  headerInfo.getProductList().get(childPosition);

                //display it or do something with it
                Toast.makeText(getBaseContext(), " Clicked on :: " + headerInfo.getName()
                        + "/" + detailInfo.getName(), Toast.LENGTH_LONG).show();
                // Returning false reports the click as not handled, so the list view's default
                // child-click processing still runs after the toast.
                return false;
            }
        });
        simpleExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                List_GroupInfo headerInfo = deptList.get(groupPosition);
                Toast.makeText(getBaseContext(), " Header is :: " + headerInfo.getName(),
                        Toast.LENGTH_LONG).show();
                // Returning false lets ExpandableListView handle the header tap as usual, so the
                // group still collapses or expands after the toast.
                return false;
            }
        });
    }


    /**
     * Expands groups 0 through the adapter's group count minus one; it needs listAdapter to be
     * set, so it is only called after setAdapter.
     */
    private void expandAll() {
        int count = listAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            simpleExpandableListView.expandGroup(i);
        }
    }
    /**
     * Counterpart of expandAll that collapses every group the adapter reports.
     */
    private void collapseAll() {
        int count = listAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            simpleExpandableListView.collapseGroup(i);
        }
    }
    /**
     * Turns the Session slots filled by enano_decode_emr into rows for the DM, vital, allergy,
     * PFSH, med, lab, DX, hospital, APPT2 and PHR sections, in that order. Each row is a
     * label-and-value string passed to addProduct, so the call order here fixes both group order
     * and row order. The DM and vital rows are added whether or not their slots hold text; every
     * other section skips empty slots and adds a single "none" row when none of its slots hold
     * text.
     */
    private void loadData() {

        int index = 0;
        String department="";
        String title_msg="",value_msg="";
        // Localized text used as the only row of a section whose slots are all empty.
        String none = getString(R.string.label_general_none);

        Log.v(TAG,"DM");
        // Each section label comes from a string resource, and addProduct groups rows by that
        // exact text.
        department = getString(R.string.label_general_dm);
        // Slots 320 to 330 hold the DM fields in the order enano_decode_emr writes them; an absent
        // field arrives as an empty string, so its row still appears with nothing after the colon.
        String age = Session.get_value2(320);
        String sex = Session.get_value2(321);
        String name = Session.get_value2(322);
        String mrn = Session.get_value2(323);
        String bloodtype = Session.get_value2(324);
        String em_contact = Session.get_value2(325);
        String em_relationship = Session.get_value2(326);
        String em_phone = Session.get_value2(327);
        String med_contact = Session.get_value2(328);
        String med_phone = Session.get_value2(329);
        String advance_directive = Session.get_value2(330);
        value_msg = getString(R.string.label_general_age)+" : "+age;
        // Sex, blood type, relationship and the advance directive flag are stored as codes and
        // turned into display text by util2 lookups; the other DM fields are shown as stored.
        String  value1 = getString(R.string.label_general_sex)+" : "+util2.enano_get_sex_long(sex,getApplicationContext());
        String  value2 = getString(R.string.label_general_name)+" : "+name;
        String  name_msg = getString(R.string.label_general_mrn)+" : "+mrn;

        // Rows are added as name, age, sex, MRN, then blood type, contacts and advance directive,
        // which differs from the order the slots were read.
        addProduct(department, value2);
        addProduct(department, value_msg);
        addProduct(department, value1);
        addProduct(department, name_msg);
        value1 = getString(R.string.label_general_bloodtype)+" : "+util2.enano_get_bloodtype(bloodtype,getApplicationContext());
        addProduct(department, value1);
        value1 = getString(R.string.label_general_em_contact)+" : "+em_contact;
        addProduct(department, value1);
        value1 = getString(R.string.label_general_em_relationship)+" : "+util2.enano_get_relationship(em_relationship,getApplicationContext());
        addProduct(department, value1);
        value1 = getString(R.string.label_general_em_phone)+" : "+em_phone;
        addProduct(department, value1);
        value1 = getString(R.string.label_general_med_contact)+" : "+med_contact;
        addProduct(department, value1);
        value1 = getString(R.string.label_general_med_phone)+" : "+med_phone;
        addProduct(department, value1);
        value1 = getString(R.string.label_gen_advance_directive)+" : "+util2.enano_get_yesno(advance_directive,getApplicationContext());
        addProduct(department, value1);

        // Slot pairs 201/202 and 203/204 hold date and value for height and weight, with the units
        // in 210 and 211; the dates are only logged, not shown.
        String height_date = Session.get_value2(201);
        String height_value = Session.get_value2(202);
        String weight_date = Session.get_value2(203);
        String weight_value = Session.get_value2(204);
        String weight_unit = Session.get_value2(211);
        // The unit is lower-cased first, so "KG" or "Kg" also match and get the localized label;
        // any other unit is shown lower-cased as received.
        weight_unit = weight_unit.toLowerCase();
        if(weight_unit.equals("kg"))
            weight_unit = getString(R.string.label_unit_kg);
        String height_unit = Session.get_value2(210);
        height_unit = height_unit.toLowerCase();
        if(height_unit.equals("cm"))
            height_unit = getString(R.string.label_unit_cm);

        // Weight, height, blood pressure and blood glucose all go into this one group, because
        // department is not changed again until the allergy section.
        department = getString(R.string.label_general_vital);
        Log.v(TAG,"height_date="+height_date+",value="+height_value+",unit="+height_unit);
        Log.v(TAG,"weight_date="+weight_date+",value="+weight_value+",unit="+weight_unit);
        value_msg = getString(R.string.label_general_weight)+" : "+weight_value + " "+weight_unit;
        addProduct(department, value_msg);
        value_msg = getString(R.string.label_general_height)+" : "+height_value + " "+height_unit;
        addProduct(department, value_msg);

        Log.v(TAG,"BP");
        String bp_value = Session.get_value2(206);
        String bp_unit = Session.get_value2(212);
        bp_unit = bp_unit.toLowerCase();
        Log.v(TAG,"bp_unit="+bp_unit);
        // Only the unit "mmhg", after lower-casing, is replaced. If the resource lookup throws,
        // the catch keeps the lower-cased raw unit, so the row is still added.
        if(bp_unit.equals("mmhg"))
            try {
                bp_unit = getString(R.string.label_unit_mmhg);
            }catch (Exception e)
            {
                Log.v(TAG,"resource not found=label_unit_mmhg");
            }
        Log.v(TAG,"done bp_unit="+bp_unit);
        title_msg = getString(R.string.label_general_bp);
        Log.v(TAG,"bp value_msg="+title_msg);
        value_msg = title_msg+" : "+bp_value + " "+bp_unit;
        addProduct(department, value_msg);

        String bloodglucose_value = Session.get_value2(208);
        String bloodglucose_unit = Session.get_value2(213);
        bloodglucose_unit = bloodglucose_unit.toLowerCase();
        Log.v(TAG,"bloodglucose_unit="+bloodglucose_unit);
        // Same rule as the BP unit: "mmol" is swapped for its localized label, and any other unit
        // stays lower-cased.
        if(bloodglucose_unit.equals("mmol"))
            try {
                bloodglucose_unit = getString(R.string.label_unit_mmol);
            }catch (Exception e)
            {
                Log.v(TAG,"resource not found=label_unit_mmol");
            }
        Log.v(TAG,"2-bloodglucose_unit="+bloodglucose_unit);
        title_msg = getString(R.string.label_general_bloodglucose);
        value_msg = title_msg+" : "+bloodglucose_value + " "+bloodglucose_unit;
        addProduct(department, value_msg);


        Log.v(TAG,"Allergy");
        department = getString(R.string.label_general_allergy);
        // Counts the non-empty allergy slots, so the "none" row is added only when all five are
        // empty.
        index = 0;
        // Reads allergy slots 341 to 345 and skips the empty ones.
        for(int k=0;k<5;k++)
        {
            value1 = Session.get_value2(341+k);

            if(value1.length()>0) {

                value_msg = value1;
                addProduct(department, value_msg);
                index++;
            }
        }
        if(index==0)
        {
            value_msg = none;
            addProduct(department, value_msg);
        }

        Log.v(TAG,"PFSH");
        department = getString(R.string.label_general_pfsh);
        // i counts the PFSH rows added; slots 221 to 225 are shown in slot order, while the date
        // in slot 220 is not shown.
        int i = 0;
        String pfsh1 = Session.get_value2(221);
        String pfsh2 = Session.get_value2(222);
        String pfsh3 = Session.get_value2(223);
        String pfsh4 = Session.get_value2(224);
        String pfsh5 = Session.get_value2(225);
        if(pfsh1.length()>0)
        {
            i++;
            value_msg = pfsh1;
            addProduct(department, value_msg);
        }
        if(pfsh2.length()>0) {
            i++;
            value_msg = pfsh2;
            addProduct(department, value_msg);
        }
        if(pfsh3.length()>0){
            i++;
            value_msg = pfsh3;
            addProduct(department, value_msg);
        }
        if(pfsh4.length()>0){
            i++;
            value_msg = pfsh4;
            addProduct(department, value_msg);
        }
        if(pfsh5.length()>0){
            i++;
            value_msg = pfsh5;
            addProduct(department, value_msg);
        }
        if(i==0){
            value_msg = none;
            addProduct(department, value_msg);
        }

        Log.v(TAG,"Med");
        department = getString(R.string.label_general_med);
        // Reset for the med section; slots 241 to 245 are shown, and the date in 240 is not.
        i=0;
        String med1 = Session.get_value2(241);
        String med2 = Session.get_value2(242);
        String med3 = Session.get_value2(243);
        String med4 = Session.get_value2(244);
        String med5 = Session.get_value2(245);
        if(med1.length()>0)
        {
            i++;
            value_msg = med1;
            addProduct(department, value_msg);
        }
        if(med2.length()>0)
        {
            i++;
            value_msg =med2;
            addProduct(department, value_msg);
        }
        if(med3.length()>0)
        {
            i++;
            value_msg = med3;
            addProduct(department, value_msg);
        }
        if(med4.length()>0)
        {
            i++;
            value_msg = med4;
            addProduct(department, value_msg);
        }

        if(med5.length()>0)
        {
            i++;
            value_msg = med5;
            addProduct(department, value_msg);
        }

        if(i==0)
        {
            value_msg = none;
            addProduct(department, value_msg);
        }


        Log.v(TAG,"Lab");
        department = getString(R.string.label_general_lab);
        // Lab slots 261 to 265 already hold the full display text built by the LAB branch of
        // enano_decode_emr; a lab record without a unit leaves its slot empty, and it is skipped
        // here.
        i = 0;
        String lab1 = Session.get_value2(261);
        String lab2 = Session.get_value2(262);
        String lab3 = Session.get_value2(263);
        String lab4 = Session.get_value2(264);
        String lab5 = Session.get_value2(265);

        if(lab1.length()>0)
        {
            i++;
            value_msg = lab1;
            addProduct(department, value_msg);
        }

        if(lab2.length()>0)
        {
            i++;
            value_msg = lab2;
            addProduct(department, value_msg);
        }
        if(lab3.length()>0)
        {
            i++;
            value_msg = lab3;
            addProduct(department, value_msg);
        }
        if(lab4.length()>0)
        {
            i++;
            value_msg = lab4;
            addProduct(department, value_msg);
        }
        if(lab5.length()>0)
        {
            i++;
            value_msg = lab5;
            addProduct(department, value_msg);
        }
        if(i==0)
        {
            value_msg = none;
            addProduct(department, value_msg);
        }

        Log.v(TAG,"DX");
        department = getString(R.string.label_general_dx);
        i =0;
        String dx1 = Session.get_value2(281);
        String dx2 = Session.get_value2(282);
        String dx3 = Session.get_value2(283);
        String dx4 = Session.get_value2(284);
        String dx5 = Session.get_value2(285);
        // If get_value2 yields null, the slot is treated as empty so the length checks below can
        // run.
        if(dx1==null)
            dx1 = "";
        if(dx2==null)
            dx2 = "";
        if(dx3==null)
            dx3 = "";
        if(dx4==null)
            dx4 = "";
        if(dx5==null)
            dx5 = "";
        if(dx1.length()>0) {
            i++;
            value_msg = dx1;
            addProduct(department, value_msg);
        }
        if(dx2.length()>0)
        {
            i++;
            value_msg = dx2;
            addProduct(department, value_msg);
        }
        if(dx3.length()>0)
        {
            i++;
            value_msg = dx3;
            addProduct(department, value_msg);
        }
        if(dx4.length()>0)
        {
            i++;
            value_msg = dx4;
            addProduct(department, value_msg);
        }
        if(dx5.length()>0)
        {
            i++;
            value_msg = dx5;
            addProduct(department, value_msg);
        }

        if(i==0)
        {
            value_msg = none;
            addProduct(department, value_msg);
        }

        Log.v(TAG,"Hospital");
        department = getString(R.string.label_general_hospital);
        i = 0;
        // Hospital entries are five date/text slot pairs: k = 0 reads 300 and 301, k = 4 reads 308
        // and 309. An entry is shown only when its text is non-empty, as the formatted date, a
        // line break and the text.
        for(int k=0;k<5;k++)
        {
            String hospital_date = Session.get_value2(300+2*k);
            String hospital_value = Session.get_value2(300+2*k+1);
            if(hospital_value==null)
                hospital_value = "";
            Log.v(TAG,"Hospital k="+k+",date="+hospital_date+",value="+hospital_value);
            if(hospital_value.length()>0)
            {
                // Hospital dates go through enano_display_date, whereas the APPT2 and PHR sections
                // below use enano_display_datetime.
                value_msg = util2.enano_display_date(hospital_date)+"\n"+hospital_value;
                addProduct(department, value_msg);
                i++;
            }
        }
        if(i==0)
        {
            value_msg = none;
            addProduct(department, value_msg);
        }
        Log.v(TAG,"Hospital end");

        //appt2
        Log.v(TAG,"APPT2");
        department = getString(R.string.label_general_appt2);
        i = 0;
        String content = "";
        // Five APPT2 pairs in slots 360 to 369, read as date then text (k = 2 reads 364 and 365);
        // a null or empty text skips the pair.
        for(int k=0;k<5;k++)
        {
            String appt_date = Session.get_value2(360+2*k);
            String appt_value = Session.get_value2(360+2*k+1);
            if(appt_value!=null && appt_value.length()>0)
            {
                content = util2.enano_display_datetime(appt_date)+"\n"+appt_value;
                Log.v(TAG,"k="+k+",content="+content);
                value_msg = content;
                i++;
                addProduct(department, value_msg);
            }

        }
        if(i==0)
        {
            value_msg = none;
            addProduct(department, value_msg);
        }
        Log.v(TAG,"appt2 end");

        //phr
        Log.v(TAG,"PHR");
        department = getString(R.string.label_general_phr);
        Log.v(TAG,"PHR title_msg="+department);
        i = 0;
        // Ten PHR pairs in slots 380 to 399 (k = 9 reads 398 and 399); gaps left by PHR records
        // that enano_decode_emr skipped are passed over here because their description is empty.
        for(int k=0;k<10;k++) {
            String date_value = Session.get_value2(380 + 2 * k);
            Log.v(TAG,"date_1="+date_value);
            String description = Session.get_value2(380 + 2 * k + 1);
            if(description!=null && description.length()>0)
            {
                value_msg = util2.enano_display_datetime(date_value)+"\n"+description;
                i++;
                Log.v(TAG,"PHR k="+k+",content="+value_msg);
                addProduct(department, value_msg);
            }
        }

        if(i==0)
        {
            value_msg = none;
            addProduct(department, value_msg);
        }
        Log.v(TAG,"PHR end");


    }
    /**
     * Appends one row to the group named department, creating that group on first use. The child's
     * sequence is its 1-based position in the group, so the first row of a new group gets "1" and
     * the third row gets "3". Returns the group's index in deptList, for example 2 when two other
     * groups were created before it. Two sections whose labels resolve to the same text end up
     * merged into one group.
     */
    private int addProduct(String department, String product) {

        int groupPosition = 0;

        //check the hash map if the group already exists
        List_GroupInfo headerInfo = subjects.get(department);
        //add the group if doesn't exists
        if (headerInfo == null) {
            // A new group goes into the map and onto deptList together, which keeps the two
            // collections matching.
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
        detailInfo.setSequence(String.valueOf(listSize));
        detailInfo.setName(product);
        productList.add(detailInfo);
        headerInfo.setProductList(productList);

        //find the group position inside the list
        groupPosition = deptList.indexOf(headerInfo);
        return groupPosition;
    }

    /**
     * Prepares graph data from the parallel arrays. testname_title becomes "Empty" when there are
     * no test names. Each date is then parsed with the pattern below and each value as a double,
     * filling data from the last index down to 0, and this happens only when the value and date
     * lists have equal length. A record whose date or value fails to parse leaves its entry null.
     * It returns 1 on every path that does not throw.
     */
    private int generateData() {
        // check string array
        int len = testname_array.size();
        Log.v(TAG, "testname count=" + len);
        if (len < 1) {
            testname_title = "Empty";
        } else {
            testname_title = testname_array.get(1);
        }
        Log.v(TAG, "testname_title=" + testname_title);

        len = glucose_array.size();
        // make data
        Double data[] = new Double[len];

        // Dates must be month/day/four-digit year followed by 24-hour hours and minutes; otherwise
        // parse throws and the entry stays null.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        int date_len = date_array.size();

        if (len == date_len) {

            for (int k = len - 1; k >= 0; k--) {
                try {
                    // The date is parsed before the value, so a bad date skips the value too, even
                    // when the value is a valid number.
                    Date parsed = sdf.parse(date_array.get(k));
                    double d = Double.parseDouble(glucose_array.get(k));
                    Log.v(TAG, parsed + ":" + d);
                    data[k] = d;
                } catch (Exception e) {
                    Log.e(TAG, "Unable to parse data" + e.toString());
                }
            }

        }

        return 1;
    }

    /**
     * Parses '^'-separated records, each split on '~', into NewsItem rows and the parallel arrays.
     * A record needs at least 11 fields or it is skipped; fields 0 to 4 and 8 are copied as they
     * are, while range, unit, info and the localized test name are looked up from field 5 through
     * util2. A null input returns results unchanged.
     */
    private ArrayList kiss_getListData(String str) {
        NewsItem newsData;


        Log.e(TAG, "kiss_getListData- str=" + str);

        if (str == null) {
            return results;
        }
        String[] str_array = str.split("\\^");

        // Extra logging runs only when util2.verbose is above 1.
        if (util2.verbose > 1) {
            String msg = "x1_arr =" + str_array[0];
            Log.v(TAG, msg);
        }
        int step = 1;
        String[] element_array;

        int len = str_array.length;

        for (int i = 0; i < len; i++) {
            Log.v(TAG, "i=" + i);

            NewsItem aNews = new NewsItem();

            String element = str_array[i].trim();
            if (util2.verbose > 1) {
                String msg = "element=" + element;
                Log.v(TAG, msg);
            }
            step = 2;
            Log.v(TAG, "step=" + step);
            element_array = element.split("\\~");
            int len_of_element = element_array.length;
            // A record such as "d~1~2" splits into three fields and is dropped here before any
            // array is touched, so the arrays stay aligned.
            if (len_of_element < 11) {
                Log.v(TAG, "len of ~ LT 11" + len_of_element);
                continue;
            }
            String el_1 = element_array[0];
            String el_2 = element_array[1];
            if (el_2 == null)
                el_2 = "-";
            String el_3 = element_array[2];
            String el_4 = element_array[3];
            String el_5 = element_array[4];

            step = 3;
            Log.v(TAG, "step=" + step);

            String el_6 = element_array[5];

            String testname_lang = util2.enano_get_testname(el_6, getApplicationContext());
            Log.v(TAG, "step=range");
            String range = util2.enano_get_range(el_6, getApplicationContext());

            String unit = util2.enano_get_unit(el_6, getApplicationContext());
            // The out-of-range flag is read from field 8; CustomListAdapter maps "N", "H" and "L"
            // to icons.
            String outofrange = element_array[8];
            String info = util2.enano_get_info(el_6, getApplicationContext());

            newsData = aNews;
            newsData.put_data(0, el_1);             //date
            newsData.put_data(1, el_2);             //salivary
            newsData.put_data(2, el_3);             //comment
            newsData.put_data(3, el_4);             //tableID
            newsData.put_data(4, el_5);             //blood
            newsData.put_data(5, el_6);             //testname
            newsData.put_data(6, range);             //range
            newsData.put_data(7, unit);                  //unit
            newsData.put_data(8, outofrange);          //outofrange
            newsData.put_data(9, info);
            newsData.put_data(10, testname_lang);

            // Each accepted record is appended to results and to all five arrays in one step,
            // which keeps their indices matched.
            results.add(newsData);
            id_array.add(el_4);
            glucose_array.add(el_2);
            range_array.add(range);
            date_array.add(el_1);
            testname_array.add(el_6);


            // The title is taken only when the first record is accepted; if that record is skipped
            // for having too few fields, no later record sets the title here.
            if (i == 0) {
                testname_title = el_6;
                testname_title = util2.enano_get_testname(el_6, getApplicationContext());
                Log.v(TAG, "testname_title=" + testname_title);
            }
        }
        Log.v(TAG, "before return");
        return results;
    }


    /**
     * cancel(true) allows the background thread to be interrupted, and after a cancel AsyncTask
     * calls onCancelled instead of onPostExecute, so display_list does not run on a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        if (async_download_record != null)
            async_download_record.cancel(true);
        super.onDestroy();
    }

    /**
     * Inflates activity_record into the action bar; returning true lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_record, menu);

        return true;
    }


    /**
     * findItem returns null when the inflated menu lacks that item, and setVisible would then
     * throw; the catch logs this and the menu is still shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);
        try {
            MenuItem item = menu.findItem(R.id.menu_glucose_graph);
            item.setVisible(bGlucoseGraph);
        } catch (Exception e) {
            Log.e(TAG, "error on preparing options menu" + bGlucoseGraph);
        }
        return true;
    }


    /**
     * Up navigates to the parent activity; the graph item sends the date and glucose lists plus
     * the title; the last two items open screens with "help_page" set to "View Record". Returns
     * true for every item, including unmatched ones, so no item falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.menu_glucose_graph:

                intent = new Intent(getApplicationContext(), Kiss_Record_Graph.class);
                // ArrayList<String> is Serializable, so these lists go through the Serializable
                // overload of putExtra.
                intent.putExtra("date_string_array", date_array);
                intent.putExtra("glucose_array", glucose_array);
                intent.putExtra("testname_title", testname_title);
                startActivity(intent);
                break;

            case R.id.menulist_kt4_main:
                intent = new Intent(getApplicationContext(), KT4_Main.class);
                intent.putExtra("help_page", "View Record");
                startActivity(intent);
                break;
            case R.id.menu_help:
                intent = new Intent(getApplicationContext(), Kiss_Help_More.class);
                intent.putExtra("help_page", "View Record");
                startActivity(intent);
                break;

            default:
                break;
        }


        return true;
    }

    /**
     * Row adapter over a list of NewsItem objects using the view-holder pattern; the item id is
     * simply the position.
     */
    public class CustomListAdapter extends BaseAdapter {

        private ArrayList listData;
        private LayoutInflater layoutInflater;

        public CustomListAdapter(Context mContext, ArrayList listData) {
            this.listData = listData;
            layoutInflater = LayoutInflater.from(mContext);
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
            // A new row view is inflated only when no recycled view is offered; the holder stored
            // as its tag saves the findViewById calls when the view is reused.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.p4_list_remote_row, parent, false);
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

            // listData must hold NewsItem objects; anything else fails this cast.
            NewsItem newsItem = (NewsItem) listData.get(position);
            String date_value = newsItem.get_data(0);
            String salivary_value = newsItem.get_data(1);
            String comment_value = newsItem.get_data(2);
            String tableID_value = newsItem.get_data(3);
            String blood_value = newsItem.get_data(4);
            String testname = newsItem.get_data(5);
            String testname_lang = newsItem.get_data(10);
            String range = newsItem.get_data(6);
            String unit = newsItem.get_data(7);
            String outofrange = newsItem.get_data(8);
            String info = newsItem.get_data(9);


            // Only the date, salivary value, localized test name, range and comment reach the text
            // views.
            holder.datetime_view.setText(date_value);
            holder.salivary_view.setText(salivary_value);
            holder.testname_view.setText(testname_lang);
            holder.range_view.setText(range);
            holder.comment_view.setText(comment_value);

            if (salivary_value == "-")
                salivary_value = "0";

            try {
                float bgValue = Float.valueOf(salivary_value);
            } catch (NumberFormatException e) {
                // exception: parse value is not valid
                if (util2.verbose > 1) {
                    String msg = "parse value is not valid : " + e;
                    Log.v(TAG, msg);
                }
            }

            Log.v(TAG, "testname_lang=" + testname_lang + ",range=" + range + ",outofrange=" + outofrange + ",comment=" + comment_value);
            // Icon by flag: "N" loads normal, "H" loads veryhigh, "L" loads high, and anything
            // else loads invalid. Glide replaces whatever image a recycled row held.
            if (outofrange.equals("N")) {
                Glide.with(EMR_List_Record.this).load(R.drawable.normal).into(holder.image_view);
            } else if (outofrange.equals("H")) {
                Glide.with(EMR_List_Record.this).load(R.drawable.veryhigh).into(holder.image_view);
            } else if (outofrange.equals("L")) {
                Glide.with(EMR_List_Record.this).load(R.drawable.high).into(holder.image_view);
            } else {
                Glide.with(EMR_List_Record.this).load(R.drawable.invalid).into(holder.image_view);
            }

            return convertView;
        }

        /**
         * Holds one row's views, so they are looked up once per inflated view.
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
     * Loads the record summary: onPreExecute shows the progress bar on the UI thread,
     * doInBackground does the request and decoding off it, and onPostExecute builds the list
     * afterwards on the UI thread, so the Session slots are fully written before loadData reads
     * them.
     */
    private class Download_Record extends AsyncTask<String, Void, String> {
        ProgressBar progressBar;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar is found here on the UI thread and kept in the field so onPostExecute can
            // fade it out.
            progressBar = findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);
        }


        @Override
        protected String doInBackground(String... params) {
            String settochange, urlname;
            String user_name;
            String user_pass;

            // A positive result from the network check means no connection; the task then returns
            // "Error" before any slot is cleared, and onPostExecute, which ignores the result,
            // builds the list from whatever the slots already held.
            if (util3.enano_check_all_network(EMR_List_Record.this) > 0) {        // no network
                Log.e(TAG, "No Network Available");
                return "Error";
            }

            Log.v(TAG,"doinbackground");
            settochange = Session.Get_Value(Session.PREFERENCES.URL);
            urlname = "https://" + settochange + "/u-emr/emr-command.php";
            user_name = Session.Get_Value(Session.PREFERENCES.USERNAME);

            user_pass = Session.Get_Value(Session.PREFERENCES.PASSWORD);

            // reset all message value

            Session.put_value2(201,"");
            // Slots of the single-entry sections are cleared before the request, so a section
            // missing from the reply shows as empty or "none" instead of keeping values from an
            // earlier download; the PHR slots and APPT2 slots 366 to 369 are cleared only by
            // enano_reset_value2 during decoding.
            Session.put_value2(202,"");
            Session.put_value2(203,"");
            Session.put_value2(204,"");
            Session.put_value2(205,"");
            Session.put_value2(206,"");
            Session.put_value2(207,"");
            Session.put_value2(208,"");

            Session.put_value2(210,"");
            Session.put_value2(211,"");
            Session.put_value2(212,"");
            Session.put_value2(213,"");

            Session.put_value2(220,"");
            Session.put_value2(221,"");
            Session.put_value2(222,"");
            Session.put_value2(223,"");
            Session.put_value2(224,"");
            Session.put_value2(225,"");

            Session.put_value2(240,"");
            Session.put_value2(241,"");
            Session.put_value2(242,"");
            Session.put_value2(243,"");
            Session.put_value2(244,"");
            Session.put_value2(245,"");

            Session.put_value2(260,"");
            Session.put_value2(261,"");
            Session.put_value2(262,"");
            Session.put_value2(263,"");
            Session.put_value2(264,"");
            Session.put_value2(265,"");

            Session.put_value2(280,"");
            Session.put_value2(281,"");
            Session.put_value2(282,"");
            Session.put_value2(283,"");
            Session.put_value2(284,"");
            Session.put_value2(285,"");

            Session.put_value2(300,"");
            Session.put_value2(301,"");
            Session.put_value2(302,"");
            Session.put_value2(303,"");
            Session.put_value2(304,"");
            Session.put_value2(305,"");
            Session.put_value2(306,"");
            Session.put_value2(307,"");
            Session.put_value2(308,"");
            Session.put_value2(309,"");

            Session.put_value2(320,"");
            Session.put_value2(321,"");
            Session.put_value2(322,"");
            Session.put_value2(323,"");
            Session.put_value2(324,"");
            Session.put_value2(325,"");
            Session.put_value2(326,"");
            Session.put_value2(327,"");
            Session.put_value2(328,"");
            Session.put_value2(329,"");
            Session.put_value2(330,"");

            Session.put_value2(340,"");
            Session.put_value2(341,"");
            Session.put_value2(342,"");
            Session.put_value2(343,"");
            Session.put_value2(344,"");
            Session.put_value2(345,"");

            Session.put_value2(360,"");
            Session.put_value2(361,"");
            Session.put_value2(362,"");
            Session.put_value2(363,"");
            Session.put_value2(364,"");
            Session.put_value2(365,"");


            Log.v(TAG,"username="+user_name);
            String cmd = "emr_get_summary_2";
            String str = util2.enano_execute_cmd(urlname, cmd,user_name,user_pass,getApplicationContext());
            // A null reply becomes "Error|str was null", which enano_decode_emr splits into one
            // pair whose key matches no section, so all slots stay cleared and every section other
            // than DM and vital shows its "none" row.
            if (str == null) {
                str = "Error|str was null";
            }
            Log.v(TAG, "result str is:" + str);

            String returnValue = enano_decode_emr(str);

            // Returns "OK" whenever the network check passed, whatever the reply contained.
            return "OK";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {


            super.onPostExecute(result);

            // Fades the bar over 500 ms and only then sets it to GONE, so it stops taking layout
            // space once the fade ends.
            progressBar.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressBar.setVisibility(View.GONE);
                }
            });
            Log.v(TAG,"onPostExecute done");
            done = 1;
            // Runs after doInBackground has returned, so the slots written by enano_decode_emr are
            // complete here.
            display_list();

            // Makes onPrepareOptionsMenu run again, so the graph item's visibility follows
            // bGlucoseGraph.
            EMR_List_Record.this.invalidateOptionsMenu();   // for glucose icon enabled/disable

        }

    }

    /**
     * One parsed record whose eleven string fields are set and read by index: 0 datetime, 1
     * salivary, 2 comment, 3 tbl_ID, 4 blood, 5 testname, 6 range, 7 unit, 8 outofrange, 9 info,
     * 10 testname_lang.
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


        /**
         * An index outside 0 to 10 falls to the empty default and is ignored.
         */
        public void put_data(int which, String msg) {

            switch (which) {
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
                default:
            }

        }

        /**
         * The local variable carries whichever field was chosen; an index outside 0 to 10 returns
         * null, and so does a field never set.
         */
        public String get_data(int which) {
            String datetime;

            switch (which) {
                case 0:
                    datetime = this.datetime;
                    break;
                case 1:
                    datetime = this.salivary;
                    break;
                case 2:
                    datetime = this.comment;
                    break;
                case 3:
                    datetime = this.tbl_ID;
                    break;
                case 4:
                    datetime = this.blood;
                    break;
                case 5:
                    datetime = this.testname;
                    break;
                case 6:
                    datetime = this.range;
                    break;

                case 7:
                    datetime = this.unit;
                    break;
                case 8:
                    datetime = this.outofrange;
                    break;

                case 9:
                    datetime = this.info;
                    break;
                case 10:
                    datetime = this.testname_lang;
                    break;
                default:
                    datetime = null;
            }

            return datetime;
        }


    }


    /**
     * Decodes a reply of alternating keys and contents separated by '|' into Session slots, after
     * enano_reset_value2 clears the multi-entry sections. Keys and contents are trimmed; nodes =
     * len / 2, so "DM|x~y|WEIGHT|d~70~kg" gives 4 parts and 2 pairs, and a trailing key without
     * content is dropped. Each key is matched on its own, so a single-entry section sent twice
     * keeps only its last occurrence. Returns "" in every case.
     */
    public String enano_decode_emr(String resultStr) {
        Log.v(TAG, "enano_decode_emr response=" + resultStr);
        String value2 = "";

        // Must precede parsing: the list sections fill slots by position, so a shorter reply would
        // otherwise leave entries from an earlier decode in the higher slots.
        enano_reset_value2();


        String delim_array[] = resultStr.split("\\|");
        int len = delim_array.length;
        int nodes;
        nodes = len / 2;
        Log.v(TAG, "len=" + len);
        // Pair i uses parts 2i and 2i + 1, so pair 1 reads parts 2 and 3.
        for (int i = 0; i < nodes; i++) {
            String value1 = delim_array[2 * i].trim();
            value2 =    delim_array[2 * i + 1].trim();

            Log.v(TAG, "i=" + i + "value1=" + value1 + ",value2=" + value2);
            // value1 is the message type, value2 its content
            if(value1.equals("DM") && value2.length()>1)
            {
                String str_ary[] = value2.split("\\~");
                int xx = str_ary.length;
                String age="",sex="",name="",mrn="";
                String bloodtype="";
                String em_contact="";
                String em_relationship="";
                String em_phone="";
                String med_contact = "";
                String med_phone = "";
                String advance_directive = "";

                if(xx>0)
                    age = str_ary[0];
                if(xx>1)
                    sex = str_ary[1];
                if(xx>4)
                    mrn = str_ary[4];
                if(xx>5)
                    name = str_ary[5];
                if(xx>6)
                    bloodtype = str_ary[6];
                if(xx>7)
                    em_contact = str_ary[7];
                if(xx>8)
                    em_relationship = str_ary[8];
                if(xx>9)
                    em_phone = str_ary[9];
                if(xx>10)
                    med_contact = str_ary[10];
                if(xx>11)
                    med_phone = str_ary[11];
                if(xx>12)
                    advance_directive = str_ary[12];

                Log.v(TAG,"xx="+xx+",value2="+value2);
                Log.v(TAG,"age="+age+",sex="+sex);
                Log.v(TAG,"name="+name+",MRN="+mrn);
                Session.put_value2(320,age);
                Session.put_value2(321,sex);
                Session.put_value2(322,name);
                Session.put_value2(323,mrn);
                Session.put_value2(324,bloodtype);
                Session.put_value2(325,em_contact);
                Session.put_value2(326,em_relationship);
                Session.put_value2(327,em_phone);
                Session.put_value2(328,med_contact);
                Session.put_value2(329,med_phone);
                Session.put_value2(330,advance_directive);

            }
            // Content is read as pairs, and only the second item of each pair is stored, at most
            // five, in slots 341 upward: "a~dust~b~pollen" gives size 2, so 341 is "dust" and 342
            // is "pollen".
            if(value1.equals("ALLERGY") && value2.length()>1)
            {
                String str_ary[] = value2.split("\\~");
                int xx = str_ary.length;

                Log.v(TAG,"allergy response="+value2);

                int size = xx/2;
                if(size>5)
                    size = 5;

                // size = xx / 2 guarantees that index 2k + 1 exists: with xx = 5, size is 2 and
                // the highest index read is 3, so the odd trailing item is dropped.
                for(int k=0;k<size;k++)
                {
                    String allergy_value_1 = str_ary[2*k+1];

                    Log.v(TAG,"allergy_value_1="+allergy_value_1);
                    Session.put_value2(341+k,allergy_value_1);
                }
            }
            // WEIGHT, HEIGHT, BP and BLOODGLUCOSE share the layout date~value~unit, and missing
            // trailing fields stay empty. Weight goes to 203, 204 and 211; the read-back below is
            // only logged.
            if(value1.equals("WEIGHT")) {
                Log.v(TAG, "weight response =" + value2);
                String str_ary[] = value2.split("\\~");
                int xx = str_ary.length;
                String weight_date = "";
                String value = "";
                String unit = "";

                if (xx > 0)
                    weight_date = str_ary[0];
                if (xx > 1)
                    value = str_ary[1];
                if (xx > 2)
                    unit = str_ary[2];

                Log.v(TAG,"xx="+xx+",weight_date="+weight_date+",value="+value+",unit="+unit);
                Session.put_value2(203, weight_date);
                Session.put_value2(204, value);
                Session.put_value2(211, unit);
                String get_weight_date = Session.get_value2(203);
                String weight_value = Session.get_value2(204);

                Log.v(TAG,"get_weight_date="+get_weight_date+",weight_value"+weight_value);

            }

            // Height date, value and unit go to 201, 202 and 210.
            if(value1.equals("HEIGHT")) {
                Log.v(TAG, "height response =" + value2);
                String str_ary[] = value2.split("\\~");
                int xx = str_ary.length;
                String height_date = "";
                String value = "";
                String unit = "";

                if (xx > 0)
                    height_date = str_ary[0];
                if (xx > 1)
                    value = str_ary[1];
                if (xx > 2)
                    unit = str_ary[2];
                Session.put_value2(201,height_date);
                Session.put_value2(202,value);
                Session.put_value2(210,unit);
                Log.v(TAG,"height_date="+height_date+",height value="+value);
            }
            // BP date, value and unit go to 205, 206 and 212; loadData shows only the value and
            // unit.
            if(value1.equals("BP") )
            {
                Log.v(TAG,"bp response is ok:"+value2);
                String str_ary[] = value2.split("\\~");
                int xx = str_ary.length;
                String bp_date = "";
                String bp_value = "";
                String unit = "";

                if (xx > 0)
                    bp_date = str_ary[0];
                if (xx > 1)
                    bp_value = str_ary[1];
                if (xx > 2)
                    unit = str_ary[2];
                Log.v(TAG,"bp_date="+bp_date+",bp="+bp_value);
                Session.put_value2(205,bp_date);
                Session.put_value2(206,bp_value);
                Session.put_value2(212,unit);

            }
            // Blood glucose date, value and unit go to 207, 208 and 213.
            if(value1.equals("BLOODGLUCOSE") )
            {
                Log.v(TAG,"bloodglucose response =" + value2);
                String str_ary[] = value2.split("\\~");
                int xx = str_ary.length;
                String bloodglucose_date = "";
                String value = "";
                String unit = "";

                if (xx > 0)
                    bloodglucose_date = str_ary[0];
                if (xx > 1)
                    value = str_ary[1];
                if (xx > 2)
                    unit = str_ary[2];
                Log.v(TAG,"bloodglucose_date="+bloodglucose_date+",bloodglucose="+value);
                Session.put_value2(207,bloodglucose_date);
                Session.put_value2(208,value);
                Session.put_value2(213,unit);
            }

            // PFSH, MED and DX share the layout date~item1~…~item5; PFSH goes to 220 for the date
            // and 221 to 225 for the items. Fields past the sixth are ignored.
            if(value1.equals("PFSH") )
            {
                Log.v(TAG,"pfsh response is ok");

                String str_ary[] = value2.split("\\~");
                int xx = str_ary.length;
                String pfsh_date = "";
                String pfsh1 = "";
                String pfsh2 = "";
                String pfsh3 = "";
                String pfsh4 = "";
                String pfsh5 = "";

                if (xx > 0)
                    pfsh_date = str_ary[0];
                if (xx > 1)
                    pfsh1 = str_ary[1];
                if (xx > 2)
                    pfsh2= str_ary[2];
                if (xx > 3)
                    pfsh3= str_ary[3];
                if (xx > 4)
                    pfsh4= str_ary[4];
                if (xx > 5)
                    pfsh5= str_ary[5];

                Log.v(TAG,"pfsh_date="+pfsh_date+",pfsh1="+pfsh1);
                Session.put_value2(220,pfsh_date);
                Session.put_value2(221,pfsh1);
                Session.put_value2(222,pfsh2);
                Session.put_value2(223,pfsh3);
                Session.put_value2(224,pfsh4);
                Session.put_value2(225,pfsh5);

            }
            // MED goes to 240 for the date and 241 to 245 for the items.
            if(value1.equals("MED")  )
            {
                Log.v(TAG,"med response is ok");
                String str_ary[] = value2.split("\\~");
                int xx = str_ary.length;
                String date_result = "";
                String med1 = "";
                String med2 = "";
                String med3 = "";
                String med4 = "";
                String med5 = "";

                if (xx > 0)
                    date_result = str_ary[0];
                if (xx > 1)
                    med1 = str_ary[1];
                if (xx > 2)
                    med2= str_ary[2];
                if (xx > 3)
                    med3= str_ary[3];
                if (xx > 4)
                    med4= str_ary[4];
                if (xx > 5)
                    med5= str_ary[5];
                Log.v(TAG,"med_date="+date_result+",med1="+med1);
                Log.v(TAG,"med2="+med2+",med3="+med3);
                Log.v(TAG,"med4="+med4+",med5="+med5);
                Session.put_value2(240,date_result);
                Session.put_value2(241,med1);
                Session.put_value2(242,med2);
                Session.put_value2(243,med3);
                Session.put_value2(244,med4);
                Session.put_value2(245,med5);

            }
            // LAB content holds up to five '^'-separated records laid out as
            // date~name~value~unit~op~flag~range. A record is stored only when its unit is
            // non-empty, in slot 261 + k by position, so a skipped record leaves a gap; slot 260
            // ends up with the date of the last stored record. For "d~Na~140~mmol/L~=~N~135-145"
            // the text is "Na 140mmol/L = ", then the flag text from util2.enano_get_outofrange, a
            // space, the localized range label, ":" and "135-145".
            if(value1.equals("LAB")) {
                Log.v(TAG, "lab response is ok");

                String str_ary[] = value2.split("\\^");

                int xx = str_ary.length;
                // fields are reset for each record, so a shorter record does not take earlier values
                String date_value = "";
                String lab_name = "";
                String lab_value = "";
                String lab_unit = "";
                String lab_op = "";
                String lab_outofrange = "";
                String lab_range = "";
                String s_array[];
                int s_len;

                if(xx>5)
                    xx = 5;
                for(int k=0;k<xx;k++)
                {
                    s_array = str_ary[k].split("\\~");
                    s_len = s_array.length;
                    date_value = lab_name = lab_value = lab_unit = lab_op = lab_outofrange = lab_range = "";
                    if(s_len>0)
                        date_value = s_array[0];
                    if(s_len>1)
                        lab_name = s_array[1];
                    if(s_len>2)
                        lab_value = s_array[2];
                    if(s_len>3)
                        lab_unit = s_array[3];
                    if(s_len>4)
                        lab_op= s_array[4];
                    if(s_len>5) {

                        String raw_outofrange = s_array[5];
                        Log.v(TAG,"before lab_outofrange="+raw_outofrange);
                        lab_outofrange = util2.enano_get_outofrange(raw_outofrange, getApplicationContext());
                        Log.v(TAG,"after lab_outofrange="+lab_outofrange);
                    }
                    if(s_len>6)
                        lab_range = s_array[6];

                    // value1 and value2 are reused here for the built text, so the key checks that
                    // follow in this same pass compare against that text, not "LAB"; code added
                    // later must not rely on them still holding the key and content.
                    if(lab_unit.length()>0) {
                        value1 = lab_name + " " + lab_value + lab_unit + " " + lab_op;
                        value2 = value1+" "+lab_outofrange+" ";
                        value2 += getString(R.string.label_general_range)+":"+lab_range;
                        Log.v(TAG,"lab_date="+date_value+",value1="+value2);
                        Session.put_value2(260,date_value);
                        Session.put_value2(261+k,value2);
                    }
                }
                Log.v(TAG,"after lab loop");
            }
            // DX goes to 280 for the date and 281 to 285 for the items.
            if(value1.equals("DX"))
            {
                Log.v(TAG,"dx started");
                Log.v(TAG,"dx response is ok");
                String str_ary[] = value2.split("\\~");
                int xx = str_ary.length;

                String date_result = "";
                String dx1 = "";
                String dx2 = "";
                String dx3 = "";
                String dx4 = "";
                String dx5 = "";

                if (xx > 0)
                    date_result = str_ary[0];
                if (xx > 1)
                    dx1 = str_ary[1];
                if (xx > 2)
                    dx2= str_ary[2];
                if (xx > 3)
                    dx3= str_ary[3];
                if (xx > 4)
                    dx4= str_ary[4];
                if (xx > 5)
                    dx5= str_ary[5];


                Log.v(TAG,"dx_date_result="+date_result+",dx1="+dx1);
                Log.v(TAG,"dx2="+dx2+",dx3="+dx3);
                Log.v(TAG,"dx4="+dx4+",dx5="+dx5);

                Session.put_value2(280,date_result);
                Session.put_value2(281,dx1);
                Session.put_value2(282,dx2);
                Session.put_value2(283,dx3);
                Session.put_value2(284,dx4);
                Session.put_value2(285,dx5);
            }

            // Pairs date~text, at most five, into slots 300 + 2k and 301 + 2k: three pairs fill
            // 300 to 305 and leave 306 to 309 as enano_reset_value2 cleared them. size = xx / 2
            // keeps index 2k + 1 in range.
            if(value1.equals("HOSPITAL") )
            {
                Log.v(TAG,"hospital response="+value2);
                String str_ary[] ;
                str_ary = value2.split("\\~");
                int xx = str_ary.length;
                String hospital_date = "";
                String hospital_value_1 = "";

                int size = xx/2;
                if(size>5)
                    size = 5;

                for(int k=0;k<size;k++)
                {
                    hospital_date = str_ary[2*k];
                    hospital_value_1 = str_ary[2*k+1];

                    Log.v(TAG,"hospital_date="+hospital_date+",hospital_value_1="+hospital_value_1);

                    Session.put_value2(300+2*k,hospital_date);
                    Session.put_value2(300+2*k+1,hospital_value_1);
                }
            }

            // Same pair layout as HOSPITAL, at most five pairs, into slots 360 + 2k and 361 + 2k,
            // so k = 4 writes 368 and 369.
            if(value1.equals("APPT2") )
            {
                Log.v(TAG,"appt2 response="+value2);
                String str_ary[] ;
                str_ary = value2.split("\\~");
                int xx = str_ary.length;
                String date_value_1 = "";
                String value_1 = "";

                int size = xx/2;
                if(size>5)
                    size = 5;

                for(int k=0;k<size;k++)
                {

                    value_1 = str_ary[2*k+1];
                    date_value_1 = str_ary[2*k];
                    Session.put_value2(360+2*k,date_value_1);
                    Session.put_value2(360+2*k+1,value_1);
                    Log.v(TAG,"appt2_date="+date_value_1+",value_1="+value_1);
                }
            }

            // Up to ten '^'-separated records go to slots 380 + 2k and 381 + 2k by position; an
            // "EMPTY" record ends the loop, so records after it are ignored. The stored
            // description joins the localized test name, the raw value and the localized unit with
            // spaces, and record k = 3 writes 386 and 387.
            if(value1.equals("PHR") )
            {
                Log.v(TAG,"phr response ="+value2);
                String str_ary[] ;
                str_ary = value2.split("\\^");
                int xx = str_ary.length;
                String date_value = "";
                String description = "";

                int size = xx;
                if(size>10)
                    size = 10;

                for(int k=0;k<size;k++)
                {
                    String record = str_ary[k];

                    if(record.equals("EMPTY"))
                    {
                        break;
                    }

                    // Each record is read as date~testname~value~unit. A record with fewer than
                    // four fields is skipped.
                    String temp[] = record.split("\\~");
                    if(temp.length<4)
                        continue;


                    date_value = temp[0];
                    description = util2.enano_get_testname(temp[1],getApplicationContext()) + " "+temp[2]+" "+util2.enano_get_unit(temp[3],getApplicationContext());


                    Session.put_value2(380+2*k,date_value);
                    Session.put_value2(380+2*k+1,description);

                    Log.v(TAG,"PHR date="+date_value+",desc="+description);
                }
            }

        }
        return "";
    }


    /**
     * Clears the hospital (300 to 309), allergy (340 to 345), APPT2 (360 to 369) and PHR (380 to
     * 399) slots, the sections whose entries are written by position. It is called at the start of
     * every decode, and it is the only place in this class that clears 366 to 369 and the PHR
     * slots. Returns "" in every case.
     */
    public String enano_reset_value2() {
        // hospital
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

        // allergy
        Session.put_value2(340, "");
        Session.put_value2(341, "");
        Session.put_value2(342, "");
        Session.put_value2(343, "");
        Session.put_value2(344, "");
        Session.put_value2(345, "");

        // appt2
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


        // PHR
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
        return "";
    }
}
