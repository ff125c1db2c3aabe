/*
 * Displays one help page selected by the "help_page" extra, plus an optional "question" index.
 * onCreate first loads a generic title-and-content layout and fills it from a pair of string
 * resources chosen by the key. For the help_1 to help_4 and help_login keys, it instead swaps in a
 * dedicated layout. For help_4 it builds a ViewPager whose inner adapter inflates one of nine FAQ
 * layouts per page and opens at the requested question. The toolbar is looked up last, so it is
 * taken from whichever layout was set most recently.
 */
package com.jalrera.kiss.view10;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class SYS_Help_More extends AppCompatActivity {
    ViewPager viewpager;
    /**
     * Set only in the help_4 branch. It is read by the adapter for page count and page inflation.
     */
    int[] faq_layouts;
    String page;
    /**
     * Paired by index with faq_layouts, giving the title for each FAQ page.
     */
    String page_titles[];
    /**
     * Requested FAQ page index. It is clamped to 0 when negative and to the last page when too
     * large.
     */
    int question;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String help_title="";
        String help_content="";

        // getExtras can return null when the intent carries no extras. The resulting exception
        // from getString is caught, and page falls back to an empty string.
        Bundle bundle = getIntent().getExtras();
        try {
            page = bundle.getString("help_page");
        }
        catch (Exception e){page="";}

        // Also covers a bundle that exists but has no help_page key.
        if (page==null)
            page=""; // just in case it is null

        try {
            // A missing key yields the default 0. A null bundle throws, and the catch resets
            // question to 0.
            question = bundle.getInt("question", 0);
        }
        catch (Exception e){
            question=0;
            e.printStackTrace();
        };

        if (question <0)
            question=0;

        // The detail layout is set before the key checks so that the help_title and help_content
        // views exist when the text is assigned below.
        setContentView(R.layout.sys_help_detail);

        // Each block tests a different key, so at most one matches. For any key not listed,
        // including the help_N and help_login keys, title and content stay empty strings.
        if (page.equals("help_emr_faq"))
        {
            help_title = getString(R.string.menulist_emr_faq);
            help_content = getString(R.string.helpc_emr_faq);
        };

        if (page.equals("help_emr_latest"))
        {
            help_title = getString(R.string.menulist_emr_latest);
            help_content = getString(R.string.helpc_emr_latest);
        };

        if (page.equals("help_emr_list_record"))
        {
            help_title = getString(R.string.menulist_emr_list_record);
            help_content = getString(R.string.helpc_emr_list_record);
        };

        if (page.equals("help_kt4_camera"))
        {
            help_title = getString(R.string.menulist_kiss_camera_no_file);
            help_content = getString(R.string.helpc_kt4_camera);
        };

        if (page.equals("help_kt4_faq"))
        {
            help_title = getString(R.string.menulist_kt4_faq);
            help_content = getString(R.string.helpc_kt4_faq);
        };

        if (page.equals("help_kt4_latest"))
        {
            help_title = getString(R.string.menulist_kiss_latest);
            help_content = getString(R.string.helpc_kt4_latest);
        };

        if (page.equals("help_kt4_list_record"))
        {
            help_title = getString(R.string.menulist_kiss_list_record);
            help_content = getString(R.string.helpc_kt4_list_record);
        };

        if (page.equals("help_kt4_upload"))
        {
            help_title = getString(R.string.menulist_kt4_upload);
            help_content = getString(R.string.helpc_kt4_upload);
        };

        if (page.equals("help_p4_add_vital"))
        {
            help_title = getString(R.string.menulist_p4_add_vital);
            help_content = getString(R.string.helpc_p4_add_vital);
        };

        if (page.equals("help_p4_faq"))
        {
            help_title = getString(R.string.menulist_p4_faq);
            help_content = getString(R.string.helpc_p4_faq);
        };

        if (page.equals("help_p4_latest"))
        {
            help_title = getString(R.string.menulist_p4_latest);
            help_content = getString(R.string.helpc_p4_latest);
        };

        if (page.equals("help_p4_list_record"))
        {
            help_title = getString(R.string.menulist_p4_list_record);
            help_content = getString(R.string.helpc_p4_list_record);
        };

        if (page.equals("help_p4_list_report"))
        {
            help_title = getString(R.string.menulist_p4_list_report);
            help_content = getString(R.string.helpc_p4_list_report);
        };

        if (page.equals("help_p4_list_vital"))
        {
            help_title = getString(R.string.menulist_p4_list_vital);
            help_content = getString(R.string.helpc_p4_list_vital);
        };

        if (page.equals("help_p4_order"))
        {
            help_title = getString(R.string.menulist_p4_order);
            help_content = getString(R.string.helpc_p4_order);
        };

        if (page.equals("help_sys_register"))
        {
            help_title = getString(R.string.menulist_sys_register);
            help_content = getString(R.string.helpc_sys_register);
        };

        if (page.equals("help_sys_login"))
        {
            help_title = getString(R.string.menulist_sys_login);
            help_content = getString(R.string.helpc_sys_login);
        };

        if (page.equals("help_sys_support"))
        {
            help_title = getString(R.string.menulist_sys_support);
            help_content = getString(R.string.helpc_sys_support);
        };

        // The view-support entry pairs its own title with the helpc_sys_support_det body text.
        if (page.equals("help_sys_view_support"))
        {
            help_title = getString(R.string.menulist_sys_view_support);
            help_content = getString(R.string.helpc_sys_support_det);
        };

        if (page.equals("help_sys_change_pw"))
        {
            help_title = getString(R.string.menulist_sys_change_pw);
            help_content = getString(R.string.helpc_sys_change_pw);
        };

        if (page.equals("help_sys_set_parm"))
        {
            help_title = getString(R.string.menulist_sys_set_parm);
            help_content = getString(R.string.helpc_sys_set_parm);
        };

        if (page.equals("help_sys_online"))
        {
            help_title = getString(R.string.menulist_sys_online);
            help_content = getString(R.string.helpc_sys_online);
        };

        if (page.equals("help_sys_about"))
        {
            help_title = getString(R.string.menulist_sys_about);
            help_content = getString(R.string.helpc_sys_about);
        };

        if (page.equals("help_sys_faq"))
        {
            help_title = getString(R.string.menulist_sys_faq);
            help_content = getString(R.string.helpc_sys_faq);
        };

        // The text is applied to the detail views even when one of the blocks below replaces the
        // content view, in which case these views are no longer shown.
        TextView txtHelpTitle = findViewById(R.id.help_title);
        txtHelpTitle.setText(help_title);
        TextView txtHelpContent = findViewById(R.id.help_content);
        txtHelpContent.setText(help_content);

        // Each setContentView in these blocks replaces the detail layout entirely. The toolbar
        // lookup at the end of onCreate then searches this new layout.
        if (page.equals("help_2")) {
            // help for taking a picture
            setContentView(R.layout.kiss_help_more_take_picture);
        };

        if (page.equals("help_1")) {
            // help for step 1
            setContentView(R.layout.kiss_help_more_use_kiss);
        };

        if (page.equals("help_login")) {
            // help for login
            setContentView(R.layout.kiss_help_more_log_in);
        };

        if (page.equals("help_3")) {
            // help for step 3
            setContentView(R.layout.kiss_help_more_view_record);
        };

        if (page.equals("help_4")) {
            // help for faq
            setContentView(R.layout.kiss_help_more_faq_viewpager);
            viewpager = findViewById(R.id.pager);

            // The nine layouts here and the nine titles below are matched by index. getCount uses
            // faq_layouts.length, so a layout added without a title gets a null title through the
            // caught exception in getPageTitle.
            faq_layouts = new int[] {
                    R.layout.kiss_help_more_faq1,
                    R.layout.kiss_help_more_faq2,
                    R.layout.kiss_help_more_faq3,
                    R.layout.kiss_help_more_faq4,
                    R.layout.kiss_help_more_faq5,
                    R.layout.kiss_help_more_faq6,
                    R.layout.kiss_help_more_faq7,
                    R.layout.kiss_help_more_faq8,
                    R.layout.kiss_help_more_faq9
            };

            // Each title is this label followed by a space and the page number, from 1 to 9.
            String question_string = getString(R.string.label_general_question);

            page_titles = new String[]{
                    question_string + " 1",
                    question_string + " 2",
                    question_string + " 3",
                    question_string + " 4",
                    question_string + " 5",
                    question_string + " 6",
                    question_string + " 7",
                    question_string + " 8",
                    question_string + " 9"
            };


            // faq_layouts and page_titles are already assigned at this point, so the adapter's
            // getCount and getPageTitle have data when the pager first queries them.
            MyViewPagerAdapter view_pager_adapter = new MyViewPagerAdapter();
            viewpager.setAdapter(view_pager_adapter);

            // For example, question 3 opens the fourth page, while question 12 with nine layouts
            // opens index 8, the last page.
            if (question < faq_layouts.length)
                viewpager.setCurrentItem(question);
            else
                viewpager.setCurrentItem(faq_layouts.length-1);
        };

        // get reference to toolbar
        Toolbar toolbar;
        // This runs after any layout swap, so it looks for toolbar_others in whichever layout is
        // current.
        toolbar = findViewById(R.id.toolbar_others);
        setSupportActionBar(toolbar);

        // enable the app icon to be clicked to return to the parent activity
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        };
    }

    //	View Pager Adapter
    public class MyViewPagerAdapter extends PagerAdapter {
        /**
         * Fetched again on every instantiateItem call rather than once in the constructor.
         */
        private LayoutInflater layoutinflater;

        MyViewPagerAdapter() {

        }

        /**
         * The ViewPager calls this for each page it keeps alive. It inflates faq_layouts[position]
         * without attaching it, adds the view to the container itself, and returns that same view
         * as the page key that isViewFromObject matches by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            layoutinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutinflater.inflate(faq_layouts[position], container,
                    false);
            container.addView(view);
            return view;
        }

        /**
         * A null page_titles array raises the caught NullPointerException, and a position past its
         * end raises the caught index exception. Both cases yield a null title.
         */
        @Override
        public CharSequence getPageTitle(int position) {

            try
            {
                return page_titles[position];
            }
            catch (NullPointerException e) {
                return null;
            }
            catch (ArrayIndexOutOfBoundsException e) {
                return null;
            }
        }

        @Override
        public int getCount() {
            // faq_layouts is only assigned in the help_4 branch, before this adapter is attached.
            return faq_layouts.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so removing it undoes that
            // call's addView.
            View view = (View) object;
            container.removeView(view);

        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Home navigates up to the declared parent, and every other item falls through to the
            // superclass.
            case android.R.id.home:
                // app icon in action bar clicked; goto parent activity
                NavUtils.navigateUpFromSameTask(this);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

}
