/*
 * Packs a 13-byte request under the same SETCONFIG id as SetConfigCommand, but with a shorter
 * layout. The Unix time is in bytes 2 to 5, the interval in 6 and 7, the valid min and max in 8 to
 * 11, and a running-time flag in byte 12, each multi-byte field lowest byte first. The interval
 * and limits are swapped and clamped as in SetConfigCommand before packing.
 */
package com.jalrera.kiss.view10.Message.Command;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrera.kiss.view10.Message.Message;

public class mra2_1625_SetConfigCommand extends Command {
    private static final int LENGTH = 13;

    public mra2_1625_SetConfigCommand(int interval, int delay, int duration, int minValue, int maxValue) {
        super(Message.Id.SETCONFIG, LENGTH);

        // Seconds since the epoch, truncated to 32 bits.
        long time = System.currentTimeMillis() / 1000;
        data[2] = (byte)(time & 0xff);       //unix time in seconds
        data[3] = (byte)((time >> 8) & 0xff);
        data[4] = (byte)((time >> 16) & 0xff);
        data[5] = (byte)((time >> 24) & 0xff);

        // Clamped to fit 16 bits, so 100000 is sent as 0xFF, 0xFF and any negative value as 0.
        interval = Math.max(0, Math.min(0xffff, interval));
        data[6] = (byte)(interval & 0xff);  //measurementInterval
        data[7] = (byte)((interval >> 8) & 0xff);

        // Ordering first keeps the clamped pair ordered. For example, min 10 and max -500 are
        // swapped, and then min is clamped, giving min -400 and max 10.
        if (minValue > maxValue) {
            int temp = maxValue;
            maxValue = minValue;
            minValue = temp;
        }

        // Min and max are each held between -400 and 850, each sent as 16-bit two's
        // complement at bytes 8 to 11.
        minValue = Math.max(-400, Math.min(850, minValue));
        data[8] = (byte)(minValue & 0xff);     //valid min
        data[9] = (byte)((minValue >> 8) & 0xff);

        maxValue = Math.min(850, Math.max(-400, maxValue));
        data[10] = (byte)(maxValue & 0xff);     //valid max
        data[11] = (byte)((maxValue >> 8) & 0xff);

        // Zero and negative durations both give 0; the duration amount itself is not sent.
        data[12] = (byte)((duration > 0) ? 1 : 0);    //1 when a running time is given
    }

    /**
     * Protected, so a subclass can also restore through it; the Parcel goes straight to the
     * superclass.
     */
    protected mra2_1625_SetConfigCommand(Parcel in) { super(in); }

    public static final Parcelable.Creator<mra2_1625_SetConfigCommand> CREATOR = new Parcelable.Creator<mra2_1625_SetConfigCommand>() {

        @Override
        public mra2_1625_SetConfigCommand createFromParcel(Parcel in) {
            return new mra2_1625_SetConfigCommand(in);
        }

        @Override
        public mra2_1625_SetConfigCommand[] newArray(int size) {
            return new mra2_1625_SetConfigCommand[size];
        }
    };
}
