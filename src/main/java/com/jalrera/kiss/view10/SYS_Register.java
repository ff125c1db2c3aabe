/*
 * Collects a new account's username, password, display name, age and sex, and registers it with
 * the server whose host is stored in Session. The register button builds the command endpoint from
 * that host and passes the form values to the Register task. The task checks the fields and calls
 * the server off the UI thread. CheckRegisterResults parses the pipe-separated reply and writes
 * the returned account data into Session. onPostExecute turns the resulting RegisterMessage into a
 * message via util2, and on Success opens ENANO_Launch and closes this screen.
 */
package com.jalrera.kiss.view10;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;
import com.jalrera.kiss.view10.util.util3;
import com.jalrera.kiss.view10.util.util4;

public class SYS_Register extends AppCompatActivity {
    Boolean mShowingBack = false;

    Button btn_register;
    EditText txt_username, txt_password, txt_displayname, txt_age;
    Spinner spinnerSex;
    Button btn_cancel;

    TextView label_have_account;

    String TAG ="patrick-SYS Register";

    String male, female, other, decline;
    /**
     * Long label of the sex the spinner last reported. Only the selection listener fills it, so it
     * stays null until the spinner reports its first selection.
     */
    String sex;
    /**
     * Spinner entries in the fixed order male, female, other, decline. The listener indexes this
     * array with the spinner position, so its order must stay the same as the adapter built from
     * it.
     */
    String[] list = new String[4];

    /**
     * Handle to the latest registration task; each tap on register starts a new task and replaces
     * this reference.
     */
    AsyncTask async_register;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate called");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sys_register);
        util4.setupUI(findViewById(R.id.sys_register_container), this);

