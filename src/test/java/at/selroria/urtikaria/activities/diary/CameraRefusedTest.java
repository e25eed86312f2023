/*
 * Runs PictureActivity against a shadow camera whose open call always throws. It checks that the
 * screen shows a toast, adds no preview, and that capture, flash, focus and touches on the overlay
 * neither crash nor finish it.
 */
package at.selroria.urtikaria.activities.diary;

import android.content.Intent;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import at.selroria.urtikaria.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraRefusedTest.RefusingCamera.class)
public class CameraRefusedTest {

    /** A camera that is in use elsewhere: Camera.open throws, as on a device. */
    @Implements(Camera.class)
    public static class RefusingCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    public void cameraThatCannotOpenShowsToast() {
        // The diary id 1 is only an extra; no diary row is inserted for it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureActivity.class)
                .putExtra(PictureActivity.DIARY_ID, 1L);
        PictureActivity activity = Robolectric.buildActivity(PictureActivity.class, intent).setup().get();

        assertEquals(activity.getString(R.string.label_diary_no_camera), ShadowToast.getTextOfLatestToast());
        // No preview view is added when the camera cannot be opened.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.preview)).getChildCount());
        activity.findViewById(R.id.capture).performClick();
        // flash, focus and the overlay have no camera to set either
        activity.findViewById(R.id.flash).performClick();
        activity.findViewById(R.id.focus).performClick();
        // The arguments are down time 0, event time 0, ACTION_DOWN, x 1, y 1 and meta state 0.
        activity.findViewById(R.id.overlay).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(activity.isFinishing());
    }
}
