/*
 * Reuses all parsing from mra2_1625_GetConfigResponse and differs only in LENGTH. Because the
 * parent constructor runs first, the 21 assigned here replaces any value the parent set.
 */
package com.jalrera.kiss.view10.Message.Response;

import android.os.Parcel;
import android.os.Parcelable;

public class mra2_1552_GetConfigResponse extends mra2_1625_GetConfigResponse {

    public mra2_1552_GetConfigResponse() {
        LENGTH = 21;
    }

    /**
     * Protected so that further subclasses can also restore themselves from a Parcel.
     */
    protected mra2_1552_GetConfigResponse(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<mra2_1552_GetConfigResponse> CREATOR = new Parcelable.Creator<mra2_1552_GetConfigResponse>() {
        public mra2_1552_GetConfigResponse createFromParcel(Parcel in) {
            return new mra2_1552_GetConfigResponse(in);
        }

        public mra2_1552_GetConfigResponse[] newArray(int size) {
            return new mra2_1552_GetConfigResponse[size];
        }
    };

}
