/*
 * Underline marker: newSpan underlines the text, and getStyle returns the matching text-decoration
 * value, underline.
 */
package at.selroria.urtikaria.parser.marker;

import android.text.style.UnderlineSpan;

public class Underline extends AbsAdvancedTextMarker {
	public static final String STYLE = "underline";
	
	@Override
	public Object newSpan() {
		return new UnderlineSpan();
	}

	@Override
	public AbsTextMarker newInstance() {
		return new Underline();
	}

	@Override
	public String getStyle() {
		return STYLE;
	}
}
