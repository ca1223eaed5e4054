/*
 * Public string fields, each starting empty, for one app's name, package and icon URL.
 */
package com.obmetra.globle.talkingcat.exit;

public class ExitAppLeftClass {
	public String app_name = "";
	public String app_pakage_name = "";
	public String app_icon_url = "";
}
