/*
 * Drives the KT4 camera flow end to end under Robolectric, with the device camera replaced by
 * Kiss_CameraTest.StripCamera so each shot delivers a chosen JPEG. A test opens a camera screen,
 * takes and confirms a picture through Kiss_CameraTest.takePicture, and feeds the returned intent
 * into KT4_Camera_Comment_overlay, whose send button uploads the picture with a typed blood
 * glucose. State is shared through Session, the Pictures folder of the app's external files
 * directory and the static picture held by StripCamera, so Kiss_CameraTest.camera must run before
 * any picture is taken.
 */
package com.jalrera.kiss.view10;

import static com.jalrera.kiss.view10.Kiss_CameraTest.alert;
import static com.jalrera.kiss.view10.Kiss_CameraTest.next;
import static com.jalrera.kiss.view10.Kiss_CameraTest.takePicture;
import static com.jalrera.kiss.view10.Kiss_CameraTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrera.kiss.view10.util.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Kiss_CameraTest.StripCamera.class)
public class KT4_CameraTest {

    /**
     * Names a subfolder of the app's external Pictures directory, where the camera screens write
     * their shots; tests compare it with the saved file's parent.
     */
    private static File picturesIn(String folder) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), folder);
    }

    /**
     * Starts the comment screen with the camera's intent so it sees file_path and Username, types
     * the glucose, presses send, then idles the main looper so work posted by the send finishes
     * before the caller asserts.
     */
    private static KT4_Camera_Comment_overlay upload(Intent comment, String glucose) {
        KT4_Camera_Comment_overlay a = Robolectric.buildActivity(KT4_Camera_Comment_overlay.class, comment).setup().get();
        ((EditText) a.findViewById(R.id.txt_blood_glucose)).setText(glucose);
        a.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void kt4PictureIsUploadedWithTheUsersGlucose() throws Exception {
        Kiss_CameraTest.register();
        Kiss_CameraTest.camera(Kiss_CameraTest.picture(true));
        KT4_Main menu = Robolectric.buildActivity(KT4_Main.class).setup().get();
        ListView list = menu.findViewById(R.id.list_view);
        // Row 1 of KT4_Main opens KT4_Camera_Overlay; populateItems creates the row views that
        // getChildAt and performItemClick need.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(1), 1, 1);
        KT4_Camera_Overlay camera = next(menu, KT4_Camera_Overlay.class);

        Intent comment = takePicture(camera);
        File saved = new File(comment.getStringExtra("file_path"));
        assertEquals(picturesIn("ExampleApp"), saved.getParentFile());
        assertArrayEquals(Kiss_CameraTest.StripCamera.picture, Files.readAllBytes(saved.toPath()));
        // The comment screen is told the signed-in user's name through the Username extra.
        assertEquals(Session.Get_Value(Session.PREFERENCES.USERNAME), comment.getStringExtra("Username"));

        // The typed value carries ^ and ~, and the stored glucose is expected without them:
        // "6.1^~" is kept as "6.1".
        KT4_Camera_Comment_overlay sent = upload(comment, "6.1^~");
        assertEquals("6.1", Session.Get_Value(Session.PREFERENCES.BLOOD_GLUCOSE));
        assertFalse(saved.exists());
        Kiss_Latest latest = next(sent, Kiss_Latest.class);
        // The strip picture reads as colour 100, shown on the latest screen as saliva glucose 300.
        assertEquals("300", text(latest, R.id.value1));
    }

    @Test
    public void kt4CameraSavesInENanoHealth() {
        Kiss_CameraTest.camera(Kiss_CameraTest.picture(true));
        KT4_Camera camera = Robolectric.buildActivity(KT4_Camera.class).setup().get();
        // KT4_Camera, started on its own, hands its shot to the same comment screen but saves it
        // in eNanoHealth rather than ExampleApp.
        Intent comment = takePicture(camera);
        assertEquals(KT4_Camera_Comment_overlay.class.getName(), comment.getComponent().getClassName());
        assertEquals(picturesIn("eNanoHealth"), new File(comment.getStringExtra("file_path")).getParentFile());
    }

    @Test
    public void cameraPermissionIsAskedAndHandled() {
        Kiss_CameraTest.permissionIsAskedAndHandled(KT4_Camera_Overlay.class);
        Kiss_CameraTest.permissionIsAskedAndHandled(KT4_Camera.class);
    }

    @Test
    public void uploadErrorsShowTheirMessagesAndCancelGoesBack() throws Exception {
        Kiss_CameraTest.register();
        File picture = new File(picturesIn("ExampleApp"), "IMG_bad.jpg");
        picture.getParentFile().mkdirs();
        // A hand-made intent stands in for the camera's; the same intent and file path are reused
        // for both failing sends.
        Intent comment = new Intent(RuntimeEnvironment.getApplication(), KT4_Camera_Comment_overlay.class)
                .putExtra("file_path", picture.getPath()).putExtra("Username", "demo");
        String[] messages = {RuntimeEnvironment.getApplication().getString(R.string.error_1101),
                RuntimeEnvironment.getApplication().getString(R.string.error_1102)};
        byte[][] pictures = {"not a picture".getBytes(), Kiss_CameraTest.picture(false)};
        // Pass 0 writes bytes that are no image and expects error_1101; pass 1 writes the
        // all-white picture and expects error_1102. Neither pass may start another screen.
        for (int i = 0; i < 2; i++) {
            Files.write(picture.toPath(), pictures[i]);
            KT4_Camera_Comment_overlay a = upload(comment, "5.0");
            assertEquals(messages[i], alert());
            assertNull(shadowOf(a).getNextStartedActivity());
        }

        // A fresh screen for cancel, so intents left by the failed sends cannot be mistaken for
        // the one cancel starts.
        KT4_Camera_Comment_overlay a = Robolectric.buildActivity(KT4_Camera_Comment_overlay.class, comment).setup().get();
        a.findViewById(R.id.btn_cancel).performClick();
        assertEquals(KT4_Main.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
