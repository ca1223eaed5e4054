/*
 * Adds no members, so it behaves exactly as ExitAppRightClass does.
 */
package com.obmetra.globle.talkingcat.exit;

public class HomeStaticRightClass extends ExitAppRightClass {
}
