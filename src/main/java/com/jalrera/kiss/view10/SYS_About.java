/*
 * Shows the about screen: a toolbar whose up arrow and menu entry move to other screens, plus a
 * fixed version label, and it logs the default locale.
 */
package com.jalrera.kiss.view10;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import java.util.Locale;

public class SYS_About extends AppCompatActivity {

    String TAG = "kiss-About";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sys_about);

        Toolbar mToolbar = findViewById(R.id.toolbar_others);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Replaces the default up arrow with the app's own drawable.
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));
        }

        TextView txt_version = findViewById(R.id.txt_version);
        // The version label is a literal string and is not read from the package info.
        txt_version.setText("1.0.53");

        // The locale is only logged and changes nothing on screen.
        String lang = Locale.getDefault().toString();

        Log.v(TAG, "lang=" + lang);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.toolbar_others, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The action bar home/up action navigates to the parent activity.
                NavUtils.navigateUpFromSameTask(SYS_About.this);
                return true;

            // CLEAR_TOP removes the activities above an existing KT4_Main in the task instead of
            // stacking a new copy on top.
            case R.id.menulist_kt4_main:
                Intent intent = new Intent(this, KT4_Main.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;

            // Unknown items are still reported as handled.
            default:
                return true;

        }
    }
}
