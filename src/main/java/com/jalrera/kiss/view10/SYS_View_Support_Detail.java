/*
 * Shows one support ticket in six text fields, reading it from Session slots PARM0 to PARM7 that
 * were filled before this screen opened. The list screen writes only PARM0, PARM3 and PARM7, which
 * hold the date, comment and status. The subject, response and type fields therefore show whatever
 * those other slots return. OK opens the main screen and closes this one.
 */
package com.jalrera.kiss.view10;

import android.content.Intent;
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

public class SYS_View_Support_Detail extends AppCompatActivity {
    EditText txt_datetime, txt_subject;
    EditText txt_desc, txt_response, txt_type, txt_status;
    Button btn_ok;
    Session session;
    String msg;
    String TAG = "kissapp-View Support Detail";

    String idstring;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() is null when the intent carries no extras; the catch and the null check
        // below then both leave idstring as "".
        Bundle bundle = this.getIntent().getExtras();
        try {
            idstring = bundle.getString("idstring");
        } catch (Exception e) {
            idstring = "";
        }
        if (idstring == null) idstring = "";
        setContentView(R.layout.sys_view_support_detail);
        Toolbar mytoolbar = findViewById(R.id.toolbar_others);
        setSupportActionBar(mytoolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        String datetime = Session.Get_Value(Session.PREFERENCES.PARM0);
        String value = Session.Get_Value(Session.PREFERENCES.PARM1);
        String subject = Session.Get_Value(Session.PREFERENCES.PARM2);
        String desc = Session.Get_Value(Session.PREFERENCES.PARM3);
        String response = Session.Get_Value(Session.PREFERENCES.PARM4);
        String unit = Session.Get_Value(Session.PREFERENCES.PARM5);
        String type = Session.Get_Value(Session.PREFERENCES.PARM6);
        String status = Session.Get_Value(Session.PREFERENCES.PARM7);

        txt_datetime = findViewById(R.id.txt_datetime);
        txt_subject = findViewById(R.id.txt_subject);
        txt_desc = findViewById(R.id.txt_desc);
        txt_response = findViewById(R.id.txt_response);
        txt_type = findViewById(R.id.txt_type);
        txt_status = findViewById(R.id.txt_status);

        txt_datetime.setText(datetime);
        txt_subject.setText(subject);
        txt_desc.setText(desc);
        txt_response.setText(response);
        txt_type.setText(type);
        txt_status.setText(status);

        btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishing after the start takes this screen out of the back stack, so going back
                // from the main screen returns to the list rather than here.
                Intent intent = new Intent(SYS_View_Support_Detail.this.getApplicationContext(), Kiss_Main.class);
                SYS_View_Support_Detail.this.startActivity(intent);
                SYS_View_Support_Detail.this.finish();
            }
        });
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every branch returns true, including items this screen does not handle; up returns to the
     * parent declared in the manifest.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menulist_kt4_main:
                startActivity(new Intent(SYS_View_Support_Detail.this, KT4_Main.class));
                return true;
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return true;

        }
    }

}
