/*
 * Runs a color test on a saved image. The user types an image name, and the button builds a JPEG
 * path under external storage and passes it to util2.enano_get_KT4_color. The result, or an error
 * text when it is negative, is shown in a Kiss_Alert dialog whose OK button then opens Test_Main.
 * The options menu and the up arrow move to other main screens.
 */
package com.jalrera.kiss.view10;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;

public class KT4_Test_Image extends AppCompatActivity {
    String TAG = "kissdev-KT4-Test_Image";
    Session session;
    String msg;

    EditText txt_value1;
    Button btn_ok;
    Button btn_register;

    Kiss_Alert alert = new Kiss_Alert();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kt4_test_image);

        Toolbar menulist_emr_main = findViewById(R.id.toolbar_others);
        setSupportActionBar(menulist_emr_main);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));
        }

        txt_value1 = findViewById(R.id.txt_value1);
        // Prefills the name field, so pressing the button without typing tests the image named
        // bad3.
        txt_value1.setText("bad3");

        btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //get data from text boxes
                KT4_Test_Image.this.getApplicationContext();
                String value1 = txt_value1.getText().toString();
                Log.v(TAG, "value1="+value1);

                // With value1 = bad3, the path becomes the external storage root followed by
                // /Android/data/enano.kiss.enano/files/Pictures/eNanoHealth/bad3.jpg; the typed
                // text is used as is, with .jpg appended.
                String filename_path= Environment.getExternalStorageDirectory().getAbsolutePath();
                String filename= filename_path+"/Android/data/enano.kiss.enano/files/Pictures/eNanoHealth/";
                filename +=value1;
                filename += ".jpg";
                Log.v(TAG, "filename="+filename);

                double color_kt4= util2.enano_get_KT4_color(filename);
                Log.v(TAG, "KT4 color=="+color_kt4);

                // Stores the typed name in Session under PARM1 on each press, whether the test
                // then succeeds or fails.
                Session.Put_Value(Session.PREFERENCES.PARM1, value1);

                String s = getResources().getString(R.string.menulist_kt4_test_image);
                String msg ;
                Log.v(TAG, "before alert");

                // A negative result is read as an error code: -3.0 becomes code 3, and its string
                // "3" is looked up by enano_get_error to get the text shown instead of a color;
                // the int cast truncates, so -3.7 also gives 3.
                if(color_kt4 <0) {
                    int code = -(int) color_kt4;
                    String code_s = Integer.toString(code);
                    msg = util2.enano_get_error(code_s, getApplicationContext());

                    Kiss_Alert alert = new Kiss_Alert();
                    // Jump value 2 makes the dialog's OK button open Test_Main.
                    alert.showAlertDialog(KT4_Test_Image.this, s, msg, 2);
                    Log.v(TAG, "after Fail alert");


                }else {
                    // Zero and positive results are shown as the color label, an equals sign and
                    // the raw double value.
                    msg = getResources().getString(R.string.label_general_color_value)
                            + " = " + color_kt4;
                    Kiss_Alert alert = new Kiss_Alert();
                    alert.showAlertDialog(KT4_Test_Image.this, s, msg,2);
                    Log.v(TAG, "after OK alert");
                }

            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow returns to the parent activity through NavUtils before any menu id is
        // checked.
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        // Each listed item opens its main screen; any other id reaches the default branch and is
        // still reported as handled by the final return.
        switch (item.getItemId()) {
            case R.id.menulist_emr_main:
                startActivity(new Intent(this, EMR_Main.class));
                return true;
            case R.id.menulist_sys_main:
                startActivity(new Intent(this, SYS_Main.class));
                return true;
        case R.id.menulist_p4_main:
            startActivity(new Intent(this, P4_Main.class));
            return true;
        case R.id.menulist_kt4_main:
            startActivity(new Intent(this, KT4_Main.class));
            return true;
            default:
                break;
        }
        return true;
    }


    }
