/*
 * Decodes a measurement-list reply held in the inherited byte array. Byte 8 gives how many
 * readings follow, and each reading is a signed 16-bit value starting at byte 12 (the negated
 * LENGTH), scaled to tenths.
 */
package com.jalrera.kiss.view10.Message.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrera.kiss.view10.Helper.Util;

public class GetMeasurementsResponse extends Response {

    GetMeasurementsResponse() {
        LENGTH = -12;
    }

    GetMeasurementsResponse(Parcel in) {
        super(in);
    }

    public int getOffset() {
        if (data.length > 7)
            return Util.bytesToInt(new byte[] { data[6], data[7] });
        // Fewer than eight bytes means there is no offset field, which is signalled by
        // Integer.MAX_VALUE.
        return Integer.MAX_VALUE;
    }

    public int getCount() {
        if (data.length > 8)
            return (int)data[8] & 0xff;
        return 0;
    }

    public float[] getTemperatures() {
        float[] tmps = new float[getCount()];
        for (int i = 0; i < getCount(); i++) {
            int t = (Util.bytesToInt(new byte[] { data[-LENGTH + i * 2], data[-LENGTH + i * 2 + 1] }));
            // Maps the 16-bit range onto signed values, so 65526 becomes 65526 - 65536 = -10.
            if (t >= (1 << (16 - 1)))
                t -= (1 << 16);
            // Scales by ten, so a raw value of 235 gives 23.5.
            tmps[i] = t / 10.f;
        }
        return tmps;
    }

    public static final Parcelable.Creator<GetMeasurementsResponse> CREATOR = new Parcelable.Creator<GetMeasurementsResponse>() {
        public GetMeasurementsResponse createFromParcel(Parcel in) {
            return new GetMeasurementsResponse(in);
        }

        public GetMeasurementsResponse[] newArray(int size) {
            return new GetMeasurementsResponse[size];
        }
    };

}
