/*
 * Exercises the user report screens under Robolectric, starting each one from the report menu the
 * way the app does. A helper follows every recorded start into a built activity, so each test
 * walks from a category button to its list, then to a report's detail or one biomarker's history.
 * The tests wait for the asynchronous server replies to fill the lists and charts. They then check
 * list order, value columns, chart points and zone colours, the advice text, and the error
 * handling for a missing account, a refused account, a user without results and a missing network.
 */
package com.jalrera.kiss.view10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.jalrera.kiss.view10.util.UserReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The user report screens against the server stand-in, reached as the launcher reaches them. */
@RunWith(RobolectricTestRunner.class)
// A tall screen, so that every row of the scrolled lists is laid out.
@Config(qualifiers = "h4000dp")
public class UserReportScreensTest {

    /** Follows the screen's last start to the started activity (it must be of the given class). */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Consumes the started intent, checks its target class, then builds that screen from the
        // same intent, so the new activity sees the extras the caller put in.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /** A category button of the report menu (the launcher's user report button opens it). */
    private static Activity category(int button, Class<? extends Activity> screen) {
        // A fresh menu is built for each call, so its recorded starts never include one from an
        // earlier click.
        UserReportLaunch menu = Robolectric.buildActivity(UserReportLaunch.class).setup().get();
        menu.findViewById(button).performClick();
        return follow(menu, screen);
    }

    private static User_Report_All general() throws Exception {
        User_Report_All a = (User_Report_All) category(R.id.generalhealth_button, User_Report_All.class);
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // The general report is ready only when the outer list shows three reports. This count
        // matches the three report dates the demo account returns.
        TestServer.await(() -> list.getChildCount() == 3);
        return a;
    }

    private static String text(View parent, int id) {
        // Reads the text of a view found inside a list row.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Reads the text of a view found in a whole activity's layout.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void categoryButtonsOpenTheirReports() throws Exception {
        UserReportLaunch menu = Robolectric.buildActivity(UserReportLaunch.class).setup().get();
        // The buttons and report types line up by index. The first nine buttons open
        // User_Report_All and the last two open User_Report_Vaccine, which the loop's i < 9 test
        // encodes.
        int[] buttons = {R.id.generalhealth_button, R.id.smoking_button, R.id.cardiachealth_button, R.id.diabetes_button,
                R.id.pregnancy_button, R.id.stress_button, R.id.folate_button, R.id.viral_button, R.id.beauty_button,
                R.id.pre_vaccine_button, R.id.post_vaccine_button};
        UserReport.ReportType[] types = {UserReport.ReportType.General, UserReport.ReportType.Smoking,
                UserReport.ReportType.Cardiac, UserReport.ReportType.Diabetes, UserReport.ReportType.Pregnancy,
                UserReport.ReportType.Stress, UserReport.ReportType.Folate, UserReport.ReportType.Viral,
                UserReport.ReportType.Beauty, UserReport.ReportType.PreVaccine, UserReport.ReportType.PostVaccine};
        for (int i = 0; i < buttons.length; i++) {
            // The same menu serves every click, because each getNextStartedActivity call consumes
            // one start.
            menu.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(menu).getNextStartedActivity();
            Class<?> screen = i < 9 ? User_Report_All.class : User_Report_Vaccine.class;
            assertEquals(screen.getName(), next.getComponent().getClassName());
            // Each screen learns its category only from the serializable "reportType" extra, so
            // the extra is checked as well as the target class.
            assertEquals(types[i], next.getSerializableExtra("reportType"));
        }
    }

