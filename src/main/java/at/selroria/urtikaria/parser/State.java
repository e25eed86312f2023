package at.selroria.urtikaria.parser;

import android.text.SpannableStringBuilder;

/**
 * Intermediate storage for temporary parser data.
 */
public class State {
    /**
     * One buffer is shared by all features during a single parseToList call.
     */
    public SpannableStringBuilder text = new SpannableStringBuilder();
}
