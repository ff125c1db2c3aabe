/*
 * Runs each P4 screen against TestServer, as a signed-in demo or a freshly registered user.
 * Screens are reached by tapping a row of P4_Main, or the launcher's report button, and each
 * started activity is built from the intent it was sent with, since Robolectric does not chain
 * activities. The screens covered are registering a kit code (typed or scanned), adding and
 * listing vitals, latest and all results, ordering a test, listing and opening report PDFs, and
 * help pages. Server replies arrive asynchronously, so checks wait through TestServer.await and
 * the toast and dialog shadows.
 */
package com.jalrera.kiss.view10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;


/** The P4 module's jobs, from its menu (P4_Main) or the launcher, against the server in stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class P4_MainTest {

    /**
     * Shared by the helpers and tests for strings, the package manager and the download service.
     */
    private static final Application APP = RuntimeEnvironment.getApplication();

    /** Registers a fresh user through the app's register call and signs in as that user. */
    static void newUser() throws Exception {
        // A fresh account has no records, so the lists hold only what the calling test adds, or
        // nothing.
        TestServer.signInNewUser("p4user");
    }

    /** Opens P4_Main, taps a row and starts the screen it names. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T fromMenu(int row) {
        // populateItems lays out the menu rows so that getChildAt returns the row to click.
        P4_Main main = Robolectric.buildActivity(P4_Main.class).setup().get();
        ListView list = main.findViewById(R.id.list_view);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(row), row, row);
        return (T) start(main);
    }

    private static Activity start(Activity from) {
        // Consumes the next started intent, so repeated calls in a test each see a newer activity;
        // a class that cannot be loaded fails the test.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(c, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void toastShown(int id) throws Exception {
        // The toast appears once the server replies, so this polls rather than checking at once.
        TestServer.await(() -> ShadowToast.showedToast(APP.getString(id)));
    }

    /** The texts of the given views in each row of a list. */
    private static List<List<String>> rows(ListView list, int... ids) {
        List<List<String>> rows = new ArrayList<>();
        // With no adapter set, as when a screen has no record, the result is an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh from the adapter, so rows that would not fit on screen
            // are read too.
            View row = list.getAdapter().getView(i, null, list);
            List<String> texts = new ArrayList<>();
            for (int id : ids) texts.add(((TextView) row.findViewById(id)).getText().toString());
            rows.add(texts);
        }
        return rows;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void registerATypedCodeAndRefuseAnEmptyOne() throws Exception {
        TestServer.signInDemo();
        P4_Register r = fromMenu(6);
        // An empty code is refused with a toast and the screen stays open.
        click(r, R.id.btn_ok);
        toastShown(R.string.error_response_incorrect);
        assertFalse(r.isFinishing());

        type(r, R.id.txt_product_code, "KIT-0001");
        click(r, R.id.btn_ok);
        // A typed code is accepted once the screen finishes; it shows the success toast and then
        // the order toast.
        TestServer.await(r::isFinishing);
        assertTrue(ShadowToast.showedToast(r.getString(R.string.dialog_p4registersuccess)));
        toastShown(R.string.ok_order);
    }

    /** A camera preview frame (NV21, 640 x 480 as the camera shadow's preview size) showing a QR code. */
    private static byte[] frame(String text) throws Exception {
        // NV21 is a 640 x 480 luma plane followed by half as many chroma bytes; only the luma
        // bytes are written and the chroma stays zero.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // A null text gives an all-clear matrix, so the frame is plain white with no code in it.
        BitMatrix m = text == null ? new BitMatrix(640, 480) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 640, 480);
        for (int y = 0; y < 480; y++) {
            // Dark QR modules become luma 0 and light ones become 255.
            for (int x = 0; x < 640; x++) nv21[y * 640 + x] = (byte) (m.get(x, y) ? 0 : 255);
        }
        return nv21;
    }

    @Test
    public void registerAScannedCode() throws Exception {
        TestServer.signInDemo();
        // The scanner needs the camera permission before Camera.open can serve it preview frames.
        shadowOf(APP).grantPermissions(Manifest.permission.CAMERA);
        P4_Register r = fromMenu(6);
        click(r, R.id.register_qrcode);
        P4_Register_QRCode scanner = (P4_Register_QRCode) start(r);

        // A frame with no code starts nothing and leaves the scanner open.
        scanner.onPreviewFrame(frame(null), Camera.open());
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertFalse(scanner.isFinishing());

        // The code's id parameter becomes the product code that the register screen shows.
        scanner.onPreviewFrame(frame("http://www.vendor-cn.example/p4test/p4/qr-decode.php?test=p4&id=KIT-0002"), Camera.open());
        assertTrue(scanner.isFinishing());
        P4_Register scanned = (P4_Register) start(scanner);
        assertEquals("KIT-0002", ((EditText) scanned.findViewById(R.id.txt_product_code)).getText().toString());
        click(scanned, R.id.btn_ok);
        TestServer.await(scanned::isFinishing);
        toastShown(R.string.ok_order);
    }

    @Test
    public void addedVitalsAreListed() throws Exception {
        // A fresh user, so the vitals list holds only the two entries added here.
        newUser();
        P4_Add_Vital add = fromMenu(0);
        type(add, R.id.txt_weight, "70");
        ((Spinner) add.findViewById(R.id.txt_spinner_disease_1)).setSelection(3);
        type(add, R.id.txt_comment_disease_1, "type 2");
        ((Spinner) add.findViewById(R.id.txt_spinner_allergy_1)).setSelection(2);
        click(add, R.id.btn_ok);
        toastShown(R.string.ok_add_vital);

        P4_List_Vital list = fromMenu(1);
        List<List<String>> rows = rows(list.findViewById(R.id.list_view_remote), R.id.datetime, R.id.testname, R.id.value);
        // Column 1 is the test name and column 2 the value; a disease's comment is shown in
        // parentheses after its label.
        assertEquals(Arrays.asList(Arrays.asList("disease", add.getString(R.string.label_simple_disease_dm) + " (type 2)"),
                Arrays.asList("allergy", add.getString(R.string.label_simple_allergy_drug))),
                Arrays.asList(rows.get(0).subList(1, 3), rows.get(1).subList(1, 3)));
        // Only the disease and the allergy become rows; the typed weight does not add a third.
        assertEquals(2, rows.size());
        // The date column starts with today's date, followed by a space and the time.
        assertTrue(rows.get(0).get(0).startsWith(util2.enano_get_current_date() + " "));
    }

    @Test
    public void latestAndAllResults() throws Exception {
        TestServer.signInDemo();
        P4_Latest latest = fromMenu(2);
        List<List<String>> rows = rows(latest.findViewById(R.id.list_view_remote), R.id.datetime, R.id.salivary, R.id.blood);
        // The latest record has 23 result rows, all with the same time.
        assertEquals(23, rows.size());
        assertTrue(rows.contains(Arrays.asList("2025-03-20 08:30:00", "Cortisol", "11.4")));
        for (List<String> row : rows) assertEquals("2025-03-20 08:30:00", row.get(0));

        P4_List_Record all = fromMenu(3);
        rows = rows(all.findViewById(R.id.list_view_remote), R.id.datetime, R.id.salivary, R.id.blood);
        // All records give 69 rows, newest first; row 23 is the first after the latest record's 23
        // rows, and row 68 is the oldest.
        assertEquals(69, rows.size());
        assertEquals(Arrays.asList("2025-03-20 08:30:00", "2025-02-14 08:30:00", "2025-01-10 08:30:00"),
                Arrays.asList(rows.get(0).get(0), rows.get(23).get(0), rows.get(68).get(0)));
        assertTrue(rows.contains(Arrays.asList("2025-01-10 08:30:00", "Cortisol", "13.4")));
    }

    @Test
    public void aNewUserHasNoRecord() throws Exception {
        newUser();
        for (int row : new int[] {1, 2, 3, 4}) {
            ShadowToast.reset();
            Activity a = fromMenu(row);
            toastShown(R.string.error_no_record);
            // Called without ids, each row is an empty list, so only the row count matters.
            assertEquals(0, rows(a.findViewById(R.id.list_view_remote)).size());
        }
    }

    @Test
    public void reportsAreListedDownloadedAndOpened() throws Exception {
        TestServer.signInDemo();
        ENANO_Launch launcher = Robolectric.buildActivity(ENANO_Launch.class).setup().get();
        click(launcher, R.id.pdf_report_button);
        P4_List_Report reports = (P4_List_Report) start(launcher);
        ListView list = reports.findViewById(R.id.list_view_remote);
        // The server sends times in a fixed pattern and the list shows them in the device's medium
        // date and short time format; parsing and formatting both use the default time zone, so
        // the comparison holds in any zone.
        DateFormat shown = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
        SimpleDateFormat sent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        assertEquals(Arrays.asList(
                Arrays.asList(shown.format(sent.parse("2025-03-20 08:30:00")), reports.getString(R.string.p4_wellness)),
                Arrays.asList(shown.format(sent.parse("2025-01-10 08:30:00")), reports.getString(R.string.p4_aa))),
                rows(list, R.id.datetime, R.id.panel));

        // A PDF viewer, so the screen opens the report once it is downloaded.
        ComponentName viewer = new ComponentName("example.viewer", "example.viewer.View");
        shadowOf(APP.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit activity starts carry CATEGORY_DEFAULT, so the filter needs it to match.
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        shadowOf(APP.getPackageManager()).addIntentFilterForActivity(viewer, pdf);

        list.performItemClick(list.getChildAt(0), 0, 0);
        File dest = TestServer.completeTheDownload();
        // The viewer is started only after the download completes, which is asynchronous.
        TestServer.await(() -> shadowOf(reports).peekNextStartedActivity() != null);

        Intent open = shadowOf(reports).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals("enano.kiss.enano.provider", open.getData().getAuthority());
        assertEquals(dest.getName(), open.getData().getLastPathSegment());
        // The download lands in the activity's own external Downloads directory.
        assertEquals(new File(reports.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), dest.getName()), dest);
        assertEquals("%PDF", new String(Files.readAllBytes(dest.toPath()), "ISO-8859-1").substring(0, 4));

        // Once downloaded, a tap opens the file without downloading it again.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestServer.await(() -> shadowOf(reports).peekNextStartedActivity() != null);
        assertEquals(open.getData(), shadowOf(reports).getNextStartedActivity().getData());
        // The request count stays at one, which shows the second tap reused the file already
        // downloaded.
        assertEquals(1, shadowOf((DownloadManager) APP.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        // a report whose panel is not set yet is listed too
        TestServer.signIn("000609", "1234");
        // After signing in as another user, a fresh report list is opened from the same launcher.
        click(launcher, R.id.pdf_report_button);
        ListView other = start(launcher).findViewById(R.id.list_view_remote);
        // The report without a panel shows an empty panel column.
        assertEquals(Arrays.asList(Arrays.asList(shown.format(sent.parse("2025-02-01 08:30:00")), "")),
                rows(other, R.id.datetime, R.id.panel));
    }

    @Test
    public void orderATestWithTheScannedCode() throws Exception {
        TestServer.signInDemo();
        // The stored scanned URL is reduced to its id parameter in the order form, and a wrong
        // stored password makes the server refuse the first order.
        Session.Put_Value(Session.PREFERENCES.QRCODE, "http://www.vendor-cn.example/p4test/p4/qr-decode.php?test=p4&id=KIT-0003");
        Session.Put_Value(Session.PREFERENCES.PASSWORD, "wrong");
        P4_Order order = fromMenu(5);
        assertEquals("KIT-0003", ((EditText) order.findViewById(R.id.txt_qrcode)).getText().toString());
        click(order, R.id.btn_ok);
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(order.getString(R.string.error_response_incorrect),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the refusal, the error dialog is shown and the form stays open for another try.
        assertFalse(order.isFinishing());

        // the server takes an order only for a test it sells: the one chosen
        Session.Put_Value(Session.PREFERENCES.PASSWORD, "demo1234");
        ((Spinner) order.findViewById(R.id.spinner_test1)).setSelection(3);
        // With the correct password and a sold test chosen, the order is accepted and the screen
        // closes.
        click(order, R.id.btn_ok);
        TestServer.await(order::isFinishing);
        toastShown(R.string.ok_order);
    }

    @Test
    public void helpRowsOpenTheirPages() throws Exception {
        // No sign-in is needed, since the help pages come from the app's own strings.
        P4_Help help = fromMenu(7);
        int[] titles = {R.string.menulist_p4_add_vital, R.string.menulist_p4_list_vital, R.string.menulist_p4_latest,
                R.string.menulist_p4_list_record, R.string.menulist_p4_list_report, R.string.menulist_p4_order,
                R.string.menulist_p4_faq};
        ListView list = help.findViewById(R.id.help_list_view);
        shadowOf(list).populateItems();
        for (int i = 0; i < titles.length; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
            // Each tap starts SYS_Help_More; start consumes that intent, so the next pass sees
            // only its own page.
            Activity page = start(help);
            assertEquals(SYS_Help_More.class, page.getClass());
            assertEquals(help.getString(titles[i]), ((TextView) page.findViewById(R.id.help_title)).getText().toString());
        }
    }
}
