/*
 * Robolectric tests of the EMR module: they reach its menu through the launcher, click list rows,
 * and check which screen each click starts and what the summary, help and full-record screens
 * show. The account comes from TestServer, either the demo sign-in or a freshly registered user.
 * The expected names, dates and allergies are the ones that account's record leads the screens to
 * show. The helpers take the next started intent, rebuild that screen from it and idle the main
 * looper, so each step sees the work the screen posted.
 */
package com.jalrera.kiss.view10;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jalrera.kiss.view10.util.List_ChildInfo;
import com.jalrera.kiss.view10.util.List_GroupInfo;
import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;
import com.jalrera.kiss.view10.util.util3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EMR_MainTest {

    /** Builds the next screen the activity started, from the intent it started it with. */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Robolectric hands out started intents one at a time, in order, so each call reads the
        // intent started by the last click.
        Intent i = shadowOf(from).getNextStartedActivity();
        // Fails early when the click started a different screen than expected.
        assertEquals(screen.getName(), i.getComponent().getClassName());
        // Building from the same intent passes on any extras; setup takes the activity through
        // create, start and resume.
        T a = Robolectric.buildActivity(screen, i).setup().get();
        // Idling runs the tasks posted to the main looper, so results the screen posts back are
        // shown before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static EMR_Main emrMain() {
        ENANO_Launch launcher = Robolectric.buildActivity(ENANO_Launch.class).setup().get();
        // Opening EMR_Main through the launcher's menu item follows the same path a user takes.
        launcher.onOptionsItemSelected(new RoboMenuItem(R.id.menulist_emr_main));
        return open(launcher, EMR_Main.class);
    }

    private static void clickRow(Activity a, int listId, int row) {
        ListView list = a.findViewById(listId);
        // Populating lays out the rows, so getChildAt returns a real row view and not null.
        shadowOf(list).populateItems();
        // Position and id are both passed as the row index.
        list.performItemClick(list.getChildAt(row), row, row);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void menuRowsAndHelpOpenTheirScreens() throws Exception {
        TestServer.signInDemo();
        EMR_Main menu = emrMain();
        // Rows 0 to 2 of the EMR menu, in order.
        Class<?>[] screens = {EMR_Latest.class, EMR_List_Record.class, EMR_Help.class};
        for (int i = 0; i < screens.length; i++) {
            clickRow(menu, R.id.list_view, i);
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        // The help icon names goHelp in the menu XML.
        ((Toolbar) menu.findViewById(R.id.toolbar_others)).getMenu().performIdentifierAction(R.id.menu_help, 0);
        EMR_Help help = open(menu, EMR_Help.class);
        // Titles and page texts pair up by index with the rows of the help list.
        int[] titles = {R.string.menulist_emr_latest, R.string.menulist_emr_list_record, R.string.menulist_emr_faq};
        int[] pages = {R.string.helpc_emr_latest, R.string.helpc_emr_list_record, R.string.helpc_emr_faq};
        for (int i = 0; i < pages.length; i++) {
            clickRow(help, R.id.help_list_view, i);
            SYS_Help_More page = open(help, SYS_Help_More.class);
            assertEquals(help.getString(titles[i]), text(page, R.id.help_title));
            assertEquals(help.getString(pages[i]), text(page, R.id.help_content));
        }
    }

    @Test
    public void summaryShowsTheRecord() throws Exception {
        TestServer.signInDemo();
        EMR_Main menu = emrMain();
        clickRow(menu, R.id.list_view, 0);
        EMR_Latest a = open(menu, EMR_Latest.class);
        assertEquals("Demo User", text(a, R.id.txt_username));
        assertEquals(a.getString(R.string.label_general_age) + " : 45", text(a, R.id.txt_age));
        assertEquals(a.getString(R.string.label_general_mrn) + " : 000100", text(a, R.id.txt_mrn));
        assertEquals(a.getString(R.string.label_general_sex) + " : " + a.getString(R.string.label_sex_long_m),
                text(a, R.id.txt_sex));
        assertEquals("1. Drug\n", text(a, R.id.txt_allergy1));
        assertEquals("1. DM (type 2)\n", text(a, R.id.txt_dx1));
        assertEquals("1. Metformin\n", text(a, R.id.txt_med1));
        // The appointment date goes through util2's display formatter, so the test follows
        // whatever format that formatter uses.
        assertEquals("1. " + util2.enano_display_datetime("2025-Jun-12 10:30") + "\nFollow-up with Dr Lee\n",
                text(a, R.id.txt_appt2));
        // Opening the summary also stores the displayed name in the session under LAST_NAME.
        assertEquals("Demo User", Session.Get_Value(Session.PREFERENCES.LAST_NAME));
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void summaryErrorsShowAnAlert() throws Exception {
        // A sign-in that yields no record makes the summary show error_no_record in an alert.
        TestServer.signIn("", "");
        EMR_Latest a = Robolectric.buildActivity(EMR_Latest.class).setup().get();
        assertEquals(a.getString(R.string.error_no_record), alert());

        // A server address whose script is not there: the 404 comes back as a reply of one field.
        TestServer.signInDemo();
        // The changed address is stored in the session before the activity is built, so the
        // screen's load uses it.
        Session.Put_Value(Session.PREFERENCES.URL, TestServer.url() + "?");
        a = Robolectric.buildActivity(EMR_Latest.class).setup().get();
        assertEquals(a.getString(R.string.error_response_incorrect), alert());
    }

    @Test
    public void fullRecordListsEverySection() throws Exception {
        TestServer.signInDemo();
        EMR_Main menu = emrMain();
        clickRow(menu, R.id.list_view, 1);
        EMR_List_Record a = open(menu, EMR_List_Record.class);
        ExpandableListView list = a.findViewById(R.id.simpleExpandableListView);
        ExpandableListAdapter ad = list.getExpandableListAdapter();
        // Expected group titles in display order; the count check below also fails on an extra or
        // missing group.
        int[] groups = {R.string.label_general_dm, R.string.label_general_vital, R.string.label_general_allergy,
                R.string.label_general_pfsh, R.string.label_general_med, R.string.label_general_lab,
                R.string.label_general_dx, R.string.label_general_hospital, R.string.label_general_appt2,
                R.string.label_general_phr};
        assertEquals(groups.length, ad.getGroupCount());
        List<List<String>> rows = new ArrayList<>();
        for (int g = 0; g < groups.length; g++) {
            // Group and child views are built with no recycled view, so each one is freshly
            // inflated.
            assertEquals(a.getString(groups[g]), ((TextView) ad.getGroupView(g, true, null, list)).getText().toString());
            List<String> children = new ArrayList<>();
            for (int c = 0; c < ad.getChildrenCount(g); c++) {
                children.add(((TextView) ad.getChildView(g, c, false, null, list)).getText().toString());
            }
            rows.add(children);
        }
        // rows.get(g) holds the texts of group g in the order of groups above. For groups 1, 3 and
        // 9 only the number of rows is checked.
        assertEquals("1. " + a.getString(R.string.label_general_name) + " : Demo User", rows.get(0).get(0));
        assertEquals(4, rows.get(1).size());
        assertEquals(Arrays.asList("1. Drug"), rows.get(2));
        assertEquals(2, rows.get(3).size());
        assertEquals(Arrays.asList("1. Metformin"), rows.get(4));
        // Cholesterol 5.6 is above the upper bound 5.2, so the row carries the high out-of-range
        // label and the range 3.0-5.2.
        assertEquals(Arrays.asList("1. Cholesterol 5.6mmol = " + a.getString(R.string.label_outofrange_h) + " "
                + a.getString(R.string.label_general_range) + ":3.0-5.2"), rows.get(5));
        assertEquals(Arrays.asList("1. DM (type 2)"), rows.get(6));
        assertEquals(Arrays.asList("1. " + util2.enano_display_date("2024-11-02") + "\nDay surgery, knee arthroscopy"),
                rows.get(7));
        assertEquals(Arrays.asList("1. " + util2.enano_display_datetime("2025-Jun-12 10:30") + "\nFollow-up with Dr Lee"),
                rows.get(8));
        assertEquals(2, rows.get(9).size());

        // Child 0 of group 2 (allergies) is packed and then turned into the flat list position the
        // click needs; the screen's click toast names the group and the child.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)), 0);
        assertEquals(" Clicked on :: " + a.getString(R.string.label_general_allergy) + "/Drug",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullRecordShowsFiveAllergies() throws Exception {
        // A new user, registered and given a vitals record through the app's own calls.
        String user = TestServer.signInNewUser("emr");
        // The record string lists five allergies after one allergy key, separated by ~; the screen
        // is expected to show each one as its own child, in that order.
        util3.enano_add_vital(user, TestServer.NEW_USER_PASSWORD, "0^date~2025-04-01^time~10:00:00^allergy~Dust~Latex~Nuts~Pollen~Soy");

        // Built directly rather than through the menus; idling lets its posted work finish before
        // the list is read.
        EMR_List_Record a = Robolectric.buildActivity(EMR_List_Record.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = a.findViewById(R.id.simpleExpandableListView);
        ExpandableListAdapter ad = list.getExpandableListAdapter();
        // Reads the model objects through getGroup and getChild instead of views, so names are
        // compared without sequence numbers.
        assertEquals(a.getString(R.string.label_general_allergy), ((List_GroupInfo) ad.getGroup(2)).getName());
        List<String> allergies = new ArrayList<>();
        for (int i = 0; i < ad.getChildrenCount(2); i++) {
            allergies.add(((List_ChildInfo) ad.getChild(2, i)).getName());
        }
        assertEquals(Arrays.asList("Dust", "Latex", "Nuts", "Pollen", "Soy"), allergies);
    }
}
