/*
 * Shows a label and a date picker seeded from a timestamp in the arguments, and reports each date
 * the user picks to the hosting activity. newInstance stores the start time as epoch milliseconds
 * next to the label text, and onCreateView reads both back. onAttach keeps the activity as
 * listener only when it implements OnBeginDateListener. The picker's listener changes one shared
 * Calendar, so the time of day from the first timestamp is kept in every date it reports.
 */
package at.selroria.urtikaria.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import at.selroria.urtikaria.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class BeginDateFragment extends Fragment {

    @SuppressWarnings("unused")
    private static final String TAG = BeginDateFragment.class.getSimpleName();

    private static final String KEY_BEGIN = "begin";
    private static final String KEY_TEXT = "text";

    private OnBeginDateListener callback;

    /**
     * begin must not be null, because getTime is called on it here and not when the view is built.
     */
    public static BeginDateFragment newInstance(Date begin, String text) {
        BeginDateFragment f = new BeginDateFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_BEGIN, begin.getTime());
        args.putString(KEY_TEXT, text);
        f.setArguments(args);
        return f;
    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_date, container, false);

        TextView text = (TextView) v.findViewById(R.id.text);
        text.setText(getArguments().getString(KEY_TEXT));

        // The anonymous listener captures this Calendar, so it is final. Each pick overwrites only
        // the year, month and day fields.
        final Calendar cal = GregorianCalendar.getInstance();
        cal.setTimeInMillis(getArguments().getLong(KEY_BEGIN));

        DatePicker picker = (DatePicker) v.findViewById(R.id.datePicker);
        // Calendar and DatePicker both count months from zero, so values pass through unchanged;
        // for example, March arrives as monthOfYear 2.
        picker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // callback stays null when the activity lacks the interface, and picks are then
                // not reported.
                if (callback != null) {
                    callback.onBeginDateChanged(cal.getTime());
                }
            }
        });

        // The max date of now blocks future dates only on API 11 and up; older devices accept any
        // date.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            picker.setMaxDate(new Date().getTime());
        }

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (OnBeginDateListener) activity;
        } catch (ClassCastException e) {
            // the activity does not listen to events
        }
    }

    public interface OnBeginDateListener {
        public void onBeginDateChanged(Date begin);
    }
}
