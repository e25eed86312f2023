/*
 * Robolectric tests of taking diary pictures. The JpegCamera shadow makes takePicture hand a JPEG,
 * encoded by the test, to the picture callback. capture places that JPEG in shared static state,
 * clicks the capture button and drains the main looper, and pictureIds reads the stored picture
 * rows back through the provider. The tests check that a landscape photo is stored upright with a
 * square thumbnail, that the diary entry lists it and opens it again, that a retake keeps the row
 * id, and that deleting removes the row and both files.
 */
package at.selroria.urtikaria.activities.diary;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.db.provider.UrticariaProvider;
import at.selroria.urtikaria.helper.MediaHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the camera shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PictureTest.JpegCamera.class)
public class PictureTest {

    /** Hands the JPEG callback the photo a test encoded, where Robolectric's camera hands an empty one. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Static, so that capture can set it without reaching the shadow instance. It must be set
         * before each capture click.
         */
        static byte[] jpeg;
        /**
         * Robolectric injects the real Camera here, and it is passed on to the callback just as a
         * device camera passes itself.
         */
        @RealObject Camera camera;

        /**
         * Ignores the shutter and raw callbacks and calls the JPEG callback at once, on the
         * calling thread.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpegCallback) {
            jpegCallback.onPictureTaken(jpeg, camera);
        }
    }

    /**
     * Only the width and height of the result matter, because the tests check the sizes of the
     * stored and shown bitmaps.
     */
    static byte[] photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    static void capture(PictureActivity a, int width, int height) {
        JpegCamera.jpeg = photo(width, height);
        a.findViewById(R.id.capture).performClick();
        // Drains the main looper, so that whatever the click posted has run before the caller
        // queries the provider or the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Flattens the rows into pairs: ids[2k] is a picture id and ids[2k + 1] is its diary id. One
     * stored picture therefore gives a length of 2, and no picture gives 0.
     */
    static long[] pictureIds() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                UrticariaProvider.URI_DIARY_PICTURES, null, null, null, null);
        long[] ids = new long[c.getCount() * 2];
        for (int i = 0; c.moveToNext(); i += 2) {
            ids[i] = c.getLong(c.getColumnIndex("_id"));
            ids[i + 1] = c.getLong(c.getColumnIndex("_diary_id"));
        }
        c.close();
        return ids;
    }

    @Test
    public void captureStoresPictureAndThumbnailThatTheEntryShows() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<DiaryActivity> diary = Robolectric.buildActivity(DiaryActivity.class).setup();
        diary.get().findViewById(R.id.camera).performClick();
        Intent intent = shadowOf(diary.get()).getNextStartedActivity();
        // Takes the diary through pause and stop, as when the picture screen covers it, so the
        // later restart and resume repeat what happens on returning.
        diary.pause().stop();

        PictureActivity a = Robolectric.buildActivity(PictureActivity.class, intent).setup().get();
        // A landscape photo, as a back camera takes it, is stored upright.
        capture(a, 400, 300);
        long[] ids = pictureIds();
        assertEquals(2, ids.length);
        assertEquals(intent.getLongExtra(PictureActivity.DIARY_ID, 0), ids[1]);

        Bitmap picture = MediaHelper.loadPicture(a, ids[0]);
        // The 400 x 300 photo comes back 300 wide and 400 tall, so it was turned a quarter turn.
        assertEquals(300, picture.getWidth());
        assertEquals(400, picture.getHeight());
        Bitmap thumbnail = MediaHelper.loadThumbnail(a, ids[0]);
        // The thumbnail is a square whose side is the thumbnail_size dimension.
        int size = (int) a.getResources().getDimension(R.dimen.thumbnail_size);
        assertEquals(size, thumbnail.getWidth());
        assertEquals(size, thumbnail.getHeight());
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.image)).getDrawable()).getBitmap();
        assertEquals(400, shown.getHeight());

        // The check button accepts the picture and closes the picture screen.
        a.findViewById(R.id.imageCheck).performClick();
        assertTrue(a.isFinishing());
        diary.restart().resume();
        ViewGroup thumbnails = (ViewGroup) diary.get().findViewById(R.id.thumbnails);
        // A saved day without pictures still has one child, so two children mean one thumbnail
        // besides it; that thumbnail is child 0.
        assertEquals(2, thumbnails.getChildCount());
        thumbnails.getChildAt(0).performClick();
        Intent again = shadowOf(diary.get()).getNextStartedActivity();
        assertEquals(PictureActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(ids[0], again.getLongExtra(PictureActivity.PICTURE_ID, 0));

        // another saved day shows its own pictures: none
        DiaryActivityTest.insert(2, new ContentValues());
        // Switches the diary to a saved entry from 2 days ago, which has no pictures, so only the
        // one extra child remains.
        DiaryActivityTest.pickDate(diary.get(), DiaryActivityTest.day(2));
        assertEquals(1, thumbnails.getChildCount());
    }

    /** Native bitmaps, as on a device: scaling to a bitmap's own size hands back that bitmap. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uprightPictureGetsItsThumbnail() {
        // The diary id is passed straight in the intent, without a diary screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureActivity.class)
                .putExtra(PictureActivity.DIARY_ID, 4L);
        PictureActivity a = Robolectric.buildActivity(PictureActivity.class, intent).setup().get();
        // A portrait photo needs no turning. Only the writing of its thumbnail file is checked.
        capture(a, 300, 500);
        assertTrue(new File(MediaHelper.getThumbnailUri(a, pictureIds()[0]).getPath()).exists());
    }

    @Test
    public void retakeReplacesThePictureAndDeleteRemovesRowAndFiles() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureActivity.class)
                .putExtra(PictureActivity.DIARY_ID, 3L);
        PictureActivity a = Robolectric.buildActivity(PictureActivity.class, intent).setup().get();
        capture(a, 400, 300);
        long id = pictureIds()[0];

        // The repeat button goes back to the camera, and the next capture replaces the picture
        // that was taken.
        a.findViewById(R.id.imageRepeat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        capture(a, 300, 500);
        // There is still one row (length 2), it has the same id, and both the stored and the shown
        // picture now have the new height of 500.
        assertEquals(2, pictureIds().length);
        assertEquals(id, pictureIds()[0]);
        assertEquals(500, MediaHelper.loadPicture(a, id).getHeight());
        assertEquals(500, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.image)).getDrawable()).getBitmap().getHeight());

        a.findViewById(R.id.imageDelete).performClick();
        // Delete asks first, so the screen stays open until the answer is yes.
        assertFalse(a.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Yes removes the row, the picture file and the thumbnail file, and then closes the
        // screen.
        assertEquals(0, pictureIds().length);
        assertFalse(new File(MediaHelper.getPictureUri(a, id).getPath()).exists());
        assertFalse(new File(MediaHelper.getThumbnailUri(a, id).getPath()).exists());
        assertTrue(a.isFinishing());
    }
}
