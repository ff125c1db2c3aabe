/*
 * Represents a reply with no fields of its own beyond the base class. The no-argument constructor
 * sets LENGTH to 6, the byte-array constructor passes the bytes to the superclass, and CREATOR
 * restores an instance from a Parcel.
 */
package com.jalrera.kiss.view10.Message.Response;

import android.os.Parcel;
import android.os.Parcelable;

public class SetConfigResponse extends Response {

    public SetConfigResponse() {
        LENGTH = 6;
    }

    public SetConfigResponse(byte[] data) {
        super(data);
    }

    private SetConfigResponse(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SetConfigResponse> CREATOR = new Parcelable.Creator<SetConfigResponse>() {
        public SetConfigResponse createFromParcel(Parcel in) {
            return new SetConfigResponse(in);
        }

        public SetConfigResponse[] newArray(int size) {
            return new SetConfigResponse[size];
        }
    };

}
