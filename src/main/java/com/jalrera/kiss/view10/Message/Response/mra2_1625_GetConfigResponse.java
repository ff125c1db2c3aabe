package com.jalrera.kiss.view10.Message.Response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply to a config request from an mra2_1625 tag: the 13 bytes of mra2_1625_SetConfigCommand plus
 * one, so a LENGTH of 14 (mra2_1552 is likewise its 20-byte SetConfigCommand plus one).
 */
public class mra2_1625_GetConfigResponse extends Response {

    public mra2_1625_GetConfigResponse() {
        LENGTH = 14;
    }

    protected mra2_1625_GetConfigResponse(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<mra2_1625_GetConfigResponse> CREATOR = new Parcelable.Creator<mra2_1625_GetConfigResponse>() {
        public mra2_1625_GetConfigResponse createFromParcel(Parcel in) {
            return new mra2_1625_GetConfigResponse(in);
        }

        public mra2_1625_GetConfigResponse[] newArray(int size) {
            return new mra2_1625_GetConfigResponse[size];
        }
    };

}
