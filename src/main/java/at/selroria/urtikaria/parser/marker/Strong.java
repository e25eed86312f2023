/*
 * Text marker whose span makes the enclosed text bold; newInstance returns a fresh marker.
 */
package at.selroria.urtikaria.parser.marker;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

public class Strong extends AbsTextMarker {
	@Override
	public Object newSpan() {
		return new StyleSpan(Typeface.BOLD);
	}

	@Override
	public AbsTextMarker newInstance() {
		return new Strong();
	}
}
