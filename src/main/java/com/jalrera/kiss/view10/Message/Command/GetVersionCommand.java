/*
 * Builds a request that carries the GETVERSION message id and no payload set here. CREATOR can
 * rebuild it from a Parcel.
 */
package com.jalrera.kiss.view10.Message.Command;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrera.kiss.view10.Message.Message;

public class GetVersionCommand extends Command {
    public GetVersionCommand() {
        super(Message.Id.GETVERSION);
    }

    /**
     * Private, so outside code restores instances through CREATOR, which passes the Parcel to the
     * superclass.
     */
    private GetVersionCommand(Parcel in) { super(in); }

    public static final int LENGTH = 2;

    /**
     * Android requires a public static field named CREATOR to unparcel this type.
     */
    public static final Parcelable.Creator<GetVersionCommand> CREATOR = new Parcelable.Creator<GetVersionCommand>() {

        @Override
        public GetVersionCommand createFromParcel(Parcel in) {
            return new GetVersionCommand(in);
        }

        @Override
        public GetVersionCommand[] newArray(int size) {
            return new GetVersionCommand[size];
        }
    };
}
