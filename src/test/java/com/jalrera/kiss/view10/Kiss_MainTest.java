/*
 * Exercises Kiss_Main, the patient summary reached by cancelling on Kiss_Camera_Comment_overlay,
 * for several signed-in users. cancelComment builds the comment screen, follows its cancel to
 * Kiss_Main and lets it finish loading; the tests then compare the sex icon, name, age, MRN, EMR
 * lists and appointment with what TestServer holds for that user, or follow the no-record and
 * failed-login paths. Each sign-in changes the stored login, so the later cases in a test depend
 * on the order of sign-ins.
 */
package com.jalrera.kiss.view10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrera.kiss.view10.util.util2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Kiss_MainTest {

    /** Cancel on the strip-photo comment screen, as the camera screen opens it, and the summary it leads to. */
    private static Kiss_Main cancelComment() {
        // The camera screen passes file_path and Username.
        Intent photo = new Intent().putExtra("file_path", "/sdcard/Pictures/IMG_20250320_083000.jpg")
                .putExtra("Username", "demo");
        // The intent names no component; Robolectric builds the screen from the class alone.
        Kiss_Camera_Comment_overlay comment =
                Robolectric.buildActivity(Kiss_Camera_Comment_overlay.class, photo).setup().get();
        comment.findViewById(R.id.btn_cancel).performClick();
        Intent next = shadowOf(comment).getNextStartedActivity();
        assertEquals(Kiss_Main.class.getName(), next.getComponent().getClassName());
        // Built with the intent cancel produced, then idled so the summary's posted work has
        // reached the views before the caller asserts.
        Kiss_Main a = Robolectric.buildActivity(Kiss_Main.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int sexIcon(Activity a) {
        // Compares by the resource id the drawable was created from, so a test can name the
        // expected icon as R.drawable.
        return shadowOf(((ImageView) a.findViewById(R.id.sex_button)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void cancelOnTheCommentScreenShowsThePatientSummary() throws Exception {
        TestServer.signInDemo();
        Kiss_Main a = cancelComment();
        assertEquals(R.drawable.s_male, sexIcon(a));
        assertEquals("Demo User", text(a, R.id.txt_username));
        assertEquals(a.getString(R.string.label_general_age) + " : 45", text(a, R.id.txt_age));
        assertEquals(a.getString(R.string.label_general_mrn) + " : 000100", text(a, R.id.txt_mrn));
        assertEquals("1. Drug\n", text(a, R.id.txt_allergy1));
        assertEquals("1. DM (type 2)\n", text(a, R.id.txt_dx1));
        assertEquals("1. Metformin\n", text(a, R.id.txt_med1));
        // The appointment time passes through util2.enano_display_datetime, so the expected text
        // is built with the same formatter.
        assertEquals("1. " + util2.enano_display_datetime("2025-Jun-12 10:30") + "\nFollow-up with Dr Lee\n",
                text(a, R.id.txt_appt2));
        // With a full record the error line stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.txt_error).getVisibility());
    }

    @Test
    public void otherSexesAndMissingLoginsTakeTheirBranches() throws Exception {
        // The seeded passport user is female and has no EMR items.
        TestServer.signIn("000609", "1234");
        Kiss_Main a = cancelComment();
        assertEquals(R.drawable.s_female, sexIcon(a));
        assertEquals("Pat Passport", text(a, R.id.txt_username));
        // With no EMR items the allergy line is hidden rather than left empty.
        assertEquals(View.GONE, a.findViewById(R.id.txt_allergy1).getVisibility());

        // A new user has no EMR record yet: tapping the message opens the camera.
        TestServer.signInNewUser("km");
        a = cancelComment();
        assertEquals(a.getString(R.string.error_5002), text(a, R.id.txt_error));
        a.findViewById(R.id.txt_error).performClick();
        assertEquals(Kiss_Camera_Overlay.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // No stored login, and a login the server refuses, both lead to SYS_Login.
        String[][] logins = {{"", ""}, {"demo", "wrong"}};
        // Both an empty login and a refused password give the same toast, hand over to SYS_Login
        // and finish Kiss_Main.
        for (String[] login : logins) {
            TestServer.signIn(login[0], login[1]);
            a = cancelComment();
            assertEquals(a.getString(R.string.error_login_fail), ShadowToast.getTextOfLatestToast());
            assertEquals(SYS_Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertTrue(a.isFinishing());
        }
    }
}
