/*
 * Debug screen that lists five test actions, each list row mapped to an action code held in
 * listitem. A tap dispatches on that code to open another activity, pass two sample entries for
 * kt4messages.txt, send that file in the background, or start NFC tag communication. The NFC
 * action creates a CommunicationThread that reports back to a main-looper Handler and enables
 * foreground dispatch; after that, onNewIntent passes each discovered Tag to the thread. Tags that
 * arrive before the NFC action has been chosen are dropped. The options menu switches to the app's
 * other main screens.
 */
package com.jalrera.kiss.view10;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;
import com.jalrera.kiss.view10.util.util3;

//This activity is used to test/debug various things

public class Test_Main extends AppCompatActivity {

    /**
     * Maps a row position to an action code. onCreate fills indexes 0 to 4 with codes 1 to 5; the
     * rest stay 0 and match no case.
     */
    int[] listitem = new int[25];
    int numfile = 0;
    /**
     * Stays null until the NFC row is tapped, and onNewIntent checks for that before forwarding
     * tags.
     */
    CommunicationThread communicationThread;
    private static final String TAG = "dev-Test Main";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // permitAll turns off StrictMode's thread checks, so disk or network calls made later on
        // the main thread are not reported or penalised.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Log.v(TAG,"Test_Main called");

        //THIS CALLS THE XML IMAGE - AND CREATES AN APP ========================
        setContentView( R.layout.test_main);

        //SETUP OUR ACTION BAR "MENUS" =========================================
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        //=== END ACTION BAR SETUP ========================

        //SETUP MAIN ACTIVITY SCREEN - SETUP TEXT LABEL ITEMS DISPLAYED ON LISTVIEW MENU ============================================
        ListView listView = findViewById(R.id.list_view);

   //test code - test to see if kt4 test image is present
    String filename=Environment.getExternalStorageDirectory() + "/" + "KT4.jpg";
    Log.v(TAG,"KT4 filename="+filename);

    // Runs the color check on KT4.jpg on the main thread during onCreate and only logs the result.
    Log.v(TAG,"KT4 color=="+util2.enano_get_KT4_color(filename));

        String[] menulist = new String[5];



        // The setting is only read and logged; a missing value becomes "0" before logging, and
        // nothing below branches on it.
        String use_advanced = null;
        use_advanced = Session.Get_Value(Session.PREFERENCES.USE_ADVANCED);
        Log.v(TAG,"before");
        if (use_advanced == null) {use_advanced="0";}
        Log.v(TAG,"after check value");
        Log.v(TAG,"use advanced settings value="+use_advanced);
        Log.v(TAG,"value=0");




        //	  TEST_MAIN =========================

        menulist[0]  = getResources().getString(R.string.menulist_enano_launch);
        // Each menulist entry pairs with the code at the same index in listitem, so reordering one
        // array without the other changes which action a row runs.
        listitem[0] = 1;

        menulist[1]  = getResources().getString(R.string.menulist_kt4_test_image);
        listitem[1] = 2;

        menulist[2]  = getResources().getString(R.string.menulist_test_add_message);
        listitem[2] = 3;

        menulist[3]  = getResources().getString(R.string.menulist_test_send_message);
        listitem[3] = 4;

        menulist[4]  = getResources().getString(R.string.menulist_nano_nfc);
        listitem[4] = 5;




