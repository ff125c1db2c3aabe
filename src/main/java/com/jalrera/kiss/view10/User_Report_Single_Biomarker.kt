/*
 * Shows the history of one biomarker across the reports held in User_Report_All.reports, as a bar
 * chart and as a nested list. onCreate reads the biomarker key and the report type from the intent
 * extras first, because displayDetails and the inner adapters all read those fields. The chart is
 * built synchronously, kept invisible, and shown only after a child coroutine has loaded the zone
 * colours from the biomarker database. The list uses an outer adapter with one row per matching
 * report (its date plus an inner list) and an inner adapter that renders exactly one item per
 * report: the range label, the value, the description and which card is emphasised.
 */
package com.jalrera.kiss.view10

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalrera.kiss.view10.util.BiomarkerInformation
import com.jalrera.kiss.view10.util.BiomarkerInformationLookup
import com.jalrera.kiss.view10.util.UserReport
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import java.util.LinkedList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class User_Report_Single_Biomarker : AppCompatActivity() {
    /**
     * Key passed to matchDesc, getBiomarkerGraphPercent, getIndexOfBiomarkerDescription and the
     * lookups; it must be set before any adapter is built, since the inner classes read it from
     * the activity. It falls back to "" when the extra is absent.
     */
    lateinit var biomarker: String
    private val TAG = "UR_Single_Biomarker"
    /**
     * Chooses the description text in displayDetails; defaults to General when the intent carries
     * no reportType extra.
     */
    lateinit var reportType: UserReport.ReportType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle: Bundle? = intent.extras
        if (bundle != null && intent.hasExtra("Biomarker")) {
            biomarker = "${bundle.getString("Biomarker")}"
        } else {
            biomarker = ""
            Log.v(TAG, "there was no bundle or biomarker was empty") }

        if (bundle != null && intent.hasExtra("reportType")) {
            // The cast throws if the extra holds a value of another type.
            reportType = bundle.getSerializable("reportType") as UserReport.ReportType
            Log.v(TAG, "The shown report is $reportType") }
        else{ reportType = UserReport.ReportType.General }

        // Must run before every findViewById below, otherwise those lookups find no views.
        setContentView(R.layout.user_report_single_biomarker)

        // Add toolbar to report page
        val toolbar: Toolbar = findViewById(R.id.toolbar_others)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(
                ResourcesCompat.getDrawable(
                    this@User_Report_Single_Biomarker.resources,
                    R.drawable.ic_action_name, null)) }


        // The adapter filters the reports once, at construction, so reports added later are not
        // shown until a new adapter is built.
        val biomarkerDetailsReports =BiomarkerReportAdapter(User_Report_All.reports)

        // Link values to recycler-list
        with(findViewById<RecyclerView>(R.id.recycler_view)) {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
            adapter = biomarkerDetailsReports }


        val titleText = findViewById<TextView>(R.id.biomarker_title)
        titleText.text =
            BiomarkerInformationLookup
                .getTranslatedNameLabel(applicationContext, biomarker)


        // Starts a coroutine on the main dispatcher; onCreate returns before its inner launch has
        // loaded the colours.
        displayDetails()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Makes the toolbar's up arrow act exactly like the back button.
        onBackPressed()
        return true
    }

    private fun displayDetails() = CoroutineScope(Dispatchers.Main).launch {
        val graph = findViewById<DetailBarChart>(R.id.barChart)
        // Hidden until the zone colours are applied near the end of the child coroutine, so the
        // chart never appears with default zone colours.
        graph.visibility = View.INVISIBLE

        val values = ArrayList<Entry>()
        var point = 1
        for (i in User_Report_All.reports.indices.reversed()) {
            if (User_Report_All.reports[i].matchDesc(biomarker)) {
                values.add(Entry(point++.toFloat(),
                    User_Report_All.reports[i].getBiomarkerGraphPercent(biomarker)))
            }
        }

        // One bar per matching report, walking the indices from last to first and numbering x from
        // 1. For example, with three reports where only indices 0 and 2 match, index 2 gets x=1
        // and index 0 gets x=2; y is the graph percent, read against the 0 to 100 axis set below.
        val barValues: MutableList<BarEntry> = ArrayList()
        point = 1
        for (i in User_Report_All.reports.indices.reversed()) {
            if (User_Report_All.reports[i].matchDesc(biomarker)) {
                barValues.add(BarEntry(point++.toFloat(),
                    User_Report_All.reports[i].getBiomarkerGraphPercent(biomarker))) }
        }

        val barD = BarDataSet(barValues,
            BiomarkerInformationLookup.getTranslatedNameLabel(applicationContext, biomarker))
        barD.setDrawValues(false)
        barD.color = ResourcesCompat.getColor(resources, R.color.kiss_dark_blue, null)

        val barData = BarData(barD)
        // Narrows the bars when there are fewer than five of them; with five or more, the
        // library's default width applies.
        if (barValues.size < 5) barData.barWidth = 0.2f

        graph.data = barData

        val yAxisLeft = graph.axisLeft
        val yAxisRight = graph.axisRight

        // Only the left axis is kept, because it carries the limit lines and the fixed range.
        yAxisRight.isEnabled = false
        yAxisLeft.setDrawAxisLine(false)
        yAxisLeft.setDrawGridLines(false)

        // Grey reference lines at 20 and 80 on the 0 to 100 percent scale. The low label is moved
        // to the right bottom of its line, while the high label keeps the library's default
        // position.
        val lowLevel = LimitLine(20f, resources.getString(R.string.label_user_report_low))
        val highLevel = LimitLine(80f, resources.getString(R.string.label_user_report_high))

        lowLevel.lineColor = Color.GRAY
        highLevel.lineColor = Color.GRAY

        lowLevel.labelPosition = LimitLine.LimitLabelPosition.RIGHT_BOTTOM

        yAxisLeft.addLimitLine(lowLevel)
        yAxisLeft.addLimitLine(highLevel)

        yAxisLeft.setDrawLabels(false)
        // The fixed bounds keep bar heights and limit lines comparable whatever values the data
        // holds.
        yAxisLeft.axisMaximum = 100f
        yAxisLeft.axisMinimum = 0f
        yAxisLeft.textColor = ResourcesCompat.getColor(
            resources, R.color.off_black, null)


        val xAxis = graph.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawLabels(false)
        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(false)

        graph.description.isEnabled = false

        val biomarkerDetailsReports =BiomarkerReportAdapter(User_Report_All.reports)

        // Link values to recycler-list
        with(findViewById<RecyclerView>(R.id.recycler_view)) {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
            adapter = biomarkerDetailsReports }

        // Load zone colours from the biomarker database, then show the chart
        launch {
            // If the instance or the DAO is null, the safe calls make biomarkerInfo null, and both
            // colours below fall back.
            val biomarkerInfo = BiomarkerInformation
                .getInstance(applicationContext)?.biomarkerDao()?.findByName(biomarker)
            Log.v(TAG, "biomarker is $biomarkerInfo")

            val colorHighString = biomarkerInfo?.highColor
            val colorLowString = biomarkerInfo?.lowColor

            // A null colour string, or one that Color.parseColor rejects with
            // IllegalArgumentException, yields the colorPrimaryTriadicRed resource. A string such
            // as "#FF0000" parses directly.
            var colorHigh: Int = if(colorHighString != null) {
                try { Color.parseColor(colorHighString) }
                catch (iae: IllegalArgumentException) {
                    ContextCompat.getColor(applicationContext, R.color.colorPrimaryTriadicRed)} }
            else { ContextCompat.getColor(applicationContext, R.color.colorPrimaryTriadicRed) }

            // Uses the same parse-or-fallback rule as the high colour and the same red fallback
            // resource, so a biomarker with no stored colours draws both zones in the same red.
            var colorLow: Int = if(colorLowString != null) {
                try { Color.parseColor(colorLowString) }
                catch (iae: IllegalArgumentException) {
                    ContextCompat.getColor(applicationContext, R.color.colorPrimaryTriadicRed) } }
            else { ContextCompat.getColor(applicationContext, R.color.colorPrimaryTriadicRed) }


            // The description depends on reportType, so it changes with the extra passed in
            // onCreate.
            findViewById<TextView>(R.id.biomarker_description).text =
                BiomarkerInformationLookup.getBiomarkerGenericDescription(
                    applicationContext,
                    biomarker,
                    BiomarkerInformationLookup.DescriptionType.DESCRIPTION,
                    reportType
                )

            // The safe zone colour always comes from the app resources; only the high and low zone
            // colours come from the database.
            graph.setSafeZoneColor(
                ResourcesCompat.getColor(resources, R.color.colorPrimaryTriadicGreen, null)
            )
            graph.setHighZoneColor(colorHigh)
            graph.setLowZoneColor(colorLow)

            // Shows, redraws and then animates the chart along Y over 800 milliseconds, once all
            // colours are set.
            graph.visibility = View.VISIBLE
            graph.invalidate()
            graph.animateY(800)
        }

        }

    /**
     * Outer list adapter. It keeps the matching reports in their original forward order, unlike
     * the chart, which numbers them from the end.
     */
    private inner class BiomarkerReportAdapter(userReportList: List<UserReport>) :
        RecyclerView.Adapter<BiomarkerReportViewHolder>() {

        /**
         * Filled only in init. LinkedList indexing in onBindViewHolder walks the list from one
         * end.
         */
        private var biomarkerReportList: MutableList<UserReport> = LinkedList()

        init {
            // For an empty input the range 0..-1 is empty, so the list stays empty and
            // getItemCount returns 0.
            for (i in 0..userReportList.size - 1) {
                if(userReportList[i].matchDesc(biomarker)){
                    biomarkerReportList.add(userReportList[i])
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BiomarkerReportViewHolder {
            val itemView = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.user_report_biomarker_category, parent, false)
            return BiomarkerReportViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BiomarkerReportViewHolder, position: Int) {
            val currentReport = biomarkerReportList[position]

            // Each bind creates a fresh single-item adapter for that row's report.
            holder.recycler.adapter = BiomarkerAdapter(currentReport)
            // The report's datetime is shown as stored, without formatting.
            holder.date.text = currentReport.datetime
        }

        override fun getItemCount(): Int {
            return biomarkerReportList.size
        }
    }

    private inner class BiomarkerReportViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * The layout manager is set once per holder in init, and only the adapter is swapped on
         * each bind.
         */
        val recycler: RecyclerView = itemView.findViewById(R.id.list)
        val date: TextView = itemView.findViewById(R.id.title)

        init {
            recycler.layoutManager = LinearLayoutManager(
                applicationContext, RecyclerView.VERTICAL, false)
        }
    }

    /**
     * Renders one biomarker result from one report; getItemCount is fixed at 1.
     */
    private inner class BiomarkerAdapter(private val userReport: UserReport) :
        RecyclerView.Adapter<BiomarkerViewHolder>() {

        override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int): BiomarkerViewHolder {
                return BiomarkerViewHolder(LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.user_report_biomarker_smiley, parent, false))
        }

        override fun onBindViewHolder(holder: BiomarkerViewHolder, position: Int) {
            // Every lookup below (range, value, description and warning) uses this same index
            // within the report.
            val biomarkerIndex = userReport.getIndexOfBiomarkerDescription(biomarker)

            // Smiley label
            when(userReport.getRange(biomarkerIndex)){
                BiomarkerInformationLookup.Range.NORMAL -> {
                    holder.goodDescriptionHighLow.text = getString(R.string.label_user_report_normal)
                    holder.badDescriptionHighLow.text = getString(R.string.label_user_report_normal)
                }
                BiomarkerInformationLookup.Range.SLIGHTLY_HIGH -> {
                    holder.goodDescriptionHighLow.text =
                        getString(R.string.label_user_report_slightly_high)
                    holder.badDescriptionHighLow.text =
                        getString(R.string.label_user_report_slightly_high)

                }
                BiomarkerInformationLookup.Range.HIGH -> {
                    holder.goodDescriptionHighLow.text =
                        getString(R.string.label_user_report_high)
                    holder.badDescriptionHighLow.text =
                        getString(R.string.label_user_report_high)
                }
                BiomarkerInformationLookup.Range.SLIGHTLY_LOW -> {
                    holder.goodDescriptionHighLow.text =
                        getString(R.string.label_user_report_slightly_low)
                    holder.badDescriptionHighLow.text =
                        getString(R.string.label_user_report_slightly_low)
                }
                BiomarkerInformationLookup.Range.LOW -> {
                    holder.goodDescriptionHighLow.text =
                        getString(R.string.label_user_report_low)
                    holder.badDescriptionHighLow.text =
                        getString(R.string.label_user_report_low)
                }
                else -> {Log.v(TAG, "no range returned")
                } }

            // Values for numbered labels
            holder.goodValue.text = userReport.getBiomarkerValueStringFloor(biomarkerIndex)
            // Both cards show the same floored value string, for the same reason as the labels.
            holder.badValue.text = userReport.getBiomarkerValueStringFloor(biomarkerIndex)

            // Description
            holder.biomarkerDescription.text = userReport.getTranslatedDesc(
                holder.biomarkerDescription.context,
                biomarkerIndex)

            // Warning
            when(userReport.getWarning(biomarkerIndex)){
                UserReport.Warning.GOOD -> {
                    holder.badDescriptionHighLow.visibility = View.INVISIBLE
                    holder.badValue.visibility = View.INVISIBLE
                    holder.badWarning.alpha = 0.2f
                }
                UserReport.Warning.BAD -> {
                    holder.goodDescriptionHighLow.visibility = View.INVISIBLE
                    holder.goodValue.visibility = View.INVISIBLE
                    holder.goodWarning.alpha = 0.2f
                }
                UserReport.Warning.WARNING -> {
                    holder.goodDescriptionHighLow.visibility = View.INVISIBLE
                    holder.goodValue.visibility = View.INVISIBLE
                    holder.goodWarning.alpha = 0.2f
                }
                else -> {}
            }
        }

        override fun getItemCount(): Int {
            return 1
        }
    }

    /**
     * The good and bad cards each pair a label with a value, and onBindViewHolder fills both and
     * then hides one pair according to the warning.
     */
    private inner class BiomarkerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var biomarkerDescription: TextView = itemView.findViewById(R.id.biomarker_description)
        val goodWarning: CardView = itemView.findViewById(R.id.biomarker_good_card)
        val badWarning: CardView = itemView.findViewById(R.id.biomarker_bad_card)
        val goodDescriptionHighLow: TextView = itemView.findViewById(R.id.biomarker_good_description)
        val goodValue: TextView = itemView.findViewById(R.id.biomarker_good_value)
        val badDescriptionHighLow: TextView = itemView.findViewById(R.id.biomarker_bad_description)
        val badValue: TextView = itemView.findViewById(R.id.biomarker_bad_value)
    }
}
