/*
 * Hosts the camera and the picture view for one diary entry and switches between them. With no
 * diary id in the intent it logs and finishes. Otherwise, on first creation only, it shows
 * CameraFragment when no picture id was given and PictureFragment for an existing picture. The
 * fragments call back through pictureTaken and changePicture to swap the content: a taken picture
 * is then shown, and changing a picture reopens the camera for the same diary and picture id.
 */
package at.selroria.urtikaria.activities.diary;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.fragments.diary.CameraFragment;
import at.selroria.urtikaria.fragments.diary.PictureFragment;

public class PictureActivity extends AppCompatActivity implements CameraFragment.Callback, PictureFragment.Callback {
    private static final String TAG = PictureActivity.class.getName();
    public static final String DIARY_ID = "diaryId";
    public static final String PICTURE_ID = "pictureId";
    private long pictureId = 0;
    private long diaryId = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        diaryId = getIntent().getLongExtra(DIARY_ID, 0);
        pictureId = getIntent().getLongExtra(PICTURE_ID, 0);
        if (diaryId == 0) {
            Log.e(TAG, "diaryId is 0");
            finish();
        } else if (savedInstanceState == null){
            if (pictureId == 0) {
                getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, CameraFragment.newInstance(diaryId)).commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, PictureFragment.newInstance(pictureId)).commit();
            }
        }
    }

    @Override
    public void pictureTaken(long pictureId, boolean updated) {
        // The id is kept so the activity tracks which picture is on screen; the updated flag is
        // not read here.
        this.pictureId = pictureId;
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.content, PictureFragment.newInstance(pictureId)).commit();
    }

    @Override
    public void changePicture(long pictureId) {
        // Passes the picture id along with diaryId, unlike the first camera launch, which passes
        // only diaryId.
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.content, CameraFragment.newInstance(diaryId, pictureId)).commit();
    }
}
