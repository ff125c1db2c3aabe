/*
 * Shows a patient summary screen. onCreate opens the session, sets up the toolbar and the storage
 * folder, then starts Display_Results, an AsyncTask that fetches the summary from the server and
 * fills the screen. The background step reads the URL and credentials from Session, checks the
 * network, sends the emr_get_summary_1 command through util2, and returns either the raw reply or
 * a one-character error code. onPostExecute then either shows an alert for that code or splits the
 * reply into header and data pairs and fills the matching text views. onDestroy cancels the task,
 * and the options menu and the activity result start other screens.
 */
package com.jalrera.kiss.view10;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;
import com.jalrera.kiss.view10.util.util3;

import java.io.File;

/**
 * Hosts the summary screen and owns the Display_Results task that each onCreate starts.
 */
public class EMR_Latest extends AppCompatActivity {
    private String TAG = "devname-EMR Latest";
    View fab;

    AsyncTask asyncdisplay;

    /**
     * Static, so the folder check below runs only on the first onCreate in the process. Later
     * instances, including ones recreated after rotation, skip it while the class stays loaded.
     */
    private static int init_util = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both branches open the session the same way, so a fresh start and a recreation from
        // saved state behave alike.
        if (savedInstanceState == null) {
            Session.open(this);
        } else {
            Session.open(this);
        }

        setContentView(R.layout.emr_latest);

