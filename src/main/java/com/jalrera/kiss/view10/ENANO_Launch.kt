/*
 * Serves as the launch screen. It opens the Session store, reads the saved user and patient
 * fields, starts SYS_Login when no username is stored, and makes sure a server URL is saved. Only
 * after that does it inflate the layout. eNANO_Display_Menu then shows whichever saved fields are
 * non-empty and wires the buttons to other screens, and eNano_Tutorial runs a two-step showcase
 * over the MRN field and the user report button. The toolbar menu opens the main screen of each
 * area.
 */
package com.jalrera.kiss.view10

import android.content.Intent
import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.jalrera.kiss.view10.util.Session
import com.jalrera.kiss.view10.util.UserReport
import com.jalrera.kiss.view10.util.util2

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig

class ENANO_Launch : AppCompatActivity() {

    /**
     * Log tag shared by every Log.v call in this activity, including those inside the click
     * listeners.
     */
    private val TAG: String = "ENANO Launch"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.v(TAG, "onCreated called")

        // Must run before any Get_Value or Put_Value call below, and before the helpers that read
        // Session again.
        Session.open(this)

        // These locals feed only the login check, the URL handling and the logging below;
        // eNANO_Display_Menu reads the same keys again for display.
        var url      = Session.Get_Value(Session.PREFERENCES.URL)
        var mrn      = Session.Get_Value(Session.PREFERENCES.MRN)
        var displayname = Session.Get_Value(Session.PREFERENCES.LAST_NAME)
        var sex      = Session.Get_Value(Session.PREFERENCES.SEX)
        var age      = Session.Get_Value(Session.PREFERENCES.AGE)
        var username = Session.Get_Value(Session.PREFERENCES.USERNAME)

        Log.v(TAG, "username=" + username)
        // An empty username starts SYS_Login on top of this activity, but onCreate does not return
        // here, so the launch screen is still built underneath.
        if (username == "") {
            var login_intent = Intent(this, SYS_Login::class.java)
            startActivity(login_intent)
        }

        // Fall back to the default server when no URL is stored
        if ((url == "0") || (url == "")) {
            Log.v(TAG,"URL was null during init so setting url to:" + url)
            // Both "0" and "" count as no URL. The default is saved and also copied into the local
            // url, so the staging check below sees the default rather than the empty value.
            Session.Put_Value(Session.PREFERENCES.URL, "www.wellness-portal.example/p4wellness")
            url = "www.wellness-portal.example/p4wellness"
        }

        // A stored staging address is replaced in Session by the default, but the local url keeps
        // the staging value. In that case the field-presence logging in the else branch is
        // skipped.
        if (url == "www.wellness-portal.example/p4wellness-staging") {
            Session.Put_Value(Session.PREFERENCES.URL, "www.wellness-portal.example/p4wellness")
        }
        else {
            Log.v(TAG, "url not null, URL=" + url)
            // For these fields only whether each one is non-empty is logged here, not the value
            // itself.
            Log.v(TAG, "mrn set=" + (mrn != ""))
            Log.v(TAG, "displayname set=" + (displayname != ""))
            Log.v(TAG, "sex set=" + (sex != ""))
            Log.v(TAG, "age set=" + (age != ""))
            Log.v(TAG, "username set=" + (username != ""))
        }

        // The layout has to be set before the two helper calls at the end, because they look views
        // up by id and the `as` casts would throw on a null result.
        setContentView(R.layout.enano_launch)
        setSupportActionBar(findViewById<View>(R.id.my_toolbar) as Toolbar)

