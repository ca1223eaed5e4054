/*
 * Builds a WebView in code as the whole content view and loads the policy URL. The URL is read
 * from WorldGlobleHelper on every creation, so a reassigned value applies to the next screen
 * opened.
 */
package com.obmetra.globle.talkingcat.exit;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.obmetra.globle.talkingcat.WorldGlobleHelper;

/**
 * Shows the policy page in a WebView.
 */
public class PolicyActivity extends Activity {

    WebView web_policy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        web_policy = new WebView(this);
        setContentView(web_policy);
        web_policy.loadUrl(WorldGlobleHelper.policy_url);
    }
}
