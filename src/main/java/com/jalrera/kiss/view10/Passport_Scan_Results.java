/*
 * Opens the session, works out which MRN to look up from the launching intent, then runs a
 * background task that fetches that passport record from the server and shows either its date,
 * pass state and status or an error message. onCreate sets scanMRN, builds the layout and the
 * storage folder, and starts Display_Results last. That task hides the result views and shows a
 * progress bar, builds a pipe-delimited reply from the session credentials and a network check,
 * and parses that reply on the main thread. onDestroy cancels the task through the asyncdisplay
 * field.
 */
package com.jalrera.kiss.view10;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;
import com.jalrera.kiss.view10.util.util3;

import java.io.File;

public class Passport_Scan_Results extends AppCompatActivity {
    private String TAG = "Passport_Scan_Results";
    /**
     * Written in onCreate and read by the background task; it stays null if neither the URI nor
     * the extras carry an MRN.
     */
    String scanMRN;
    /**
     * Static, so it is shared by every instance in the process: it is 0 until the folder step
     * first runs, then 1, so later launches skip that step.
     */
    private static int init_util = 0;

    View fab;
    /**
     * Kept so onDestroy can cancel the running lookup.
     */
    AsyncTask asyncdisplay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session is opened on every creation, fresh or restored, before the task reads any
        // Session value.
        if (savedInstanceState == null) {
            Session.open(this);
        } else {
            Session.open(this);
        }

        // MRN may come from the intent extras or from the intent's data URI
        Bundle extras = getIntent().getExtras();

        Intent intent = getIntent();
        Uri data = intent.getData();

        if (data != null) {
            scanMRN = data.getQueryParameter("MRN");
            Log.v(TAG, "Scan MRN is " + scanMRN);
        }

        // Extras are read after the data URI, so a "ScanMRN" extra overrides the URI's "MRN"
        // parameter. If extras exist but lack that key, the URI's value is kept.
        if (extras != null && extras.containsKey("ScanMRN")) {
            scanMRN = extras.getString("ScanMRN");
            Log.v(TAG, "Scan MRN is " + scanMRN);
        }

        // The layout must be set before the toolbar lookup here and before the task looks up its
        // views in onPreExecute.
        setContentView(R.layout.passport_scan_results);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        // keep screen on
        Window wind = this.getWindow();
        wind.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        StrictMode.ThreadPolicy policy;
        policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // Lifts all StrictMode thread checks for the main thread from this point on.
        StrictMode.setThreadPolicy(policy);

        /*
        * initialize fixed folder
        * */
        if (init_util == 0) {
            // The folder is the external storage root plus a fixed name; mkdirs, which also
            // creates missing parents, runs only when that path is not already a directory.
            final String path = Environment.getExternalStorageDirectory() + "/" + "eNanoKiss";
            // Create the folder.
            File folder = new File(path);
            if (!folder.isDirectory()) {
                folder.mkdirs();
            }
            init_util = 1;
        }

