package com.jalrera.kiss.view10;

import android.Manifest.permission;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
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
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.jalrera.kiss.view10.util.Session;

public class Kiss_Camera_Overlay extends AppCompatActivity{

    private String TAG = "jdoe-Kiss_Cam Over";

    private Camera mCamera;
    private android.widget.ImageView camera_overlay;
    private CameraPreview mPreview;
    private File picture_file;

    private GestureDetectorCompat gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;

    private Camera.Size mPreviewSize;
    private List<Camera.Size> mSupportedPreviewSizes;

    private View fab;
    private View clear_button;
    private ImageButton help_button;
    private ToggleButton swap_button;
    private FloatingActionButton fab_button;

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    private byte[] picture_data;
    private AsyncTask async_surface_create;

    private boolean checkCameraHardware(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    private boolean hasPermission(String permission){
        Log.v(TAG, "hasPermission check");
        // On API 22 and below, permissions are granted at install time.
        if(Build.VERSION.SDK_INT <= 22){
            return true;
        }
        else {
            if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
              return true;
            }
            else {
                return false;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode){
            // 200 is the request code passed to requestPermissions in onCreate.
            case 200: {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    finish();
                    // Restarts the activity once the camera permission is granted. If it is
                    // refused, the activity closes.
                    startActivity(getIntent());
                }
                else{
                    Toast.makeText(this, "Please allow the app to use the camera for the automatic reading feature", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            }
        }
    }

    /** Get an instance of the Camera object **/
    public static Camera getCameraInstance(){
        // Camera.open() with no id opens the first back-facing camera. Any failure to open leaves
        // this null.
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
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kiss_camera_overlay);
        /*Set initial state of fab and button_clear to visiblity gone. Will be set to visible after camera has been inited*/
        fab = findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        clear_button = findViewById(R.id.button_clear);
        clear_button.setVisibility(View.GONE);

        //This part for android versions 6+
        if(!hasPermission(permission.CAMERA) && Build.VERSION.SDK_INT >= 23){
            /*Request the user to allow camera permissions*/
            String[] permission_list = new String[1];
            permission_list[0] = permission.CAMERA;
            int permsRequestCode = 200;
            Log.v(TAG, "Requesting permission with permission code:" + Integer.toString(permsRequestCode));
            requestPermissions(permission_list, permsRequestCode);
        }
        /**
         * Declare the onTouch listeners for the cameraview
         */
        gestureDetector = new GestureDetectorCompat(this, new CaptureGestureListener());
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());
    }

    /**
     * Pinch example with maxZoom 60 (step size 60 / 40 = 1) at zoom level 10. A factor of 1.05
     * gives round(11 + 1.05 * 1) - 1 = 11, one step in. A factor of 0.95 gives round(0.95 * 11) -
     * 1 = 9. The result is always clamped to 0..maxZoom.
     */
    private int doZoom(float scale){
        /***
         * Read camera zoom support
         */
        Camera.Parameters params = mCamera.getParameters();
        if(!params.isZoomSupported()){
            Log.e(TAG, "Zoom is not supported on this device");
            return 0;
        }
        int maxZoom = params.getMaxZoom();
        int currentZoomLevel = params.getZoom();
        /*taking into account how many zoom steps the android system offers, decide how agressively to zoom
        * Be aware that the params.getZoom() is the number BEFORE zooming, getScaleFactor is the number OF zooming
        * i.e. you have to add them together to get more avg zoom levels */
        int croppedZoomMax = Math.max(1, maxZoom / 40); // One pinch of ScaleFactor moves about 1/40 of the zoom range, at least one step
        // The level is shifted up by one before scaling and back down after rounding, so level 0
        // still has something to multiply. For example, 0 + 1 = 1, then 1 * 0.95 rounds to 1, and
        // 1 - 1 gives 0 again.
        currentZoomLevel++;
        if(scale > 1) {
            scale = currentZoomLevel + (scale * croppedZoomMax);
        }
        else {
            scale = scale * currentZoomLevel;
        }
        currentZoomLevel = Math.round(scale) - 1;
        if(currentZoomLevel < 0){
            currentZoomLevel = 0;
        }
        if(currentZoomLevel > maxZoom){
            currentZoomLevel = maxZoom;
        }

        params.setZoom(currentZoomLevel);
        mCamera.setParameters(params);
        return currentZoomLevel;
    }