        Toolbar actionbar2 = findViewById(R.id.toolbar_others);
        setSupportActionBar(actionbar2);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));
        }

        // Labels come from string resources, so both the spinner text and the sex value sent to
        // the server follow the device language.
        male = getResources().getString(R.string.label_sex_long_m);
        female = getResources().getString(R.string.label_sex_long_f);
        other = getResources().getString(R.string.label_sex_long_o);
        decline = getResources().getString(R.string.label_sex_long_d);

        list[0] = male;
        list[1] = female;
        list[2] = other;
        list[3] = decline;

        btn_register = findViewById(R.id.btn_register);
        txt_username = findViewById(R.id.txt_username);
        txt_password = findViewById(R.id.txt_password);
        txt_displayname = findViewById(R.id.label_general_displayname);
        txt_age = findViewById(R.id.txt_age);
        spinnerSex = findViewById(R.id.spinner_sex);
        btn_cancel = findViewById(R.id.btn_cancel);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        spinnerSex.setAdapter(adapter);
        // Copies the chosen label into the sex field, which is what the register button later
        // sends. Choosing nothing leaves the previous value.
        spinnerSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Get the value selected by the user
                sex = list[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btn_register.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                String url, username, password, displayname, age;

                url = Session.Get_Value(Session.PREFERENCES.URL);
                url = "https://" + url +"/u-emr/emr-command.php";
                password = txt_password.getText().toString();
                username = txt_username.getText().toString();
                displayname = txt_displayname.getText().toString();
                age = txt_age.getText().toString();

                // The argument order here must match the indices doInBackground reads: url,
                // username, password, displayname, age, sex.
                async_register = new Register().execute(url, username, password, displayname, age, sex);
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SYS_Register.this.finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String prev;
        prev = Session.Get_Value(Session.PREFERENCES.PREVIOUS_LOGIN);
        // When Session records an earlier login, the up arrow is enabled again as the menu is
        // built.
        if (prev.equals("true")) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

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
                // CLEAR_TOP reuses an existing KT4_Main in this task and closes the activities
                // above it, instead of stacking a new copy.
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
                break;
            case android.R.id.home:
                // Goes to the parent activity declared for this screen in the manifest.
                NavUtils.navigateUpFromSameTask(this);
                break;
        }

        // Returns true for every item, including ones not handled above, so the event is always
        // treated as consumed.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs one registration attempt. onPreExecute shows a progress dialog, doInBackground
     * validates the form and talks to the server, and onPostExecute dismisses the dialog and
     * reports the RegisterMessage.
     */
    private class Register extends AsyncTask<String, Void, RegisterMessage> {
        String TAG = "patrick-Register-async";
        ProgressDialog nDialog ;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            nDialog = new ProgressDialog(SYS_Register.this);
            nDialog.setTitle(SYS_Register.this.getString(R.string.menulist_sys_register));
            nDialog.setMessage(SYS_Register.this.getString(R.string.label_send_progress));
            nDialog.setIndeterminate(false);
            // Back can dismiss the dialog, but nothing here cancels the task, so the request and
            // its result handling still run.
            nDialog.setCancelable(true);
            nDialog.show();
        }

        @Override
        protected RegisterMessage doInBackground(String... arg0) {

            String url, username, password, displayname, extra, age, sex;
            url =           (String) arg0[0];
            username =      (String) arg0[1];
            password =      (String) arg0[2];
            displayname =   (String) arg0[3];
            age =           (String) arg0[4];
            sex =           (String) arg0[5];

            // Empty fields are rejected before any network call. The username is checked first, so
            // a form with both fields empty reports Username_Empty.
            int iLength = username.length();
            if (iLength < 1) {
                return RegisterMessage.Username_Empty;
            }

            iLength = password.length();
            if (iLength < 1) {
                return RegisterMessage.Password_Empty;
            }
            // Caret-separated profile with a trailing caret. For example, display name Ann, age 40
            // and sex label L give Ann^40^L^.
            extra = displayname + "^" + age + "^" + sex + "^";

            // A return of 0 means a network is available; any other value returns
            // Server_Connection_Issue without contacting the server.
            if (util3.enano_check_all_network(SYS_Register.this) == 0) {
                Log.v(TAG, "network is available for register attempt");
                String register_result = null;
                register_result = util3.enano_execute_extra_cmd(url, "sys_register", username, password, extra, getApplicationContext());

                Log.v(TAG, "async task register username:" + username);
                Log.v(TAG, "async task register result:" + register_result);

                RegisterMessage result = CheckRegisterResults(register_result, username, password);
                // Only Register_Response_Invalid triggers the second call with the register
                // command. A null reply (Server_Connection_Issue) and a duplicate user
                // (User_Already_Exists) are returned as they are.
                if (result == RegisterMessage.Register_Response_Invalid) {
                    // Try again using obsolete register code
                    register_result = util3.enano_execute_extra_cmd(url, "register", username, password, extra, getApplicationContext());
                    Log.v(TAG, "second attempt using old register code");
                    result = CheckRegisterResults(register_result, username, password);
                    // CheckRegisterResults has already stored any profile fields from the reply,
                    // so these form values overwrite them after a successful fallback.
                    if (result.equals(RegisterMessage.Success)) {
                        Session.Put_Value(Session.PREFERENCES.SEX, sex);
                        Session.Put_Value(Session.PREFERENCES.AGE, age);
                        Session.Put_Value(Session.PREFERENCES.LAST_NAME, displayname);
                    }
                }

                return result;
            } else {
                Log.v(TAG, "network is not available for register attempt");
                return RegisterMessage.Server_Connection_Issue;
            }
        }

        @Override
        protected void onPostExecute(RegisterMessage response) {

            Log.v(TAG, "register onpost response=" + response);
            // Dismissed before any branch, so the dialog closes on every outcome, including
            // Success.
            nDialog.dismiss();

            String success_msg, error_msg, title;
            title = getResources().getString(R.string.menulist_sys_register);
            success_msg = getResources().getString(R.string.ok_register);
            // error_response_incorrect is the fallback text, kept by the default branch for any
            // value without its own case.
            error_msg = getResources().getString(R.string.error_response_incorrect);

            switch (response) {
                default:
                    break;
                case Username_Empty:
                    error_msg = getResources().getString(R.string.error_invalid_username);
                    break;
                case Password_Empty:
                    error_msg = getResources().getString(R.string.error_invalid_password);
                    break;
                case User_Already_Exists:
                    error_msg = getResources().getString(R.string.error_already_exist);
                    break;
                case Server_Connection_Issue:
                    error_msg = getResources().getString(R.string.error_no_network);
                    break;
                case Register_Response_Invalid:
                    error_msg = getResources().getString(R.string.error_response_incorrect);
                    break;
                case No_Record:
                    error_msg = getResources().getString(R.string.error_no_record);
                    break;
                case Success:
                    // Show success alert and exit
                    util2.enano_display_message(success_msg,
                            SYS_Register.this.getApplicationContext());
                    // ENANO_Launch is started and this screen finished, so back does not return to
                    // the form.
                    Intent intent = new Intent(SYS_Register.this, ENANO_Launch.class);
                    startActivity(intent);
                    SYS_Register.this.finish();
                    // Returning here skips the shared error display below.
                    return;
            }

            // Every outcome except Success ends here with the message chosen above.
            util2.enano_display_message(error_msg, SYS_Register.this.getApplicationContext());

            Log.v(TAG, "after alert");
        }

        @Override
        protected void onCancelled(RegisterMessage response)
        {
            Log.v(TAG, "Register was cancelled");
        }

        /**
         * The pipe is escaped because String.split takes a regular expression, where a bare |
         * would mean alternation.
         */
        public static final String ENANO_SPLITTER = "\\|";

        /**
         * Maps the raw reply to a RegisterMessage, with the status in field 1. For example,
         * x|OK|123|Ann^40^L^ splits into four fields, stores MRN 123, then stores display name
         * Ann, age 40 and sex L. It returns Success.
         */
        RegisterMessage CheckRegisterResults(String register_result, String username, String password) {
            int ok;

            if (register_result == null) {
                return RegisterMessage.Server_Connection_Issue;
            }

            String str_response = register_result;
            String arr_result[];
            arr_result = str_response.split(ENANO_SPLITTER);
            ok = arr_result.length;
            // A reply with no pipe at all gives one field, so there is no status to read.
            if (ok < 2) {
                return RegisterMessage.Register_Response_Invalid;
            }
            if (arr_result[1].equals("OK")) {
                Session.Put_Value(Session.PREFERENCES.USERNAME, username);
                Session.Put_Value(Session.PREFERENCES.PASSWORD, password);
                // Field 2, when present, is stored trimmed as the MRN.
                if (ok > 2) {
                    String up_username = arr_result[2];
                    up_username = up_username.trim();
                    Session.Put_Value(Session.PREFERENCES.MRN, up_username);
                }

                if(ok>3) {
                    String str_username_parms = arr_result[3];
                    // Java's split drops trailing empty strings, so Ann^40^L^ gives three entries
                    // and the trailing caret adds none.
                    String[] arr_username_parms = str_username_parms.split("\\^");
                    int parm_ok = arr_username_parms.length;
                    // This happens only when field 3 is made of carets alone, such as ^^. An empty
                    // field 3 still splits to one empty entry and stores an empty name.
                    if (parm_ok < 1) {
                        Log.v(TAG, "Error - content=" + str_username_parms);
                    }
                    if (parm_ok > 0) {
                        String last_name = arr_username_parms[0];
                        last_name = last_name.trim();
                        Session.Put_Value(Session.PREFERENCES.LAST_NAME, last_name);
                        Log.v(TAG, "put name: " + Session.PREFERENCES.LAST_NAME);
                    }

                    if (parm_ok > 1) {
                        String age = arr_username_parms[1];
                        age = age.trim(); // remove spaces
                        Session.Put_Value(Session.PREFERENCES.AGE, age);
                        Log.v(TAG, "put age");
                    }

                    if (parm_ok > 2) {
                        String sex = arr_username_parms[2];
                        sex = sex.trim(); // remove spaces
                        Session.Put_Value(Session.PREFERENCES.SEX, sex);
                        Log.v(TAG, "put sex");
                    }
                }

                Session.Put_Value(Session.PREFERENCES.USERNAME, username);
                Session.Put_Value(Session.PREFERENCES.PASSWORD, password);

                return RegisterMessage.Success;
            } else if (arr_result[1].equals("Error2")) {
                return RegisterMessage.User_Already_Exists;
            } else if (arr_result[1].equals("Error")) {
                // Error with code 2001 is logged separately but returns the same
                // Register_Response_Invalid as any unrecognised status. That value is what makes
                // doInBackground retry with the register command.
                if (ok > 2) {
                    if (arr_result[2].equals("2001")) {
                        Log.v(TAG, "Error 2001 was called so app could connect to server but emr-command code not found");
                        return RegisterMessage.Register_Response_Invalid;
                    }
                }
            }
            return RegisterMessage.Register_Response_Invalid;
        }
    }

    /**
     * Outcomes passed from the Register task to its onPostExecute, where each is mapped to a
     * message string.
     */
    enum RegisterMessage {
        Username_Empty,
        Password_Empty,
        Server_Connection_Issue,
        Register_Response_Invalid,
        Success,
        User_Already_Exists,
        No_Record
    }
}
