/*
 * Shared camera fixtures for the KT4 tests, plus tests of the older Kiss camera screens. picture
 * draws a synthetic strip JPEG, StripCamera shadows android.hardware.Camera so each shot delivers
 * whatever camera last stored, and takePicture, next, text and alert drive screens and read them.
 * A test usually calls register, then camera, opens a camera screen, takes the picture and builds
 * the comment or local-reading screen from the intent it gets back. Kiss_Camera_No_File decodes a
 * picture on the device, then sends the reading or queues it in eNanoKiss/kt4messages.txt for
 * KT4_Main to upload later.
 */
package com.jalrera.kiss.view10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrera.kiss.view10.util.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Kiss_CameraTest.StripCamera.class)
public class Kiss_CameraTest {

    /**
     * A JPEG of a test strip as util2 and the server read it: a blue frame (one white column on the left, so the
     * decoder finds the frame's left edge), a white window inside, and a (255,155,155) spot where both look for
     * the signal (colour 100). Without a strip the picture is all white.
     */
    public static byte[] picture(boolean strip) {
        // 400 by 200 pixels; column 0 stays white because the blue frame starts at x = 1.
        Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        if (strip) {
            Paint p = new Paint();
            p.setColor(Color.BLUE);
            c.drawRect(1, 0, 400, 200, p);
            p.setColor(Color.WHITE);
            // The window spans x 60 to 340 and y 60 to 140; the spot at x 256 to 320, y 80 to 120
            // lies wholly inside it.
            c.drawRect(60, 60, 340, 140, p);
            p.setColor(Color.rgb(255, 155, 155));
            c.drawRect(256, 80, 320, 120, p);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps JPEG loss as small as the format allows, so decoded colours stay near
        // the drawn ones.
        b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** The device's camera: Robolectric's, offering auto white balance as devices do, and taking {@link #picture}. */
    @Implements(Camera.class)
    public static class StripCamera extends ShadowCamera {
        /**
         * Static so camera can set it before a screen creates its Camera; it is null until camera
         * runs, and a shot then hands null to the jpeg callback.
         */
        static byte[] picture;

        /**
         * The real Camera this shadow sits behind, passed back to the callback as the platform
         * does.
         */
        @RealObject
        Camera camera;

        @Implementation
        protected Camera.Parameters getParameters() {
            // Each call adds the value to the Parameters it returns, so every screen that reads
            // them sees auto white balance offered.
            Camera.Parameters p = super.getParameters();
            p.set("whitebalance-values", "auto");
            return p;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            // The shutter and raw callbacks are ignored; the jpeg callback runs at once, on the
            // calling thread, with the stored bytes.
            jpeg.onPictureTaken(picture, camera);
        }
    }

    /** Signs in as a new user, registered through the app's own register call. */
    static void register() throws Exception {
        // The returned user name is dropped; callers only need the signed-in Session.
        TestServer.signInNewUser("strip");
    }

    /** The device has a back camera, the user allows it, and it takes the given picture. */
    static void camera(byte[] picture) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Granting up front means the screen skips the permission request that
        // permissionIsAskedAndHandled exercises.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        StripCamera.picture = picture;
    }

    /** Takes a picture on a camera screen and confirms it; returns what the screen starts then. */
    static Intent takePicture(Activity camera) {
        // Idling first runs the work the screen posted during setup, after which the fab must be
        // visible.
        shadowOf(Looper.getMainLooper()).idle();
        View fab = camera.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        // The first click takes the shot and shows button_clear; the second confirms it and starts
        // the next screen, whose intent is returned, or null if none started.
        fab.performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.button_clear).getVisibility());
        fab.performClick();
        return shadowOf(camera).getNextStartedActivity();
    }

