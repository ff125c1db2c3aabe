/*
 * Downloads a set of dated test readings for the session user and shows them as an expandable list
 * grouped by test type. onCreate starts the Download_Record task, whose background step clears
 * Session slots and the per-test arrays, sends a command through util2 and hands the reply to
 * enano_decode_vital, which fills ten-slot date and value arrays for eight test keys.
 * onPostExecute then hides the progress bar and calls display_list, where loadData turns those
 * arrays into groups and children through addProduct before the adapter is attached and every
 * group expanded. The arrays are the state shared between the background and UI steps, so decoding
 * must finish before loadData reads them. The menu can open a graph screen fed from date_array,
 * his_array and testname_title, which kiss_getListData fills along with the NewsItem rows drawn by
 * CustomListAdapter.
 */
package com.jalrera.kiss.view10;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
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
 * The suppression covers the SimpleDateFormat built without a Locale in generateData.
 */
@SuppressLint("SimpleDateFormat")
public class P4_View_AA extends AppCompatActivity
{
	/**
	 * Log tag used by this activity and by its inner classes.
	 */
	private String	TAG	= "Sample-View AA";

/**
 * Set to 1 in onPostExecute once the download step has finished; it is read only by the log lines
 * in onCreate and display_list.
 */
private int done = 0;
	/**
	 * Lookup from group title to its group, so addProduct finds an existing group in one step; it
	 * holds the same objects as deptList.
	 */
	private LinkedHashMap<String, List_GroupInfo> subjects = new LinkedHashMap<String, List_GroupInfo>();
	/**
	 * Groups in insertion order, which is the order the adapter shows them; the click listeners
	 * index into it with the list's group position.
	 */
	private ArrayList<List_GroupInfo> deptList = new ArrayList<List_GroupInfo>();
	private ExpandableListView simpleExpandableListView;
	private List_CustomAdapter listAdapter;


