/*
 * Shows a help screen whose layout is chosen from the "help_page" extra. For the FAQ page it shows
 * a swipeable pager of nine question layouts, opened at the "question" extra's index. Missing
 * extras give an empty page name and question 0. A negative question is raised to 0 and one past
 * the end goes to the last page. MyViewPagerAdapter inflates each FAQ page from faq_layouts and
 * labels it from page_titles, both filled in onCreate before the adapter is attached.
 */
package com.jalrera.kiss.view10;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class Kiss_Help_More extends AppCompatActivity {

	/**
	 * Page key from the extras; onCreate leaves it non-null, empty when absent.
	 */
	String page;
	/**
	 * Starting FAQ index, never negative after onCreate.
	 */
	int question;
	String[] page_titles;
	ViewPager viewpager;
	int[] faq_layouts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Bundle extra = getIntent().getExtras();
		// With no extras, extra is null and the call throws, so the catch sets an empty page.
		try {
			page = extra.getString("help_page");
		} catch (Exception e) {
			page="";
		}
		if (page==null){
			page="";
		}
		try {
			// Gives 0 when the key is absent; a null extra throws and the catch also gives 0.
			question = extra.getInt("question",0);
		} catch (Exception e) {
			question=0;
			e.printStackTrace();
		}
		if (question<0){
			// negative values start at the first question
			question=0;
		}

		// The separate ifs compare distinct names, so at most one layout is set; several sys names
		// share the same login layout.
		if (page.equals("help_2") || page.equals("Take Picture")){
			setContentView(R.layout.kiss_help_more_take_picture);
		}		
		
		if (page.equals("help_emr_latest")){
			setContentView(R.layout.sys_help_detail);
		}
		if (page.equals("help_sys_login")){
			setContentView(R.layout.sys_help_more_login);
		}		
		if (page.equals("help_sys_submit_support")){
			setContentView(R.layout.sys_help_more_login);
		}
		if (page.equals("help_sys_view_support")){
			setContentView(R.layout.sys_help_more_login);
		}
		if (page.equals("help_sys_change_password")){
			setContentView(R.layout.sys_help_more_login);
		}

		if (page.equals("help_1")){
			setContentView(R.layout.kiss_help_more_use_kiss);
		}
		
		if (page.equals("help_login")){
			setContentView(R.layout.kiss_help_more_log_in);
		}	
		if (page.equals("help_3") || page.equals("View Record")){
			setContentView(R.layout.kiss_help_more_view_record);
		}
		if (page.equals("help_4") || page.equals("FAQ")){
			// This layout must contain the pager view that is looked up next.
			setContentView(R.layout.kiss_help_more_faq_viewpager);

			viewpager = findViewById(R.id.pager);
			// layouts of all switch pages
			faq_layouts = new int[] {
					R.layout.kiss_help_more_faq1,
					R.layout.kiss_help_more_faq2,
					R.layout.kiss_help_more_faq3,
					R.layout.kiss_help_more_faq4,
					R.layout.kiss_help_more_faq5,
					R.layout.kiss_help_more_faq6,
					R.layout.kiss_help_more_faq7,
					R.layout.kiss_help_more_faq8,
					R.layout.kiss_help_more_faq9};

			String label_general_question = getString(R.string.label_general_question);
			// Titles are the localized label plus 1 to 9, one per entry in faq_layouts, matched by
			// index.
			page_titles = new String[] {label_general_question + " 1",label_general_question + " 2",label_general_question + " 3",label_general_question + " 4",label_general_question + " 5",label_general_question + " 6",label_general_question + " 7",label_general_question + " 8",label_general_question + " 9"};
			// The adapter reads faq_layouts and page_titles, so both are filled before this call.
			viewpager.setAdapter(new MyViewPagerAdapter());

			//if question is out of bounds of the array, set to the last question
			if (question < faq_layouts.length){
				viewpager.setCurrentItem(question);
			}
			else {
				viewpager.setCurrentItem(faq_layouts.length-1);
			}
			
		}

		//show toolbar
		Toolbar toolbar_others = findViewById(R.id.toolbar_others);
		setSupportActionBar(toolbar_others);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Enable the Up button
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));
		}

	}
	/*
	 * FAQ FUNCTIONS START HERE
	 */
 
	public class MyViewPagerAdapter extends PagerAdapter {
		private LayoutInflater layoutinflater;
 
		MyViewPagerAdapter() {
		}
 
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			layoutinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutinflater.inflate(faq_layouts[position], container, false);
			container.addView(view);
			return view;
		}
 
		@Override public int getCount() {
			return faq_layouts.length;
		}
 
		@Override public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
		}

		@Override
		public CharSequence getPageTitle (int position) {
			try{
			return page_titles[position];
			}catch(NullPointerException e){return null;
			} catch (ArrayIndexOutOfBoundsException e2){return null;
			}
		}

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation is handled here and returns true; other items go to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
		
			NavUtils.navigateUpFromSameTask(this);
			break;
            default:
            return super.onOptionsItemSelected(item);

		}
		return true;
	}

}
