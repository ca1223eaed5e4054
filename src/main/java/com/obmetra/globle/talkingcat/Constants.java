/*
 * Message codes for the activity's handler, plus the Bundle keys a playback message uses for its
 * bytes and size.
 */
package com.obmetra.globle.talkingcat;

public class Constants {
    public static final int MSG_RECORD = 0;
    public static final int MSG_PLAYBACK = 1;
    public static final int MSG_LISTEN = 2;
    public static final String DATA_ARRAY = "array";
    public static final String DATA_SIZE = "size";

}
