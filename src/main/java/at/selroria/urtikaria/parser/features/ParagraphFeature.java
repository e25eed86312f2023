/*
 * Splits text into paragraph blocks. The start tag flushes whatever text is pending, closing open
 * text markers as spans up to its end, and adds it as an ArticleText without padding. It then
 * starts an empty builder. The end tag adds the paragraph's text as a padded ArticleText and
 * resets the builder.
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
import at.selroria.urtikaria.parser.content.ArticleText;
import at.selroria.urtikaria.parser.marker.AbsMarker;
import at.selroria.urtikaria.parser.marker.AbsTextMarker;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParagraphFeature extends AbsFeature {

    private static final String TAG = ParagraphFeature.class.getSimpleName();

    public ParagraphFeature(Context context) {
        super(context);
    }

    @Override
    public void handleStart(XmlPullParser xpp, List<AbsArticleContent> list, State state) throws XmlPullParserException, IOException {
        // We do not nest paragraphs, therefore we close all ongoing paragraph
        if (state.text != null) {
            AbsMarker[] markers = state.text.getSpans(0, state.text.length(), AbsMarker.class);
            int len = state.text.length();

            for (int i =  markers.length - 1; i >= 0; i--) {
                AbsMarker mark = markers[i];

                int where = state.text.getSpanStart(mark);
                state.text.removeSpan(mark);
                // Open text markers become spans ending at the flush point, and every marker is
                // dropped afterwards, so no formatting carries into the new paragraph.
                if (mark instanceof AbsTextMarker) {
                    AbsTextMarker textMark = (AbsTextMarker) mark;
                    if (where != len) {
                        state.text.setSpan(textMark.newSpan(), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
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
    }

    @Override
    public void handleEnd(XmlPullParser xpp, List<AbsArticleContent> list, State state) throws XmlPullParserException, IOException {

        // An empty paragraph adds no block and leaves the builder as it is.
        if (state.text.length() > 0) {
            ArticleText articleText = new ArticleText(context);
            // Padding is left off for the first block and for a block right after a heading, so a
            // heading sits directly above its text.
            if (!list.isEmpty() && !(list.get(list.size() - 1) instanceof ArticleHeader)) {
                articleText.setPadding(0, (int) context.getResources().getDimension(R.dimen.paragraph_top), 0, 0);

            }
            articleText.setText(state.text);
            list.add(articleText);

            state.text = new SpannableStringBuilder();
        } else {
            Log.i(TAG, "empty paragraph");
        }
    }
}
