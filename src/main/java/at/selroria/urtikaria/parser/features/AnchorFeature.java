/*
 * Splits the text flow around links. A start tag with a non-blank href ends the current paragraph
 * as an ArticleText, sets its open markers aside and starts a new builder. The matching end turns
 * the collected link text into an ArticleAnchor and puts the set-aside markers back at offset 0 of
 * the builder. The pending anchor and the marker stack are instance fields, so only one link is
 * held open at a time.
 */
package at.selroria.urtikaria.parser.features;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import at.selroria.urtikaria.parser.State;
import at.selroria.urtikaria.parser.content.AbsArticleContent;
import at.selroria.urtikaria.parser.content.ArticleAnchor;
import at.selroria.urtikaria.parser.content.ArticleText;
import at.selroria.urtikaria.parser.marker.AbsMarker;
import at.selroria.urtikaria.parser.marker.AbsTextMarker;

import java.io.IOException;
import java.util.List;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AnchorFeature extends AbsFeature {

    private static String ATTR_TYPE_HREF = "href";

    /**
     * Holds the markers removed at the start of the link; handleEnd restores them into the fresh
     * builder so inline formatting resumes after it.
     */
    private Stack<AbsMarker> stack = null;

    private ArticleAnchor anchor = null;

    public AnchorFeature(Context context) {
        super(context);
    }

    @Override
    public void handleStart(XmlPullParser xpp, List<AbsArticleContent> list, State state) throws XmlPullParserException, IOException {
        String href = xpp.getAttributeValue(null, ATTR_TYPE_HREF);
        // An a element without a usable href leaves anchor null, so its end tag does nothing.
        if ((href == null) || (href.trim().isEmpty())) {
            return;
        }

        stack = new Stack<AbsMarker>();

        // We do not nest anchors, therefore we close all ongoing paragraph
        if (state.text != null) {
            AbsMarker[] markers = state.text.getSpans(0, state.text.length(), AbsMarker.class);
            int len = state.text.length();

            // Walking the array backwards and pushing means handleEnd pops the markers in array
            // order, e.g. [A, B] pushes B then A and pops A then B.
            for (int i = markers.length - 1; i >= 0; i--) {
                AbsMarker mark = markers[i];

                int where = state.text.getSpanStart(mark);
                state.text.removeSpan(mark);
                if (mark instanceof AbsTextMarker) {
                    AbsTextMarker textMark = (AbsTextMarker) mark;
                    if (where != len) {
                        state.text.setSpan(textMark.newSpan(), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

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

        // initialize the anchor
        anchor = new ArticleAnchor(context);
        anchor.setReference(href.trim());
    }

    @Override
    public void handleEnd(XmlPullParser xpp, List<AbsArticleContent> list, State state) throws XmlPullParserException, IOException {
        if (anchor == null) {
            return;
        }

        if ((state.text != null) && (state.text.length() > 0)) {
            // Only the plain string is kept as detail; any spans inside the link text are dropped.
            anchor.setDetail(state.text.toString());
            state.text = new SpannableStringBuilder();
        }

        list.add(anchor);

        anchor = null;

        while ((stack != null) && !stack.empty()) {
            AbsMarker mark = stack.pop();
            state.text.setSpan(mark, 0, 0, Spannable.SPAN_MARK_MARK);
        }
    }
}
