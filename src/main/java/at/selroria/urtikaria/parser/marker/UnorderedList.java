/*
 * Spanless marker that records where an unordered list starts.
 */
package at.selroria.urtikaria.parser.marker;

public class UnorderedList extends AbsMarker {
	@Override
	public AbsMarker newInstance() {
		return new UnorderedList();
	}
}
