package at.selroria.urtikaria.parser.features;

import android.content.Context;
import android.text.Spanned;

import at.selroria.urtikaria.parser.State;
import at.selroria.urtikaria.parser.content.AbsArticleContent;
import at.selroria.urtikaria.parser.marker.AbsMarker;
import at.selroria.urtikaria.parser.marker.AbsTextMarker;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Turns a start/end tag pair into one span from the marker's newSpan, covering the text appended
 * between the two tags.
 */
public class TextFeature extends AbsFeature {
	private static final String TAG = TextFeature.class.getSimpleName();
	
	private AbsTextMarker marker;
	
	public TextFeature(Context context, AbsTextMarker marker) {
		super(context);
		this.marker = marker;
	}

	@Override
	public void handleStart(XmlPullParser xpp, List<AbsArticleContent> content, State state) throws XmlPullParserException, IOException {
		AbsMarker mark = marker.newInstance();
		// span nullaesque parts need to be marked in length 0, so that we can
		// access this info while possible nested spans are processed
		int len = state.text.length();
		state.text.setSpan(mark, len, len, Spanned.SPAN_MARK_MARK);
	}
	
	@Override
	public void handleEnd(XmlPullParser xpp, List<AbsArticleContent> content, State state) throws XmlPullParserException, IOException {
		int len = state.text.length();
		
		AbsTextMarker mark = (AbsTextMarker) AbsMarker.getLast(state.text, marker.getClass());
		// The zero-length mark set in handleStart records the offset where this element's text
		// began.
		int where = state.text.getSpanStart(mark);
		state.text.removeSpan(mark);

		// if the length discovered at our beginning equals the
		// length at the end, we just continue
		// otherwise we mark this expression with its matching span
		if (where != len) {
			state.text.setSpan(marker.newSpan(), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
