/*
 * Feeds hand-built server replies to BiomarkerInformationLookup.parseDataAll and checks the list
 * of UserReport it returns. Readings are grouped into reports and filtered by report type. An
 * error or empty reply becomes a single report whose datetime holds a short marker in place of a
 * date.
 */
package com.jalrera.kiss.view10.util;

import static org.junit.Assert.assertEquals;

import com.jalrera.kiss.view10.util.UserReport.ReportType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BiomarkerInformationLookupTest {

    /**
     * Builds one reading in the reply's field format: key@value pairs joined by "~".
     */
    private static String rec(String date, String name, String value) {
        return "datetime@" + date + "~test@" + name + "~value@" + value;
    }

    @Test
    public void readingsGroupByDateAndReportType() {
        String t1 = "2025-03-20 08:30:00", t2 = "2025-02-14 08:30:00";
        // Readings are joined by "^" and wrapped in "|OK|" and a closing "|".
        String reply = "|OK|" + String.join("^", rec(t1, "Cortisol", "0.5"), rec(t1, "Insulin", "8"),
                rec(t1, "folicacid", "9"), rec(t2, "Cortisol", "2"), rec(t1, "Folate", "5"),
                rec(t1, "Folate", "6"), rec(t1, "neopterin", "6")) + "|";
        ArrayList<UserReport> general = BiomarkerInformationLookup.parseDataAll(reply, ReportType.General);
        // A new report starts at every change of date, in the order of the reply; Insulin and
        // neopterin are not General, and the second Folate of a report is dropped.
        assertEquals(3, general.size());
        assertEquals(t1, general.get(0).getDatetime());
        // Tracing General: Cortisol and folicacid at t1 form report 0 (Insulin is skipped), the t2
        // Cortisol starts report 1, and the next t1 reading starts report 2. So the same date can
        // give two reports.
        assertEquals(2, general.get(0).getNumberofReports());
        assertEquals("Cortisol", general.get(0).getDesc(0));
        // The reply's "folicacid" is shown under the name "Folic Acid".
        assertEquals("Folic Acid", general.get(0).getDesc(1));
        assertEquals(t2, general.get(1).getDatetime());
        assertEquals(2f, general.get(1).getBiomarkerValue(0), 0f);
        assertEquals(1, general.get(2).getNumberofReports());
        assertEquals(5f, general.get(2).getBiomarkerValue(0), 0f);

        ArrayList<UserReport> viral = BiomarkerInformationLookup.parseDataAll(reply, ReportType.Viral);
        // Viral keeps only neopterin, so its single reading makes one report, shown under the name
        // "Neopterin".
        assertEquals(1, viral.size());
        assertEquals("Neopterin", viral.get(0).getDesc(0));

        // a reply that opens with a vitamin B reading fills the first report too
        ArrayList<UserReport> vitaminB = BiomarkerInformationLookup.parseDataAll(
                "|OK|" + rec(t1, "vitb12", "300") + "|", ReportType.VitaminB);
        assertEquals(1, vitaminB.size());
        assertEquals(t1, vitaminB.get(0).getDatetime());
    }

    @Test
    public void errorRepliesBecomeTheFirstReportsDatetime() {
        // Each pair is a reply and the marker expected in the first report's datetime. "|OK|" with
        // no readings maps to "Empty", and "|EMPTY|" to "NULL".
        String[][] cases = {{"|Error|No login|", "Login"}, {"|Error| No network\n|", "Network"},
                {"|Error|eNano Health website down|", "Website"}, {"|Error|1202|", "Default"},
                {"|OK|", "Empty"}, {"|EMPTY|", "NULL"}};
        for (String[] c : cases) {
            ArrayList<UserReport> reports = BiomarkerInformationLookup.parseDataAll(c[0], ReportType.General);
            assertEquals(1, reports.size());
            assertEquals(c[1], reports.get(0).getDatetime());
            // The single report has no real reading, so its first description reads "NULL".
            assertEquals("NULL", reports.get(0).getDesc(0));
        }
    }
}
