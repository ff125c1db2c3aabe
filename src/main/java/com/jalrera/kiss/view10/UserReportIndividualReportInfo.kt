/*
 * Shows a single stored user report: it reads the report index, report type and date from the
 * launching intent, then lists each entry of that report in a RecyclerView. The report itself
 * comes from the shared reports list in User_Report_All's companion, picked by the report number.
 * Session.open runs first, then the layout is set, the toolbar gets an up arrow, and
 * displayDetails fills the screen. CustomAdapter receives the chosen report and its type before it
 * is attached, so every row it binds uses that type.
 */
package com.jalrera.kiss.view10

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.jalrera.kiss.view10.User_Report_All.Companion.reports
import com.jalrera.kiss.view10.util.BiomarkerInformationLookup
import com.jalrera.kiss.view10.util.Session
import com.jalrera.kiss.view10.util.UserReport
import com.jalrera.kiss.view10.util.UserReport.ReportType

class UserReportIndividualReportInfo: AppCompatActivity() {

    private val TAG = "User_Report_Report_Info"
    var date = ""
    /**
     * Stays 0 when the intent carries no "Report Number", so the first report in the shared list
     * is shown.
     */
    private var reportNumber = 0
    lateinit var reportType: ReportType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Session.open(this)

        val bundle = intent.extras
        if (bundle != null && intent.hasExtra("Report Number")) {
            reportNumber = bundle.getInt("Report Number")
        } else {
            Log.v(TAG, "bundle was empty or report number was not in bundle")
        }
        if (bundle != null && intent.hasExtra("reportType") ) {
            // A missing extra falls back to General; if the extra holds a value of another type,
            // the cast throws at runtime.
            reportType = bundle.getSerializable("reportType") as ReportType
            Log.v(TAG, "The shown report is " + reportType)
        } else {
            reportType = ReportType.General
        }
        if (bundle != null && intent.hasExtra("Date")) {
            // Left as the empty string when no "Date" extra is passed, so the date field shows
            // nothing.
            date = bundle.getString("Date").toString()
        } else {
            Log.v(TAG, "bundle was empty or date was not in bundle")
        }
        // The layout must be set before any findViewById call, including the toolbar lookup and
        // everything in displayDetails.
        setContentView(R.layout.user_report_report_info)

        //Code to make this the default app bar for the activity
        val topToolBar = findViewById<View>(R.id.toolbar_others) as Toolbar
        setSupportActionBar(topToolBar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(
                    ContextCompat.getDrawable(
                            applicationContext,
                            R.drawable.ic_action_name
                    )
            )
        }

        displayDetails()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun displayDetails() {

        val dateTV = findViewById<TextView>(R.id.date)
        dateTV.text = date

        val recommendedActionTV = findViewById<TextView>(R.id.recommended_action)
        var descriptionValue = ""
        // reportNumber must be a valid index into the shared reports list, or this lookup throws;
        // the count found here also bounds the loop below.
        val numberOfReports = (reports[reportNumber]as UserReport).numberofReports
        if (numberOfReports > 0) {
            for (k in 0 until numberOfReports) {
                descriptionValue = reports[reportNumber].getDesc(k)
                BiomarkerInformationLookup.getBiomarkerGenericDescription(
                    applicationContext,
                    descriptionValue,
                    BiomarkerInformationLookup.DescriptionType.DESCRIPTION, reportType
                )
            }

        }


        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        val customAdapter = CustomAdapter(reports[reportNumber])
        // Set before the adapter is attached, so that each row is bound with the activity's type
        // rather than the adapter's Pregnancy default.
        customAdapter.reportType = reportType
        recyclerView.adapter = customAdapter
        val size = (reports[reportNumber] as UserReport).numberofReports
        Log.v(TAG, "number of reports is "+size)
    }

    class CustomAdapter(private val dataSet: UserReport) :
        RecyclerView.Adapter<CustomAdapter.ViewHolder>() {
        /**
         * Default only; displayDetails replaces it before the adapter is attached.
         */
        var reportType: ReportType = ReportType.Pregnancy

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.user_report_report_info_textrow, viewGroup, false)
            return ViewHolder(view)
        }

        override
        /**
         * position runs from 0 to numberofReports minus 1, and the same index selects both the
         * translated name and the description key. For example, a report with 3 entries binds rows
         * 0, 1 and 2.
         */
        fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            // Get element from your dataset at this position and replace the contents of the view with that element
            viewHolder.biomarkerName.text = dataSet.getTranslatedDesc(viewHolder.itemView.context, position)
            // Every row's description is looked up with the adapter's report type.
            viewHolder.biomarkerDescription.text = BiomarkerInformationLookup.getBiomarkerGenericDescription(viewHolder.itemView.context, dataSet.getDesc(position),
                BiomarkerInformationLookup.DescriptionType.DESCRIPTION, reportType)
        }

        /**
         * The row count equals the report's entry count; a report with zero entries gives an empty
         * list.
         */
        override fun getItemCount() = dataSet.numberofReports


        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val biomarkerDescription: TextView
            val biomarkerName: TextView

            /**
             * Each holder finds its two TextViews once, and they are reused whenever the row is
             * rebound.
             */
            init {
                biomarkerName = view.findViewById(R.id.biomarker_name)
                biomarkerDescription = view.findViewById(R.id.biomarker_description)
            }
        }
    }
}
