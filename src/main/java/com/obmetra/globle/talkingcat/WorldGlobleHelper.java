/*
 * Shared settings: the font path and ad unit are constants, while the three URLs are plain static
 * fields that a screen reads only when it starts, so assigning them earlier changes what the next
 * screen fetches.
 */
package com.obmetra.globle.talkingcat;

/**
 * App wide settings. The promo lists and the policy page are served from this machine (the promo
 * stand-in in stubs/promo); the URLs are not final so that another server can be named.
 */
public class WorldGlobleHelper {

    public static final String roboto_font_path = "Roboto-Regular.ttf";

    public static final String admob_interstial_ad_unit = "ca-app-pub-3940256099942544/1033173712";

    public static String home_static_left_url = "http://localhost:8765/left.json";

    public static String home_static_right_url = "http://localhost:8765/right.json";

    public static String policy_url = "http://localhost:8765/policy.html";
}
