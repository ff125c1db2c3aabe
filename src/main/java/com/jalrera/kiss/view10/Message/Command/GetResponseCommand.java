/*
 * Builds a GETRESPONSE request with byte 1 forced to zero, and rebuilds it from a Parcel through
 * CREATOR.
 */
package com.jalrera.kiss.view10.Message.Command;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrera.kiss.view10.Message.Message;

public class GetResponseCommand extends Command {
    public GetResponseCommand() {
        super(Message.Id.GETRESPONSE);
        // Overwrites index 1 after the superclass constructor has run, whatever value that
        // constructor left there.
        data[1] = 0;
    }

    /**
     * A restored instance takes byte 1 from the Parcel, not from the assignment above.
     */
    private GetResponseCommand(Parcel in) { super(in); }

    public static final int LENGTH = 2;

    public static final Parcelable.Creator<GetResponseCommand> CREATOR = new Parcelable.Creator<GetResponseCommand>() {

        @Override
        public GetResponseCommand createFromParcel(Parcel in) {
            return new GetResponseCommand(in);
        }

        @Override
        public GetResponseCommand[] newArray(int size) {
            return new GetResponseCommand[size];
        }
    };
}