	@Override
	protected void onStart()
	{
		super.onStart();
	}


	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	/**
	 * Builds the toolbar with an Up arrow using a custom drawable, then starts the download; the
	 * list itself is built only later in onPostExecute, so until then the screen shows just the
	 * layout and progress bar.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.p4_view_aa);

		Toolbar toolbar = findViewById(R.id.toolbar_others);
		setSupportActionBar(toolbar);
		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			supportActionBar.setDisplayHomeAsUpEnabled(true);
			supportActionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));
		}

		//Start Downloading Data
		async_download_record = new Download_Record().execute();
		// The task runs asynchronously, so this logs 0: done is set only when onPostExecute runs.
		Log.v(TAG,"done="+done);
	}

	/**
	 * Runs on the UI thread after the download and must follow enano_decode_vital, because
	 * loadData reads the arrays it fills. subjects and deptList are not cleared here, so a second
	 * call would append a second copy of every child.
	 */
	private void display_list()
	{
		Log.v(TAG,"display_list: done="+done);
		loadData();  //loading the data to the list

		//access the expandablelistview which is created inside the layout file
		simpleExpandableListView = findViewById(R.id.simpleExpandableListView);
		// The adapter is given deptList after loadData has filled it, and it is set before
		// expandAll because expandAll asks the adapter for the group count.
		listAdapter = new List_CustomAdapter(this, deptList);
		simpleExpandableListView.setAdapter(listAdapter);

		expandAll();

		//on selecting the child element, get to know which group and which child is clicked
		simpleExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				// Both positions index deptList and the group's product list directly, which holds
				// because the adapter was built from this same deptList.
				List_GroupInfo headerInfo = deptList.get(groupPosition);
				List_ChildInfo detailInfo = headerInfo.getProductList().get(childPosition);
				Toast.makeText(getBaseContext(), " Clicked on :: " + headerInfo.getName() + "/" + detailInfo.getName(), Toast.LENGTH_LONG).show();
				// Returning false leaves the click unconsumed, so the list's default child
				// handling still runs after the toast.
				return false;
			}
		});

		// Toast is fired on click of Header
		simpleExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				List_GroupInfo headerInfo = deptList.get(groupPosition);
				Toast.makeText(getBaseContext(), " Header is :: " + headerInfo.getName(), Toast.LENGTH_LONG).show();
				// Returning false lets the list's default group click run after the toast, which
				// toggles the group open or closed.
				return false;
			}
		});

	}


	//method to expand all groups
	private void expandAll() {
		// Expands indexes 0 to count-1; with the blocks in loadData that is eight groups, fewer
		// only if two title strings are equal and so share one group.
		int count = listAdapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			simpleExpandableListView.expandGroup(i);
		}
	}

	//method to collapse all groups
	private void collapseAll() {
		// Same loop as expandAll, collapsing instead; it also needs listAdapter to be set first.
		int count = listAdapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			simpleExpandableListView.collapseGroup(i);
		}
	}

	//load the decoded values into the list
	private void loadData() {

		// Shown as the single child of any test group that has no non-empty value.
		String	None_label = getString(R.string.label_general_none);
		String	title_msg  = "";
		int p_count  = 0;

		String	content    = "";

		Log.v(TAG,"ala");
		title_msg = getString(R.string.label_anal_test_aa_ala);
		Log.v(TAG,"ala title_msg="+title_msg);
		p_count=0;
		// Scans all ten slots rather than stopping at the first empty one, so a value in a later
		// slot still shows. A slot is kept only when its value is non-null and non-empty: before
		// any reset the arrays hold null, after enano_reset_value2 they hold empty strings.
		// Example: value 12 with date d becomes the child "12 (" plus the formatted d plus ")".
		for(int k=0;k<10;++k)
		{
			String date_1 = ala_date[k];
			Log.v(TAG,"ala:date_1="+date_1);
			String desc_1 = ala_value[k];
			if ((desc_1!=null)&&(desc_1.length()>0))
			{
				String date_2 = util2.enano_display_datetime(date_1);
				content = desc_1+" ("+date_2+")";
				Log.v(TAG, "ala k="+k+",content="+content);
				addProduct(title_msg, content);
				++p_count;
			}
		}
		// A zero count means no slot passed the check, so the group is still created, with one
		// placeholder child.
		if (p_count==0)		{ 	addProduct(title_msg, None_label);	}
		Log.v(TAG,"ala end");

		Log.v(TAG,"arg");
		// Same steps for the next test key; the group order in the list is the order of these
		// blocks: ala, arg, gly, his, ile, leu, met, phe.
		title_msg = getString(R.string.label_anal_test_aa_arg);
		Log.v(TAG,"arg title_msg="+title_msg);
		p_count=0;
		for(int k=0;k<10;++k)
		{
			String date_1 = arg_date[k];
			Log.v(TAG,"arg:date_1="+date_1);
			String desc_1 = arg_value[k];
			if ((desc_1!=null)&&(desc_1.length()>0))
			{
				String date_2 = util2.enano_display_datetime(date_1);
				content = desc_1+" ("+date_2+")";
				Log.v(TAG, "arg k="+k+",content="+content);
				addProduct(title_msg, content);
				++p_count;
			}
		}
		if (p_count==0)		{ 	addProduct(title_msg, None_label);	}
		Log.v(TAG,"arg end");

		Log.v(TAG,"gly");
		title_msg = getString(R.string.label_anal_test_aa_gly);
		Log.v(TAG,"gly title_msg="+title_msg);
		p_count=0;
		for(int k=0;k<10;++k)
		{
			String date_1 = gly_date[k];
			Log.v(TAG,"gly:date_1="+date_1);
			String desc_1 = gly_value[k];
			if ((desc_1!=null)&&(desc_1.length()>0))
			{
				String date_2 = util2.enano_display_datetime(date_1);
				content = desc_1+" ("+date_2+")";
				Log.v(TAG, "gly k="+k+",content="+content);
				addProduct(title_msg, content);
				++p_count;
			}
		}
		// In this block and the ones after it the end log sits inside the placeholder branch, so
		// it is written only when the group had no values.
		if (p_count==0)		{ 	addProduct(title_msg, None_label);
			Log.v(TAG,"gly end");	}


		Log.v(TAG,"his");
		title_msg = getString(R.string.label_anal_test_aa_his);
		Log.v(TAG,"his title_msg="+title_msg);
		p_count=0;
		for(int k=0;k<10;++k)
		{
			String date_1 = his_date[k];
			Log.v(TAG,"date_1="+date_1);
			String desc_1 = his_value[k];
			if ((desc_1!=null)&&(desc_1.length()>0))
			{
				String date_2 = util2.enano_display_datetime(date_1);
				content = desc_1+" ("+date_2+")";
				Log.v(TAG, "his k="+k+",content="+content);
				addProduct(title_msg, content);
				++p_count;
			}
		}
		if (p_count==0)		{ 	addProduct(title_msg, None_label);
			Log.v(TAG,"his end");	}


		Log.v(TAG,"ile");
		title_msg = getString(R.string.label_anal_test_aa_ile);
		Log.v(TAG,"ile title_msg="+title_msg);
		p_count=0;
		for(int k=0;k<10;++k)
		{
			String date_1 = ile_date[k];
			Log.v(TAG,"ile:date_1="+date_1);
			String desc_1 = ile_value[k];
			if ((desc_1!=null)&&(desc_1.length()>0))
			{
				String date_2 = util2.enano_display_datetime(date_1);
				content = desc_1+" ("+date_2+")";
				Log.v(TAG, "ile k="+k+",content="+content);
				addProduct(title_msg, content);
				++p_count;
			}
		}
		if (p_count==0)		{ 	addProduct(title_msg, None_label);
			Log.v(TAG,"ile end");	}


		Log.v(TAG,"leu");
		title_msg = getString(R.string.label_anal_test_aa_leu);
		Log.v(TAG,"leu title_msg="+title_msg);
		p_count=0;
		for(int k=0;k<10;++k)
		{
			String date_1 = leu_date[k];
			Log.v(TAG,"leu:date_1="+date_1);
			String desc_1 = leu_value[k];
			if ((desc_1!=null)&&(desc_1.length()>0))
			{
				String date_2 = util2.enano_display_datetime(date_1);
				content = desc_1+" ("+date_2+")";
				Log.v(TAG, "leu k="+k+",content="+content);
				addProduct(title_msg, content);
				++p_count;
			}
		}
		if (p_count==0)		{ 	addProduct(title_msg, None_label);
			Log.v(TAG,"leu end");	}


		Log.v(TAG,"met");
		title_msg = getString(R.string.label_anal_test_aa_met);
		Log.v(TAG,"met title_msg="+title_msg);
		p_count=0;
		for(int k=0;k<10;++k)
		{
			String date_1 = met_date[k];
			Log.v(TAG,"date_1="+date_1);
			String desc_1 = met_value[k];
			if ((desc_1!=null)&&(desc_1.length()>0))
			{
				String date_2 = util2.enano_display_datetime(date_1);
				content = desc_1+" ("+date_2+")";
				Log.v(TAG, "met k="+k+",content="+content);
				addProduct(title_msg, content);
				++p_count;
			}
		}
		if (p_count==0)		{ 	addProduct(title_msg, None_label);
			Log.v(TAG,"met end");	}


		Log.v(TAG,"phe");
		title_msg = getString(R.string.label_anal_test_aa_phe);
		Log.v(TAG,"phe title_msg="+title_msg);
		p_count=0;
		for(int k=0;k<10;++k)
		{
			String date_1 = phe_date[k];
			Log.v(TAG,"date_1="+date_1);
			String desc_1 = phe_value[k];
			if ((desc_1!=null)&&(desc_1.length()>0))
			{
				String date_2 = util2.enano_display_datetime(date_1);
				content = desc_1+" ("+date_2+")";
				Log.v(TAG, "phe k="+k+",content="+content);
				addProduct(title_msg, content);
				++p_count;
			}
		}
		if (p_count==0)		{ 	addProduct(title_msg, None_label);
			Log.v(TAG,"phe end");
		}

	}

	//here we maintain our products in various departments
	private int addProduct(String department, String product)
	{
		int groupPosition = 0;
		//check the hash map if the group already exists
		List_GroupInfo headerInfo = subjects.get(department);
		//add the group if doesn't exists
		if (headerInfo == null)
		{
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
	 * Takes the first entry of testname_array as the graph title, or "Empty" when the list has
	 * none. When the date and reading lists have equal length it parses each pair from last to
	 * first with the pattern month/day/year hour:minute; a pair that fails either parse is logged
	 * and its slot in the local his_n array stays null. The parsed numbers stay in that local
	 * array, and the method returns 1 when it completes.
	 */
	private int generateData()
	{
		int count = testname_array.size();
		Log.v(TAG,"testname count="+count);
		if (count<1)
		{	testname_title = "Empty";	}
		else
		{
			testname_title = testname_array.get(0);
		}
		Log.v(TAG,"testname_title="+testname_title);

		count = his_array.size();
		Double[] his_n = new Double[count];
		SimpleDateFormat simpleDate =  new SimpleDateFormat("MM/dd/yyyy HH:mm");

		if (count==date_array.size())
		{
			for (int k=count-1;k>=0;--k)
			{
				try
				{
					Date ttt = simpleDate.parse(date_array.get(k));
					double vv = Double.parseDouble(his_array.get(k));
					Log.v(TAG,ttt+":"+vv);

					his_n[k]  = vv;
				}
				catch (Exception e)
				{
					Log.e(TAG, "Unable to parse data" + e.toString());
				}
			}
		}

		return 1;
	}



	/**
	 * List adapter over a raw list of NewsItem objects, drawing each one into a
	 * kiss_list_remote_row row; the position doubles as the item id.
	 */
	public class CustomListAdapter extends BaseAdapter
	{
		private ArrayList listData;

		private LayoutInflater layoutInflater;

		public CustomListAdapter(Context context, ArrayList listData) {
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
			// Inflates a row only when no recycled view is offered and caches its child views in
			// the tag, so recycled rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.kiss_list_remote_row, parent, false);
				holder = new ViewHolder();
				holder.datetime_view = convertView.findViewById(R.id.datetime);
				holder.salivary_view = convertView.findViewById(R.id.salivary);
				holder.testname_view = convertView.findViewById(R.id.testname);
				holder.range_view = convertView.findViewById(R.id.range);
				holder.comment_view = convertView.findViewById(R.id.comment);
				holder.image_view = (ImageView) convertView .findViewById(R.id.img);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Fields are read back through get_data with the same indexes kiss_getListData used in
			// put_data; index 10 is the localized test name, which the row shows instead of the
			// key at index 5.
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

			String chk_salivary = salivary;
			// A "-" reading stands for no value and is treated as 0, so it is not logged as a
			// parse error; the parsed float only serves to detect non-numeric text, which is
			// logged when util2.verbose is above 1.
			if ("-".equals(chk_salivary)) chk_salivary = "0";
			try
			{
				float value = Float.valueOf(chk_salivary);
			}
			catch (NumberFormatException e)
			{
				if (util2.verbose>1)
				{
					String err_msg = "parse value is not valid : "+e;
					Log.v(TAG, err_msg);
				}
			}

			Log.v(TAG,"testname_lang="+testname_lang+",range="+range+",outofrange="+outofrange+",comment="+comment);
			// The out-of-range flag picks the status icon: "N", "H" and "L" each load their own
			// drawable through Glide, and any other text loads the invalid icon. Glide is bound to
			// the activity, so loads follow its lifecycle.
			if (outofrange.equals("N"))
			{
				Glide.with(P4_View_AA.this).load(R.drawable.normal).into(holder.image_view);
			}
			else if (outofrange.equals("H"))
			{
				Glide.with(P4_View_AA.this).load(R.drawable.veryhigh).into(holder.image_view);
			}
			else if (outofrange.equals("L"))
			{
				Glide.with(P4_View_AA.this).load(R.drawable.high).into(holder.image_view);
			}
			else
			{
				Glide.with(P4_View_AA.this).load(R.drawable.invalid).into(holder.image_view);
			}

			return convertView;
		}

		/**
		 * Per-row cache of the inflated child views, stored as the row's tag.
		 */
		class ViewHolder {
			TextView	datetime_view;
			TextView	salivary_view;
			TextView	comment_view;
			TextView	range_view;
			TextView	testname_view;
			ImageView image_view;
		}
	}


	/**
	 * Cancelling with interrupt lets a blocked network call stop, and a cancelled AsyncTask does
	 * not call onPostExecute, so display_list does not run on a destroyed activity.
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
	 * Runs again after invalidateOptionsMenu in onPostExecute, so the graph item's visibility
	 * follows bhisGraph at that time. If the inflated menu has no such item, findItem returns null
	 * and the resulting exception is logged instead of ending the activity.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		try
		{
			MenuItem save_item = (MenuItem) menu.findItem(R.id.menu_glucose_graph);
			save_item.setVisible(bhisGraph);
		}
		catch (Exception e)
		{
			Log.e(TAG,"error on preparing options menu"+bhisGraph);
		}

		return true;
	}

	/**
	 * Returns true for every id, so even items not matched below count as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent;
		switch (item.getItemId())
		{
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				// Goes to the parent activity declared for this one in the manifest.
				NavUtils.navigateUpFromSameTask(this);
				break;

			case R.id.menu_glucose_graph:
				Intent hc_sample_aa_Intent2 = new Intent(getApplicationContext(), Kiss_Record_Graph.class);

				// These three values, filled by kiss_getListData and generateData, are all the
				// graph screen receives from this intent.
				hc_sample_aa_Intent2.putExtra("date_string_array",date_array);
				hc_sample_aa_Intent2.putExtra("glucose_array",his_array);
				hc_sample_aa_Intent2.putExtra("testname_title",testname_title);
				startActivity(hc_sample_aa_Intent2);
				break;

			case R.id.menu_help:
				Intent help_Intent2 = new Intent(getApplicationContext(), Kiss_Help_More.class);
				help_Intent2.putExtra("help_page","View Record");
				startActivity(help_Intent2);
				break;
				
			// The navigation items start their screens on top of this one without finishing it.
			case R.id.menulist_p4_main:
				intent = new Intent(this, P4_Main.class);
				startActivity(intent);
				break;
			case R.id.menulist_sys_main:
				intent = new Intent(this, SYS_Main.class);
				startActivity(intent);
				break;

			case R.id.menulist_kt4_main:
				intent = new Intent(this, KT4_Main.class);
				startActivity(intent);
				break;

			case R.id.menulist_emr_main:
				Intent kt4_tutti_main_Intent0 = new Intent(this, EMR_Main.class);
				startActivity(kt4_tutti_main_Intent0);
				break;
		}

		return true;
	}

	/**
	 * One row of a record, held in eleven string fields addressed by index 0 to 10; put_data
	 * ignores any other index and get_data returns null for it. The index-to-field mapping must
	 * stay the same here, in kiss_getListData and in getView.
	 */
	private class NewsItem {
		private String datetime;
		private String salivary;
		private String comment;
		private String tbl_ID;
		private String outofrange;
		private String unit;
		private String range;
		private String blood;
		private String info;
		private String testname;
		private String testname_lang;

		public void put_data(int entries, String value)
		{
			switch(entries)
			{
				case 0:		//	datetime
				{	datetime = value;	}
					break;

				case 1:		//	salivary
				{	salivary = value;	}
					break;

				case 2:		//	comment
				{	comment = value;	}
					break;

				case 3:		//	tbl_ID
				{	tbl_ID = value;	}
					break;

				case 4:		//	blood
				{	blood = value;	}
					break;

				case 5:		//	testname
				{	testname = value;	}
					break;

				case 6:		//	range
				{	range = value;	}
					break;

				case 7:		//	unit
				{	unit = value;	}
					break;

				case 8:		//	outofrange
				{	outofrange = value;	}
					break;

				case 9:		//	info
				{	info = value;	}
					break;

				case 10:		//	testname_lang
				{	testname_lang = value;	}
					break;
			}
		}

		public String get_data(int entries)
		{
			String value = null;
			switch(entries)
			{
				case 0:		//	datetime
				{	value = datetime;	}
					break;
				case 1:		//	salivary
				{	value = salivary;	}
					break;
				case 2:		//	comment
				{	value = comment;	}
					break;
				case 3:		//	tbl_ID
				{	value = tbl_ID;	}
					break;
				case 4:		//	blood
				{	value = blood;	}
					break;
				case 5:		//	testname
				{	value = testname;	}
					break;
				case 6:		//	range
				{	value = range;	}
					break;
				case 7:		//	unit
				{	value = unit;	}
					break;
				case 8:		//	outofrange
				{	value = outofrange;	}
					break;
				case 9:		//	info
				{	value = info;	}
					break;
				case 10:		//	testname_lang
				{	value = testname_lang;	}
					break;
			}
			return value;
		}
	}

	/**
	 * Parses a reply of records separated by ^, each with at least eleven ~-separated parts, into
	 * NewsItem rows appended to results, and adds the matching id, reading, range, date and test
	 * key to the parallel lists. Records with fewer than eleven parts are skipped before anything
	 * is added, so the parallel lists stay aligned with results. Null input returns results
	 * untouched.
	 */
	private ArrayList kiss_getListData(String hist)
	{
		String x1_arr[];
		String str = hist;
		Log.e(TAG, "kiss_getListData- str="+str);

		if (str==null)	return results;
		// split takes a regular expression, so ^ and ~ are escaped to be matched as plain
		// characters.
		x1_arr   = str.split("\\^");    //Completely turn result into array

		if (util2.verbose>1)
		{
			String ddd = "x1_arr ="+x1_arr[0];
			Log.v(TAG, ddd);
		}

		int len = x1_arr.length;
		for (int k=0; k<len; ++k) //separate by k
		{
			String  element_arr[];
			Log.v(TAG, "i="+k);
			NewsItem newsData = new NewsItem();

			String   element;

			element = x1_arr[k].trim();

			if (util2.verbose>1)
			{
				String eee = "element="+element;
				Log.v(TAG, eee);
			}

			{   //Start reading from separated by k
				Log.v(TAG, "step=2");
				element_arr = element.split("\\~");
				int  np_account;

				String  fields[] = new String[30];
				np_account = element_arr.length;
				// Example: "d~5~c~7~b~key~x~x~N~x~x" has eleven parts and is kept, while a record
				// with ten is skipped. Parts 6, 7, 9 and 10 of the record are not read: range,
				// unit, info and the localized name are looked up from the key in part 5.
				if (np_account<11)
				{
					Log.v(TAG,"len of ~ LT 11"+np_account);
					continue;
				}

				fields[0] = element_arr[0]; //datetime
				fields[1] = element_arr[1]; //value
				if (fields[1]==null)	{	fields[1] = "-";	}
				fields[2] = element_arr[2]; //comment
				fields[3] = element_arr[3]; //tbl_ID
				fields[4] = element_arr[4]; //blood

				fields[5] = element_arr[5]; //testname key

				String testname_msg = util2.enano_get_testname(element_arr[5],getApplicationContext()); //testname
				Log.v(TAG, "step=range");
				fields[6] = util2.enano_get_range(element_arr[5],getApplicationContext()); //range

				fields[7] = util2.enano_get_unit(element_arr[5],getApplicationContext()); //unit

				fields[8] = element_arr[8]; //outofrange

				fields[9] = util2.enano_get_info(element_arr[5],getApplicationContext()); //info

				fields[10] = testname_msg; //testname_lang

				newsData.put_data(0,fields[0]);		//	datetime
				newsData.put_data(1,fields[1]);		//	salivary
				newsData.put_data(2,fields[2]);		//	comment
				newsData.put_data(3,fields[3]);		//	tbl_ID
				newsData.put_data(4,fields[4]);		//	blood
				newsData.put_data(5,fields[5]);		//	testname
				newsData.put_data(6,fields[6]);		//	range
				newsData.put_data(7,fields[7]);		//	unit
				newsData.put_data(8,fields[8]);		//	outofrange
				newsData.put_data(9,fields[9]);		//	info
				newsData.put_data(10,fields[10]);		//	testname_lang
				results.add(newsData);
				id_array.add(fields[3]);
				his_array.add(fields[1]);
				range_array.add(fields[6]);
				date_array.add(fields[0]);
				testname_array.add(fields[5]);		//		get and put in array
				// Only record 0 sets the title, and only when it passed the length check; the
				// localized name from util2 replaces the raw key assigned on the line before.
				if (k==0)
				{
					testname_title = fields[5];
					testname_title = util2.enano_get_testname(fields[5],getApplicationContext());

					Log.v(TAG, "testname_title="+testname_title);
				}
			}
		}

		Log.v(TAG, "before return");
		return results;
	}

	/**
	 * testname_title feeds both the graph extra and generateData; bhisGraph drives the graph menu
	 * item's visibility.
	 */
	private String testname_title;
	private String blood_unit;
	private boolean b_mgdl;
	private boolean bhisGraph;

	/**
	 * results and the five string lists grow together in kiss_getListData, one entry per accepted
	 * record, so index i refers to the same record in each.
	 */
	private ArrayList<NewsItem> results;
	private ArrayList<String> testname_array;
	private ArrayList<String> date_array;
	private ArrayList<String> id_array;
	private ArrayList<String> range_array;
	private ArrayList<String> his_array;


	private ListAdapter adapter;
	ListView remote_list_view;
	/**
	 * Handle to the running download, kept so onDestroy can cancel it.
	 */
	AsyncTask async_download_record;




	/**
	 * Fetches and decodes the readings off the UI thread. onPostExecute does not check the
	 * returned string: it builds the list after "OK" and also after the no-network "Error", in
	 * which case the arrays keep their earlier contents, and on a first run every group shows only
	 * the none label.
	 */
	private class Download_Record extends AsyncTask<String, Void, String>
	{
		ProgressBar progressBar;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The progress bar belongs to the activity layout and is shown before the background
			// step starts; onPostExecute fades it out.
			progressBar = findViewById(R.id.progress_bar);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params)
		{
			int network_status = util3.enano_check_all_network(P4_View_AA.this);
			// Any positive status is treated as no network: the request is skipped and nothing is
			// decoded.
			if (network_status>0)
			{
				Log.e(TAG, "No Network Available");
				return "Error";
			}
			Log.v(TAG,"doinbackground");
			// The server host comes from the session preferences; the command name and the stored
			// credentials are passed to util2, which performs the request.
			String str = "https://"+ Session.Get_Value(Session.PREFERENCES.URL) + "/u-emr/emr-command.php";

			String username = Session.Get_Value(Session.PREFERENCES.USERNAME);
			String password = Session.Get_Value(Session.PREFERENCES.PASSWORD);

			// Clears a fixed set of numbered Session slots before the request; enano_reset_value2
			// below clears an overlapping set and also empties the per-test arrays.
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
			Log.v(TAG, "username="+username);

			String result1 = util2.enano_execute_cmd(str,"get_vital_2", username,password,getApplicationContext());

			String result2;

			// A null reply becomes a two-part string so enano_decode_vital passes its part count
			// check; its second part is one section with a single ~ part, fewer than three, so no
			// slot is filled.
			if (result1==null)
			{	result2 = "Error|str was null";	}
			else
			{	result2 = result1; }
			Log.v(TAG, "result str is:"+result2);
			// Decoding runs here on the background thread; AsyncTask makes these writes visible to
			// onPostExecute, which reads the arrays through display_list.
			enano_decode_vital(result2);

			return "OK";
		}

		@Override
		protected void onProgressUpdate(Void... progress)
		{
			super.onProgressUpdate(progress);
		}


		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Fades the bar over 500 ms and only then removes it from the layout, through the end
			// listener.
			progressBar.animate()
					.alpha(0.0f)
					.setDuration(500)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							progressBar.setVisibility(View.GONE);
						}
					});

			Log.v(TAG, "onPostExecute done");
			// The menu is invalidated last, so onPrepareOptionsMenu sees whatever this step has
			// set.
			done = 1;

			display_list();

			invalidateOptionsMenu();
		}
	}

	/**
	 * Ten slots per test key, with date and value kept in parallel: slot i of a date array pairs
	 * with slot i of the matching value array. They start as null until enano_reset_value2 empties
	 * them.
	 */
	private String []			ala_date = new String[10];
	private String []			ala_value = new String[10];
	private String []			arg_date = new String[10];
	private String []			arg_value = new String[10];
	private String []			asp_date = new String[10];
	private String []			asp_value = new String[10];
	private String []			gly_date = new String[10];
	private String []			gly_value = new String[10];
	private String []			his_date = new String[10];
	private String []			his_value = new String[10];
	private String []			ile_date = new String[10];
	private String []			ile_value = new String[10];
	private String []			leu_date = new String[10];
	private String []			leu_value = new String[10];
	private String []			met_date = new String[10];
	private String []			met_value = new String[10];
	private String []			phe_date = new String[10];
	private String []			phe_value = new String[10];

	/**
	 * Parses a reply of the form header|records, where records are separated by ^ and each record
	 * is date~key~value, into the per-test arrays. Returns "1001" when there is no second part,
	 * "1002" when the second part is exactly Error, otherwise an empty string, which
	 * doInBackground ignores. The arrays are reset first, so readings from an earlier reply never
	 * mix in.
	 */
	public String enano_decode_vital(String str)
	{
		String	result_msg		= "";
		String	str_lis_value	= "";

		String  value1;
		String	result;

		int	len;

		Log.v(TAG,"enano_decode_vital response="+str);

		enano_reset_value2();

		String x1_arr[];
		x1_arr = str.split("\\|");  //value1
		len = x1_arr.length;

		if (len<2)
		{
			result_msg = "1001";
			return result_msg;
		}

		value1 = x1_arr[0].trim();
		// Only the first two parts are used; any text after a second | is dropped.
		str_lis_value = x1_arr[1].trim();
		Log.v(TAG, "VITAL:value1="+value1+",value2="+str_lis_value);

		if (str_lis_value.equals("Error"))
		{
			result_msg = "1002";
			return result_msg;
		}

		result = str_lis_value;

		x1_arr = result.split("\\^");
		int entries = x1_arr.length;
		int	max_lab_count = 100;
		// At most 100 records are examined, and a record reading EMPTY ends the scan early even if
		// more follow.
		if (entries>max_lab_count)		entries=max_lab_count;
		int ala_index = 0;
		int arg_index = 0;
		int gly_index = 0;
		int his_index = 0;
		int ile_index = 0;
		int phe_index = 0;
		int leu_index = 0;
		int met_index = 0;
		for (int k=0;k<entries;++k)
		{
			String section_1 = x1_arr[k];
			if (section_1.equals("EMPTY"))	break;
			String[] record_1 = section_1.split("\\~");
			int number = record_1.length;
			// Records with fewer than three parts are skipped, and parts beyond the third are
			// ignored. Example: "d~ala~12" stores d and 12 in the next free ala slot.
			if (number<3)
			{
				Log.v(TAG, "Vital entries2 length="+number+" too short");
				continue;
			}
			String date = record_1[0];
			String	testx = record_1[1];
			String value = record_1[2];
			Log.v(TAG, "Vital entries2 length="+number+",testx="+testx);

			// Each key fills its slots in reply order; once its ten slots are used, further
			// records for that key are dropped, and a key matching none of the eight checks is
			// dropped as well.
			if (testx.equals("ala") && ala_index<ala_date.length)
			{
				ala_date[ala_index] = date;
				ala_value[ala_index] = value;
				++ala_index;
				Log.v(TAG,"ala date="+date+",desc="+value);
			}

			if (testx.equals("arg") && arg_index<arg_date.length)
			{
				arg_date[arg_index] = date;
				arg_value[arg_index] = value;
				++arg_index;
				Log.v(TAG,"arg num="+arg_index+", date="+date+",desc="+value);
			}

			if (testx.equals("gly") && gly_index<gly_date.length)
			{
				gly_date[gly_index] = date;
				gly_value[gly_index] = value;
				++gly_index;
				Log.v(TAG,"gly num="+gly_index+", date="+date+",desc="+value);
			}

			if (testx.equals("his") && his_index<his_date.length)
			{
				his_date[his_index] = date;
				his_value[his_index] = value;
				++his_index;
				Log.v(TAG,"his num="+his_index+", date="+date+",desc="+value);
			}

			if (testx.equals("ile") && ile_index<ile_date.length)
			{
				ile_date[ile_index] = date;
				ile_value[ile_index] = value;
				++ile_index;
				Log.v(TAG,"ile num="+ile_index+", date="+date+",desc="+value);
			}

			if (testx.equals("leu") && leu_index<leu_date.length)
			{
				leu_date[leu_index] = date;
				leu_value[leu_index] = value;
				++leu_index;
				Log.v(TAG,"leu num="+leu_index+", date="+date+",desc="+value);
			}

			if (testx.equals("met") && met_index<met_date.length)
			{
				met_date[met_index] = date;
				met_value[met_index] = value;
				++met_index;
				Log.v(TAG,"met num="+met_index+", date="+date+",desc="+value);
			}


			if (testx.equals("phe") && phe_index<phe_date.length)
			{
				phe_date[phe_index] = date;
				phe_value[phe_index] = value;
				++phe_index;
				Log.v(TAG,"phe num="+phe_index+", date="+date+",desc="+value);
			}

		}

		return result_msg;
	}



	/**
	 * Empties a numbered range of Session slots and sets every slot of the date and value arrays
	 * of the eight tests loadData reads to an empty string. The returned empty string is ignored
	 * by both callers.
	 */
	public String enano_reset_value2()
	{
		String	result_msg = "";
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

		// After this loop none of these slots is null, so loadData's null check matters only
		// before the first reset.
		for(int q=0;q<10;++q)
		{
			ala_date[q] = "";
			ala_value[q] = "";
			arg_date[q] = "";
			arg_value[q] = "";
			arg_date[q] = "";
			arg_value[q] = "";
			gly_date[q] = "";
			gly_value[q] = "";
			his_date[q] = "";
			his_value[q] = "";
			ile_date[q] = "";
			ile_value[q] = "";
			leu_date[q] = "";
			leu_value[q] = "";
			met_date[q] = "";
			met_value[q] = "";
			phe_date[q] = "";
			phe_value[q] = "";
		}

		return	result_msg;
	}

}