        // keep screen on
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Replaces this thread's StrictMode policy with one that permits every operation, so disk
        // or network work on the UI thread is not flagged from here on.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        eNANO_Display_Menu()
        eNano_Tutorial()
    } // END onCreate()

    override fun onResume() {
        super.onResume()
    } // END onResume()


    // Inflate & Handle toolbar menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.toolbar_menu, menu)
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each matched item starts its screen with a plain intent and no flags. Ids that match no
        // branch still fall through to return true.
        val id = item.itemId

        when (id) {
            R.id.menulist_emr_main  ->  {var intent = Intent(this, EMR_Main::class.java)
                                        startActivity(intent) }

            R.id.menulist_kt4_main  ->  {var intent = Intent(this, KT4_Main::class.java)
                                        startActivity(intent) }

            R.id.menulist_p4_main   ->  {var intent = Intent(this, P4_Main::class.java)
                                        startActivity(intent) }

            R.id.menulist_sys_main  ->  {var intent = Intent(this, SYS_Main::class.java)
                                        startActivity(intent) }

            R.id.menulist_test_main ->  {var intent = Intent(this, Test_Main::class.java)
                                        startActivity(intent) }
        }

        return true
    } // END onOptionsItemSelected()

    /**
     * All four text fields and the food button start hidden. Each field is then made visible only
     * when its Session value is non-empty, so a new user sees only the buttons.
     */
    private fun eNANO_Display_Menu() {
        Log.v(TAG,"onPreExecute start")
        var display_txt_name   = findViewById<View>(R.id.txt_name) as TextView
        var display_txt_age    = findViewById<View>(R.id.txt_age) as TextView
        var display_txt_mrn    = findViewById<View>(R.id.txt_mrn) as TextView
        var display_txt_sex    = findViewById<View>(R.id.txt_sex) as TextView
        var kt4_button           = findViewById<View>(R.id.kt4_button) as Button
        var p4_button            = findViewById<View>(R.id.p4_button) as Button
        var food_button          = findViewById<View>(R.id.food_button) as Button
        var pdf_report_button     = findViewById<View>(R.id.pdf_report_button) as Button
        var user_report_button   = findViewById<View>(R.id.userreport_button) as Button
        var vaccine_button       = findViewById<View>(R.id.pre_vaccine_button) as Button
        var post_vaccine_button  = findViewById<View>(R.id.post_vaccine_button) as Button

        display_txt_name.setVisibility(View.GONE)
        display_txt_age.setVisibility(View.GONE)
        display_txt_mrn.setVisibility(View.GONE)
        display_txt_sex.setVisibility(View.GONE)
        food_button.setVisibility(View.GONE)

        // Check name
        var myname = Session.Get_Value(Session.PREFERENCES.LAST_NAME)
        Log.v(TAG, "Display name="+ myname)
        if (myname == "") {
            // text field ought to be hidden
            display_txt_name.setVisibility(View.GONE)
        }
        else {
            display_txt_name.setText(myname)
            display_txt_name.setVisibility(View.VISIBLE)
        }
        // This runs whatever the branch above did; when the name is empty the view gets empty text
        // but stays GONE.
        display_txt_name.setText(myname)


        // Check age
        var age = Session.Get_Value(Session.PREFERENCES.AGE)
        Log.v(TAG,"Age="+age)
        if (age == "") {
            display_txt_age.setVisibility(View.GONE)

        } else{
            display_txt_age.setText(age)
            display_txt_age.setVisibility(View.VISIBLE)
        }

        // Check mrn
        var mrn = Session.Get_Value(Session.PREFERENCES.MRN)
        Log.v(TAG,"mrn="+mrn)
        if (mrn == "") {
            display_txt_mrn.setVisibility(View.GONE)
        }
        else {
            display_txt_mrn.setText(mrn)
            display_txt_mrn.setVisibility(View.VISIBLE)
        }


        // Check sex
        var sex = Session.Get_Value(Session.PREFERENCES.SEX)
        Log.v(TAG,"sex="+sex)
        // "Decline to state" is handled exactly like an empty value. Any other value is passed
        // through util2.enano_get_sex_long, and its result is what gets displayed.
        if ((sex == "") || (sex == "Decline to state")) {
            display_txt_sex.setVisibility(View.GONE)
        }
        else {
            var sex_long = util2.enano_get_sex_long(sex, applicationContext)
            display_txt_sex.setText(sex_long)
            display_txt_sex.setVisibility(View.VISIBLE)
        }

        Log.v(TAG,"after image 4")

        //
        // Handle button presses
        //

        kt4_button.setOnClickListener {
            // applicationContext is used only to build the intent; startActivity is still called
            // on this activity.
            var myapp = applicationContext
            Log.v(TAG, "kt4 button clicked")

            var intent = Intent(myapp, Kiss_Latest_Old::class.java)
            // With CLEAR_TOP, if the target activity is already in the task, the activities above
            // it are finished and that instance is brought forward instead of a new one being
            // stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }


        p4_button.setOnClickListener {
            var myapp = applicationContext
            Log.v(TAG, "p4 button clicked")

            var intent = Intent(myapp, P4_Main::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }


        // This listener can only fire once food_button is made visible, and nothing in this class
        // does that.
        food_button.setOnClickListener {
            var myapp = applicationContext
            Log.v(TAG, "food button clicked")
            var intent = Intent(myapp, KT4_Main::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }

        // Show the report list
        pdf_report_button.setOnClickListener {
            var myapp = applicationContext
            Log.v(TAG, "passport button clicked")

            var intent = Intent(myapp, P4_List_Report::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }

        user_report_button.setOnClickListener {
            var myapp = applicationContext
            Log.v(TAG, "user report button clicked")

            var intent = Intent(myapp, UserReportLaunch::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }

        vaccine_button.setOnClickListener {
            var myapp = applicationContext
            Log.v(TAG, "user report button clicked")

            var intent = Intent(myapp, User_Report_Vaccine::class.java)
            // Both vaccine buttons open the same User_Report_Vaccine screen. The serializable
            // "reportType" extra, PreVaccine here, is what tells the two apart.
            var bundle = Bundle()
            bundle.putSerializable("reportType", UserReport.ReportType.PreVaccine)
            intent.putExtras(bundle)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }

        post_vaccine_button.setOnClickListener {
            var myapp = applicationContext
            Log.v(TAG, "user report button clicked")

            var intent = Intent(myapp, User_Report_Vaccine::class.java)
            var bundle = Bundle()
            // Same screen as the pre-vaccine button, but the extra is PostVaccine.
            bundle.putSerializable("reportType", UserReport.ReportType.PostVaccine)
            intent.putExtras(bundle)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
    } // END eNANO_Display_Menu()

    /**
     * The first showcase targets txt_mrn, which eNANO_Display_Menu leaves GONE whenever no MRN is
     * stored. For that reason this method must run after eNANO_Display_Menu, not before.
     */
    private fun eNano_Tutorial() {

        // Handle the tutorial
        val config = ShowcaseConfig()
        // 500 ms is the pause between one showcase view being dismissed and the next appearing.
        config.setDelay(500) // half second between each showcase view
        config.setRenderOverNavigationBar(true)

        // The string is the sequence id the showcase library uses to identify this tutorial;
        // changing it makes the library treat it as a different sequence.
        val sequence = MaterialShowcaseSequence(this, "eNano Tutorial")
        sequence.setConfig(config)

        // Each step is dismissed by a touch anywhere, which advances the sequence to the next
        // item.
        sequence.addSequenceItem(MaterialShowcaseView.Builder(this)
                .setContentText(getString(R.string.label_tutorial_mrn))
                .setDismissOnTouch(true)
                .setTarget(findViewById<View>(R.id.txt_mrn))
                .build())

        sequence.addSequenceItem(MaterialShowcaseView.Builder(this)
                .setContentText(getString(R.string.label_tutorial_userreport))
                .setDismissOnTouch(true)
                .setTarget(findViewById<View>(R.id.userreport_button))
                .build())


        // Nothing is shown until start() is called, after both items have been added.
        sequence.start()
    } //END eNano_Tutorial()


    // Opens SYS_Main from the SYS menu item
    fun goSYS(item: MenuItem): Boolean {
        // Has the (MenuItem): Boolean shape of a menu click handler. Unlike the SYS branch in
        // onOptionsItemSelected, it adds CLEAR_TOP when opening SYS_Main.
        val myapp = applicationContext

        Log.v(TAG, "sys button clicked " + item)
        var intent = Intent(myapp, SYS_Main::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)

        return true
    }



}
