/*
 * Tapping the diary's camera button first saves a diary row and then asks for the camera
 * permission. A denial must show a toast and start nothing. With a rationale due, a second tap
 * explains with the same toast and asks again. Granting then starts PictureActivity carrying the
 * saved row's id.
 */
package at.selroria.urtikaria.activities.diary;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.db.provider.UrticariaProvider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraPermissionTest {

    @Test
    public void cameraButtonSavesEmptyEntryAndOpensCameraOnlyWhenGranted() {
        DiaryActivity activity = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        activity.findViewById(R.id.camera).performClick();

        // The tap alone must have created exactly one diary row, whose id the picture screen later
        // receives.
        Cursor c = activity.getContentResolver().query(UrticariaProvider.URI_DIARY, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getCount());
        long diaryId = c.getLong(c.getColumnIndex("_id"));
        c.close();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        shadowOf(activity).getNextStartedActivity(); // the system's permission dialog

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.error_no_camera_permission), ShadowToast.getTextOfLatestToast());
        // Null shows that denial started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // once denied, the next tap tells why and asks again
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Clearing toasts ensures the one checked next comes from the second tap.
        ShadowToast.reset();
        activity.findViewById(R.id.camera).performClick();
        assertEquals(activity.getString(R.string.error_no_camera_permission), ShadowToast.getTextOfLatestToast());
        // A different request object shows the permission was requested again.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());

        // The grant reuses the first request's code, which the activity must still accept.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureActivity.class.getName(), started.getComponent().getClassName());
        // The default of 0 would only appear if the extra were missing.
        assertEquals(diaryId, started.getLongExtra(PictureActivity.DIARY_ID, 0));
    }
}
