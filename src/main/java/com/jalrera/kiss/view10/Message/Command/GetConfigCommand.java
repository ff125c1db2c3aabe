/*
 * Builds a request that carries the GETCONFIG message id and sets no payload bytes itself. It can
 * also be rebuilt from a Parcel through CREATOR.
 */
package com.jalrera.kiss.view10.Message.Command;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrera.kiss.view10.Message.Message;

public class GetConfigCommand extends Command {
    public GetConfigCommand() {
        super(Message.Id.GETCONFIG);
    }

    /**
     * Passes the Parcel to the superclass constructor, so restoring follows Command's own parcel
     * format; only CREATOR calls it.
     */
    private GetConfigCommand(Parcel in) { super(in); }

    public static final int LENGTH = 2;

    /**
     * Android looks up this public static CREATOR field by name to unparcel the type.
     */
    public static final Parcelable.Creator<GetConfigCommand> CREATOR = new Parcelable.Creator<GetConfigCommand>() {

        @Override
        public GetConfigCommand createFromParcel(Parcel in) {
            return new GetConfigCommand(in);
        }

        @Override
        public GetConfigCommand[] newArray(int size) {
            return new GetConfigCommand[size];
        }
    };
}
