/*
 * Header content that renders exactly like ArticleText, adding nothing.
 */
package at.selroria.urtikaria.parser.content;

import android.content.Context;

public class ArticleHeader extends ArticleText {

    public ArticleHeader(Context context) {
        super(context);
    }
}
