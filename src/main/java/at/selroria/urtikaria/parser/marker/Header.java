/*
 * Header marker whose level, H1 (0) to H6 (5), is kept by newInstance and picks the relative text
 * size used by newSpan.
 */
package at.selroria.urtikaria.parser.marker;

import android.text.style.RelativeSizeSpan;

public class Header extends AbsTextMarker {
	public static final int H1 = 0;
	public static final int H2 = 1;
	public static final int H3 = 2;
	public static final int H4 = 3;
	public static final int H5 = 4;
	public static final int H6 = 5;
	
	/**
	 * Indexed by level: H1 scales text by 1.25 and H6 by 1.0, and any level outside 0–5 makes
	 * newSpan throw.
	 */
	private static final float HEADER_SIZES[] = new float[] {
		1.25f,
		1.2f,
		1.15f,
		1.1f,
		1.05f,
		1.0f
	};
	
	private int level;
	
	public Header(int level) {
		this.level = level;
	}
	
	@Override
	public AbsMarker newInstance() {
		return new Header(level);
	}

	@Override
	public Object newSpan() {
		return new RelativeSizeSpan(HEADER_SIZES[level]);
	}
}
