/*
 * Shows a titled message dialog with one OK button that starts a screen chosen by a jump code and
 * finishes the activities above it. The caller's context and the jump code are kept in fields so
 * the button's listener can read them when it is pressed.
 */
package com.jalrera.kiss.view10;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class Kiss_Alert extends AppCompatActivity {
    Context context2 = null;
    int jump2;
    private String TAG = "kissdev-Kiss_Alert";

    public void showAlertDialog(Context context, String title, String message,
                                int jump) {
        // Each call overwrites these fields, so a listener from an earlier dialog on the same
        // instance reads the newest context and code at click time.
        context2 = context;
        jump2 = jump;
        // The dialog is built on the passed context rather than on this instance.
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);


        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.v(TAG, "onclick called");
                Context context1 = context2;
                Log.v(TAG, "after get");

                Intent mainScreen;
                // Jump 1 opens KT4_Main, 2 opens Test_Main, and any other value opens
                // ENANO_Launch.
                switch (jump2) {
                    case 1: {
                        mainScreen = new Intent(context1, KT4_Main.class);
                        break;
                    }
                    case 2: {
                        mainScreen = new Intent(context1, Test_Main.class);
                        break;
                    }
                    default:
                        mainScreen = new Intent(context1, ENANO_Launch.class);
                }
                Log.v(TAG, "after new");
                // With CLEAR_TOP, if the target activity is already in the task, the activities
                // above it are finished.
                mainScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context2.startActivity(mainScreen);
                Log.v(TAG, "after start");
            }
        });


        // Showing Alert Message
        alertDialog.show();
    }
}
