/*
 * Shows a stored P4 result and offers two ways on. The optional "idstring" intent extra is kept,
 * and three session values fill the glucose, date-time and comment fields. OK opens the main
 * screen and finishes this one, while View image passes idstring to the image viewer. The toolbar
 * menu navigates up or opens the other main sections.
 */
package com.jalrera.kiss.view10;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.jalrera.kiss.view10.util.Session;

public class P4_Order_Detail extends AppCompatActivity {

    String TAG = "P4_Order_Detail";

    String msg;
    Session session;

    EditText txt_datetime;
    EditText txt_salivary_glucose;
    EditText txt_comment;
    String idstring;

    Button btn_ok;
    Button btn_view_image;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        Bundle extras = getIntent().getExtras();
        // When the intent carries no extras, getExtras returns null and this call throws; the
        // catch turns that into an empty id.
        try {               // Retrieve any possible parameters
            idstring = extras.getString("idstring");
        } catch (Exception e) {
            idstring = "";
        }
        // A bundle without the key returns null, so both absent cases end up as "" before idstring
        // is passed on.
        if (idstring == null) idstring = "";
        setContentView(R.layout.p4_order_detail);
        Toolbar mToolbar = findViewById(R.id.toolbar_others);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // change the toolbar icon
            Drawable drawable = getResources().getDrawable(R.drawable.ic_action_name);
            actionBar.setHomeAsUpIndicator(drawable);
        }
        // Load the stored P4 parameters for display
        String parm1 = Session.Get_Value(Session.PREFERENCES.PARM1);
        String parm2 = Session.Get_Value(Session.PREFERENCES.PARM2);
        String parm3 = Session.Get_Value(Session.PREFERENCES.PARM3);

        txt_salivary_glucose = findViewById(R.id.txt_salivary_glucose);
        txt_datetime = findViewById(R.id.txt_datetime);
        txt_comment = findViewById(R.id.txt_comment);

        txt_salivary_glucose.setText(parm1);
        txt_datetime.setText(parm2);
        txt_comment.setText(parm3);

        btn_ok          = findViewById(R.id.btn_ok);
        btn_view_image  = findViewById(R.id.btn_viewimage);

        // OK Button - Back To Main Menu
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start the main page
                Intent mainpage = new Intent(getApplicationContext(), Kiss_Main.class);
                startActivity(mainpage);
                // finish() removes this screen from the back stack, so Back from the main page
                // does not return here.
                finish();
            }
        });

        // View image button
        btn_view_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(P4_Order_Detail.this, Kiss_Record_Detail_ViewImage.class);
                // Sent even when empty, so the viewer receives "" rather than a missing extra.
                intent.putExtra("idstring", idstring);
                startActivity(intent);

            }
        });
    }


    /**
     * Only calls the superclass; this screen holds no resources of its own to release.
     */
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        // Same handling as the order screen: every branch, and any unknown item, returns true.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button

            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;

            case R.id.menulist_emr_main:
                intent = new Intent(this, EMR_Main.class);
                startActivity(intent);
                return true;

            case R.id.menulist_kt4_main:
                intent = new Intent(this, KT4_Main.class);
                startActivity(intent);
                return true;

            case R.id.menulist_p4_main:
                intent = new Intent(this, P4_Main.class);
                startActivity(intent);
                return true;

            case R.id.menulist_sys_main:
                intent = new Intent(this, SYS_Main.class);
                startActivity(intent);
                return true;
        }
        return true;
    }
}
