/*
 * Menu page with four buttons that open the topic pages through the navigation controller.
 * onCreateView gives each button the same ClickListener, which maps the clicked view's id to a
 * destination id and navigates there. onResume sets the action bar title and shows the slider
 * through the host activity, which must implement both interfaces.
 */
package com.zenrivex.ruconest.ui.understandinghae;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.ui.BaseFragment;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.ISlidingUpViewController;
import com.zenrivex.ruconest.widget.ButtonMain;

public class UnderstandingHAEFragment extends BaseFragment {
    private static String TAG = "UnderstandingHAEFragment";

    /**
     * One listener instance serves all four buttons and tells them apart by view id.
     */
    private final View.OnClickListener _clickHandler = new ClickListener(this);

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_understanding_hae, container, false);

        ButtonMain btn = root.findViewById(R.id.btnWhatIs);
        btn.setOnClickListener(_clickHandler);

        btn = (ButtonMain)root.findViewById(R.id.btnWhatCauses);
        btn.setOnClickListener(_clickHandler);

        btn = (ButtonMain)root.findViewById(R.id.btnWhatSigns);
        btn.setOnClickListener(_clickHandler);

        btn = (ButtonMain)root.findViewById(R.id.btnWhatTriggers);
        btn.setOnClickListener(_clickHandler);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ICustomActionBarActions) getActivity()).setActionBarTitle(getString(R.string.menu_understanding));
        ((ISlidingUpViewController) getActivity()).showSlider();
    }

    /**
     * Static, so it holds only the fragment passed in, which it uses to find the NavController,
     * rather than a hidden outer reference.
     */
    static class ClickListener implements View.OnClickListener {
        private final String TAG = "understandingClickListener";
        private final Fragment _f;

        ClickListener(Fragment f) {
            _f = f;
        }

        @Override
        public void onClick(View view) {
            Log.d(TAG, "onClick()");
            // Stays 0 for any view other than the four buttons. onCreateView attaches the listener
            // only to those four, so every click here maps to a destination.
            int destinationId = 0;
            int viewId = view.getId();
            if(viewId == R.id.btnWhatIs) {
                destinationId = R.id.whatIsHaeFragment;
            } else if(viewId == R.id.btnWhatCauses) {
                destinationId = R.id.whatCausesHaeFragment;
            } else if(viewId == R.id.btnWhatSigns) {
                destinationId = R.id.whatAreSignsFragment;
            } else if(viewId == R.id.btnWhatTriggers) {
                destinationId = R.id.whatAreTriggersFragment;
            }
            // Navigates by destination id, not by the actions in
            // UnderstandingHAEFragmentDirections.
            NavHostFragment.findNavController(_f).navigate(destinationId);
        }
    }
}
