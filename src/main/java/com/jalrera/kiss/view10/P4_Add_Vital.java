/*
 * Collects one patient's vital signs plus up to five picks each for lifestyle, disease, history,
 * allergy and medication, then sends them as one delimited text record in the background. onCreate
 * binds every field and gives each category one shared spinner adapter whose first entry is "-".
 * It also wires the OK and Cancel buttons. Pressing OK reads all widgets and the session values,
 * joins them into a caret- and tilde-separated string and starts a Support_ticket task with it.
 * That task shows a progress dialog, passes the record to util3.enano_add_vital off the main
 * thread and turns the returned numeric code into a message. The task and dialog references are
 * shared fields, so Cancel, onStop and the task callbacks can each stop or dismiss them.
 */
package com.jalrera.kiss.view10;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;
import com.jalrera.kiss.view10.util.util3;
import com.jalrera.kiss.view10.util.util4;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity whose state is the widget references bound in onCreate, plus the running request task
 * and its progress dialog.
 */
public class P4_Add_Vital extends AppCompatActivity {
    /**
     * Log tag used by every Log.v call in this activity and in its inner task.
     */
    String TAG = "dev-Add Vital";

    /**
     * Holds the most recently started task; each OK press replaces it, so Cancel and onStop can
     * cancel only the latest request.
     */
    AsyncTask asyncsupport;
    /**
     * Created in onPreExecute and dismissed by onPostExecute, onCancelled, Cancel or onStop,
     * whichever runs; null until the first request starts.
     */
    ProgressDialog nDialog;
    String msg;

    Button btn_ok;
    Button btn_cancel;

    EditText txt_comment;
    /**
     * Vital-sign inputs; their text goes into the record as typed, with no parsing or range check,
     * so an empty box yields an empty value.
     */
    EditText txt_bphigh, txt_bplow, txt_bloodglucose, txt_hba1c;
    EditText txt_weight, txt_height;

    /**
     * Five spinners per category, numbered 1 to 5; slot n of a category is read alongside the
     * comment box with the same number when the record is built.
     */
    private Spinner txt_spinner_life_1,txt_spinner_life_2,txt_spinner_life_3,txt_spinner_life_4,txt_spinner_life_5;
    private Spinner txt_spinner_hx_1,txt_spinner_hx_2,txt_spinner_hx_3,txt_spinner_hx_4,txt_spinner_hx_5;
    private Spinner txt_spinner_disease_1,txt_spinner_disease_2,txt_spinner_disease_3,txt_spinner_disease_4,txt_spinner_disease_5;
    private Spinner txt_spinner_allergy_1,txt_spinner_allergy_2,txt_spinner_allergy_3,txt_spinner_allergy_4,txt_spinner_allergy_5;
    private Spinner txt_spinner_med_1,txt_spinner_med_2,txt_spinner_med_3,txt_spinner_med_4,txt_spinner_med_5;

    /**
     * Free-text companions to the spinners above, read only when OK is pressed.
     */
    EditText txt_comment_life_1,txt_comment_life_2,txt_comment_life_3,txt_comment_life_4,txt_comment_life_5;
    EditText txt_comment_disease_1,txt_comment_disease_2,txt_comment_disease_3,txt_comment_disease_4,txt_comment_disease_5;
    EditText txt_comment_hx_1,txt_comment_hx_2,txt_comment_hx_3,txt_comment_hx_4,txt_comment_hx_5;
    EditText txt_comment_allergy_1,txt_comment_allergy_2,txt_comment_allergy_3,txt_comment_allergy_4,txt_comment_allergy_5;
    EditText txt_comment_med_1,txt_comment_med_2,txt_comment_med_3,txt_comment_med_4,txt_comment_med_5;

