/*
 * Lets the user type a support comment, sends it to the server and reports the outcome. The OK
 * button reads the stored username and password from Session and starts a Support_ticket task. The
 * task shows a progress dialog, sends the comment off the UI thread and reduces the reply to a
 * one-character status code. onPostExecute turns that code into a toast and finish(), or into an
 * alert. The running task and its dialog are kept in fields so that Cancel and onStop can cancel
 * the one and dismiss the other.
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
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;
import com.jalrera.kiss.view10.util.util3;
import com.jalrera.kiss.view10.util.util4;

public class SYS_Support extends AppCompatActivity {
    EditText txt_comment;
    Button btn_ok, btn_cancel;

    /**
     * Holds the last task started by the OK button; each tap replaces it, so Cancel and onStop
     * reach only the newest one.
     */
    AsyncTask asyncsupport;
    /**
     * Created in onPreExecute and dismissed on success, error, cancel or stop; it is null until
     * the first send.
     */
    ProgressDialog nDialog;

    String msg;
    String TAG = "kissapp-Support";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sys_support);
        util4.setupUI(findViewById(R.id.sys_support_container), SYS_Support.this);
        Toolbar mytoolbar = findViewById(R.id.toolbar_others);
        setSupportActionBar(mytoolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));
        }

        txt_comment = findViewById(R.id.txt_comment);
        // Every visit starts with an empty box; an empty comment is turned away later by the task
        // with code "4", not here.
        txt_comment.setText("");

        btn_ok = findViewById(R.id.btn_ok);
        btn_cancel = findViewById(R.id.btn_cancel);

        if (util2.verbose > 1) Log.v(TAG, "before setOnClick");

        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String comment = "";

                comment = txt_comment.getText().toString();
                Log.v(TAG, "ok_button: Kiss Support:" + "comment=" + comment);

                String username = Session.Get_Value(Session.PREFERENCES.USERNAME);
                String password = Session.Get_Value(Session.PREFERENCES.PASSWORD);
                String mrn = Session.Get_Value(Session.PREFERENCES.MRN);
                // execute() runs onPreExecute, which shows the progress dialog, on this thread
                // before the send moves to the background.
                asyncsupport = new Support_ticket(username, password, mrn, comment).execute();
                Log.v(TAG, "after async");
                return;
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // cancel(true) interrupts the background send; the task then gets onCancelled
                // instead of onPostExecute, so no toast or alert follows.
                if (asyncsupport != null) asyncsupport.cancel(true);
                if (nDialog != null) nDialog.dismiss();
                finish();
                return;
            }
        });
    }

    protected void onStop() {
        // Leaving the screen cancels the send, so onPostExecute will not show a result or call
        // finish() on a stopped activity.
        if (asyncsupport != null) asyncsupport.cancel(true);
        if (nDialog != null) nDialog.dismiss();
        super.onStop();
    }

    /**
     * Sends one comment and maps the reply to a status string: "0" sent, "2" network error, "3"
     * missing, malformed or refused reply, "4" empty comment.
     */
    private class Support_ticket extends AsyncTask<String, Void, String> {
        String username, password;
        String comment;

        Support_ticket(String param_username, String param_password, String param_mrn, String param_comment) {
            username = param_username;
            password = param_password;
            comment = param_comment;
        }

        protected String doInBackground(String... str) {
            String response;
            Log.v(TAG, "1 comment=" + comment);
            // This check runs before any network call, so an empty box never reaches the server.
            if (comment.equals("")) {
                Log.v(TAG, "2 comment=" + comment);
                // -- invalid input --
                return "4";
            } else {
                response = util3.enano_support(username, password, comment);
                Log.v(TAG, "doInBackground response=" + response);
            }
            if (response == null) {
                Log.v(TAG, "response=NULL");
                return "3";
            }
            if (response.equals("NETWORKERROR")) {
                Log.v(TAG, "response=NETWORKERROR");
                return "2";
            }
            // The status is field 1 of a '|'-separated reply. "x|OK" gives ["x","OK"] and returns
            // "0", "x|Error" returns "3", and a reply with no '|' has one field and returns "3".
            String[] result_arr = response.split("\\|");
            int len0 = result_arr.length;
            if(len0 < 2)
            {
                Log.e(TAG,"1-result_arr returned an error. Response="+response);
                return "3";
            }

            if (result_arr[1].equals("OK")) {
                return "0";
            } else if (result_arr[1].equals("Error")) {
                Log.v(TAG,"2-result_arr returned an error. Response="+response);
                return "3";
            } else {
                Log.v(TAG,"result_arr returned unknown value");
                return "3"; // -- server error. --
            }
        }

        /**
         * Runs in place of onPostExecute after cancel(), so the dialog must be closed here as
         * well.
         */
        protected void onCancelled(String result) {
            super.onCancelled(result);
            if (nDialog != null) nDialog.dismiss();
            Log.v(TAG, "Support ticket request cancelled");
        }

        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);
        }

        /**
         * Runs on the UI thread with the code that doInBackground returned.
         */
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            Log.v(TAG, "onPost response=" + str);
            if (nDialog != null) nDialog.dismiss();
            // On success the screen closes, but the method carries on; "0" matches none of the
            // codes below, so error stays -1 and no alert appears.
            if (str.equals("0")) {
                util2.enano_display_message(getResources().getString(R.string.ok_support), SYS_Support.this.getApplicationContext());
                finish();
            }
            int error = -1;
            if (str.equals("1")) error = 1; // -- record not found --
            if (str.equals("2")) error = 2; // -- network error --
            if (str.equals("3")) error = 3; // -- server error --
            if (str.equals("4")) error = 4; // -- comment is empty --

            // Only codes 1 to 4 set error, so one case always picks the message, and the alert is
            // titled with the support menu label.
            if (error > -1) {
                String title = getResources().getString(R.string.menulist_sys_support);
                int id = R.string.error_response_incorrect;
                switch(error) {
                    case 1:
                        id = R.string.error_no_record;
                        break;
                    case 2:
                        id = R.string.error_no_network;
                        break;
                    case 3:
                        id = R.string.error_response_incorrect;
                        break;
                    case 4:
                        id = R.string.error_invalid_input;
                        break;
                }
                String message = getResources().getString(id);
                Kiss_Alert alert = new Kiss_Alert();
                alert.showAlertDialog(SYS_Support.this, title, message, 3);
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            nDialog = new ProgressDialog(SYS_Support.this);
            nDialog.setTitle(SYS_Support.this.getString(R.string.menulist_sys_support));
            nDialog.setMessage(SYS_Support.this.getString(R.string.label_send_progress));
            nDialog.setIndeterminate(false);
            // Cancelable lets the back key close the dialog, but no cancel listener is set, so the
            // send keeps running and its result is still shown.
            nDialog.setCancelable(true);
            nDialog.show();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.toolbar_others, menu);
        return true;
    }

    /**
     * Every branch returns true, including the default, so unknown items are also reported as
     * handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menulist_sys_main:
                startActivity(new Intent(SYS_Support.this, SYS_Main.class));
                return true;
            case R.id.menulist_kt4_main:
                startActivity(new Intent(SYS_Support.this, KT4_Main.class));
                return true;
            case R.id.menulist_emr_main:
                startActivity(new Intent(SYS_Support.this, EMR_Main.class));
                return true;
            case R.id.menulist_p4_main:
                startActivity(new Intent(SYS_Support.this, P4_Main.class));
                return true;
            case android.R.id.home:
                // Returns to the parent activity declared for this screen in the manifest.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
        }
        return true;
    }
}
