/*
 * Builds a request that carries the GETUID message id and sets no payload bytes itself. CREATOR
 * rebuilds it from a Parcel.
 */
package com.jalrera.kiss.view10.Message.Command;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrera.kiss.view10.Message.Message;

public class GetUidCommand extends Command {
    public GetUidCommand() {
        super(Message.Id.GETUID);
    }

    /**
     * Reached only through CREATOR; the Parcel is handed straight to the superclass.
     */
    private GetUidCommand(Parcel in) { super(in); }

    public static final int LENGTH = 2;

    /**
     * Android locates this public static CREATOR field by name when unparcelling.
     */
    public static final Parcelable.Creator<GetUidCommand> CREATOR = new Parcelable.Creator<GetUidCommand>() {

        @Override
        public GetUidCommand createFromParcel(Parcel in) {
            return new GetUidCommand(in);
        }

        @Override
        public GetUidCommand[] newArray(int size) {
            return new GetUidCommand[size];
        }
    };
}
