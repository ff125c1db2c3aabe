/*
 * Sets LENGTH to 18 and returns the whole inherited byte array as the identifier; CREATOR rebuilds
 * instances from a Parcel through the private constructor.
 */
package com.jalrera.kiss.view10.Message.Response;

import android.os.Parcel;
import android.os.Parcelable;

public class GetUidResponse extends Response {

    public GetUidResponse() {
        LENGTH = 18;
    }

    private GetUidResponse(Parcel in) {
        super(in);
    }

    public byte[] getUid() {
        // The array is not copied, so the caller shares it with this object.
        return data;
    }

    public static final Parcelable.Creator<GetUidResponse> CREATOR = new Parcelable.Creator<GetUidResponse>() {
        public GetUidResponse createFromParcel(Parcel in) {
            return new GetUidResponse(in);
        }

        public GetUidResponse[] newArray(int size) {
            return new GetUidResponse[size];
        }
    };

}
