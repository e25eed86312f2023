package at.selroria.urtikaria.fragments.aas;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import at.selroria.urtikaria.R;

/**
 * Explains how the test is taken; opened by the left button of the overview.
 */
public class AasInfoFragment extends Fragment {

    public static AasInfoFragment newInstance() {
        return new AasInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_aas_info, container, false);
    }
}
