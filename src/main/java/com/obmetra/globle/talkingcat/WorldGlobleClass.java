/*
 * Static helpers shared by the screens: a connectivity check that decides whether network fetches
 * start at all, and store launches that try the store app first and fall back to the web store
 * page. RateApp is OpenPlayStore with this app's own package name.
 */
package com.obmetra.globle.talkingcat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class WorldGlobleClass {

    /**
     * True only while the active network is connected; no active network counts as offline.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivity_manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network_info = connectivity_manager.getActiveNetworkInfo();
        return network_info != null && network_info.isConnected();
    }

    public static void RateApp(Activity activity) {
        OpenPlayStore(activity, activity.getPackageName());
    }

    /**
     * Opens the store app on the given package, or the web store page when no app handles the
     * market scheme.
     */
    public static void OpenPlayStore(Activity activity, String app_pakage_name) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_pakage_name)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + app_pakage_name)));
        }
    }
}
