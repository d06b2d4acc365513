/*
 * Shared constants: the request code for the storage permission request, app and unit ids for ad
 * placements, the short tags "gad" and "max" that name two ad sources, and keys for a message
 * screen.
 */
package com.norlerio.app;

public class Constants {
    public static final int PERMISSIONS_REQUEST_STORAGE = 1;
    public static final String GAD_APPID = "YOUR_ADMOB_APP_ID";
    public static final String GAD_INTERSTITIAL_UNITID = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    public static final String GAD_BANNER_UNITID = "YOUR_ADMOB_BANNER_UNIT_ID";
    public static final String GAD_VIDEO_UNITID = "YOUR_ADMOB_VIDEO_UNIT_ID";
    public static final String MAX_VIDEO_UNITID = "YOUR_MAX_VIDEO_UNIT_ID";
    public static final String GAD_PF = "gad";
    public static final String MAX_PF = "max";

    /**
     * String keys under which a message, a title and thumbnail data are passed.
     */
    public static class ShowMsgActivity {
        public static final String SMessage = "showmsg_message";
        public static final String STitle = "showmsg_title";
        public static final String BAThumbData = "showmsg_thumb_data";
    }
}
