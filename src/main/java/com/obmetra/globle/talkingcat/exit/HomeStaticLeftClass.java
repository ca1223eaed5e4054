/*
 * Adds no members, so it behaves exactly as ExitAppLeftClass does.
 */
package com.obmetra.globle.talkingcat.exit;

public class HomeStaticLeftClass extends ExitAppLeftClass {
}
