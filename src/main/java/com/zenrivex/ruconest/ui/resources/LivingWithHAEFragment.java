/*
 * Shows a menu of seven buttons, each leading to one topic screen through the Navigation
 * component. A single listener, created with the fragment, is attached to all seven buttons in
 * onCreateView. On click it maps the button's id to a destination id and navigates there with the
 * fragment's NavController. onResume sets the action bar title and shows the host's slider.
 */
package com.zenrivex.ruconest.ui.resources;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.ui.BaseFragment;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.ISlidingUpViewController;

public class LivingWithHAEFragment extends BaseFragment {

    /**
     * Created once per fragment instance and shared by every button; it holds the fragment only to
     * find its NavController.
     */
    private final View.OnClickListener _listener = new ClickListener(this);


    @Override
    public void onResume() {
        super.onResume();
        ((ICustomActionBarActions)getActivity()).setActionBarTitle(getString(R.string.living_with_hae));
        ((ISlidingUpViewController)getActivity()).showSlider();
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_living_with_hae, container, false);
        v.findViewById(R.id.btnTips).setOnClickListener(_listener);
        v.findViewById(R.id.btnStress).setOnClickListener(_listener);
        v.findViewById(R.id.btnFamilies).setOnClickListener(_listener);
        v.findViewById(R.id.btnTeenagers).setOnClickListener(_listener);
        v.findViewById(R.id.btnIntimacy).setOnClickListener(_listener);
        v.findViewById(R.id.btnWomen).setOnClickListener(_listener);
        v.findViewById(R.id.btnOrganizations).setOnClickListener(_listener);

        return v;
    }

    /**
     * Static, so it reaches the fragment only through the reference passed to its constructor.
     */
    static class ClickListener implements View.OnClickListener {
        final Fragment _f;

        ClickListener(Fragment f) {
            _f = f;
        }

        @Override
        public void onClick(View view) {

            int btnId = view.getId();
            // Stays 0 only when the clicked view is none of the seven buttons wired in
            // onCreateView.
            int navId = 0;

            if(btnId == R.id.btnTips) {
                navId = R.id.keyTipsFragment;
            }
            else if (btnId == R.id.btnStress) {
                navId = R.id.stressFragment;
            }
            else if (btnId == R.id.btnFamilies) {
                navId = R.id.familiesFragment;
            }
            else if (btnId == R.id.btnTeenagers) {
                navId = R.id.teenagersFragment;
            }
            else if (btnId == R.id.btnIntimacy) {
                navId = R.id.intimacyFragment;
            }
            else if (btnId == R.id.btnWomen) {
                navId = R.id.womenFragment;
            }
            else if (btnId == R.id.btnOrganizations) {
                navId = R.id.organizationsFragment;
            }

            // Navigates by destination id, not by the action ids in
            // LivingWithHAEFragmentDirections.
            NavHostFragment.findNavController(_f).navigate(navId);
        }
    }
}
