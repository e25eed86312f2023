/*
 * Text marker whose span raises the enclosed text as a superscript.
 */
package at.selroria.urtikaria.parser.marker;

import android.text.style.SuperscriptSpan;

public class Sup extends AbsTextMarker {
	@Override
	public Object newSpan() {
		return new SuperscriptSpan();
	}

	@Override
	public AbsTextMarker newInstance() {
		return new Sup();
	}
}
