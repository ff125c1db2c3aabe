/*
 * Runs a camera preview, decodes each frame with the ZXing QR reader, and on the first hit opens
 * P4_Register with the decoded text as an extra. Camera permission is asked for in onCreate, and
 * once it is granted the activity restarts itself so that onResume runs again with permission,
 * since it opens the camera only then. onResume opens the camera and adds a new SurfaceView,
 * surfaceCreated attaches the preview and the frame callback, and onPause releases the camera.
 * mCamera is therefore non-null only between a successful resume and the next pause.
 */
package com.jalrera.kiss.view10;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Scans a QR code from the camera preview and hands its text to P4_Register as "test number".
 */
public class P4_Register_QRCode extends AppCompatActivity
        implements Camera.PreviewCallback, SurfaceHolder.Callback, QRCodeFoundListener {
    private static final String TAG = "dev-P4_Register_QRCode";
    private Camera mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p4_register_qrcode);

        if (!hasPermission(Manifest.permission.CAMERA)) {
            requestPermissions(new String[] {Manifest.permission.CAMERA}, 200);
        }
    }

    private boolean hasPermission(String perm) {
        // On API 22 and lower permissions are granted at install, so no runtime check is made
        // there and requestPermissions, which needs API 23, is never reached.
        return (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 ||
                checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Finishing and starting the same intent gives a fresh instance whose onResume
                // sees the granted permission.
                finish();
                startActivity(getIntent());
            } else {
                Toast.makeText(this, "Please allow the app to use the camera to scan the QR code",
                        Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!hasPermission(Manifest.permission.CAMERA)) return;

        try {
            // Camera.open picks the first back-facing camera and returns null when there is none;
            // a thrown failure is only logged. Both cases leave mCamera null for the check below.
            mCamera = Camera.open();
        } catch (Exception e) {
            Log.e(TAG, "Camera could not open");
        }
        if (mCamera == null) {
            Toast.makeText(this, "The camera is already in use by another app", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        SurfaceView surface = new SurfaceView(this);
        surface.getHolder().addCallback(this);
        FrameLayout preview = findViewById(R.id.qrcode_preview);
        // Each resume adds a new surface, so earlier ones are removed to keep a single preview.
        preview.removeAllViews();
        preview.addView(surface);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // The callback is cleared before stopping and releasing, so no frame reaches
            // onPreviewFrame after the camera is released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera == null) return;
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Decodes one preview frame (NV21, whose first width*height bytes are the luminance).
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read from the camera parameters on every frame; the luminance source covers
        // the whole frame and is not mirrored.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // Clearing the callback stops later frames from being decoded, so one code leads to
            // one P4_Register start.
            camera.setPreviewCallback(null);
            onQRCodeFound(text);
        } catch (ReaderException e) {
            // ReaderException covers frames with no code or an unreadable one; the next frame
            // simply tries again.
            qrCodeNotFound();
        }
    }

    @Override
    public void onQRCodeFound(String qrCode) {
        Log.v(TAG, "qrcode=" + qrCode);
        Intent intent = new Intent(this, P4_Register.class);
        intent.putExtra("test number", qrCode);
        // CLEAR_TOP clears the activities above an existing P4_Register in the task, and finish
        // removes the scanner in either case.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void qrCodeNotFound() {
        Log.v(TAG, "no qrcode in frame");
    }
}
