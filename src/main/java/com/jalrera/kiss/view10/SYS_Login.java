/*
 * Logs the user in against a server command endpoint built from the stored URL preference. Tapping
 * OK starts the Login AsyncTask with the URL, username and password. Its background step checks
 * the network, sends a "sys_login" command, parses the pipe-separated reply, and on success stores
 * profile fields and the credentials in Session. It returns a numeric status string, which
 * onPostExecute turns into a message, opening ENANO_Launch on success. The "not registered" label
 * opens SYS_Register instead.
 */
package com.jalrera.kiss.view10;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;
import com.jalrera.kiss.view10.util.util3;
import com.jalrera.kiss.view10.util.util4;

public class SYS_Login  extends AppCompatActivity
{
	TextView label_not_registered;
	EditText txt_username;
    EditText txt_password;
    Button btn_ok;
    String url;
    String username;
    String password;
    private static String TAG = "alex-Login";
    /**
     * Holds the most recently started login task. Each tap on OK replaces it with a new one.
     */
    AsyncTask async_login;

    Boolean mShowingBack = false;

	@Override
		public void onCreate(Bundle savedInstanceState) {

            Log.v(TAG,"onCreate called");
			super.onCreate(savedInstanceState);
            setContentView(R.layout.sys_login);

            // Set up touch listener for non-text box views to hide keyboard.

            util4.setupUI(findViewById(R.id.login_container),this);


            label_not_registered = findViewById(R.id.label_not_registered);
            btn_ok = findViewById(R.id.btn_ok);
            txt_username= findViewById(R.id.txt_username);
            txt_password = findViewById(R.id.txt_password);

            // The stored host is turned into the full https command URL once here. A preference
            // changed later is only picked up when this activity is created again.
            url = Session.Get_Value(Session.PREFERENCES.URL);
            url = "https://" + url + "/u-emr/emr-command.php";

            label_not_registered.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = getApplicationContext();
                    Log.v(TAG, "not registered button lcicked");

                    Intent other = new Intent(context, SYS_Register.class);
                    // If SYS_Register is already in the back stack, the activities above it are
                    // cleared and it is brought forward rather than stacked again.
                    other.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(other); // go to registration
                }
            });

            btn_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Log.v(TAG, "inside btn_ok onclick listener");

                    final String password = txt_password.getText().toString();
                    final String username = txt_username.getText().toString();
                    Log.v(TAG, "before login execute");
                    // Parameter order must match the indices read in doInBackground: url at 0,
                    // username at 1, password at 2.
                    async_login= new Login().execute(url,username,password);

                }

            });
            Log.v(TAG, "here1");
        }

    /**
     * Returns status strings that onPostExecute parses with Integer.parseInt: "0" for success, "2"
     * for no network, "3" for a missing or malformed reply, and "4" when the server reports Error.
     */
    private class Login extends AsyncTask<String, Void, String> {
        ProgressDialog nDialog;
        @Override
        protected void onPreExecute() {
            Log.v(TAG, "here2");
            super.onPreExecute();
            // Created in onPreExecute, which runs on the UI thread before the background work. It
            // is dismissed in onPostExecute.
            nDialog = new ProgressDialog(SYS_Login.this);

            Log.v(TAG, "before getstring");
            nDialog.setTitle(getString(R.string.menulist_sys_login));
            nDialog.setMessage(getString(R.string.label_send_progress));
            Log.v(TAG, "after getstring");
            nDialog.setIndeterminate(false);
            nDialog.setCancelable(true);
            nDialog.show();

        }
        @Override
        protected String doInBackground(String... myJson)
        {
            String url,username,password;
            String str;
            String[] results;

            // double check network availability just in case network availability is lost just prior to doing the async task
            if (util3.enano_check_all_network(SYS_Login.this) != 0) // if no data available
            {
                return "2";
            };
            Log.v(TAG, "network is available for login attempt");

            url = myJson[0];
            username=myJson[1];
            password=myJson[2];
            Log.v(TAG, "url=" + url +",username="+username);
            str = util2.enano_execute_cmd(url,"sys_login",username,password,getApplicationContext());

            // encounter error in executing command so just go back and display error
            if (str == null)
                return "3";

            Log.v(TAG,"async login task login result:"+str);
            // The reply is split on "|". Field 1 holds the status and field 2 holds the
            // "~"-separated profile. For example, "x|OK|m1~n1~s1~a1" stores MRN m1, last name n1,
            // sex s1 and age a1. A reply with fewer than two fields gives "3".
            results = str.split("\\|");
            if (results.length < 2)
                return "3";

            // check for valid results
            if (results[1].equals("Error"))
                return "4"; // transaction not successful

            // An "OK" reply with no third field falls through to "3". A profile shorter than four
            // parts updates only the fields it has and leaves the rest of Session unchanged.
            if (results[1].equals("OK") && results.length > 2) // if it is OK, then process further
            {
                String s[] = results[2].split("\\~");
                String s1;

                int array_size = s.length;
                if (s.length > 0) {
                    s1 = s[0].trim();
                    Session.Put_Value(Session.PREFERENCES.MRN,s1);
                }

                if (s.length > 1) {
                    s1 = s[1].trim();
                    Session.Put_Value(Session.PREFERENCES.LAST_NAME,s1);
                }

                if (s.length > 2) {
                    s1 = s[2].trim();
                    Session.Put_Value(Session.PREFERENCES.SEX,s1);
                }

                if (s.length > 3) {
                    s1 = s[3].trim();
                    Session.Put_Value(Session.PREFERENCES.AGE, s1);
                }

                // The credentials are written only on this success path, after the profile fields.
                Session.Put_Value(Session.PREFERENCES.USERNAME,username);
                Session.Put_Value(Session.PREFERENCES.PASSWORD,password);
                Log.v(TAG,"put_value username="+username);
                return "0"; //success
            } // end if results == aOK
            return "3";
        }

            @Override
            protected void onPostExecute(String xx) {
                Log.v(TAG,"login onpostexcute: response="+xx);
                // The dialog is dismissed before the message is shown, whatever the status.
                int status = Integer.parseInt(xx);
                nDialog.dismiss();

                if (status > -1) {
                    getResources().getString(R.string.menulist_sys_login);
                    String msg2;
                    // Each status selects a message string, and any unknown code shows the
                    // incorrect-response message.
                    switch (status) {
                        case 0:
                            msg2 = getString(R.string.ok_login);
                            break;

                        case  1:
                            msg2 = getResources().getString(R.string.error_no_record);
                            break;

                        case 2:
                            msg2 = getResources().getString(R.string.error_no_network);
                            break;

                        case 3:
                            msg2 = getResources().getString(R.string.error_response_incorrect);
                            break;

                        case 4:
                            msg2 = getResources().getString(R.string.error_login_fail);
                            break;

                        default:
                            msg2 = getResources().getString(R.string.error_response_incorrect);
                    } // end switch
                    util2.enano_display_message(msg2, getApplicationContext());

                    // Only a successful login leaves this screen. CLEAR_TOP removes any activities
                    // above an existing ENANO_Launch instance.
                    if (status == 0) {
                        Intent other = new Intent(SYS_Login.this, ENANO_Launch.class);
                        other.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(other);
                    }
                }
            }

        @Override
        protected void onCancelled(String s) {
            // Only logs the cancellation.
            Log.v(TAG,"Login was cancelled");
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            Intent other;
        // Home navigates up and KT4_Main is opened with CLEAR_TOP. Every other id is consumed by
        // returning true without reaching the superclass.
        switch (item.getItemId()) {

            case android.R.id.home:
                // app icon in action bar clicked; goto parent activity
                NavUtils.navigateUpFromSameTask(this);
                return true;

            case R.id.menulist_kt4_main:
                other = new Intent(this, KT4_Main.class);
                other.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(other);
                return true;

            }

        return true;
    }

}
