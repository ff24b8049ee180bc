package phone;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Stands in for the phone's camera, whose Robolectric shadow hands back an empty picture: this
 * one hands the JPEG callback a real JPEG of a plain grey frame at the picture size. Put it in
 * place with @Config(shadows = ShadowPlainFrameCamera.class).
 */
@Implements(Camera.class)
public class ShadowPlainFrameCamera extends ShadowCamera {
    @RealObject
    private Camera camera;

    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) shutter.onShutter();
        // Like a phone given no raw buffer, the raw callback gets no data.
        if (raw != null) raw.onPictureTaken(null, camera);
        if (jpeg != null) {
            Camera.Size size = getParameters().getPictureSize();
            Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }
}
