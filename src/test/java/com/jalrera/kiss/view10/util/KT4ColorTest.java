package com.jalrera.kiss.view10.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KT4ColorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A JPEG of a test strip as util2 and the server read it: a blue frame (one white column on the left, so the
     * decoder finds the frame's left edge), a white window inside, and a (255,155,155) spot where both look for
     * the signal (colour 100). Without a strip the picture is all white.
     */
    public static byte[] picture(boolean strip) {
        Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        if (strip) {
            Paint p = new Paint();
            p.setColor(Color.BLUE);
            c.drawRect(1, 0, 400, 200, p);
            p.setColor(Color.WHITE);
            c.drawRect(60, 60, 340, 140, p);
            p.setColor(Color.rgb(255, 155, 155));
            c.drawRect(256, 80, 320, 120, p);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    private String file(byte[] bytes) throws IOException {
        File f = folder.newFile();
        Files.write(f.toPath(), bytes);
        return f.getPath();
    }

    @Test
    public void stripReadsItsSpot() throws Exception {
        assertEquals(100.0, util2.enano_get_KT4_color(file(picture(true))), 0.0);
    }

    @Test
    public void unreadablePicturesGiveErrorCodes() throws Exception {
        assertEquals(-8900.0, util2.enano_get_KT4_color(folder.getRoot() + "/none.jpg"), 0.0);
        assertEquals(-8900.0, util2.enano_get_KT4_color(file("not a picture".getBytes())), 0.0);
        assertEquals(-1101.0, util2.enano_get_KT4_color(file(picture(false))), 0.0);
    }
}