    private class CaptureGestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onDown(MotionEvent ev){
            // GestureDetector only delivers the later events of a gesture, such as the confirmed
            // single tap, when onDown returns true.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev){
            Log.v(TAG, "onsingletap is called");
            // onTap always returns true, so the tap counts as handled even when no camera is open.
            return onTap(ev.getX(), ev.getY()) || super.onSingleTapConfirmed(ev);
        }
    }

    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener{
        @Override
        public boolean onScale(ScaleGestureDetector detector){
            doZoom(detector.getScaleFactor());
            // Returning true marks the event handled, so each later factor is measured from the
            // previous call and only the change since then is applied to the zoom level.
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector){
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector){}
    }

    private boolean onTap(float screenx, float screeny){
        /**
         * Map the touched point to the camera's focus area coordinates (-1000..1000)
         */
        if(mCamera != null) {
            // Stops any focus run still in progress before the new area is applied.
            mCamera.cancelAutoFocus();

            int screenx_int = (int) screenx;
            int screeny_int = (int) screeny;
            final int CameraOffset = 25;
            // A 50 by 50 pixel square centred on the touch point. Parts that fall off the preview
            // are clamped to the edge of the area range below.
            Rect touchedRect = new Rect(screenx_int - CameraOffset, screeny_int - CameraOffset, screenx_int + CameraOffset, screeny_int + CameraOffset);
            Log.v(TAG, "ontap is called");
            // Maps the touched square onto the camera's -1000..1000 area space, scaled by the
            // preview's size. Example with a preview 1080 wide and a tap at x 540: left 515 * 2000
            // / 1080 - 1000 = -47, right 565 * 2000 / 1080 - 1000 = 46. getX/Y are taken within
            // the preview, so the mapping matches wherever the preview sits on the screen.
            Rect focusRect = new Rect(
                    Math.min(Math.max(touchedRect.left * 2000 / mPreview.getWidth() - 1000, -1000), 1000),
                    Math.min(Math.max(touchedRect.top * 2000 / mPreview.getHeight() - 1000, -1000), 1000),
                    Math.min(Math.max(touchedRect.right * 2000 / mPreview.getWidth() - 1000, -1000), 1000),
                    Math.min(Math.max(touchedRect.bottom * 2000 / mPreview.getHeight() - 1000, -1000), 1000)
            );
            /*Only local macro focus seems to work, auto doesn't.*/
            Camera.Parameters camParams = mCamera.getParameters();
            if (camParams.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                camParams.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
            }
            // Focus areas are only set when the device reports it can take at least one.
            if (camParams.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> mylist = new ArrayList<Camera.Area>();
                // 1000 is the highest weight a Camera.Area accepts.
                mylist.add(new Camera.Area(focusRect, 1000));
                camParams.setFocusAreas(mylist);
                Log.v(TAG, "Camera touch areas: " + touchedRect);
                Log.v(TAG, "Camera focus areas: " + focusRect);
            }
            mCamera.setParameters(camParams);
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    camera.cancelAutoFocus();
                    camera.getParameters();
                }
            });
        }

        return true;
    }

    @Override
    protected void onResume() {
        /** Attempt to regain/reopen the camera **/
        super.onResume();

        if(!checkCameraHardware(this)){
            return;
        }
        if(!hasPermission(permission.CAMERA)){
            return;
        }

        mCamera = getCameraInstance();
        if(mCamera == null) {
            Toast.makeText(this, "The camera is already in use by another app", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        else{
            /** Pick the best supported focus mode **/
            Camera.Parameters params = mCamera.getParameters();
            List<String> supported_focus_modes = params.getSupportedFocusModes();
            List<String> supported_white_balance = params.getSupportedWhiteBalance();
            Log.v(TAG, "Focus modes: " + supported_focus_modes);
            // The checks run in order and each later match overrides the earlier one, so the
            // priority is continuous picture, then macro, then auto.
            if(supported_focus_modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)){
                Log.v(TAG, "focus mode auto set");
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            if(supported_focus_modes.contains(Camera.Parameters.FOCUS_MODE_MACRO)){
                Log.v(TAG, "focus mode macro set");
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
            }
            if(supported_focus_modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
                Log.v(TAG, "focus mode continuous picture set");
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            /** Set white balance to auto **/
            if(supported_white_balance.contains(Camera.Parameters.WHITE_BALANCE_AUTO)){
                params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            }
            /** go through and check supported preview sizes **/
            mSupportedPreviewSizes = params.getSupportedPreviewSizes();
            Log.v(TAG, "supported sizes=" + mSupportedPreviewSizes);
            /**Set the camera parameters**/
            mCamera.setParameters(params);
        }
            // Create our Preview view and set it as the content of our activity.
        camera_overlay = (android.widget.ImageView) findViewById(R.id.camera_overlay);
        Glide.with(this)
             .load(R.drawable.overlay_image_new_device)
             .centerCrop()
             .into(camera_overlay);

        FrameLayout preview = findViewById(R.id.camera_preview);
        if(mPreview != null){
            preview.removeView(mPreview);
        }
        mPreview = new CameraPreview(this, mCamera);
        preview.addView(mPreview);

        /**Assign the variable/object names of the buttons**/
        fab = findViewById(R.id.fab);
        clear_button = findViewById(R.id.button_clear);
        help_button = findViewById(R.id.button_help);
        swap_button = findViewById(R.id.button_swap);

        /**Give the help button a pretty eye**/
        final int def_dimission = 40;
        Glide.with(this)
                .load(R.drawable.ic_menu_help)
                .override(def_dimission, def_dimission)
                .into(help_button);

        /**Add onclick listeners to the above buttons**/

        fab.setOnClickListener(new View.OnClickListener() {
            // Get an image from the camera
            @Override
            public void onClick(View v){
                // Only reachable after onResume has opened the camera, since the fab is hidden
                // until then.
                mCamera.takePicture(null, null, mPicture);
            }
        });

        help_button.setOnClickListener(new View.OnClickListener(){
            @Override
        public void onClick(View v){
            Intent intent = new Intent(Kiss_Camera_Overlay.this, Kiss_Help_More.class);
            intent.putExtra("help_page", "Take Picture");
            startActivity(intent);
            }
        });

        swap_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    Glide.with(Kiss_Camera_Overlay.this)
                         .load(R.drawable.overlay_image)
                         .centerCrop()
                         .into(camera_overlay);
                }
                else{
                    Glide.with(Kiss_Camera_Overlay.this)
                         .load(R.drawable.overlay_image_new_device)
                         .centerCrop()
                         .into(camera_overlay);
                }
            }
        });
        /**animate circular reveal of overlay menu buttons**/
        if(fab.getVisibility() == View.GONE) {
            // The reveal only runs while the fab is still hidden. onPause never hides it again, so
            // later resumes show it without animating.
            if(Build.VERSION.SDK_INT >= 21) {
                fab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        fab.setVisibility(View.VISIBLE);
                        fab.measure(0, 0);
                        final int mid_x = fab.getMeasuredWidth()/2;
                        final int mid_y = fab.getMeasuredHeight()/2;
                        int start_radius = fab.getWidth()/2;
                        Log.v(TAG, "on global layout called cx: " + mid_x + " cy: " + mid_y + " initial radius: " + start_radius);
                        int end_radius = mid_x;
                        long duration = 600;
                        // The circle grows from the fab's centre out to half its measured width.
                        Animator reveal = ViewAnimationUtils.createCircularReveal(fab, mid_x, mid_y, 0, end_radius);
                        reveal.setDuration(duration);
                        reveal.start();
                        // The listener removes itself after the first layout pass, so the reveal
                        // plays only once per registration.
                        fab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
            else{
                fab.setVisibility(View.VISIBLE);
            }
        }
    }

    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, final Camera camera) {
            /**When a picture is taken, save the file details to a new File object**/
            picture_file = getOutputMediaFile(MEDIA_TYPE_IMAGE);

            if (picture_file == null) {
                Log.d(TAG, "Error creating media file, check storage permissions");
                return;
            }

            /**Save some of the image metadata + data itself early on**/
            Log.v(TAG, "Kiss_Camera_overlay called");
            picture_data = data;
            /**Add onclick listeners to the below buttons. These will be once a pic has been taken**/
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                // Save the taken image and open the comment screen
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
                    Intent intent = new Intent(getApplicationContext(), Kiss_Camera_Comment_overlay.class);
                    intent.putExtra("file_path", picture_file.getPath());
                    intent.putExtra("Username", Session.Get_Value(Session.PREFERENCES.USERNAME));
                    startActivity(intent);
                }
            });

            clear_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    try {
                        // takePicture stops the preview, so the preview has to be restarted before
                        // another shot can be taken.
                        mCamera.startPreview();
                        clear_button.setVisibility(View.GONE);
                        fab_button = (FloatingActionButton) fab;
                        fab_button.setImageResource(R.drawable.ic_menu_camera);
                    /*Reset on click listener to camera take picture*/
                        fab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v){
                                mCamera.takePicture(null, null, mPicture);
                            }
                        });
                    } catch(final Exception e){
                        /* Currently do nothing, this exception usually means there was no preview */
                    }
                }
            });
            fab_button = (FloatingActionButton) fab;
            fab_button.setImageResource(R.drawable.ic_done_white_24px);
            clear_button.setVisibility(View.VISIBLE);
        }
    };

    private class surface_create extends AsyncTask<SurfaceHolder, Void, Void>{
        @Override
        protected Void doInBackground(SurfaceHolder... holder){
            // The Surface has been created, now tell the camera where to draw the preview.
            try{
                Camera.Parameters params = mCamera.getParameters();
                // Relies on onMeasure having set mPreviewSize before the surface was created.
                params.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
            /*get supported picture sizes and find the one that will match our preview*/
                double min_diff = Double.MAX_VALUE;
                // Double.MIN_VALUE is the smallest positive double, not the most negative one, so
                // any size with a positive height passes the first check.
                double min_height = Double.MIN_VALUE;
                Camera.Size to_check = null;
                // With a 1920x1080 preview (ratio 0.5625), a 4000x3000 size listed first is kept
                // (error 0.333, height 3000). A later 1920x1080 then has error 0, so it replaces
                // it.
                for(Camera.Size this_size: params.getSupportedPictureSizes()){
                    double picture_ratio = (double) mPreviewSize.height / mPreviewSize.width;
                    double current_ratio = (double) this_size.height / this_size.width;
                    double current_diff = current_ratio - picture_ratio;
                    // accept a size with a smaller ratio error, or an equal error and a greater height
                    double this_diff = Math.abs(current_diff) / picture_ratio;
                    if(this_diff > min_diff || (this_diff == min_diff && !(this_size.height > min_height))){
                        continue;
                    }
                    min_height = this_size.height;
                    min_diff = Math.abs(current_diff) / picture_ratio;
                    to_check = this_size;
                }
                // When no picture size was accepted, the preview display is never attached and the
                // preview is not started.
                if(to_check != null){
                    params.setPictureSize(to_check.width, to_check.height);
                    mCamera.setParameters(params);
                    mCamera.setPreviewDisplay(holder[0]);
                    mCamera.startPreview();
                }
                else{
                    Log.e(TAG, "can't find optimal size");
                }
            } catch (IOException | RuntimeException e){
                Log.d(TAG, "Error setting camera preview: " + e.getMessage());
            }
            return null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mCamera may already be null or have no running preview, and both cases are absorbed
        // here.
        try{
            mCamera.stopPreview();
        }catch (Exception e){
            //Nothing
        }
        // We only have one preview anyway

        try{
            // Detaches the surface callbacks so they no longer act on the camera after it is
            // released below.
            mPreview.getHolder().removeCallback(mPreview);
        }catch (Exception e){
            //Nothing
        }

        if(mCamera != null){
            mCamera.release();  // release the camera for other applications
            mCamera = null;
        }

        if(async_surface_create != null) {
            async_surface_create.cancel(true);
        }
        // Release image data
        if(picture_data != null) {
            picture_data = null;
        }

        // Also reset camera overlay buttons to default state

        if(fab_button != null) {
            fab_button.setImageResource(R.drawable.ic_menu_camera);
        }
        if(clear_button != null) {
            clear_button.setVisibility(View.GONE);
        }
    }

    /** Create a file Uri for saving an image or video */
    private Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /** Create a File for saving an image or video */
    private File getOutputMediaFile(int type) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ExampleCompany");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("Kiss_Camera", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE){
            // Names have one-second resolution. A second image taken within the same second gets
            // the same path, and FileOutputStream replaces the earlier file.
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    /** A basic Camera preview class */
    public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

        private SurfaceHolder mHolder;
        /**
         * This field shadows the activity's mCamera. It keeps the instance passed at construction
         * and is not cleared in onPause.
         */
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
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
            final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            setMeasuredDimension(width, height);

            if(mSupportedPreviewSizes != null){
                // Runs on every measure pass, so mPreviewSize follows the view's latest measured
                // size.
                mPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes, width, height);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent arg) {
            boolean retVal = scaleGestureDetector.onTouchEvent(arg);
            // gestureDetector is called before the || so it always sees the event, even when the
            // scale detector already handled it.
            retVal = gestureDetector.onTouchEvent(arg) || retVal;
            Log.v(TAG, "ontouchevent is called");
            return retVal || super.onTouchEvent(arg);
        }

        public void surfaceCreated(SurfaceHolder holder) {
            // Camera setup for the new surface runs off the main thread. onPause cancels this
            // task.
            async_surface_create = new surface_create().execute(holder);
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            // empty. The camera is released in onPause
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // If your preview can change or rotate, take care of those events here.
            // Make sure to stop the preview before resizing or reformatting it.

            if (mHolder.getSurface() == null){
                // preview surface does not exist
                return;
            }

            // stop preview before making changes
            try {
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

    }

    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.1;
        // Ratios are height / width. Example: a view 1920 wide and 1080 high gives 0.5625, so
        // 1280x720 has error 0 and 640x480 (ratio 0.75) has error 0.333.
        double targetRatio = (double) h / w;

        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minError = Double.MAX_VALUE;
        double height = Double.MIN_VALUE;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            double ratio = (double) size.height / size.width;
            Log.v(TAG, "ratio: " + ratio + " targetRatio: " + targetRatio);
            double current_diff = ratio - targetRatio;
            // ASPECT_TOLERANCE is a relative error: 0.1 allows ratios within 10% of the target.
            if (Math.abs(current_diff) / targetRatio > ASPECT_TOLERANCE) //ignore sizes outside the aspect tolerance
                continue;
            // Among sizes within tolerance, the tallest wins, and ties in height go to the smaller
            // ratio error.
            if (size.height > height) {
                height = size.height;
                minError = Math.abs(current_diff) / targetRatio;
                optimalSize = size;
            }
            if (size.height == height){
                if (Math.abs(current_diff) / targetRatio < minError){
                    minError = Math.abs(current_diff) / targetRatio;
                    optimalSize = size;
                }
            }
        }
        Log.v(TAG, "height of camera preview that has required aspect ratio is set to: " + height);
        Log.v(TAG, "error of camera aspect ratio is: " + minError);
        // The fallback uses the absolute ratio difference and keeps the first size with the
        // smallest one.
        if (optimalSize == null) {
            Log.v(TAG, "optimal size not found using backup calculation");
            double minDiff2 = Double.MAX_VALUE;
            // Cannot find the one match the aspect ratio, ignore the requirement
            for (Camera.Size size : sizes) {
                double current_diff = (double) size.height / size.width - targetRatio;
                if (Math.abs(current_diff) < minDiff2) {
                    optimalSize = size;
                    minDiff2 = Math.abs(current_diff);
                }
            }
        }
        return optimalSize;
    }

}
