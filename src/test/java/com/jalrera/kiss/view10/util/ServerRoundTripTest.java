package com.jalrera.kiss.view10.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalrera.kiss.view10.Kiss_Camera_Comment_overlay;
import com.jalrera.kiss.view10.Kiss_Latest_Old;
import com.jalrera.kiss.view10.R;
import com.jalrera.kiss.view10.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** The app's own client calls against the server stand-in of stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class ServerRoundTripTest {

    private static final Context CTX = RuntimeEnvironment.getApplication();

    private static String emr() throws Exception {
        return "https://" + TestServer.url() + "/u-emr/emr-command.php";
    }

    /** The ~ fields of a sys_login reply, trimmed, as SYS_Login reads them; or the status when it is not OK. */
    private static String[] login(String user, String password) throws Exception {
        String[] r = util2.enano_execute_cmd(emr(), "sys_login", user, password, CTX).split("\\|");
        if (!r[1].equals("OK")) return new String[] {r[1]};
        String[] s = r[2].split("\\~");
        for (int i = 0; i < s.length; i++) s[i] = s[i].trim();
        return s;
    }

    /** Registers as SYS_Register does (the spinner's long sex label) and returns [mrn, name^age^sex]. */
    private static String[] register(String user, String password) throws Exception {
        String[] r = util3.enano_execute_extra_cmd(emr(), "sys_register", user, password, "Sam Strip^30^Female^", CTX)
                .split("\\|");
        assertEquals("OK", r[1]);
        return new String[] {r[2].trim(), r[3].trim()};
    }

    /** A strip as Strip.java reads it: a blue border, white inside, a test spot of the given colour at 0.75 width. */
    private static File strip(Color spot, boolean border) throws Exception {
        BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 320, 160);
        if (border) {
            g.setColor(Color.BLUE);
            g.fillRect(32, 32, 256, 96);
            g.setColor(Color.WHITE);
            g.fillRect(48, 48, 224, 64);
        }
        g.setColor(spot);
        g.fillRect(208, 64, 32, 32);
        File f = File.createTempFile("strip", ".jpg");
        ImageIO.write(img, "jpg", f);
        return f;
    }

    /** Uploads the picture from the comment screen as the camera leaves it; returns the screen it goes to. */
    private static String upload(File jpg) {
        // Username too: the screen toasts it in onCreate, and a null toast text throws (Kiss_Camera_Overlay sends none).
        Intent i = new Intent(CTX, Kiss_Camera_Comment_overlay.class).putExtra("file_path", jpg.getPath())
                .putExtra("Username", Session.Get_Value(Session.PREFERENCES.USERNAME));
        Kiss_Camera_Comment_overlay a = Robolectric.buildActivity(Kiss_Camera_Comment_overlay.class, i).setup().get();
        a.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(Kiss_Latest_Old a, int id) {
        TextView v = a.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
    }

    @Test
    public void registerThenLogin() throws Exception {
        String user = "reg" + System.nanoTime();
        String[] reg = register(user, "pw1");
        assertTrue(reg[0].matches("\\d{6}"));
        assertEquals("Sam Strip^30^f", reg[1]);
        assertArrayEquals(new String[] {reg[0], "Sam Strip", "f", "30"}, login(user, "pw1"));
        assertArrayEquals(new String[] {"Error"}, login(user, "wrong"));
    }

    @Test
    public void uploadedStripIsReadBackByLatest() throws Exception {
        String user = "strip" + System.nanoTime();
        register(user, "pw1");
        TestServer.signIn(user, "pw1");

        // spot redness 200 - (160 + 160) / 2 = 40 over a white background: saliva 3 x 40, blood 0.2 x 40 mmol/L
        assertEquals(Kiss_Latest_Old.class.getName(), upload(strip(new Color(200, 160, 160), true)));
        Kiss_Latest_Old latest = Robolectric.buildActivity(Kiss_Latest_Old.class).setup().get();
        float saliva = Float.parseFloat(text(latest, R.id.value1));
        assertEquals(120, saliva, 3);
        assertEquals(saliva / 15, Float.parseFloat(text(latest, R.id.blood_value1)), 0.06);

        // a picture without a strip: its reading is "unable to detect", the strip's becomes the previous one
        upload(strip(new Color(200, 160, 160), false));
        latest = Robolectric.buildActivity(Kiss_Latest_Old.class).setup().get();
        assertEquals(latest.getString(R.string.txt_error_unabledetect), text(latest, R.id.txt_error1));
        assertEquals(saliva, Float.parseFloat(text(latest, R.id.value2)), 0);
    }

    @Test
    public void seedLoads() throws Exception {
        TestServer.signInDemo();
        assertArrayEquals(new String[] {"000100", "Demo User", "m", "45"}, login("demo", "demo1234"));
        String[] r = util2.enano_execute_cmd(emr(), "p4_get_latest", "demo", "demo1234", CTX).split("\\|");
        assertEquals("OK", r[1]);
        assertTrue(Arrays.asList(r[2].split("\\^")).contains("datetime@2025-03-20 08:30:00~test@Cortisol~value@11.4"));
    }
}
