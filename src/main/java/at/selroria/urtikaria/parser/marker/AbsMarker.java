package at.selroria.urtikaria.parser.marker;

import android.text.Spanned;

/**
 * Zero-length mark that a feature sets where an element starts, found again at its end.
 */
public abstract class AbsMarker {
	public abstract AbsMarker newInstance();

	/**
	 * @return the last span of that kind in the text, or null if there is none
	 */
	public static AbsMarker getLast(Spanned text, Class kind) {
		Object[] objs = text.getSpans(0, text.length(), kind);
		if (objs.length == 0) {
			return null;
		}
		return (AbsMarker) objs[objs.length - 1];
	}
}
