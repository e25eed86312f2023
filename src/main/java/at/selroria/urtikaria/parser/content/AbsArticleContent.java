package at.selroria.urtikaria.parser.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Abstract class to represent an inflated article view of one xml tag in the html file.
 */
public abstract class AbsArticleContent {

    /**
     * Padding stays 0 until setPadding is called. Subclasses apply it in getView.
     */
    protected int paddingLeft = 0;
    protected int paddingRight = 0;
    protected int paddingTop = 0;
    protected int paddingBottom = 0;
    protected LayoutInflater inflater;
    protected Context context;

    public AbsArticleContent(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Arguments follow the View.setPadding order: left, top, right, bottom.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingBottom = bottom;
        this.paddingRight = right;
    }

    /**
     * Everything has to implement an underlying view.
     *
     * @return the representing object
     */
    abstract public View getView();
}
