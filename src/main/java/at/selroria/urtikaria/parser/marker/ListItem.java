/*
 * Spanless marker that records where a list item starts.
 */
package at.selroria.urtikaria.parser.marker;

public class ListItem extends AbsMarker {
	@Override
	public AbsMarker newInstance() {
		return new ListItem();
	}
}
