/*
 * Shows the two latest salivary glucose readings fetched from a server, each with a blood glucose
 * figure in the unit chosen in the session preferences. onCreate opens the session, creates an
 * eNanoKiss folder on external storage once per class load, and starts the Display_Results task.
 * That task hides every result view and shows a spinner, fetches a '|'-separated reply in the
 * background, then parses it on the UI thread into the current and previous panels, or shows a
 * toast. onResume reveals the floating button, whose click hides it and opens the camera overlay
 * screen. onDestroy cancels the task.
 */
package com.jalrera.kiss.view10;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;
import com.jalrera.kiss.view10.util.util3;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.Locale;

public class Kiss_Latest extends AppCompatActivity {

    private String TAG="robin-Kiss_Latest";

    /**
     * Looked up again in every onResume and shared with the click listener and its animation
     * callback, which read its size and change its visibility.
     */
    View fab ;

    /**
     * Static, so it keeps its value across instances of this activity for as long as the class
     * stays loaded; once it is 1, onCreate skips the storage folder step.
     */
    private static int init_util = 0;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Kept so onDestroy can cancel a fetch that is still running.
     */
    AsyncTask asyncdisplay = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both branches make the same call, so the session is opened on a first start and on a
        // restore alike, before the task reads any Session value.
        if (savedInstanceState == null) {
            Session.open(this);
        } else {
            Session.open(this);
        }

        setContentView(R.layout.kiss_latest);
        Toolbar toolbar = findViewById(R.id.toolbar_others);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Replaces the default up arrow with the app's own drawable; the home item it produces
            // is handled as android.R.id.home in onOptionsItemSelected.
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The policy built here permits every operation on the calling thread and is set before
        // the task is started.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        // Runs only on the first creation after the class loads; later instances skip the
        // directory check.
        if (init_util == 0) {
            String dirname = Environment.getExternalStorageDirectory() + "/eNanoKiss";
            File outDir = new File(dirname);
            if (!outDir.isDirectory()) {
                // The flag below is set whether or not mkdirs succeeds, so a failed attempt is not
                // repeated until the class is loaded again.
                outDir.mkdirs();
            }

            init_util = 1;
        }

