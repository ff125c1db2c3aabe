/*
 * Covers the KT4 reading screens against TestServer: the latest two readings (Kiss_Latest_Old from
 * the launcher, Kiss_Latest from KT4_Main row 2), the history lists (Kiss_Record_Old, and
 * Kiss_Record from row 3), a reading's detail, the graph, local pictures and message detail. Most
 * tests sign in a new user, upload colours oldest first through util3.enano_upload_nofile, then
 * open screens through fromLauncher or fromKt4Main and read them with text, rows and shownText.
 * Expected values follow saliva = 3 x colour and blood = 0.2 x colour: colour 50 shows saliva 150
 * and blood 10. start, fromKt4Main, rows and shownText are also used by KT4_MainTest.
 */
package com.jalrera.kiss.view10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** KT4 readings: the latest two, the history lists, a reading's detail and the graph. */
@RunWith(RobolectricTestRunner.class)
public class Kiss_ReadingsTest {

    /**
     * Used for every upload, so it must match the password newUser registers with.
     */
    private static final String PASSWORD = TestServer.NEW_USER_PASSWORD;
    /**
     * Shape of a yyyy-MM-dd HH:mm:ss timestamp; used with String.matches, so the whole text must
     * fit it.
     */
    private static final String DATETIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

    /** Registers a new user through the app's register call and signs in as that user. */
    private static String newUser() throws Exception {
        return TestServer.signInNewUser("kt4");
    }

    /** Sends readings as Kiss_Camera_No_File does, oldest first; the server keeps saliva = 3 x colour. */
    private static void upload(String name, String... colours) {
        for (String colour : colours) {
            // Each reading gets glucose 5.5 and comment "c" plus its colour, so list rows can be
            // matched to uploads by comment.
            String reply = util3.enano_upload_nofile(name, PASSWORD, colour, "5.5", "c" + colour);
            // The reply is the assertion message, so a rejected upload shows the server's answer.
            assertTrue(reply, reply.startsWith("|OK|"));
        }
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        // Idling after setup lets the work the screen posted reach its views before the caller
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static Intent next(Activity a, Class<?> screen) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static Intent fromLauncher() {
        ENANO_Launch launcher = Robolectric.buildActivity(ENANO_Launch.class).setup().get();
        launcher.findViewById(R.id.kt4_button).performClick();
        // Returns the intent, not the screen, so callers start it through start and its looper is
        // idled.
        return next(launcher, Kiss_Latest_Old.class);
    }

    static <T extends Activity> T fromKt4Main(int row, Class<T> screen) {
        KT4_Main menu = Robolectric.buildActivity(KT4_Main.class).setup().get();
        ListView list = menu.findViewById(R.id.list_view);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(row), row, row);
        // Row 2 of KT4_Main opens Kiss_Latest and row 3 Kiss_Record.
        return start(screen, next(menu, screen));
    }

