package com.jalrera.kiss.view10;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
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

public class KT4_Camera extends AppCompatActivity {

    private FloatingActionButton fab_button;
    private String TAG = "dev-KT4_Camera";
    private Camera mCamera;
    private KT4_Camera.CameraPreview mPreview;
    private View fab;
    private View clear_button;
    private ImageButton help_button;

    private ToggleButton swap_button;

    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetectorCompat gestureDetector;

    private File picture_file;
    private byte [] picture_data;

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    private android.widget.ImageView camera_overlay;
    private AsyncTask async_surface_create;

    private List<Camera.Size> mSupportedPreviewSizes;
    private Camera.Size mPreviewSize;

    /** Check if this device has a camera */
    private boolean checkCameraHardware(Context context){
        // FEATURE_CAMERA refers to a camera facing away from the screen.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    private boolean hasPermission(String s) {
        Log.v(TAG, "hasPermission check");
        @SuppressLint("ObsoleteSdkInt") int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        if (currentapiVersion <= 22) {
            // Runtime permissions do not exist up to API 22, because they are granted at install.
            return true;//runtime permissions do not exist up to API 22
        } else {
            return (checkSelfPermission(s) == PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);

     // 200 is the request code passed to requestPermissions in onCreate.
     if (requestCode == 200) {
             // If request is cancelled, the result arrays are empty.
             if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                 // Restarting the activity runs onCreate and onResume again with the permission
                 // granted, which is what opens the camera.
                 finish();
                 startActivity(getIntent());
             } else { //Do case where permissions are not given, return to previous activity
                 Toast.makeText(KT4_Camera.this, "Please allow the app to use the camera for the automatic reading feature", Toast.LENGTH_LONG).show();
                 finish();
             }
         }
    }

    /** A safe way to get an instance of the Camera object. */
    public static Camera getCameraInstance(){
        Camera c = null;
        try {
            // Camera.open() with no argument opens the first back-facing camera. It returns null
            // when there is none and throws when the camera is in use.
            c = Camera.open(); // attempt to get a Camera instance
        }
        catch (Exception e){
            // Camera is not available (in use or does not exist)

            Log.e("Kiss_Camera","Camera could not open");
        }
        return c; // returns null if camera is unavailable
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kiss_camera_overlay);

        Session.open(this);

        fab = findViewById(R.id.fab);
        fab.setVisibility(View.GONE);

        clear_button = findViewById(R.id.button_clear);
        clear_button.setVisibility(View.GONE);

        //check permissions
        if( !hasPermission(Manifest.permission.CAMERA)) {
            @SuppressLint("ObsoleteSdkInt") int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            final int requestCode = 200;
            // The request is only made on API 23 and later, matching hasPermission, which reports
            // granted below that.
            if (currentapiVersion >= Build.VERSION_CODES.M) {
                final String[] permissions = {Manifest.permission.CAMERA};

                Log.v(TAG, "Requesting permission with permission code:" + requestCode);

                requestPermissions(permissions, requestCode);
            }
        }

