package com.jalrera.kiss.view10.Message.Command;

import android.os.Parcel;

import com.jalrera.kiss.view10.Message.Message;

/**
 * data[0] is the Id code and data[1] stays 0, so a command read back from the tag is not taken
 * for a response.
 */
public abstract class Command extends Message {

    protected Command(Message.Id id) {
        this(id, 2);
    }

    protected Command(Message.Id id, int length) {
        data = new byte[length];
        data[0] = id.getCode();
    }

    protected Command(Parcel in) {
        super(in);
    }

    /**
     * The bytes sent as the "n/p" NDEF record payload.
     */
    public byte[] encode() {
        return data;
    }
}
