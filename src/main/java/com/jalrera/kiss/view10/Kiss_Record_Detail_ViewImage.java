/*
 * Shows one image for the record named by the "idstring" intent extra. onCreate sets up the
 * toolbar and starts a get_file_name task; its doInBackground asks util3.kiss_get_image for a
 * reply of the form "OK|filename" and turns it into an https URL on the host stored in Session, or
 * into the string "Error". onPostExecute then either hides the spinner and shows a toast, or hands
 * the URL to Glide. Glide's SimpleTarget swaps the spinner for the bitmap with a fade. onDestroy
 * cancels the task so no result reaches a finished activity.
 */
package com.jalrera.kiss.view10;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.graphics.ColorUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util3;

public class Kiss_Record_Detail_ViewImage extends AppCompatActivity {
    /**
     * Record id sent with the image request; it is never null after onCreate, because a missing
     * Bundle and a missing key both end up as "".
     */
    private String idstring;
    private String TAG="Kiss_ViewImage";
    String msg;
    AsyncTask async_get_file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // getExtras() returns null when the intent carries no extras, and the NullPointerException
        // from calling getString on it is caught here.
        try{
        idstring = extras.getString("idstring");
    }catch (Exception e1){
        //value will be null
            idstring="";

    }
    // getString returns null when the Bundle exists but lacks the key, a case the catch above does
    // not see.
    if (idstring==null){
        idstring="";
    }
    setContentView(R.layout.kiss_record_detail_view_image);


        Toolbar mToolbar1 = findViewById(R.id.toolbar_others);
        setSupportActionBar(mToolbar1);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_name));
        }
       // Started after setContentView because onPreExecute looks up the progress bar and image
       // view in this layout.
       async_get_file =new get_file_name().execute();

    }//end of onCreate

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the background call if it is still running and makes AsyncTask
        // skip onPostExecute, so the views are not touched after destruction.
        if (async_get_file != null)
            async_get_file.cancel(true);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v(TAG,"onStop called");
    }

    /**
     * The views are fetched in onPreExecute on the UI thread and kept in fields so the Glide
     * target and onPostExecute can use them.
     */
    public class get_file_name extends AsyncTask<String, Void, String> {
        ProgressBar progress_bar;
        ImageView myImage;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Show a progress circle spinning
            progress_bar = findViewById(R.id.progress_bar);
            myImage = findViewById(R.id.viewimage);
            progress_bar.setVisibility(android.widget.ProgressBar.VISIBLE);

        }//end of on preExecute
        /**
         * Glide calls onResourceReady on the main thread with the decoded bitmap, after
         * onPostExecute has started the load.
         */
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                // fade out the progress circle and fade in the loaded image
                progress_bar.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progress_bar.setVisibility(ProgressBar.GONE);
                    }
                });
               myImage.setImageBitmap(bitmap);
               // Alpha is set to 0 before the view becomes visible, so the image fades in from
               // transparent instead of flashing at full opacity.
               myImage.setAlpha(0f);
               myImage.setVisibility(View.VISIBLE);
                myImage.animate().alpha(1f).setDuration(500).setListener(null);


            }
        };



        @Override
        protected String doInBackground(String... params) {
            String img_url_string = "";
            //call to get file name here
            String response=util3.kiss_get_image(idstring,getApplicationContext());
            Log.v("Kiss_Record","response from kiss_get_image call is:"+response);
            //Now check for response. The response looks like this:
            //OK|filename


                if (response==null){
                    Log.e("Kiss_Record","Response is null with invalid results");
                    return "Error";
                }else{
                    //filename
                    String filename="";
                    String url_to_image="";
                    // The bar is escaped because split takes a regex, where a bare "|" matches the
                    // empty string and would split between every character.
                    String[] outerToken = response.split("\\|");
                    // A reply with no bar at all gives a single token and is treated as a failure.
                    if (outerToken.length<2){
                        //for anything other than the outertoken length be 2
                        return "Error";
                    }

                    String kiss_response=outerToken[0];
                    // Any status other than exactly "OK" makes the task return "Error", even when
                    // a second token is present.
                    if (kiss_response.equals("OK")){
                        //If there is no error in the get message then the second element contains the file name
                        filename=outerToken[1];
                        Log.v(TAG,"filename:"+filename);
                        //build the image URL from the file name
                        url_to_image="https://"+Session.Get_Value(Session.PREFERENCES.URL)+"/"+filename.substring(6);
                        //Define the URL to call
                        img_url_string=url_to_image;


                    }//end of if kiss_results is status
                    else{
                        return "Error";
                    }

            return img_url_string;

        }// if the originial call response back is not null....
    }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // "Error" is a marker shared with doInBackground; putting the constant first also
            // handles a null result.
            if ("Error".equals(s)) {
                progress_bar.setVisibility(ProgressBar.GONE);
                Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_LONG).show();
                return;
            }
            //load the resulting image here.
            String url = s;
            // asBitmap makes Glide deliver a Bitmap to the SimpleTarget, PREFER_ARGB_8888 asks for
            // full-colour decoding, and fitCenter scales the image to fit the requested size.
            Glide.with(getApplicationContext()).load(url).asBitmap().format(DecodeFormat.PREFER_ARGB_8888).fitCenter().into(target);

            // The listener is attached as soon as the load starts; touches only produce log output
            // and change nothing on screen.
            myImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        int mx=(int) event.getX();
                        int my=(int) event.getY();
                        Log.v(TAG,"mx="+mx+" my="+my);
                        //Lab distances of the black and white references
                        int black[] = {0,0,0};
                        int white[] = {255,255,255};
                        double cielab[] = { 0, 0, 0 };
                        double firstlab[] = { 0, 0, 0 };
                        double secondlab[] = { 0, 0, 0 };
                        // RGBToLAB fills the out arrays with L, a and b for pure black and pure
                        // white, which serve as the reference points for the distance logs.
                        ColorUtils.RGBToLAB(black[0], black[1], black[2], firstlab);
                        ColorUtils.RGBToLAB(white[0], white[1], white[2], secondlab);
                        Log.v(TAG,"cielab="+cielab[0]+","+cielab[1]+","+cielab[2]);
                        Log.v(TAG,"firstlab="+firstlab[0]+","+firstlab[1]+","+firstlab[2]);
                        Log.v(TAG,"secondlab="+secondlab[0]+","+secondlab[1]+","+secondlab[2]);
                        // Both distances are measured from a reference colour to the cielab array,
                        // and the results are only logged.
                        double firstvalue =ColorUtils.distanceEuclidean(firstlab,cielab);
                        double secondvalue =ColorUtils.distanceEuclidean(secondlab,cielab);
                        Log.v(TAG,"distances are first:"+firstvalue+" second:"+secondvalue);

                    }
                // Returning true consumes every touch event, not only ACTION_DOWN, so the gesture
                // gets no further handling.
                return true;
            }});
        }//end of post execute function


    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Up navigation goes to the parent activity declared for this one.
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            // Opens KT4_Main on top of this activity; every other item is also reported as handled
            // by the final return.
            case R.id.menulist_kt4_main:
                startActivity(new Intent(this,KT4_Main.class));
                return true;
        }
        // If we got here, the user's action was not recognized.
        return true;
    }//end of menu item


}// end of main class