       // Started with no arguments; doInBackground ignores its parameters. The layout is already
       // set, so onPreExecute can find its views.
       asyncdisplay = new Display_Results().execute();


    }

    @Override
    public void onResume() {
        super.onResume();

        // The view is fetched on each resume because the listener below reads its size and
        // visibility through this field.
        fab = findViewById(R.id.fab);

        // GONE is reached only through the click animation below, so coming back from the camera
        // screen plays the reveal.
        if (fab.getVisibility() == View.GONE) {
            // Check if the runtime version is at least Lollipop
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // get the center for the clipping circle
                 int cx = fab.getMeasuredWidth() / 2;
                 // Centre from the measured size; for a 56 px wide button, cx is 28 and the final
                 // radius is also 28, so the circle grows from nothing to the button's edge.
                 int cy = fab.getMeasuredHeight() / 2;

                // get the final radius for the clipping circle

                 int finalRadius = fab.getWidth() / 2;

                // create the animator for this view (the start radius is zero)
                 Animator anim =
                        ViewAnimationUtils.createCircularReveal(fab, cx, cy, 0, finalRadius);

                // make the view visible and start the animation
                fab.setVisibility(View.VISIBLE);
                anim.start();
            }
        } else {
            // On versions before Lollipop the click path never hides the button, so this branch
            // just keeps it shown.
            fab.setVisibility(View.VISIBLE);
        }

        // A fresh listener is set on each resume and replaces the previous one.
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Check if the runtime version is at least Lollipop
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // get the center for the clipping circle
                    int cx = fab.getMeasuredWidth() / 2;
                    int cy = fab.getMeasuredHeight() / 2;

                    // get the initial radius for the clipping circle

                    int initialRadius = fab.getWidth() / 2;

                    // create the animation (the final radius is zero)
                    Animator anim =
                            ViewAnimationUtils.createCircularReveal(fab, cx, cy, initialRadius, 0);

                    // make the view invisible when the animation is done
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);


                            // Hiding before the new screen opens is what makes the next onResume
                            // see GONE and replay the reveal.
                            fab.setVisibility(View.GONE);

                            Intent intent = new Intent(Kiss_Latest.this, Kiss_Camera_Overlay.class);

                            startActivity(intent);

                        }
                    });

                    // start the animation
                    anim.start();
                } else {
                    // Without the animation the screen opens at once and the button stays visible.
                    Intent intent = new Intent(Kiss_Latest.this, Kiss_Camera_Overlay.class);

                    startActivity(intent);
                }



            }
        });


    }


    @Override
    protected void onDestroy() {
        if (asyncdisplay != null) {
            // cancel(true) may interrupt the background thread; once cancelled, AsyncTask calls
            // onCancelled instead of onPostExecute, so no views are touched after destruction.
            asyncdisplay.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Returns the part after the first '@' and before any second one; "v@120" gives "120", and a
     * field with no '@' gives "".
     */
    private String fieldValue(String[] fields) {
        return fields.length > 1 ? fields[1] : "";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Every branch, including ids not listed, returns true, so no item is passed on to the
        // superclass.
        switch (id) {
            case R.id.menulist_kt4_main:
                Intent intent = new Intent(Kiss_Latest.this, KT4_Main.class);
                startActivity(intent);
                return true;


            case android.R.id.home:
                // Goes to the parent activity and finishes this one as part of the same task.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return true;

    }



    /**
     * Returns either the whole server reply, when its header is OK, or one of the codes "1" (no
     * record), "2" (no network) or "3" (bad or missing reply), which onPostExecute tells apart by
     * exact string match.
     */
    private class Display_Results extends AsyncTask<String, Void, String> {

            TextView label_current_glucose,txt_error1,txt_value1,txt_date1;
            TextView label_previous_glucose,txt_error2,txt_value2,txt_date2;
            TextView txt_blood1,txt_unit1,txt_blood_value1,txt_blood2,txt_unit2,txt_blood_value2;

            ProgressBar progress_bar;


            /**
             * Shared by both panels; each conversion overwrites it, so after onPostExecute it
             * holds the last value computed.
             */
            Float blood;

            /**
             * Read in onPreExecute and used for the spinner fade-out in onPostExecute.
             */
            private int mShortAnimationDuration;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Lookups happen here, on the UI thread, so doInBackground never touches views.
                label_current_glucose = findViewById(R.id.label_current_glucose);
                label_previous_glucose = findViewById(R.id.label_previous_glucose);

                txt_error1 = findViewById(R.id.txt_error1);
                txt_value1 = findViewById(R.id.value1);
                txt_date1 = findViewById(R.id.date1);

                txt_blood1 = findViewById(R.id.blood_unit1);
                txt_blood_value1 = findViewById(R.id.blood_value1);
                txt_unit1 = findViewById(R.id.unit1);


                txt_error2 = findViewById(R.id.txt_error2);
                txt_value2 = findViewById(R.id.value2);
                txt_date2 = findViewById(R.id.date2);

                txt_blood2 = findViewById(R.id.blood_unit2);
                txt_unit2 = findViewById(R.id.unit2);
                txt_blood_value2 = findViewById(R.id.blood_value2);


                progress_bar = findViewById(R.id.progress_bar);

                mShortAnimationDuration = getResources().getInteger(
                        android.R.integer.config_shortAnimTime);

                // Everything starts hidden; onPostExecute shows only the parts the reply supports,
                // so a failed or short reply leaves the panels empty.
                label_current_glucose.setVisibility(View.GONE);
                label_previous_glucose.setVisibility(View.GONE);

                txt_error1.setVisibility(View.GONE);
                txt_value1.setVisibility(View.GONE);
                txt_date1.setVisibility(View.GONE);
                txt_blood1.setVisibility(View.GONE);
                txt_blood_value1.setVisibility(View.GONE);
                txt_unit1.setVisibility(View.GONE);


                txt_error2.setVisibility(View.GONE);
                txt_value2.setVisibility(View.GONE);
                txt_date2.setVisibility(View.GONE);

                txt_blood2.setVisibility(View.GONE);
                txt_unit2.setVisibility(View.GONE);
                txt_blood_value2.setVisibility(View.GONE);
                progress_bar.setVisibility(View.VISIBLE);
            }


            @Override
            protected String doInBackground(String... myvalues) {

                String username = "";
                String password = "";

                username = Session.Get_Value(Session.PREFERENCES.USERNAME);
                password = Session.Get_Value(Session.PREFERENCES.PASSWORD);

                String url = Session.Get_Value(Session.PREFERENCES.URL);

                // Null is tested first so the equals calls in the next test cannot run on null;
                // any missing or empty credential or host ends the task with "3" before any
                // network call.
                if ((username == null) || (password == null)) {

                    Log.v(TAG,"username or password=NULL");
                    return "3";
                } else if ((username.equals("")) || (password.equals("")) || (url == null) || (url.equals("")) ) {
                    Log.v(TAG,"url=NULL");
                    return "3";
                }

                String url1 = "https://" + url + "/kiss/ios-command.php";


                int download_error = 0;

                // 0 means a usable network; every other value ends up as error code 2 below.
                int network_ok = util3.enano_check_all_network(Kiss_Latest.this);

                if (network_ok == 0) {

                    Log.v(TAG, "Network OK");

                    // Sends the get2messages command with the stored credentials; a null reply is
                    // reported as "3".
                    String response = util2.enano_execute_cmd(url1, "get2messages", username, password, getApplicationContext());

                    Log.v(TAG,"response="+ response);

                    if (response == null)
                        return "3";

                    String[] daArray;

                    Log.v(TAG,"onPost response="+ response);
                    // The pipe is escaped because a bare "|" in a regex matches the empty string;
                    // "a|OK|b" splits into a, OK and b.
                    daArray = response.split("\\|");
                    if (daArray.length < 2) {
                        Log.v(TAG,"No Result");
                        download_error  = 3;

                    }
                    else {

                        // The header is the second field; the first is not read here or in
                        // onPostExecute.
                        String header = daArray[1];
                        Boolean response_ok = false;
                        if (header.equals("OK"))
                            response_ok = true;

                        // The reply is returned whole, so onPostExecute splits it again to reach
                        // the records.
                        if (response_ok == true)
                            return response;
                        else
                        {
                            // EMPTY becomes code 1; Error and any other header become 3, with
                            // Error only adding a log line.
                            if (header.equals("EMPTY"))
                            {
                                download_error = 1;
                                Log.v(TAG,"header=EMPTY");
                            } else {
                                if (header.equals("Error"))
                                    Log.v(TAG, "header=Error");
                                download_error = 3;
                            }
                        }
                    }

                } else {if (network_ok == 2) {
                    // Both branches give 2; only the unexpected codes are logged as errors.
                    download_error = 2;
                } else {
                    download_error = 2;
                    Log.e(TAG, "No network" + network_ok);
                }
            }


            // By this point the code is 1, 2 or 3, since the OK path has already returned the full
            // reply.
            String strdownloaderror = ""+download_error;
            return strdownloaderror;
        }


        @Override
            protected void onPostExecute(String response) {
            int download_error = 0;

            String header = getResources().getString(R.string.menulist_kiss_latest);


            // Fades the spinner over the short animation time and removes it from layout only when
            // the fade ends.
            progress_bar.animate().alpha(0f)
                        .setDuration(mShortAnimationDuration)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                progress_bar.setVisibility(View.GONE);
                            }
                        });


            Log.v(TAG, "onPost response="+ response);

            // A full reply matches none of these strings, so download_error stays 0 and the
            // parsing branch runs.
            if (response.equals("1"))
                download_error = 1;
            if (response.equals("2"))
                download_error = 2;
            if (response.equals("3"))
                download_error = 3;

            Log.v(TAG, "download_error="+ download_error);

            if (download_error > 0) {
                    String error_message = "";
                    switch (download_error) {
                        case 1:
                            error_message = getResources().getString(R.string.error_no_record);
                            break;
                        case 2:
                            error_message = getResources().getString(R.string.error_no_network);
                            break;
                        // Code 3 and any other non-zero value share the "response incorrect"
                        // message.
                        case 3:
                        default:
                            error_message = getResources().getString(R.string.error_response_incorrect);
                    }
                    Toast.makeText(Kiss_Latest.this, error_message, Toast.LENGTH_LONG).show();



                } else {
                    String [] daArray;

                    daArray = response.split("\\|");
                    int len = daArray.length;
                    // The current record sits at index 2, so fewer than three fields is shown as
                    // "no record".
                    if (len < 3) {

                        Log.v(TAG, "Result len less than 3");
                        Toast.makeText(Kiss_Latest.this, getResources().getString(R.string.error_no_record), Toast.LENGTH_LONG).show();
                        return;

                    }

                    String response_ok = daArray[1];

                    Log.v(TAG, "response ok=" + response_ok);


                    String blood_unit = "";

                    String glucose_current_date = "";
                    String glucose_current_value = "";


                    String glucose_last_date = "-";
                    String glucose_last_value = "-";

                    float x;
                    float y;

                    int use_blood_mgdl = 0;


                    String  blood_current_value = "";
                    String blood_last_value = "";

                    String glucose_current_getstring;

                    String glucose_current_blood_um;
                    String glucose_last_blood_um;


                    // mg/dL is used when the stored flag is "1" or "true"; null or anything else
                    // selects mmol.
                    String bloodres = Session.Get_Value(Session.PREFERENCES.MGDL);
                    if ((bloodres != null) && (bloodres.equals("1") || bloodres.equals("true")))
                        use_blood_mgdl = 1;
                    else
                        use_blood_mgdl = 0;


                    Log.v(TAG, "before blood_unit");

                    if (use_blood_mgdl == 1)
                        blood_unit = getString(R.string.label_kt4_blood_eq_mgdl);
                    else
                        blood_unit = getString(R.string.label_kt4_blood_eq_mmol);

                    Log.v(TAG, "after blood_unit");

                    String current_result = daArray[2];
                    String [] currentResultArray;

                    Log.v(TAG, "current_result=" + current_result);

                    // Records are '~'-separated fields, each "key@value"; only the part after '@'
                    // is read.
                    currentResultArray = current_result.split("~");
                    // four fields are read below: date, value and two more
                    if (currentResultArray.length < 4) {
                        Log.v(TAG, "1 - current response length is less than 4");

                        String error_message = getResources().getString(R.string.error_no_record);

                        Toast.makeText(Kiss_Latest.this, error_message, Toast.LENGTH_LONG).show();

                        return;
                    }

                    int i = 0;

                    String[] currentFields;

                    currentFields = currentResultArray[i].split("\\@");

                    glucose_current_date = fieldValue(currentFields);

                    i++;
                    currentFields = currentResultArray[i].split("\\@");

                    glucose_current_value = fieldValue(currentFields);

                    i++;
                    currentFields = currentResultArray[i].split("\\@");
                    glucose_current_blood_um = fieldValue(currentFields);

                    i++;
                    currentFields = currentResultArray[i].split("\\@");
                    // The fourth field (index 3) feeds the blood conversion; the third is only
                    // logged.
                    glucose_current_getstring = fieldValue(currentFields);




                    Log.v(TAG, "date=" + glucose_current_date + ",value=" + glucose_current_value);

                    Log.v(TAG, "color=" + glucose_current_blood_um + ",blood_um=" + glucose_current_getstring);



                    txt_date1.setText(glucose_current_date);
                    txt_value1.setText(glucose_current_value);

                    Log.v(TAG,"current date="+glucose_current_date+",saliva="+glucose_current_value);


                    // The unit line is the µmol label followed by the salivary glucose label,
                    // separated by a space.
                    String my_unit = getString(R.string.label_unit_umol);
                    String my_blood = getString(R.string.label_gen_salivary_glucose);

                    String current_msg = my_unit+" "+my_blood;

                    Log.v(TAG, "after get");


                    txt_unit1.setText(current_msg);


                    label_current_glucose.setVisibility(View.VISIBLE);

                    txt_date1.setVisibility(View.VISIBLE);


                    try {
                        // -1 is tested before the range check, so it always shows the "unable to
                        // detect" text with a help link instead of a number.
                        x = Float.valueOf(glucose_current_value);
                        if (x == -1) {
                            Log.v(TAG, "before settext - unable");
                            txt_error1.setText(R.string.error_unable_detect);
                            Log.v(TAG, "after settext - unable");
                            txt_error1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Kiss_Latest.this, Kiss_Help_More.class);
                                    intent.putExtra("help_page", "FAQ");
                                    intent.putExtra("question", 1);

                                    //Log the event to Firebase Analytics
                                    mFirebaseAnalytics.logEvent("Help_Clicked", null);

                                    startActivity(intent);
                                }
                            });

                            txt_error1.setVisibility(View.VISIBLE);
                        } else {
                            // Inclusive range: 50.0 shows the fixed lowest labels, 50.1 goes on to
                            // conversion; a negative value other than -1, such as -2, also goes on
                            // to conversion.
                            if ((x >= 0.0) && (x <= 50.0)) {
                                if (use_blood_mgdl == 1) {
                                    txt_blood_value1.setText(R.string.label_kt4_bg_mgdl_lowest);
                                    txt_blood_value1.setVisibility(View.VISIBLE);
                                } else {
                                    txt_blood_value1.setText(R.string.label_kt4_bg_mM_lowest);
                                    txt_blood_value1.setVisibility(View.VISIBLE);
                                }
                                Log.v(TAG, "before settext - normal");

                                txt_error1.setText(R.string.label_gen_normal_glucose);
                                Log.v(TAG, "after settext - normal");
                                txt_value1.setText(R.string.label_kt4_saliva_glucose_lowest);
                                txt_unit1.setVisibility(View.VISIBLE);
                                txt_value1.setVisibility(View.VISIBLE);

                                txt_blood1.setText(blood_unit);

                                txt_blood1.setVisibility(View.VISIBLE);
                            } else {
                                // Multiplying by 18.0182 turns mmol/L into mg/dL; 5.5 gives
                                // 99.1001, shown as 99.1.
                                y = Float.valueOf(glucose_current_getstring);
                                if (use_blood_mgdl == 1)
                                    blood = y * 18.0182f;    //convert to mgdl
                                else
                                    blood = y;

                                // One decimal in the device locale, so some locales show a comma,
                                // as in 99,1.
                                blood_current_value = String.format(Locale.getDefault(), "%.1f", blood);


                                txt_value1.setText(glucose_current_value);

                                txt_value1.setVisibility(View.VISIBLE);

                                txt_unit1.setVisibility(View.VISIBLE);


                                txt_blood1.setText(blood_unit);


                                txt_blood1.setVisibility(View.VISIBLE);

                                txt_blood_value1.setText(blood_current_value);
                                txt_blood_value1.setVisibility(View.VISIBLE);


                                Log.v(TAG, "after all x=" + y + ",blood=" + blood);
                            }
                        }


                    } catch (NumberFormatException nfe) {

                        Log.v(TAG, "Error while calculating numeric blood glucose");
                        txt_error1.setText(R.string.error_unable_detect);
                        txt_error1.setVisibility(View.VISIBLE);

                    }


                    Log.v(TAG, "before previous");

                    {
                        // A reply without a fourth '|' field shows only the current panel; the
                        // previous panel stays hidden from onPreExecute.
                        if (len  < 4) {

                            Log.v(TAG, "Content len less than 4 - no previous data");
                            return;
                        }

                        String previous_result = daArray[3];
                        String[] previousResultArray;
                        Log.v(TAG, "previous_result=" + previous_result);

                        previousResultArray = previous_result.split("~");

                        // Five '~' fields are required even though only the first three are read
                        // below; with fewer, the previous panel stays hidden.
                        if (previousResultArray.length < 5) {
                            Log.v(TAG, "previous len less than 5 previous_result=" + previous_result);

                            return;

                        }
                        i = 0;
                        currentFields = previousResultArray[i].split("\\@");
                        glucose_last_date = fieldValue(currentFields);

                        i = i + 1;
                        currentFields = previousResultArray[i].split("\\@");
                        glucose_last_value = fieldValue(currentFields);

                        txt_date2.setText(glucose_last_date);
                        txt_value2.setText(glucose_last_value);

                        my_unit = getString(R.string.label_unit_umol);
                        my_blood = getString(R.string.label_gen_salivary_glucose);

                        current_msg = my_unit+" "+my_blood;


                        txt_unit2.setText(current_msg);

                        label_previous_glucose.setVisibility(View.VISIBLE);

                        txt_date2.setVisibility(View.VISIBLE);
                        i = i + 1;
                        currentFields = previousResultArray[i].split("\\@");
                        // Unlike the current panel, the third field (index 2) here is the one
                        // converted.
                        glucose_last_blood_um = fieldValue(currentFields);


                        try {
                            x = Float.valueOf(glucose_last_value);
                            // Same rules as the current panel: -1 shows the help link, and 0 to 50
                            // shows the fixed lowest labels.
                            if (x == -1) {
                                txt_error2.setText(R.string.error_unable_detect);
                                txt_error2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(Kiss_Latest.this, Kiss_Help_More.class);
                                        intent.putExtra("help_page", "FAQ");
                                        intent.putExtra("question", 1);

                                        //Log the event to Firebase Analytics
                                        mFirebaseAnalytics.logEvent("Help_Clicked", null);

                                        startActivity(intent);
                                    }
                                });

                                txt_error2.setVisibility(View.VISIBLE);
                            } else {
                                if ((x >= 0.0) && (x <= 50.0)) {
                                    if (use_blood_mgdl == 1) {
                                        txt_blood_value2.setText(R.string.label_kt4_bg_mgdl_lowest);
                                        txt_blood_value2.setVisibility(View.VISIBLE);
                                    } else {
                                        txt_blood_value2.setText(R.string.label_kt4_bg_mM_lowest);
                                        txt_blood_value2.setVisibility(View.VISIBLE);
                                    }
                                    txt_error2.setText(R.string.label_gen_normal_glucose);
                                    txt_value2.setText(R.string.label_kt4_saliva_glucose_lowest);

                                    txt_unit2.setVisibility(View.VISIBLE);
                                    txt_value2.setVisibility(View.VISIBLE);

                                    txt_blood2.setText(blood_unit);

                                    txt_blood2.setVisibility(View.VISIBLE);
                                } else {



                                    // This field is divided by 1000 before display; 5500 gives
                                    // 5.5, or 5500 × 18.0182 / 1000 = 99.1 in mg/dL.
                                    y = Float.valueOf(glucose_last_blood_um);
                                    if (use_blood_mgdl == 1)
                                        blood = y * 18.0182f / 1000f;   //convert to mgdl
                                    else
                                        blood = y / 1000f;


                                    blood_last_value = String.format(Locale.getDefault(), "%.1f", blood);


                                    txt_value2.setText(glucose_last_value);
                                    txt_value2.setVisibility(View.VISIBLE);

                                    txt_unit2.setVisibility(View.VISIBLE);


                                    txt_blood2.setText(blood_unit);


                                    txt_blood2.setVisibility(View.VISIBLE);
                                    txt_blood_value2.setText(blood_last_value);
                                    txt_blood_value2.setVisibility(View.VISIBLE);




                                }
                            }

                        } catch (NumberFormatException nfe) {

                            // Only the previous panel shows the error; the current panel filled
                            // above is left as it is.
                            Log.e(TAG, "Error while calculating numeric blood glucose");
                            txt_error2.setText(R.string.error_unable_detect);
                            txt_error2.setVisibility(View.VISIBLE);

                        }


                    }
                }
        }

        @Override
        protected void onCancelled(String s) {
            // Runs instead of onPostExecute after cancel, so the views stay as onPreExecute left
            // them, with the spinner still visible.
            Log.v(TAG, "Display_Results was cancelled");
        }
    }





}
