/*
 * Checks that KT4_Test_Image, opened from row 1 of Test_Main, reads a stored strip picture by the
 * name typed in txt_value1 and reports its colour in an alert. The picture is written beforehand
 * as strip.jpg in the eNanoHealth pictures folder on external storage, and the screen keeps the
 * typed name in Session as PARM1.
 */
package com.jalrera.kiss.view10;

import static com.jalrera.kiss.view10.Kiss_CameraTest.alert;
import static com.jalrera.kiss.view10.Kiss_CameraTest.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrera.kiss.view10.util.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KT4_Test_ImageTest {

    @Test
    public void testImageIsDecoded() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(),
                "Android/data/enano.kiss.enano/files/Pictures/eNanoHealth");
        folder.mkdirs();
        Files.write(new File(folder, "strip.jpg").toPath(), Kiss_CameraTest.picture(true));
        Test_Main menu = Robolectric.buildActivity(Test_Main.class).setup().get();
        ListView list = menu.findViewById(R.id.list_view);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(1), 1, 1);
        KT4_Test_Image a = next(menu, KT4_Test_Image.class);

        // With no name typed, OK shows error_8900 instead of a reading.
        a.findViewById(R.id.btn_ok).performClick();
        assertEquals(a.getString(R.string.error_8900), alert());
        ((EditText) a.findViewById(R.id.txt_value1)).setText("strip");
        a.findViewById(R.id.btn_ok).performClick();
        // The strip picture decodes to colour 100, shown after the colour label as " = 100.0".
        assertEquals(a.getString(R.string.label_general_color_value) + " = 100.0", alert());
        assertEquals("strip", Session.Get_Value(Session.PREFERENCES.PARM1));
    }
}
