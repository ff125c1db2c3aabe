/*
 * Shows a live camera preview under a switchable guide overlay, lets the user take one photo, and
 * then save it or retake it before handing the saved file to a comment screen. onResume opens and
 * configures the camera, records its preview sizes and builds a CameraPreview. CameraPreview picks
 * a preview size in onMeasure, and its surface callbacks start the preview through a background
 * surface_create task that also picks a matching picture size. Pinch gestures zoom through doZoom
 * and single taps focus through onTap. onPause stops and releases the camera, so every camera call
 * depends on onResume having run first.
 */
package com.jalrera.kiss.view10;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;

import com.bumptech.glide.Glide;
import com.jalrera.kiss.view10.util.Session;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KT4_Camera_Overlay extends AppCompatActivity {
    private CameraPreview mPreview;
    private Camera mCamera;
    private String TAG = "alex-KT4_Camera_Overlay";
    /**
     * Path chosen when a photo is taken. It is written to only when the user confirms with the
     * fab, so a retaken photo may end up with a different name.
     */
    private File picture_file;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    private FloatingActionButton fab_button;
    private View fab;
    private View clear_button;
    private ImageButton help_button;
    private ToggleButton swap_button;
    private ImageView camera_overlay;
    /**
     * Kept so onPause can cancel the preview start-up task if it is still pending when the
     * activity pauses.
     */
    private AsyncTask async_surface_create;
    private GestureDetectorCompat gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * JPEG bytes from the latest capture, held in memory until the user confirms. onPause drops
     * them, so a photo that was never confirmed is lost when the activity pauses.
     */
    private byte[] picture_data;

    /**
     * Filled in onResume before the CameraPreview is created; CameraPreview.onMeasure skips
     * choosing a size while this is still null.
     */
    private List<Size> mSupportedPreviewSizes;
    /**
     * Chosen by CameraPreview.onMeasure and read by surface_create to set the preview size and to
     * find a picture size with the same aspect ratio.
     */
    private Size mPreviewSize;

    private boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * On API 22 and below, permissions are granted at install, so the result is true without a
     * runtime check.
     */
    private boolean hasPermission(String perm) {
        Log.v(TAG, "hasPermission check");
        return(android.os.Build.VERSION.SDK_INT<=android.os.Build.VERSION_CODES.LOLLIPOP_MR1 ||
                checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 200 matches the request made in onCreate; the other codes do nothing.
        switch (requestCode) {
            case 200:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Relaunches this activity with its own intent so onResume runs again, now
                    // with the permission granted, and opens the camera.
                    finish();
                    startActivity(getIntent());
                } else {
                    Toast.makeText(this, "Please allow the app to use the camera for the automatic reading feature",
                            Toast.LENGTH_LONG).show();
                    finish();
                }
            case 0:
                break;
            case 1:
                break;
            default:
                break;
        }
    }

    /**
     * Camera.open() with no argument opens the first back-facing camera. Any failure is logged and
     * gives null, which onResume turns into a toast and finish().
     */
    public static Camera getCameraInstance(){
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        }
        catch (Exception e){
            // Camera is not available (in use or does not exist)
            Log.e("Kiss_Camera", "Camera could not open");
        }
        return c; // returns null if camera is unavailable
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kiss_camera_overlay);

        // Both buttons start hidden. onResume reveals the fab once the camera is open, and
        // clear_button appears only after a capture.
        fab = findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        clear_button = findViewById(R.id.button_clear);
        clear_button.setVisibility(View.GONE);

        // Only asked for on API 23 and up. Until the user answers, onResume returns before opening
        // the camera.
        if(!(hasPermission(Manifest.permission.CAMERA)) && android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M) {
            String[] perm = {Manifest.permission.CAMERA};
            Log.v(TAG, "Requesting permission with permission code:" + 200);
            requestPermissions(perm, 200);
        }

        // Both detectors are fed from CameraPreview.onTouchEvent, so they only see touches on the
        // preview surface.
        gestureDetector = new GestureDetectorCompat(this, new CaptureGestureListener());
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());
    }

    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        /**
         * Returning true here marks the event as handled, so each call passes only the factor
         * since the previous event, and doZoom applies just that change.
         */
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            doZoom(scaleGestureDetector.getScaleFactor());

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            // Returning true lets the detector go on with the gesture and deliver onScale calls.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {

        }
    }

    private class CaptureGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev) {
            Log.v(TAG, "onsingletap is called");
            return onTap(ev.getX(), ev.getY()) || super.onSingleTapConfirmed(ev);
        }

        /**
         * The down event must be reported as handled, or the detector gets nothing more of the
         * gesture and onSingleTapConfirmed never fires.
         */
        @Override
        public boolean onDown(MotionEvent ev) {
            return true;
        }
    }

    /**
     * Gives the zoom index that was applied, or 0 when the device has no zoom. A factor above 1
     * adds the factor times a step of maxZoom/40 (at least 1). A factor of 1 or less scales the
     * index. The result is clamped to 0..maxZoom.
     */
    private int doZoom(float scale) {
        Camera.Parameters params = mCamera.getParameters();
        if (!params.isZoomSupported()) {
            Log.e(TAG, "Zoom is not supported on this device");
            return 0;
        }
        int maxZoom = params.getMaxZoom();
        int currentZoom = params.getZoom();
        // The +1 here and the -1 below run the calculation on a one-based index. For example, with
        // maxZoom 99 and zoom 10: a factor of 1.05 gives round(11 + 1.05 * 2) - 1 = 12, and a
        // factor of 0.9 gives round(11 * 0.9) - 1 = 9.
        currentZoom++;
        int newZoom = (scale > 1)
                ? Math.round(currentZoom + scale * Math.max(1, maxZoom / 40))
                : Math.round(currentZoom * scale);
        newZoom--;

        newZoom = Math.max(0, Math.min(newZoom, maxZoom));
        params.setZoom(newZoom);
        mCamera.setParameters(params);
        return newZoom;
    }

    /**
     * Focuses on a 50-pixel square around the tap, in preview-view pixels. It returns true even
     * when no camera is open, so the tap always counts as handled.
     */
    private boolean onTap(float x, float y) {
        if(mCamera != null) {
            mCamera.cancelAutoFocus();
            int tapX = (int)x;
            int tapY = (int)y;
            Rect touchRect = new Rect(
                    tapX - 25,
                    tapY - 25,
                    tapX + 25,
                    tapY + 25);

            // Integer math on preview width and height. For example, on a 1000-pixel-wide preview,
            // a tap at x=500 gives left (475*2000/1000)-1000 = -50 and right 50. Edges past the
            // view are clamped to plus or minus 1000.
            Log.v(TAG, "ontap is called");
            // Map the touch rectangle to the camera's -1000..1000 focus coordinate space
            Rect targetFocusRect = new Rect(
                    Math.min(Math.max(touchRect.left * 2000/mPreview.getWidth() - 1000, -1000), 1000),
                    Math.min(Math.max(touchRect.top * 2000/mPreview.getHeight() - 1000, -1000), 1000),
                    Math.min(Math.max(touchRect.right * 2000/mPreview.getWidth() - 1000, -1000), 1000),
                    Math.min(Math.max(touchRect.bottom * 2000/mPreview.getHeight() - 1000, -1000), 1000));


            // FOCUS_MODE_MACRO is set here only when the device lists it among its focus modes.
            // Focus areas are set only when the device supports at least one. 1000 is the highest
            // allowed area weight.
            final Camera.Parameters params = mCamera.getParameters();
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
            }
            if (params.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                focusAreas.add(new Camera.Area(targetFocusRect, 1000));
                params.setFocusAreas(focusAreas);

                Log.v(TAG, "Camera touch areas: " + touchRect);
                Log.v(TAG, "Camera focus areas: " + targetFocusRect);
            }
            mCamera.setParameters(params);
            // Autofocus runs with the parameters just set. The callback cancels autofocus when it
            // finishes, whether or not focus succeeded.
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    camera.cancelAutoFocus();

                    Camera.Parameters params = camera.getParameters();
                }
            });
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a camera or the permission, the activity stays on its layout with no preview.
        // After a grant, the permission callback relaunches it.
        if(!(checkCameraHardware(this))) return;
        if(!(hasPermission(Manifest.permission.CAMERA))) return;

        // Create an instance of Camera
        mCamera = getCameraInstance();
        // A null camera means Camera.open failed, usually because another client holds it.
        if(mCamera == null) {
            Toast.makeText(this, "The camera is already in use by another app",
                    Toast.LENGTH_LONG).show();
            finish();
        } else {
            Camera.Parameters params = mCamera.getParameters();
            List<String> focusModes = params.getSupportedFocusModes();
            List<String> white_balance = params.getSupportedWhiteBalance();
            Log.v(TAG, "Focus modes: " + focusModes);
            // The checks run in order and each match overwrites the earlier one, so the result is
            // continuous-picture if supported, otherwise macro, otherwise auto.
            if(focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                Log.v(TAG, "focus mode auto set");
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            if(focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                Log.v(TAG, "focus mode macro set");
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
            }
            if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                Log.v(TAG, "focus mode continuous picture set");
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            if(white_balance.contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
                params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            }
            // Must be stored before the CameraPreview is built below, because its onMeasure reads
            // these sizes.
            mSupportedPreviewSizes = params.getSupportedPreviewSizes();
            Log.v(TAG, "supported sizes=" + mSupportedPreviewSizes);
            mCamera.setParameters(params);

            camera_overlay = findViewById(R.id.camera_overlay);
            Glide.with(this)
                    .load(R.drawable.overlay_image_square_device)
                    .centerCrop()
                    .into(camera_overlay);
            // Create our Preview view and set it as the content of our activity.
            FrameLayout preview = findViewById(R.id.camera_preview);
            // onResume runs on every return to the activity. Removing the old preview keeps a
            // single surface bound to the newly opened camera.
            if (mPreview != null) {
                preview.removeView(mPreview);
            }
            mPreview = new CameraPreview(this, mCamera);
            preview.addView(mPreview);

            // Add a listener to the Capture button
            fab = findViewById(R.id.fab);
            clear_button = findViewById(R.id.button_clear);
            help_button = findViewById(R.id.button_help);
            swap_button = findViewById(R.id.button_swap);

            Glide.with(this)
                    .load(R.drawable.ic_menu_help)
                    .override(40, 40)
                    .into(help_button);

            // takePicture passes only a JPEG callback, mPicture. onPictureTaken later swaps this
            // listener for the save action.
            fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // get an image from the camera
                            mCamera.takePicture(null, null, mPicture);
                        }
                    }
            );

            help_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent help_intent = new Intent(KT4_Camera_Overlay.this, Kiss_Help_More.class);
                            help_intent.putExtra("help_page", "Take Picture");
                            startActivity(help_intent);
                        }
                    }
            );

            // Checked shows the new-device overlay and unchecked shows the square-device overlay,
            // both center-cropped into the same ImageView.
            swap_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked) {
                        Glide.with(KT4_Camera_Overlay.this)
                                .load(R.drawable.overlay_image_new_device)
                                .centerCrop()
                                .into(camera_overlay);
                    } else {
                        Glide.with(KT4_Camera_Overlay.this)
                                .load(R.drawable.overlay_image_square_device)
                                .centerCrop()
                                .into(camera_overlay);
                    }
                }
            });

            // Runs only while the fab is still hidden. onPause never hides it again, so the reveal
            // happens once per activity instance.
            if(fab.getVisibility() == View.GONE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    fab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            fab.setVisibility(View.VISIBLE);
                            fab.measure(0, 0);
                            int cx = fab.getMeasuredWidth() / 2;
                            int cy = fab.getMeasuredHeight() / 2;
                            int initial_radius = fab.getWidth() / 2;
                            Log.v(TAG, "on global layout called cx: " + cx + " cy: " + cy + " initial radius: " + initial_radius);

                            // Reveals from the fab's centre, growing from radius 0 to half its
                            // measured width, over 600 ms.
                            Animator animation = ViewAnimationUtils.createCircularReveal(fab, cx, cy, 0, cx);
                            animation.setDuration(600);
                            animation.start();
                            // Removing the listener makes the reveal a one-off. Otherwise every
                            // later layout pass would restart the animation.
                            fab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                    });
                } else {
                    fab.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Sets the preview size from mPreviewSize, picks a picture size with the same aspect ratio,
     * and starts the preview on the given holder. If mPreviewSize is still null, the
     * NullPointerException is a RuntimeException and is caught and logged.
     */
    private class surface_create extends AsyncTask<SurfaceHolder, Void, Void> {
        @Override
        protected Void doInBackground(SurfaceHolder... holder) {
            try {
                Camera.Parameters params = mCamera.getParameters();
                params.setPreviewSize(mPreviewSize.width, mPreviewSize.height);

                List<Size> pic_supportedSizes = params.getSupportedPictureSizes();

                // Try to find an size match aspect ratio and size
                Camera.Size PictureSize_width = null;
                double minpct_pic = Double.MAX_VALUE;
                double minheight_pic = 0;
                // A size is skipped when its ratio error is worse than the best accepted so far.
                // Otherwise it replaces the best if its ratio error is smaller or, at equal error,
                // it is taller. The pick is null only when the list is empty.
                for (Camera.Size size : pic_supportedSizes) {
                    // Example: with a 1280x720 preview (target 0.5625), the sizes 4000x3000,
                    // 3840x2160 and 1920x1080 give these results. 4000x3000 is taken first with
                    // error 0.333. 3840x2160 replaces it with error 0. 1920x1080 has equal error
                    // but is shorter, so it is ignored.
                    double targetRatio = (double) mPreviewSize.height / mPreviewSize.width;
                    double ratio = (double) size.height / size.width;
                    double pct = ratio - targetRatio;
                    if (Math.abs(pct) / targetRatio > minpct_pic) continue;
                    if (Math.abs(pct) / targetRatio < minpct_pic || size.height > minheight_pic) {
                        minheight_pic = size.height;
                        minpct_pic = Math.abs(pct) / targetRatio;
                        PictureSize_width = size;
                    }
                }

                // Without a picture size, neither the parameters nor the preview display are set,
                // so the preview stays blank.
                if (PictureSize_width != null) {
                    params.setPictureSize(PictureSize_width.width, PictureSize_width.height);
                    mCamera.setParameters(params);
                    mCamera.setPreviewDisplay(holder[0]);
                    mCamera.startPreview();
                } else {
                    Log.e(TAG, "can't find optimal size");
                }

            } catch (IOException | RuntimeException e) {
                Log.d(TAG, "Error setting camera preview: " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * Surface that draws the camera frames, and the only view that feeds the zoom and tap
     * detectors. It keeps its own reference to the camera it was built with.
     */
    public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
        private SurfaceHolder mHolder;
        private Camera mCamera;

        public CameraPreview(Context context, Camera camera) {
            super(context);
            mCamera = camera;

            // Install a SurfaceHolder.Callback so we get notified when the
            // underlying surface is created and destroyed.
            mHolder = getHolder();
            mHolder.addCallback(this);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            setMeasuredDimension(width, height);

            // The view size comes from the layout's measure specs. The preview size is then chosen
            // to match that size's aspect ratio.
            if (mSupportedPreviewSizes != null) {
                mPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes, width, height);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Both detectors are called before their results are combined, because a short-circuit
            // on the first result would hide events from the second.
            boolean result = scaleGestureDetector.onTouchEvent(event);
            boolean gestureResult = gestureDetector.onTouchEvent(event);

            Log.v(TAG, "ontouchevent is called");


            return result || gestureResult || super.onTouchEvent(event);
        }

        public void surfaceCreated(SurfaceHolder holder) {
            // Preview start-up runs on the AsyncTask executor. The task is kept in
            // async_surface_create so onPause can cancel it.
            async_surface_create = new surface_create().execute(holder);
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // If your preview can change or rotate, take care of those events here.
            // Make sure to stop the preview before resizing or reformatting it.

            if (mHolder.getSurface() == null) {
                // preview surface does not exist
                return;
            }

            // stop preview before making changes
            try {
                // Stopping first is required before the preview display can be changed. A failure
                // here just means no preview was running yet.
                mCamera.stopPreview();
            } catch (Exception e){
                // ignore: tried to stop a non-existent preview
            }

            // start preview with new settings
            try {
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();

            } catch (Exception e){
                Log.d(TAG, "Error starting camera preview: " + e.getMessage());
            }
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            // empty. Take care of releasing the Camera preview in your activity.
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // stop preview before making changes
        try {
            // mCamera is null if onResume returned early, and the resulting exception is swallowed
            // here.
            mCamera.stopPreview();
        } catch (Exception e){
            // ignore: tried to stop a non-existent preview or preview
            // already stopped
        }
        try {
            // Detaching the callback stops later surface events from restarting the preview on the
            // camera that is released below.
            mPreview.getHolder().removeCallback(mPreview);
        } catch (Exception e){
            // ignore: no callback to remove
        }

        if(mCamera != null) {
            // Nulling the field lets onResume open a fresh instance. Any use of mCamera between
            // pause and resume would fail.
            mCamera.release(); // release the camera for other applications
            mCamera = null;
        }
        if(async_surface_create != null) {
            async_surface_create.cancel(true);
        }
        if(picture_data != null) {
            picture_data = null;
        }
        if(fab_button != null){
            fab_button.setImageResource(R.drawable.ic_menu_camera);
        }
        if(clear_button != null) {
            clear_button.setVisibility(View.GONE);
        }
    }

    /**
     * Gets the JPEG after takePicture, which leaves the preview frozen. Instead of saving at once,
     * it turns the fab into a confirm button that writes the bytes, and it shows clear_button so
     * the user can retake.
     */
    private PictureCallback mPicture = new PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, final Camera camera) {

            Log.v(TAG, "before picture_file");
            // Fails only if the pictures directory cannot be created. The buttons then stay in
            // capture mode and the photo is dropped.
            picture_file = getOutputMediaFile(MEDIA_TYPE_IMAGE);
            if (picture_file == null){
                Log.d(TAG, "Error creating media file, check storage permissions");
                return;
            }

            picture_data = data;

            Log.v(TAG, "before tab");
            // Confirming writes the held bytes to picture_file and opens the comment screen with
            // its path. A write failure returns early without opening the next screen.
            fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try (FileOutputStream fos = new FileOutputStream(picture_file)) {
                                fos.write(picture_data);

                            } catch (FileNotFoundException e) {
                                Log.d(TAG, "File not found: " + e.getMessage());
                                return;
                            } catch (IOException e) {
                                Log.d(TAG, "Error accessing file: " + e.getMessage());
                                return;
                            }

                            Log.v(TAG, "before KT4 -2 ");
                            Intent kt4_cc_intent = new Intent(getApplicationContext(), KT4_Camera_Comment_overlay.class);
                            kt4_cc_intent.putExtra("file_path", picture_file.getPath());

                            // The stored session username and password are read here and passed to
                            // the comment screen as intent extras, next to the file path.
                            String username = Session.Get_Value(Session.PREFERENCES.USERNAME);
                            String password = Session.Get_Value(Session.PREFERENCES.PASSWORD);
                            Log.v(TAG, "username=" + username);
                            kt4_cc_intent.putExtra("Username", username);
                            kt4_cc_intent.putExtra("password", password);
                            startActivity(kt4_cc_intent);
                        }
                    }
            );

            Log.v(TAG, "before clear_button");
            // Retake restarts the frozen preview, hides itself, restores the camera icon and binds
            // the fab back to takePicture. Any exception, such as a camera released in onPause, is
            // silently ignored.
            clear_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                mCamera.startPreview();
                                clear_button.setVisibility(View.GONE);
                                fab_button = (FloatingActionButton)fab;
                                fab_button.setImageResource(R.drawable.ic_menu_camera);
                                fab.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // get an image from the camera
                                        mCamera.takePicture(null, null, mPicture);
                                    }
                                        }
                                );
                            }
                            catch (Exception e){}
                        }
                    }
            );
            // The done icon marks the fab as the confirm action until a retake or onPause restores
            // the camera icon.
            fab_button = (FloatingActionButton)fab;
            fab_button.setImageResource(R.drawable.ic_done_white_24px);
            clear_button.setVisibility(View.VISIBLE);
        }
    };

    private Uri getOutputMediaFileUri(int type){
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Builds a path under the app's external Pictures directory in an ExampleApp folder, creating
     * that folder if needed. It only names the file and does not create it.
     */
    private File getOutputMediaFile(int type){
        File mediaStorageDir = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ExampleApp");

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.d("Kiss_Camera", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The timestamp has one-second resolution, so two captures saved in the same second get
        // the same path and the later write replaces the earlier file.
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".mp4");
        } else {
            // Any type other than image or video gives null, and the caller logs it and gives up.
            return null;
        }

        return mediaFile;
    }

    /**
     * The target ratio is the view's height/width. The first pass keeps only sizes within 10% of
     * that ratio, preferring the tallest and, at equal height, the smallest error. For a 1920x1080
     * view (target 0.5625), 1280x720 is accepted first and then replaced by the taller 1920x1080.
     */
    private Size getOptimalPreviewSize(List<Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) h / w;

        if (sizes == null) return null;

        Size optimalSize = null;

        double minDiff = Double.MAX_VALUE;

        double minPct = Double.MAX_VALUE;
        double minHeight = Double.MIN_VALUE;
        // Try to find an size match aspect ratio and size
        for (Size size : sizes) {
            double ratio = (double) size.height / size.width;
            Log.v(TAG, "ratio: " + ratio + " targetRatio: " + targetRatio);
            double pct = ratio - targetRatio;
            // 10% tolerance
            if (Math.abs(pct) / targetRatio > ASPECT_TOLERANCE) continue;
            // minHeight starts at the smallest positive double, so the first accepted size always
            // wins here.
            if (size.height > minHeight) {
                minHeight = size.height;
                minPct = Math.abs(pct) / targetRatio;
                optimalSize = size;
            }
            if (size.height == minHeight && Math.abs(pct) / targetRatio < minPct) {
                minPct = Math.abs(pct) / targetRatio;
                optimalSize = size;
            }
        }
        Log.v(TAG, "height of camera preview that has required aspect ratio is set to: " + minHeight);
        Log.v(TAG, "error of camera aspect ratio is: " + minPct);
        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // Reached when no size is within 10%. For example, a portrait 1080-wide, 1920-tall
            // view has target 1.78, while a 1920x1080 size has ratio 0.5625. It is rejected above,
            // and this pass just takes the size with the closest ratio.
            Log.v(TAG, "optimal size not found using backup calculation");
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                double ratio = (double) size.height / size.width;
                double diff = ratio - targetRatio;
                if (Math.abs(diff) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(diff);
                }
            }
        }
        // Null only when the list is null or empty. In that case mPreviewSize becomes null as
        // well.
        return optimalSize;
    }
}
