/*
 * Displays one record passed in the launching intent, putting its date, salivary value and comment
 * into edit fields of the detail layout. The OK button opens Kiss_Latest_Old and closes this
 * screen; from the menu, up navigates to the parent and the main-list item opens KT4_Main.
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

public class Kiss_Record_Detail extends AppCompatActivity {
    String  idstring, msg;
    String TAG = "dev-Record Detail";

    EditText txt_testname_lang, txt_datetime, txt_comment, txt_range, txt_value, txt_unit;
    EditText txt_info, txt_outofrange;
    Button btn_ok;
    Session session;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        String datetime, salivary, comment;
        Bundle extras = getIntent().getExtras();
        // With no extras, the bundle is null and the first getString throws. The catch then fills
        // every field with an empty string. Keys absent from a present bundle come back null
        // instead.
        try {
            idstring = extras.getString("idstring");
            datetime = extras.getString("datetime");
            salivary = extras.getString("salivary");
            comment = extras.getString("comment");
        }
        catch ( Exception e)
        {
            datetime="";
            salivary="";
            comment="";
            idstring = "";
        }
        // A missing idstring becomes empty, while a missing datetime or comment stays null.
        if (idstring == null) idstring = "";
        // A salivary value of "-1" is shown blank instead of as a number.
        if (salivary != null && salivary.equals("-1")) salivary = "";
        setContentView(R.layout.kiss_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_others));

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));
        }

        txt_value = findViewById(R.id.txt_value);
        txt_datetime = findViewById(R.id.txt_datetime);
        txt_comment = findViewById(R.id.txt_comment);
        txt_range = findViewById(R.id.txt_range);
        txt_unit = findViewById(R.id.txt_unit);
        txt_outofrange = findViewById(R.id.txt_outofrange);
        txt_info = findViewById(R.id.txt_info);
        txt_testname_lang = findViewById(R.id.txt_testname_lang);
        // Show data
        txt_value.setText(salivary);
        txt_datetime.setText(datetime);
        txt_comment.setText(comment);

        btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                Intent in = new Intent(getApplicationContext(), Kiss_Latest_Old.class);
                startActivity(in);
                // finish removes this detail screen, so going back from Kiss_Latest_Old does not
                // return here.
                finish();
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true; the main-list case falls out of the switch to the final return
        // after starting KT4_Main.
        switch (item.getItemId()) {
            case android.R.id.home: { /* navigate up , it is pressed */
                NavUtils.navigateUpFromSameTask(this);
                return true;
            }
            case R.id.menulist_kt4_main: {   // main list
                Intent intent = new Intent(this, KT4_Main.class);
                startActivity(intent);
            }
        }
        return true;
    }
}
