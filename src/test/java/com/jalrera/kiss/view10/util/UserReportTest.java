/*
 * Checks UserReport's classification of biomarker values. Each call to setFreeBiomarkerDesc
 * appends an entry, and a report then gives a range, a warning level and a 0 to 100 chart percent
 * for each index, using that biomarker's bands. The tests also cover a name with no band, indexes
 * past the last entry and timestamps that fail to parse.
 */
package com.jalrera.kiss.view10.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrera.kiss.view10.util.BiomarkerInformationLookup.Range;
import com.jalrera.kiss.view10.util.UserReport.Warning;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class UserReportTest {

    /**
     * Checks an entry's range, warning and chart percent together, with a tolerance of 0.01 on the
     * percent.
     */
    private static void assertLevel(UserReport r, int i, Range range, Warning warning, float percent) {
        assertEquals(range, r.getRange(i));
        assertEquals(warning, r.getWarning(i));
        assertEquals(percent, r.getBiomarkerGraphPercent(i), 0.01f);
    }

    @Test
    public void levelsFollowEachBiomarkersBands() {
        UserReport r = new UserReport();
        // Five Glutamine values cover its bands: low values give 10 and 20, a middle value gives
        // 50, a high one 90, and 10000 is capped at 100.
        r.setFreeBiomarkerDesc("Glutamine", "31.5");
        r.setFreeBiomarkerDesc("Glutamine", "63");
        r.setFreeBiomarkerDesc("Glutamine", "852");
        r.setFreeBiomarkerDesc("Glutamine", "2461.5");
        r.setFreeBiomarkerDesc("Glutamine", "10000");
        r.setFreeBiomarkerDesc("Neopterin", "14");
        r.setFreeBiomarkerDesc("Folate", "15");
        r.setFreeBiomarkerDesc("Cortisol", "0.5");
        r.setFreeBiomarkerDesc("Phenylalanine", "1261");
        assertLevel(r, 0, Range.LOW, Warning.BAD, 10f);
        assertLevel(r, 1, Range.LOW, Warning.BAD, 20f);
        assertLevel(r, 2, Range.NORMAL, Warning.GOOD, 50f);
        assertLevel(r, 3, Range.HIGH, Warning.BAD, 90f);
        assertLevel(r, 4, Range.HIGH, Warning.BAD, 100f);
        assertLevel(r, 5, Range.SLIGHTLY_HIGH, Warning.WARNING, 50f);
        // Folate 15 is HIGH but only a WARNING, where high Glutamine is BAD: the warning level
        // depends on the biomarker as well as the range.
        assertLevel(r, 6, Range.HIGH, Warning.WARNING, 90f);
        assertLevel(r, 7, Range.NORMAL, Warning.GOOD, 40f);
        assertLevel(r, 8, Range.NORMAL, Warning.GOOD, 40f);
        assertEquals(9, r.getNumberofReports());
    }

    @Test
    public void unknownBiomarkerAndMissingEntries() {
        UserReport r = new UserReport();
        // No band for this name: the value itself is the percent, and it counts as normal.
        r.setFreeBiomarkerDesc("Glucose", "42");
        assertLevel(r, 0, Range.NORMAL, Warning.GOOD, 42f);
        // Looking up a name with no entry returns -1.
        assertEquals(-1f, r.getBiomarkerGraphPercent("Lysine"), 0f);
        // Index 1 is past the only entry, so it reads as "NULL" with an ERROR warning and a NORMAL
        // range.
        assertEquals("NULL", r.getDesc(1));
        assertEquals(Warning.ERROR, r.getWarning(1));
        assertEquals(Range.NORMAL, r.getRange(1));
    }

    @Test
    public void datesParseOrFallBackToNow() throws Exception {
        UserReport r = new UserReport();
        r.setDatetime("2025-03-20 08:30:00");
        // The stored text is parsed with the "yyyy-MM-dd HH:mm:ss" pattern in the default time
        // zone, and getDate keeps only the date part.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2025-03-20 08:30:00"), r.getDateInstant());
        assertEquals("2025-03-20", r.getDate());
        r.setDatetime("Empty");
        // Text that fails to parse, such as the "Empty" marker, falls back to the current time, so
        // the check allows one minute of slack.
        assertTrue(Math.abs(r.getDateInstant().getTime() - System.currentTimeMillis()) < 60_000);
    }
}
