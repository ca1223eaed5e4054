/*
 * Shows the home screen: it loads a banner ad, sets up an image loader and, when online, fills a
 * bottom promotion strip with one app entry on each side, fetched from two JSON endpoints. The
 * fetches are chained: GetHomeStaticLeftTask runs first and posts message 0 to data_handler, whose
 * main-thread handling picks a random left entry and only then starts GetHomeStaticRightTask,
 * whose message 1 picks the right entry. Tapping a shown entry opens a confirmation dialog that
 * opens that package's store listing. Pressing back opens the exit list screen and finishes this
 * activity.
 */
package com.obmetra.globle.talkingcat;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obmetra.globle.talkingcat.exit.ExitListActivity;
import com.obmetra.globle.talkingcat.exit.HomeStaticLeftClass;
import com.obmetra.globle.talkingcat.exit.HomeStaticRightClass;
import com.obmetra.globle.talkingcat.exit.PolicyActivity;
import com.obmetra.globle.talkingcat.exit.RestClient;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends Activity {

    String TAG = "HomeActivity ::";

    Bitmap bmp;

    Typeface roboto_font_type;

    /**
     * Assigned this instance in onCreate; being static, it is reachable from other classes without
     * a reference to the activity.
     */
    public static Activity home_activity;

    String cameraPath;

    Uri imgUri;

    AdView admob_banner_view;

    /**
     * This app's own package name, set in each fetch task's onPreExecute; feed entries with the
     * same package are skipped, so the strip never offers this app itself.
     */
    String app_pakage_name;

    AdRequest banner_adRequest;

    /** Home Static Advertisement binding section **/

    RelativeLayout rel_home_static_main, rel_home_static_left, rel_home_static_right;

    ImageView img_home_static_left, img_home_static_right;

    TextView txt_home_static_left, txt_home_static_right, txt_ads_footer;

    HomeStaticLeftClass home_static_left_data = null;

    HomeStaticRightClass home_static_right_data = null;

    /**
     * Filled by GetHomeStaticLeftTask on its background thread and read by data_handler case 0 on
     * the main thread; cleared at the start of each fetch.
     */
    ArrayList<HomeStaticLeftClass> array_home_static_left = new ArrayList<HomeStaticLeftClass>();

    ArrayList<HomeStaticRightClass> array_home_static_right = new ArrayList<HomeStaticRightClass>();

    /**
     * Name, package and icon URL of the entry shown on each side, set by data_handler; the side
     * click listeners read them, and a side only becomes visible after its values are set.
     */
    String static_left_app_icon_url, static_left_app_name, static_left_app_pakage, static_right_app_icon_url, static_right_app_name, static_right_app_pakage;

    /** Home Image Loader method section **/
    protected ImageLoader image_loader = ImageLoader.getInstance();

    DisplayImageOptions image_loader_options;

    ImageView img_privacy_policy;
    Button btn_ad_no, btn_ad_yes;
    TextView txt_ad_header, txt_ad_message;
    String ad_message, ad_header;
    Dialog dialog, ad_conform_dialog;

    // ###### Main Class activity starting point #######//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is printed and swallowed, so the activity stays open with
        // whatever was set up before the failure.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_home);
            home_activity = this;

            // Loading Font Face
            roboto_font_type = Typeface.createFromAsset(getAssets(), WorldGlobleHelper.roboto_font_path);

            // programatically banner ad used
            LoadAd();

            /************************** Image Loader setup section ************************************/
            image_loader.init(ImageLoaderConfiguration.createDefault(HomeActivity.this));
            // Loading, empty URI and failure all show the same placeholder; images are cached in
            // memory and on disk and decoded as RGB_565, two bytes per pixel instead of four.
            image_loader_options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.exit_sample_loading).showImageForEmptyUri(R.drawable.exit_sample_loading)
                    .showImageOnFail(R.drawable.exit_sample_loading).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

            // Must run after the font is loaded, since it applies it, and before any fetch, since
            // data_handler writes to the views it looks up.
            setupBottomView();
            // Only the left fetch starts here; the right fetch is started from data_handler after
            // the left result is handled, so being offline at launch means neither side loads.
            if (WorldGlobleClass.isOnline(HomeActivity.this)) {
                get_home_static_left_task = new GetHomeStaticLeftTask();
                get_home_static_left_task.execute();
            }

            img_privacy_policy = (ImageView) findViewById(R.id.img_privacy_policy);
            img_privacy_policy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrivacyPolicyScreen();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens PrivacyPolicyActivity; the transition is overridden right after startActivity so the
     * slide applies to this switch.
     */
    protected void PrivacyPolicyScreen() {
        Intent i = new Intent(HomeActivity.this, PrivacyPolicyActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Sends a default request with no extra options; needs setContentView first, since the AdView
     * comes from the layout.
     */
    private void LoadAd() {

        admob_banner_view = (AdView) findViewById(R.id.banner_ad);

        banner_adRequest = new AdRequest.Builder().build();

        admob_banner_view.loadAd(banner_adRequest);
    }

    /**
     * Opens EditorActivity; an exception from starting it is caught and otherwise ignored.
     */
    public void OnStart(View v) {
        try {
            Intent i = new Intent(HomeActivity.this, EditorActivity.class);
            startActivity(i);
        } catch (Exception e) {
            e.toString();
        }
    }

    public void OnRate(View v) {
        WorldGlobleClass.RateApp(HomeActivity.this);
    }

    /**
     * Looks up the bottom strip views, applies the font, hides the strip, starts the pulsing icon
     * animations and wires the click handlers.
     */
    private void setupBottomView() {

        rel_home_static_main = (RelativeLayout) findViewById(R.id.home_static_layout);

        rel_home_static_left = (RelativeLayout) findViewById(R.id.homestatic_app_layout_1);
        img_home_static_left = (ImageView) findViewById(R.id.homestatic_img_icon_1);
        txt_home_static_left = (TextView) findViewById(R.id.homestatic_txt_app_name_1);

        rel_home_static_right = (RelativeLayout) findViewById(R.id.homestatic_app_layout_2);
        img_home_static_right = (ImageView) findViewById(R.id.homestatic_img_icon_2);
        txt_home_static_right = (TextView) findViewById(R.id.homestatic_txt_app_name_2);

        txt_ads_footer = (TextView) findViewById(R.id.homestatic_lbl_footer);

        // Set Typeface font face
        txt_ads_footer.setTypeface(roboto_font_type);
        txt_home_static_left.setTypeface(roboto_font_type);
        txt_home_static_right.setTypeface(roboto_font_type);

        // setup bottom static advertise
        rel_home_static_main.setVisibility(View.GONE);
        // The strip and both sides start hidden; data_handler shows the strip when a list has
        // entries and shows a side only when its chosen entry has an icon URL.
        rel_home_static_left.setVisibility(View.GONE);
        rel_home_static_right.setVisibility(View.GONE);

        // Scales the icon from 100% to 90% around its centre in 600 ms and, with REVERSE and
        // INFINITE repeat, back again, so one shrink-and-grow cycle takes 1200 ms.
        Animation anim_image_left = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        img_home_static_left.startAnimation(anim_image_left);
        anim_image_left.setDuration(600);
        anim_image_left.setInterpolator(new LinearInterpolator());
        anim_image_left.setRepeatCount(Animation.INFINITE);
        anim_image_left.setRepeatMode(Animation.REVERSE);

        // Same pulse for the right icon, as its own Animation instance.
        Animation anim_image_right = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        img_home_static_right.startAnimation(anim_image_right);
        anim_image_right.setDuration(600);
        anim_image_right.setInterpolator(new LinearInterpolator());
        anim_image_right.setRepeatCount(Animation.INFINITE);
        anim_image_right.setRepeatMode(Animation.REVERSE);

        // The side is only visible once data_handler has set the static_left values, so they are
        // filled when this runs.
        rel_home_static_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String app_name = static_left_app_name.trim();
                String app_pakage = static_left_app_pakage.trim();
                GotoAppStoreDialog(app_name, app_pakage);
            }
        });

        rel_home_static_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String app_name = static_right_app_name.trim();
                String app_pakage = static_right_app_pakage.trim();
                GotoAppStoreDialog(app_name, app_pakage);
            }
        });

        // Opens PolicyActivity, a different screen from the one the privacy policy image opens.
        txt_ads_footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent browserIntent = new Intent(HomeActivity.this, PolicyActivity.class);
                startActivity(browserIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Builds a new dialog on every call and keeps it in ad_conform_dialog for the button handlers;
     * the final parameter app_pakage_name hides the field of the same name, so the buttons use the
     * package passed in, not this app's own.
     */
    public void GotoAppStoreDialog(String app_name, final String app_pakage_name) {

        ad_conform_dialog = new Dialog(HomeActivity.this, R.style.TransparentBackground);
        ad_conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ad_conform_dialog.setContentView(R.layout.dialog_conform_playstore);

        btn_ad_yes = (Button) ad_conform_dialog.findViewById(R.id.dialog_clear_btn_yes);
        btn_ad_no = (Button) ad_conform_dialog.findViewById(R.id.dialog_clear_btn_no);
        txt_ad_header = (TextView) ad_conform_dialog.findViewById(R.id.dialog_clear_txt_header);
        txt_ad_message = (TextView) ad_conform_dialog.findViewById(R.id.dialog_clear_txt_message);

        Typeface font_type = Typeface.createFromAsset(getAssets(), WorldGlobleHelper.roboto_font_path);
        btn_ad_yes.setTypeface(font_type);
        btn_ad_no.setTypeface(font_type);
        txt_ad_header.setTypeface(font_type);
        txt_ad_message.setTypeface(font_type);

        ad_header = app_name;
        // For an app named X the message reads "Are you sure you want to open X in Play Store?".
        ad_message = "Are you sure you want to open " + app_name + " in Play Store?";

        txt_ad_header.setText(ad_header);
        txt_ad_message.setText(ad_message);

        // Tries the market: scheme first; if no activity handles it, ActivityNotFoundException
        // switches to the http store page, which a browser can open. The dialog is dismissed in
        // both branches after the intent starts.
        btn_ad_yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_pakage_name)));
                    ad_conform_dialog.dismiss();
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + app_pakage_name)));
                    ad_conform_dialog.dismiss();
                }
            }
        });
        btn_ad_no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ad_conform_dialog.dismiss();
            }
        });
        ad_conform_dialog.show();
    }

    /**
     * onPreExecute runs on the main thread before doInBackground, so the own package name is set
     * before the background loop compares against it. Every path through doInBackground posts
     * message 0, so data_handler always runs case 0 and so always reaches the right fetch when
     * online.
     */
    public class GetHomeStaticLeftTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            app_pakage_name = getApplicationContext().getPackageName().trim();
        }

        @Override
        public String doInBackground(String... args) {

            try {
                // Cleared first so a repeated fetch does not append to earlier entries.
                array_home_static_left.clear();
                RestClient client = new RestClient(WorldGlobleHelper.home_static_left_url);
                client.execute(0);

                String responseString = client.getResponse();
                Log.e(TAG, responseString);

                JSONObject jsonResultObj = null;

                // A parse failure is only logged and leaves jsonResultObj null, which the check
                // below handles.
                try {
                    jsonResultObj = new JSONObject(responseString);
                } catch (Exception j) {
                    Log.e("JSON", j.toString());
                }

                // With no JSON object or no "data" array, message 0 is still sent; case 0 then
                // sees an empty list, hides the left side and still starts the right fetch.
                if (jsonResultObj == null) {
                    data_handler.sendMessage(data_handler.obtainMessage(0));
                    return null;
                }

                JSONArray jsonResultArr = jsonResultObj.optJSONArray("data");

                if (jsonResultArr == null) {
                    data_handler.sendMessage(data_handler.obtainMessage(0));
                    return null;
                }

                // Each element gives a name, package and icon URL; optString returns an empty
                // string for a missing key, so the fields are never null.
                for (int i = 0; i < jsonResultArr.length(); i++) {

                    JSONObject jsonObj = jsonResultArr.optJSONObject(i);

                    home_static_left_data = new HomeStaticLeftClass();

                    String app_name = jsonObj.optString("app_name");
                    String pakage_name = jsonObj.optString("package_name");
                    String icon_url = jsonObj.optString("app_icon");

                    // An entry whose package equals this app's is dropped: a feed of three entries
                    // that includes this app leaves two in the list.
                    if(!app_pakage_name.equals(pakage_name)) {
                        home_static_left_data.app_name = app_name;
                        home_static_left_data.app_pakage_name = pakage_name;
                        home_static_left_data.app_icon_url = icon_url;

                        array_home_static_left.add(home_static_left_data);
                    }
                }
                // Posted only after the loop, so the handler reads the finished list on the main
                // thread.
                data_handler.sendMessage(data_handler.obtainMessage(0));

            } catch (Exception e) {
                e.printStackTrace();
                // A failure while fetching or parsing still posts message 0, with whatever entries
                // were added before it.
                data_handler.sendMessage(data_handler.obtainMessage(0));
            }
            return null;
        }

        /**
         * Results reach the UI through data_handler, not through this callback.
         */
        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Same as GetHomeStaticLeftTask but with home_static_right_url and array_home_static_right;
     * success posts message 1, missing JSON or array posts 99, and an exception posts nothing.
     */
    public class GetHomeStaticRightTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            app_pakage_name = getApplicationContext().getPackageName().trim();
        }

        @Override
        public String doInBackground(String... args) {

            try {
                array_home_static_right.clear();
                RestClient client = new RestClient(WorldGlobleHelper.home_static_right_url);
                client.execute(0);

                String responseString = client.getResponse();
                Log.e(TAG, responseString);

                JSONObject jsonResultObj = null;

                try {
                    jsonResultObj = new JSONObject(responseString);
                } catch (Exception j) {
                    Log.e("JSON", j.toString());
                }

                if (jsonResultObj == null) {
                    // data_handler has no case for 99, so nothing happens and the right side stays
                    // hidden.
                    data_handler.sendMessage(data_handler.obtainMessage(99));
                    return null;
                }

                JSONArray jsonResultArr = jsonResultObj.optJSONArray("data");

                if (jsonResultArr == null) {
                    data_handler.sendMessage(data_handler.obtainMessage(99));
                    return null;
                }

                for (int i = 0; i < jsonResultArr.length(); i++) {

                    JSONObject jsonObj = jsonResultArr.optJSONObject(i);

                    home_static_right_data = new HomeStaticRightClass();

                    String app_name = jsonObj.optString("app_name");
                    String pakage_name = jsonObj.optString("package_name");
                    String icon_url = jsonObj.optString("app_icon");

                    if(!app_pakage_name.equals(pakage_name)) {
                        home_static_right_data.app_name = app_name;
                        home_static_right_data.app_pakage_name = pakage_name;
                        home_static_right_data.app_icon_url = icon_url;

                        array_home_static_right.add(home_static_right_data);
                    }
                }
                // Case 1 in data_handler picks and shows the right entry.
                data_handler.sendMessage(data_handler.obtainMessage(1));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Each holds the most recently started task of its kind.
     */
    GetHomeStaticLeftTask get_home_static_left_task;
    GetHomeStaticRightTask get_home_static_right_task;

    /**
     * Created without a Looper argument while the activity is constructed, so it is bound to the
     * main thread and handleMessage can update views.
     */
    private Handler data_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Picks one random left entry; runs after every left fetch, whatever its outcome.
                case 0: {
                    if (array_home_static_left.size() > 0) {
                        rel_home_static_main.setVisibility(View.VISIBLE);

                        int min = 0;
                        int max = array_home_static_left.size() -1;
                        Random random = new Random();
                        // With min 0 this gives 0 to size-1: for size 3, max is 2 and nextInt(3)
                        // returns 0, 1 or 2. The size check above keeps nextInt from getting 0.
                        int random_no = random.nextInt((max - min) + 1) + min;
                        Log.e("Left Random No ::", String.valueOf(random_no));

                        static_left_app_name = array_home_static_left.get(random_no).app_name.trim();
                        static_left_app_pakage = array_home_static_left.get(random_no).app_pakage_name.trim();
                        static_left_app_icon_url = array_home_static_left.get(random_no).app_icon_url.trim();

                        txt_home_static_left.setText(static_left_app_name);

                        // The name is set either way, but the side is only shown when the icon URL
                        // is not empty.
                        if (static_left_app_icon_url.length() > 0) {
                            rel_home_static_left.setVisibility(View.VISIBLE);
                            image_loader.displayImage(static_left_app_icon_url, img_home_static_left, image_loader_options);
                        } else {
                            rel_home_static_left.setVisibility(View.GONE);
                        }

                    } else {
                        rel_home_static_left.setVisibility(View.GONE);
                    }

                    // Chains the right fetch after the left result, whether or not the left had
                    // entries, and only while still online.
                    if (WorldGlobleClass.isOnline(HomeActivity.this)) {
                        get_home_static_right_task = new GetHomeStaticRightTask();
                        get_home_static_right_task.execute();
                    }
                }
                break;

                // Mirrors case 0 for the right side, without starting another fetch.
                case 1: {
                    if (array_home_static_right.size() > 0) {
                        rel_home_static_main.setVisibility(View.VISIBLE);

                        int min = 0;
                        int max = array_home_static_right.size() -1;
                        Random random = new Random();
                        int random_no = random.nextInt((max - min) + 1) + min;
                        Log.e("Right Random No ::", String.valueOf(random_no));

                        static_right_app_name = array_home_static_right.get(random_no).app_name.trim();
                        static_right_app_pakage = array_home_static_right.get(random_no).app_pakage_name.trim();
                        static_right_app_icon_url = array_home_static_right.get(random_no).app_icon_url.trim();

                        txt_home_static_right.setText(static_right_app_name);

                        if (static_right_app_icon_url.length() > 0) {
                            rel_home_static_right.setVisibility(View.VISIBLE);
                            image_loader.displayImage(static_right_app_icon_url, img_home_static_right, image_loader_options);
                        } else {
                            rel_home_static_right.setVisibility(View.GONE);
                        }

                    } else {
                        rel_home_static_right.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * super.onBackPressed finishes the activity by default; ExitScreen then starts the exit list
     * and calls finish again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ExitScreen();
    }

    private void ExitScreen() {
        Intent i = new Intent(HomeActivity.this, ExitListActivity.class);
        startActivity(i);
        finish();
        // Slides in from the left, the reverse of the forward transitions used elsewhere here.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