    /**
     * Binds every view, builds the five choice lists and installs the button handlers; nothing is
     * sent until OK is pressed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG,"P4_Add_Vital called");
        // The layout must be set before any findViewById call below, otherwise every lookup
        // returns null.
        setContentView(R.layout.p4_add_vital);

        // Hands the root container and this activity to a shared helper before the rest of the
        // screen is set up.
        util4.setupUI(findViewById(R.id.p4_add_vital_container),this);
        Toolbar toolbar = findViewById(R.id.toolbar_others);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        // getSupportActionBar returns null when no action bar is installed, so the Up button setup
        // is guarded.
        if (actionBar != null) {
            // Enable the Up button
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The custom drawable replaces the default Up arrow; taps on it arrive as
            // android.R.id.home in onOptionsItemSelected.
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));
        }
        txt_comment=findViewById(R.id.txt_comment);
        txt_weight = findViewById(R.id.txt_weight);
        txt_height = findViewById(R.id.txt_height);
        txt_bphigh = findViewById(R.id.txt_bphigh);
        txt_bplow = findViewById(R.id.txt_bplow);
        txt_bloodglucose = findViewById(R.id.txt_bloodglucose);
        txt_hba1c = findViewById(R.id.txt_hba1c);

        // The comment boxes are bound here because the OK handler reads all of them without null
        // checks.
        txt_comment_life_1 = findViewById(R.id.txt_comment_life_1);
        txt_comment_life_2 = findViewById(R.id.txt_comment_life_2);
        txt_comment_life_3 = findViewById(R.id.txt_comment_life_3);
        txt_comment_life_4 = findViewById(R.id.txt_comment_life_4);
        txt_comment_life_5 = findViewById(R.id.txt_comment_life_5);
        txt_comment_disease_1 = findViewById(R.id.txt_comment_disease_1);
        txt_comment_disease_2 = findViewById(R.id.txt_comment_disease_2);
        txt_comment_disease_3 = findViewById(R.id.txt_comment_disease_3);
        txt_comment_disease_4 = findViewById(R.id.txt_comment_disease_4);
        txt_comment_disease_5 = findViewById(R.id.txt_comment_disease_5);
        txt_comment_hx_1 = findViewById(R.id.txt_comment_hx_1);
        txt_comment_hx_2 = findViewById(R.id.txt_comment_hx_2);
        txt_comment_hx_3 = findViewById(R.id.txt_comment_hx_3);
        txt_comment_hx_4 = findViewById(R.id.txt_comment_hx_4);
        txt_comment_hx_5 = findViewById(R.id.txt_comment_hx_5);
        txt_comment_allergy_1 = findViewById(R.id.txt_comment_allergy_1);
        txt_comment_allergy_2 = findViewById(R.id.txt_comment_allergy_2);
        txt_comment_allergy_3 = findViewById(R.id.txt_comment_allergy_3);
        txt_comment_allergy_4 = findViewById(R.id.txt_comment_allergy_4);
        txt_comment_allergy_5 = findViewById(R.id.txt_comment_allergy_5);
        txt_comment_med_1 = findViewById(R.id.txt_comment_med_1);
        txt_comment_med_2 = findViewById(R.id.txt_comment_med_2);
        txt_comment_med_3 = findViewById(R.id.txt_comment_med_3);
        txt_comment_med_4 = findViewById(R.id.txt_comment_med_4);
        txt_comment_med_5 = findViewById(R.id.txt_comment_med_5);
        // Starts the general comment box empty; its text is only logged when OK is pressed.
        txt_comment.setText("");
        btn_ok=findViewById(R.id.btn_ok);
        btn_cancel=findViewById(R.id.btn_cancel);

        // Extra tracing is printed only when util2.verbose is above 1.
        if (util2.verbose > 1) Log.v(TAG,"before setOnClick");
        // Lifestyle choices; index 0 "-" is what each spinner shows until the user picks, and it
        // is sent as the literal "-" when left alone.
        List<String> list = new ArrayList<String>();

        // life_style
        list.add("-");
        list.add(getString(R.string.label_simple_life_smoking));
        list.add(getString(R.string.label_simple_life_alcohol));

        // One adapter backs all five lifestyle spinners, so editing this list changes every one of
        // them at once.
        ArrayAdapter<String> adapter_life = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        // The closed spinner uses simple_spinner_item while the opened list uses the dropdown
        // layout.
        adapter_life.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Each spinner gets its own new P4_Order_Select listener, attached before its adapter is
        // set.
        txt_spinner_life_1=findViewById(R.id.txt_spinner_life_1);
        txt_spinner_life_1.setOnItemSelectedListener(new P4_Order_Select());
        txt_spinner_life_2=findViewById(R.id.txt_spinner_life_2);
        txt_spinner_life_2.setOnItemSelectedListener(new P4_Order_Select());
        txt_spinner_life_3=findViewById(R.id.txt_spinner_life_3);
        txt_spinner_life_3.setOnItemSelectedListener(new P4_Order_Select());
        txt_spinner_life_4=findViewById(R.id.txt_spinner_life_4);
        txt_spinner_life_4.setOnItemSelectedListener(new P4_Order_Select());
        txt_spinner_life_5=findViewById(R.id.txt_spinner_life_5);
        txt_spinner_life_5.setOnItemSelectedListener(new P4_Order_Select());

        txt_spinner_life_1.setAdapter(adapter_life);
        txt_spinner_life_2.setAdapter(adapter_life);
        txt_spinner_life_3.setAdapter(adapter_life);
        txt_spinner_life_4.setAdapter(adapter_life);
        txt_spinner_life_5.setAdapter(adapter_life);

        // Disease choices follow the same pattern: "-" at index 0, then four labels, with one
        // shared adapter for five spinners.
        List<String> list_disease = new ArrayList<String>();
        list_disease.add("-");
        list_disease.add(getString(R.string.label_simple_disease_cancer));
        list_disease.add(getString(R.string.label_simple_disease_cardiac));
        list_disease.add(getString(R.string.label_simple_disease_dm));
        list_disease.add(getString(R.string.label_simple_disease_stroke));

        ArrayAdapter<String> adapter_disease = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list_disease);
        adapter_disease.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        txt_spinner_disease_1 = findViewById(R.id.txt_spinner_disease_1);
        txt_spinner_disease_1.setOnItemSelectedListener(new P4_Order_Select());
        txt_spinner_disease_2 = findViewById(R.id.txt_spinner_disease_2);
        txt_spinner_disease_2.setOnItemSelectedListener(new P4_Order_Select());
        txt_spinner_disease_3 = findViewById(R.id.txt_spinner_disease_3);
        txt_spinner_disease_3.setOnItemSelectedListener(new P4_Order_Select());
        txt_spinner_disease_4 = findViewById(R.id.txt_spinner_disease_4);
        txt_spinner_disease_4.setOnItemSelectedListener(new P4_Order_Select());
        txt_spinner_disease_5 = findViewById(R.id.txt_spinner_disease_5);
        txt_spinner_disease_5.setOnItemSelectedListener(new P4_Order_Select());

        txt_spinner_disease_1.setAdapter(adapter_disease);
        txt_spinner_disease_2.setAdapter(adapter_disease);
        txt_spinner_disease_3.setAdapter(adapter_disease);
        txt_spinner_disease_4.setAdapter(adapter_disease);
        txt_spinner_disease_5.setAdapter(adapter_disease);

        // History offers "-" plus two labels; the allergy and medication lists below have the same
        // shape.
        List<String> list_hx = new ArrayList<String>();
        list_hx.add("-");
        list_hx.add(getString(R.string.label_simple_hx_cancer));
        list_hx.add(getString(R.string.label_simple_hx_cardiac));

        ArrayAdapter<String> adapter_hx = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list_hx);
        adapter_hx.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        txt_spinner_hx_1 = findViewById(R.id.txt_spinner_hx_1);
        txt_spinner_hx_1.setOnItemSelectedListener(new P4_Order_Select());
        txt_spinner_hx_2 = findViewById(R.id.txt_spinner_hx_2);
        txt_spinner_hx_2.setOnItemSelectedListener(new P4_Order_Select());
        txt_spinner_hx_3 = findViewById(R.id.txt_spinner_hx_3);
        txt_spinner_hx_3.setOnItemSelectedListener(new P4_Order_Select());
        txt_spinner_hx_4 = findViewById(R.id.txt_spinner_hx_4);
        txt_spinner_hx_4.setOnItemSelectedListener(new P4_Order_Select());
        txt_spinner_hx_5 = findViewById(R.id.txt_spinner_hx_5);
        txt_spinner_hx_5.setOnItemSelectedListener(new P4_Order_Select());

        txt_spinner_hx_1.setAdapter(adapter_hx);
        txt_spinner_hx_2.setAdapter(adapter_hx);
        txt_spinner_hx_3.setAdapter(adapter_hx);
        txt_spinner_hx_4.setAdapter(adapter_hx);
        txt_spinner_hx_5.setAdapter(adapter_hx);

        List<String> list_allergy = new ArrayList<String>();
        list_allergy.add("-");
        list_allergy.add(getString(R.string.label_simple_allergy_nka));
        list_allergy.add(getString(R.string.label_simple_allergy_drug));

        ArrayAdapter<String> adapter_allergy = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list_allergy);
        adapter_allergy.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        txt_spinner_allergy_1 = findViewById(R.id.txt_spinner_allergy_1);
        txt_spinner_allergy_1.setOnItemSelectedListener(new P4_Order_Select());
        txt_spinner_allergy_2 = findViewById(R.id.txt_spinner_allergy_2);
        txt_spinner_allergy_2.setOnItemSelectedListener(new P4_Order_Select());
        txt_spinner_allergy_3 = findViewById(R.id.txt_spinner_allergy_3);
        txt_spinner_allergy_3.setOnItemSelectedListener(new P4_Order_Select());
        txt_spinner_allergy_4 = findViewById(R.id.txt_spinner_allergy_4);
        txt_spinner_allergy_4.setOnItemSelectedListener(new P4_Order_Select());
        txt_spinner_allergy_5 = findViewById(R.id.txt_spinner_allergy_5);
        txt_spinner_allergy_5.setOnItemSelectedListener(new P4_Order_Select());

        txt_spinner_allergy_1.setAdapter(adapter_allergy);
        txt_spinner_allergy_2.setAdapter(adapter_allergy);
        txt_spinner_allergy_3.setAdapter(adapter_allergy);
        txt_spinner_allergy_4.setAdapter(adapter_allergy);
        txt_spinner_allergy_5.setAdapter(adapter_allergy);

        List<String> list_med = new ArrayList<String>();
        list_med.add("-");
        list_med.add(getString(R.string.label_simple_med_lipitor));
        list_med.add(getString(R.string.label_simple_med_metformin));

        ArrayAdapter<String> adapter_med = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list_med);
        adapter_med.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        txt_spinner_med_1 = findViewById(R.id.txt_spinner_med_1);
        txt_spinner_med_1.setOnItemSelectedListener(new P4_Order_Select());
        txt_spinner_med_2 = findViewById(R.id.txt_spinner_med_2);
        txt_spinner_med_2.setOnItemSelectedListener(new P4_Order_Select());
        txt_spinner_med_3 = findViewById(R.id.txt_spinner_med_3);
        txt_spinner_med_3.setOnItemSelectedListener(new P4_Order_Select());
        txt_spinner_med_4 = findViewById(R.id.txt_spinner_med_4);
        txt_spinner_med_4.setOnItemSelectedListener(new P4_Order_Select());
        txt_spinner_med_5 = findViewById(R.id.txt_spinner_med_5);
        txt_spinner_med_5.setOnItemSelectedListener(new P4_Order_Select());

        txt_spinner_med_1.setAdapter(adapter_med);
        txt_spinner_med_2.setAdapter(adapter_med);
        txt_spinner_med_3.setAdapter(adapter_med);
        txt_spinner_med_4.setAdapter(adapter_med);
        txt_spinner_med_5.setAdapter(adapter_med);

        // OK reads every widget at tap time, so the record reflects the screen at that moment;
        // each tap starts a new request even if one is still running.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG,"setOnclick: called");
                // String.valueOf turns a null selection into the text "null" rather than throwing;
                // with the adapters above a spinner normally holds a selection, "-" by default.
                String life_1 = String.valueOf(txt_spinner_life_1.getSelectedItem());
                String life_2 = String.valueOf(txt_spinner_life_2.getSelectedItem());
                String life_3 = String.valueOf(txt_spinner_life_3.getSelectedItem());
                String life_4 = String.valueOf(txt_spinner_life_4.getSelectedItem());
                String life_5 = String.valueOf(txt_spinner_life_5.getSelectedItem());
                Log.v(TAG,"setOnclick: life_1=" + life_1 + ",life_2=" + life_2);

                String disease_1 = String.valueOf(txt_spinner_disease_1.getSelectedItem());
                String disease_2 = String.valueOf(txt_spinner_disease_2.getSelectedItem());
                String disease_3 = String.valueOf(txt_spinner_disease_3.getSelectedItem());
                String disease_4 = String.valueOf(txt_spinner_disease_4.getSelectedItem());
                String disease_5 = String.valueOf(txt_spinner_disease_5.getSelectedItem());
                String hx_1 = String.valueOf(txt_spinner_hx_1.getSelectedItem());
                String hx_2 = String.valueOf(txt_spinner_hx_2.getSelectedItem());
                String hx_3 = String.valueOf(txt_spinner_hx_3.getSelectedItem());
                String hx_4 = String.valueOf(txt_spinner_hx_4.getSelectedItem());
                String hx_5 = String.valueOf(txt_spinner_hx_5.getSelectedItem());
                String allergy_1 = String.valueOf(txt_spinner_allergy_1.getSelectedItem());
                String allergy_2 = String.valueOf(txt_spinner_allergy_2.getSelectedItem());
                String allergy_3 = String.valueOf(txt_spinner_allergy_3.getSelectedItem());
                String allergy_4 = String.valueOf(txt_spinner_allergy_4.getSelectedItem());
                String allergy_5 = String.valueOf(txt_spinner_allergy_5.getSelectedItem());
                String med_1 = String.valueOf(txt_spinner_med_1.getSelectedItem());
                String med_2 = String.valueOf(txt_spinner_med_2.getSelectedItem());
                String med_3 = String.valueOf(txt_spinner_med_3.getSelectedItem());
                String med_4 = String.valueOf(txt_spinner_med_4.getSelectedItem());
                String med_5 = String.valueOf(txt_spinner_med_5.getSelectedItem());

                Log.v(TAG,"life1=" + life_1 + ",disease_1=" + disease_1 + ",allergy_1=" + allergy_1 + ",med_1=" + med_1);
                // This local msg hides the field of the same name and is only logged.
                String msg="ok_button: Kiss Support:comment=" + txt_comment.getText().toString();
                Log.v(TAG, msg);

                // Credentials and the MRN come from the stored session; the MRN opens the record,
                // while username and password go to the task separately.
                String username = Session.Get_Value(Session.PREFERENCES.USERNAME);
                String password = Session.Get_Value(Session.PREFERENCES.PASSWORD);
                String mrn = Session.Get_Value(Session.PREFERENCES.MRN);

                // Date and time are taken from the device when OK is pressed, not when the screen
                // opened.
                String date = util2.enano_get_current_date();
                String time = util2.enano_get_current_time();
                String weight = txt_weight.getText().toString();
                String height = txt_height.getText().toString();
                String bphigh = txt_bphigh.getText().toString();
                String bplow = txt_bplow.getText().toString();
                String bloodglucose = txt_bloodglucose.getText().toString();
                String hba1c = txt_hba1c.getText().toString();

                String comment_life_1 = txt_comment_life_1.getText().toString();
                String comment_life_2 = txt_comment_life_2.getText().toString();
                String comment_life_3 = txt_comment_life_3.getText().toString();
                String comment_life_4 = txt_comment_life_4.getText().toString();
                String comment_life_5 = txt_comment_life_5.getText().toString();

                String comment_disease_1 = txt_comment_disease_1.getText().toString();
                String comment_disease_2 = txt_comment_disease_2.getText().toString();
                String comment_disease_3 = txt_comment_disease_3.getText().toString();
                String comment_disease_4 = txt_comment_disease_4.getText().toString();
                String comment_disease_5 = txt_comment_disease_5.getText().toString();

                String comment_hx_1 = txt_comment_hx_1.getText().toString();
                String comment_hx_2 = txt_comment_hx_2.getText().toString();
                String comment_hx_3 = txt_comment_hx_3.getText().toString();
                String comment_hx_4 = txt_comment_hx_4.getText().toString();
                String comment_hx_5 = txt_comment_hx_5.getText().toString();

                String comment_allergy_1 = txt_comment_allergy_1.getText().toString();
                String comment_allergy_2 = txt_comment_allergy_2.getText().toString();
                String comment_allergy_3 = txt_comment_allergy_3.getText().toString();
                String comment_allergy_4 = txt_comment_allergy_4.getText().toString();
                String comment_allergy_5 = txt_comment_allergy_5.getText().toString();

                String comment_med_1 = txt_comment_med_1.getText().toString();
                String comment_med_2 = txt_comment_med_2.getText().toString();
                String comment_med_3 = txt_comment_med_3.getText().toString();
                String comment_med_4 = txt_comment_med_4.getText().toString();
                String comment_med_5 = txt_comment_med_5.getText().toString();

                // Sections are separated by "^", a key is joined to its values by "~", and some
                // selections are tied to their comments with "@". Example: MRN 123, weight 70,
                // height 170 gives "123^date~<date>^time~<time>^weight~70^height~170^…", and an
                // empty weight box gives "^weight~^height~170". User text is inserted unescaped,
                // so a typed "^", "~" or "@" becomes part of this structure.
                String txt_vital = mrn + "^";
                txt_vital = txt_vital + "date~" + date;
                txt_vital = txt_vital + "^time~" + time;
                txt_vital = txt_vital + "^weight~" + weight;
                txt_vital = txt_vital + "^height~" + height;
                txt_vital = txt_vital + "^bphigh~" + bphigh;
                txt_vital = txt_vital + "^bplow~" + bplow;
                txt_vital = txt_vital + "^bloodglucose~" + bloodglucose;
                txt_vital = txt_vital + "^hba1c~" + hba1c;
                // The lifestyle section carries the five spinner values, each followed by the text
                // of its numbered comment box.
                txt_vital = txt_vital + "^lifestyle~" + life_1 + "~" + comment_life_1;
                txt_vital = txt_vital + "~" + life_2 + "~" + comment_life_2;
                txt_vital = txt_vital + "~" + life_3 + "~" + comment_life_3;
                txt_vital = txt_vital + "~" + life_4 + "~" + comment_life_4;
                txt_vital = txt_vital + "~" + life_5 + "@" + comment_life_5;

                // Disease entries pair each selection with its comment via "@", and the entries
                // are separated by "~"; an untouched slot with an empty comment gives "-@".
                txt_vital = txt_vital + "^disease~" + disease_1 + "@" + comment_disease_1;
                txt_vital = txt_vital + "~" + disease_2 + "@" + comment_disease_2;
                txt_vital = txt_vital + "~" + disease_3 + "@" + comment_disease_3;
                txt_vital = txt_vital + "~" + disease_4 + "@" + comment_disease_4;
                txt_vital = txt_vital + "~" + disease_5 + "@" + comment_disease_5;

                // The history and allergy sections carry only the five selections, with no
                // comments.
                txt_vital = txt_vital + "^hx~" + hx_1 + "~" + hx_2 + "~" + hx_3 + "~" + hx_4 + "~" + hx_5;
                txt_vital = txt_vital + "^allergy~" + allergy_1 + "~" + allergy_2 + "~" + allergy_3 + "~" + allergy_4 + "~" + allergy_5;
                txt_vital = txt_vital + "^medication~" + med_1 + "~" + med_2 + "~" + med_3 + "~" + med_4 + "~" + med_5;
                txt_vital = txt_vital + "~" + med_2 + "@" + comment_med_2;
                txt_vital = txt_vital + "~" + med_3 + "@" + comment_med_3;
                txt_vital = txt_vital + "~" + med_4 + "@" + comment_med_4;
                txt_vital = txt_vital + "~" + med_5 + "@" + comment_med_5;

                Log.v(TAG,"setOnclick: txt_vital=" + txt_vital);

                // The record travels through the constructor, not execute(), so doInBackground's
                // varargs stay empty; the handle is kept for Cancel and onStop.
                asyncsupport= new P4_Add_Vital.Support_ticket(username,password,mrn,txt_vital).execute();
            }
        });
        // Cancel stops the request, closes the dialog and leaves the screen; after cancel(true),
        // onCancelled runs instead of onPostExecute, so no result message appears.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(asyncsupport!=null){
                        asyncsupport.cancel(true);
                }
                if(nDialog!=null){
                	nDialog.dismiss();
                }
                finish();
            }
        });
    }
    /**
     * Leaving the screen gets the same cleanup as Cancel, minus finish(), so a pending request
     * ends in onCancelled and its dialog is closed.
     */
    @Override
    protected void onStop() {
        if(asyncsupport!=null){
            asyncsupport.cancel(true);
        }
        if(nDialog!=null){
            nDialog.dismiss();
        }
        // super.onStop runs only after the task and dialog are dealt with.
        super.onStop();
    }
    /**
     * Background request for one vital record: onPreExecute, then doInBackground, then
     * onPostExecute or onCancelled; all but doInBackground run on the main thread.
     */
    private class Support_ticket extends AsyncTask<String, Void, String>{

