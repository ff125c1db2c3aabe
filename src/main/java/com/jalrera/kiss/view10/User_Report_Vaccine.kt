/*
 * Shows one biomarker's lab results for a window of days before or after a vaccination date the
 * user picks, both as a list and as a bar chart. onCreate sets up the views and starts getReport,
 * which downloads and parses all reports on an IO coroutine into reports. Each date pick calls
 * setReport on the main thread. It waits for that download if reports is still unset, keeps the
 * reports inside the window, and rebuilds the list adapter and the chart data. Both coroutines
 * share job, so onDestroy cancels whatever is still running, and reportType, read once from the
 * launching intent, sets the window and the x positions.
 */
package com.jalrera.kiss.view10

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.ProgressBar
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
import com.jalrera.kiss.view10.util.Session
import com.jalrera.kiss.view10.util.UserReport
import com.jalrera.kiss.view10.util.util2
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.temporal.ChronoUnit
import java.util.Calendar
import java.util.LinkedList
import java.util.Locale

import kotlin.math.ceil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.SupervisorJob

class User_Report_Vaccine : AppCompatActivity() {
    private val TAG = "UR_Vaccine"
    /**
     * Assigned on an IO thread by getReport and read on the main thread by setReport, which checks
     * isInitialized and waits on a fresh download when it is still unset.
     */
    lateinit var reports : ArrayList<UserReport>
    val biomarker = "Neopterin"
    private lateinit var translatedBiomarker: String
    /**
     * Holds the biomarker's reports that fall inside the chosen window; setReport clears and
     * refills it on every call and then hands it to the list adapter.
     */
    private val vaccineReports = ArrayList<UserReport>()
    private lateinit var datePicker: DatePicker
    private lateinit var dateTitle: TextView
    private lateinit var chart: DetailBarChart
    /**
     * This is the same list object that the first data set in onCreate wraps; setReport clears and
     * refills it, then builds new data set objects around it.
     */
    private val barValues = ArrayList<BarEntry>()
    private lateinit var barDataSet: BarDataSet
    private lateinit var barData:BarData
    /**
     * Vaccine date. The picker listener sets it to midnight of the chosen day, and setReport
     * derives every window edge, axis label and bar position from it.
     */
    private var vaccineCalendar = Calendar.getInstance()
    /**
     * Stays PreVaccine when the intent has no reportType extra; only PreVaccine and PostVaccine
     * produce a window, axis labels and bars.
     */
    private var reportType = UserReport.ReportType.PreVaccine
    /**
     * Parent of both coroutine scopes; as a SupervisorJob, a failure in one child does not cancel
     * the other, while cancelling it stops both.
     */
    private val job: Job = SupervisorJob()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_report_vaccine_test)
        val bundle = intent.extras

        //check if there are arguments passed from a previous activity
        if (bundle != null && bundle.getSerializable("reportType") != null) {
            // The extra must hold a UserReport.ReportType for this cast to succeed.
            reportType = bundle.getSerializable("reportType") as UserReport.ReportType
            Log.v(TAG, "The shown report is $reportType")
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar_others)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(ResourcesCompat.getDrawable(resources, R.drawable.ic_action_name, null))
        }

        val titleView = findViewById<TextView>(R.id.biomarker_title)
        // The translated name is also used as the label of the data set that setReport builds.
        translatedBiomarker = BiomarkerInformationLookup.getTranslatedNameLabel(applicationContext, biomarker)
        titleView.text = translatedBiomarker
        titleView.visibility = View.GONE

        datePicker = findViewById(R.id.biomarker_datepicker)
        dateTitle = findViewById(R.id.biomarker_date_title)

        chart = findViewById(R.id.barChart)

        // Starts the download now so it can finish before the user picks a date; setReport handles
        // the case where it has not.
        getReport()

        val dateFormat = DateFormat.getDateInstance()
        dateFormat.format(vaccineCalendar.time)
        // On API 26 and up the listener is attached on its own and the picker keeps its default
        // date; older versions attach it through init, which also seeds the picker with
        // vaccineCalendar's date, today on first open. In both branches a pick stores the day at
        // 00:00:00, hides the picker, writes the date into the title and rebuilds everything
        // through setReport.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            datePicker.setOnDateChangedListener { view, year, month, dayOfMonth ->
                vaccineCalendar.set(year, month, dayOfMonth, 0, 0, 0)
                view.visibility = View.GONE
                val date = dateFormat.format(vaccineCalendar.time)
                val placeholderString = getString(R.string.label_user_report_date_of_vaccine_placeholder)
                dateTitle.text = String.format(placeholderString, date)
                setReport()
            }
        } else {
            datePicker.init(vaccineCalendar[Calendar.YEAR], vaccineCalendar[Calendar.MONTH], vaccineCalendar[Calendar.DATE]){ view, year, month, dayOfMonth ->

                vaccineCalendar.set(year, month, dayOfMonth, 0, 0, 0)
                view.visibility = View.GONE
                val date = dateFormat.format(vaccineCalendar.time)
                val placeholderString = getString(R.string.label_user_report_date_of_vaccine_placeholder)
                dateTitle.text = String.format(placeholderString, date)
                setReport()
            }
        }

        // Tapping the date title toggles the picker, and picking a date hides it again.
        dateTitle.setOnClickListener {
            if (datePicker.visibility == View.VISIBLE) {
                datePicker.visibility = View.GONE
            } else {
                datePicker.visibility = View.VISIBLE
            }
        }

        // Placeholder data set around the still empty barValues; setReport replaces it with one
        // labelled by the translated name.
        barDataSet = BarDataSet(barValues, biomarker)
        barDataSet.setDrawValues(false)
        barDataSet.color = ResourcesCompat.getColor(resources, R.color.kiss_dark_blue, null)
        barData= BarData(barDataSet)
        chart.data = barData

        val xAxis = chart.xAxis
        xAxis.setDrawLabels(false)
        xAxis.setDrawGridLines(false)
        val yAxisLeft = chart.axisLeft
        val yAxisRight = chart.axisRight
        yAxisRight.isEnabled = false
        yAxisLeft.setDrawAxisLine(false)
        yAxisLeft.setDrawGridLines(false)
        // Reference lines at 20 and 80 on a left axis that is fixed to 0..100 below and has its
        // labels hidden.
        val lowline = LimitLine(20f, "Low")
        val highline = LimitLine(80f, "High")
        lowline.lineColor = Color.GRAY
        highline.lineColor = Color.GRAY

        yAxisLeft.addLimitLine(lowline)
        yAxisLeft.addLimitLine(highline)
        yAxisLeft.setDrawLabels(false)
        yAxisLeft.axisMaximum = 100f
        yAxisLeft.axisMinimum = 0f
        yAxisLeft.textColor = ResourcesCompat.getColor(resources, R.color.off_black, null)
        chart.description.isEnabled = false
        chart.invalidate()
        // The chart stays hidden until the first date pick, when setReport makes it visible.
        chart.visibility = View.GONE
    }

    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }

    /**
     * Returns the Job so setReport can join it. Host and credentials come from Session, and the
     * "p4_get_all" response is always parsed with ReportType.Viral, whatever reportType is;
     * filtering by biomarker and date happens later in setReport.
     */
    private fun getReport() = CoroutineScope(Dispatchers.IO + job).launch {
        Log.v(TAG,"get report launched")
        val ip = Session.Get_Value(Session.PREFERENCES.URL)
        val username = Session.Get_Value(Session.PREFERENCES.USERNAME)

        val password = Session.Get_Value(Session.PREFERENCES.PASSWORD)
        val url = "https://$ip/u-emr/emr-command.php"

        val data = util2.enano_execute_cmd(url, "p4_get_all", username, password, applicationContext)
        reports = BiomarkerInformationLookup.parseDataAll(data, UserReport.ReportType.Viral)
    }

    /**
     * Runs on the main thread because it touches views; its only suspension is the join on a
     * download, which does not block the UI. Window edges are three days before and eight days
     * after the vaccine date: a vaccine on the 10th at midnight gives the 7th and the 18th at
     * midnight.
     */
    private fun setReport() = CoroutineScope(Dispatchers.Main + job).launch {
        chart.visibility = View.VISIBLE

        val baseVaccine =  Calendar.getInstance()
        val endVaccine = Calendar.getInstance()
        baseVaccine.time = vaccineCalendar.time
        endVaccine.time = vaccineCalendar.time
        baseVaccine.add(Calendar.DATE, -3)
        endVaccine.add(Calendar.DATE, 8)

        // Walks day by day to build the x-axis labels, whose list index is the x position a bar
        // for that day gets.
        val calendarBar =  Calendar.getInstance()
        calendarBar.time = vaccineCalendar.time
        val xLabels = ArrayList<String>()
        val simpleDate = SimpleDateFormat("MMM dd", Locale.US)


        // PreVaccine labels at indices 0..3 are the vaccine date minus 4, 3, 2 and 1 days; a
        // vaccine on Mar 10 gives Mar 06, Mar 07, Mar 08, Mar 09, always with US month names.
        if (reportType == UserReport.ReportType.PreVaccine) {
            calendarBar.add(Calendar.DATE,-4)
            xLabels.add(simpleDate.format(calendarBar.time))
            calendarBar.add(Calendar.DATE,1)
            xLabels.add(simpleDate.format(calendarBar.time))
            calendarBar.add(Calendar.DATE,1)
            xLabels.add(simpleDate.format(calendarBar.time))
            calendarBar.add(Calendar.DATE,1)
            xLabels.add(simpleDate.format(calendarBar.time))
            val xAxisFormatter = IndexAxisValueFormatter(xLabels)
            chart.xAxis.valueFormatter = xAxisFormatter
            chart.xAxis.setDrawLabels(true)
            chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        }

        // PostVaccine labels at indices 0..8 run from the day before the vaccine to seven days
        // after, so index 1 is the vaccine day itself.
        if (reportType == UserReport.ReportType.PostVaccine) {
            calendarBar.add(Calendar.DATE,-1)
            xLabels.add(simpleDate.format(calendarBar.time))
            calendarBar.add(Calendar.DATE,1)
            xLabels.add(simpleDate.format(calendarBar.time))
            calendarBar.add(Calendar.DATE,1)
            xLabels.add(simpleDate.format(calendarBar.time))
            calendarBar.add(Calendar.DATE,1)
            xLabels.add(simpleDate.format(calendarBar.time))
            calendarBar.add(Calendar.DATE,1)
            xLabels.add(simpleDate.format(calendarBar.time))
            calendarBar.add(Calendar.DATE,1)
            xLabels.add(simpleDate.format(calendarBar.time))
            calendarBar.add(Calendar.DATE,1)
            xLabels.add(simpleDate.format(calendarBar.time))
            calendarBar.add(Calendar.DATE,1)
            xLabels.add(simpleDate.format(calendarBar.time))
            calendarBar.add(Calendar.DATE,1)
            xLabels.add(simpleDate.format(calendarBar.time))

            val xAxisFormatter = IndexAxisValueFormatter(xLabels)
            chart.xAxis.valueFormatter = xAxisFormatter
            chart.xAxis.setDrawLabels(true)
            chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        }

        val baseline = vaccineCalendar.time
        val baseDate = baseVaccine.time
        val endDate = endVaccine.time

        // The progress bar covers only the wait for a download; when reports is already set it is
        // hidden again at once.
        val bar = findViewById<ProgressBar>(R.id.progress_bar)
        bar.visibility = View.VISIBLE
        // If onCreate's download has not yet assigned reports, a second download is started and
        // awaited.
        if (!this@User_Report_Vaccine::reports.isInitialized) {
            getReport().join()
        }
        vaccineReports.clear()
        bar.visibility = View.GONE
        when (reportType) {
            // Keeps matching reports strictly between three days before the vaccine date and its
            // midnight; a report exactly on either edge is dropped.
            UserReport.ReportType.PreVaccine -> {
                for (report in reports) {
                    if (report.matchDesc(biomarker) && report.dateInstant.before(baseline) &&
                        report.dateInstant.after(baseDate)) {
                        vaccineReports.add(report)
                        continue
                    }
                    Log.v(TAG, "it doesn't match" + report.dateInstant)
                }
            }

            // Keeps matching reports strictly after the vaccine date's midnight and before
            // midnight eight days later.
            UserReport.ReportType.PostVaccine -> {
                for (report in reports) {
                    if (report.matchDesc(biomarker) && report.dateInstant.before(endDate) &&
                        report.dateInstant.after(baseline)) {
                        vaccineReports.add(report)
                        continue
                    }
                    Log.v(TAG, "it doesn't match" + report.dateInstant)
                }
            }

            else -> {
                // Any other reportType leaves vaccineReports empty, so both the list and the chart
                // come out empty.
                Log.v(
                    TAG,
                    "the report type was neither pre vaccine or post vaccine. It was $reportType"
                )
            }
        }
        // A new adapter is built on every pick, and its init filters the reports by biomarker
        // again.
        val adapter = BiomarkerReportAdapter(vaccineReports)
        val mRecyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.adapter = adapter

        var reportX = 0f
        barValues.clear()
        var prevDate = "blah"
        var counter = 0
        // Walks the reports from last to first. A report counts as same-day only when its date
        // string equals the one just before it in this order, so same-day reports are detected
        // only when they are adjacent.
        for (i in vaccineReports.indices.reversed()) {
            if (vaccineReports[i].matchDesc(biomarker)) {
                if (vaccineReports[i].getDate() == prevDate) {
                    Log.v(TAG, "at least 2 reports have the same date")
                    // Same-day reports move 0.3 to the right while they stay below the next whole
                    // x. A first bar at 2 goes to 2.3, then 2.6, then 2.9, and a fourth stays at
                    // 2.9 because 3.2 is not below ceil(2.9001) = 3. The 0.0001 nudge makes
                    // ceil(2.0001) = 3 rather than 2, so the first shift can happen.
                    val nextX = reportX + .3f
                    val nudgedX = reportX + .0001f
                    if (nextX<ceil(nudgedX)) {
                        reportX += .3f
                    }
                } else {
                    prevDate = vaccineReports[i].getDate()
                    // A new date's x is the number of whole 24-hour periods between report and
                    // vaccine, truncated and offset to match the label indices. For PreVaccine, a
                    // report at noon two days before a midnight vaccine is 36 hours away, or 1
                    // whole day, so x = 3 - 1 = 2, the "minus 2 days" label. For PostVaccine, a
                    // report at noon on the vaccine day is 0 days, so x = 1.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        if (reportType == UserReport.ReportType.PreVaccine) {
                            reportX =
                                3f - ChronoUnit.DAYS.between(vaccineReports[i].dateInstant.toInstant(),
                                    vaccineCalendar.toInstant())
                        }
                        else {
                            reportX = 1f +
                                ChronoUnit.DAYS.between(vaccineCalendar.toInstant(),
                                    vaccineReports[i].dateInstant.toInstant())
                        }

                    } else {
                        // whole days between the report and the vaccine date
                        if (reportType == UserReport.ReportType.PreVaccine) {
                            // Long division of the millisecond gap by 86,400,000 truncates toward
                            // zero, so the earlier report's -36 hours gives -1 and x = 2, the same
                            // as the ChronoUnit branch.
                            reportX = (vaccineReports[i].dateInstant.time -
                                vaccineCalendar.timeInMillis) / (1000 * 60 * 60 * 24) + 3f
                        }
                        else {
                            reportX = (vaccineReports[i].dateInstant.time -
                                vaccineCalendar.timeInMillis) / (1000 * 60 * 60 * 24) + 1f
                        }
                    }
                    // Counts distinct dates only; same-day reports do not increase it.
                    counter++
                }
                // Bar height is the report's graph percent, drawn against the left axis fixed to
                // 0..100 in onCreate.
                val value = vaccineReports[i].getBiomarkerGraphPercent(biomarker)
                barValues.add(BarEntry(reportX, value))
                Log.v(TAG, "the bar values are $barValues")
            }
        }
        Log.v(TAG,"the number of days is $counter")


        // The 0.6 to 3.6 range shows indices 1..3 (the three days before the vaccine) and leaves
        // index 0 off screen. The PostVaccine range 0.6 to 8.6 shows indices 1..8.
        if (reportType == UserReport.ReportType.PreVaccine) {
            chart.xAxis.setLabelCount(3)
            chart.xAxis.axisMinimum = .6f
            chart.xAxis.axisMaximum = 3.6f
        }
        if (reportType == UserReport.ReportType.PostVaccine) {
            chart.xAxis.setLabelCount(8)
            chart.xAxis.axisMinimum = .6f
            chart.xAxis.axisMaximum = 8.6f
        }

        // A fresh data set and data object wrap the refilled barValues. A bar width of 0.25,
        // narrower than the 0.3 same-day step, keeps the shifted bars apart.
        barDataSet = BarDataSet(barValues, translatedBiomarker)
        barDataSet.setDrawValues(false)
        barDataSet.color = ResourcesCompat.getColor(resources, R.color.kiss_dark_blue, null)
        barDataSet.notifyDataSetChanged()
        barData = BarData(barDataSet)
        barData.setBarWidth(0.25f)
        barData.notifyDataChanged()
        chart.data = barData
        chart.notifyDataSetChanged()

        // Zone colors come from the stored record for the biomarker; the instance, the dao and the
        // record may each be null, and the safe calls then leave both color strings null.
        val biomarkerInfoObject =
            BiomarkerInformation.getInstance(applicationContext)?.biomarkerDao()
                ?.findByName(biomarker)
        Log.v(TAG, "biomarker is $biomarkerInfoObject")
        val highInfo: String? = biomarkerInfoObject?.highColor
        val lowInfo: String? = biomarkerInfoObject?.lowColor

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. A missing
        // or unparsable value falls back to colorPrimaryTriadicRed, and the low color below uses
        // the same fallback.
        val highColor: Int = if (highInfo != null) {
            try {
                Color.parseColor(highInfo)
            } catch (e: IllegalArgumentException) {
                ContextCompat.getColor(
                    applicationContext,
                    R.color.colorPrimaryTriadicRed
                )
            }
        } else {
            ContextCompat.getColor(
                applicationContext,
                R.color.colorPrimaryTriadicRed
            )
        }

        val lowColor: Int = if (lowInfo != null) {
            try {
                Color.parseColor(lowInfo)
            } catch (e: IllegalArgumentException) {
                ContextCompat.getColor(
                    applicationContext,
                    R.color.colorPrimaryTriadicRed
                )
            }
        } else {
            ContextCompat.getColor(
                applicationContext,
                R.color.colorPrimaryTriadicRed
            )
        }

        val descriptionView = findViewById<TextView>(R.id.biomarker_description)
        // Which description is shown depends on reportType.
        descriptionView.text = BiomarkerInformationLookup.getBiomarkerGenericDescription(
            applicationContext, biomarker, BiomarkerInformationLookup.DescriptionType.DESCRIPTION, reportType)
        descriptionView.visibility = View.VISIBLE

        // The zone colors are handed to the chart after its data is replaced, and invalidate then
        // redraws it.
        chart.setHighZoneColor(highColor)
        chart.setLowZoneColor(lowColor)
        chart.setSafeZoneColor(ResourcesCompat.getColor(resources, R.color.colorPrimaryTriadicGreen, null))
        chart.notifyDataSetChanged()
        chart.invalidate()

    }

    /**
     * Outer list with one row per report, showing its datetime as the title above a nested list
     * filled by BiomarkerAdapter. The init block copies only the reports that match the biomarker
     * into its own list, so later changes to the passed list do not reach it.
     */
    private inner class BiomarkerReportAdapter(userReportList: List<UserReport>) :
        RecyclerView.Adapter<BiomarkerReportViewHolder>() {
        private val biomarkerReportList: MutableList<UserReport> = LinkedList()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BiomarkerReportViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.user_report_biomarker_category,
                    parent, false)
            return BiomarkerReportViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BiomarkerReportViewHolder, position: Int) {
            val userReport = biomarkerReportList[position]

            val adapter = BiomarkerAdapter(userReport)
            holder.recycler.adapter = adapter

            holder.date.text = userReport.datetime
        }

        override fun getItemCount(): Int {
            return biomarkerReportList.size
        }

        init {
            biomarkerReportList.clear()
            for (i in userReportList.indices) {
                if (userReportList[i].matchDesc(biomarker)) {
                    biomarkerReportList.add(userReportList[i])
                }
            }
        }
    }

    private inner class BiomarkerReportViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val recycler: RecyclerView = itemView.findViewById(R.id.list)
        val date: TextView = itemView.findViewById(R.id.title)

        init {
            // Each row's nested list gets its own vertical layout manager once, when the holder is
            // created.
            recycler.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
        }
    }

    /**
     * Always exactly one item: this report's result for the biomarker, shown across a good card
     * and a bad card.
     */
    private inner class BiomarkerAdapter(private val userReport: UserReport) :
        RecyclerView.Adapter<BiomarkerViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BiomarkerViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.user_report_biomarker_smiley,
                    parent, false)
            return BiomarkerViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BiomarkerViewHolder, position: Int) {
            // The index is looked up once and reused for the range, the value and the warning.
            val indexofBiomarker = userReport.getIndexOfBiomarkerDescription(biomarker)
            val biomarkerRange = userReport.getRange(indexofBiomarker)
            // The same range label is written to both cards, and the warning step below decides
            // which half stays visible. A range not listed here leaves the texts as the layout set
            // them.
            when (biomarkerRange) {
                BiomarkerInformationLookup.Range.NORMAL -> {
                    holder.goodDescriptionHighLow.text = getString(R.string.label_user_report_normal)
                    holder.badDescriptionHighLow.text = getString(R.string.label_user_report_normal)
                }

                BiomarkerInformationLookup.Range.SLIGHTLY_HIGH -> {
                    holder.goodDescriptionHighLow.text = getString(R.string.label_user_report_slightly_high)
                    holder.badDescriptionHighLow.text = getString(R.string.label_user_report_slightly_high)
                }

                BiomarkerInformationLookup.Range.HIGH -> {
                    holder.goodDescriptionHighLow.text = getString(R.string.label_user_report_high)
                    holder.badDescriptionHighLow.text = getString(R.string.label_user_report_high)
                }

                BiomarkerInformationLookup.Range.SLIGHTLY_LOW -> {
                    holder.goodDescriptionHighLow.text = getString(R.string.label_user_report_slightly_low)
                    holder.badDescriptionHighLow.text = getString(R.string.label_user_report_slightly_low)
                }

                BiomarkerInformationLookup.Range.LOW -> {
                    holder.goodDescriptionHighLow.text = getString(R.string.label_user_report_low)
                    holder.badDescriptionHighLow.text = getString(R.string.label_user_report_low)
                }

                else -> {
                    Log.v(TAG, "no range returned")
                }
            }

            // Both value fields get the same text, for the same reason as the range labels.
            holder.goodValue.text = userReport.getBiomarkerValueStringFloor(indexofBiomarker)
            holder.badValue.text = userReport.getBiomarkerValueStringFloor(indexofBiomarker)
            holder.biomarkerDescription.text = translatedBiomarker

            // GOOD hides the bad card's text and value and dims that card to 20% alpha; BAD and
            // WARNING do the same to the good card. Any other warning leaves both halves visible.
            when (userReport.getWarning(indexofBiomarker)) {
                UserReport.Warning.GOOD -> {
                    holder.badDescriptionHighLow.visibility = View.INVISIBLE
                    holder.badValue.visibility = View.INVISIBLE
                    holder.badWarning.alpha = .2f
                }

                UserReport.Warning.BAD -> {
                    holder.goodDescriptionHighLow.visibility = View.INVISIBLE
                    holder.goodValue.visibility = View.INVISIBLE
                    holder.goodWarning.alpha = .2f
                }

                UserReport.Warning.WARNING -> {
                    holder.goodDescriptionHighLow.visibility = View.INVISIBLE
                    holder.goodValue.visibility = View.INVISIBLE
                    holder.goodWarning.alpha = .2f
                }

                else -> {}
            }
        }

        override fun getItemCount(): Int {
            return 1
        }
    }

    /**
     * Views of one user_report_biomarker_smiley item: a good card and a bad card, each with its
     * own range text and value, plus the shared biomarker name.
     */
    private inner class BiomarkerViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var biomarkerDescription: TextView = itemView.findViewById(R.id.biomarker_description)
        val goodWarning: CardView =
            itemView.findViewById(R.id.biomarker_good_card)
        val badWarning: CardView =
            itemView.findViewById(R.id.biomarker_bad_card)
        val goodDescriptionHighLow: TextView =
            itemView.findViewById(R.id.biomarker_good_description)
        val goodValue: TextView =
            itemView.findViewById(R.id.biomarker_good_value)
        val badDescriptionHighLow: TextView =
            itemView.findViewById(R.id.biomarker_bad_description)
        val badValue: TextView =
            itemView.findViewById(R.id.biomarker_bad_value)

    }
}
