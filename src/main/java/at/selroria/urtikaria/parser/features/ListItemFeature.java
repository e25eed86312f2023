/*
 * Marks the start of a list item in the current text. It makes sure the item begins on a new line
 * and places a zero-length ListItem marker there, which OrderedListFeature later turns into a
 * numbered span. The end tag adds nothing.
 */
package at.selroria.urtikaria.parser.features;

import android.content.Context;
import android.text.Spannable;

import at.selroria.urtikaria.parser.State;
import at.selroria.urtikaria.parser.content.AbsArticleContent;
import at.selroria.urtikaria.parser.marker.ListItem;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ListItemFeature extends AbsFeature {

    private static final String TAG = ListItemFeature.class.getSimpleName();

    private ListItem marker = new ListItem();

    public ListItemFeature(Context context) {
        super(context);
    }

    @Override
    public void handleStart(XmlPullParser xpp, List<AbsArticleContent> content, State state) throws XmlPullParserException, IOException {
        int len = state.text.length();
        // No newline is added to an empty builder or to one that already ends in a newline, so
        // consecutive items do not leave blank lines.
        if ((len > 0) && (state.text.charAt(len - 1) != '\n')) {
            state.text.append("\n");
            len = state.text.length();
        }

        state.text.setSpan(marker.newInstance(), len, len, Spannable.SPAN_MARK_MARK);
    }

    @Override
    public void handleEnd(XmlPullParser xpp, List<AbsArticleContent> content, State state) throws XmlPullParserException, IOException {

    }
}
