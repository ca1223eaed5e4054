/*
 * Runs a real HTTP server on a free loopback port for each test and points WorldGlobleHelper's
 * three URLs at it, so HomeActivity and ExitListActivity fetch their promo lists and icons over
 * the network just as in the app. Tests replace entries in pages before building a screen to
 * change what is served, and read requests to see what was fetched. Started screens are checked
 * through the Robolectric shadow's queue of started intents, and offline cases come from clearing
 * the active network.
 */
package com.obmetra.globle.talkingcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmetra.globle.talkingcat.exit.ExitListActivity;
import com.obmetra.globle.talkingcat.exit.PolicyActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home screen, its promo strip from a local promo server, and the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Must equal the app's package id, because the promo filters skip entries with it and rate
     * opens its store page.
     */
    static final String OWN_PAKAGE = "com.obmetra.globle.talkingcat";

    Application app;
    HttpServer server;
    String base_url;
    /**
     * Path to body served with status 200; any path missing here gets 404. Concurrent because the
     * server's thread reads it while tests write.
     */
    Map<String, String> pages = new ConcurrentHashMap<String, String>();
    /**
     * Every requested path in arrival order, appended from the server's thread.
     */
    List<String> requests = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, so tests never collide on a fixed one; backlog
        // 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            String page = pages.get(path);
            if (page == null) {
                // Length -1 tells the server there is no body, so RestClient's getInputStream
                // fails for this path.
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = page.getBytes(StandardCharsets.UTF_8);
                // Giving the exact length sends a fixed-length body instead of a chunked one.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            // Ends the exchange; without it the client would wait for the response to finish.
            exchange.close();
        });
        server.start();
        base_url = "http://127.0.0.1:" + server.getAddress().getPort();
        // Must be assigned before any screen is built, because screens read these fields only when
        // they start.
        WorldGlobleHelper.home_static_left_url = base_url + "/left";
        WorldGlobleHelper.home_static_right_url = base_url + "/right";
        WorldGlobleHelper.policy_url = base_url + "/policy";
        // Default content: one entry per side, both pointing at an /icon path that is never
        // served, so icon loads hit the server and then fail.
        pages.put("/left", promoList("Left App", "com.example.left", base_url + "/icon"));
        pages.put("/right", promoList("Right App", "com.example.right", base_url + "/icon"));
    }

    @After
    public void tearDown() {
        server.stop(0);
        // ExitListActivity calls init on the singleton every time it is created. Destroying it
        // clears the configuration, so the next test starts from a loader that has not been set
        // up.
        ImageLoader.getInstance().destroy();
    }

    /**
     * Builds {"data":[{...}]} with exactly one entry. Values are pasted in without escaping, so
     * they must not contain quotes or backslashes.
     */
    static String promoList(String app_name, String pakage_name, String icon_url) {
        return "{\"data\":[{\"app_name\":\"" + app_name + "\",\"package_name\":\"" + pakage_name + "\",\"app_icon\":\"" + icon_url + "\"}]}";
    }

    /**
     * A home screen whose left and right fetches have both ended.
     */
    HomeActivity loadedHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The task field is null until HomeActivity starts the fetch, which it does only when
        // online, so it is checked before its status is read.
        assertTrue(Idle.until(() -> home.get_home_static_right_task != null
                && home.get_home_static_right_task.getStatus() == AsyncTask.Status.FINISHED));
        return home;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String nextStartedUri(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // screen.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    static String nextStartedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The launcher intent must resolve to HomeActivity. Once loaded, the banner is an AdView and
     * each promo slot shows the one app served for its side.
     */
    @Test
    public void launcherHomeShowsBannerAndOneAppOfEachList() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(OWN_PAKAGE);
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        HomeActivity home = loadedHome();

        assertTrue(home.findViewById(R.id.banner_ad) instanceof AdView);
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_static_layout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.homestatic_app_layout_1).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.homestatic_app_layout_2).getVisibility());
        assertEquals("Left App", text(home, R.id.homestatic_txt_app_name_1));
        assertEquals("Right App", text(home, R.id.homestatic_txt_app_name_2));
    }

    @Test
    public void promoTapAsksThenOpensStorePageOrWebPage() throws Exception {
        HomeActivity home = loadedHome();

        home.findViewById(R.id.homestatic_app_layout_1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Left App", ((TextView) dialog.findViewById(R.id.dialog_clear_txt_header)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_clear_txt_message)).getText().toString().contains("Left App"));
        dialog.findViewById(R.id.dialog_clear_btn_yes).performClick();
        assertEquals("market://details?id=com.example.left", nextStartedUri(home));
        assertFalse(dialog.isShowing());

        // No store app: only a browser handles the web page.
        String web_page = "http://play.google.com/store/apps/details?id=com.example.right";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        // Only the web URL gets a handler; the market URL for the same package stays unresolved.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web_page)), browser);
        // Makes startActivity throw ActivityNotFoundException for any intent nothing handles,
        // which drives OpenPlayStore into its fallback.
        shadowOf(app).checkActivities(true);
        home.findViewById(R.id.homestatic_app_layout_2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_clear_btn_yes).performClick();
        assertEquals(web_page, nextStartedUri(home));

        home.findViewById(R.id.homestatic_app_layout_1).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_clear_btn_no).performClick();
        assertFalse(dialog.isShowing());
        // The earlier intents were already consumed, so null means the no button started nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void footerAndPrivacyIconOpenThePolicyPage() throws Exception {
        HomeActivity home = loadedHome();

        home.findViewById(R.id.homestatic_lbl_footer).performClick();
        assertEquals(WorldGlobleHelper.policy_url, policyPageOf(PolicyActivity.class, shadowOf(home).getNextStartedActivity()));
        home.findViewById(R.id.img_privacy_policy).performClick();
        assertEquals(WorldGlobleHelper.policy_url, policyPageOf(PrivacyPolicyActivity.class, shadowOf(home).getNextStartedActivity()));
    }

    /**
     * Checks which screen the intent starts, then builds that screen from the intent and returns
     * the URL its WebView loaded last.
     */
    static String policyPageOf(Class<? extends Activity> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity policy = Robolectric.buildActivity(screen, intent).setup().get();
        // PolicyActivity sets the WebView itself as its content view, so it is the first child of
        // android.R.id.content.
        WebView web_view = (WebView) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(web_view).getLastLoadedUrl();
    }

    @Test
    public void rateOpensOwnStorePage() throws Exception {
        HomeActivity home = loadedHome();
        home.findViewById(R.id.btn_rate).performClick();
        assertEquals("market://details?id=" + OWN_PAKAGE, nextStartedUri(home));
    }

    @Test
    public void startOpensTheCatScreen() throws Exception {
        HomeActivity home = loadedHome();
        home.findViewById(R.id.btn_start).performClick();
        assertEquals(EditorActivity.class.getName(), nextStartedClass(home));
    }

    @Test
    public void backOpensExitListWithBothListsAndItsButtonsWork() throws Exception {
        HomeActivity home = loadedHome();
        home.onBackPressed();
        Intent exit_intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ExitListActivity.class.getName(), exit_intent.getComponent().getClassName());

        ExitListActivity exit = Robolectric.buildActivity(ExitListActivity.class, exit_intent).setup().get();
        ListView list_left = exit.findViewById(R.id.exit_list_left);
        ListView list_right = exit.findViewById(R.id.exit_list_right);
        // The lists fill asynchronously, so the test waits until both report one row.
        assertTrue(Idle.until(() -> list_left.getCount() == 1 && list_right.getCount() == 1));
        // A null convertView makes the adapter inflate a fresh row, whose text is then read.
        View row_left = list_left.getAdapter().getView(0, null, list_left);
        assertEquals("Left App", ((TextView) row_left.findViewById(R.id.exit_txt_app_name)).getText().toString());
        View row_right = list_right.getAdapter().getView(0, null, list_right);
        assertEquals("Right App", ((TextView) row_right.findViewById(R.id.exit_txt_app_name)).getText().toString());

        list_right.performItemClick(row_right, 0, 0);
        assertEquals("market://details?id=com.example.right", nextStartedUri(exit));

        exit.findViewById(R.id.exit_btn_no).performClick();
        assertEquals(HomeActivity.class.getName(), nextStartedClass(exit));
        assertTrue(exit.isFinishing());
    }

    @Test
    public void unreadableLeftListStillShowsTheRightAndOfflineHidesTheStrip() throws Exception {
        pages.put("/left", "not json");
        HomeActivity home = loadedHome();
        assertEquals(View.GONE, home.findViewById(R.id.homestatic_app_layout_1).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.homestatic_app_layout_2).getVisibility());
        assertEquals("Right App", text(home, R.id.homestatic_txt_app_name_2));
        assertTrue(Idle.until(() -> requests.contains("/icon")));

        // Cleared first so only requests from the offline screen can count.
        requests.clear();
        // A null active network makes isOnline return false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HomeActivity offline_home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(offline_home.get_home_static_left_task);
        assertEquals(View.GONE, offline_home.findViewById(R.id.home_static_layout).getVisibility());
        assertTrue(requests.isEmpty());
    }

    @Test
    public void promoStripSkipsOwnPackageAndHidesSideWithoutIcon() throws Exception {
        pages.put("/left", promoList("Own App", OWN_PAKAGE, base_url + "/icon"));
        pages.put("/right", promoList("No Icon App", "com.example.noicon", ""));
        HomeActivity home = loadedHome();

        assertEquals(View.GONE, home.findViewById(R.id.homestatic_app_layout_1).getVisibility());
        assertEquals("", text(home, R.id.homestatic_txt_app_name_1));
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_static_layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.homestatic_app_layout_2).getVisibility());
        assertEquals("No Icon App", text(home, R.id.homestatic_txt_app_name_2));
    }

    @Test
    public void exitListStaysEmptyOfflineAndExitFinishes() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ExitListActivity exit = Robolectric.buildActivity(ExitListActivity.class).setup().get();
        ListView list_left = exit.findViewById(R.id.exit_list_left);
        ListView list_right = exit.findViewById(R.id.exit_list_right);
        assertEquals(0, list_left.getCount());
        assertEquals(0, list_right.getCount());
        assertTrue(requests.isEmpty());

        exit.findViewById(R.id.exit_btn_yes).performClick();
        assertTrue(exit.isFinishing());
    }
}
