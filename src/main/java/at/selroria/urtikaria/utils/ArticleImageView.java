package at.selroria.urtikaria.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image of an article; article_image lets it fill the width and keep the image's aspect
 * ratio.
 */
public class ArticleImageView extends ImageView {

	public ArticleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
