/*
 * Tests KT4_Main's upload row (row 5) and help row (row 6). The upload row sends readings queued
 * in eNanoKiss/kt4messages.txt on external storage and deletes the file once they are sent;
 * readings are queued with util3.enano_add_message as ~-separated lines and checked afterwards
 * through the history screens that Kiss_ReadingsTest.fromKt4Main opens. The help row records the
 * KT4 help file in Session and opens Kiss_Help, whose topics each lead to a SYS_Help_More page.
 * Since the upload runs off the UI thread, each upload waits for its alert before anything is
 * asserted.
 */
package com.jalrera.kiss.view10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** KT4_Main's upload and help rows, and the help pages the KT4 screens open. */
@RunWith(RobolectricTestRunner.class)
public class KT4_MainTest {

    /**
     * Creates the row views first; without populateItems the ListView has no children and
     * getChildAt returns null.
     */
    private static void click(ListView list, int row) {
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(row), row, row);
    }

    /**
     * Consumes the next started intent, checks its target class and returns it without starting
     * the screen.
     */
    private static Intent next(Activity a, Class<?> screen) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Message of the newest alert dialog; fails with an exception if no alert has been shown.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Taps the upload row and returns its alert, once shown: the upload runs off the UI thread. */
    private static String upload(ListView list) throws Exception {
        // Clears the last alert so the wait below cannot be satisfied by an alert left over from
        // an earlier upload.
        ShadowAlertDialog.reset();
        click(list, 5);
        // Hands TestServer.await the condition that an alert dialog now exists, which is how the
        // background upload's end is seen.
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return alert();
    }

    @Test
    public void uploadRowSendsTheSavedReadings() throws Exception {
        TestServer.signInNewUser("kt4up");
        // saved as Kiss_Camera_No_File's save button does
        util3.enano_add_message("kt4messages.txt", "2025-03-20 08:30:00~25~75~5.5~5~before breakfast");
        util3.enano_add_message("kt4messages.txt", "2025-03-20 12:30:00~30~90~6.1~6~after lunch");
        File saved = new File(Environment.getExternalStorageDirectory(), "eNanoKiss/kt4messages.txt");
        KT4_Main a = Robolectric.buildActivity(KT4_Main.class).setup().get();
        ListView list = a.findViewById(R.id.list_view);
        // The first upload sends both queued lines and reports success; the second, with the file
        // gone, reports that there is no record.
        assertEquals(a.getString(R.string.ok_upload_saved_data), upload(list));
        assertFalse(saved.exists());
        assertEquals(a.getString(R.string.error_no_record), upload(list));

        // each reading reached the history with its own date, colour and comment
        Kiss_Record records = Kiss_ReadingsTest.fromKt4Main(3, Kiss_Record.class);
        // Row 3 of KT4_Main opens Kiss_Record, whose rows come newest first, so the lunch reading
        // precedes the breakfast one.
        ListView rows = records.findViewById(R.id.list_view_remote);
        assertEquals(Arrays.asList("after lunch", "before breakfast"), Kiss_ReadingsTest.rows(rows, R.id.comment));
        // The saliva column shows each line's third ~-separated field: 90 for lunch, 75 for
        // breakfast.
        assertEquals(Arrays.asList("90", "75"), Kiss_ReadingsTest.rows(rows, R.id.salivary));
        assertEquals(Arrays.asList("2025-03-20 12:30:00", "2025-03-20 08:30:00"), Kiss_ReadingsTest.rows(rows, R.id.datetime));
        // Kiss_Record_Old reads the same server history and lists it in the same order.
        Kiss_Record_Old history = Kiss_ReadingsTest.start(Kiss_Record_Old.class, new Intent());
        assertEquals(Arrays.asList("after lunch", "before breakfast"),
                Kiss_ReadingsTest.rows(history.findViewById(R.id.list_view_remote), R.id.comment));
    }

    @Test
    public void savedReadingsStayUntilEachIsSent() throws Exception {
        TestServer.signInNewUser("kt4keep");
        // Kept so the real server URL can be restored after the unreachable one.
        String url = Session.Get_Value(Session.PREFERENCES.URL);
        // twenty readings, more than the first kilobyte of the saved file
        for (int i = 10; i < 30; i++) {
            // Days 10 to 29 give twenty lines, each comment holding a non-ASCII character.
            util3.enano_add_message("kt4messages.txt", "2025-03-" + i + " 08:30:00~25~75~5.5~5~after breakfast (café), reading " + i);
        }
        File saved = new File(Environment.getExternalStorageDirectory(), "eNanoKiss/kt4messages.txt");
        String before = new String(Files.readAllBytes(saved.toPath()));
        assertTrue(before.length() > 1024);
        KT4_Main a = Robolectric.buildActivity(KT4_Main.class).setup().get();
        ListView list = a.findViewById(R.id.list_view);

        // the server cannot be reached: nothing is lost
        Session.Put_Value(Session.PREFERENCES.URL, "127.0.0.1:1/p4wellness");
        upload(list);
        assertEquals(before, new String(Files.readAllBytes(saved.toPath())));

        Session.Put_Value(Session.PREFERENCES.URL, url);
        // With the URL restored, one upload sends all twenty lines, deletes the file, and the
        // history lists twenty rows.
        upload(list);
        assertFalse(saved.exists());
        Kiss_Record records = Kiss_ReadingsTest.fromKt4Main(3, Kiss_Record.class);
        assertEquals(20, ((ListView) records.findViewById(R.id.list_view_remote)).getAdapter().getCount());
    }

    @Test
    public void helpRowListsTheKt4HelpPages() {
        // Opens Session for the application; this test signs no one in.
        Session.open(RuntimeEnvironment.getApplication());
        KT4_Main a = Robolectric.buildActivity(KT4_Main.class).setup().get();
        click(a.findViewById(R.id.list_view), 6);
        // The help row stores the help file name in Session before starting Kiss_Help.
        assertEquals("kt4-mobile.htm", Session.Get_Value(Session.PREFERENCES.HELP_FILE));
        Kiss_Help help = Robolectric.buildActivity(Kiss_Help.class, next(a, Kiss_Help.class)).setup().get();
        ListView topics = help.findViewById(R.id.help_list_view);
        int[] pages = {R.string.helpc_kt4_camera, R.string.helpc_kt4_latest, R.string.helpc_kt4_list_record,
                R.string.helpc_kt4_upload, R.string.helpc_kt4_faq};
        assertEquals(pages.length, topics.getCount());
        // Each topic, clicked in turn, opens a SYS_Help_More page whose shown text holds that
        // topic's help string, in the order of pages.
        for (int i = 0; i < pages.length; i++) {
            click(topics, i);
            SYS_Help_More page = Robolectric.buildActivity(SYS_Help_More.class, next(help, SYS_Help_More.class)).setup().get();
            assertTrue(Kiss_ReadingsTest.shownText(page).contains(help.getString(pages[i])));
        }
    }

    @Test
    public void cameraHelpShowsTheTakePicturePage() {
        // as the camera screens' help buttons start it
        Kiss_Help_More page = Robolectric.buildActivity(Kiss_Help_More.class,
                new Intent().putExtra("help_page", "Take Picture")).setup().get();
        assertTrue(Kiss_ReadingsTest.shownText(page).contains(page.getString(R.string.helpc_kt4_camera)));
        // the take-picture page's key, as SYS_Help_More takes it too
        SYS_Help_More more = Robolectric.buildActivity(SYS_Help_More.class,
                new Intent().putExtra("help_page", "help_2")).setup().get();
        assertTrue(Kiss_ReadingsTest.shownText(more).contains(more.getString(R.string.helpc_kt4_camera)));
    }
}
