/*
 * Builds a request that carries the GETNFCUID message id and no payload set here. CREATOR rebuilds
 * it from a Parcel.
 */
package com.jalrera.kiss.view10.Message.Command;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrera.kiss.view10.Message.Message;

public class GetNfcUidCommand extends Command {
    public GetNfcUidCommand() {
        super(Message.Id.GETNFCUID);
    }

    /**
     * Private, so instances come from the public constructor or from CREATOR; the superclass reads
     * the Parcel.
     */
    private GetNfcUidCommand(Parcel in) { super(in); }

    public static final int LENGTH = 2;

    /**
     * Android needs this public static field named CREATOR to unparcel the type.
     */
    public static final Parcelable.Creator<GetNfcUidCommand> CREATOR = new Parcelable.Creator<GetNfcUidCommand>() {

        @Override
        public GetNfcUidCommand createFromParcel(Parcel in) {
            return new GetNfcUidCommand(in);
        }

        @Override
        public GetNfcUidCommand[] newArray(int size) {
            return new GetNfcUidCommand[size];
        }
    };
}
