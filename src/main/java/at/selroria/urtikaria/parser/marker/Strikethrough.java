/*
 * Strikethrough marker: newSpan draws a line through the text, and getStyle returns the matching
 * text-decoration value, line-through.
 */
package at.selroria.urtikaria.parser.marker;

import android.text.style.StrikethroughSpan;

public class Strikethrough extends AbsAdvancedTextMarker {
	public static final String STYLE = "line-through";
	
	@Override
	public Object newSpan() {
		return new StrikethroughSpan();
	}

	@Override
	public AbsTextMarker newInstance() {
		return new Strikethrough();
	}

	@Override
	public String getStyle() {
		return STYLE;
	}
}
