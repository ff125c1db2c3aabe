/*
 * Lets the signed-in user change their password. The screen shows the stored username and takes
 * the new password twice. OK starts Change_Password, which checks the two entries, sends the
 * stored credentials and the new password through util3.enano_change_password, and reduces the
 * result to a numeric code string. onPostExecute either confirms and finishes on "0" or maps the
 * code to an alert message. The progress dialog lives in the nDialog field so that the task's
 * callbacks and onDestroy can all dismiss it.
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

public class SYS_Change_Password extends AppCompatActivity {
    String TAG = "kiss-Change Password";
    /**
     * Holds the last started task so onDestroy can cancel it; each OK click replaces it.
     */
    AsyncTask asyncpassword;
    /**
     * Created in onPreExecute and dismissed on completion, on cancel or when the activity is
     * destroyed.
     */
    ProgressDialog nDialog;
    EditText txt_memberid, txt_old_username, txt_new_password1, txt_new_password2;
    Button btn_ok, btn_cancel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sys_change_password);
        // Set up touch listener for non-text box views to hide keyboard.
        util4.setupUI(findViewById(R.id.sys_change_password_container), this);

        Toolbar mToolbar = findViewById(R.id.toolbar_others);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));
        }

        if (util2.verbose > 1) Log.v(TAG, "after setContentView");
        Context context = getApplicationContext();

        // Only the username is prefilled; the new password fields start empty.
        String old_username = Session.Get_Value(Session.PREFERENCES.USERNAME);

        txt_old_username = findViewById(R.id.txt_old_username);
        txt_new_password1 = findViewById(R.id.txt_new_password1);
        txt_new_password2 = findViewById(R.id.txt_new_password2);

        txt_old_username.setText(old_username);
        txt_new_password1.setText("");
        txt_new_password2.setText("");

        btn_ok = findViewById(R.id.btn_ok);
        btn_cancel = findViewById(R.id.btn_cancel);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getApplicationContext();

                String newpassword1, newpassword2, username, password;

                newpassword1 = txt_new_password1.getText().toString();
                newpassword2 = txt_new_password2.getText().toString();
                // The credentials are read when OK is clicked, so the currently stored password is
                // sent as the old one.
                username = Session.Get_Value(Session.PREFERENCES.USERNAME);
                password = Session.Get_Value(Session.PREFERENCES.PASSWORD);

                asyncpassword = new Change_Password(username, password, newpassword1, newpassword2).execute();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getApplicationContext();
                // Cancel returns to SYS_Main, clearing the activities above it, and closes this
                // screen.
                Intent myIntent = new Intent(context, SYS_Main.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // cancel(false) lets a request already sent finish and store the new password; only its
        // answer is no longer shown on this closed screen.
        if (asyncpassword != null)
            asyncpassword.cancel(false);
        if (nDialog != null)
            nDialog.dismiss();
        super.onDestroy();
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
            case android.R.id.home:
                // The action bar home/up action navigates to the parent activity.
                NavUtils.navigateUpFromSameTask(SYS_Change_Password.this);

                return true;

            case R.id.menulist_kt4_main:
                Intent intent = new Intent(SYS_Change_Password.this, KT4_Main.class);
                startActivity(intent);
                return true;

            default:
                return true;

        }
    }

    private class Change_Password extends AsyncTask<String, Void, String> {
        /**
         * Set only through the constructor; execute() passes no parameters, so arg0 is empty.
         */
        String username, password, newpassword1, newpassword2;

        Change_Password(String param_username, String param_password, String param_newpassword1, String param_newpassword2) {
            username = param_username;
            password = param_password;
            newpassword1 = param_newpassword1;
            newpassword2 = param_newpassword2;
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The codes are "0" success, "2" no network, "3" a server error or unreadable reply,
            // "8" mismatched entries and "9" too short. Codes 8 and 9 are decided before any
            // network call.
            String value;

            if (newpassword1.equals(newpassword2)) {
                // A one-character password such as "a" is rejected, and "ab" passes.
                if (newpassword1.length() < 2) {
                    Log.v(TAG, "invalid password newpassword1");
                    value = "9";
                } else {
                    String url = Session.Get_Value(Session.PREFERENCES.PASSWORD);

                    value = util3.enano_change_password(username, password, newpassword1);
                    Log.v(TAG, "response=" + value);

                    // The "NONETWORK" reply from util3 is checked before splitting, since it has
                    // no pipe fields.
                    if (value.equals("NONETWORK")) {
                        value = "2";
                    } else {
                        // "|OK" splits into "" and "OK", giving code "0"; a bare "OK" splits into
                        // one element and gives "3".
                        String result_arr[] = value.split("\\|");

                        if (result_arr.length < 2) {
                            value = "3";
                        } else {
                            String result = result_arr[1];

                            if (result.equals("OK")) {
                                value = "0";
                                // The next requests sign in with the new password
                                Session.Put_Value(Session.PREFERENCES.PASSWORD, newpassword1);
                            } else if (result.equals("Error")) {
                                Log.v(TAG, "result_arr returned an error");
                                value = "3";
                            } else {
                                Log.v(TAG, "result_arr returned unknown value");
                                value = "3";
                            }
                        }
                    }
                }
            } else {
                Log.v(TAG, "newpassword1 and newpassword2 differ");
                value = "8";
            }
            return value;
        }

        @Override
        protected void onCancelled(String result) {
            // Cancelling skips onPostExecute, so the dialog must be dismissed here.
            super.onCancelled(result);
            if (nDialog != null)
                nDialog.dismiss();
            Log.v(TAG, "Change Password request cancelled");
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (nDialog != null)
                nDialog.dismiss();

            // Every path through doInBackground sets a code, so this branch only guards the
            // callback.
            if (result == null) {
                //error
                Log.v(TAG, "response=null");
                return;
            } else {
                Log.v(TAG, "onPost response=" + result);
            }
            // On success a confirmation is shown and the screen closes.
            if (result.equals("0")) {
                util2.enano_display_message(getResources().getString(R.string.ok_change_password), getApplicationContext());
                finish();
            } else {
                // Each code from doInBackground is a digit string, so parseInt gets a number; "3"
                // and any unlisted code keep the error_response_incorrect message.
                int download_error = Integer.parseInt(result);
                String text_title = getResources().getString(R.string.menulist_sys_change_pw);
                int text_id = R.string.error_response_incorrect;

                switch (download_error) {
                    case 1:
                        text_id = R.string.error_no_record;
                        break;
                    case 2:
                        text_id = R.string.error_no_network;
                        break;
                    case 8:
                        text_id = R.string.error_password_notequal;
                        break;
                    case 9:
                        text_id = R.string.error_invalid_input;
                        break;
                }
                Log.v(TAG, "download_error=" + download_error);
                String message = getResources().getString(text_id);
                Kiss_Alert doalert = new Kiss_Alert();

                doalert.showAlertDialog(SYS_Change_Password.this, text_title, message, 3);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the main thread before the background work starts; because it is
            // cancelable, back can close the dialog while the task keeps running.
            nDialog = new ProgressDialog(SYS_Change_Password.this);
            nDialog.setTitle(getString(R.string.menulist_sys_change_pw));
            nDialog.setMessage(getString(R.string.label_send_progress));
            nDialog.setIndeterminate(false);
            nDialog.setCancelable(true);
            nDialog.show();
        }
    }
}
