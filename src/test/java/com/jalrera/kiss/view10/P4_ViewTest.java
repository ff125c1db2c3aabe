/*
 * Drives the P4 trend screens and the order-detail screen under Robolectric against the stub
 * server, then reads back what each screen shows. groups() waits until a screen's expandable list
 * has an adapter and flattens it into an ordered map of group name to child names. trend() builds
 * the expected child labels by pairing values with the seeded result timestamps, passed through
 * the same display formatter the app uses. Each test signs in first, through TestServer or
 * P4_MainTest, so that Session holds an account and a server URL before any screen is built.
 */
package com.jalrera.kiss.view10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.jalrera.kiss.view10.util.List_ChildInfo;
import com.jalrera.kiss.view10.util.List_GroupInfo;
import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;
import com.jalrera.kiss.view10.util.util3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The P4 screens nothing starts (trend views, order detail and its image), started with what their code reads. */
@RunWith(RobolectricTestRunner.class)
public class P4_ViewTest {

    /** Group name → child names of the screen's expandable list, once the download has filled it. */
    private static Map<String, List<String>> groups(Activity a) throws Exception {
        ExpandableListView view = a.findViewById(R.id.simpleExpandableListView);
        // The adapter only appears once the screen's data has arrived; await keeps idling the main
        // looper until then and fails with an AssertionError if it never does.
        TestServer.await(() -> view.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = view.getExpandableListAdapter();
        // LinkedHashMap keeps the adapter's group order, which aminoAcidTrends compares with the
        // expected title order; a duplicate group name would overwrite the earlier group's
        // children.
        Map<String, List<String>> groups = new LinkedHashMap<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            List<String> children = new ArrayList<>();
            // Each child and group is cast to the util list-info types, so an adapter holding any
            // other item type would throw ClassCastException here.
            for (int c = 0; c < adapter.getChildrenCount(g); c++) children.add(((List_ChildInfo) adapter.getChild(g, c)).getName());
            groups.put(((List_GroupInfo) adapter.getGroup(g)).getName(), children);
        }
        return groups;
    }

    /** "value (date)" for the seeded results' three dates, newest first. */
    private static List<String> trend(String... values) {
        // values[i] pairs with dates[i], so values must be given newest first and be at most
        // three; a fourth would throw ArrayIndexOutOfBoundsException. For example, trend("285",
        // "310", "335") yields three strings, the first being "285 (" plus the formatted first
        // timestamp plus ")".
        String[] dates = {"2025-03-20 08:30:00", "2025-02-14 08:30:00", "2025-01-10 08:30:00"};
        List<String> out = new ArrayList<>();
        for (int i = 0; i < values.length; i++) out.add(values[i] + " (" + util2.enano_display_datetime(dates[i]) + ")");
        return out;
    }

    @Test
    public void aminoAcidTrends() throws Exception {
        TestServer.signInDemo();
        P4_View_AA a = Robolectric.buildActivity(P4_View_AA.class).setup().get();
        Map<String, List<String>> groups = groups(a);
        // Expected group titles in the order the screen must list them; comparing them with keySet
        // as a list checks both membership and order.
        int[] titles = {R.string.label_anal_test_aa_ala, R.string.label_anal_test_aa_arg, R.string.label_anal_test_aa_gly,
                R.string.label_anal_test_aa_his, R.string.label_anal_test_aa_ile, R.string.label_anal_test_aa_leu,
                R.string.label_anal_test_aa_met, R.string.label_anal_test_aa_phe};
        List<String> names = new ArrayList<>();
        for (int t : titles) names.add(a.getString(t));
        assertEquals(names, new ArrayList<>(groups.keySet()));
        // Only three of the eight groups have their child values checked; the others are covered
        // by the title check alone.
        assertEquals(trend("285", "310", "335"), groups.get(a.getString(R.string.label_anal_test_aa_ala)));
        assertEquals(trend("75", "82", "89"), groups.get(a.getString(R.string.label_anal_test_aa_arg)));
        assertEquals(trend("51", "55", "59"), groups.get(a.getString(R.string.label_anal_test_aa_phe)));

        // The graph reads its values under glucose_array.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_glucose_graph));
        // getNextStartedActivity returns and removes the oldest recorded start, which here is the
        // intent the graph menu item fired.
        Intent graph = shadowOf(a).getNextStartedActivity();
        assertEquals(Kiss_Record_Graph.class.getName(), graph.getComponent().getClassName());
        assertTrue(graph.hasExtra("glucose_array"));
    }

