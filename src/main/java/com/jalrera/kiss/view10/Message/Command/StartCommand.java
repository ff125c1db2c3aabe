/*
 * Builds a request that carries the START message id and sets no payload bytes itself. CREATOR
 * rebuilds it from a Parcel.
 */
package com.jalrera.kiss.view10.Message.Command;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrera.kiss.view10.Message.Message;

public class StartCommand extends Command {
    public StartCommand() {
        super(Message.Id.START);
    }

    /**
     * Reached only through CREATOR; the superclass reads the Parcel.
     */
    private StartCommand(Parcel in) { super(in); }

    public static final int LENGTH = 2;

    /**
     * Android finds this public static CREATOR field by name to unparcel the type.
     */
    public static final Parcelable.Creator<StartCommand> CREATOR = new Parcelable.Creator<StartCommand>() {

        @Override
        public StartCommand createFromParcel(Parcel in) {
            return new StartCommand(in);
        }

        @Override
        public StartCommand[] newArray(int size) {
            return new StartCommand[size];
        }
    };
}
