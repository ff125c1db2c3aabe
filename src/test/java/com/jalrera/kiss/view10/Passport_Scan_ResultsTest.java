package com.jalrera.kiss.view10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Browser;
import android.widget.TextView;

import com.jalrera.kiss.view10.util.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Passport_Scan_ResultsTest {

    /** The passport link, as the manifest's VIEW filter takes it. */
    private static Passport_Scan_Results openLink(String mrn) throws Exception {
        // The MRN is appended to the query string unencoded, so callers pass plain digits.
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse("enano://passport?MRN=" + mrn)));
    }

    private static Passport_Scan_Results open(Intent link) throws Exception {
        Passport_Scan_Results a = Robolectric.buildActivity(Passport_Scan_Results.class, link).setup().get();
        // Either outcome ends the wait: isFinishing covers the redirect to login, and a non-empty
        // date1 or txt_error1 covers a found record or an error text.
        TestServer.await(() -> a.isFinishing() || text(a, R.id.date1).length() + text(a, R.id.txt_error1).length() > 0);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void linkShowsThePassportRecordOfItsMrn() throws Exception {
        TestServer.signInDemo();
        // The signed-in demo account's MRN is 000100, yet the record for 000609 is shown, so the
        // screen looks up the MRN given in the link.
        Passport_Scan_Results a = openLink("000609");
        assertEquals("eNano Health Passport is up to date", text(a, R.id.passport_pass));
        assertEquals("Vaccinated, tested negative", text(a, R.id.passport_status));
        assertEquals("2025-03-01 10:00:00", text(a, R.id.date1));
        a = openLink("000100");
        assertEquals("eNano Health Passport is expired", text(a, R.id.passport_pass));
        assertEquals("Booster due", text(a, R.id.passport_status));
        assertEquals("2025-01-15 09:00:00", text(a, R.id.date1));
        // tapped in a browser, the link carries the browser's extra too
        a = open(new Intent(Intent.ACTION_VIEW, Uri.parse("enano://passport?MRN=000609"))
                .putExtra(Browser.EXTRA_APPLICATION_ID, "com.android.chrome"));
        assertEquals("2025-03-01 10:00:00", text(a, R.id.date1));
        a = openLink("999999");
        assertEquals("Welcome! Looks like you don't have any records to display here yet. ", text(a, R.id.txt_error1));
    }

    @Test
    public void noNetworkShowsItsTextAndNoLoginOpensLogin() throws Exception {
        Session.open(RuntimeEnvironment.getApplication());
        Session.Put_Value(Session.PREFERENCES.USERNAME, "demo");
        Session.Put_Value(Session.PREFERENCES.PASSWORD, "demo1234");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen show its no-connection text.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("Unable to connect to network", text(openLink("000609"), R.id.txt_error1));

        // The network is still off here, yet the screen starts login and finishes, so an empty
        // username takes precedence over the missing network.
        Session.Put_Value(Session.PREFERENCES.USERNAME, "");
        Passport_Scan_Results a = openLink("000609");
        assertEquals(SYS_Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
