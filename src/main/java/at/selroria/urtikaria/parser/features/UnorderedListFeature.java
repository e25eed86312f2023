/*
 * Turns the text gathered between a list's start and end into bullet paragraphs. handleStart
 * leaves a zero-length UnorderedList marker at the end of the shared state.text. handleEnd trims
 * newlines, uses that marker to find where the list began, and swaps each ListItem marker in that
 * range for an UnorderedListSpan. It then wraps the whole buffer in an ArticleText, adds it to
 * content and resets state.text, so handleStart must run before handleEnd on the same state.
 */
package at.selroria.urtikaria.parser.features;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;

import at.selroria.urtikaria.helper.DebugHelper;
import at.selroria.urtikaria.parser.State;
import at.selroria.urtikaria.parser.UnorderedListSpan;
import at.selroria.urtikaria.parser.content.AbsArticleContent;
import at.selroria.urtikaria.parser.content.ArticleText;
import at.selroria.urtikaria.parser.marker.AbsMarker;
import at.selroria.urtikaria.parser.marker.ListItem;
import at.selroria.urtikaria.parser.marker.UnorderedList;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UnorderedListFeature extends AbsFeature {
	private static final String TAG = UnorderedListFeature.class.getSimpleName();

	private UnorderedList marker;

	public UnorderedListFeature(Context context) {
		super(context);
		marker = new UnorderedList();
	}
	
	@Override
	public void handleStart(XmlPullParser xpp, List<AbsArticleContent> content, State state) throws XmlPullParserException, IOException {
		Log.i(TAG, DebugHelper.escapeString(state.text.toString()));
		
		// SPAN_MARK_MARK keeps this zero-length mark ahead of text appended later, so its start
		// still shows where the list began.
		int len = state.text.length();
		state.text.setSpan(marker.newInstance(), len, len, Spanned.SPAN_MARK_MARK);
	}
	
	@Override
	public void handleEnd(XmlPullParser xpp, List<AbsArticleContent> content, State state) throws XmlPullParserException, IOException {
		// trim trailing and leading newlines
		while (state.text.length() > 0 && state.text.charAt(0) == '\n') {
			state.text.delete(0, 1);
		}
		while (state.text.length() > 0 && state.text.charAt(state.text.length() - 1) == '\n') {
			state.text.delete(state.text.length() - 1, state.text.length());
		}
		
		// If only newlines were collected, nothing is added to content and state.text is kept as
		// it is.
		if (state.text.length() > 0) {
			int to = state.text.length();
			AbsMarker mark = AbsMarker.getLast(state.text, marker.getClass());
			int from = state.text.getSpanStart(mark);
			state.text.removeSpan(mark);

			// Equal offsets mean no text arrived inside the list, so there are no items to style.
			if (from != to) {
				// Each item ends where the next begins, so objs is expected in text order: items
				// at 0, 6 and 12 with to at 18 give spans 0–6, 6–12 and 12–18.
				ListItem[] objs = state.text.getSpans(from, to, ListItem.class);
				if (objs.length > 0) {
					// each item's span reaches up to the start of the next item
					for (int i = 0; i < objs.length - 1; i++) {
						ListItem li = objs[i];
						int start = state.text.getSpanStart(li);
						state.text.removeSpan(li);
						int end = state.text.getSpanStart(objs[i + 1]);
						// The 3 dp bullet radius and 10 dp gap are converted to pixels and
						// truncated; at density 2 this gives 6 and 20.
						int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, context.getResources().getDisplayMetrics());
						int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, context.getResources().getDisplayMetrics());
						state.text.setSpan(new UnorderedListSpan(radius, gap), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);						
					}
					// handle last element
					ListItem li = objs[objs.length - 1];
					int start = state.text.getSpanStart(li);
					state.text.removeSpan(li);
					int end = state.text.length();
					int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, context.getResources().getDisplayMetrics());
					int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, context.getResources().getDisplayMetrics());
					state.text.setSpan(new UnorderedListSpan(radius, gap), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			
			// The whole buffer becomes one block, including any text collected before the list.
			ArticleText articleText = new ArticleText(context);
			articleText.setText(state.text);
			
			content.add(articleText);
			state.text = new SpannableStringBuilder();
		} else {
			Log.w(TAG, "empty list: " + state.text);
		}
	}
}