        // Started after setContentView so onPreExecute can find every view it hides.
        asyncdisplay = new Passport_Scan_Results.Display_Results().execute();
    }

    // Loads the passport record and displays it
    private class Display_Results extends AsyncTask<String, Void, String> {
        /**
         * Parsing fills only the current date, pass, status and current value; the other text
         * fields keep their initial values.
         */
        String glucose_last_value = "-", glucose_last_date = "-", glucose_current_date, glucose_current_value, current_value, error_value;
        String blood_last_value, blood_current_value, blood_unit, pass, status;
        Float blood;
        TextView label_current_glucose, txt_error1, txt_value1, txt_date1, txt_unit1;
        TextView txt_status, txt_pass, txt_blood1, txt_blood_value1;
        ProgressBar progress_bar;
        /**
         * Holds the system short animation time used to fade out the progress bar.
         */
        private int mShortAnimationDuration;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            label_current_glucose = findViewById(R.id.label_current_glucose);
            txt_error1 = findViewById(R.id.txt_error1);

            txt_value1 = findViewById(R.id.value1);
            txt_date1 = findViewById(R.id.date1);

            txt_blood1 = findViewById(R.id.blood_unit1);
            txt_blood_value1 = findViewById(R.id.blood_value1);
            txt_unit1 = findViewById(R.id.unit1);

            txt_status = findViewById(R.id.passport_status);
            txt_pass = findViewById(R.id.passport_pass);

            progress_bar = findViewById(R.id.progress_bar);

            // Retrieve and cache the system's default "short" animation time.
            mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Result views stay hidden until a reply arrives; txt_status and txt_pass are not
            // hidden here.
            label_current_glucose.setVisibility(View.GONE);
            txt_error1.setVisibility(View.GONE);

            txt_value1.setVisibility(View.GONE);
            txt_date1.setVisibility(View.GONE);

            txt_blood1.setVisibility(View.GONE);
            txt_blood_value1.setVisibility(View.GONE);
            txt_unit1.setVisibility(View.GONE);

            progress_bar.setVisibility(View.VISIBLE);
        }

        /**
         * Every failure returns "|Error|reason". The leading pipe places "Error" at index 1 and
         * the reason at index 2 after the split in onPostExecute, the same positions a server
         * reply uses for "OK" and its detail.
         */
        protected String doInBackground(String... arg0) {
            String value;
            String username = Session.Get_Value(Session.PREFERENCES.USERNAME);
            String password = Session.Get_Value(Session.PREFERENCES.PASSWORD);
            String url = Session.Get_Value(Session.PREFERENCES.URL);
            String MRN = scanMRN;
            String appkey = "000609";

            // A missing, "0" or empty URL is replaced by a default and stored back in the session,
            // so later reads get the same value.
            if ((url == null) || (url.equals("0")) || (url.equals(""))) {
                Log.v(TAG, "URL was null during init so setting url to:" + url);
                url = "www.kiss-server.example/kiss3";
                Session.Put_Value(Session.PREFERENCES.URL, url);
            }

            // Missing credentials give "No Login", which onPostExecute turns into a jump to the
            // login screen.
            if ((username == null) || (password == null) ||
                    (username.equals("")) || (password.equals("")) ||
                    (url.equals(""))
                    ) {
                value = "|Error|No Login";
                return value;
            }

            String new_url = util3.kiss_url_structure(url, "ios-command.php");
            Log.v(TAG, "url from url structure=" + new_url);
            // The branches below treat 0 as reachable, 2 as website down and any other value as no
            // network.
            int enano_check_all_network = util3.enano_check_all_network(Passport_Scan_Results.this);

            if (enano_check_all_network == 0) {
                Log.v(TAG, "Network OK");
                // fetch the passport record
                value = util2.enano_execute_cmd("https://" + url + "/u-emr/emr-command.php",
                        "passport_get_passport",
                        appkey, MRN, appkey, getApplicationContext());
            } else if (enano_check_all_network == 2) {
                value = "|Error|eNano Health website down";
            } else {
                Log.e(TAG, "No network" + enano_check_all_network);
                value = "|Error|No Network";
            }
            return value;
        }

        protected void onPostExecute(String message) {
            // Fades the bar to transparent, then sets it GONE when the animation ends so it no
            // longer takes space in the layout.
            progress_bar.animate()
                    .alpha(0f)
                    .setDuration(mShortAnimationDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progress_bar.setVisibility(View.GONE);
                        }
                    });

            String msg[];
            int i, k2;
            // A null reply becomes "Error", which splits into one element and so takes the error
            // branch with the default text.
            if (message == null) {
                message = "Error";
            }

            Log.v(TAG, message);
            // For example "|OK|detail" splits into "", "OK" and "detail", so index 1 holds the
            // status word.
            msg = message.split("\\|");

            if ((msg.length > 1) && msg[1].equals("OK")) {
                Log.v(TAG, "response is ok");

                String detail, detail_arr[], k2_arr[];
                // Only the part before the first '^' is read; it is split on '~' into key@value
                // pairs. For "pass@yes~status@Active^x" this gives pass "yes" and status "Active",
                // and "x" is ignored. Pairs without '@' are skipped, a repeated key overwrites the
                // earlier one, and "a@b@c" keeps only "b".
                if (msg.length > 2) {
                    detail = msg[2];
                    k2_arr = detail.split("\\^");
                    detail_arr = k2_arr[0].split("~");
                    for (i = 0; i < detail_arr.length; i++) {
                        k2 = detail_arr[i].split("@").length;
                        if (k2 > 1) {
                            if (detail_arr[i].split("@")[0].equals("datetime")) {
                                glucose_current_date = detail_arr[i].split("@")[1];
                            }
                            if (detail_arr[i].split("@")[0].equals("pass")) {
                                pass = detail_arr[i].split("@")[1];
                            }
                            if (detail_arr[i].split("@")[0].equals("status")) {
                                status = detail_arr[i].split("@")[1];
                            }
                            if (detail_arr[i].split("@")[0].equals("value")) {
                                current_value = detail_arr[i].split("@")[1];
                            }
                        }
                    }
                    // glucose_current_date is still null here when no datetime pair arrived.
                    txt_date1.setText(glucose_current_date);
                    txt_date1.setVisibility(View.VISIBLE);
                    // The constant comes first, so a null pass cannot throw; any value other than
                    // "yes" or "no" leaves txt_pass unchanged.
                    if("yes".equals(pass)){
                        txt_pass.setText("eNano Health Passport is up to date");
                    }else if("no".equals(pass)){
                        txt_pass.setText("eNano Health Passport is expired");
                    }else {
                        Log.v(TAG, "passport pass is some unexpected result");
                    }
                    txt_status.setText(status);
                }

            } else {
                Log.v(TAG, "response is not ok");

                // This default stays when the reply has no third field or the reason matches no
                // case below.
                error_value = "Sorry, our app was unable to login";
                if (msg.length > 2) {
                    // Trimmed so that trailing whitespace from the server still matches the cases.
                    msg[2] = msg[2].trim();
                    Log.e(TAG, "Website returned an error message:" + msg[2]);
                    switch (msg[2]) {
                        // eNano Server error
                        case "eNano Health website down":
                            error_value = "Oops! Seems the eNano website is down";
                            break;
                        // Shows a prompt, opens SYS_Login and finishes this activity, so pressing
                        // back does not return to this screen.
                        case "No Login":
                            error_value = "Login field was empty";
                            Log.v(TAG, "User needs to login");
                            util2.enano_display_message("Please login or register", getApplicationContext());

                            Intent intent = new Intent(getApplicationContext(), SYS_Login.class);
                            startActivity(intent);

                            finish();
                            break;
                        case "No Network":
                            error_value = "Unable to connect to network";
                            break;
                        // For this code the error text becomes tappable and opens
                        // Kiss_Camera_Overlay.
                        case "1202":
                            error_value = "Welcome! Looks like you don't have any records to display here yet. ";
                            txt_error1.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v){
                                    Intent intent = new Intent(Passport_Scan_Results.this, Kiss_Camera_Overlay.class);
                                    startActivity(intent);
                                }
                            });
                            break;
                        default:
                            Log.e(TAG, "Website returned a default error message:" + error_value);
                            break;
                    }
                }
                // Runs for every reply that is not OK, after the switch may have replaced the
                // default text.
                txt_error1.setText(error_value);
                txt_error1.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected void onCancelled(String result) {
            // After a cancel this runs instead of onPostExecute, so the views stay as onPreExecute
            // left them.
            Log.v(TAG, "Display_Results was cancelled");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The floating button is looked up and hidden each time the activity resumes.
        fab = findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // cancel(true) may interrupt the network call, and onPostExecute then does not run against
        // the destroyed activity.
        if (asyncdisplay != null)
            asyncdisplay.cancel(true);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled by returning true, without acting on its id.
        item.getItemId();

        return true;
    }
}
