/*
 * Inserts images between text blocks. Because img has no content, all the work happens at the
 * start tag. The current paragraph is flushed as an ArticleText, an ArticleImage is built from src
 * and alt, and the open markers are placed back at offset 0 of a new builder so the text after the
 * image keeps its formatting. The end tag therefore does nothing.
 */
package at.selroria.urtikaria.parser.features;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.parser.State;
import at.selroria.urtikaria.parser.content.AbsArticleContent;
import at.selroria.urtikaria.parser.content.ArticleHeader;
import at.selroria.urtikaria.parser.content.ArticleImage;
import at.selroria.urtikaria.parser.content.ArticleText;
import at.selroria.urtikaria.parser.marker.AbsMarker;
import at.selroria.urtikaria.parser.marker.AbsTextMarker;

import java.io.IOException;
import java.util.List;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ImageFeature extends AbsFeature {

    private static final String TAG = ImageFeature.class.getSimpleName();

    private static String ATTR_IMG_SRC = "src";
    private static String ATTR_IMG_ALT = "alt";

    public ImageFeature(Context context) {
        super(context);
    }

    @Override
    public void handleStart(XmlPullParser xpp, List<AbsArticleContent> list, State state) throws XmlPullParserException, IOException {
        String imageId = xpp.getAttributeValue(null, ATTR_IMG_SRC);
        // Without src nothing is flushed or added, and an alt attribute alone is ignored.
        if (imageId == null) {
            return;
        }

        // A local stack, unlike in AnchorFeature, since the markers are restored before this
        // method returns.
        Stack<AbsMarker> stack = new Stack<AbsMarker>();

        // We do not nest images, therefore we close all ongoing paragraph
        Log.i(TAG, "State text length: " + state.text.length());
        if (state.text != null) {
            AbsMarker[] markers = state.text.getSpans(0, state.text.length(), AbsMarker.class);
            int len = state.text.length();

            // Iterating in reverse and pushing means the pops below reattach the markers in their
            // array order.
            for (int i = markers.length - 1; i >= 0; i--) {
                AbsMarker mark = markers[i];

                int where = state.text.getSpanStart(mark);
                state.text.removeSpan(mark);
                // A text marker becomes a real span ending at the flush point, yet the same marker
                // object is still pushed so it marks the same formatting again from offset 0.
                if (mark instanceof AbsTextMarker) {
                    AbsTextMarker textMark = (AbsTextMarker) mark;
                    if (where != len) {
                        state.text.setSpan(textMark.newSpan(), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                Log.i(TAG, "Push mark: " + mark.getClass().getSimpleName() + " id: " + mark.toString());
                stack.push(mark);
            }

            if (state.text.length() > 0) {
                // insert the paragraph text
                ArticleText articleText = new ArticleText(context);
                articleText.setText(state.text);
                list.add(articleText);
            }
        }

        // re-initialize the state
        state.text = new SpannableStringBuilder();

        ArticleImage articleImage = new ArticleImage(context);
        articleImage.setImageId(imageId);

        String contentDesc = xpp.getAttributeValue(null, ATTR_IMG_ALT);
        if (contentDesc != null) {
            articleImage.setContentDescription(contentDesc);
        }

        // Top padding separates the image from a preceding block, except directly after a heading
        // or when the image is the first block.
        if (!list.isEmpty() && !(list.get(list.size() - 1) instanceof ArticleHeader)) {
            articleImage.setPadding(0, (int) context.getResources().getDimension(R.dimen.paragraph_top), 0, 0);
        }

        list.add(articleImage);

        while ((stack != null) && !stack.empty()) {
            AbsMarker mark = stack.pop();
            Log.i(TAG, "Pop mark: " + mark.getClass().getSimpleName() + " id: " + mark.toString());
            // Each restored marker sits at offset 0 of the empty builder, so a later handleEnd
            // measures its span from the first character after the image.
            state.text.setSpan(mark, 0, 0, Spannable.SPAN_MARK_MARK);
        }
    }

    @Override
    public void handleEnd(XmlPullParser xpp, List<AbsArticleContent> list, State state) throws XmlPullParserException, IOException {

    }
}
