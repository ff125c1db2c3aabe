/*
 * Checks the two-parameter screen: it fills its two text fields from values stored in the Session,
 * and its OK button stores what is in the fields, opens the launcher and closes itself. Only the
 * first field is edited, so the test also shows that the untouched second value is written back
 * unchanged.
 */
package com.jalrera.kiss.view10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.jalrera.kiss.view10.util.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class enano_mainTest {

    @Test
    public void showsParmsAndOkStoresTheTypedOnesAndOpensLauncher() {
        // Values are stored before the activity is built, because the fields are filled while the
        // screen is set up.
        Session.open(RuntimeEnvironment.getApplication());
        Session.Put_Value(Session.PREFERENCES.PARM1, "a");
        Session.Put_Value(Session.PREFERENCES.PARM2, "b");
        enano_main a = Robolectric.buildActivity(enano_main.class).setup().get();
        EditText value1 = a.findViewById(R.id.txt_value1);
        assertEquals("a", value1.getText().toString());
        assertEquals("b", ((EditText) a.findViewById(R.id.txt_value2)).getText().toString());

        value1.setText("typed");
        a.findViewById(R.id.btn_ok).performClick();
        assertEquals("typed", Session.Get_Value(Session.PREFERENCES.PARM1));
        assertEquals("b", Session.Get_Value(Session.PREFERENCES.PARM2));
        assertEquals(ENANO_Launch.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The screen closes after starting the launcher.
        assertTrue(a.isFinishing());
    }
}
