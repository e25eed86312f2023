/*
 * Reserves a leading margin for an ordered-list label and paints that label in it. The margin is
 * the gap plus the measured pixel width of mMaxChars, which is zero until measure() runs.
 * drawLeadingMargin paints mText at the margin's x on the first line of the span only, so wrapped
 * lines stay indented but unlabelled.
 */
package at.selroria.urtikaria.parser;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

public class OrderedListSpan implements LeadingMarginSpan {

    public static final int STANDARD_GAP_WIDTH = 2;
    private float mActualTextGap = 0;
    private final int mGapWidth;
    private final String mText;
    /**
     * Text whose width sets the indent; passing a list's widest label gives all its items one
     * indent, while the one-argument constructor uses mText itself.
     */
    private final String mMaxChars;

    public OrderedListSpan(String text) {
        this.mGapWidth = STANDARD_GAP_WIDTH;
        this.mText = text;
        this.mMaxChars = text;
    }

    public OrderedListSpan(String text, String maxChars) {
        this.mGapWidth = STANDARD_GAP_WIDTH;
        this.mText = text;
        this.mMaxChars = maxChars;
    }

    public OrderedListSpan(String text, String maxChars, int gapWidth) {
        this.mGapWidth = gapWidth;
        this.mText = text;
        this.mMaxChars = maxChars;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Measures mMaxChars with the paint that will show the text; called before the text is laid
     * out, so the lines are broken with the indent they are drawn with.
     */
    public void measure(Paint p) {
        this.mActualTextGap = p.measureText(this.mMaxChars);
    }

    /**
     * Example: a measured width of 17.6 is cut to 17 and, with the standard gap of 2, gives 19 on
     * every line.
     */
    @Override
    public int getLeadingMargin(boolean first) {
        // The gap plus the width of mMaxChars as last measured.
        return this.mGapWidth + (int) this.mActualTextGap;
    }

    @Override
    public void drawLeadingMargin(Canvas c,
                                  Paint p,
                                  int x,
                                  int dir,
                                  int top,
                                  int baseline,
                                  int bottom,
                                  CharSequence text,
                                  int start,
                                  int end,
                                  boolean first,
                                  Layout layout) {

        Spanned spanned = (Spanned) text;
        int spanStart = spanned.getSpanStart(this);
        if (spanStart == start) {
            final Paint.Style style = p.getStyle();
            // Draws the label filled whatever style the shared paint has, then restores that style
            // for later drawing.
            p.setStyle(Paint.Style.FILL);
            c.drawText(this.mText, x, baseline, p);
            p.setStyle(style);
        }
    }
}
