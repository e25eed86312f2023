/*
 * Handles line breaks: the start tag appends a newline to the current text, and the end tag does
 * nothing because the element has no content.
 */
package at.selroria.urtikaria.parser.features;

import android.content.Context;

import at.selroria.urtikaria.parser.State;
import at.selroria.urtikaria.parser.content.AbsArticleContent;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BreakFeature extends AbsFeature {

    private static final String TAG = BreakFeature.class.getSimpleName();

    public BreakFeature(Context context) {
        super(context);
    }

    @Override
    public void handleStart(XmlPullParser xpp, List<AbsArticleContent> content, State state) throws XmlPullParserException, IOException {
        // Requires state.text to be non-null; unlike the paragraph handlers, this one never
        // creates a builder.
        state.text.append("\n");
    }

    @Override
    public void handleEnd(XmlPullParser xpp, List<AbsArticleContent> content, State state) throws XmlPullParserException, IOException {

    }
}
