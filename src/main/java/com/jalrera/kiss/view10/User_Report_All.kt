/*
 * Shows a summary screen of biomarker reports, with a list of report cards, recommended-action
 * text and a line chart of biomarker trends. onCreate styles the chart and then starts
 * displayResults. That method's coroutine reads the stored login and URL, checks the network and
 * runs a remote command on a background dispatcher, all to produce one message string. Back on the
 * main thread, parseDataAll turns that string into a UserReport list. The list is stored in the
 * companion object and feeds the nested RecyclerView adapters, the action text and setData.
 * onDestroy cancels the job, and the menu handlers each start another screen.
 */
package com.jalrera.kiss.view10

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.app.NavUtils
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalrera.kiss.view10.util.BiomarkerInformationLookup.Range
import com.jalrera.kiss.view10.util.BiomarkerInformationLookup.getBiomarkerRangeDescription
import com.jalrera.kiss.view10.util.BiomarkerInformationLookup.parseDataAll
import com.jalrera.kiss.view10.util.Session
import com.jalrera.kiss.view10.util.Session.Get_Value
import com.jalrera.kiss.view10.util.Session.PREFERENCES
import com.jalrera.kiss.view10.util.Session.Put_Value
import com.jalrera.kiss.view10.util.UserReport
import com.jalrera.kiss.view10.util.UserReport.ReportType
import com.jalrera.kiss.view10.util.UserReport.Warning
import com.jalrera.kiss.view10.util.util2.enano_execute_cmd
import com.jalrera.kiss.view10.util.util3.enano_check_all_network
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class User_Report_All : AppCompatActivity() {
    val TAG: String = "User_Report_All"

    /**
     * Hidden in onCreate; its click listener is only attached once displayResults has finished
     * loading.
     */
    private lateinit var viewMoreButton: Button
    private lateinit var chart: DetailLineChart
    /**
     * Holds the coroutine returned by displayResults so onDestroy can cancel it.
     */
    private var displayJob: Job? = null

    /**
     * These are shared statically rather than per instance. displayResults assigns both, and the
     * adapters' click listeners read reportType to pass it on. Being lateinit, reading either
     * before displayResults assigns it throws UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var reports : ArrayList<UserReport>
        lateinit var reportType : ReportType
    }

    @SuppressLint("ResourceType")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both branches call Session.open(this), so the session is opened on every create,
        // including recreation from saved state.
        if (savedInstanceState == null) {
            Session.open(this)
        } else {
            Session.open(this)
        }
        this.setContentView(R.layout.user_report)
        val toolbar  = findViewById<Toolbar>(R.id.toolbar_others)
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        ab?.setHomeAsUpIndicator(ResourcesCompat.getDrawable(resources,R.drawable.ic_action_name,null))

        viewMoreButton = findViewById(R.id.btn_viewmore)
        viewMoreButton.visibility = View.GONE

        chart = findViewById(R.id.chart1)
        chart.description.isEnabled = false
        chart.setDrawGridBackground(false)
        chart.setPadding(0, 0, 0, 30)

        val xAxis = chart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        // The x values are plain indexes assigned in setData, so their labels carry no meaning and
        // are hidden.
        xAxis.setDrawLabels(false)

        xAxis.setDrawGridLines(false)

        val leftAxis = chart.axisLeft
        val rightAxis = chart.axisRight

        rightAxis.isEnabled = false

        leftAxis.setDrawAxisLine(false)
        leftAxis.setDrawGridLines(false)
        // The left axis is fixed from 0 to 100 further down, so these lines sit at 20% and 80% of
        // the chart height. The values setData plots from getBiomarkerGraphPercent share this
        // scale.
        val limit1 = LimitLine(20f, "Low")
        val limit2 = LimitLine(80f, "High")
        limit1.labelPosition = LimitLine.LimitLabelPosition.RIGHT_BOTTOM
        limit1.lineColor = Color.GRAY
        limit2.lineColor = Color.GRAY
        leftAxis.addLimitLine(limit1)
        leftAxis.addLimitLine(limit2)
        leftAxis.setDrawLabels(false)
        leftAxis.axisMaximum = 100f
        leftAxis.axisMinimum = 0f
        leftAxis.textColor = ResourcesCompat.getColor(resources, R.color.off_black,null)
        chart.animateX(1500)


        // Returns at once with a Job; the views are filled in later, when the coroutine resumes on
        // the main thread.
        displayJob = displayResults()
    }

    override fun onDestroy() {
        // The coroutine runs in a standalone CoroutineScope that is not tied to the activity
        // lifecycle. This cancel is the only thing that stops it from touching views after the
        // activity is destroyed.
        displayJob?.cancel()
        super.onDestroy()
    }

    /**
     * Each go* handler starts one screen with FLAG_ACTIVITY_CLEAR_TOP. If that activity is already
     * in the task, the activities above it are cleared rather than a second copy being stacked.
     * The Boolean versions return true to mark the item as handled.
     */
    fun goHelp(item: MenuItem?): Boolean {
        android.util.Log.v(TAG, "help button clicked $item")
        val help_intent = Intent(applicationContext, Kiss_Help::class.java)
        help_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(help_intent)
        return true
    }

    fun goRegister(item: MenuItem) {
        android.util.Log.v(TAG, "register test button clicked $item")
        val register_intent = Intent(applicationContext, P4_Register::class.java)
        register_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(register_intent)
    }

    fun goAddVital(item: MenuItem) {
        android.util.Log.v(TAG, "add vital button clicked $item")
        val add_intent = Intent(applicationContext, P4_Add_Vital::class.java)
        add_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(add_intent)
    }

    fun goListVital(item: MenuItem?): Boolean {
        android.util.Log.v(TAG, "list vital button clicked $item")
        val list_intent = Intent(applicationContext, P4_List_Vital::class.java)
        list_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(list_intent)
        return true
    }

    fun goLatestP4(item: MenuItem) {
        android.util.Log.v(TAG, "latest p4 button clicked$item")
        val latest_intent = Intent(applicationContext, P4_Latest::class.java)
        latest_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(latest_intent)
    }

    fun goListRecord(item: MenuItem) {
        android.util.Log.v(TAG, "list record button clicked$item")
        val list_intent = Intent(applicationContext, P4_List_Record::class.java)
        list_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(list_intent)
    }

    fun goListReport(item: MenuItem?): Boolean {

        android.util.Log.v(TAG, "list report button clicked $item")
        val list_intent = Intent(applicationContext, P4_List_Report::class.java)
        list_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(list_intent)
        return true
    }

    fun goOrder(item: MenuItem?): Boolean {
        android.util.Log.v(TAG, "order button clicked $item")
        val order_intent = Intent(applicationContext, P4_Order::class.java)
        order_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(order_intent)
        return true
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning true makes the inflated menu visible.
        menuInflater.inflate(R.menu.toolbar_p4, menu)
        return true
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only Home is acted on, going to the parent activity declared in the manifest. true is
        // still returned for every item, including ones that do nothing here.
        when (item.itemId) {
            android.R.id.home -> {
                NavUtils.navigateUpFromSameTask(this)
            }
            else -> {
            }
        }
        return true
    }
    @SuppressLint("ResourceType")
    private fun displayResults(): Job {
        // The outer coroutine runs on Main so it can touch views. The inner launch on Default does
        // the blocking preference, network and command work. The captured var message is written
        // by the inner coroutine and read only after join, which orders the write before the read.
        return CoroutineScope(Dispatchers.Main).launch {
            var message = ""
            val progress_bar:ProgressBar = findViewById(R.id.progress_bar)
            val  shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            val coroutine1 = launch(Dispatchers.Default) {
                val USERNAME: String? = Get_Value(PREFERENCES.USERNAME)
                val PASSWORD: String? = Get_Value(PREFERENCES.PASSWORD)
                var URL_WWW: String? = Get_Value(PREFERENCES.URL)
                // A stored URL that is null, "0" or empty is replaced by the default, which is
                // also saved for later runs.
                if (URL_WWW == null || URL_WWW == "0" || URL_WWW == "") {
                    android.util.Log.v(TAG, "URL was null during init so setting url to:$URL_WWW")
                    Put_Value(PREFERENCES.URL, "www.health-portal.example/p4wellness")
                    URL_WWW = "www.health-portal.example/p4wellness"
                }
                // Null and empty credentials both end as the same "No login" error.
                if (USERNAME == null || PASSWORD == null) {
                    message = "|Error|No login"

                }
                if (USERNAME == "" || PASSWORD == "" || URL_WWW == "") {
                    message = "|Error|No login"

                }
                val cmd = "p4_get_all"
                // Result codes: 0 is logged as OK, 2 means the website is down, and any other
                // value means no network. Because these assignments come after the login checks, a
                // network error overwrites an earlier "No login" message.
                val exit_flag = enano_check_all_network(this@User_Report_All)
                when (exit_flag) {
                    0 -> android.util.Log.v(TAG, "Network OK")
                    2 -> message = "|Error|eNano Health website down"
                    else -> {
                        android.util.Log.e(TAG, "No network$exit_flag")
                        message = "|Error|No network"
                    }
                }
                val extras = intent.extras
                // Without a "reportType" extra, the screen falls back to ReportType.General. The
                // chosen value is stored statically for the adapters and for parseDataAll.
                if (extras != null && intent.hasExtra("reportType")) {
                    reportType = extras.getSerializable("reportType") as (ReportType)
                    android.util.Log.v(TAG, "The shown report is $reportType")
                } else {
                    reportType = ReportType.General
                }

                val p4_command_URL = "https://"  + URL_WWW + "/u-emr/emr-command.php"
                // The remote command runs only when no earlier check set an error. Otherwise the
                // "|Error|..." text itself is what parseDataAll receives.
                if (message == "") {
                    message = enano_execute_cmd(p4_command_URL, cmd, USERNAME, PASSWORD, applicationContext)
                }
            }
            coroutine1.join()
            // Fades the progress bar to alpha 0 over the platform's short animation time. It is
            // set to GONE only when the fade ends, so it stops taking layout space only after the
            // animation.
            progress_bar.animate()
                .alpha(0f)
                .setDuration(shortAnimTime)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        progress_bar.visibility = View.GONE
                    }
                })
            // The parsed list is read through index 0 from here on; both the server reply and the
            // error strings go through the same parser.
            reports = parseDataAll(message, reportType)


            // A first description of "NULL" marks an error result, with the error kind carried in
            // datetime. "Empty" and any unlisted kind keep the default no-record message. "Login"
            // also opens the login screen and finishes this one. The toast is shown for every
            // error kind, and the code after this if still runs on the error report.
            if (reports[0].getDesc(0) == "NULL") {
                var error_msg = R.string.error_no_record
                when (reports[0].datetime) {
                    "Website" -> error_msg = R.string.error_enano_websitedown
                    "Network" -> error_msg = R.string.error_no_network
                    "Empty" -> android.util.Log.v(TAG, "an Empty error")
                    "Login" -> {
                        error_msg = R.string.error_login_first
                        //We did not login yet, so let's give them a chance
                        val login_intent = Intent(applicationContext, SYS_Login::class.java)
                        startActivity(login_intent)
                        finish()
                    }
                }

                val toast = Toast.makeText(applicationContext, error_msg, Toast.LENGTH_LONG)
                toast.show()
            } else {

                // Nested lists: this outer adapter makes one card per UserReport, and each card
                // holds its own inner list of biomarkers.
                val rv = BiomarkerReportAdapter(reports)

                val recyclerView  = findViewById<RecyclerView>(R.id.recycler_view)
                recyclerView.setHasFixedSize(true)
                recyclerView.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
                recyclerView.adapter = rv

            }


                // These two values only feed the verbose log below.
                val value = reports[0].getBiomarkerValue(0).toString()
                val biomarkerDescription = reports[0].getDesc(0).toString()

            // This plain-text copy is built alongside ss1 only for the debug log; ss1 is what gets
            // displayed.
            var recommendedAction = this@User_Report_All.getString(R.string.label_user_report_rec_action)
            recommendedAction += "\n\n"
            var ss1:SpannableStringBuilder = SpannableStringBuilder()
            val iss1 = StyleSpan(Typeface.BOLD) //Span to make text bold
            val headingStart = ss1.length
            ss1.append(this@User_Report_All.getString(R.string.label_user_report_rec_action) + "\n\n")
            // With INCLUSIVE_EXCLUSIVE, text inserted at the span's start would become bold but
            // text appended after its end does not, so the descriptions added in the loop stay in
            // normal weight.
            ss1.setSpan(iss1, headingStart, ss1.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE) //make the heading bold

            // The loop runs once per biomarker of the first report; with numberofReports 3 it
            // covers indexes 0..2. With 0 the range 0..-1 is empty and only the heading is shown.
            for ( i in 0..reports[0].numberofReports - 1) {
                Log.i(TAG,"the test is " + reports[0].getDesc(i))
                ss1.append(getBiomarkerRangeDescription(applicationContext, reports[0].getDesc(i), reports[0].getRange(i), reportType) + "\n\n")
                recommendedAction += getBiomarkerRangeDescription(applicationContext, reports[0].getDesc(i), reports[0].getRange(i), reportType) + "\n"
            }
            android.util.Log.d(TAG, "the string builder shows $recommendedAction")
            android.util.Log.v(TAG, "value was:$value biomarkerDescription was:$biomarkerDescription" + "recommended action for:"+ reportType + " was "+ ss1)

            val recommendedActionTextView: CustomTextView = findViewById(R.id.rec_action)
            recommendedActionTextView.text = ss1
            setData(reports)
            // This intent carries an empty Bundle, so unlike a tap on a card's date, the target
            // screen receives no report number, date or reportType.
            viewMoreButton.setOnClickListener {
                android.util.Log.v(TAG, "on click")
                val viewMore_intent = Intent(applicationContext, UserReportIndividualReportInfo::class.java)
                viewMore_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                viewMore_intent.putExtras(Bundle())
                startActivity(viewMore_intent)

            }
        }
    }

    /**
     * Builds one line series per biomarker named in reports[0], looking up each report's graph
     * percent by that description so every series follows the same biomarker across reports. The x
     * index counts up while the list is read from the end. With 3 reports, x=0 reads reports[2],
     * x=1 reads reports[1] and x=2 reads reports[0], so reports[0] is plotted rightmost.
     */
    private fun setData(reports: ArrayList<UserReport>) {

        val values1 = ArrayList<Entry>()
        val values2 = ArrayList<Entry>()
        val values3 = ArrayList<Entry>()
        val values4 = ArrayList<Entry>()
        val values5 = ArrayList<Entry>()
        val values6 = ArrayList<Entry>()
        val values7 = ArrayList<Entry>()

        var x:Int = 0

        // x is incremented once per pass and so always equals i.
        for (i in 0..reports.size - 1){
            android.util.Log.v(TAG, "report loop:${i}report size:" + reports.size)
            values1.add(Entry(x.toFloat(), reports[reports.size - x- 1].getBiomarkerGraphPercent(reports[0].getDesc(0))))
            values2.add(Entry(x.toFloat(), reports[reports.size - x- 1].getBiomarkerGraphPercent(reports[0].getDesc(1))))
            values3.add(Entry(x.toFloat(), reports[reports.size - x- 1].getBiomarkerGraphPercent(reports[0].getDesc(2))))
            values4.add(Entry(x.toFloat(), reports[reports.size - x- 1].getBiomarkerGraphPercent(reports[0].getDesc(3))))
            values5.add(Entry(x.toFloat(), reports[reports.size - x- 1].getBiomarkerGraphPercent(reports[0].getDesc(4))))
            values6.add(Entry(x.toFloat(), reports[reports.size - x- 1].getBiomarkerGraphPercent(reports[0].getDesc(5))))
            values7.add(Entry(x.toFloat(), reports[reports.size - x- 1].getBiomarkerGraphPercent(reports[0].getDesc(6))))
            x++
        }

        // create a dataset for each biomarker
        val set1 = LineDataSet(values1, reports[0].getDesc(0))
        val set2 = LineDataSet(values2, reports[0].getDesc(1))
        val set3 = LineDataSet(values3, reports[0].getDesc(2))
        val set4 = LineDataSet(values4, reports[0].getDesc(3))
        val set5 = LineDataSet(values5, reports[0].getDesc(4))
        val set6 = LineDataSet(values6, reports[0].getDesc(5))
        val set7 = LineDataSet(values7, reports[0].getDesc(6))


        set1.setDrawIcons(false)
        set2.setDrawIcons(false)
        set3.setDrawIcons(false)
        set4.setDrawIcons(false)
        set5.setDrawIcons(false)
        set6.setDrawIcons(false)
        set7.setDrawIcons(false)

        // Each series gets its own colour and a 3-unit line, with point circles and value labels
        // turned off so only the line is drawn.
        set1.color = ResourcesCompat.getColor(resources, R.color.kiss_purple,null)
        set1.lineWidth = 3f
        set1.setDrawCircles(false)
        set1.setDrawValues(false)
        set2.color = ResourcesCompat.getColor(resources, R.color.kiss_dark_blue,null)
        set2.lineWidth = 3f
        set2.setDrawCircles(false)
        set2.setDrawValues(false)
        set3.color = ResourcesCompat.getColor(resources, R.color.colorAccent,null)
        set3.lineWidth = 3f
        set3.setDrawCircles(false)
        set3.setDrawValues(false)
        set4.color = ResourcesCompat.getColor(resources, R.color.kiss_orange,null)
        set4.lineWidth = 3f
        set4.setDrawCircles(false)
        set4.setDrawValues(false)
        set5.color = ResourcesCompat.getColor(resources, R.color.kiss_blue,null)
        set5.lineWidth = 3f
        set5.setDrawCircles(false)
        set5.setDrawValues(false)
        set6.color = ResourcesCompat.getColor(resources, R.color.kiss_green,null)
        set6.lineWidth = 3f
        set6.setDrawCircles(false)
        set6.setDrawValues(false)
        set7.color = ResourcesCompat.getColor(resources, R.color.kiss_dark_green,null)
        set7.lineWidth = 3f
        set7.setDrawCircles(false)
        set7.setDrawValues(false)

        val dataSets = ArrayList<ILineDataSet>()
        // Only as many series as the first report has biomarkers are added, up to seven. With
        // numberofReports 4, set1 to set4 are charted and the rest are built but left out.
        if (reports[0].numberofReports > 0) dataSets.add(set1) // add the data sets
        if (reports[0].numberofReports > 1) dataSets.add(set2) // add the data sets
        if (reports[0].numberofReports > 2) dataSets.add(set3) // add the data sets
        if (reports[0].numberofReports > 3) dataSets.add(set4) // add the data sets
        if (reports[0].numberofReports > 4) dataSets.add(set5) // add the data sets
        if (reports[0].numberofReports > 5) dataSets.add(set6) // add the data sets
        if (reports[0].numberofReports > 6) dataSets.add(set7) // add the data sets

        // create a data object with the data sets
        val data = LineData(dataSets)

        // set data
        chart.data = data
        // Forces a redraw so the newly assigned data appears.
        chart.invalidate()
    }
    private inner class BiomarkerReportAdapter(private val userReportList: List<UserReport>) : RecyclerView.Adapter<BiomarkerReportViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BiomarkerReportViewHolder {
            val rootView = LayoutInflater.from(parent.context).inflate(R.layout.user_report_biomarker_category, parent, false)
            return BiomarkerReportViewHolder(rootView)
        }

        /**
         * Each bind makes a fresh inner adapter for that report, replacing whatever a recycled
         * holder showed before.
         */
        override fun onBindViewHolder(holder: BiomarkerReportViewHolder, position: Int) {
            val userReport = userReportList[position]
            val childAdapter = BiomarkerAdapter(userReport)
            holder.recycler.adapter = childAdapter
            holder.date.text = userReport.datetime

            // A tap on a card's date opens the detail screen. It passes the card's adapter
            // position as "Report Number", the report's datetime as "Date" and the statically
            // stored reportType.
            holder.date.setOnClickListener {
                android.util.Log.v(TAG, "on click")
                val viewMore_intent = Intent(applicationContext, UserReportIndividualReportInfo::class.java)

                val bundle = Bundle()
                bundle.putInt("Report Number", position)
                bundle.putString("Date", userReport.datetime)
                bundle.putSerializable("reportType", reportType)
                viewMore_intent.putExtras(bundle)
                startActivity(viewMore_intent)

            }
        }

        override fun getItemCount(): Int {
            return userReportList.size
        }
    }

    /**
     * The inner list's layout manager is set once, when the holder is created; only its adapter
     * changes on each bind.
     */
    private inner class BiomarkerReportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recycler: RecyclerView = itemView.findViewById(R.id.list)
        val date: TextView = itemView.findViewById(R.id.title)

        init {
            recycler.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
        }
    }

    /**
     * Lists the biomarkers of one report, with the row count taken from that report's
     * numberofReports.
     */
    private inner class BiomarkerAdapter(private val report: UserReport) : RecyclerView.Adapter<BiomarkerViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BiomarkerViewHolder {
            val rootView = LayoutInflater.from(parent.context).inflate(R.layout.user_report_biomarker_smiley, parent, false)
            return BiomarkerViewHolder(rootView)
        }

        override fun onBindViewHolder(holder: BiomarkerViewHolder, position: Int) {

            // A tap on a row opens the single-biomarker screen, passing that row's description and
            // the shared reportType.
            holder.biomarkerEntry.setOnClickListener {
                val viewMore_intent = Intent(applicationContext,  User_Report_Single_Biomarker::class.java)
                val bundle = Bundle()
                bundle.putString("Biomarker", report.getDesc(position))
                bundle.putSerializable("reportType", reportType)
                viewMore_intent.putExtras(bundle)
                startActivity(viewMore_intent)
            }

            val range:Range = report.getRange(position)
            // The same label goes to both the good and bad sides so that whichever side stays
            // visible shows it. A range matching no branch only logs, leaving both labels as they
            // were.
            when (range){
                Range.NORMAL -> {
                    holder.goodDescriptionHighLow.text = getString(R.string.label_user_report_normal)
                    holder.badDescriptionHighLow.text = getString(R.string.label_user_report_normal)
                }
                Range.SLIGHTLY_HIGH -> {
                    holder.goodDescriptionHighLow.text = getString(R.string.label_user_report_slightly_high)
                    holder.badDescriptionHighLow.text = getString(R.string.label_user_report_slightly_high)
                }
                Range.HIGH -> {
                    holder.goodDescriptionHighLow.text = getString(R.string.label_user_report_high)
                    holder.badDescriptionHighLow.text = getString(R.string.label_user_report_high)
                }
                Range.SLIGHTLY_LOW -> {
                    holder.goodDescriptionHighLow.text = getString(R.string.label_user_report_slightly_low)
                    holder.badDescriptionHighLow.text = getString(R.string.label_user_report_slightly_low)
                }
                Range.LOW -> {
                    holder.goodDescriptionHighLow.text = getString(R.string.label_user_report_low)
                    holder.badDescriptionHighLow.text = getString(R.string.label_user_report_low)
                }
                else -> android.util.Log.v(TAG, "no range returned")
            }
            // The floored value string is likewise written to both sides before one side is hidden
            // below.
            holder.goodValue.text = report.getBiomarkerValueStringFloor(position)
            holder.badValue.text = report.getBiomarkerValueStringFloor(position)
            holder.biomarkerDescription.text = report.getTranslatedDesc(applicationContext,position)

            // GOOD hides the bad side's text and dims the bad card to 20% opacity. BAD and WARNING
            // do the mirror image, hiding the good side's text and dimming the good card. Any
            // other warning leaves both sides as they are.
            when(report.getWarning(position)){
                Warning.GOOD -> {
                    holder.badDescriptionHighLow.visibility = View.INVISIBLE
                    holder.badValue.visibility = View.INVISIBLE
                    holder.badWarning.alpha = .2F
                }
                Warning.BAD -> {
                    holder.goodDescriptionHighLow.visibility = View.INVISIBLE
                    holder.goodValue.visibility = View.INVISIBLE
                    holder.goodWarning.alpha = .2F
                }
                Warning.WARNING -> {
                    holder.goodDescriptionHighLow.visibility = View.INVISIBLE
                    holder.goodValue.visibility = View.INVISIBLE
                    holder.goodWarning.alpha = .2F
                }
                else -> {}
            }
        }

        override fun getItemCount(): Int {
            // numberofReports is used here as the number of biomarkers in this single report.
            return report.numberofReports
        }
    }

    /**
     * All eight views are looked up once, when the row layout is inflated, and then reused on
     * every bind of this holder.
     */
    private inner class BiomarkerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var biomarkerDescription: TextView = itemView.findViewById(R.id.biomarker_description)
        val biomarkerEntry: LinearLayout = itemView.findViewById(R.id.biomarker_entry)
        val goodWarning: CardView = itemView.findViewById(R.id.biomarker_good_card)
        val badWarning: CardView = itemView.findViewById(R.id.biomarker_bad_card)
        val goodDescriptionHighLow: TextView = itemView.findViewById(R.id.biomarker_good_description)
        val goodValue: TextView = itemView.findViewById(R.id.biomarker_good_value)
        val badDescriptionHighLow: TextView = itemView.findViewById(R.id.biomarker_bad_description)
        val badValue: TextView = itemView.findViewById(R.id.biomarker_bad_value)

    }

}
