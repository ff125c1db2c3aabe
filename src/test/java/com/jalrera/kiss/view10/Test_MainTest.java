/*
 * Drives the Test_Main screen under Robolectric. Each test opens the screen from the launcher's
 * menu, on a device that reports NFC and with a username stored, then clicks rows of its list and
 * checks which screen starts or what happens to the kt4messages.txt queue file. The NFC tests
 * enable foreground dispatch through row 4 and hand the screen a Tag backed by SensorTag. They
 * then talk to the screen's communication thread through its Handler and read each outcome from
 * the latest toast. SensorTag records the page writes and NDEF payloads, so the tests can compare
 * the exact bytes the app sent.
 */
package com.jalrera.kiss.view10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.ListView;

import com.jalrera.kiss.view10.Message.Command.GetConfigCommand;
import com.jalrera.kiss.view10.Message.Command.GetMeasurementsCommand;
import com.jalrera.kiss.view10.util.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Test_MainTest.TagTechnologyAsOnADevice.class)
public class Test_MainTest {

    private ActivityController<Test_Main> controller;

    /** Launcher, then its toolbar menu's test item. */
    private Test_Main open() {
        // a phone with NFC
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // The session is opened before any value is stored, and the username is stored before the
        // launcher is built, so the launcher starts with it.
        Session.open(RuntimeEnvironment.getApplication());
        Session.Put_Value(Session.PREFERENCES.USERNAME, "demo");
        ENANO_Launch launcher = Robolectric.buildActivity(ENANO_Launch.class).setup().get();
        // The menu item is handed straight to the handler instead of inflating and clicking a real
        // menu, so the launcher only records the start of Test_Main.
        launcher.onOptionsItemSelected(new RoboMenuItem(R.id.menulist_test_main));
        // Built from the exact intent the launcher started, so Test_Main receives the same extras
        // as in the app; setup() runs it through create, start and resume.
        controller = Robolectric.buildActivity(Test_Main.class, shadowOf(launcher).getNextStartedActivity()).setup();
        return controller.get();
    }

