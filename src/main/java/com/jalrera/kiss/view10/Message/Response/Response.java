package com.jalrera.kiss.view10.Message.Response;

import android.os.Parcel;

import com.jalrera.kiss.view10.Message.Message;

import java.util.Arrays;

/**
 * data[0] is the Id code and data[1] is 1. LENGTH is the exact payload length, or when negative,
 * the header length -LENGTH that a variable-length payload must at least have.
 */
public abstract class Response extends Message {

    protected int LENGTH;

    protected Response() {
    }

    protected Response(byte[] data) {
        this.data = data;
    }

    protected Response(Parcel in) {
        super(in);
        LENGTH = in.readInt();
    }

    /**
     * Returns null for an unknown Id, an Id with no response class, or a length that does not
     * fit. The two config layouts share an Id and are told apart by length.
     */
    public static Response decode(byte[] payload) {
        if (payload == null || payload.length < 2 || payload[1] != 1)
            return null;
        Message.Id id = Message.Id.fromCode(payload[0]);
        if (id == null)
            return null;

        Response r;
        switch (id) {
            case GETCONFIG:
                r = new mra2_1552_GetConfigResponse();
                if (payload.length != r.LENGTH)
                    r = new mra2_1625_GetConfigResponse();
                break;
            case GETMEASUREMENTS:
                r = new GetMeasurementsResponse();
                break;
            case GETNFCUID:
                r = new GetNfcUidResponse();
                break;
            case GETUID:
                r = new GetUidResponse();
                break;
            case MEASURETEMPERATURE:
                r = new MeasureTemperatureResponse();
                break;
            case SETCONFIG:
                r = new SetConfigResponse();
                break;
            default:
                return null;
        }

        if (r.LENGTH >= 0 ? payload.length != r.LENGTH : payload.length < -r.LENGTH)
            return null;
        r.data = payload;
        return r;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(LENGTH);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + Arrays.toString(data);
    }
}