    @Test
    public void generalReportShowsChartListAndAdvice() throws Exception {
        TestServer.signInDemo();
        User_Report_All a = general();
        // Newest first; General keeps Folate, folicacid, Cotinine and Cortisol, in the reply's order.
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Child 0 holds the latest report and child 2 the earliest, so the outer list runs newest
        // first.
        assertEquals("2025-03-20 08:30:00", text(list.getChildAt(0), R.id.title));
        assertEquals("2025-01-10 08:30:00", text(list.getChildAt(2), R.id.title));
        RecyclerView rows = list.getChildAt(0).findViewById(R.id.list);
        // Each report row has its own inner list with one row per biomarker kept for the General
        // category.
        assertEquals(4, rows.getChildCount());
        View cortisol = rows.getChildAt(3);
        assertEquals(a.getString(R.string.label_biomarker_cortisol), text(cortisol, R.id.biomarker_description));
        // A high value goes in the bad-value column with the high label.
        assertEquals("11.4", text(cortisol, R.id.biomarker_bad_value));
        assertEquals(a.getString(R.string.label_user_report_high), text(cortisol, R.id.biomarker_bad_description));
        // INVISIBLE hides the unused good-value column while keeping its space, so both columns
        // stay aligned.
        assertEquals(View.INVISIBLE, cortisol.findViewById(R.id.biomarker_good_value).getVisibility());
        View folicAcid = rows.getChildAt(1);
        // A normal value goes in the good-value column with the normal label, and the bad column
        // is hidden instead.
        assertEquals("9.0", text(folicAcid, R.id.biomarker_good_value));
        assertEquals(a.getString(R.string.label_user_report_normal), text(folicAcid, R.id.biomarker_good_description));
        assertEquals(View.INVISIBLE, folicAcid.findViewById(R.id.biomarker_bad_value).getVisibility());

        // One line per biomarker, oldest report at x=0: Cortisol 13.4 and 11.4 are capped at 100.
        LineData data = ((DetailLineChart) a.findViewById(R.id.chart1)).getData();
        // Four lines, one for each biomarker kept for General. Index 1 is folicacid and index 3 is
        // Cortisol, following the reply's order.
        assertEquals(4, data.getDataSets().size());
        ILineDataSet folic = data.getDataSets().get(1);
        assertEquals(3, folic.getEntryCount());
        Entry newest = folic.getEntryForIndex(2);
        // With three reports and the oldest at x=0, the newest sits at x=2. Its folicacid value of
        // 9.0 is plotted as 72.
        assertEquals(2f, newest.getX(), 0f);
        assertEquals(72f, newest.getY(), 0.01f);
        assertEquals(100f, data.getDataSets().get(3).getEntryForIndex(0).getY(), 0f);

        String advice = text(a, R.id.rec_action);
        // The advice opens with the recommendation label and then adds one action text per
        // biomarker, chosen by its level: high for Cortisol, normal for folicacid.
        assertTrue(advice.startsWith(a.getString(R.string.label_user_report_rec_action)));
        assertTrue(advice.contains(a.getString(R.string.desc_action_cortisol_high)));
        assertTrue(advice.contains(a.getString(R.string.desc_action_folicacid_normal)));
    }

    @Test
    public void reportDateOpensItsDetail() throws Exception {
        TestServer.signInDemo();
        User_Report_All a = general();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Clicking the middle report's date opens the detail screen for that report.
        list.getChildAt(1).findViewById(R.id.title).performClick();
        UserReportIndividualReportInfo detail = follow(a, UserReportIndividualReportInfo.class);
        assertEquals("2025-02-14 08:30:00", text(detail, R.id.date));
        RecyclerView rows = detail.findViewById(R.id.recycler_view);
        // The detail rows load after the screen opens, so the test waits for all four.
        TestServer.await(() -> rows.getChildCount() == 4);
        // Row 2 is Cotinine, and its description comes from the description string rather than
        // repeating the name.
        assertEquals(a.getString(R.string.label_biomarker_cotinine), text(rows.getChildAt(2), R.id.biomarker_name));
        assertEquals(a.getString(R.string.desc_cotinine), text(rows.getChildAt(2), R.id.biomarker_description));
    }

