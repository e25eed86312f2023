/*
 * Robolectric tests of the camera fragment on the picture screen, opened through `PictureActivity`
 * for diary id 1. One test covers an info dialog that appears on start until its checkbox is
 * cleared and can be reopened from the menu. The other sets up shadow camera info and parameters
 * before `start()`, then drives the flash and focus buttons and a tap on the overlay, reading back
 * `params` and the button icons after each step.
 */
package at.selroria.urtikaria.fragments.diary;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.activities.diary.PictureActivity;
import at.selroria.urtikaria.camera.CameraPreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {

    static PictureActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureActivity.class)
                .putExtra(PictureActivity.DIARY_ID, 1L);
        return Robolectric.buildActivity(PictureActivity.class, intent).setup().get();
    }

    /**
     * Returns the resource id the view's drawable was created from, so icons can be compared with
     * `R.drawable` ids.
     */
    static int icon(PictureActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void infoDialogShowsUntilItsCheckboxIsCleared() {
        start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.dialog_checkbox);
        assertTrue(checkBox.isChecked());
        // Clearing the checkbox before confirming keeps the dialog from showing on the next start.
        // The shown count stays at 1, goes to 2 only through the information menu item, and the
        // reopened dialog's checkbox is still cleared.
        checkBox.performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        PictureActivity later = start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        shadowOf(later).clickMenuItem(R.id.action_information);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(((CheckBox) dialog.findViewById(R.id.dialog_checkbox)).isChecked());
    }

    @Test
    public void backCameraPreviewsAndFlashFocusAndTouchControlIt() {
        CameraInfo front = new CameraInfo();
        front.facing = CameraInfo.CAMERA_FACING_FRONT;
        CameraInfo back = new CameraInfo();
        back.facing = CameraInfo.CAMERA_FACING_BACK;
        // The front camera is id 0 and the back camera is id 1. The fragment opening id 1 shows
        // that it picks the back-facing camera rather than the first one.
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, back);
        Camera.Parameters params = Camera.open(1).getParameters();
        params.set("flash-mode", "auto");
        params.set("flash-mode-values", "auto,on,off");
        params.set("focus-mode", "auto");
        params.set("focus-mode-values", "auto,continuous-picture");

        PictureActivity a = start();
        ShadowCamera.clearCameraInfo();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The fragment keeps its `Camera` in a private field, which is read by reflection so the
        // shadow can be queried.
        Camera camera = ReflectionHelpers.getField(
                a.getSupportFragmentManager().findFragmentById(R.id.content), "camera");
        CameraPreview preview = (CameraPreview) ((ViewGroup) a.findViewById(R.id.preview)).getChildAt(0);
        // A surface-changed event at 320×400 is what starts the preview here.
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, 320, 400);
        assertTrue(shadowOf(camera).isPreviewing());

        // Flash: auto, off, on, auto; from on to off when auto is unsupported.
        int[] icons = {R.drawable.btn_flash_auto, R.drawable.btn_flash_off, R.drawable.btn_flash_on,
                R.drawable.btn_flash_auto};
        String[] modes = {"auto", "off", "on", "auto"};
        for (int i = 0; i < icons.length; i++) {
            // Every step but the first clicks the flash button, so the modes go auto → off → on →
            // auto, each with a matching icon.
            if (i > 0) {
                a.findViewById(R.id.flash).performClick();
            }
            assertEquals(icons[i], icon(a, R.id.flash));
            assertEquals(modes[i], params.getFlashMode());
        }
        // With only "on,off" supported, a click from on goes to off.
        params.set("flash-mode-values", "on,off");
        params.setFlashMode("on");
        a.findViewById(R.id.flash).performClick();
        assertEquals("off", params.getFlashMode());
        assertEquals(R.drawable.btn_flash_off, icon(a, R.id.flash));

        // Focus starts with the manual icon, and one click switches to continuous-picture.
        assertEquals(R.drawable.btn_focus_manual, icon(a, R.id.focus));
        a.findViewById(R.id.focus).performClick();
        assertEquals("continuous-picture", params.getFocusMode());
        assertEquals(R.drawable.btn_focus_continuous_picture, icon(a, R.id.focus));

        // A touch in the top right corner focuses on the sensor's first corner (portrait preview).
        View overlay = a.findViewById(R.id.overlay);
        long now = SystemClock.uptimeMillis();
        // A tap at (width − 1, 0) sets the focus mode back to auto with the manual icon. It sets a
        // focus area whose left and top are −1000, the lowest value of `Camera.Area` coordinates.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, overlay.getWidth() - 1, 0, 0));
        assertEquals("auto", params.getFocusMode());
        assertEquals(R.drawable.btn_focus_manual, icon(a, R.id.focus));
        assertEquals(-1000, params.getFocusAreas().get(0).rect.left);
        assertEquals(-1000, params.getFocusAreas().get(0).rect.top);
        View focusView = a.findViewById(R.id.focusView);
        int size = a.getResources().getDimensionPixelSize(R.dimen.camera_focus_size);
        assertEquals(View.VISIBLE, focusView.getVisibility());
        // The focus marker, `camera_focus_size` pixels square, sits with its right edge on the
        // overlay's right edge: leftMargin is the width minus the size, and topMargin is 0.
        assertEquals(overlay.getWidth() - size, ((FrameLayout.LayoutParams) focusView.getLayoutParams()).leftMargin);
        assertEquals(0, ((FrameLayout.LayoutParams) focusView.getLayoutParams()).topMargin);
        // The marker is disabled while focusing. A successful autofocus callback enables and
        // selects it.
        assertFalse(focusView.isEnabled());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertTrue(focusView.isEnabled());
        assertTrue(focusView.isSelected());
    }
}