        //------set up gesture detector and scale gesture detectors-----------
        gestureDetector = new GestureDetectorCompat(this, new KT4_Camera.CaptureGestureListener());
        scaleGestureDetector = new ScaleGestureDetector(this, new KT4_Camera.ScaleListener());
    }

    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            float sf = detector.getScaleFactor();

            doZoom(sf);
            // Returning true tells ScaleGestureDetector the event was consumed, so it measures the
            // next event from this span and sf stays a per-event delta.
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    }

    private int doZoom(float sf) {
        Camera.Parameters params = mCamera.getParameters();
        if(!params.isZoomSupported()) {
            Log.e(TAG, "Zoom is not supported on this device");
            return 0;
        }

        int zoom_max = params.getMaxZoom();

        // The +1 lets a pinch out move off zoom 0, and the -1 afterwards undoes it. Example with
        // max 60 and current zoom 9: a pinch out with sf 1.1 gives round(10 + 1.1*1) - 1 = 10, and
        // a pinch in with sf 0.9 gives round(10*0.9) - 1 = 8.
        int zoom_now = params.getZoom() + 1;
        // zoom_max/40 is integer division, so the pinch-out step is sf times a whole number, and
        // that number is at least 1.
        int zoom_value = 0;
        if(sf>1)
            zoom_value = Math.round(zoom_now + sf*Math.max(1, zoom_max/40)) - 1;
        else
            zoom_value = Math.round(zoom_now * sf) - 1;
        //Clamp to the supported zoom range
        if(zoom_value >= 0)
            zoom_value = zoom_value > zoom_max ? zoom_max : zoom_value;
        else
            zoom_value = 0;
        params.setZoom(zoom_value);

        mCamera.setParameters(params);

        return zoom_value;
    }

    private class CaptureGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.v(TAG, "onsingletap is called");
            // onTap always returns true, so the super call here never runs.
            return onTap(e.getX(), e.getY()) || super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown makes onTouchEvent report the down event as handled.
            // Without that the view would not receive the rest of the gesture, and taps would
            // never be confirmed.
            return true;
        }
    }

    private boolean onTap(float x, float y) {
        //Get the parameters from the current camera
        if (mCamera != null) {
            mCamera.cancelAutoFocus();

            //Touch area around the tapped point in preview coordinates
            Rect focusArea = new Rect(
                    (int) x - 25, (int) y - 25,
                    (int) x + 25, (int) y + 25);

            // The mapping below takes a preview pixel range of 0..width to -1000..1000. Example
            // with a 1000 px wide preview and a tap at x=500: the edges 475 and 525 become -50 and
            // 50. The clamps keep a tap near a border inside the allowed range.
            Log.v(TAG, "ontap is called");

            //Map the touch area to the -1000..1000 coordinate system the Camera API uses
            Rect rect = new Rect(
                    Math.min(Math.max(focusArea.left * 2000 / mPreview.getWidth() - 1000, -1000), 1000),
                    Math.min(Math.max(focusArea.top * 2000 / mPreview.getHeight() - 1000, -1000), 1000),
                    Math.min(Math.max(focusArea.right * 2000 / mPreview.getWidth() - 1000, -1000), 1000),
                    Math.min(Math.max(focusArea.bottom * 2000 / mPreview.getHeight() - 1000, -1000), 1000));

            //Assign the new rect to a new list of Area objects (once again this is a Camera API requirement)
            float weight = 1000;
            Camera.Parameters parameters = mCamera.getParameters();
            // Macro mode is set on every tap when the device supports it, replacing whatever
            // onResume chose. The focus area is applied only when the device supports at least
            // one area.
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
            }

            //check if the device supports focus areas
            if (parameters.getMaxNumFocusAreas() > 0 ){
                List<Camera.Area> mylist = new ArrayList<Camera.Area>();
                Camera.Area camera_area = new Camera.Area(rect, (int) weight);
                mylist.add(camera_area);
                parameters.setFocusAreas(mylist);
                Log.v(TAG, "Camera touch areas: " + focusArea);
                Log.v(TAG, "Camera focus areas: " + rect);
            }
            mCamera.setParameters(parameters);

            //Start the focus
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean b, Camera camera) {
                    camera.cancelAutoFocus();
                    camera.getParameters();
                }
            });
        }

        return true;
    }

    protected void onResume(){
       super.onResume();

        if(!checkCameraHardware(this))
        {

            return;//do not create a new preview
        }
        if( !hasPermission(Manifest.permission.CAMERA)) {

            return;//do not create a new preview
        }

        // Create an instance of Camera
        mCamera = getCameraInstance();

        //If camera is not instantiated or being used by some other app, return to previus screen and alert user
        if(mCamera == null)
        {
            Toast.makeText(this, "The camera is already in use by another app", Toast.LENGTH_LONG).show();
            finish();
        }
        else {
            //Set focus mode to auto focus
            Camera.Parameters parameters = mCamera.getParameters();

            List<String> mFocusModes = parameters.getSupportedFocusModes();
            List<String> mWhiteBalance = parameters.getSupportedWhiteBalance();
            Log.v(TAG, "Focus modes: " + mFocusModes);



            // Each supported mode overrides the one before it, so the last one that is supported
            // wins: continuous picture, then macro, then auto.
            if(mFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                Log.v(TAG, "focus mode auto set");
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            if(mFocusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                Log.v(TAG, "focus mode macro set");
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
            }

            if(mFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                Log.v(TAG, "focus mode continuous picture set");
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            if (mWhiteBalance.contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
                // Turn on white balance
                parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);

            }
            // This must be stored before the preview is created, because onMeasure picks
            // mPreviewSize only when this list is non-null.
            mSupportedPreviewSizes = parameters.getSupportedPreviewSizes();
            Log.v(TAG, "supported sizes=" + mSupportedPreviewSizes);

            mCamera.setParameters(parameters);

            //set imgage overlay
            camera_overlay = findViewById(R.id.camera_overlay);
            Glide.with(this).load(R.drawable.overlay_image_new_device).centerCrop().into(camera_overlay);



            // Create our Preview view and set it as the content of our activity.
            FrameLayout preview = findViewById(R.id.camera_preview);
            if (mPreview != null) {
                preview.removeView(mPreview);
            }
            mPreview = new KT4_Camera.CameraPreview(this, mCamera);
            preview.addView(mPreview);


            // Add a listener to the Capture button
            fab = findViewById(R.id.fab);
            clear_button = findViewById(R.id.button_clear);
            help_button = findViewById(R.id.button_help);
            swap_button = findViewById(R.id.button_swap);

            Glide.with(this).load(R.drawable.ic_menu_help).override(40 ,40).into(help_button);
            fab.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // get an image from the camera
                            mCamera.takePicture(null, null, mPicture);
                        }
                    }
            );

            help_button.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent k = new Intent(KT4_Camera.this, Kiss_Help_More.class);
                            k.putExtra("help_page", "Take Picture");
                            startActivity(k);
                        }
                    }
            );

            swap_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b == true) {
                        Glide.with(KT4_Camera.this).load(R.drawable.overlay_image).centerCrop().into(camera_overlay);
                    }
                    else {
                        Glide.with(KT4_Camera.this).load(R.drawable.overlay_image_new_device).centerCrop().into(camera_overlay);
                    }
                }
            });
            //Reveal the capture button
            if(fab.getVisibility() == View.GONE) {//make sure that this code doesn't run more than once
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    fab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            fab.setVisibility(View.VISIBLE);
                            // Measuring with 0 (UNSPECIFIED) gives the button's natural size,
                            // which is used as the reveal centre. The end radius cx is half that
                            // width.
                            fab.measure(0, 0);
                            int cx = (fab.getMeasuredWidth()/2);
                            int cy = fab.getMeasuredHeight()/2;

                            int initialRadius = fab.getWidth() / 2;

                            Log.v(TAG, "on global layout called cx: " + cx + " cy: " + cy + " initial radius: " + initialRadius);
                            Animator anim = ViewAnimationUtils.createCircularReveal(fab, cx, cy, 0f, cx);

                            anim.setDuration((long)600);
                            anim.start();
                            // The listener removes itself so the reveal is not restarted on every
                            // later layout pass.
                            fab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                } else {
                    fab.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    protected void onPause() {
        //Release camera from view
        super.onPause();

        // mCamera is null here when onResume returned before opening the camera. The resulting
        // exception is swallowed, and the same holds for mPreview below.
        try{
            mCamera.stopPreview();
        } catch (Exception ignore) {

        }
        try {
            mPreview.getHolder().removeCallback(mPreview);
        } catch (Exception ignore){

        }
        if (mCamera != null) {
            // Releasing the camera in onPause frees it for other apps, and the next onResume opens
            // it again. Setting it to null afterwards stops a second release.
            mCamera.release();
            mCamera = null;
        }

        if(async_surface_create != null) {
            // The background setup may still be running against a camera that was just released.
            async_surface_create.cancel(true);
        }

        if(picture_data != null) {
            picture_data = null;
        }
        if(fab_button != null) {
            fab_button.setImageResource(R.drawable.ic_menu_camera);
        }
        if(clear_button != null) {
            clear_button.setVisibility(View.GONE);
        }
    }


    /**
     * After takePicture the camera leaves preview, so the frozen frame stays on screen. The JPEG
     * bytes are only held in memory, and the file is written only when the done button is pressed.
     */
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, final Camera camera) {

            // create a media file to save the image
            picture_file = getOutputMediaFile(MEDIA_TYPE_IMAGE);
            // Without a file the button keeps its capture listener, so the user can try again.
            if (picture_file == null){
                Log.d(TAG, "Error creating media file, check storage permissions");
                return;
            }

            picture_data = data;
            Log.v(TAG, "before fab");
            fab.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {
                                           try (FileOutputStream fos = new FileOutputStream(picture_file)) {
                                               fos.write(picture_data);
                                           } catch (FileNotFoundException e) {
                                               Log.d(TAG, "File not found: " + e.getMessage());
                                               return;
                                           } catch (IOException e) {
                                               Log.d(TAG, "Error accessing file: " + e.getMessage());
                                               return;
                                           }

                                           Log.v(TAG, "before KT4 -3 ");

                                           Intent k = new Intent(getApplicationContext(), KT4_Camera_Comment_overlay.class);
                                           //Add file path intent
                                           k.putExtra("file_path", (picture_file).getPath());
                                           k.putExtra("Username", Session.Get_Value(Session.PREFERENCES.USERNAME));
                                           startActivity(k);

                                       }
                                   }
            );
            Log.v(TAG, "before clear button");
            clear_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{

                        // Clear restarts the preview and puts back the capture listener that the
                        // done listener replaced.
                        mCamera.startPreview();
                        clear_button.setVisibility(View.GONE);
                        fab_button = (FloatingActionButton) fab;
                        fab_button.setImageResource(R.drawable.ic_menu_camera);
                        fab.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // get an image from the camera
                                        mCamera.takePicture(null, null, mPicture);
                                    }
                                }
                        );

                    }
                    catch (Exception e){
                        //Already not in preview, exception is harmless
                    }
                }
            });

            //Swap out fab for done button
            fab_button = (FloatingActionButton) fab;
            fab_button.setImageResource(R.drawable.ic_done_white_24px);
            clear_button.setVisibility(View.VISIBLE);

        }

    };

    public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
        private SurfaceHolder mHolder;
        private Camera mCamera;

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            //Get the width we measured
            final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);

            //get the height we measured
            final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);

            setMeasuredDimension(width, height);

            // The preview size follows the measured view size. It is picked again on every measure
            // pass.
            if(mSupportedPreviewSizes != null) {
                //Optimal resolution
                mPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes, width, height);
            }
        }

        public CameraPreview(Context context, Camera camera) {
            super(context);
            mCamera = camera;

            // Install a SurfaceHolder.Callback so we get notified when the
            // underlying surface is created and destroyed.
            mHolder = getHolder();
            mHolder.addCallback(this);
        }

        public boolean onTouchEvent(MotionEvent event) {
            boolean handled = scaleGestureDetector.onTouchEvent(event);
            // Both detectors must see every event, so the gesture detector call is placed first in
            // the OR where it cannot be short-circuited.
            handled = gestureDetector.onTouchEvent(event) || handled;
            Log.v(TAG, "ontouchevent is called");
            return handled || super.onTouchEvent(event);
        }

        public void surfaceCreated(SurfaceHolder holder) {
            // The camera setup and the preview start run off the main thread, and the handle is
            // kept so that onPause can cancel it.
            async_surface_create = new surface_create().execute(holder);
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

            // A size change always restarts the preview: it is stopped first, then the display is
            // set again and the preview started.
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

            try {
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();

            } catch (Exception e){
                Log.d(TAG, "Error starting camera preview: " + e.getMessage());
            }
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }

    private class surface_create extends AsyncTask<SurfaceHolder, Void, Void> {
        protected Void doInBackground(SurfaceHolder... holder) {
            // The Surface has been created, now tell the camera where to
            // draw the preview.
            try {


                Camera.Parameters parameters = mCamera.getParameters();

                parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);

                List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
                // Double.MIN_VALUE is the smallest positive double, not the most negative one, so
                // the first size of any positive height passes the height test. mPreviewSize must
                // already be set by onMeasure, or the line above throws.
                double _minDiff = Double.MAX_VALUE;
                double _max_height = Double.MIN_VALUE;

                Camera.Size _optimalSize = null;
                //Take the picture size with the smallest aspect ratio error, the tallest on ties
                for(Camera.Size size : supportedPictureSizes) {
                    double targetRatio = (double)mPreviewSize.height / mPreviewSize.width;
                    double ratio = (double)size.height / size.width;
                    // A size is kept if its relative ratio error is smaller than that of the size
                    // kept so far, or equal and taller, whatever the list order. Example with a
                    // 1280x720 preview (target 0.5625): 1920x1080 (error 0) is kept, and 640x480
                    // and 4000x3000 are skipped because their 0.333 error is worse.
                    double diff = Math.abs(ratio - targetRatio)/ targetRatio;
                    if(diff > _minDiff || (diff == _minDiff && !(size.height > _max_height))){
                        continue;
                    }
                    _max_height = size.height;
                    _minDiff = (Math.abs(ratio - targetRatio)/ targetRatio);
                    _optimalSize = size;
                }

                if(_optimalSize != null) {
                    parameters.setPictureSize(_optimalSize.width, _optimalSize.height);
                    mCamera.setParameters(parameters);
                    mCamera.setPreviewDisplay(holder[0]);

                    mCamera.startPreview();




                }
                else{
                    Log.e(TAG, "can't find optimal size");
                }
            } catch(IOException | RuntimeException e){
                Log.d(TAG, "Error setting camera preview: " + e.getMessage());
            }
            return null;
        }

    }

    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        double targetRatio = (double) h / w;

        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double _minDiff = Double.MAX_VALUE;
        double _max_height = Double.MIN_VALUE;


        for (Camera.Size size : sizes) {

            double ratio = (double) size.height / size.width;
            Log.v(TAG, "ratio: " + ratio + " targetRatio: " + targetRatio);
            // Sizes whose height/width ratio is more than 10% from the view's ratio are skipped.
            // Among the rest the tallest wins, and equal heights are settled by the smaller error.
            // Example for a 1920x1080 view (0.5625): 1280x720 and 1920x1080 both have error 0 and
            // the 1080 height wins, while 1440x1080 (0.75, error 33%) is skipped.
            if(Math.abs(ratio - targetRatio)/ targetRatio > 0.1)//greatest allowable difference is 10 percent
                continue;
            //*** max
            if(size.height > _max_height) {
                _max_height = size.height;
                _minDiff = (Math.abs(ratio - targetRatio))/ targetRatio;
                optimalSize = size;
            }
            //*** optimal
            if (size.height == _max_height && (Math.abs(ratio - targetRatio)/targetRatio) < _minDiff) {
                _minDiff = (Math.abs(ratio - targetRatio))/ targetRatio;
                optimalSize = size;
            }
        }

        Log.v(TAG, "height of camera preview that has required aspect ratio is set to: " + _max_height);
        Log.v(TAG, "error of camera aspect ratio is: " + _minDiff);

// Cannot find the one match the aspect ratio.
// Ignore the requirement.
        if (optimalSize == null) {
            Log.v(TAG, "optimal size not found using backup calculation");
            // Fallback: ignore height and take the size with the smallest absolute ratio
            // difference. This is reached only when no size was within 10%. It returns null only
            // when the list is empty.
            _minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                double ratio = (double) size.height / size.width;
                if (Math.abs(ratio - targetRatio) < _minDiff) {
                    optimalSize = size;
                    _minDiff = Math.abs(ratio - targetRatio);
                }
            }
        }
        return optimalSize;
    }

    /** Create a file Uri for saving an image or video */
    private Uri getOutputMediaFileUri(int type){
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /** Create a File for saving an image or video */
    private File getOutputMediaFile(int type){
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "eNanoHealth");

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            // Returns null when the directory cannot be created, and also for a type other than
            // image or video.
            if (! mediaStorageDir.mkdirs()){
                Log.d("Kiss_Camera", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE){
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
}