    @Test
    public void biomarkerRowOpensItsHistoryWithZoneColours() throws Exception {
        TestServer.signInDemo();
        User_Report_All a = general();
        RecyclerView rows = ((RecyclerView) a.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.list);
        // Row 2 of the newest report is Cotinine, and clicking its entry area opens that
        // biomarker's history.
        rows.getChildAt(2).findViewById(R.id.biomarker_entry).performClick();
        User_Report_Single_Biomarker single = follow(a, User_Report_Single_Biomarker.class);
        DetailBarChart chart = single.findViewById(R.id.barChart);
        // The chart is shown only once the history has loaded, so its visibility serves as the
        // signal to continue.
        TestServer.await(() -> chart.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.label_biomarker_cotinine), text(single, R.id.biomarker_title));
        assertEquals(a.getString(R.string.desc_cotinine), text(single, R.id.biomarker_description));
        // Cotinine 3.3, 3.1, 2.9 from the oldest: 80 + 20 * (v - 2) / 2.
        BarData data = chart.getData();
        assertEquals(3, data.getDataSets().get(0).getEntryCount());
        // Entry 2 is the newest reading, 2.9: 80 + 20 * (2.9 - 2) / 2 = 89.
        assertEquals(89f, data.getDataSets().get(0).getEntryForIndex(2).getY(), 0.01f);
        // Zone colours of the Cotinine row of the asset database.
        assertEquals(0xB53F51, chart.mYAxisHighZonePaint.getColor() & 0xFFFFFF);
        assertEquals(0x43A047, chart.mYAxisLowZonePaint.getColor() & 0xFFFFFF);
        RecyclerView history = single.findViewById(R.id.recycler_view);
        // The history list runs newest first, like the report list.
        TestServer.await(() -> history.getChildCount() == 3);
        assertEquals("2025-03-20 08:30:00", text(history.getChildAt(0), R.id.title));
    }

    @Test
    public void errorRepliesShowTheirMessages() throws Exception {
        // No stored account: the login screen, and this screen closes.
        TestServer.signIn("", "");
        User_Report_All a = (User_Report_All) category(R.id.generalhealth_button, User_Report_All.class);
        // The screen closes itself after the reply, so the test waits for isFinishing before
        // checking what it started.
        TestServer.await(a::isFinishing);
        assertEquals(SYS_Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(a.getString(R.string.error_login_first), ShadowToast.getTextOfLatestToast());

        // The server refuses the account: the same.
        TestServer.signIn("demo", "wrong");
        User_Report_All refused = (User_Report_All) category(R.id.generalhealth_button, User_Report_All.class);
        TestServer.await(refused::isFinishing);
        assertEquals(SYS_Login.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());

        // A new user has no results.
        TestServer.signInNewUser("ur");
        User_Report_All empty = (User_Report_All) category(R.id.viral_button, User_Report_All.class);
        // A user without results gets the no-record toast, and the screen stays open, unlike the
        // login failures above.
        TestServer.await(() -> empty.getString(R.string.error_no_record).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(empty.isFinishing());

        // No network.
        TestServer.signInDemo();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the connectivity manager reports the device as offline, so
        // the screen shows the no-network message.
        shadowOf(cm).setActiveNetworkInfo(null);
        User_Report_All offline = (User_Report_All) category(R.id.generalhealth_button, User_Report_All.class);
        TestServer.await(() -> offline.getString(R.string.error_no_network).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void vaccineReportsShowNeopterinAroundThePickedDate() throws Exception {
        TestServer.signInDemo();
        // Pre: 22 March 2025 keeps the 20 March reading (6.0 → 12) one whole day back, at x = 2.
        User_Report_Vaccine pre = (User_Report_Vaccine) category(R.id.pre_vaccine_button, User_Report_Vaccine.class);
        ((DatePicker) pre.findViewById(R.id.biomarker_datepicker)).updateDate(2025, 2, 22);
        DetailBarChart chart = pre.findViewById(R.id.barChart);
        // The zone paint starts with colour 0 and gets its colour only once the reply has been
        // applied, so the test waits on that.
        TestServer.await(() -> chart.mYAxisHighZonePaint.getColor() != 0);
        BarData data = chart.getData();
        // Only one reading falls inside the window around the picked date.
        assertEquals(1, data.getDataSets().get(0).getEntryCount());
        assertEquals(2f, data.getDataSets().get(0).getEntryForIndex(0).getX(), 0f);
        assertEquals(12f, data.getDataSets().get(0).getEntryForIndex(0).getY(), 0.01f);
        assertEquals(0xB53F51, chart.mYAxisHighZonePaint.getColor() & 0xFFFFFF);
        RecyclerView rows = pre.findViewById(R.id.recycler_view);
        // The reading list also keeps only the reading inside the window.
        TestServer.await(() -> rows.getChildCount() == 1);
        assertEquals("2025-03-20 08:30:00", text(rows.getChildAt(0), R.id.title));

        // Post: 12 February keeps the 14 February reading (6.5 → 13), two days after, at x = 3.
        User_Report_Vaccine post = (User_Report_Vaccine) category(R.id.post_vaccine_button, User_Report_Vaccine.class);
        ((DatePicker) post.findViewById(R.id.biomarker_datepicker)).updateDate(2025, 1, 12);
        DetailBarChart postChart = post.findViewById(R.id.barChart);
        TestServer.await(() -> postChart.mYAxisHighZonePaint.getColor() != 0);
        Entry bar = postChart.getData().getDataSets().get(0).getEntryForIndex(0);
        // The reading two days after the picked date sits at x = 3, while the earlier screen
        // placed a reading one day before it at x = 2.
        assertEquals(3f, bar.getX(), 0f);
        assertEquals(13f, bar.getY(), 0.01f);
    }
}
