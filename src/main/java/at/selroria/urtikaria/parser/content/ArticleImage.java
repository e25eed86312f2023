package at.selroria.urtikaria.parser.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.utils.ArticleImageView;

import java.io.InputStream;

public class ArticleImage extends AbsArticleContent {
    private static final String TAG = ArticleImage.class.getSimpleName();

    private static final String IMAGE_PREFIX = "content://urticaria/img/";

    private String imageId;
    private String contentDescription;

    public ArticleImage(Context context) {
        super(context);
    }

    /**
     * @param id id to load the image from the assets
     */
    public void setImageId(String id) {
        imageId = id;
    }

    /**
     * @param text content description for the image view
     */
    public void setContentDescription(String text) {
        contentDescription = text;
    }

    @Override
    public View getView() {
        ArticleImageView imageView = (ArticleImageView) inflater
                .inflate(R.layout.article_image, null);
        if (imageId.startsWith(IMAGE_PREFIX)) {
            String id = imageId.substring(IMAGE_PREFIX.length());
            // The stream is closed when the block ends, whether decoding succeeds or throws.
            try (InputStream in = context.getAssets().open(id)) {
                imageView.setImageDrawable(Drawable.createFromStream(in, null));

                // The description is optional; without it the view keeps whatever the layout gives
                // it.
                if (contentDescription != null) {
                    imageView.setContentDescription(contentDescription);
                }
            } catch (Exception e) {
                Log.e(TAG, "Could not read image with id " + imageId + " from assets");
                imageView.setVisibility(View.GONE);
            }
            // Padding is set only here; the other branch hides the view, where padding has no
            // effect.
            imageView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        } else {
            imageView.setVisibility(View.GONE);
        }
        return imageView;
    }
}