        //THIS SUPPLIES DATA TO THE LISTVIEW & ASOCIATES IT TO THE LISTVIEW
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item, menulist);
        // The adapter shows menulist in array order, so a row's position equals its index in both
        // arrays.
        listView.setAdapter(adapter);


        //THIS ATTACHES/CREATES A LISTENER THAT FUNCTION WHEN AN ITEM WITHIN THE LISTVIEW IS CLICKED
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Session.Get_Value(Session.PREFERENCES.MRN);
                // Switches on the code, not the row position, so rows can be reordered by editing
                // listitem alone.
                int resourcenum = listitem[position];
                switch (resourcenum) {
                    case 1: {
                        Intent intent=new Intent(getApplicationContext(),ENANO_Launch.class);
                        startActivity(intent);
                        break;
                    }

                    case 2: {
                        Intent intent = new Intent(getApplicationContext(), KT4_Test_Image.class);
                        startActivity(intent);
                        break;
                    }



                    case 3: {
                        String TAG="dev-Test Main";
                        //add 2 messages
                        Log.v(TAG, "Before add_message");
                        // Passes two fixed strings, each a timestamp and a number joined by a
                        // tilde, for kt4messages.txt, and logs each call's return value.
                        Log.v(TAG, "1 - add_message return=" + util3.enano_add_message("kt4messages.txt","2019-04-29 11:12:13~11.2"));
                        Log.v(TAG, "2 - add_message return=" + util3.enano_add_message("kt4messages.txt","2019-05-29 10:12:13~11.2"));

                        break;
                    }
                    case 4: {
                        String TAG="dev-Test Main";
                        Log.v(TAG, "Before send_message");
                        // Sends kt4messages.txt with the username and password stored in Session, off
                        // the UI thread as KT4_Main's upload does. The result is only logged.
                        AsyncTask.execute(() -> Log.v(TAG, "send_message return=" + util3.enano_send_message(
                                Session.Get_Value(Session.PREFERENCES.USERNAME),
                                Session.Get_Value(Session.PREFERENCES.PASSWORD),
                                "kt4messages.txt")));
                        break;
                    }
                    case 5: {
                        // The tag thread reports a Response, a string id, or null when the tag is lost
                        communicationThread = new CommunicationThread(new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(android.os.Message msg) {
                                util2.enano_display_message(msg.obj instanceof Integer ? getString((Integer) msg.obj)
                                        : msg.obj == null ? "Tag lost" : msg.obj.toString(), getApplicationContext());
                            }
                        });
                        communicationThread.start();
                        // Tags found while this screen is in front come back through onNewIntent
                        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(Test_Main.this);
                        if (nfcAdapter != null) {
                            // SINGLE_TOP makes the tag intent reach this running instance through
                            // onNewIntent instead of starting a new activity. FLAG_MUTABLE lets
                            // the system add the tag extras to the PendingIntent, and passing null
                            // filters and tech lists routes every tag here.
                            nfcAdapter.enableForegroundDispatch(Test_Main.this, PendingIntent.getActivity(Test_Main.this, 0,
                                    new Intent(Test_Main.this, Test_Main.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                                    PendingIntent.FLAG_MUTABLE), null, null);
                        }
                        break;
                    }

                }
            }
        });




    }

    /**
     * Receives foreground-dispatch intents for this instance because of the SINGLE_TOP flag set
     * when dispatch was enabled.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Hands a discovered tag to the tag thread
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // Intents without a tag are ignored, as are tags that arrive before the NFC row has
        // started a thread.
        if (tag != null && communicationThread != null) {
            // The Tag travels to the thread's own handler as the message obj, with what set to 0.
            communicationThread.getHandler().obtainMessage(0, tag).sendToTarget();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.menulist_emr_main:
                Intent intent3 = new Intent(this, EMR_Main.class);
                startActivity(intent3);
                return true;
            case R.id.menulist_kt4_main:
                Intent intent1 = new Intent(this, KT4_Main.class);
                startActivity(intent1);
                return true;
            case R.id.menulist_p4_main:
                Intent intent2 = new Intent(this, P4_Main.class);
                startActivity(intent2);
                return true;
            case R.id.menulist_sys_main:
                Intent intent4 = new Intent(this, SYS_Main.class);
                startActivity(intent4);
                return true;

            // CLEAR_TOP removes the activities above an existing ENANO_Launch in the task, and
            // finish() closes this screen as well.
            case R.id.menulist_enano_launch:
                Intent intent=new Intent(this,ENANO_Launch.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;

            case android.R.id.home:  // Respond to the action bar's Up/Home button
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }

        return true;
    }
}
