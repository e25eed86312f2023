/*
 * Turns inline style attributes into text spans. At an element's start, each known style key found
 * in the style attribute becomes a zero-length marker at the end of state.text, and the keys are
 * pushed as one list onto a stack. At the element's end that list is popped, and each marker is
 * replaced by a real span covering the text appended in between. Starts and ends must therefore
 * arrive in properly nested order.
 */
package at.selroria.urtikaria.parser.features;

import android.content.Context;
import android.text.Spannable;

import at.selroria.urtikaria.parser.State;
import at.selroria.urtikaria.parser.content.AbsArticleContent;
import at.selroria.urtikaria.parser.marker.AbsAdvancedTextMarker;
import at.selroria.urtikaria.parser.marker.AbsMarker;
import at.selroria.urtikaria.parser.marker.AbsTextMarker;
import at.selroria.urtikaria.parser.marker.Strikethrough;
import at.selroria.urtikaria.parser.marker.Underline;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AdvancedTextFeature extends AbsFeature {

    private static final String TAG = AdvancedTextFeature.class.getSimpleName();

    private HashMap<String, AbsAdvancedTextMarker> markers = new HashMap<String, AbsAdvancedTextMarker>();
    private Stack<List<String>> depth;

    public AdvancedTextFeature(Context context) {
        super(context);
        markers.put(Underline.STYLE, new Underline());
        markers.put(Strikethrough.STYLE, new Strikethrough());

        depth = new Stack<List<String>>();
    }

    @Override
    public void handleStart(XmlPullParser xpp, List<AbsArticleContent> list, State state) throws XmlPullParserException, IOException {
        // A list is pushed even when it is empty, so an unstyled element still pops its own entry
        // and does not close an outer element's markers.
        List<String> marks = new ArrayList<String>();

        // Check the current tag for a style attribute
        String style = xpp.getAttributeValue(null, "style");
        if (style != null) {
            int len = state.text.length();

            // Attach all relevant markers on to the text builder
            for (String key : markers.keySet()) {
                // Plain substring match: a style naming both registered keys gets two markers, one
                // per key.
                if (style.contains(key)) {
                    AbsMarker mark = markers.get(key).newInstance();
                    // SPAN_MARK_MARK keeps this zero-length span at its offset while later text is
                    // appended after it, so its start records where the element began.
                    state.text.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK);
                    marks.add(key);
                }
            }
        }

        // Push the current list of active marks to the stack
        depth.push(marks);
    }

    @Override
    public void handleEnd(XmlPullParser xpp, List<AbsArticleContent> list, State state) throws XmlPullParserException, IOException {
        if (!depth.empty()) {
            // Get the active marks
            List<String> marks = depth.pop();

            int len = state.text.length();

            for (String key : marks) {
                // Find the mark
                AbsTextMarker mark = (AbsTextMarker)AbsMarker.getLast(state.text, markers.get(key).getClass());

                int where = state.text.getSpanStart(mark);

                state.text.removeSpan(mark);
                // A styled element with no text leaves where equal to len; the marker is then only
                // removed and no empty span is added.
                if (where != len) {
                    state.text.setSpan(mark.newSpan(), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

}
