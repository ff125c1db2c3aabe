package com.jalrera.kiss.view10.Message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of every command and response. data[0] holds the Id code and data[1] the direction tag
 * (1 for a response, never 1 for a command); payloads start at data[2].
 */
public abstract class Message implements Parcelable {

    public enum Id {
        GETCONFIG(1),
        GETMEASUREMENTS(2),
        GETNFCUID(3),
        GETRESPONSE(4),
        GETUID(5),
        GETVERSION(6),
        MEASURETEMPERATURE(7),
        SETCONFIG(8),
        START(9);

        private final byte code;

        Id(int code) {
            this.code = (byte) code;
        }

        public byte getCode() {
            return code;
        }

        /**
         * Returns null for a code no Id has.
         */
        public static Id fromCode(byte code) {
            for (Id id : values()) {
                if (id.code == code)
                    return id;
            }
            return null;
        }
    }

    public enum HwVersion {
        UNKNOWN
    }

    public enum SwVersion {
        UNKNOWN
    }

    public static HwVersion hwVersion = HwVersion.UNKNOWN;
    public static SwVersion swVersion = SwVersion.UNKNOWN;

    protected byte[] data;

    protected Message() {
    }

    protected Message(Parcel in) {
        data = in.createByteArray();
    }

    public Id getId() {
        return Id.fromCode(data[0]);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
