/*
 * STAND-IN for the camera device's picture taking. Robolectric's ShadowCamera hands the JPEG
 * callback an empty array; this shadow hands it the picture that the test or run set with
 * setPicture, and otherwise does what Robolectric's camera does.
 */
package stubs;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {

    /** The JPEG that the next pictures show, or null for Robolectric's empty picture. */
    private static byte[] picture;

    @RealObject
    private Camera camera;

    public static void setPicture(byte[] jpeg) {
        picture = jpeg;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (picture == null || jpeg == null) {
            super.takePicture(shutter, raw, jpeg);
            return;
        }
        // Passing null stops Robolectric's camera from first handing the JPEG callback its empty
        // array, so the callback gets only the set picture.
        super.takePicture(shutter, raw, null);
        jpeg.onPictureTaken(picture, camera);
    }
}
