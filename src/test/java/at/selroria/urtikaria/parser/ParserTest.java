/*
 * Robolectric tests of `Parser`, which turns markup into a list of article blocks (headers, texts,
 * images, anchors) or a `LinearLayout` of their views. Each test parses a snippet and checks block
 * kinds and texts through `blocks()`, spans inside a text through `covered()`, and list bullets
 * and numbers through `drawMargins()`, which records what the leading margin spans draw. `setUp`
 * builds a new `Parser` from an `InfoActivity` before each test.
 */
package at.selroria.urtikaria.parser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.xmlpull.v1.XmlPullParserException;

import java.util.ArrayList;
import java.util.List;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.activities.InfoActivity;
import at.selroria.urtikaria.parser.content.AbsArticleContent;
import at.selroria.urtikaria.parser.content.ArticleAnchor;
import at.selroria.urtikaria.parser.content.ArticleHeader;
import at.selroria.urtikaria.parser.content.ArticleImage;
import at.selroria.urtikaria.parser.content.ArticleText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    private Parser parser;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        parser = new Parser(activity);
    }

    /** The blocks as "Kind:text", in order. */
    private static String blocks(List<AbsArticleContent> list) {
        List<String> out = new ArrayList<>();
        for (AbsArticleContent c : list) {
            View v = c.getView();
            // A block whose view is not a `TextView` has its `R.id.title` child read instead. When
            // there is none, as with the images here, nothing follows the colon.
            TextView t = v instanceof TextView ? (TextView) v : (TextView) v.findViewById(R.id.title);
            out.add(c.getClass().getSimpleName() + ":" + (t != null ? t.getText() : ""));
        }
        return String.join(" | ", out);
    }

    private static Spanned text(AbsArticleContent c) {
        // This is only valid for blocks whose view is a `TextView`, meaning text and header
        // blocks.
        return (Spanned) ((TextView) c.getView()).getText();
    }

    /** The text each span of that kind covers, a StyleSpan's style after it. */
    private static String covered(Spanned s, Class<?> kind) {
        List<String> out = new ArrayList<>();
        for (Object span : s.getSpans(0, s.length(), kind)) {
            String part = s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString();
            // A `StyleSpan`'s style is the `Typeface` constant, so ":1" means bold and ":2"
            // italic. For example, "b:2" is the italic from `<em>`.
            out.add(span instanceof StyleSpan ? part + ":" + ((StyleSpan) span).getStyle() : part);
        }
        return String.join(" ", out);
    }

    @Test
    public void headersAndTextSpans() throws Exception {
        List<AbsArticleContent> list = parser.parseToList("<div><h1>Big</h1><h6>Small</h6><p>a <em>b</em> "
                + "<i>c</i> <strong>d</strong> <b>e<b>f</b></b> x<sup>2</sup> y<sub>1</sub> "
                + "<span style=\"text-decoration: underline\">u</span> "
                + "<span style=\"text-decoration: line-through\">s</span> <span>p</span><br/>next</p></div>");
        // h1 and h6 each become a header block, and the whole `<p>` becomes one text block with
        // `<br/>` turned into a newline.
        assertEquals("ArticleHeader:Big | ArticleHeader:Small | ArticleText:a b c d ef x2 y1 u s p\nnext",
                blocks(list));
        // h1 gets a relative size of 1.25 and h6 gets 1.0, each covering the whole header text.
        assertEquals(1.25f, text(list.get(0)).getSpans(0, 3, RelativeSizeSpan.class)[0].getSizeChange(), 0);
        assertEquals("Small", covered(text(list.get(1)), RelativeSizeSpan.class));
        assertEquals(1.0f, text(list.get(1)).getSpans(0, 5, RelativeSizeSpan.class)[0].getSizeChange(), 0);
        // space above a header that follows a block, none between a header and its text
        assertEquals(0, list.get(0).getView().getPaddingTop());
        assertEquals(8, list.get(1).getView().getPaddingTop());
        assertEquals(0, list.get(2).getView().getPaddingTop());
        Spanned p = text(list.get(2));
        // em and i give italic while strong and b give bold. The nested `<b>e<b>f</b></b>` yields
        // two bold spans, one over "f" and one over "ef".
        assertEquals("b:2 c:2 d:1 f:1 ef:1", covered(p, StyleSpan.class));
        assertEquals("2", covered(p, SuperscriptSpan.class));
        assertEquals("1", covered(p, SubscriptSpan.class));
        assertEquals("u", covered(p, UnderlineSpan.class));
        assertEquals("s", covered(p, StrikethroughSpan.class));
    }

    @Test
    public void listsGetBulletsAndNumbersOnFirstLines() throws Exception {
        List<AbsArticleContent> list = parser.parseToList(
                "<div><ul><li>one</li><li>two <b>2</b></li></ul><ol><li>a</li><li>b</li><li>c</li></ol></div>");
        // Each list becomes one text block, with its items joined by newlines.
        assertEquals("ArticleText:one\ntwo 2 | ArticleText:a\nb\nc", blocks(list));
        Spanned ul = text(list.get(0));
        // There is one span per item, joined here by spaces. The first span covers "one\n",
        // newline included, and the second covers "two 2".
        assertEquals("one\n two 2", covered(ul, UnorderedListSpan.class));
        assertEquals("2:1", covered(ul, StyleSpan.class));
        assertEquals(2 * 3 + 10, ul.getSpans(0, 1, UnorderedListSpan.class)[0].getLeadingMargin(true));
        assertEquals("a\n b\n c", covered(text(list.get(1)), OrderedListSpan.class));
        // Each bullet draws a circle of radius 3 only on its first line, so two items give "o3
        // o3". Ordered items draw "1.", "2." and "3." once each, never on the later line.
        assertEquals("o3 o3", drawMargins(ul));
        assertEquals("1. 2. 3.", drawMargins(text(list.get(1))));
    }

    /** Lines are broken and measured with real fonts here; 320 px is 320dp at this density. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void numberedLinesThatNearlyFillTheWidthStayInside() throws Exception {
        // The first item's 200 "a " words wrap over many lines, and the nine "b" items bring the
        // total to ten items, so the widest label is "10.".
        String items = "<li>" + "a ".repeat(200) + "</li>" + "<li>b</li>".repeat(9);
        TextView view = (TextView) parser.parseToList("<div><ol>" + items + "</ol></div>").get(0).getView();
        // The width is exactly 320. A height spec of 0 is `UNSPECIFIED`, so the text takes the
        // height it needs.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), 0);
        view.layout(0, 0, 320, view.getMeasuredHeight());
        // Drawing onto a real bitmap makes the margin spans run with native fonts before each
        // line's extent is checked.
        view.draw(new Canvas(Bitmap.createBitmap(320, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
        Layout layout = view.getLayout();
        assertTrue(layout.getLineCount() > 10);
        for (int line = 0; line < layout.getLineCount(); line++) {
            // the indent with the label "10." and the line's text
            assertTrue(layout.getLineMax(line) <= layout.getWidth());
        }
    }

    /** Draws each leading margin span on its first line and on a later one. */
    private static String drawMargins(Spanned text) {
        final List<String> drawn = new ArrayList<>();
        // The `Canvas` records drawn text and circle radii, truncated to int, instead of painting.
        Canvas canvas = new Canvas() {
            @Override
            public void drawText(String t, float x, float y, Paint paint) {
                drawn.add(t);
            }

            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                drawn.add("o" + (int) radius);
            }
        };
        for (LeadingMarginSpan span : text.getSpans(0, text.length(), LeadingMarginSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // The first call is made as the span's first line, at top 0, baseline 15 and bottom
            // 20. The second is a later line below it, at 20, 35 and 40, starting one character
            // into the span.
            span.drawLeadingMargin(canvas, new Paint(), 0, 1, 0, 15, 20, text, start, end, true, null);
            span.drawLeadingMargin(canvas, new Paint(), 0, 1, 20, 35, 40, text, start + 1, end, false, null);
        }
        return String.join(" ", drawn);
    }

    @Test
    public void imagesSplitTextKeepStyleAndHideWhatDoesNotLoad() throws Exception {
        List<AbsArticleContent> list = parser.parseToList("<div><p>x <b>y<img alt=\"no src\"/>"
                + "<img src=\"content://urticaria/img/wheal.png\" alt=\"A wheal\"/>z</b></p>"
                + "<img src=\"content://urticaria/img/missing.png\"/><img src=\"http://example.org/a.png\"/></div>");
        // The `<img>` without src yields no block. The loadable image splits the bold text into
        // "y" and "z", each keeping its bold span. The missing content image and the http image
        // still become blocks but are hidden.
        assertEquals("ArticleText:x y | ArticleImage: | ArticleText:z | ArticleImage: | ArticleImage:", blocks(list));
        assertEquals("y:1", covered(text(list.get(0)), StyleSpan.class));
        assertEquals("z:1", covered(text(list.get(2)), StyleSpan.class));
        ImageView image = (ImageView) list.get(1).getView();
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
        // The image's alt text becomes its content description.
        assertEquals("A wheal", image.getContentDescription());
        assertEquals(View.GONE, list.get(3).getView().getVisibility());
        assertEquals(View.GONE, list.get(4).getView().getVisibility());
    }

    @Test
    public void anchorsSplitTextAndOnlyKnownLinksShow() throws Exception {
        List<AbsArticleContent> list = parser.parseToList("<div><p>Call <i>us <a href=\" tel://123 \">now</a> or</i>"
                + " later</p><a>no link</a> <a href=\" \">blank</a><a href=\"ftp://x.org\">ftp</a></div>");
        // The tel anchor, spaces around its href included, becomes a visible anchor block that
        // splits the italic text into "us" and "or". Anchors without an href or with a blank one
        // stay as plain text and merge into "no link blank", and the ftp anchor becomes a hidden
        // anchor block.
        assertEquals("ArticleText:Call us | ArticleAnchor:now | ArticleText:or later | ArticleText:no link blank"
                + " | ArticleAnchor:ftp", blocks(list));
        assertEquals("us:2", covered(text(list.get(0)), StyleSpan.class));
        assertEquals("or:2", covered(text(list.get(2)), StyleSpan.class));
        assertEquals(View.VISIBLE, list.get(1).getView().getVisibility());
        assertEquals(View.GONE, list.get(4).getView().getVisibility());
    }

    @Test
    public void unknownTagsKeepTextAndScriptIsLeftOut() throws Exception {
        List<AbsArticleContent> list = parser.parseToList(
                "<article><p>Kept <u>text</u> <lt/> 7</p><script>var x = 1;</script><p>after</p></article>");
        // The text of unknown tags is kept, `<lt/>` turns into "<", and the script's content is
        // left out.
        assertEquals("ArticleText:Kept text < 7 | ArticleText:after", blocks(list));
    }

    @Test
    public void malformedInputThrowsAndLayoutHoldsTheSameViews() throws Exception {
        try {
            // An unclosed `<p>` inside a closed `<div>` throws.
            parser.parseToList("<div><p>open</div>");
            fail();
        } catch (XmlPullParserException expected) {
        }
        // cut off: the blocks closed before the end
        assertEquals("ArticleText:done", blocks(parser.parseToList("<div><p>done</p><p>cut")));
        // `parseToLayout` returns the same views as children of a `LinearLayout`, here the h2
        // header and the paragraph.
        LinearLayout layout = parser.parseToLayout("<div><h2>Title</h2><p>Body</p></div>");
        assertEquals(2, layout.getChildCount());
        assertEquals("Title", ((TextView) layout.getChildAt(0)).getText().toString());
        assertEquals("Body", ((TextView) layout.getChildAt(1)).getText().toString());
    }
}
