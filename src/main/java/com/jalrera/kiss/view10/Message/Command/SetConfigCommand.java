/*
 * Packs a 20-byte SETCONFIG request from byte 2 on, every field lowest byte first: the current
 * Unix time in seconds, the measurement interval, start delay, running time and the valid min and
 * max. Each value is clamped or truncated to its field width before packing. The Parcel
 * constructor and CREATOR restore a command as parcelled, without reading the clock again.
 */
package com.jalrera.kiss.view10.Message.Command;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrera.kiss.view10.Message.Message;

public class SetConfigCommand extends Command {
    private static final int LENGTH = 20;

    public SetConfigCommand(int interval, int delay, int duration, int minValue, int maxValue) {
        super(Message.Id.SETCONFIG, LENGTH);

        // Only the low 32 bits of the seconds count go out, in bytes 2 to 5.
        long time = System.currentTimeMillis() / 1000;
        data[2] = (byte)(time & 0xff);       //unix time in seconds
        data[3] = (byte)((time >> 8) & 0xff);
        data[4] = (byte)((time >> 16) & 0xff);
        data[5] = (byte)((time >> 24) & 0xff);

        // Clamped to 0..65535 to fit two bytes: 70000 is sent as 0xFF, 0xFF and -5 as 0.
        interval = Math.max(0, Math.min(0xffff, interval));
        data[6] = (byte)(interval & 0xff);  //measurementInterval
        data[7] = (byte)((interval >> 8) & 0xff);

        // Delay and duration are not clamped; each full int goes out as four bytes, so a negative
        // value appears in two's complement.
        data[8] = (byte)(delay & 0xff);     //startDelay
        data[9] = (byte)((delay >> 8) & 0xff);
        data[10] = (byte)((delay >> 16) & 0xff);
        data[11] = (byte)((delay >> 24) & 0xff);

        data[12] = (byte)(duration & 0xff);    //runningTime
        data[13] = (byte)((duration >> 8) & 0xff);
        data[14] = (byte)((duration >> 16) & 0xff);
        data[15] = (byte)((duration >> 24) & 0xff);

        // Swapping before clamping keeps min at or below max afterwards, because both are clamped
        // to the same range. For example, min 900 and max 100 become min 100 and max 850, and 850
        // is sent as 0x52, 0x03.
        if (minValue > maxValue) {
            int temp = maxValue;
            maxValue = minValue;
            minValue = temp;
        }

        // Min and max are both kept within -400 to 850. Both are sent as 16-bit
        // two's complement, so -400 becomes 0x70, 0xFE.
        minValue = Math.max(-400, Math.min(850, minValue));
        data[16] = (byte)(minValue & 0xff);     //valid min
        data[17] = (byte)((minValue >> 8) & 0xff);

        maxValue = Math.min(850, Math.max(-400, maxValue));
        data[18] = (byte)(maxValue & 0xff);     //valid max
        data[19] = (byte)((maxValue >> 8) & 0xff);
    }

    /**
     * Protected, so a subclass can restore through it as well.
     */
    protected SetConfigCommand(Parcel in) { super(in); }

    public static final Parcelable.Creator<SetConfigCommand> CREATOR = new Parcelable.Creator<SetConfigCommand>() {

        @Override
        public SetConfigCommand createFromParcel(Parcel in) {
            return new SetConfigCommand(in);
        }

        @Override
        public SetConfigCommand[] newArray(int size) {
            return new SetConfigCommand[size];
        }
    };
}