        /**
         * The full delimited record built by the OK handler.
         */
        String txt_vital;

        String username,password,mrn,date,time,weight,height,sbp,dbp,bloodglucose,extra;


        /**
         * Keeps the credentials and the record for doInBackground; the MRN is already at the front
         * of txt_vital.
         */
        Support_ticket(String username,String password,String mrn,String txt_vital){
            this.username=username;
            this.password=password;
            this.txt_vital=txt_vital;
        }

        @Override
        protected String doInBackground(String... arg0) {
            Log.v(TAG,"doinbackground called");
            Log.v(TAG,"doinbackground txt_vital=" + txt_vital);
            // Runs on a worker thread; whatever string util3.enano_add_vital returns is handed
            // unchanged to onPostExecute.
            String download_msg = util3.enano_add_vital(username, password,txt_vital);
            Log.v(TAG, "download_msg=" + download_msg);

            return download_msg;
        }
        /**
         * Runs on the main thread in place of onPostExecute once the task is cancelled; it only
         * closes the dialog and logs, showing no message.
         */
        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);

            if (nDialog != null) {
                nDialog.dismiss();
            }
            Log.v(TAG, "Add Vital request cancelled");
        }
        /**
         * No progress is published, so this override only forwards to the superclass.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
        /**
         * Runs on the main thread with doInBackground's result; the dialog is closed first so it
         * does not stay up after the request ends.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (nDialog != null) {
                nDialog.dismiss();
            }
            // The result must be a decimal integer string; Integer.parseInt throws
            // NumberFormatException for anything else, including null.
            int errorCode=Integer.parseInt(result);

            // Code 0 means success and shows the ok_add_vital text through util2.
            if (errorCode == 0) {
                Log.v(TAG, "OK");
                util2.enano_display_message(getResources().getString(R.string.ok_add_vital),getApplicationContext());
            }

            // Positive codes map to error texts: 2 means no network, 1 means no record, and any
            // other positive value means an incorrect response, so 3 shows
            // error_response_incorrect. Negative codes show nothing.
            if (errorCode > 0) {
                Log.v(TAG,"before alert");
                int message;
                CharSequence title=getResources().getString(R.string.menulist_p4_add_vital);
                switch(errorCode){
                    case 2:message = R.string.error_no_network; break;
                    case 1:message = R.string.error_no_record; break;
                    default:message = R.string.error_response_incorrect;break;
                }
                // message is a string resource id, and this makeText overload loads the text
                // itself.
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Runs on the main thread before doInBackground, so the dialog is visible while the
         * request is in flight.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.v(TAG, "onPreExecute called");

            // Stored in the activity field so Cancel, onStop and the callbacks above can dismiss
            // it.
            nDialog = new ProgressDialog( P4_Add_Vital.this);
            nDialog.setTitle(getString(R.string.menulist_p4_add_vital));
            nDialog.setMessage(getString(R.string.label_send_progress));
            nDialog.setIndeterminate(false);
            // Cancelable means Back dismisses only the dialog; the task keeps running and still
            // reports its result.
            nDialog.setCancelable(true);
            nDialog.show();
        }
    }
    /**
     * Adds the shared toolbar_others menu to the toolbar; returning true makes it shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_others, menu);
        return true;
    }
    /**
     * Home follows the Up hierarchy; the other items open another top-level screen on top of this
     * one without finishing it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        int id = menuitem.getItemId();

        switch (id) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.menulist_p4_main:
                startActivity(new Intent(this, P4_Main.class));
                return true;
            case R.id.menulist_emr_main:
                startActivity(new Intent(this, EMR_Main.class));
                return true;
            case R.id.menulist_kt4_main:
                startActivity(new Intent(this, KT4_Main.class));
                return true;
            case R.id.menulist_sys_main:
                startActivity(new Intent(this, SYS_Main.class));
                return true;
        }
        // Every id, matched or not, returns true, marking the event as handled.
        return true;
    }
}
