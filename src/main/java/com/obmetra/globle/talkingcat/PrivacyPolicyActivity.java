package com.obmetra.globle.talkingcat;

import com.obmetra.globle.talkingcat.exit.PolicyActivity;

/**
 * The privacy icon's screen: the same policy page as the footer's.
 */
public class PrivacyPolicyActivity extends PolicyActivity {
}
