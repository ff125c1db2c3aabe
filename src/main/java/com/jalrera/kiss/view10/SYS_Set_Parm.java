/*
 * Shows and edits the signed-in user's settings: language, metric preference, display name, age,
 * sex, server host and MRN. onCreate fetches the server's saved parameters with
 * util3.enano_sys_getparm on the calling thread, using the stored username and password. The
 * server's language and metric override the Session values before the two spinners are
 * preselected; the text fields come from Session alone. The OK button writes every field back to
 * Session and packs them into a tilde-separated name@value string. SYS_Set_Parm_Task sends that
 * string and reduces the reply to a code string, after which onPostExecute closes the screen on
 * success or shows a Kiss_Alert.
 */
package com.jalrera.kiss.view10;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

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

public class SYS_Set_Parm extends AppCompatActivity {

    /**
     * Progress dialog shared by the activity and its task: created in onPreExecute and dismissed
     * after the server call or on cancellation.
     */
    ProgressDialog nDialog;
    EditText txt_username, txt_name, txt_age, txt_sex, txt_url, txt_mrn;
    Button btn_ok, btn_cancel;

    private Spinner txt_spinner_language;
    private Spinner txt_spinner_metric;

    /**
     * Handle to the latest settings task; each tap on OK starts a new one.
     */
    AsyncTask asynctask;

    String TAG = "patrick-Set Parm";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 0 means the getparm reply is parsed; NETWORKERROR sets it to 2 and an alert is shown
        // instead.
        int download_error = 0;
        String str_language, str_metric;

        super.onCreate(savedInstanceState);
        Log.v(TAG, "SYS_Set_Parm called");
        setContentView(R.layout.sys_set_parm);
        util4.setupUI(findViewById(R.id.sys_set_parm_container), this);

