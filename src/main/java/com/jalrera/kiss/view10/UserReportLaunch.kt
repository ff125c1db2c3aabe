/*
 * Shows a menu of health-report buttons and opens a report screen for the chosen type. onCreate
 * sets the layout, installs the toolbar with an up arrow, keeps the screen on, and then wires the
 * buttons. Every click listener packs a UserReport.ReportType value into a Bundle under the key
 * "reportType" and starts an activity with FLAG_ACTIVITY_CLEAR_TOP. The two vaccine buttons open
 * User_Report_Vaccine, and the other buttons open User_Report_All. The layout must be set before
 * the buttons are looked up, so the order of steps in onCreate matters.
 */
package com.jalrera.kiss.view10

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import com.jalrera.kiss.view10.util.UserReport

class UserReportLaunch : AppCompatActivity() {
    /**
     * Tag for the verbose Log.v messages written by the click listeners.
     */
    private val TAG = "User_Report_Launch"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before userReportDisplayMenu, because every findViewById there searches
        // this layout; without it the lookups return null and setting a listener fails.
        setContentView(R.layout.user_report_launch)

        val toolbar : Toolbar = findViewById(R.id.toolbar_others)
        setSupportActionBar(toolbar)
        // Turns on the up arrow in the toolbar, which now acts as the action bar.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Replaces the default up arrow with a custom drawable; the null theme means the drawable
        // is loaded without theme attributes.
        supportActionBar?.setHomeAsUpIndicator(ResourcesCompat.getDrawable(resources, R.drawable.ic_action_name,null))

        // The screen stays on only while this activity's window is showing, and the flag is
        // dropped when the window goes away.
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        userReportDisplayMenu()
    }

    /**
     * Looks up the report buttons by id and attaches a click listener to each; the listeners
     * differ only in the ReportType sent and in the target activity.
     */
    private fun userReportDisplayMenu(){
        val generalButton = findViewById<Button>(R.id.generalhealth_button)
        val smokingButton = findViewById<Button>(R.id.smoking_button)
        val cardiacButton = findViewById<Button>(R.id.cardiachealth_button)
        val diabetesButton = findViewById<Button>(R.id.diabetes_button)
        val pregnancyButton = findViewById<Button>(R.id.pregnancy_button)
        val stressButton = findViewById<Button>(R.id.stress_button)
        val folateButton = findViewById<Button>(R.id.folate_button)
        val viralButton = findViewById<Button>(R.id.viral_button)
        val preVaccineButton = findViewById<Button>(R.id.pre_vaccine_button)
        val postVaccineButton = findViewById<Button>(R.id.post_vaccine_button)
        val beautyButton = findViewById<Button>(R.id.beauty_button)

        // For example, tapping the general button starts User_Report_All with reportType = General
        // in its extras.
        generalButton.setOnClickListener{
            Log.v(TAG,"general health button clicked")
            val intent = Intent(applicationContext, User_Report_All::class.java)
            val bundle = Bundle()
            // Enum values are Serializable, so the type travels by value in the extras and the
            // receiver reads it back by the same "reportType" key.
            bundle.putSerializable("reportType", UserReport.ReportType.General)
            intent.putExtras(bundle)
            // Assigning flags replaces any flags already set. CLEAR_TOP removes the activities
            // above an existing instance of the target in this task, so repeated taps don't keep
            // stacking report screens.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }

        smokingButton.setOnClickListener{
            val intent = Intent(applicationContext, User_Report_All::class.java)
            val bundle = Bundle()
            bundle.putSerializable("reportType", UserReport.ReportType.Smoking)
            intent.putExtras(bundle)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }

        cardiacButton.setOnClickListener{
            Log.v(TAG,"cardiac health button clicked")
            val intent = Intent(applicationContext, User_Report_All::class.java)
            val bundle = Bundle()
            bundle.putSerializable("reportType", UserReport.ReportType.Cardiac)
            intent.putExtras(bundle)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }

        diabetesButton.setOnClickListener{
            Log.v(TAG,"Diabetes health button clicked")
            val intent = Intent(applicationContext, User_Report_All::class.java)
            val bundle = Bundle()
            bundle.putSerializable("reportType", UserReport.ReportType.Diabetes)
            intent.putExtras(bundle)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }

        pregnancyButton.setOnClickListener{
            Log.v(TAG,"Pregnancy health button clicked")
            val intent = Intent(applicationContext, User_Report_All::class.java)
            val bundle = Bundle()
            bundle.putSerializable("reportType", UserReport.ReportType.Pregnancy)
            intent.putExtras(bundle)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }

        stressButton.setOnClickListener{
            Log.v(TAG,"Stress health button clicked")
            val intent = Intent(applicationContext, User_Report_All::class.java)
            val bundle = Bundle()
            bundle.putSerializable("reportType", UserReport.ReportType.Stress)
            intent.putExtras(bundle)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }

        folateButton.setOnClickListener{
            Log.v(TAG,"Stroke health button clicked")
            val intent = Intent(applicationContext, User_Report_All::class.java)
            val bundle = Bundle()
            bundle.putSerializable("reportType", UserReport.ReportType.Folate)
            intent.putExtras(bundle)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }

        viralButton.setOnClickListener{
            Log.v(TAG,"Viral health button clicked")
            val intent = Intent(applicationContext, User_Report_All::class.java)
            val bundle = Bundle()
            bundle.putSerializable("reportType", UserReport.ReportType.Viral)
            intent.putExtras(bundle)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }

        // The two vaccine types go to User_Report_Vaccine rather than User_Report_All, so the
        // ReportType sent must suit that screen.
        preVaccineButton.setOnClickListener{
            val intent = Intent(applicationContext, User_Report_Vaccine::class.java)
            val bundle = Bundle()
            bundle.putSerializable("reportType", UserReport.ReportType.PreVaccine)
            intent.putExtras(bundle)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }

        postVaccineButton.setOnClickListener{
            val intent = Intent(applicationContext, User_Report_Vaccine::class.java)
            val bundle = Bundle()
            bundle.putSerializable("reportType", UserReport.ReportType.PostVaccine)
            intent.putExtras(bundle)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }

        pregnancyButton.setOnClickListener{
            val intent = Intent(applicationContext, User_Report_All::class.java)
            val bundle = Bundle()
            bundle.putSerializable("reportType", UserReport.ReportType.Pregnancy)
            intent.putExtras(bundle)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }

        // Sends Beauty to the same general report screen used by most other types.
        beautyButton.setOnClickListener{
            val intent = Intent(applicationContext, User_Report_All::class.java)
            val bundle = Bundle()
            bundle.putSerializable("reportType", UserReport.ReportType.Beauty)
            intent.putExtras(bundle)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }
    }
}
