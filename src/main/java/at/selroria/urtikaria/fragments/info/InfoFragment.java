/*
 * Shows a title and a body text taken from the fragment arguments. The text is either set as-is
 * into a TextView or, when the parse flag is set, parsed into content items whose views replace
 * the children of the content layout. The factory methods store title, text and flag in the
 * arguments bundle, and onCreateView reads them back, so the arguments must be set before the view
 * is created.
 */
package at.selroria.urtikaria.fragments.info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.parser.Parser;
import at.selroria.urtikaria.parser.content.AbsArticleContent;

import java.util.List;

/**
 * Fragment is used to show some general information,
 * a title with a plain or parsed text.
 */
public class InfoFragment extends Fragment {

	private static final String TAG = InfoFragment.class.getSimpleName();

	/**
	 * Bundle keys shared by newInstance, which writes them, and onCreateView, which reads them.
	 */
	private static final String KEY_TITLE = "title";
	private static final String KEY_TEXT = "text";
	private static final String KEY_PARSE = "parse";

	/**
	 * Shows the text unparsed, because the parse flag is false.
	 */
	public static InfoFragment newInstance(String title, String text) {
		return InfoFragment.newInstance(title, text, false);
	}

	public static InfoFragment newInstance(String title, String text, boolean parse) {
		InfoFragment f = new InfoFragment();

		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		args.putString(KEY_TEXT, text);
		args.putBoolean(KEY_PARSE, parse);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_info, container, false);

		TextView textTitle = (TextView) v.findViewById(R.id.title);
		textTitle.setText(getArguments().getString(KEY_TITLE));

		TextView textText = (TextView) v.findViewById(R.id.text);

		// The flag reads false when it is absent from the arguments, so the plain text branch is
		// the default.
		if (getArguments().getBoolean(KEY_PARSE)) {
			// Replace textlayout with content
			// Padding for listitems gets lost, add default activity margin
			LinearLayout contentHolder = (LinearLayout) v.findViewById(R.id.content);
			// Keeps the left, top and right padding and replaces only the bottom padding with the
			// activity margin, in pixels.
			contentHolder.setPadding(contentHolder.getPaddingLeft(), contentHolder.getPaddingTop(),
										contentHolder.getPaddingRight(), getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin));
			// Clears every existing child of the content layout before the parsed views are
			// appended.
			contentHolder.removeAllViews();

			try {
				Parser parser = new Parser(getActivity());
				List<AbsArticleContent> content = parser.parseToList(getArguments().getString(KEY_TEXT));
				if (content.size() > 0) {
					// Views are appended in the order the parser returned them.
					for (int i = 0; i < content.size(); i++) {
						AbsArticleContent c = content.get(i);
						contentHolder.addView(c.getView());
					}
				}
			} catch (Exception ex) {
				// Any exception from parsing or view creation is only logged, and views added
				// before the failure stay in the layout.
				Log.w(TAG, "Could not parse content" + ex.getMessage());
			}

		} else {
			textText.setText(getArguments().getString(KEY_TEXT));
		}

		return v;
	}
}
