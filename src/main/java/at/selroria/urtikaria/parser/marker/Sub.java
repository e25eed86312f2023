/*
 * Text marker whose span lowers the enclosed text as a subscript.
 */
package at.selroria.urtikaria.parser.marker;

import android.text.style.SubscriptSpan;

public class Sub extends AbsTextMarker {
	@Override
	public Object newSpan() {
		return new SubscriptSpan();
	}

	@Override
	public AbsTextMarker newInstance() {
		return new Sub();
	}
}
