/*
 * Builds a GETMEASUREMENTS request that carries a start index, and restores it from a Parcel
 * through CREATOR.
 */
package com.jalrera.kiss.view10.Message.Command;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrera.kiss.view10.Message.Message;

public class GetMeasurementsCommand extends Command {
    private static final int LENGTH = 4;

    /**
     * Writes start lowest byte first into bytes 2 and 3, keeping only its low 16 bits: 300
     * (0x012C) gives 0x2C then 0x01, and 65536 wraps to 0.
     */
    public GetMeasurementsCommand(int start) {
        super(Message.Id.GETMEASUREMENTS, LENGTH);

        data[2] = (byte)(start & 0xff);         //start index
        data[3] = (byte)((start >> 8) & 0xff);
    }

    /**
     * Restores through the superclass, so the index bytes come back as they were parcelled,
     * without recomputing them.
     */
    private GetMeasurementsCommand(Parcel in) { super(in); }

    public static final Parcelable.Creator<GetMeasurementsCommand> CREATOR = new Parcelable.Creator<GetMeasurementsCommand>() {

        @Override
        public GetMeasurementsCommand createFromParcel(Parcel in) {
            return new GetMeasurementsCommand(in);
        }

        @Override
        public GetMeasurementsCommand[] newArray(int size) {
            return new GetMeasurementsCommand[size];
        }
    };
}
