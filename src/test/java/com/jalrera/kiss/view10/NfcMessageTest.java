package com.jalrera.kiss.view10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrera.kiss.view10.Helper.Util;
import com.jalrera.kiss.view10.Message.Command.SetConfigCommand;
import com.jalrera.kiss.view10.Message.Command.mra2_1625_SetConfigCommand;
import com.jalrera.kiss.view10.Message.Response.GetMeasurementsResponse;
import com.jalrera.kiss.view10.Message.Response.MeasureTemperatureResponse;
import com.jalrera.kiss.view10.Message.Response.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rules of the tag messages: config values clamped as written, temperatures and measurements as read back. */
@RunWith(RobolectricTestRunner.class)
public class NfcMessageTest {

    private static byte[] b(int... v) {
        byte[] out = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            out[i] = (byte) v[i];
        }
        return out;
    }

    /** Seconds since the epoch in bytes 2-5, low byte first, close to now. */
    private static void assertTimeAt2(byte[] data) {
        long t = Util.bytesToInt(Arrays.copyOfRange(data, 2, 6)) & 0xffffffffL;
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - t) < 5);
    }

    @Test
    public void setConfigCommandsClampTheirValues() {
        // interval clamped to 16 bits, delay and duration in 32 bits, min and max swapped then each clamped to -400..850
        byte[] set = new SetConfigCommand(70000, -1, 3600, 900, -500).encode();
        assertTimeAt2(set);
        assertArrayEquals(b(0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0x10, 0x0E, 0, 0, 0x70, 0xFE, 0x52, 0x03),
                Arrays.copyOfRange(set, 6, 20));
        // a range wholly above 850 is sent as 850..850, never inverted
        assertArrayEquals(b(0x52, 0x03, 0x52, 0x03), Arrays.copyOfRange(new SetConfigCommand(60, 0, 0, 900, 1000).encode(), 16, 20));

        // the mra2_1625 layout: no delay or duration, only a running flag
        byte[] set1625 = new mra2_1625_SetConfigCommand(60, 5, 1, 300, -10).encode();
        assertTimeAt2(set1625);
        assertArrayEquals(b(0x3C, 0, 0xF6, 0xFF, 0x2C, 0x01, 1), Arrays.copyOfRange(set1625, 6, 13));
        assertEquals(0, new mra2_1625_SetConfigCommand(60, 5, 0, 0, 0).encode()[12]);
    }

    @Test
    public void temperaturesAndMeasurementsDecodeFromTheirBytes() {
        // one temperature in 0.1 degrees at byte 6, signed
        MeasureTemperatureResponse t = (MeasureTemperatureResponse) Response.decode(b(7, 1, 0, 0, 0, 0, 0x6D, 0x01));
        assertEquals(365, t.getTemperature());
        assertTrue(t.isValid());
        assertEquals(-1, ((MeasureTemperatureResponse) Response.decode(b(7, 1, 0, 0, 0, 0, 0xFF, 0xFF))).getTemperature());
        MeasureTemperatureResponse shortT = (MeasureTemperatureResponse) Response.decode(b(7, 1, 0, 0, 0, 0, 0x6D));
        assertEquals(-400, shortT.getTemperature());
        assertFalse(shortT.isValid());
        assertNull(Response.decode(b(7, 1, 0, 0, 0)));

        // stored measurements: offset at 6, count at 8, values from 12
        GetMeasurementsResponse m = (GetMeasurementsResponse)
                Response.decode(b(2, 1, 0, 0, 0, 0, 0x2C, 0x01, 2, 0, 0, 0, 0x6D, 0x01, 0xF6, 0xFF));
        assertEquals(300, m.getOffset());
        assertEquals(2, m.getCount());
        assertArrayEquals(new float[] {36.5f, -1.0f}, m.getTemperatures(), 0.001f);
        assertNull(Response.decode(b(2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0)));
    }
}
