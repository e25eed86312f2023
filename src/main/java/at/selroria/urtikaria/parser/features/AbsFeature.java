/*
 * Base type for the tag handlers in this package: each subclass reacts to an element's start and
 * end by editing the text builder in State, or by appending finished blocks to the content list.
 * The string constants hold the element names these handlers deal with. Each instance keeps the
 * Context that subclasses pass to the content blocks they create.
 */
package at.selroria.urtikaria.parser.features;

import android.content.Context;

import at.selroria.urtikaria.parser.State;
import at.selroria.urtikaria.parser.content.AbsArticleContent;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

abstract public class AbsFeature {

    public static String TAG_IMG = "img";
    public static String TAG_A = "a";
    public static String TAG_IFRAME = "iframe";

    public static String TAG_SPAN = "span";

    public static String TAG_H1 = "h1";
    public static String TAG_H2 = "h2";
    public static String TAG_H3 = "h3";
    public static String TAG_H4 = "h4";
    public static String TAG_H5 = "h5";
    public static String TAG_H6 = "h6";

    public static String TAG_UL = "ul";
    public static String TAG_OL = "ol";
    public static String TAG_LI = "li";

    public static String TAG_P = "p";

    public static String TAG_BR = "br";

    public static String TAG_EM = "em";
    public static String TAG_I = "i";

    public static String TAG_STRONG = "strong";
    public static String TAG_B = "b";

    public static String TAG_SUP = "sup";

    public static String TAG_SUB = "sub";

    public static String TAG_SCRIPT = "script";

    public static String TAG_LT = "lt";

    protected Context context;

    /**
     * Created empty by the constructor, so a subclass never sees it as null.
     */
    protected HashMap<String, AbsFeature> features;

    public AbsFeature(Context context) {
        this.context = context;
        features = new HashMap<String, AbsFeature>();
    }

    /**
     * Called for an element's start tag; subclasses read attributes from xpp here, and the markers
     * they leave in state.text are what their handleEnd later looks for.
     */
    public abstract void handleStart(XmlPullParser xpp, List<AbsArticleContent> content, State state) throws XmlPullParserException, IOException;

    public abstract void handleEnd(XmlPullParser xpp, List<AbsArticleContent> content, State state) throws XmlPullParserException, IOException;
}