    /** The screen the activity started, checked and built as Android would start it. */
    static <T extends Activity> T next(Activity a, Class<T> screen) {
        // getNextStartedActivity also removes the intent, so each started screen can be taken only
        // once.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        // Built with the started intent, so extras such as file_path and Username reach the new
        // screen.
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Without the permission the screen asks for it; a refusal closes it, a grant starts it again. */
    static void permissionIsAskedAndHandled(Class<? extends Activity> screen) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        String[] camera = {Manifest.permission.CAMERA};
        // Denied first so setup takes the asking path: the request must use code 200 and name only
        // the camera permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(camera);
        Activity refused = Robolectric.buildActivity(screen).setup().get();
        assertEquals(200, shadowOf(refused).getLastRequestedPermission().requestCode);
        assertArrayEquals(camera, shadowOf(refused).getLastRequestedPermission().requestedPermissions);
        // Answering denied finishes the screen and shows the toast checked below.
        refused.onRequestPermissionsResult(200, camera, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());
        assertEquals("Please allow the app to use the camera for the automatic reading feature",
                ShadowToast.getTextOfLatestToast());

        // Built while the permission is still denied, so it asks too; granting afterwards and
        // answering granted finishes it and starts the same screen again.
        Activity granted = Robolectric.buildActivity(screen).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);
        granted.onRequestPermissionsResult(200, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(granted.isFinishing());
        assertEquals(screen.getName(), shadowOf(granted).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pictureIsUploadedAndShownAsTheLatestReading() throws Exception {
        register();
        camera(picture(true));
        Kiss_Latest_Old latest = Robolectric.buildActivity(Kiss_Latest_Old.class).setup().get();
        // Before any upload the new user has no reading, and the screen says so.
        assertEquals(latest.getString(R.string.txt_no_record), text(latest, R.id.txt_error1));
        latest.onOptionsItemSelected(new RoboMenuItem(R.id.menu_camera));
        Kiss_Camera_Overlay camera = next(latest, Kiss_Camera_Overlay.class);

        Intent comment = takePicture(camera);
        File saved = new File(comment.getStringExtra("file_path"));
        // Kiss_Camera_Overlay saves into ExampleCompany, and the bytes on disk are exactly those
        // StripCamera delivered.
        assertEquals(new File(camera.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ExampleCompany"),
                saved.getParentFile());
        assertArrayEquals(StripCamera.picture, Files.readAllBytes(saved.toPath()));

        Kiss_Camera_Comment_overlay upload =
                Robolectric.buildActivity(Kiss_Camera_Comment_overlay.class, comment).setup().get();
        ((EditText) upload.findViewById(R.id.txt_comment)).setText("after ^lunch~");
        upload.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("after lunch", Session.Get_Value(Session.PREFERENCES.COMMENT));
        // A sent picture is deleted from disk.
        assertFalse(saved.exists());

        latest = next(upload, Kiss_Latest_Old.class);
        // Colour 100 gives saliva 300 (3 x 100) and blood 20.0 (0.2 x 100).
        assertEquals("300", text(latest, R.id.value1));
        assertEquals("20.0", text(latest, R.id.blood_value1));
    }

    @Test
    public void cameraPermissionIsAskedAndHandled() {
        permissionIsAskedAndHandled(Kiss_Camera_Overlay.class);
    }

    @Test
    public void cancelGoesToKissMain() {
        // The file need not exist: cancel is pressed before anything reads it.
        Intent comment = new Intent(RuntimeEnvironment.getApplication(), Kiss_Camera_Comment_overlay.class)
                .putExtra("file_path", "/none.jpg").putExtra("Username", "demo");
        Kiss_Camera_Comment_overlay a = Robolectric.buildActivity(Kiss_Camera_Comment_overlay.class, comment).setup().get();
        a.findViewById(R.id.btn_cancel).performClick();
        assertEquals(Kiss_Main.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /**
     * Writes the bytes as IMG_local.jpg in the app's Pictures directory and starts
     * Kiss_Camera_No_File on it, which decodes it during setup.
     */
    private static Kiss_Camera_No_File readLocally(byte[] picture) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "IMG_local.jpg");
        Files.write(f.toPath(), picture);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Kiss_Camera_No_File.class)
                .putExtra("file_path", f.getPath()).putExtra("Username", "demo");
        return Robolectric.buildActivity(Kiss_Camera_No_File.class, i).setup().get();
    }

    @Test
    public void stripReadLocallyIsSentOrSaved() throws Exception {
        register();
        Kiss_Camera_No_File a = readLocally(picture(true));
        // Local decoding shows colour 100.0, saliva 300.0 and blood 20.00, the last with two
        // decimals.
        assertEquals("100.0", text(a, R.id.txt_color));
        assertEquals("300.0", text(a, R.id.txt_saliva_glucose));
        assertEquals("20.00", text(a, R.id.txt_blood_eq));

        // a send that fails, then one that goes through, each reports its own outcome
        String url = Session.Get_Value(Session.PREFERENCES.URL);
        // An unreachable address makes the send report error_no_network; the real URL, restored,
        // lets the second send report success.
        Session.Put_Value(Session.PREFERENCES.URL, "127.0.0.1:1/p4wellness");
        a.findViewById(R.id.btn_send).performClick();
        assertEquals(a.getString(R.string.error_no_network), alert());
        Session.Put_Value(Session.PREFERENCES.URL, url);
        a.findViewById(R.id.btn_send).performClick();
        assertEquals(a.getString(R.string.ok_camera_nofile), alert());

        ((EditText) a.findViewById(R.id.txt_comment)).setText("before ^dinner~");
        // Saving queues one line: date and time, colour, saliva, 55, blood and the comment joined
        // by ~, the comment stripped of ^ and ~ and the line ending with ^; then KT4_Main starts.
        a.findViewById(R.id.btn_save).performClick();
        File queue = new File(Environment.getExternalStorageDirectory(), "eNanoKiss/kt4messages.txt");
        String saved = new String(Files.readAllBytes(queue.toPath()));
        assertTrue(saved, saved.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d~100.0~300.0~55~20.00~before dinner\\^"));
        assertEquals(KT4_Main.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreadablePictureShowsItsErrorCode() throws Exception {
        Kiss_Camera_No_File a = readLocally(picture(false));
        // The all-white picture cannot be decoded, so the alert adds code -1101.0 to the message,
        // and its positive button leads to KT4_Main.
        assertEquals(a.getString(R.string.error_unable_decode_img) + " (-1101.0)", alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(KT4_Main.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