    @Test
    public void p4PanelTrends() throws Exception {
        TestServer.signInDemo();
        P4_View_P4 a = Robolectric.buildActivity(P4_View_P4.class).setup().get();
        Map<String, List<String>> groups = groups(a);
        // Nine groups make up the full panel, but only two of them are checked by value.
        assertEquals(9, groups.size());
        assertEquals(trend("11.4", "12.4", "13.4"), groups.get(a.getString(R.string.label_anal_test_cortisol)));
        assertEquals(trend("5.0", "5.4", "5.8"), groups.get(a.getString(R.string.label_anal_test_glucose)));
    }

    @Test
    public void hba1cTrend() throws Exception {
        TestServer.signInDemo();
        P4_View_Vital a = Robolectric.buildActivity(P4_View_Vital.class).setup().get();
        // get returns null if the HbA1c title is missing, and the next line would then fail with a
        // NullPointerException rather than an assertion message.
        List<String> hba1c = groups(a).get(a.getString(R.string.label_general_hba1c));
        // The seeded results, and the HbA1c of the seeded vitals (other tests may add more).
        assertTrue(hba1c.containsAll(trend("5.4", "5.9", "6.4")));
        // The vital's reading is formatted with the same display helper, so the expected label
        // matches whatever format the screen uses.
        assertTrue(hba1c.contains("6.0 (" + util2.enano_display_datetime("2025-03-18 09:15:00") + ")"));
    }

    @Test
    public void orderDetailShowsTheRecordImage() throws Exception {
        // Starts from a newly created account through P4_MainTest, so the upload below is filed
        // under that account's MRN.
        P4_MainTest.newUser();
        // A picture uploaded as the camera screens do; the reply carries its id.
        File jpg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "strip.jpg");
        // A blank 40x30 JPEG is enough, because its width is what the last assertion checks to
        // show that the viewer displayed this file.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        String url = util3.kiss_url_structure(Session.Get_Value(Session.PREFERENCES.URL), "ios-upload.php");
        // The reply is pipe-separated with a leading pipe, so "|OK|id" splits into "", "OK" and
        // "id", and index 2 is the id. A reply with fewer fields would throw
        // ArrayIndexOutOfBoundsException.
        String id = util3.kiss_upload_file(url, jpg.getPath(), Session.Get_Value(Session.PREFERENCES.MRN), "strip", null,
                RuntimeEnvironment.getApplication()).split("\\|")[2];

        // The detail screen takes its kit, time and status from PARM1 to PARM3 in Session, so they
        // must be set before the activity is built; only the record id travels as an intent extra.
        Session.Put_Value(Session.PREFERENCES.PARM1, "KIT-0004");
        Session.Put_Value(Session.PREFERENCES.PARM2, "2025-03-20 08:30");
        Session.Put_Value(Session.PREFERENCES.PARM3, "sent");
        P4_Order_Detail detail = Robolectric.buildActivity(P4_Order_Detail.class,
                new Intent().putExtra("idstring", id)).setup().get();
        // Both lists use the same order: PARM1 maps to txt_salivary_glucose, PARM2 to txt_datetime
        // and PARM3 to txt_comment.
        assertEquals(Arrays.asList("KIT-0004", "2025-03-20 08:30", "sent"), Arrays.asList(
                ((EditText) detail.findViewById(R.id.txt_salivary_glucose)).getText().toString(),
                ((EditText) detail.findViewById(R.id.txt_datetime)).getText().toString(),
                ((EditText) detail.findViewById(R.id.txt_comment)).getText().toString()));

        detail.findViewById(R.id.btn_viewimage).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        // The viewer is built from the exact intent the button sent, so it receives whatever
        // extras the detail screen put there.
        Kiss_Record_Detail_ViewImage viewer = Robolectric.buildActivity(Kiss_Record_Detail_ViewImage.class, next).setup().get();
        ImageView image = viewer.findViewById(R.id.viewimage);
        // The image arrives in the background, so the wait needs both visibility and a
        // BitmapDrawable; checking the drawable's type first keeps the cast below from failing.
        TestServer.await(() -> image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable);
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }
}
