/*
 * Boots the app the way a launcher would and prints what its first screen shows. The media
 * provider is registered under the "media" authority and storage and camera are granted before any
 * activity is built, so the launcher activity's own checks already see them. The activity class is
 * resolved from the package manager's launch intent rather than named in code, so the test follows
 * whatever the manifest declares. After setup the main looper is drained so posted work has run,
 * then print walks the decor view tree.
 */
package com.mellarix.grido;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import phone.MediaStoreProvider;
import phone.ShadowPlainFrameCamera;

/**
 * Starts the app under Robolectric as a phone would: the stand-ins of stubs/host in place, storage
 * and camera granted, then the launcher activity of the manifest. Prints the screen and its texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlainFrameCamera.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
    }

    /**
     * Depth-first walk: each TextView that isShown (so a hidden ancestor also hides it) prints its
     * class and text, and every ViewGroup recurses into its children in index order.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