    /**
     * Clicks the row at the given position. The position is also passed as the row id.
     */
    private static void clickRow(Test_Main a, int position) {
        ListView list = a.findViewById(R.id.list_view);
        // Under Robolectric the ListView gets no layout pass, so its children are not created
        // until populateItems asks the adapter for them. Without this call getChildAt would return
        // null.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * Consumes the activity's next started intent, so each call checks only the start caused by
     * the click just before it.
     */
    private static String next(Test_Main a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @After
    public void stopTagThread() {
        // The thread only exists once row 4 has been clicked, hence the null checks. Quitting its
        // looper stops the message loop after each test.
        if (controller != null && controller.get().communicationThread != null) {
            controller.get().communicationThread.getHandler().getLooper().quit();
        }
    }

    @Test
    public void rowsOpenScreensAndQueueAndSendReadings() throws Exception {
        TestServer.signInDemo();
        Test_Main a = open();
        clickRow(a, 0);
        assertEquals(ENANO_Launch.class.getName(), next(a));
        clickRow(a, 1);
        assertEquals(KT4_Test_Image.class.getName(), next(a));

        File queue = new File(Environment.getExternalStorageDirectory(), "eNanoKiss/kt4messages.txt");
        clickRow(a, 2);
        // Each queued reading is a timestamp and a value joined by "~" and ended by "^". The two
        // readings written here share the value 11.2.
        assertEquals("2019-04-29 11:12:13~11.2^2019-05-29 10:12:13~11.2^", new String(Files.readAllBytes(queue.toPath())));
        clickRow(a, 3);
        // The file is removed off the test thread, so the test waits until it no longer exists
        // instead of checking at once.
        TestServer.await(() -> !queue.exists());
    }

    @Test
    public void nfcRowHandsFoundTagsToTheTagThread() throws Exception {
        Test_Main a = open();
        clickRow(a, 4);
        // Clicking row 4 enables foreground dispatch. The shadow adapter keeps the activity it was
        // enabled for and the PendingIntent it was given.
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(a));
        assertSame(a, nfc.getEnabledActivity());
        tagThread(a);

        // The system fills the dispatch intent with the tag it found.
        SensorTag sensor = new SensorTag();
        // getIntent returns the dispatch PendingIntent, and its saved Intent, with the tag added
        // as an extra, reaches the screen through onNewIntent, as a real tag discovery would.
        controller.newIntent(shadowOf(nfc.getIntent()).getSavedIntent().putExtra(NfcAdapter.EXTRA_TAG, sensor.tag()));
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The config answer SensorTag builds is 21 bytes that start with 1, 1, which is why the
        // toast begins with "[1, 1".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("mra2_1552_GetConfigResponse [1, 1"));
        // lock bits of pages 226 and 2 set (bytes 0-1 written back), then the config asked for
        assertArrayEquals(b(0xA2, 226, 0, 0, 0x7F, 0), sensor.pageWrites.get(0));
        assertArrayEquals(b(0xA2, 2, 0x12, 0x34, 0x07, 0), sensor.pageWrites.get(1));
        // Only the last NDEF payload is compared, since earlier writes may come before the config
        // request.
        assertArrayEquals(new GetConfigCommand().encode(), sensor.ndefWrites.get(sensor.ndefWrites.size() - 1));
    }

    @Test
    public void tagThreadReportsLockedOrOtherTagsCommandAnswersAndLostTags() throws Exception {
        Test_Main a = open();
        clickRow(a, 4);
        Handler thread = tagThread(a);

        SensorTag locked = new SensorTag();
        // A nonzero first byte in the page-226 read reply is what makes the screen report the
        // lock-bits error.
        locked.page226[0] = 1;
        assertEquals(a.getString(R.string.error_lockBitsSet_message), shownFor(thread, locked.tag()));
        SensorTag other = new SensorTag();
        // Changing byte 3 of the version reply from 6 to 2 makes the tag be rejected as not the
        // expected tag type.
        other.version[3] = 2;
        assertEquals(a.getString(R.string.error_noNtag_message), shownFor(thread, other.tag()));

        SensorTag sensor = new SensorTag();
        // A working tag is handed over first and its toast is not checked, so the measurements
        // command that follows is written to this tag.
        shownFor(thread, sensor.tag());
        assertEquals("GetMeasurementsResponse [2, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 109, 1]",
                shownFor(thread, new GetMeasurementsCommand(0)));
        // With present false, connect returns -1 and isPresent returns false, so the Boolean
        // message afterwards is reported as a lost tag.
        sensor.present = false;
        assertEquals("Tag lost", shownFor(thread, Boolean.TRUE));
    }

    /** The tag thread's handler once it has one (the field is static, so an earlier thread's may still be there). */
    private static Handler tagThread(Test_Main a) throws Exception {
        // The looper-thread check skips a handler left by an earlier test's thread and waits for
        // the one this activity's thread created.
        TestServer.await(() -> a.communicationThread.getHandler() != null
                && a.communicationThread.getHandler().getLooper().getThread() == a.communicationThread);
        return a.communicationThread.getHandler();
    }

    /** Hands obj to the tag thread and returns what the screen then shows. */
    private static String shownFor(Handler thread, Object obj) throws Exception {
        // The count is taken before sending, so the wait ends only on a new toast, even when it
        // repeats the text of an earlier one.
        int shown = ShadowToast.shownToastCount();
        // What is 0, and the object is a Tag, a command or a Boolean; the three tests use these
        // three kinds.
        thread.obtainMessage(0, obj).sendToTarget();
        TestServer.await(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Lets byte literals above 0x7F be written as ints: the cast keeps the low 8 bits, so 0xA2
     * becomes the byte -94.
     */
    private static byte[] b(int... v) {
        byte[] out = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            out[i] = (byte) v[i];
        }
        return out;
    }

    /**
     * Stand-in for the sensor's tag (an NTAG, a device): answers GET_VERSION, page reads and writes, and puts the
     * sensor's answer to a config or measurements request in its NDEF message; anything else written stays there.
     */
    private static class SensorTag extends INfcTag.Default {
        /**
         * The reply returned for a frame whose first byte is 0x60. The tests change individual
         * bytes to make the tag unacceptable.
         */
        final byte[] version = b(0, 4, 4, 6, 0, 0, 0, 3);
        /**
         * The 16-byte reply to a read of page 2. Its first two bytes, 0x12 and 0x34, are what the
         * app writes back to page 2.
         */
        final byte[] page2 = b(0x12, 0x34, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        /**
         * The 16-byte reply to a read of any page other than 2. It is all zeros unless a test sets
         * a byte.
         */
        final byte[] page226 = new byte[16];
        /**
         * The tag thread adds to these lists while the test thread reads them, so copy-on-write
         * lists let both happen without locking.
         */
        final List<byte[]> pageWrites = new CopyOnWriteArrayList<>();
        final List<byte[]> ndefWrites = new CopyOnWriteArrayList<>();
        /**
         * Volatile because the test thread sets these and the tag thread reads them.
         */
        volatile boolean present = true;
        volatile NdefMessage message;

        /**
         * Builds a Tag whose technology list and extras bundles match up by index (NfcA, Ndef,
         * MifareUltralight). This object is passed as the tag service, so every technology's I/O
         * calls land in the overrides below.
         */
        Tag tag() {
            Bundle nfcA = new Bundle();
            nfcA.putShort("sak", (short) 0);
            nfcA.putByteArray("atqa", b(0x44, 0));
            Bundle ndef = new Bundle();
            // The Ndef extras give a maximum length, a read-write card state and the type-2
            // constant, which Ndef.get reads when the app asks for that technology.
            ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 868);
            ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
            ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
            return new Tag(b(4, 1, 2, 3, 4, 5, 6),
                    new int[] {TagTechnology.NFC_A, TagTechnology.NDEF, TagTechnology.MIFARE_ULTRALIGHT},
                    new Bundle[] {nfcA, ndef, new Bundle()}, 1, 0, this);
        }

        @Override
        public boolean isTagUpToDate(long cookie) {
            // Accepts any cookie, so calls made through this Tag are treated as current.
            return true;
        }

        @Override
        public int connect(int handle, int technology) {
            // Returns 0 while the tag is present and -1 once a test sets present to false.
            return present ? 0 : -1;
        }

        @Override
        public int reconnect(int handle) {
            return 0;
        }

        @Override
        public boolean isPresent(int handle) {
            return present;
        }

        @Override
        public boolean isNdef(int handle) {
            return true;
        }

        @Override
        public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
            // Only frames starting with 0xA2 are recorded; these are the page writes the
            // assertions check.
            if (data[0] == (byte) 0xA2) {
                pageWrites.add(data);
            }
            // The reply depends on the first byte: 0x60 gets the version bytes, and 0x30 gets
            // page2 when it reads page 2 and page226 for any other page. Every other frame gets
            // the single byte 0x0A.
            byte[] reply = data[0] == 0x60 ? version : data[0] == 0x30 ? (data[1] == 2 ? page2 : page226) : b(0x0A);
            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, reply);
        }

        @Override
        public int ndefWrite(int handle, NdefMessage written) {
            // Only the first record's payload is used, and every payload is kept for the
            // assertions.
            byte[] payload = written.getRecords()[0].getPayload();
            ndefWrites.add(payload);
            // The empty case is tested first so payload[0] cannot fail. A payload starting with 1
            // gets the config answer, one starting with 2 gets the fixed measurements answer, and
            // anything else gets no answer.
            byte[] answer = payload.length == 0 ? null : payload[0] == 1 ? config()
                    : payload[0] == 2 ? b(2, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0x6D, 0x01) : null;
            // With no answer the written message itself is kept, so a later read returns what was
            // written. An answer is wrapped as a single MIME record of type "n/p".
            message = answer == null ? written : new NdefMessage(NdefRecord.createMime("n/p", answer));
            return 0;
        }

        /**
         * Twenty-one bytes with only the first two set to 1, the length and prefix the config
         * toast check relies on.
         */
        private static byte[] config() {
            byte[] c = new byte[21];
            c[0] = 1;
            c[1] = 1;
            return c;
        }

        @Override
        public NdefMessage ndefRead(int handle) {
            // Returns null until the first NDEF write.
            return message;
        }
    }

    /** Replaces Robolectric's shadow, which only keeps a connected flag: tag technologies connect through the tag. */
    @Implements(className = "android.nfc.tech.BasicTagTechnology")
    public static class TagTechnologyAsOnADevice {
    }
}
