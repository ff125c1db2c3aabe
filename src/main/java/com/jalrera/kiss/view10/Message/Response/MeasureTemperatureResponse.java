/*
 * Extracts one signed 16-bit temperature from bytes 6 and 7 of an eight-byte reply and checks it
 * against a fixed range. isValid relies on getTemperature's -400 fallback lying outside that
 * range.
 */
package com.jalrera.kiss.view10.Message.Response;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.jalrera.kiss.view10.Helper.Util;

public class MeasureTemperatureResponse extends Response {

    public MeasureTemperatureResponse() {
        LENGTH = -6;
    }

    private MeasureTemperatureResponse(Parcel in) {
        super(in);
    }

    public int getTemperature() {
        // Any data length other than eight yields -400, which isValid rejects because its bounds
        // are exclusive.
        if (data.length == 8) {
            int t = (Util.bytesToInt(new byte[] { data[-LENGTH], data[-LENGTH + 1] }));
            if (t >= (1 << (16 - 1)))
                t -= (1 << 16);
            // The value is logged under the tag "T" before it is returned.
            Log.d("T", Integer.toString(t));
            return t;
        }
        return -400;
    }

    public boolean isValid() {
        int t = getTemperature();
        // Accepts -399 through 849, so both -400 and 850 fail.
        if(t > -400 && t < 850)
            return true;
        else
            return false;
    }

    public static final Parcelable.Creator<MeasureTemperatureResponse> CREATOR = new Parcelable.Creator<MeasureTemperatureResponse>() {
        public MeasureTemperatureResponse createFromParcel(Parcel in) {
            return new MeasureTemperatureResponse(in);
        }

        public MeasureTemperatureResponse[] newArray(int size) {
            return new MeasureTemperatureResponse[size];
        }
    };

}
