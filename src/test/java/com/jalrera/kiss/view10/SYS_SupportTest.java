/*
 * Exercises the support ticket form and the ticket list screen against the stub server, using
 * SYS_AccountTest's helpers to type, click and read alerts. One ticket is sent through the form
 * and one through util3.enano_support; the list is then opened and its rows are read newest first,
 * and a tapped row opens the detail screen. openTheList waits on the progress bar because the list
 * loads off the UI thread.
 */
package com.jalrera.kiss.view10;

import static com.jalrera.kiss.view10.SYS_AccountTest.alert;
import static com.jalrera.kiss.view10.SYS_AccountTest.click;
import static com.jalrera.kiss.view10.SYS_AccountTest.registerAndSignIn;
import static com.jalrera.kiss.view10.SYS_AccountTest.text;
import static com.jalrera.kiss.view10.SYS_AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrera.kiss.view10.util.util3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Support screens, which nothing in the app starts: the ticket form, and the ticket list whose rows open a ticket. */
@RunWith(RobolectricTestRunner.class)
public class SYS_SupportTest {

    private static String row(ListView list, int i, int id) {
        // Reads a text field inside a laid-out row, so the list must be populated first or
        // getChildAt returns null.
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    /** The ticket list, once its request (off the UI thread) has answered and the progress bar is gone. */
    private static SYS_View_Support openTheList() throws Exception {
        SYS_View_Support view = Robolectric.buildActivity(SYS_View_Support.class).setup().get();
        // A progress bar set to GONE marks a finished load, whether it found tickets or not.
        TestServer.await(() -> view.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return view;
    }

    @Test
    public void sendATicketAndSeeItListed() throws Exception {
        // A new account ensures that the list holds exactly the two tickets sent in this test.
        String user = registerAndSignIn("sys6-support");
        SYS_Support support = Robolectric.buildActivity(SYS_Support.class).setup().get();
        type(support, R.id.txt_comment, "The app shows no readings");
        click(support, R.id.btn_ok);
        assertEquals(support.getString(R.string.ok_support), ShadowToast.getTextOfLatestToast());
        assertTrue(support.isFinishing());

        // The second ticket goes straight through the util call with the same credentials, so both
        // paths file tickets under one account.
        assertTrue(util3.enano_support(user, "pw1234", "Second question").startsWith("|OK|"));
        SYS_View_Support view = openTheList();
        ListView list = view.findViewById(R.id.list_view_remote);
        shadowOf(list).populateItems();
        // Rows come newest first: the ticket sent last, through the util call, sits at index 0.
        assertEquals(2, list.getCount());
        assertEquals("Second question", row(list, 0, R.id.comment));
        assertEquals("The app shows no readings", row(list, 1, R.id.comment));
        // The time is checked only by its shape, a four-digit year and two-digit fields, because
        // it is set when the ticket is sent.
        assertTrue(row(list, 0, R.id.datetime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // a tapped ticket opens its detail
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The detail screen shows the row's date and comment, and a new ticket's status is "open".
        SYS_View_Support_Detail detail = SYS_AccountTest.next(view, SYS_View_Support_Detail.class);
        assertEquals(row(list, 1, R.id.datetime), text(detail, R.id.txt_datetime));
        assertEquals("The app shows no readings", text(detail, R.id.txt_desc));
        assertEquals("open", text(detail, R.id.txt_status));
        // OK starts Kiss_Main and finishes the detail screen.
        click(detail, R.id.btn_ok);
        assertEquals(Kiss_Main.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void anEmptyCommentIsRefusedAndNoTicketsSayNoRecord() throws Exception {
        registerAndSignIn("sys6-noticket");
        SYS_Support support = Robolectric.buildActivity(SYS_Support.class).setup().get();
        click(support, R.id.btn_ok);
        // An empty comment raises an alert and keeps the form open.
        assertEquals(support.getString(R.string.error_invalid_input), alert());
        assertFalse(support.isFinishing());

        SYS_View_Support view = openTheList();
        // With no tickets, the list screen shows a no-record alert and leaves the list empty.
        assertEquals(view.getString(R.string.error_no_record), alert());
        assertEquals(0, ((ListView) view.findViewById(R.id.list_view_remote)).getCount());
    }
}
