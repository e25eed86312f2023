/*
 * Text marker whose span sets the enclosed text in italics; newInstance returns a fresh marker.
 */
package at.selroria.urtikaria.parser.marker;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

public class Emphasis extends AbsTextMarker {
	@Override
	public Object newSpan() {
		return new StyleSpan(Typeface.ITALIC);
	}

	@Override
	public AbsTextMarker newInstance() {
		return new Emphasis();
	}
}