    static List<String> rows(ListView list, int id) {
        // Reads only the children populateItems creates, top to bottom; each must contain a
        // TextView with the given id.
        shadowOf(list).populateItems();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    @Test
    public void launcherShowsTheLatestTwoReadingsWithTheirBands() throws Exception {
        String name = newUser();
        // Uploaded oldest first, so colour 25 is the current reading and colour 10 the previous
        // one.
        upload(name, "10", "25");
        Kiss_Latest_Old a = start(Kiss_Latest_Old.class, fromLauncher());
        // current: saliva 75, blood 25 x 0.2 = 5 mmol/L (sent as 5000); previous: saliva 30, the lowest band
        assertEquals("75", text(a, R.id.value1));
        assertEquals("5.0", text(a, R.id.blood_value1));
        assertEquals(a.getString(R.string.blood_eq), text(a, R.id.blood_unit1));
        assertTrue(text(a, R.id.date1).matches(DATETIME));
        assertEquals(a.getString(R.string.label_kt4_saliva_glucose_lowest), text(a, R.id.value2));
        assertEquals(a.getString(R.string.label_kt4_bg_mM_lowest), text(a, R.id.blood_value2));
        assertTrue(shown(a, R.id.label_previous_glucose) && shown(a, R.id.blood_value2));
    }

    @Test
    public void anUnreadableReadingLinksToTheFaq() throws Exception {
        String name = newUser();
        // A colour of -1 gives a reading the screen cannot show as a value.
        upload(name, "-1");
        Kiss_Latest_Old a = start(Kiss_Latest_Old.class, fromLauncher());
        assertEquals(a.getString(R.string.txt_error_unabledetect), text(a, R.id.txt_error1));
        assertTrue(shown(a, R.id.txt_error1) && !shown(a, R.id.value1) && !shown(a, R.id.label_previous_glucose));
        a.findViewById(R.id.txt_error1).performClick();
        Kiss_Help_More faq = start(Kiss_Help_More.class, next(a, Kiss_Help_More.class));
        ViewPager pager = faq.findViewById(R.id.pager);
        // The FAQ pager has nine pages and opens on index 1, the second page.
        assertEquals(9, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void latestReadingsErrors() throws Exception {
        // wrong password: the server answers No Login and the screen hands over to the login screen
        newUser();
        // Only the stored password changes, so the screen's next server call is refused.
        Session.Put_Value(Session.PREFERENCES.PASSWORD, "wrong");
        Kiss_Latest_Old a = start(Kiss_Latest_Old.class, fromLauncher());
        next(a, SYS_Login.class);
        assertTrue(a.isFinishing());

        // no reading yet (1202): the message opens the camera
        Session.Put_Value(Session.PREFERENCES.PASSWORD, PASSWORD);
        a = start(Kiss_Latest_Old.class, fromLauncher());
        assertEquals(a.getString(R.string.txt_no_record), text(a, R.id.txt_error1));
        a.findViewById(R.id.txt_error1).performClick();
        next(a, Kiss_Camera_Overlay.class);
    }

    @Test
    public void kt4MenuShowsTheLatestReadingsInKeyValueForm() throws Exception {
        String name = newUser();
        Kiss_Latest empty = fromKt4Main(2, Kiss_Latest.class);
        // With no readings Kiss_Latest reports error_no_record by toast instead of values.
        assertEquals(empty.getString(R.string.error_no_record), ShadowToast.getTextOfLatestToast());

        upload(name, "10", "25");
        Kiss_Latest a = fromKt4Main(2, Kiss_Latest.class);
        assertEquals("75", text(a, R.id.value1));
        assertEquals("5.0", text(a, R.id.blood_value1));
        // Same values as on the launcher's screen, but the blood unit is labelled in mmol/L.
        assertEquals(a.getString(R.string.label_kt4_blood_eq_mmol), text(a, R.id.blood_unit1));
        assertEquals(a.getString(R.string.label_kt4_saliva_glucose_lowest), text(a, R.id.value2));
        assertTrue(text(a, R.id.date2).matches(DATETIME));

        // a previous reading above the lowest band shows its own blood glucose (sent in umol/L)
        upload(name, "50");
        a = fromKt4Main(2, Kiss_Latest.class);
        assertEquals("75", text(a, R.id.value2));
        assertEquals("5.0", text(a, R.id.blood_value2));
    }

    @Test
    public void historyRowsOpenTheirReadingAndTheGraph() throws Exception {
        String name = newUser();
        // Uploaded oldest first, the list shows newest first: 80 as 240, 50 as 150, 10 as the
        // lowest band, -1 as invalid.
        upload(name, "-1", "10", "50", "80");
        Kiss_Latest_Old latest = start(Kiss_Latest_Old.class, fromLauncher());
        latest.onOptionsItemSelected(new RoboMenuItem(R.id.menu_graph));
        Kiss_Record_Old history = start(Kiss_Record_Old.class, next(latest, Kiss_Record_Old.class));
        ListView list = history.findViewById(R.id.list_view_remote);
        String invalid = history.getString(R.string.label_general_invalid);
        assertEquals(Arrays.asList("240", "150", history.getString(R.string.label_kt4_saliva_glucose_lowest), invalid),
                rows(list, R.id.salivary));
        assertEquals(Arrays.asList("c80", "c50", "c10", "c-1"), rows(list, R.id.comment));

        // Row 1 is the colour-50 reading, so the detail shows 150 and c50, and its OK returns to
        // Kiss_Latest_Old.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Kiss_Record_Detail detail = start(Kiss_Record_Detail.class, next(history, Kiss_Record_Detail.class));
        assertEquals("150", text(detail, R.id.txt_value));
        assertEquals("c50", text(detail, R.id.txt_comment));
        assertTrue(text(detail, R.id.txt_datetime).matches(DATETIME));
        detail.findViewById(R.id.btn_ok).performClick();
        next(detail, Kiss_Latest_Old.class);
        assertTrue(detail.isFinishing());

        // the graph: the three readable values as a line (the unreadable one left out)
        history.onOptionsItemSelected(new RoboMenuItem(R.id.menu_glucose_graph));
        Kiss_Record_Graph graph = start(Kiss_Record_Graph.class, next(history, Kiss_Record_Graph.class));
        LineChart chart = graph.findViewById(R.id.glucose_graph);
        // Sorted, so 10, 50 and 80 appear as 30, 150 and 240 whatever the chart's entry order.
        assertEquals(Arrays.asList(30f, 150f, 240f), values(chart));
        Object all = chart.getData();
        // The week filter replaces the chart data without a toast; the readings were uploaded
        // moments ago, so the same three values remain.
        graph.onOptionsItemSelected(new RoboMenuItem(R.id.menu_graph_week));
        assertNull(ShadowToast.getLatestToast());
        assertNotSame(all, chart.getData());
        assertEquals(Arrays.asList(30f, 150f, 240f), values(chart));

        history.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
        Kiss_Help_More help = start(Kiss_Help_More.class, next(history, Kiss_Help_More.class));
        assertTrue(shownText(help).contains(help.getString(R.string.helpc_kt4_list_record)));
    }

    private static List<Float> values(LineChart chart) {
        // Reads only the first data set and sorts its y values, so the chart's entry order does
        // not matter.
        ILineDataSet set = chart.getData().getDataSets().get(0);
        List<Float> out = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            out.add(set.getEntryForIndex(i).getY());
        }
        Collections.sort(out);
        return out;
    }

    static String shownText(Activity a) {
        StringBuilder b = new StringBuilder();
        // Starts at the decor view, so the whole window is searched, including buttons and edit
        // fields, which are TextViews too.
        collect(a.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v instanceof TextView) {
            // A newline after each text keeps neighbouring views from running together in contains
            // checks.
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    @Test
    public void kt4RecordRowsOpenTheirReading() throws Exception {
        String name = newUser();
        upload(name, "10", "50");
        Kiss_Record records = fromKt4Main(3, Kiss_Record.class);
        ListView list = records.findViewById(R.id.list_view_remote);
        assertEquals(Arrays.asList("150", records.getString(R.string.label_kt4_saliva_glucose_lowest)),
                rows(list, R.id.salivary));
        // The blood column is 0.2 x colour: 10 for colour 50, 2 for colour 10.
        assertEquals(Arrays.asList("10", "2"), rows(list, R.id.blood));
        list.performItemClick(list.getChildAt(1), 1, 1);
        Kiss_Record_Detail detail = start(Kiss_Record_Detail.class, next(records, Kiss_Record_Detail.class));
        // Row 1 is the older colour-10 reading; its detail shows saliva 30, not the band label the
        // list uses.
        assertEquals("30", text(detail, R.id.txt_value));
        assertEquals("c10", text(detail, R.id.txt_comment));
        assertTrue(text(detail, R.id.txt_datetime).matches(DATETIME));
    }

    @Test
    public void historyWithoutReadingsSaysSo() throws Exception {
        newUser();
        Kiss_Record_Old history = start(Kiss_Record_Old.class, new Intent());
        // Both history screens report an empty history in an alert rather than a toast.
        assertEquals(history.getString(R.string.error_no_record),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Kiss_Record records = fromKt4Main(3, Kiss_Record.class);
        assertEquals(records.getString(R.string.error_no_record),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void localPicturesOpenTheDetailScreen() throws Exception {
        // A directory named KT4.jpg on external storage holding a picture and a text file; only
        // strip.jpg becomes a row.
        File dir = new File(Environment.getExternalStorageDirectory(), "KT4.jpg");
        assertTrue(dir.mkdirs() && new File(dir, "strip.jpg").createNewFile() && new File(dir, "note.txt").createNewFile());
        Session.open(RuntimeEnvironment.getApplication());
        Kiss_ListRecord a = start(Kiss_ListRecord.class, new Intent());
        ListView list = a.getListView();
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Clicking the row stores the picture's name in Session as FILENAME before
        // Kiss_Record_Detail starts.
        assertEquals("strip.jpg", Session.Get_Value(Session.PREFERENCES.FILENAME));
        next(a, Kiss_Record_Detail.class);
        // opened again, it lists the picture once
        ListView again = start(Kiss_ListRecord.class, new Intent()).getListView();
        shadowOf(again).populateItems();
        assertEquals(1, again.getChildCount());
    }

    @Test
    public void messageDetailShowsTheMessageInTheSession() {
        Session.open(RuntimeEnvironment.getApplication());
        Session.Put_Value(Session.PREFERENCES.PARM1, "Strip batch");
        Session.Put_Value(Session.PREFERENCES.PARM2, "2025-03-20 08:30");
        Session.Put_Value(Session.PREFERENCES.PARM3, "New strips arrived");
        Session.Put_Value(Session.PREFERENCES.PARM4, "Clinic");
        // PARM1 to PARM4 appear as subject, date, text and sender; OK then returns to Kiss_Main
        // and finishes the screen.
        Kiss_Message_Detail a = start(Kiss_Message_Detail.class, new Intent());
        assertEquals("Strip batch", text(a, R.id.txt_subject));
        assertEquals("2025-03-20 08:30", text(a, R.id.txt_datetime));
        assertEquals("New strips arrived", text(a, R.id.txt_comment));
        assertEquals("Clinic", text(a, R.id.txt_from));
        a.findViewById(R.id.btn_ok).performClick();
        next(a, Kiss_Main.class);
        assertTrue(a.isFinishing());
    }
}
