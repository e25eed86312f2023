/*
 * Markers that can create the span applied to the text they enclose.
 */
package at.selroria.urtikaria.parser.marker;

public abstract class AbsTextMarker extends AbsMarker {
	public abstract Object newSpan();
}
