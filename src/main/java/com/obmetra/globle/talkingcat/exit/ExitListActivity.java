/*
 * Shows two promo lists side by side, each filled from JSON at its own URL by its own adapter in a
 * background task, plus two buttons to leave the screen. onCreate must set up the shared image
 * loader and its options before any row is drawn, because every getView uses them. It then builds
 * the adapters, which bind themselves to their ListViews in the constructor, wires the buttons,
 * and starts both fetches only when a network is connected. Each adapter subclass supplies how an
 * entry is built from the name, package and icon fields and how those three are read back, always
 * in that order.
 */
package com.obmetra.globle.talkingcat.exit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obmetra.globle.talkingcat.HomeActivity;
import com.obmetra.globle.talkingcat.R;
import com.obmetra.globle.talkingcat.WorldGlobleClass;
import com.obmetra.globle.talkingcat.WorldGlobleHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Opened by back on the home screen: the left and right promo lists side by side, an exit button
 * that ends the app and a no button that goes back home.
 */
public class ExitListActivity extends Activity {

    /**
     * Trimmed package name of this app, compared with each fetched package_name so that its own
     * entry is dropped.
     */
    String app_pakage_name;

    /**
     * Backing list of the left adapter; fetched entries reach it through the adapter's addAll on
     * the main thread.
     */
    ArrayList<ExitAppLeftClass> array_exit_left = new ArrayList<ExitAppLeftClass>();

    ArrayList<ExitAppRightClass> array_exit_right = new ArrayList<ExitAppRightClass>();

    /**
     * Process-wide singleton, so its configuration outlives this screen.
     */
    protected ImageLoader image_loader = ImageLoader.getInstance();

    DisplayImageOptions image_loader_options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_list);
        app_pakage_name = getPackageName().trim();

        // Must run before any displayImage call from getView.
        image_loader.init(ImageLoaderConfiguration.createDefault(ExitListActivity.this));
        // The same placeholder covers loading, an empty URL and a failed load, so a row always
        // shows an icon. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
        image_loader_options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.exit_sample_loading).showImageForEmptyUri(R.drawable.exit_sample_loading)
                .showImageOnFail(R.drawable.exit_sample_loading).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // An anonymous subclass is required because ExitAppAdapter is abstract. Its constructor
        // looks up exit_list_left at once, so setContentView must already have run.
        ExitAppAdapter<ExitAppLeftClass> adapter_exit_left = new ExitAppAdapter<ExitAppLeftClass>(R.id.exit_list_left, array_exit_left) {
            @Override
            ExitAppLeftClass NewApp(String app_name, String pakage_name, String icon_url) {
                ExitAppLeftClass app = new ExitAppLeftClass();
                app.app_name = app_name;
                app.app_pakage_name = pakage_name;
                app.app_icon_url = icon_url;
                return app;
            }

            @Override
            String[] AppDetail(ExitAppLeftClass app) {
                // Index 0 is shown as the row text, 1 is the package opened on tap, and 2 is the
                // icon URL; the right adapter keeps the same order.
                return new String[]{app.app_name, app.app_pakage_name, app.app_icon_url};
            }
        };

        ExitAppAdapter<ExitAppRightClass> adapter_exit_right = new ExitAppAdapter<ExitAppRightClass>(R.id.exit_list_right, array_exit_right) {
            @Override
            ExitAppRightClass NewApp(String app_name, String pakage_name, String icon_url) {
                ExitAppRightClass app = new ExitAppRightClass();
                app.app_name = app_name;
                app.app_pakage_name = pakage_name;
                app.app_icon_url = icon_url;
                return app;
            }

            @Override
            String[] AppDetail(ExitAppRightClass app) {
                return new String[]{app.app_name, app.app_pakage_name, app.app_icon_url};
            }
        };

        // Finishes only this activity and starts nothing else.
        findViewById(R.id.exit_btn_yes).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Starts a fresh HomeActivity before finishing, so the user lands back on the home screen.
        findViewById(R.id.exit_btn_no).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ExitListActivity.this, HomeActivity.class));
                finish();
            }
        });

        // Offline both lists stay empty.
        if (WorldGlobleClass.isOnline(ExitListActivity.this)) {
            // Each call starts its own task, so the two lists fill independently, and a failure in
            // one leaves only that list empty.
            adapter_exit_left.LoadApps(WorldGlobleHelper.home_static_left_url);
            adapter_exit_right.LoadApps(WorldGlobleHelper.home_static_right_url);
        }
    }

    /**
     * One promo list: it fills its list off the main thread, shows each app's icon and name, and
     * opens the store page of the app that is tapped.
     */
    abstract class ExitAppAdapter<T> extends ArrayAdapter<T> implements OnItemClickListener {

        /**
         * Binds itself as both adapter and click listener of the list, which makes construction
         * the only setup a list needs.
         */
        ExitAppAdapter(int list_id, ArrayList<T> apps) {
            super(ExitListActivity.this, R.layout.exit_list_item, apps);
            ListView list_view = (ListView) findViewById(list_id);
            list_view.setAdapter(this);
            list_view.setOnItemClickListener(this);
        }

        abstract T NewApp(String app_name, String pakage_name, String icon_url);

        /**
         * The app's name, package name and icon URL, in that order.
         */
        abstract String[] AppDetail(T app);

        /**
         * The fetch and JSON parsing both run in doInBackground; only addAll runs on the main
         * thread, where the list may be changed.
         */
        void LoadApps(String url) {
            new AsyncTask<String, Void, ArrayList<T>>() {
                @Override
                protected ArrayList<T> doInBackground(String... args) {
                    ArrayList<T> apps = new ArrayList<T>();
                    try {
                        RestClient client = new RestClient(args[0]);
                        client.execute(0);

                        // Expects {"data":[{"app_name":..,"package_name":..,"app_icon":..}]};
                        // optString gives "" for a missing key. A body such as "not json" throws
                        // at parse time, the catch logs it and an empty list is returned. A
                        // failure partway through keeps the entries already added.
                        JSONArray jsonResultArr = new JSONObject(client.getResponse()).getJSONArray("data");
                        for (int i = 0; i < jsonResultArr.length(); i++) {
                            JSONObject jsonObj = jsonResultArr.getJSONObject(i);
                            String pakage_name = jsonObj.optString("package_name");
                            // Skips this app's own entry so it never promotes itself.
                            if (!app_pakage_name.equals(pakage_name)) {
                                apps.add(NewApp(jsonObj.optString("app_name"), pakage_name, jsonObj.optString("app_icon")));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return apps;
                }

                @Override
                protected void onPostExecute(ArrayList<T> apps) {
                    // ArrayAdapter.addAll appends to the backing list and notifies the ListView,
                    // so the new rows appear.
                    addAll(apps);
                }
            }.execute(url);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView passes one and inflates only when it is
            // null.
            View row = convertView;
            if (row == null) {
                row = getLayoutInflater().inflate(R.layout.exit_list_item, parent, false);
            }
            String[] app = AppDetail(getItem(position));
            ((TextView) row.findViewById(R.id.exit_txt_app_name)).setText(app[0]);
            // An empty icon URL shows the placeholder set by showImageForEmptyUri.
            image_loader.displayImage(app[2], (ImageView) row.findViewById(R.id.exit_img_icon), image_loader_options);
            return row;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Index 1 of AppDetail is the package name, so a tap opens that app's store page.
            WorldGlobleClass.OpenPlayStore(ExitListActivity.this, AppDetail(getItem(position))[1]);
        }
    }
}
