/*
 * Shows a list of seven help topics for the P4 section and opens the chosen one in SYS_Help_More.
 * The click handler relies on list positions, so the array order and the switch cases must stay
 * aligned. Each topic passes its page name in the "help_page" extra; the FAQ also passes a
 * "question" value of -1. The toolbar menu offers the same jumps to the four main screens and the
 * Up button as the report screen.
 */
package com.jalrera.kiss.view10;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

public class P4_Help extends AppCompatActivity {
    String msg;
    private String TAG = "dev - P4 Help";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Borrows the sys_help layout, so it must provide the toolbar_others and help_list_view
        // IDs used below.
        setContentView(R.layout.sys_help);

        Toolbar toolbar = findViewById(R.id.toolbar_others);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));
        }

        Log.v(TAG, "onCreate called");
        String p4_add_vital = getString(R.string.menulist_p4_add_vital);
        String p4_list_vital = getString(R.string.menulist_p4_list_vital);
        String p4_list_record = getString(R.string.menulist_p4_list_record);
        String p4_latest = getString(R.string.menulist_p4_latest);
        String p4_list_report = getString(R.string.menulist_p4_list_report);
        String p4_order = getString(R.string.menulist_p4_order);
        String ssx_faq = getString(R.string.menu_help_faq);

        // Position in this array is what the click handler switches on. The "latest" topic sits at
        // index 2, ahead of "list record", unlike the order in which the strings were loaded
        // above.
        final String[] menulist = new String[] {
                p4_add_vital,
                p4_list_vital,
                p4_latest,
                p4_list_record,
                p4_list_report,
                p4_order,
                ssx_faq
        };

        // Each row is inflated from list_item, which ArrayAdapter expects to be a single TextView
        // unless a text view ID is supplied.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, menulist);
        ListView listView = findViewById(R.id.help_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Intent intent01;
                // The seven cases cover positions 0 to 6. There is no default branch, so a
                // position outside that range does nothing.
                switch (position) {

                    case 0: { // add vital
                        intent01 = new Intent(getApplicationContext(), SYS_Help_More.class);
                        intent01.putExtra("help_page", "help_p4_add_vital");
                        startActivity(intent01);
                        break;
                    }
                    case 1: { // List Vital
                        intent01 = new Intent(getApplicationContext(), SYS_Help_More.class);
                        intent01.putExtra("help_page", "help_p4_list_vital");
                        startActivity(intent01);
                        break;
                    }
                    // Index 2 maps to the latest page and index 3 to the record list, matching the
                    // array order rather than the string order.
                    case 2: { // Latest
                        intent01 = new Intent(getApplicationContext(), SYS_Help_More.class);
                        intent01.putExtra("help_page", "help_p4_latest");
                        startActivity(intent01);
                        break;
                    }
                    case 3: {
                        intent01 = new Intent(getApplicationContext(), SYS_Help_More.class);
                        intent01.putExtra("help_page", "help_p4_list_record");
                        startActivity(intent01);
                        break;
                    }
                    case 4: {
                        intent01 = new Intent(getApplicationContext(), SYS_Help_More.class);
                        intent01.putExtra("help_page", "help_p4_list_report");
                        startActivity(intent01);
                        break;
                    }
                    case 5: {
                        intent01 = new Intent(getApplicationContext(), SYS_Help_More.class);
                        intent01.putExtra("help_page", "help_p4_order");
                        startActivity(intent01);
                        break;
                    }
                    case 6: { // FAQ
                        intent01 = new Intent(getApplicationContext(), SYS_Help_More.class);
                        intent01.putExtra("help_page", "help_p4_faq");
                        // The FAQ is the only topic that sends a question extra. -1 selects no
                        // particular question.
                        intent01.putExtra("question", -1);  // no question
                        startActivity(intent01);
                        break;
                    }
                } //end switch position
            } //item click
        });
    }


    /**
     * These lifecycle overrides only delegate to the superclass and add no behaviour.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Uses the toolbar_others menu resource, unlike the report screen, and it must hold the
        // same four navigation IDs.
        getMenuInflater().inflate(R.menu.toolbar_others, menu); // layout name

        return true; //display it

    } // end of onCreateOptionMenus

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intent;
        // The navigation matches the report screen's. Each item starts its main activity, and Home
        // goes up to the parent.
        switch (item.getItemId()) {
            case R.id.menulist_kt4_main:{
                intent = new Intent(this, KT4_Main.class);
                startActivity(intent);
                return true;
            }
            case R.id.menulist_p4_main:{
                intent = new Intent(this, P4_Main.class);
                startActivity(intent);
                return true;
            }
            case R.id.menulist_emr_main:{
                intent = new Intent(this, EMR_Main.class);
                startActivity(intent);
                return true;
            }
            case R.id.menulist_sys_main:{
                intent = new Intent(this, SYS_Main.class);
                startActivity(intent);
                return true;
            }
            case android.R.id.home:  {
                // Respond to the action bar's Up/Home button
                NavUtils.navigateUpFromSameTask(this);
                return true;
            }
            default:
                // Unknown items are consumed here rather than passed to the superclass.
                return true;
        }
    } //end of onOptionSelected

} //*end of class help
