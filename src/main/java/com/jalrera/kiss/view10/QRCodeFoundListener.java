package com.jalrera.kiss.view10;

public interface QRCodeFoundListener {
/** Callback for the result from decoding a QR Code. */
    void onQRCodeFound(String qrCode);
    /**
     * Called when a decode attempt finds no QR code.
     */
    void qrCodeNotFound();
}
