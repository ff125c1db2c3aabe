/*
 * Robolectric tests of the launcher screen and of the two module menus it leads to. Each test
 * opens the session first. It then either leaves the session empty, so the launcher sends the user
 * to login, or stores a profile, so the launcher shows it and its buttons, menu items and tutorial
 * can be driven. next() reads the intent the last action started and turns it into a class, so
 * each assertion checks the target of one action.
 */
package com.jalrera.kiss.view10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.UserReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;


import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

@RunWith(RobolectricTestRunner.class)
public class ENANO_LaunchTest {

    @Before
    public void session() {
        // Session values are read by the launcher and written by the helpers, so the session is
        // opened on the application before each test.
        Session.open(RuntimeEnvironment.getApplication());
    }

    private ENANO_Launch launchSignedIn() {
        // With a username stored the launcher starts nothing (see storedProfileIsShown); the other
        // four values fill its profile fields.
        Session.Put_Value(Session.PREFERENCES.USERNAME, "demo");
        Session.Put_Value(Session.PREFERENCES.LAST_NAME, "Dana Demo");
        Session.Put_Value(Session.PREFERENCES.AGE, "42");
        Session.Put_Value(Session.PREFERENCES.MRN, "000100");
        Session.Put_Value(Session.PREFERENCES.SEX, "f");
        return Robolectric.buildActivity(ENANO_Launch.class).setup().get();
    }

    private static Class<?> next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Null when the activity started nothing, which storedProfileIsShown relies on.
        return i == null ? null : classOf(i);
    }

    private static Class<?> classOf(Intent i) {
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Unchecked, so callers need no throws clause and a bad class name fails the test.
            throw new AssertionError(e);
        }
    }

    @Test
    public void noStoredUsernameStartsLogin() {
        ENANO_Launch a = Robolectric.buildActivity(ENANO_Launch.class).setup().get();
        assertEquals(SYS_Login.class, next(a));
        // Besides opening login, the launcher leaves this default address in the session.
        assertEquals("www.wellness-portal.example/p4wellness", Session.Get_Value(Session.PREFERENCES.URL));
    }

    @Test
    public void storedProfileIsShown() {
        ENANO_Launch a = launchSignedIn();
        assertNull(next(a));
        assertEquals("Dana Demo", ((TextView) a.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("42", ((TextView) a.findViewById(R.id.txt_age)).getText().toString());
        assertEquals("000100", ((TextView) a.findViewById(R.id.txt_mrn)).getText().toString());
        // The stored sex "f" is shown as label_sex_long_f.
        assertEquals(a.getString(R.string.label_sex_long_f), ((TextView) a.findViewById(R.id.txt_sex)).getText().toString());
    }

    @Test
    public void buttonsAndMenusStartTheirScreens() {
        ENANO_Launch a = launchSignedIn();
        int[] buttons = {R.id.kt4_button, R.id.p4_button, R.id.pdf_report_button, R.id.userreport_button};
        Class<?>[] screens = {Kiss_Latest_Old.class, P4_Main.class, P4_List_Report.class, UserReportLaunch.class};
        for (int i = 0; i < buttons.length; i++) {
            // next() consumes each click's intent, so the following click is checked against its
            // own screen.
            a.findViewById(buttons[i]).performClick();
            assertEquals(screens[i], next(a));
        }
        a.findViewById(R.id.pre_vaccine_button).performClick();
        Intent pre = shadowOf(a).getNextStartedActivity();
        assertEquals(User_Report_Vaccine.class, classOf(pre));
        // The vaccine buttons are told apart by the reportType extra; for the post button only the
        // extra is checked.
        assertEquals(UserReport.ReportType.PreVaccine, pre.getSerializableExtra("reportType"));
        a.findViewById(R.id.post_vaccine_button).performClick();
        assertEquals(UserReport.ReportType.PostVaccine,
                shadowOf(a).getNextStartedActivity().getSerializableExtra("reportType"));

        int[] items = {R.id.menulist_emr_main, R.id.menulist_kt4_main, R.id.menulist_p4_main, R.id.menulist_test_main};
        Class<?>[] menus = {EMR_Main.class, KT4_Main.class, P4_Main.class, Test_Main.class};
        for (int i = 0; i < items.length; i++) {
            // These items are dispatched by calling onOptionsItemSelected directly.
            a.onOptionsItemSelected(new RoboMenuItem(items[i]));
            assertEquals(menus[i], next(a));
        }
        // The SYS item names goSYS in the menu XML.
        shadowOf(a).clickMenuItem(R.id.menulist_sys_main);
        assertEquals(SYS_Main.class, next(a));
    }

    private static MaterialShowcaseView showcase(Activity a) {
        // The showcase is looked for only among the decor view's direct children.
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof MaterialShowcaseView) {
                return (MaterialShowcaseView) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void launcherStartsItsTutorialWithItsTexts() throws Exception {
        ENANO_Launch first = launchSignedIn();
        // The showcase appears some time after launch, so the test waits for it before reading its
        // text.
        TestServer.await(() -> showcase(first) != null);
        assertEquals(first.getString(R.string.label_tutorial_mrn), text(showcase(first)));
        // A touch on the first showcase is expected to bring up the second one, with the user
        // report text.
        showcase(first).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        TestServer.await(() -> showcase(first) != null);
        assertEquals(first.getString(R.string.label_tutorial_userreport), text(showcase(first)));
    }

    private static String text(ViewGroup v) {
        // Assumes that the showcase's first child is the text view holding its message.
        return ((TextView) v.getChildAt(0)).getText().toString();
    }

    @Test
    public void moduleMenusStartTheirScreens() {
        // P4 rows are expected in the same order as P4_Main's names array, with row i starting
        // screen i.
        P4_Main p4 = Robolectric.buildActivity(P4_Main.class).setup().get();
        Class<?>[] p4rows = {P4_Add_Vital.class, P4_List_Vital.class, P4_Latest.class, P4_List_Record.class,
                P4_List_Report.class, P4_Order.class, P4_Register.class, P4_Help.class};
        clickRows(p4, p4rows);
        KT4_Main kt4 = Robolectric.buildActivity(KT4_Main.class).setup().get();
        Class<?>[] kt4rows = {Kiss_Camera_Overlay.class, KT4_Camera_Overlay.class, Kiss_Latest.class,
                Kiss_Record.class, Kiss_Report.class};
        clickRows(kt4, kt4rows);
    }

    private static void clickRows(Activity a, Class<?>[] screens) {
        ListView list = a.findViewById(R.id.list_view);
        shadowOf(list).populateItems();
        for (int i = 0; i < screens.length; i++) {
            View row = list.getChildAt(i);
            // A null row means the list was not laid out, and the click would then test nothing.
            assertNotNull(row);
            list.performItemClick(row, i, i);
            assertEquals(screens[i], next(a));
        }
    }
}
