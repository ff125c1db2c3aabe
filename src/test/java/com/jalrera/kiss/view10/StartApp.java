/*
 * Builds the launcher while signed out and prints every visible, non-empty text view in its window
 * by walking the view tree depth-first. It then prints the short class name of the screen the
 * launcher started, if there is one. Nothing is asserted, so the test only shows the first
 * screen's content in the runner's output.
 */
package com.jalrera.kiss.view10;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: launches ENANO_Launch under Robolectric and prints what its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Empty credentials give the launcher its signed-out start.
        TestServer.signIn("", "");
        ENANO_Launch launcher = Robolectric.buildActivity(ENANO_Launch.class).setup().get();
        System.out.println("ENANO_Launch shows:");
        print(launcher.getWindow().getDecorView());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        if (next != null) {
            System.out.println("and starts " + next.getComponent().getShortClassName());
        }
    }

    private static void print(View v) {
        // Returning here also skips the hidden view's whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // The check covers TextView subclasses such as buttons and edit fields, and skips empty
        // texts.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  [" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
