package at.selroria.urtikaria.fragments.aas;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import at.selroria.urtikaria.R;

/**
 * Asks at which times of the day the swelling was present and reports the ticked periods to the
 * activity as a bit mask.
 */
public class AasTimescaleFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    private OnAasTimescaleChangeListener callback;

    private CheckBox[] checkBoxes;

    public static AasTimescaleFragment newInstance() {
        return new AasTimescaleFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_aas_timescale, container, false);

        checkBoxes = new CheckBox[] { (CheckBox) v.findViewById(R.id.checkTimescale1),
                (CheckBox) v.findViewById(R.id.checkTimescale2),
                (CheckBox) v.findViewById(R.id.checkTimescale3) };
        for (CheckBox checkBox : checkBoxes) {
            checkBox.setOnCheckedChangeListener(this);
        }

        return v;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The i-th period is bit 1 << i (1, 2, 4), the mask the overview fragments read; nothing
        // ticked gives 0.
        int timescale = 0;
        for (int i = 0; i < checkBoxes.length; i++) {
            if (checkBoxes[i].isChecked()) {
                timescale |= 1 << i;
            }
        }
        if (callback != null) {
            callback.onTimescaleChanged(timescale);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (OnAasTimescaleChangeListener) activity;
        } catch (ClassCastException e) {
            // the activity does not listen to events
        }
    }

    public interface OnAasTimescaleChangeListener {
        public void onTimescaleChanged(int timescale);
    }
}
