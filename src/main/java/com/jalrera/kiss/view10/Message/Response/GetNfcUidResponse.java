/*
 * Sets LENGTH to 10 and hands out the reply's bytes unchanged as the identifier; CREATOR is the
 * only path to the private parcel constructor.
 */
package com.jalrera.kiss.view10.Message.Response;

import android.os.Parcel;
import android.os.Parcelable;

public class GetNfcUidResponse extends Response {

    public GetNfcUidResponse() {
        LENGTH = 10;
    }

    private GetNfcUidResponse(Parcel in) {
        super(in);
    }

    public byte[] getUid() {
        // Returns the stored array itself, so changes the caller makes alter this response.
        return data;
    }

    public static final Parcelable.Creator<GetNfcUidResponse> CREATOR = new Parcelable.Creator<GetNfcUidResponse>() {
        public GetNfcUidResponse createFromParcel(Parcel in) {
            return new GetNfcUidResponse(in);
        }

        public GetNfcUidResponse[] newArray(int size) {
            return new GetNfcUidResponse[size];
        }
    };

}
