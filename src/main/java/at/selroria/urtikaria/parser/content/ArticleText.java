/*
 * Builds a styled TextView from plain or spanned text, trimming whitespace at both ends while
 * keeping the spans. Ordered-list spans are measured with the view's final paint before the text
 * is set.
 */
package at.selroria.urtikaria.parser.content;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.parser.OrderedListSpan;

public class ArticleText extends AbsArticleContent {
    private CharSequence text;
    private int textAppearance;

    public ArticleText(Context context) {
        super(context);
        this.text = "";
        this.textAppearance = R.style.Urticaria_TextAppearance_Medium;
    }

    /**
     * @param text plain text of this view object
     */
    public void setText(String text) {
        this.text = text;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public void setTextAppearance(int textAppearance) {
        this.textAppearance = textAppearance;
    }

    @Override
    public View getView() {
        TextView textView = (TextView) inflater.inflate(R.layout.article_text, null);
        // Applied before the spans are measured, so they use this appearance's text size.
        textView.setTextAppearance(context, textAppearance);
        String trimmed = text.toString().trim();
        // Gives the count of leading whitespace characters; for example, a newline and two spaces
        // before Item give offset 3. All-whitespace text gives an empty result at 0.
        int start = text.toString().indexOf(trimmed);
        if (text instanceof Spanned) {
            // The number labels' width is part of the indent the lines are broken with.
            for (OrderedListSpan span : ((Spanned) text).getSpans(0, text.length(), OrderedListSpan.class)) {
                span.measure(textView.getPaint());
            }
        }
        // subSequence keeps spans, which a trimmed String would drop.
        textView.setText(text.subSequence(start, start + trimmed.length()));
        textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        return textView;
    }
}
