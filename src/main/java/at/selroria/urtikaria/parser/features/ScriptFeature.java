/*
 * Keeps script content out of the article. The start tag saves the current builder on a stack and
 * redirects text into a fresh one. The end tag restores the saved builder, so whatever was
 * collected in between is discarded.
 */
package at.selroria.urtikaria.parser.features;

import android.content.Context;
import android.text.SpannableStringBuilder;

import at.selroria.urtikaria.parser.State;
import at.selroria.urtikaria.parser.content.AbsArticleContent;

import java.io.IOException;
import java.util.List;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ScriptFeature extends AbsFeature {

    public Stack<SpannableStringBuilder> stack = new Stack<SpannableStringBuilder>();

    public ScriptFeature(Context context) {
        super(context);
    }

    @Override
    public void handleStart(XmlPullParser xpp, List<AbsArticleContent> content, State state) throws XmlPullParserException, IOException {
        // A null builder is not saved, so with an empty stack the end tag keeps the builder that
        // holds the script text.
        if (state.text != null) {
            stack.push(state.text);
        }
        state.text = new SpannableStringBuilder();
    }

    @Override
    public void handleEnd(XmlPullParser xpp, List<AbsArticleContent> content, State state) throws XmlPullParserException, IOException {
        if (!stack.isEmpty()) {
            state.text = stack.pop();
        }
    }
}
