/*
 * Each start tag handled here appends a literal '<' character to the current text; attributes are
 * ignored and the end tag adds nothing.
 */
package at.selroria.urtikaria.parser.features;

import android.content.Context;

import at.selroria.urtikaria.parser.State;
import at.selroria.urtikaria.parser.content.AbsArticleContent;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LtWorkaround extends AbsFeature {

    private static final String TAG = LtWorkaround.class.getSimpleName();

    public LtWorkaround(Context context) {
        super(context);
    }

    @Override
    public void handleStart(XmlPullParser xpp, List<AbsArticleContent> content, State state) throws XmlPullParserException, IOException {
        // Requires state.text to be non-null, since no builder is created here.
        state.text.append("<");
    }

    @Override
    public void handleEnd(XmlPullParser xpp, List<AbsArticleContent> content, State state) throws XmlPullParserException, IOException {

    }
}
