/*
 * Shows a list of strings taken either from an array passed in the arguments or from a
 * string-array resource id. An optional title becomes a header row that cannot be selected.
 * onAttach keeps the host activity as the click listener when it implements OnItemClickListener.
 * onCreateView builds the list and wraps clicks so that the reported position leaves out the
 * header.
 */
package at.selroria.urtikaria.fragments.info;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import at.selroria.urtikaria.R;

public class InfoListFragment extends Fragment {

	private static final String TAG = InfoListFragment.class.getSimpleName();

	private static final String KEY_TITLE = "title";
	private static final String KEY_ITEMS = "items";
	private static final String KEY_ITEM_RESOURCE = "item_resource";

	private ListView list;
	/**
	 * Null unless the host activity implements the interface; assigned in onAttach and read on
	 * each click.
	 */
	private AdapterView.OnItemClickListener listener;

	/**
	 * Stores only the array key, so onCreateView takes the array branch.
	 */
	public static InfoListFragment newInstance(String title, String[] items) {
		InfoListFragment f = new InfoListFragment();
		Bundle args = new Bundle();
		args.putStringArray(KEY_ITEMS, items);
		args.putString(KEY_TITLE, title);
		f.setArguments(args);
		return f;
	}

	/**
	 * Stores only the resource id; the strings are resolved through getResources when the view is
	 * created.
	 */
	public static InfoListFragment newInstance(String title, int itemResource) {
		InfoListFragment f = new InfoListFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_ITEM_RESOURCE, itemResource);
		args.putString(KEY_TITLE, title);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_info_list, container, false);
		list = (ListView) v.findViewById(R.id.list);

		Bundle args = getArguments();

		String title = args.getString(KEY_TITLE);
		// A null or empty title adds no header, so the header count stays zero and click positions
		// are not shifted.
		if (title != null && !title.isEmpty()) {
			// Add list header if title exists
			View header = inflater.inflate(R.layout.list_header, null);
			TextView titleText = (TextView) header.findViewById(R.id.title);
			titleText.setText(title);

			// Hide not used views
			header.findViewById(R.id.detail).setVisibility(View.GONE);
			header.findViewById(R.id.button).setVisibility(View.GONE);
			header.findViewById(R.id.section).setVisibility(View.GONE);
			header.findViewById(R.id.divider).setVisibility(View.GONE);

			// Passing false for isSelectable keeps the header from being clickable.
			list.addHeaderView(header, null, false);
		}

		// The array key is checked first; each factory sets just one of the two keys.
		if(args.containsKey(KEY_ITEMS)) {
			// Load items from array
			list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.list_item, R.id.title, args.getStringArray(KEY_ITEMS)));
		} else if(args.containsKey(KEY_ITEM_RESOURCE)) {
			// Load items from resource
			list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.list_item, R.id.title, getResources().getStringArray(args.getInt(KEY_ITEM_RESOURCE))));
		} else {
			// With neither key the list gets no adapter and shows no items.
			Log.w(TAG, "Could not load items");
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: with a title header the first item arrives at position 1 and is
				// reported as 0; the id is passed on unchanged.
				if (listener != null) {
					// Subtract header position
					listener.onItemClick(parent, view, position - list.getHeaderViewsCount(), id);
				}
			}
		});

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the cast fails, listener keeps its earlier value, which is null on first attach,
			// and clicks are not forwarded.
			listener = (AdapterView.OnItemClickListener) activity;
		} catch (ClassCastException ex) {
			// Do nothing, no listener set
		}
	}
}
