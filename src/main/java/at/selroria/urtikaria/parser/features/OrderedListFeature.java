/*
 * Builds numbered lists. The start tag drops an OrderedList marker at the end of state.text, and
 * ListItemFeature marks each item inside it. At the end tag, leading and trailing newlines are
 * trimmed, and each ListItem marker between the list marker and the end becomes an OrderedListSpan
 * labelled with its number and postfix. The whole builder is then emitted as one ArticleText and a
 * new one is started.
 */
package at.selroria.urtikaria.parser.features;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;

import at.selroria.urtikaria.parser.OrderedListSpan;
import at.selroria.urtikaria.parser.State;
import at.selroria.urtikaria.parser.content.AbsArticleContent;
import at.selroria.urtikaria.parser.content.ArticleText;
import at.selroria.urtikaria.parser.marker.AbsMarker;
import at.selroria.urtikaria.parser.marker.ListItem;
import at.selroria.urtikaria.parser.marker.OrderedList;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OrderedListFeature extends AbsFeature {

    private static final String TAG = OrderedListFeature.class.getSimpleName();

    /**
     * Holds the numbering start and postfix; the default constructor leaves both to OrderedList.
     */
    private OrderedList marker;

    public OrderedListFeature(Context context) {
        super(context);
        marker = new OrderedList();
    }

    public OrderedListFeature(Context context, int start, String postfix) {
        super(context);
        marker = new OrderedList(start, postfix);
    }

    @Override
    public void handleStart(XmlPullParser xpp, List<AbsArticleContent> content, State state) throws XmlPullParserException, IOException {
        // Mark the start of the list in the state string builder
        int len = state.text.length();
        state.text.setSpan(marker.newInstance(), len, len, Spannable.SPAN_MARK_MARK);
    }

    @Override
    public void handleEnd(XmlPullParser xpp, List<AbsArticleContent> content, State state) throws XmlPullParserException, IOException {
        // Trimming runs before any offsets are read, so from, to and the item starts below all
        // refer to the trimmed text.
        while ((state.text.length() > 0) && (state.text.charAt(0) == '\n')) {
            state.text.delete(0, 1);
        }

        while ((state.text.length() > 0) && (state.text.charAt(state.text.length() - 1) == '\n')) {
            state.text.delete(state.text.length() - 1, state.text.length());
        }

        if (state.text.length() > 0) {
            int to = state.text.length();
            AbsMarker mark = AbsMarker.getLast(state.text, marker.getClass());
            int from = state.text.getSpanStart(mark);

            state.text.removeSpan(mark);

            if (from != to) {
                ListItem[] objs = state.text.getSpans(from, to, ListItem.class);
                if (objs.length > 0) {
                    int start, end;
                    String label;
                    ListItem li;

                    // Widest label, passed to every span; e.g. start 1, postfix "." and 12 items
                    // give "12.", while the first item's label is "1.".
                    String maxLengthLabel = Integer.toString(marker.getStart() + objs.length - 1) + marker.getPostfix();

                    // Each item's span runs from its own marker to the next item's marker,
                    // labelled start + i; e.g. markers at 0, 6 and 14 in 20 characters give spans
                    // 0-6, 6-14 and, after the loop, 14-20.
                    for (int i=0; i<objs.length-1; i++) {
                        li = objs[i];
                        start = state.text.getSpanStart(li);
                        state.text.removeSpan(li);
                        end = state.text.getSpanStart(objs[i+1]);

                        label = Integer.toString(marker.getStart() + i) + marker.getPostfix();
                        state.text.setSpan(new OrderedListSpan(label, maxLengthLabel), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    li = objs[objs.length-1];
                    start = state.text.getSpanStart(li);
                    state.text.removeSpan(li);
                    end = state.text.length();

                    label = Integer.toString(marker.getStart() + objs.length - 1) + marker.getPostfix();
                    state.text.setSpan(new OrderedListSpan(label, maxLengthLabel), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The whole builder, including any text before the list marker, becomes this
                    // block.
                    ArticleText articleText = new ArticleText(context);
                    articleText.setText(state.text);
                    content.add(articleText);

                    state.text = new SpannableStringBuilder();
                } else {
                    // With no items the list marker is already removed, but the text stays in
                    // state.text without being emitted.
                    Log.w(TAG, "empty list items");
                }
            } else {
                Log.w(TAG, "empty list");
            }
        } else {
            Log.w(TAG, "empty text: " + state.text);
        }
    }
}
