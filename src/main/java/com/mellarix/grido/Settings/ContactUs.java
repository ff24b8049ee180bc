/*
 * Opens a chooser for a mailto link addressed to GeneralValues.COMPANY_EMAIL, with a support
 * subject and a body listing app, device, language and network details; the app name and version
 * are read in the constructor.
 */
package com.mellarix.grido.Settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;

import com.mellarix.grido.BuildConfig;

public class ContactUs {
    Context context;
    CheckNetwork checkNetwork;

    int versionCode;
    String versionName;

    String appName;

    public ContactUs(Context context) {
        this.context = context;
        checkNetwork = new CheckNetwork();

        versionCode = BuildConfig.VERSION_CODE;
        versionName = BuildConfig.VERSION_NAME;

        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;

        // A label resource id of 0 means the manifest label is literal text, so nonLocalizedLabel
        // is used instead of a string lookup.
        appName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    public void sendEmail() {
        String newLine = System.getProperty("line.separator");

        // * Getting app details
        String subject = "User Support - " + appName + " - v" + versionName;

        // * Connected Network
        String connected = "";

        // The network stays empty when neither Wi-Fi nor mobile data is reported as connected.
        if (CheckNetwork.isConnectedWifi(context))
            connected = "WiFi";
        else if (CheckNetwork.isConnectedMobile(context))
            connected = "Mobile Data";

        // The six line breaks leave blank lines above the device details in the mail body.
        String body = "" + newLine + newLine + newLine + newLine + newLine + newLine +
                "App Name: " + appName + newLine +
                "App ID: " + BuildConfig.APPLICATION_ID + newLine +
                "App Version: " + versionName + newLine +
                "Device Model: " + Build.MODEL + " " + newLine +
                "OS Version: " + "Android " + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")" + newLine +
                "Language: " + Resources.getSystem().getConfiguration().locale.getLanguage() + newLine +
                "Network: " + connected;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Subject and body are joined into the URI as built, and the chooser lists the apps that
        // handle this mailto VIEW intent.
        Uri data = Uri.parse("mailto:?subject=" + subject + "&body=" + body + "&to=" + GeneralValues.COMPANY_EMAIL);
        intent.setData(data);
        context.startActivity(Intent.createChooser(intent, "Send mail..."));
    }
}