        Toolbar actionbar2 = findViewById(R.id.toolbar_others);
        setSupportActionBar(actionbar2);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));
        }

        // Final so the OK click listener can capture them for the task it starts.
        final String username, password;

        username = Session.Get_Value(Session.PREFERENCES.USERNAME);
        password = Session.Get_Value(Session.PREFERENCES.PASSWORD);
        str_language = Session.Get_Value(Session.PREFERENCES.LANGUAGE);
        str_metric = Session.Get_Value(Session.PREFERENCES.METRIC);
        Log.v(TAG, "SYS_Set_Parm: username=" + username);
        Log.v(TAG,"language=" + str_language + ",metric=" + str_metric);
        String str_return_result = util3.enano_sys_getparm(username, password);
        Log.v(TAG, "str response=" + str_return_result);

        // NETWORKERROR is the sentinel reply checked for when the server cannot be reached.
        if (str_return_result.equals("NETWORKERROR")) {
            download_error = 2;
        }
        if (download_error > 0) {
            Log.v(TAG, "sys_getparm download_error=" + download_error);
            String title, error_msg;
            title = getResources().getString(R.string.menulist_sys_set_parm);
            error_msg = getResources().getString(R.string.error_response_incorrect);

            switch (download_error) {
                case 1:
                    error_msg = getResources().getString(R.string.error_no_record);
                    break;
                case 2:
                    error_msg = getResources().getString(R.string.error_no_network);
                    break;
            }
            Kiss_Alert mAlert = new Kiss_Alert();
            // After this alert, onCreate still goes on to set up the spinners and fields from the
            // Session values alone.
            mAlert.showAlertDialog(SYS_Set_Parm.this, title, error_msg, 3);
        } else {
            String arr[];
            String str_delim = "\\|";

            arr = str_return_result.split(str_delim);

            // A usable reply needs the status in field 1 and the parameter list in field 2; a
            // shorter reply leaves the Session values in place.
            if (arr.length > 2) {
                String ok = arr[1];
                String results = arr[2];
                Log.v(TAG, "ok=" + ok + ",result=" + results);
                if (ok.equals("OK")) {
                    String parms[];
                    String tempo;
                    // Entries are separated by ~ and split into key and value at @. For example,
                    // language@2~metric@Y sets the language to 2 and the metric to Y.
                    parms = results.split("\\~");
                    for (int n = 0; n < parms.length; n = n + 1) {
                        tempo = parms[n];
                        String parms2[];
                        String tempo2;
                        parms2 = tempo.split("@");
                        // Entries with no value are skipped. This covers the empty entry a leading
                        // ~ produces, and a key like language@, which splits to one element.
                        if (parms2.length >= 2) {
                            tempo2 = parms2[0];
                            if (tempo2.equals("language")) {
                                // The server may send a number here, which the language spinner
                                // setup below converts to a position.
                                str_language = parms2[1];
                            }
                            if (tempo2.equals("metric")) {
                                if (parms2[1].equals("")) {
                                    // An empty metric keeps the stored value
                                } else {
                                    str_metric = parms2[1];
                                }
                            }
                        }
                    }
                }
            }
        }
        Log.v(TAG,"language=" + str_language + ",metric=" + str_metric);

        // Spinner Drop down elements
        List<String> language_list = new ArrayList<String>();
        // The list order is the protocol. Position + 1 is sent as the language number and a server
        // number n selects position n - 1, so reordering these entries changes the meaning of
        // stored values.
        language_list.add(getString(R.string.label_language_english));
        language_list.add(getString(R.string.label_language_chs));
        language_list.add(getString(R.string.label_language_cht));
        language_list.add(getString(R.string.label_language_jap));
        language_list.add(getString(R.string.label_language_vie));
        language_list.add(getString(R.string.label_language_spa));
        language_list.add(getString(R.string.label_language_phl));

        // Creating adapter for spinner
        ArrayAdapter<String> language_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, language_list);
        language_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        txt_spinner_language  = findViewById(R.id.txt_spinner_language);
        txt_spinner_language.setOnItemSelectedListener(new P4_Order_Select());
        txt_spinner_language.setAdapter(language_adapter);
        // sys_getparm gives the language as the number sys_setparm sends (1-7), Session as its label
        int spinnerPosition = str_language.matches("[1-7]") ? Integer.parseInt(str_language) - 1 : language_adapter.getPosition(str_language);
        // For example, a server value of 3 selects position 2, while a label stored in Session is
        // found by its text in the adapter.
        txt_spinner_language.setSelection(spinnerPosition);

        // Set up metric spinner
        List<String> metric_list = new ArrayList<String>();
        // Yes is position 0 and No is position 1; the MGDL flag stored on OK depends on this
        // order.
        metric_list.add(getString(R.string.label_general_y));
        metric_list.add(getString(R.string.label_general_n));

        // Creating adapter for spinner
        ArrayAdapter<String> metric_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, metric_list);
        metric_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        txt_spinner_metric = findViewById(R.id.txt_spinner_metric);
        txt_spinner_metric.setOnItemSelectedListener(new P4_Order_Select());
        txt_spinner_metric.setAdapter(metric_adapter);
        // The metric is stored and sent as the label text itself, so it is matched by text rather
        // than by position.
        int spinnerMetric = metric_adapter.getPosition(str_metric);
        Log.v(TAG, "position of metric is :" + spinnerMetric + "metric is: "+ str_metric);
        txt_spinner_metric.setSelection(spinnerMetric);

        // These fields are filled from Session only; the getparm reply affects just the two
        // spinners.
        String str_username = Session.Get_Value(Session.PREFERENCES.USERNAME);
        String str_name = Session.Get_Value(Session.PREFERENCES.LAST_NAME);
        String str_age = Session.Get_Value(Session.PREFERENCES.AGE);
        String str_sex = Session.Get_Value(Session.PREFERENCES.SEX);
        String str_mrn = Session.Get_Value(Session.PREFERENCES.MRN);
        String str_url = Session.Get_Value(Session.PREFERENCES.URL);

        Log.v(TAG, "username2=" + str_username);
        txt_username = findViewById(R.id.txt_username);
        txt_name = findViewById(R.id.txt_name);
        txt_age = findViewById(R.id.txt_age);
        txt_sex = findViewById(R.id.txt_sex);
        txt_mrn = findViewById(R.id.txt_mrn);
        txt_url = findViewById(R.id.txt_url);
        txt_username.setText(str_username);
        txt_name.setText(str_name);
        txt_age.setText(str_age);
        // Session holds a short sex code; the field shows its long label, and OK trims it back to
        // one character.
        txt_sex.setText(util2.enano_get_sex_long(str_sex, getApplicationContext()));
        Log.v(TAG, "after settext txt_age");
        txt_url.setText(str_url);
        txt_mrn.setText(str_mrn);

        btn_ok = findViewById(R.id.btn_ok);
        btn_cancel = findViewById(R.id.btn_cancel);

        Log.v(TAG, "before setOnClick");

        // Saves every field to Session first, then builds the parameter string for the server and
        // starts the task. Session therefore changes even if the server later rejects the update.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                String language;
                String txt_extra, extra_value;
                Context cContext;

                cContext = getApplicationContext();

                // Check parameters from text fields, and set persistent store
                language = String.valueOf(txt_spinner_language.getSelectedItem());
                // Session keeps the language label while the server gets its number. For example,
                // picking the second entry stores that label and appends ~language@2.
                Session.Put_Value(Session.PREFERENCES.LANGUAGE, language);
                Log.v(TAG, "language=" + language);
                txt_extra = "~language@" + String.valueOf(txt_spinner_language.getSelectedItemPosition()+1);

                String metric = String.valueOf(txt_spinner_metric.getSelectedItem());
                Session.Put_Value(Session.PREFERENCES.METRIC, metric);
                // The reading screens show blood glucose in mg/dL when MGDL is "1": Yes (metric) is
                // mmol/L, No is mg/dL
                Session.Put_Value(Session.PREFERENCES.MGDL, txt_spinner_metric.getSelectedItemPosition() == 1 ? "1" : "0");
                // Unlike the language, the metric goes to the server as its label text.
                txt_extra += "~metric@" + metric;

                extra_value = txt_name.getText().toString();
                txt_extra += "~displayname@" + extra_value;
                Session.Put_Value(Session.PREFERENCES.LAST_NAME, extra_value);

                extra_value = txt_age.getText().toString();
                txt_extra += "~age@" + extra_value;
                Session.Put_Value(Session.PREFERENCES.AGE, extra_value);

                extra_value = txt_sex.getText().toString();
                // The length check keeps substring from throwing on an empty field; an empty field
                // sends sex@ with no value.
                if (extra_value.length() > 0) {
                    extra_value = extra_value.substring(0,1); // Just get first character
                }

                txt_extra += "~sex@" + extra_value;
                Session.Put_Value(Session.PREFERENCES.SEX, extra_value);

                extra_value = txt_url.getText().toString();
                txt_extra += "~url@" + extra_value;
                Session.Put_Value(Session.PREFERENCES.URL, extra_value);

                extra_value = txt_mrn.getText().toString();
                txt_extra += "~mrn@" + extra_value;
                Session.Put_Value(Session.PREFERENCES.MRN, extra_value);

                Log.v(TAG, "txt_extra=" + txt_extra);
                // Each entry starts with ~, so the full string reads
                // ~language@n~metric@...~mrn@..., matching the separators the getparm reply is
                // parsed with above.
                asynctask = new SYS_Set_Parm_Task(username, password, txt_extra).execute();
                Log.v(TAG, "after async");
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Context cContext = getApplicationContext();
                // CLEAR_TOP brings an existing SYS_Main forward and closes the screens above it
                // before this one finishes.
                Intent intent = new Intent(cContext, SYS_Main.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                SYS_Set_Parm.this.finish();
            }
        });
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
            case R.id.menulist_kt4_main:
                Intent intent2 = new Intent(this, KT4_Main.class);
                startActivity(intent2);
                break;
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
        }

        return true;
    }

    /**
     * Sends the packed settings string and returns a code string: 0 for an OK status, 2 for
     * NETWORKERROR, and 3 for a null, malformed or error reply.
     */
    private class SYS_Set_Parm_Task extends AsyncTask<String, Void, String> {

        String username, password, txt_extra;

        /**
         * Values come through the constructor, so doInBackground ignores its arguments and execute
         * is called with none.
         */
        SYS_Set_Parm_Task (String param_username, String param_password, String param_txt_extra) {
            username = param_username;
            password = param_password;
            txt_extra = param_txt_extra;
        }

        @Override
        protected String doInBackground(String... str_param) {

            String str_return_result, str_delim;
            String arr[];

            str_delim = "\\|";

            str_return_result = util3.enano_sys_setparm(username, password, txt_extra);
            Log.v(TAG, "doInBackground: response=" + str_return_result);

            // The dialog is closed once the server has answered, before the reply is checked.
            if (nDialog != null) {
                nDialog.dismiss();
            }

            // A null reply is reported like an unrecognised one.
            if (str_return_result == null) {
                return "3";
            }

            if (str_return_result.equals("NETWORKERROR")) {
                Log.v(TAG, "doInBackground: NETWORKERROR");
                return "2";
            }

            arr = str_return_result.split(str_delim);
            // With no pipe there is no status field at index 1, so the reply counts as malformed.
            if (arr.length < 2) {
                return "3";
            }
            if (arr[1].equals("OK")) {
                return "0";
            } else if (arr[1].equals("Error")) {
                // Server error falls through to the generic result
            }
            // Any status other than OK, including Error, ends here as the generic code 3.
            return "3";
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            if (nDialog != null) {
                nDialog.dismiss();
            }
            Log.v(TAG,"SYS_Set_Parm_Task request cancelled");
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String response) {
            int download_error = 0;

            super.onPostExecute(response);
            Log.v(TAG, "onPost response=" + response);
            // 0 leaves download_error at 0, which selects the success path below.
            if (response.equals("0")) {
            } else if (response.equals("1")) {
                download_error = 1;
            } else if (response.equals("2")) {
                download_error = 2;
            } else if (response.equals("3")) {
                download_error = 3;
            }

            // On success a message is shown and the screen closes, returning to the previous
            // activity.
            if (download_error == 0) {
                String success_msg;
                success_msg = getResources().getString(R.string.ok_sys_set_parm);
                util2.enano_display_message(success_msg, getApplicationContext());
                SYS_Set_Parm.this.finish();
                return;
            }

            String title, error_msg_title, error_msg;
            title = getResources().getString(R.string.menulist_sys_set_parm);
            error_msg_title = title;
            // Code 3 has no case in the switch, so it keeps this generic error text.
            error_msg = getResources().getString(R.string.error_response_incorrect);

            switch (download_error) {
                case 1:
                    error_msg = getResources().getString(R.string.error_no_record);
                    break;
                case 2:
                    error_msg = getResources().getString(R.string.error_no_network);
                    break;
            }
            Kiss_Alert mAlert = new Kiss_Alert();
            // The screen stays open after the alert, so the user can correct the fields and press
            // OK again.
            mAlert.showAlertDialog(SYS_Set_Parm.this, error_msg_title, error_msg, 3);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            nDialog = new ProgressDialog(SYS_Set_Parm.this);
            nDialog.setTitle(SYS_Set_Parm.this.getString(R.string.menulist_sys_set_parm));
            nDialog.setMessage(SYS_Set_Parm.this.getString(R.string.label_send_progress));
            nDialog.setIndeterminate(false);
            // Back can dismiss the dialog; nothing here cancels the task itself.
            nDialog.setCancelable(true);
            nDialog.show();
        }
    }
}
