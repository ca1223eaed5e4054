/*
 * Finds the launcher activity through the package manager rather than naming a class, so it
 * follows whatever the manifest declares.
 */
package com.obmetra.globle.talkingcat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app on Robolectric: the manifest's launcher activity is created, started and resumed,
 * its main looper runs until the promo lists have arrived or five seconds have passed, and what the
 * home screen shows is printed. Not a test: mvn test -Dtest=StartApp runs it (README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String pakage = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pakage);
        // Class.forName and asSubclass throw if the named class is missing or is not an Activity.
        Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        TextView left = home.findViewById(R.id.homestatic_txt_app_name_1);
        TextView right = home.findViewById(R.id.homestatic_txt_app_name_2);
        // Only the right text is awaited. At the five-second limit the loop just ends, so empty
        // texts are printed rather than failing.
        for (long end = System.currentTimeMillis() + 5000; right.length() == 0 && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Visibility alone picks the message. The texts are printed as they stand, even if the
        // promo lists never arrived.
        if (home.findViewById(R.id.home_static_layout).getVisibility() == View.VISIBLE) {
            System.out.println(launch.getComponent().getShortClassName() + " promo strip: left \"" + left.getText() + "\", right \"" + right.getText() + "\"");
        } else {
            System.out.println(launch.getComponent().getShortClassName() + " promo strip hidden");
        }
    }
}
