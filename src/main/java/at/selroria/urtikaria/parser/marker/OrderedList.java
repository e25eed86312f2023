/*
 * Ordered-list marker that carries the first number and the text written after each number, 1 and
 * "." by default; newInstance copies both.
 */
package at.selroria.urtikaria.parser.marker;

public class OrderedList extends AbsMarker {
	private int start = 1;
	private String postfix = ".";
	
	public OrderedList() {
	}
	
	public OrderedList(int start, String postfix) {
		this.start = start;
		this.postfix = postfix;
	}
	
	public int getStart() {
		return start;
	}
	
	public String getPostfix() {
		return postfix;
	}
	
	@Override
	public AbsMarker newInstance() {
		return new OrderedList(start, postfix);
	}
}
