package com.jalrera.kiss.view10.Helper;

public class Util {

    /**
     * Unsigned, low byte first: { 0x2C, 0x01 } gives 300 and { 0xFF, 0xFF } gives 65535.
     */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (int i = 0; i < bytes.length; i++)
            value |= (bytes[i] & 0xff) << (8 * i);
        return value;
    }
}
