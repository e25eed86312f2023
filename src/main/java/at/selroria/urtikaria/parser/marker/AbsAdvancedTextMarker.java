/*
 * Text markers that also give a value for the CSS text-decoration property.
 */
package at.selroria.urtikaria.parser.marker;

public abstract class AbsAdvancedTextMarker extends AbsTextMarker {
	public static final String CSS_ATTRIBUTE = "text-decoration";
	public abstract String getStyle();
}
