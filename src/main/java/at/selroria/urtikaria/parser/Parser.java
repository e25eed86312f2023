/*
 * Turns an XML-formed article string into a list of view-building content objects, or into one
 * LinearLayout holding their views. parseToList pull-parses the string and hands each start and
 * end tag whose name is a key of features to that feature's handleStart or handleEnd, together
 * with the shared output list and State. Text between tags is appended to State's span builder for
 * those features to use. Tags with no feature are logged and skipped, but text inside them is
 * still collected. list and state are replaced at the start of every parse, so one instance runs
 * one parse at a time.
 */
package at.selroria.urtikaria.parser;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.parser.content.AbsArticleContent;
import at.selroria.urtikaria.parser.features.AbsFeature;
import at.selroria.urtikaria.parser.features.AdvancedTextFeature;
import at.selroria.urtikaria.parser.features.AnchorFeature;
import at.selroria.urtikaria.parser.features.BreakFeature;
import at.selroria.urtikaria.parser.features.HeaderFeature;
import at.selroria.urtikaria.parser.features.ImageFeature;
import at.selroria.urtikaria.parser.features.ListItemFeature;
import at.selroria.urtikaria.parser.features.LtWorkaround;
import at.selroria.urtikaria.parser.features.OrderedListFeature;
import at.selroria.urtikaria.parser.features.ParagraphFeature;
import at.selroria.urtikaria.parser.features.ScriptFeature;
import at.selroria.urtikaria.parser.features.TextFeature;
import at.selroria.urtikaria.parser.features.UnorderedListFeature;
import at.selroria.urtikaria.parser.marker.Emphasis;
import at.selroria.urtikaria.parser.marker.Header;
import at.selroria.urtikaria.parser.marker.Strong;
import at.selroria.urtikaria.parser.marker.Sub;
import at.selroria.urtikaria.parser.marker.Sup;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Parser {
    private static final String TAG = Parser.class.getSimpleName();

    private List<AbsArticleContent> list;
    private State state;
    /**
     * Maps a tag name to its handler. The same handler objects serve every parse, and some tags
     * share behaviour, such as em and i both styling with an Emphasis marker.
     */
    private HashMap<String, AbsFeature> features;
    private Context context;

    /**
     * Creates configured parser instance.
     *
     * @param context
     */
    public Parser(Context context) {
        this.context = context;

        // does not change over a lifetime of one parser
        features = new HashMap<>();
        features.put(AbsFeature.TAG_P, new ParagraphFeature(context));
        features.put(AbsFeature.TAG_H1, new HeaderFeature(context, new Header(Header.H1)));
        features.put(AbsFeature.TAG_H2, new HeaderFeature(context, new Header(Header.H2)));
        features.put(AbsFeature.TAG_H3, new HeaderFeature(context, new Header(Header.H3)));
        features.put(AbsFeature.TAG_H4, new HeaderFeature(context, new Header(Header.H4)));
        features.put(AbsFeature.TAG_H5, new HeaderFeature(context, new Header(Header.H5)));
        features.put(AbsFeature.TAG_H6, new HeaderFeature(context, new Header(Header.H6)));
        features.put(AbsFeature.TAG_EM, new TextFeature(context, new Emphasis()));
        features.put(AbsFeature.TAG_STRONG, new TextFeature(context, new Strong()));
        features.put(AbsFeature.TAG_I, new TextFeature(context, new Emphasis()));
        features.put(AbsFeature.TAG_B, new TextFeature(context, new Strong()));
        features.put(AbsFeature.TAG_SUP, new TextFeature(context, new Sup()));
        features.put(AbsFeature.TAG_SUB, new TextFeature(context, new Sub()));
        features.put(AbsFeature.TAG_SPAN, new AdvancedTextFeature(context));
        features.put(AbsFeature.TAG_IMG, new ImageFeature(context));
        features.put(AbsFeature.TAG_BR, new BreakFeature(context));
        features.put(AbsFeature.TAG_OL, new OrderedListFeature(context));
        features.put(AbsFeature.TAG_UL, new UnorderedListFeature(context));
        features.put(AbsFeature.TAG_LI, new ListItemFeature(context));
        features.put(AbsFeature.TAG_SCRIPT, new ScriptFeature(context));
        features.put(AbsFeature.TAG_A, new AnchorFeature(context));
        features.put(AbsFeature.TAG_LT, new LtWorkaround(context));
    }

    /**
     * Parse a string to single view components.
     *
     * @param content the content to parse
     * @return List of {@link AbsArticleContent} instances for view components
     * @throws XmlPullParserException
     * @throws IOException
     */
    public List<AbsArticleContent> parseToList(String content)
            throws XmlPullParserException, IOException {
        list = new ArrayList<>();
        state = new State();
        // Namespace awareness is off, so a prefixed tag reaches the lookup under its full name,
        // colon included.
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(false);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(content));

        // next() reports only start and end tags, text and end of document, so comments and
        // processing instructions never reach this loop. Malformed input makes it throw
        // XmlPullParserException, and the partly filled list is not returned.
        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_DOCUMENT) {
                Log.i(TAG, "start document");
            } else if (eventType == XmlPullParser.START_TAG) {
                // Lookup is an exact, case-sensitive match on the raw tag name against the feature
                // keys.
                if (features.containsKey(xpp.getName())) {
                    Log.i(TAG, "start tag " + xpp.getName());
                    AbsFeature feature = features.get(xpp.getName());
                    feature.handleStart(xpp, list, state);
                } else {
                    Log.w(TAG, "skip start tag " + xpp.getName());
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // End tags use the same lookup, so in well-formed input a feature sees the close
                // of every tag whose open it handled.
                if (features.containsKey(xpp.getName())) {
                    Log.i(TAG, "end tag " + xpp.getName());
                    AbsFeature feature = features.get(xpp.getName());
                    feature.handleEnd(xpp, list, state);
                } else {
                    Log.w(TAG, "skip end tag " + xpp.getName());
                }
            } else if (eventType == XmlPullParser.TEXT) {
                Log.i(TAG, "handle text");
                handleText(xpp);
            }
            eventType = xpp.next();
        }

        // Content objects appear in the order the features added them.
        return list;
    }

    /**
     * Adds plain text to the current parser state.
     *
     * @param xpp parser wrapper
     */
    private void handleText(XmlPullParser xpp) {
        // Appends every text event unchanged, including whitespace between tags; standard
        // character entities arrive already replaced by their characters.
        state.text.append(xpp.getText());
    }

    /**
     * Same as {@link Parser#parseToList} but directly builds
     * a layout with all child view objects.
     *
     * @param content the content to parse
     * @return layout with view components
     * @throws XmlPullParserException
     * @throws IOException
     */
    public LinearLayout parseToLayout(String content)
            throws XmlPullParserException, IOException {
        // Parses first, so a parse error is thrown before any view is inflated.
        List<AbsArticleContent> views = parseToList(content);
        // Inflated with no parent, so the holder's own layout parameters from XML are not applied;
        // the cast requires the holder layout's root to be a LinearLayout.
        LinearLayout article = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.article_holder, null);
        // Children are added in list order, one per content object, each built now by its getView.
        for (AbsArticleContent v : views)
            article.addView(v.getView());
        return article;
    }
}
