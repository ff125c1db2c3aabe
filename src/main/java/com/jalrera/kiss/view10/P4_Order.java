/*
 * Lets the user order an analysis test for the sample whose QR code was captured earlier. onCreate
 * takes the id from the stored QR code value, fills the test spinner and wires the OK and Cancel
 * buttons. OK gathers the form into an Order_ticket task, which sends the order off the UI thread,
 * reduces the server reply to a string code and then shows a toast or an alert. The task and its
 * progress dialog live in fields shared by the click handlers, onStop and the task callbacks, so
 * any of these can cancel the task or close the dialog.
 */
package com.jalrera.kiss.view10;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.List;

public class P4_Order extends AppCompatActivity {

    private String TAG = "robin-Order";

    /**
     * Created in onPreExecute and dismissed by whichever callback ends the request; it stays null
     * until the first order is sent.
     */
    ProgressDialog nDialog;
    /**
     * Holds the last order task started, so a second tap on OK while it runs is ignored, and so
     * Cancel and onStop can cancel it.
     */
    AsyncTask asyncsupport;

    EditText txt_qrcode;
    EditText txt_comment;

    private Spinner spinner_test1;
    private Spinner spinner_test2;

    String msg;
    Button btn_ok;
    Button btn_cancel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p4_order);
        Toolbar mToolbar = findViewById(R.id.toolbar_others);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // change the toolbar icon
            Drawable drawable = getResources().getDrawable(R.drawable.ic_action_name);
            actionBar.setHomeAsUpIndicator(drawable);
        }

        // Get the QRCode stored while doing KT Scan
        String qrcode_value = Session.Get_Value(Session.PREFERENCES.QRCODE);

        // The text after the first "id=" becomes the code: "scan?id=A17" splits into ["scan?",
        // "A17"] and gives "A17". With no "id=" the split gives one element and the field stays
        // empty, and a second "id=" would cut the code short at that point.
        String[] output = qrcode_value.split("id=");
        // Verify if "id" exist in output array
        String qrcode = "";
        if (output.length >= 2){
            qrcode = output[1];
        }
        txt_qrcode = findViewById(R.id.txt_qrcode);
        txt_qrcode.setText(qrcode);
        txt_comment = findViewById(R.id.txt_comment);
        txt_comment.setText("");

        spinner_test1 = findViewById(R.id.spinner_test1);
        spinner_test1.setOnItemSelectedListener(new P4_Order_Select());

        // Spinner element
        List<String> test_list = new ArrayList<String>();
        test_list.add(getString(R.string.label_anal_test_cortisol));
        test_list.add(getString(R.string.label_anal_test_metformin));
        test_list.add(getString(R.string.label_anal_test_progesterone));
        test_list.add(getString(R.string.label_anal_test_tmao));
        // Adapting to spinner
        ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, test_list);
        // Drop down layout style - list view with radio button
        spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinner_test1.setAdapter(spinner_adapter);

        // Buttons
        btn_ok = findViewById(R.id.btn_ok);
        btn_cancel = findViewById(R.id.btn_cancel);


        if (util2.verbose > 1) {
            Log.v(TAG, "before setOnClick");
        }

        // Listening to button event
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Capture all UI input for sending to the server
                String qrcode = txt_qrcode.getText().toString();
                String comment = txt_comment.getText().toString();
                String test_1 = String.valueOf(spinner_test1.getSelectedItem());

            Log.v(TAG, "test_1=" + test_1);

                // Used only for logging; the request takes the comment and the qrcode as separate
                // arguments.
                String txt_result = "qrcode=" + qrcode + "," +
                                    "comment=" + comment;
                Log.v(TAG, "Result=" + txt_result);
                // This string is passed to the task as testname, built as "test~" + selected
                // spinner label + "~test_22".
                String txt_extra = "test~" +
                                   test_1 + "~" +
                                   "test_22";
                Log.v(TAG, "txt_extra=" + txt_extra);

                // Ticket submission using support API
                String username = Session.Get_Value(Session.PREFERENCES.USERNAME);
                String password = Session.Get_Value(Session.PREFERENCES.PASSWORD);
                // A task that exists, is pending or running, and was not cancelled means a request
                // is already in flight, so the tap is dropped. A finished or cancelled task lets a
                // new one start.
                if (asyncsupport != null && asyncsupport.getStatus() != AsyncTask.Status.FINISHED
                        && !asyncsupport.isCancelled()) {
                    return;
                }
                // execute() gets no parameters because every input reaches the task through its
                // constructor.
                asyncsupport = new Order_ticket(username, password, comment, txt_extra, qrcode).execute();
             }
        });


        // Listening to cancel button click
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // cancel(true) may interrupt the background thread, and onCancelled then runs
                // instead of onPostExecute, so no result message appears after the screen is
                // closed.
                if (asyncsupport != null){ asyncsupport.cancel(true); }
                if (nDialog != null){ nDialog.dismiss();}
                finish();
             }
        });
    }

    @Override
    protected void onStop() {
        // Leaving the screen cancels any request and closes the dialog, so neither outlives the
        // visible activity.
        if (asyncsupport != null) {
            asyncsupport.cancel(true);
        }
        if (nDialog != null) {
            nDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        // Every branch returns true, and so does an unknown item, so no menu event reaches the
        // superclass.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;

            case R.id.menulist_emr_main:
                intent = new Intent(this, EMR_Main.class);
                startActivity(intent);
                return true;

            case R.id.menulist_kt4_main:
                intent = new Intent(this, KT4_Main.class);
                startActivity(intent);
                return true;

            case R.id.menulist_p4_main:
                intent = new Intent(this, P4_Main.class);
                startActivity(intent);
                return true;

            case R.id.menulist_sys_main:
                intent = new Intent(this, SYS_Main.class);
                startActivity(intent);
                return true;
        }
        return true;
    }







    /**
     * Copies the order fields at click time, so edits made to the form after OK don't change a
     * request already sent.
     */
    private class Order_ticket extends AsyncTask<String, Void, String> {

        String username;
        String password;
        String comment;
        String testname;
        String qrcode;

        Order_ticket(String username_, String password_, String comment_, String testname_, String qrcode_) {
            username = username_;
            password = password_;
            comment = comment_;
            testname = testname_;
            qrcode = qrcode_;
            return;
        }

        // Send the order and map the server response to an error code
        @Override
        protected String doInBackground(String... params) {
            String response;
            String delims;
            String[] response_output;
            Log.v(TAG, "doInbackground qrcode=" + qrcode);
            // Execute the HTTP request
            response = util3.enano_order(username, password, comment, testname, qrcode);
            // No response is treated as a network failure
            if (response == null) { return "2"; }
            Log.v(TAG, "response=" + response);
            if (response.equals("NONETWORK")) { return "2"; }
            // Analyze the response string
            delims = "\\|"; // special character needs escaping to split
            // A reply like "123|OK" splits into ["123", "OK"] and returns "0". "123|Error" is
            // logged and returns "3", and so does any other second field.
            response_output = response.split(delims);
            // A reply with no "|" gives a single element; this check returns before output[1] is
            // read.
            if (response_output.length < 2) return "3";
            if (response_output[1].equals("OK")) {
                return "0";
            }
            if (response_output[1].equals("Error")) {
                Log.v(TAG, "response returned an error");
            }
            return "3";
        }


        @Override
        protected void onCancelled(String msg) {
            super.onCancelled(msg);
            if (nDialog != null) {
                nDialog.dismiss();
            }
            Log.v(TAG, "Order ticket request cancelled");
        }


        @Override
        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);
        }


        /**
         * Runs on the UI thread only when the task was not cancelled.
         */
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
            if (nDialog != null) {
                nDialog.dismiss();
            }
            int err_code = 0;
            String title = "";
            String message;
            // Check error code that was returned from doInBackground
            if (msg.equals("0")) err_code = 0;
            if (msg.equals("1")) err_code = 1;
            if (msg.equals("2")) err_code = 2;
            if (msg.equals("3")) err_code = 3;
            // On success a short message is shown and the screen closes. Any other code keeps the
            // screen open behind an alert, so the user can send again.
            if (msg.equals("0")) {
                // Adjust the message that will displayed
                Context context = getApplicationContext();
                String start_msg = getResources().getString(R.string.ok_order);
                util2.enano_display_message(start_msg, context);
                finish();
            } else {
                title = getResources().getString(R.string.menulist_p4_order);
                // For example "2" picks the no-network text, while "3" and any unlisted code fall
                // through to the default.
                switch (err_code) {
                    case 0:
                        message = getResources().getString(R.string.ok_order);
                        break;
                    case 1:
                        message = getResources().getString(R.string.error_no_record);
                        break;
                    case 2:
                        message = getResources().getString(R.string.error_no_network);
                        break;
                    default:
                        message = getResources().getString(R.string.error_response_incorrect);
                }
                new Kiss_Alert().showAlertDialog(P4_Order.this, title, message, 2);
            }
            return;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is made for each request and overwrites the field, so later dismiss
            // calls reach the current one.
            nDialog = new ProgressDialog(P4_Order.this);
            nDialog.setTitle(getString(R.string.menulist_p4_order));
            nDialog.setMessage(getString(R.string.label_send_progress));
            nDialog.setIndeterminate(false);
            // The user can close the dialog with Back. No cancel listener is set, so the task
            // keeps running.
            nDialog.setCancelable(true);
            nDialog.show();

        }

    }

}
