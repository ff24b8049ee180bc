/*
 * Starts view intents for the app's Facebook, Twitter and YouTube pages from the held activity.
 * Each public method passes an intent for the matching app and a web URL to open, which falls back
 * to that URL when no activity handles the app intent.
 */
package com.mellarix.grido.Settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's social pages in their own apps, or in the browser where no such app answers.
 */
public class SocialAppActivities {
    Activity activity;

    public SocialAppActivities(Activity activity) {
        this.activity = activity;
    }

    public void facebookLikeOperation() {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + GeneralValues.FACEBOOK_PAGE_ID)), GeneralValues.FACEBOOK_PAGE_URL);
    }

    public void twitterFollowOperation() {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=" + GeneralValues.TWITTER_PAGE_ID)), GeneralValues.TWITTER_PAGE_URL);
    }

    public void youtubeSubscribeOperation() {
        youtubeWatchVideoOperation(GeneralValues.YOUTUBE_PAGE_URL);
    }

    public void youtubeWatchVideoOperation(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Because the intent is limited to the YouTube package, the browser fallback runs when
        // that app is missing.
        intent.setPackage("com.google.android.youtube");
        open(intent, url);
    }

    private void open(Intent appIntent, String url) {
        try {
            activity.startActivity(appIntent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