        Toolbar toolbar = findViewById(R.id.toolbar_others);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));
        }

        // Relaxes the main-thread policy so that disk or network calls made on the UI thread are
        // not reported or penalised by StrictMode.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        if (init_util == 0) {
            // Creates the app folder under external storage when it is not already a directory.
            // The result of mkdirs is not checked.
            String dir = Environment.getExternalStorageDirectory() + "/eNanoKiss";
            File ff = new File(dir);
            if (!ff.isDirectory()) {
                ff.mkdirs();
            }

            init_util = 1;
        }

        // The returned task is kept in asyncdisplay so that onDestroy can cancel it.
        asyncdisplay = new Display_Results().execute();
    }

    /**
     * Only forwards to the superclass. The data load happens once per onCreate, not on each
     * resume.
     */
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) may interrupt the background request. Once a task is cancelled, AsyncTask
        // calls onCancelled instead of onPostExecute, so the views of a destroyed activity are not
        // updated.
        if (asyncdisplay != null) {
            asyncdisplay.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    /**
     * Up goes to the parent activity declared for this one, and each of the four menu entries
     * starts its screen on top of this one. Every item, matched or not, is reported as handled by
     * returning true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }

        if (id == R.id.menulist_emr_main) {
            Intent emr_main_intent = new Intent(this, EMR_Main.class);
            startActivity(emr_main_intent);
            return true;
        }

        if (id == R.id.menulist_sys_main) {
            Intent sys_main_intent = new Intent(this, SYS_Main.class);
            startActivity(sys_main_intent);
            return true;
        }

        if (id == R.id.menulist_p4_main) {
            Intent p4_main_intent = new Intent(this, P4_Main.class);
            startActivity(p4_main_intent);
            return true;
        }

        if (id == R.id.menulist_kt4_main) {
            Intent kt4_main_intent = new Intent(this, KT4_Main.class);
            startActivity(kt4_main_intent);
            return true;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String qrcode = Session.Get_Value(Session.PREFERENCES.QRCODE);
        Log.v(TAG, "after BarcodeReader value=" + qrcode);
        if (resultCode == RESULT_CANCELED) {
            Log.v("TAG", "intent was canceled and result code is result_canceled");
        } else {
            Log.v("TAG", "intent was OK");
        }

        Intent i = new Intent(EMR_Latest.this, P4_Order.class);
        startActivity(i);
    }

    /**
     * Runs in three stages. onPreExecute on the UI thread hides the summary views and shows the
     * progress bar, doInBackground performs the request off the UI thread, and onPostExecute, back
     * on the UI thread, consumes the returned string. The whole outcome is carried in that one
     * string: "1", "2" or "3" signals an error, and any other value is the raw server reply.
     */
    private class Display_Results extends AsyncTask<String, Void, String> {
        String glucose_current_value;
        String glucose_current_date;
        String glucose_last_value = "-";
        String glucose_last_date = "-";
        String blood_current_value;
        String blood_last_value;
        String blood_unit;
        Float blood;

        String current_testname_value;
        String current_range_value;
        String current_info_value;
        String current_unit_value;
        String current_outofrange_value;
        /**
         * View references are looked up in onPreExecute and written in onPostExecute, and both of
         * those run on the UI thread.
         */
        TextView txt_current_testname, txt_username, txt_age, txt_sex, txt_mrn, txt_allergy1, txt_dx1, txt_med1, txt_appt2;
        String previous_testname_value;
        String previous_range_value;
        String previous_info_value;
        String previous_unit_value;
        String previous_outofrange_value;
        TextView txt_previous_testname, txt_main_range, txt_main_info;
        String error_value;
        ProgressBar progress_bar;
        TextView txt_error;
        /**
         * Fade-out length for the progress bar, read from the platform's short animation time.
         */
        private int mShortAnimationDuration;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.v(TAG, "onPreExecute start");

            txt_error = findViewById(R.id.txt_error);
            txt_username = findViewById(R.id.txt_username);
            txt_age = findViewById(R.id.txt_age);
            txt_mrn = findViewById(R.id.txt_mrn);
            txt_sex = findViewById(R.id.txt_sex);
            txt_allergy1 = findViewById(R.id.txt_allergy1);
            txt_dx1 = findViewById(R.id.txt_dx1);
            txt_med1 = findViewById(R.id.txt_med1);
            txt_appt2 = findViewById(R.id.txt_appt2);
            progress_bar = findViewById(R.id.progress_bar);
            mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Every summary view starts hidden. onPostExecute makes a view visible only when its
            // section is present in the reply, so a failed request leaves them all hidden.
            txt_error.setVisibility(View.GONE);
            txt_username.setVisibility(View.GONE);
            txt_age.setVisibility(View.GONE);
            txt_mrn.setVisibility(View.GONE);
            txt_sex.setVisibility(View.GONE);
            txt_allergy1.setVisibility(View.GONE);
            txt_dx1.setVisibility(View.GONE);
            txt_med1.setVisibility(View.GONE);
            txt_appt2.setVisibility(View.GONE);

            progress_bar.setVisibility(View.VISIBLE);

            Log.v(TAG, "onPreExecute end");
        }

        @Override
        protected String doInBackground(String... urls) {
            String username = Session.Get_Value(Session.PREFERENCES.USERNAME);
            String password = Session.Get_Value(Session.PREFERENCES.PASSWORD);

            String url = Session.Get_Value(Session.PREFERENCES.URL);

            // A stored "0" counts as no URL, the same as null or empty.
            if ((url == null) || (url.equals("0")) || (url.equals(""))) {
                Log.v(TAG, "URL was null during init so setting url to:" + url);
                return "3";
            }

            if ((username == null) || (password == null)) {
                Log.v(TAG, "username null or password null");
                return "1";
            }

            // url cannot be empty at this point because of the earlier check, so this test only
            // adds the empty-credential cases.
            if ((username.equals("")) || (password.equals("")) || url.equals("")) {
                Log.v(TAG, "username empty or password empty or url empty");
                return "1";
            }

            String cmd_url = "https://" + url + "/u-emr/emr-command.php";

            /*
            Check for network access in 1st instance before proceeding to do any processing
            */
            int no_network_access = util3.enano_check_all_network(EMR_Latest.this);
            // 0 means the network is usable. 2 and every other nonzero value both end in the "2"
            // code.
            if (no_network_access == 0) {
                Log.v(TAG, "Network OK");

                String new_data_value;
                String command_value = "emr_get_summary_1";

                new_data_value = util2.enano_execute_cmd(cmd_url, command_value, username, password, getApplicationContext());
                Log.v(TAG, "execute_cmd response=" + new_data_value);

                // A reply with no '|' splits into one field and becomes "3". This also keeps a
                // bare "1", "2" or "3" from the server from being read as a local error code. For
                // example, "DM|40~m" gives two fields and is returned whole.
                String[] result = new_data_value.split("\\|");
                int len = result.length;

                Log.v(TAG, "result[0]=" + result[0]);
                if (len < 2) return "3";
                String summary_result = result[1];

                Log.v(TAG, "new response is ok");
                return new_data_value;

            } else if (no_network_access == 2) {
                return "2";
            }

            Log.e(TAG, "No network=" + no_network_access);

            return "2";
        }

        /**
         * The progress bar fades to transparent and is set GONE when the fade ends. This happens
         * for every outcome, before the error check.
         */
        protected void onPostExecute(String response) {
            progress_bar.animate()
                    .alpha(0f)
                    .setDuration(mShortAnimationDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progress_bar.setVisibility(View.GONE);
                        }
                    });

            Log.v(TAG, "onPost called response=" + response);
            String label_none = getString(R.string.label_general_none);

            int failed = 0;
            // At most one of these tests can match, so failed ends as 0, 1, 2 or 3. "3" gives
            // failed 3, which falls to the last branch of the message choice below.
            if (response.equals("1")) failed |= 1;
            if (response.equals("2")) failed |= 2;
            if (response.equals("3")) failed |= 3;

            if (failed > 0) {  // there was at least one error!

                String message;
                // The alert title is always the record list label. Only the message depends on the
                // code: 1 means no record, 2 means no network, and 3 means an incorrect response.
                String title = getResources().getString(R.string.menulist_p4_list_record);
                int msg_id;
                if (failed == 1)
                    msg_id = R.string.error_no_record;
                else if (failed == 2)
                    msg_id = R.string.error_no_network;
                else
                    msg_id = R.string.error_response_incorrect;
                message = getResources().getString(msg_id);
                Kiss_Alert alert = new Kiss_Alert();
                alert.showAlertDialog(EMR_Latest.this, title, message, 3);
                // Returning here leaves every summary view hidden, as set in onPreExecute.
                return;
            } else {
                // the response is a list of header|data pairs
                String[] result = response.split("\\|");
                int len = result.length;
                Log.v(TAG, "len=" + len);

                // Fields are taken in pairs, with the header at an even index and its data at the
                // next one, and an odd trailing field is ignored. Example: "DM|40~m|MED|d~x"
                // splits into 4 fields, giving len2 = 2 pairs. Java's split drops trailing empty
                // fields, so a last header with empty data loses its pair and is skipped.
                int len2 = (len / 2);
                Log.v(TAG, "len2=" + len2);

                String date_result;
                for (int i = 0; i < len2; i++) {
                    String header, header_response;
                    int x1 = result[2 * i].trim().length();
                    // A blank header skips its pair. Trimmed headers are matched exactly and
                    // case-sensitively against the section names below, and unknown names are
                    // ignored.
                    if (x1 == 0) continue;
                    header = result[(2 * i)].trim();
                    header_response = result[(2 * i) + 1].trim();

                    int x2 = header_response.length();
                    Log.v(TAG, "i=" + i + "header=" + header + "," + "header_response=" + header_response);

                    // DM needs more than one character of data. The data is a '~' list: index 0 is
                    // the age, 1 the sex (lowercased), 4 the record number and 5 the name, and
                    // positions 1, 4 and 5 become empty strings when absent. Example:
                    // "40~M~a~b~123~Name" shows Age : 40, the long text for m, MRN : 123 and Name.
                    if (header.equals("DM") && x2 > 1) {
                        int xx = header.length();
                        Log.v(TAG, "dm=" + header + ",xx=" + xx);
                        Log.v(TAG, "response is ok");

                        String age_result, name, sex, mrn;
                        String[] dm_entries = header_response.split("\\~");
                        int xx2 = dm_entries.length;
                        Log.v(TAG, "dm_entries length=" + xx2);
                        age_result = dm_entries[0];
                        if (xx2 > 1) {
                            sex = dm_entries[1].toLowerCase();
                        } else sex = "";

                        if (xx2 > 4) {
                            mrn = dm_entries[4];
                        } else mrn = "";

                        if (xx2 > 5) {
                            name = dm_entries[5];
                        } else name = "";

                        Log.v(TAG, "xx=" + xx2 + ",age_result=" + age_result + ",sex=" + sex);
                        Log.v(TAG, "name=" + name);

                        // The name is stored in Session under LAST_NAME, so it remains available
                        // to other code after this screen.
                        Session.Put_Value(Session.PREFERENCES.LAST_NAME, name);
                        String label_sex = getString(R.string.label_general_sex);
                        String field_sex;
                        String field_sex_long;
                        field_sex = sex;
                        // util2 turns the lowercased code into display text using the application
                        // context.
                        field_sex_long = util2.enano_get_sex_long(field_sex, getApplicationContext());
                        Log.v(TAG, "after get_sex");
                        field_sex = label_sex + " : " + field_sex_long;
                        txt_sex.setText(field_sex);

                        txt_username.setText(name);

                        field_sex = getString(R.string.label_general_age) + " : " + age_result;
                        txt_age.setText(field_sex);

                        field_sex = getString(R.string.label_general_mrn) + " : " + mrn;
                        txt_mrn.setText(field_sex);

                        String blood_unit = getString(R.string.label_unit_umol);

                        txt_username.setVisibility(View.VISIBLE);
                        txt_age.setVisibility(View.VISIBLE);
                        txt_mrn.setVisibility(View.VISIBLE);
                        txt_sex.setVisibility(View.VISIBLE);
                        Log.v(TAG, "after DM");
                    }

                    // ALLERGY data alternates a date and an allergy, starting with a date. Entries
                    // at odd indexes are listed, and index 0 is only logged as the date. Example:
                    // "d1~pollen~d2~dust" has 4 entries, so two are listed, 1. pollen and 2. dust.
                    // With 3 entries, only one is listed.
                    if (header.equals("ALLERGY") && x2 > 1) {
                        int xx = header.trim().length();
                        Log.v(TAG, "allergy=" + header + ",xx=" + xx);
                        Log.v(TAG, "allergy response is ok");

                        Log.v(TAG, "allergy response=" + header_response);
                        txt_allergy1.setVisibility(View.VISIBLE);
                        String[] allergy_entries = header_response.split("\\~");
                        int xx2 = allergy_entries.length;
                        if (xx2 > 0)
                        {
                            date_result = allergy_entries[0];
                            Log.v(TAG, "allergy1 date=" + date_result);
                        }
                        xx2 = xx2 / 2;

                        String enter = "";

                        int j = 0;
                        for (int i2 = 0; i2 < xx2; i2++) {
                            String allergy = allergy_entries[j * 2 + 1];
                            Log.v(TAG, "allergy1=" + allergy);
                            j++;
                            enter += j + ".";
                            enter += " " + allergy;
                            enter += "\n";
                            // The view is reset with the growing list on each pass, so the last
                            // call holds the full list. When no pair is present, the none label is
                            // shown instead.
                            txt_allergy1.setText(enter);
                        }
                        if (j == 0) {
                            Log.v(TAG, "allergy1 EMPTY");
                            txt_allergy1.setText(label_none);
                        }
                    }

                    // DX and DX2 share this block and the same view, so when both appear the later
                    // one replaces the earlier text. Index 0 is the date and each later entry is
                    // one diagnosis, so "d~x~y" gives 1. x and 2. y.
                    if ((header.equals("DX") || header.equals("DX2")) && x2 > 0) {
                        int xx = header.trim().length();
                        Log.v(TAG, "dx=" + header + ",xx=" + xx);
                        Log.v(TAG, "dx response is ok");

                        Log.v(TAG, "dx response=" + header_response);
                        String[] dx_entries = header_response.split("\\~");
                        int xx2 = dx_entries.length;
                        int j = 0;
                        int field_cnt = 1;
                        String enter = "";
                        txt_dx1.setVisibility(View.VISIBLE);

                        if (xx2 > 0) {
                            date_result = dx_entries[0];
                            Log.v(TAG, "dx1 date=" + date_result);
                        }

                        for (int i2 = field_cnt; i2 < xx2; i2++) {
                            String dx = dx_entries[i2];
                            Log.v(TAG, "dx1=" + dx);
                            j++;
                            enter += j + ".";
                            enter += " " + dx;
                            enter += "\n";

                        }
                        if (j == 0) {
                            txt_dx1.setText(label_none);
                            Log.v(TAG, "dx1 EMPTY");
                        } else {
                            txt_dx1.setText(enter);
                        }
                        txt_dx1.setVisibility(View.VISIBLE);

                    }

                    // MED uses the same layout as DX: index 0 is the date, the entries from index
                    // 1 on are numbered in order, and the none label appears when only the date is
                    // present.
                    if (header.equals("MED") && x2 > 0) {
                        int xx = header.trim().length();
                        Log.v(TAG, "med=" + header + ",xx=" + xx);
                        Log.v(TAG, "med response is ok");

                        Log.v(TAG, "med response=" + header_response);
                        txt_med1.setVisibility(View.VISIBLE);
                        String[] med_entries = header_response.split("\\~");
                        int xx2 = med_entries.length;
                        if (xx2 > 0) {
                            date_result = med_entries[0];
                            Log.v(TAG, "med1 date=" + date_result);
                        }
                        int field_cnt=1;

                        int j = 0;
                        String enter = "";
                        for (int i2 = field_cnt; i2 < xx2; i2++) {
                            String med = med_entries[i2];
                            Log.v(TAG, "med1=" + med);
                            j++;
                            enter += j + ".";
                            enter += " " + med;
                            enter += "\n";

                            txt_med1.setText(enter);
                        }
                        if (j == 0)
                        {
                            Log.v(TAG, "med1 EMPTY");
                            txt_med1.setText(label_none);
                        }
                        txt_med1.setVisibility(View.VISIBLE);
                    }

                    // APPT2 data is date and text pairs starting at index 0. Each date is
                    // formatted by util2 and placed on its own line above its text. Example:
                    // "t1~Clinic~t2~Lab" gives two numbered entries, and the halving drops a
                    // trailing unpaired entry.
                    if (header.equals("APPT2") && x2 > 1) {
                        int xx = header.trim().length();
                        Log.v(TAG, "appt2=" + header + ",xx=" + xx);
                        Log.v(TAG, "appt2 response is ok");

                        Log.v(TAG, "appt2 response=" + header_response);
                        txt_appt2.setVisibility(View.VISIBLE);
                        String[] appt_entries = header_response.split("\\~");
                        int xx2 = appt_entries.length;
                        Log.v(TAG, "appt2 length=" + xx2);
                        int j = 0;
                        String enter = "";
                        xx2/=2;
                        for (int i2 = 0; i2<xx2; i2++) {
                            String date=appt_entries[i2*2];
                            date_result = util2.enano_display_datetime(date);
                            String appt2 = appt_entries[(i2*2)+1];
                            Log.v(TAG, "date="+date_result+"appt2=" + appt2);
                            j++;
                            enter += j + ".";
                            enter += " " + date_result+"\n";
                            enter += appt2;
                            enter += "\n";

                            txt_appt2.setText(enter);
                        }
                        if (j == 0)
                        {
                            txt_appt2.setText(label_none);
                            Log.v(TAG, "appt2 EMPTY");
                        }
                        txt_appt2.setVisibility(View.VISIBLE);
                    }

                    // WEIGHT and HEIGHT split into a date at index 0 and a value at index 1, which
                    // is empty when absent. Both values are written to the log only, and no view
                    // changes.
                    if(header.equals("WEIGHT")&&x2>1)
                    {
                        header=header.trim();
                        int xx=header.length();

                        Log.v(TAG, "weight=" + header + ",xx=" + xx);
                        Log.v(TAG, "weight response is ok=" + header_response);
                        String weight_date_result,weight;
                        String[] weight_entries = header_response.split("\\~");
                        int xx2 = weight_entries.length;
                        weight_date_result = (xx2 > 0) ? weight_entries[0] : "";

                        weight = (xx2 > 1) ? weight_entries[1] : "";

                        Log.v(TAG, "weight_date_result=" + weight_date_result + ",weight=" + weight);
                    }

                    if(header.equals("HEIGHT")&&x2>1)
                    {
                        header=header.trim();
                        int xx=header.length();

                        Log.v(TAG, "height=" + header + ",xx=" + xx);
                        Log.v(TAG, "height response is ok");

                        String height_date_result,height;
                        String[] height_entries = header_response.split("\\~");
                        int xx2 = height_entries.length;
                        height_date_result = (xx2 > 0) ? height_entries[0] : "";

                        height = (xx2 > 1) ? height_entries[1] : "";

                        Log.v(TAG, "height_date_result=" + height_date_result + ",height=" + height);
                    }

                    // BP data is trimmed first, and the literal EMPTY is treated as no reading.
                    // Otherwise it splits like WEIGHT into a date and a value, which are only
                    // logged.
                    if(header.equals("BP")&&x2>1)
                    {
                        header=header.trim();

                        header_response=header_response.trim();
                        int xx=header.length();

                        Log.v(TAG, "bp=" + header + ",length=" + xx);
                        Log.v(TAG, "bp response is ok=" + header_response);
                        if (header_response.equals("EMPTY"))
                        {
                            Log.v(TAG,"bp EMPTY");
                        }
                        else {
                            String[] bp_entries = header_response.split("\\~");

                            String bp_date, bp;

                            bp_date = bp_entries[0];

                            bp = (bp_entries.length > 1) ? bp_entries[1] : "";

                            Log.v(TAG, "bp_date=" + bp_date + ",bp=" + bp);
                        }
                    }

                    Log.v(TAG, "after loop");
                }
            }
        }

        /**
         * Runs on the UI thread instead of onPostExecute after the cancel in onDestroy, so no view
         * is touched for a cancelled task.
         */
        protected void onCancelled(String response) {
            Log.v(TAG, "Display_Results was cancelled");
        }
    }

}
