/*
 * Makes a leading-margin span for bullet lists. Every line the span covers is indented by the
 * bullet's diameter plus the gap, but the filled circle is drawn only on the line where the span
 * begins, so wrapped lines line up under the text.
 */
package at.selroria.urtikaria.parser;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * Draws a bullet of the given radius in the leading margin of the first line of its span.
 * Later lines are indented only.
 */
public class UnorderedListSpan implements LeadingMarginSpan {

    private final int mRadius;
    private final int mGapWidth;

    public UnorderedListSpan(int radius, int gap) {
        this.mRadius = radius;
        this.mGapWidth = gap;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // The margin is the same for the first and later lines. With radius 5 and gap 10 it is 20
        // pixels.
        return 2 * this.mRadius + this.mGapWidth;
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
        // This runs for each line the span touches; only the line whose start is the span's start
        // gets the bullet.
        if (spanned.getSpanStart(this) == start) {
            // The paint is shared with text drawing, so its style is saved and restored around the
            // fill.
            final Paint.Style style = p.getStyle();
            p.setStyle(Paint.Style.FILL);
            // dir is -1 for right-to-left text, so the centre sits one radius inside the margin on
            // the side the text starts from, halfway between the line's top and bottom.
            c.drawCircle(x + dir * this.mRadius, (top + bottom) / 2.0f, this.mRadius, p);
            p.setStyle(style);
        }
    }
}
