/*
 * Emits headings as separate blocks. The start tag flushes the current paragraph, turning each
 * open text marker into a span up to its end and adding the text as an ArticleText. It then starts
 * a new builder holding one fresh marker of the configured kind at offset 0. The end tag converts
 * that marker into a span over the heading text and adds the builder as an ArticleHeader.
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

public class HeaderFeature extends AbsFeature {

    private static final String TAG = HeaderFeature.class.getSimpleName();

    /**
     * Template from the constructor; handleStart places the object its newInstance returns, and
     * handleEnd applies the object its newSpan returns.
     */
    private AbsTextMarker marker;

    public HeaderFeature(Context context, AbsTextMarker marker) {
        super(context);
        this.marker = marker;
    }

    @Override
    public void handleStart(XmlPullParser xpp, List<AbsArticleContent> list, State state) throws XmlPullParserException, IOException {
        // We do not nest headers, therefore we close all ongoing paragraph
        if (state.text != null) {
            AbsMarker[] markers = state.text.getSpans(0, state.text.length(), AbsMarker.class);
            int len = state.text.length();

            for (int i =  markers.length - 1; i >= 0; i--) {
                AbsMarker mark = markers[i];

                int where = state.text.getSpanStart(mark);
                state.text.removeSpan(mark);
                // Non-text markers are only removed, and no removed marker is restored, so
                // formatting open before the heading does not carry into it or past it.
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

        AbsMarker mark = marker.newInstance();
        int len = state.text.length();
        state.text.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK);
    }

    @Override
    public void handleEnd(XmlPullParser xpp, List<AbsArticleContent> list, State state) throws XmlPullParserException, IOException {

        // An empty heading is only logged; its placeholder stays in state.text and no block is
        // added.
        if (state.text.length() > 0) {
            int len = state.text.length();
            AbsTextMarker mark = (AbsTextMarker) AbsMarker.getLast(state.text, marker.getClass());
            int where = state.text.getSpanStart(mark);

            state.text.removeSpan(mark);
            if (where != len) {
                state.text.setSpan(marker.newSpan(), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            ArticleHeader articleHeader = new ArticleHeader(context);
            // The top padding is skipped when the heading is the first block in the list.
            if (!list.isEmpty()) {
                articleHeader.setPadding(0, (int) context.getResources().getDimension(R.dimen.paragraph_top), 0, 0);

            }
            articleHeader.setText(state.text);
            list.add(articleHeader);

            state.text = new SpannableStringBuilder();

        } else {
            Log.i(TAG, "empty header");
        }
    }
}
