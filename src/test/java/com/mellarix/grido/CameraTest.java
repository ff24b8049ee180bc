/*
 * Drives the picker's camera button through the runtime permission flow and then the camera screen
 * itself. Each test opens the picker with storage already granted, clicks the button, reads the
 * permission request Robolectric recorded, and answers it by calling onRequestPermissionsResult
 * directly, since no system dialog exists. Started activities are read back from the shadow queue,
 * and the shot is checked as a real PNG on external storage before the cropping intent is
 * inspected.
 */
package com.mellarix.grido;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.mellarix.grido.Camera.CameraActivity;
import com.mellarix.grido.Crop.CroppingActivity;
import com.mellarix.grido.PhotoSelcetion.AlbumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import phone.MediaStoreProvider;
import phone.ShadowPlainFrameCamera;

/** The picker's camera button asks for the camera; the shot opens the cropping screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlainFrameCamera.class)
public class CameraTest {
    /**
     * The one permission the button must request, used both as the expected request and as the
     * answer passed back.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Camera is left out so the button has to ask for it; each test grants it when its
        // scenario needs it.
        shadowOf(app).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void grantedCameraShotOpensCroppingWithTheSavedPhoto() throws Exception {
        AlbumActivity picker = openPicker();
        picker.findViewById(R.id.camera_button).performClick();
        PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        assertArrayEquals(CAMERA, asked.requestedPermissions);
        // Granting in the shadow app as well as reporting GRANTED keeps later permission checks in
        // step with the result delivered.
        shadowOf(app).grantPermissions(CAMERA);
        picker.onRequestPermissionsResult(asked.requestCode, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent cameraIntent = started(picker, CameraActivity.class);
        assertNotNull(cameraIntent);

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        camera.findViewById(R.id.capture_btn).performClick();
        // Idling runs the work the click posted to the main looper before the file and started
        // intents are checked.
        shadowOf(Looper.getMainLooper()).idle();

        File shot = new File(Environment.getExternalStorageDirectory(), "tempGridoPhotoFromCamera.png");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the header is decoded: outMimeType and the bounds are filled without allocating
        // pixels, enough to prove a real PNG was written.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shot.getPath(), bounds);
        assertEquals("image/png", bounds.outMimeType);
        assertTrue(bounds.outWidth > 0 && bounds.outHeight > 0);
        Intent crop = started(camera, CroppingActivity.class);
        assertEquals("", crop.getStringExtra("path"));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void deniedCameraGivesToastThenGrantedOpensWithoutAsking() throws Exception {
        AlbumActivity picker = openPicker();
        picker.findViewById(R.id.camera_button).performClick();
        PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        picker.onRequestPermissionsResult(asked.requestCode, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("You must allow camera permission.", ShadowToast.getTextOfLatestToast());
        assertNull(started(picker, CameraActivity.class));

        // Allowed later in the system settings: the button opens the camera at once.
        shadowOf(app).grantPermissions(CAMERA);
        picker.findViewById(R.id.camera_button).performClick();
        // The same request object means the second click made no new permission request.
        assertSame(asked, shadowOf(picker).getLastRequestedPermission());
        assertNotNull(started(picker, CameraActivity.class));
    }

    /** The intent started for screen, among all those started (the permission request is one too). */
    private static Intent started(Activity activity, Class<?> screen) {
        Intent found = null;
        // Drains the whole started-activity queue and keeps the last match, so a later call sees
        // only intents started after this one; intents with no component are skipped.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found = i;
        }
        return found;
    }

    /** Opens the picker and lets its background loads finish. */
    private AlbumActivity openPicker() throws InterruptedException {
        AlbumActivity picker = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        GridView grid = picker.findViewById(R.id.galleryGridView);
        // Polls up to 250 times at 20 ms, about 5 s, since the adapter arrives from background
        // work: sleeping lets that work progress and idling runs what it posted. If it never
        // appears the assertion below fails the test.
        for (int i = 0; i < 250 && grid.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(grid.getAdapter());
        return picker;
    }
}
