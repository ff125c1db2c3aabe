/*
 * Lets the user view and edit two stored settings, PARM1 and PARM2. onCreate opens the Session,
 * reads both values into the two text fields, and wires the OK button. OK writes the field texts
 * back through Session and returns to ENANO_Launch. The options menu opens the app's other main
 * screens.
 */
package com.jalrera.kiss.view10;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.jalrera.kiss.view10.util.Session;

public class enano_main extends AppCompatActivity {

    String msg;
    EditText txt_value1;
    EditText txt_value2;
    String TAG="dev-" + "enano main";
    Session session;

    Button btn_ok,btn_register;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs ahead of super.onCreate and before any Get_Value or Put_Value call in this class.
        Session.open(this);

        super.onCreate(savedInstanceState);

        //THIS CALLS THE XML IMAGE - AND CREATES AN APP ========================
        setContentView( R.layout.enano_main);

        //SETUP OUR ACTION BAR "MENUS" =========================================
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        //update the two text entry fields with current preference settings
        //-----------------------------------------------------------------
        String parm1 = Session.Get_Value(Session.PREFERENCES.PARM1);
        String parm2 = Session.Get_Value(Session.PREFERENCES.PARM2);
        txt_value1 = findViewById(R.id.txt_value1);
        txt_value2 = findViewById(R.id.txt_value2);
        txt_value1.setText(parm1);
        txt_value2.setText(parm2);


        //button saves the typed values to preferences, returns to launch activity
        btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context=getApplicationContext();

                // The texts are stored exactly as typed, empty strings included, with no checks
                // here.
                String value1 = txt_value1.getText().toString();
                String value2 = txt_value2.getText().toString();
                Log.v(TAG,"value1="+value1+","+"value2="+value2);

                //put preference values via session manager
                Session.Put_Value(Session.PREFERENCES.PARM1,value1);
                Session.Put_Value(Session.PREFERENCES.PARM2,value2);

                // setFlags replaces any earlier flags on the intent. CLEAR_TOP returns to an
                // existing ENANO_Launch and drops the screens above it, and finish() closes this
                // screen either way.
                Intent intent=new Intent(context,ENANO_Launch.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }
    /**
     * Works like the debug screen's menu but without the ENANO_Launch entry; any other id returns
     * true without any action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menulist_emr_main:
                Intent intent3 = new Intent(this, EMR_Main.class);
                startActivity(intent3);
                return true;
            case R.id.menulist_kt4_main:
                Intent intent1 = new Intent(this, KT4_Main.class);
                startActivity(intent1);
                return true;
            case R.id.menulist_p4_main:
                Intent intent2 = new Intent(this, P4_Main.class);
                startActivity(intent2);
                return true;
            case R.id.menulist_sys_main:
                Intent intent4 = new Intent(this, SYS_Main.class);
                startActivity(intent4);
                return true;
            case android.R.id.home:  // Respond to the action bar's Up/Home button
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }

        return true;
    }
}
