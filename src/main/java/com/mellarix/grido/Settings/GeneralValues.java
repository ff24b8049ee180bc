/*
 * Holds app-wide constants: the rating version and thresholds read by AutoRatingDialog, share and
 * contact texts, social and tutorial links, local notification texts with their rewards and day
 * intervals, and alert titles and messages.
 */
package com.mellarix.grido.Settings;

public class GeneralValues {
    /**
     * AutoRatingDialog compares this with the stored rating version, and the dialog can show only
     * while the two differ.
     */
    public static final int RATING_VERSION = 1;

    public static final String APP_URL = "http://app-site.example/grid";

    public static final String APP_SHARE_SUBJECT = "Show off on Facebook with Grid Photo post";
    public static final String APP_SHARE_TEXT = "#Grido helps you to show off on Facebook with Grid photo posts.";
    public static final String APP_SHARE_DIALOG_TITLE = "Share app";
    public static final String COMPANY_EMAIL = "contact@company.example";

    public static final String FACEBOOK_PAGE_ID = "FACEBOOK_PAGE_ID";
    public static final String FACEBOOK_PAGE_URL = "https://www.facebook.com/examplepage";
    public static final String TWITTER_PAGE_ID = "TWITTER_PAGE_ID";
    public static final String TWITTER_PAGE_URL = "https://twitter.com/examplepage";
    public static final String YOUTUBE_PAGE_URL = "https://www.youtube.com/channel/YOUTUBE_CHANNEL_ID";
    public static final String FACEBOOK_PHOTO_POST_TUTORIAL_URL = "https://www.youtube.com/watch?v=VIDEO_ID_1";
    public static final String FACEBOOK_FEATURED_POST_TUTORIAL_URL = "https://www.youtube.com/watch?v=VIDEO_ID_2";

    /**
     * AutoRatingDialog shows the dialog once its stored back-to-app count is at least 5.
     */
    public static final int MAX_BACK_TO_APP_COUNT = 5; // rating after how many back to app
    /**
     * Converted to 3,600,000 ms; a gap between the stored times above that, or below 0, shows the
     * dialog.
     */
    public static final int MAX_APP_INTERVAL_MINUTE = 60; // rating after how much time in minute

    public static final String TICKER_TEXT = "Notification from Grido";
    public static final boolean LOCAL_NOTI_CUSTOM_SOUND = false;
    public static final String LOCAL_NOTI_TITLE = "Grido";

    // Local notification text and reward
    public static final String[] LOCAL_NOTI_TEXT = {"Show-off your moments with new photo outlook.", "Stand out from the crowd in Facebook with unique photo posts.", "Hey, surprise your friends with Grid Photo posts!", "Did you know? Grido is specially optimized for Facebook Photos.", "Make your Facebook profile unique with Grido!", "Supercharge your Facebook profile with Grid Photo posts!", "Hey there, time to upload new Facebook Photo with Grido.", "Time to change your Facebook Photo with Grido."};
    /**
     * Has eight values, the same count as LOCAL_NOTI_TEXT.
     */
    public static final int[] LOCAL_NOTI_REWARD = {1, 2, 3, 4, 5, 6, 7, 8};

    /**
     * Twelve day values, rising in steps of 3 up to 15 and then in steps of 2.
     */
    public static final int[] LOCAL_NOTI_DAY_INTERVAL = {3, 6, 9, 12, 15, 17, 19, 21, 23, 25, 27, 29};

    public static final String RESTORE_PURCHASE_SUCCESS_ALERT_TITLE = "Success";
    public static final String RESTORE_PURCHASE_SUCCESS_ALERT_BODY = "Successfully restored";
    public static final String RESTORE_PURCHASE_FAILURE_ALERT_TITLE = "Failure";
    public static final String RESTORE_PURCHASE_FAILURE_ALERT_BODY = "Restoration was unsuccessful";

    /**
     * Miscellaneous.showSingleButtonDefaultAlert shows this title and body.
     */
    public static final String NO_INTERNET_ALERT_TITLE = "No Internet Connection";
    public static final String NO_INTERNET_ALERT_BODY_TEXT = "Unable to connect to the internet, please check your internet connection & try again";
}
