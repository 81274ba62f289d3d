/*
 * Shows a static tips screen in a scroll view and logs a page-view event to the achievement
 * service once its end is visible. onViewCreated applies the base fragment's typefaces to a
 * header, a description and six text entries, and installs a scroll listener. onStart posts a
 * check for content too short to scroll. Both paths log the same event with the same arguments,
 * and onResume sets the action bar title and shows the host's slider.
 */
package com.zenrivex.ruconest.ui.resources;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrivex.ruconest.Core;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.ui.BaseFragment;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.ISlidingUpViewController;

public class KeyTipsFragment extends BaseFragment {

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_tips, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getView returns the view made in onCreateView; onStart runs after onViewCreated, so that
        // view exists here.
        View root = getView();
        View scroll = root.findViewById(R.id.keyTipsScrollView);

        // Content that fits without scrolling counts as fully viewed. Checked after the coming
        // layout pass: before it the view has no height and can never scroll.
        scroll.post(() -> {
            if(!scroll.canScrollVertically(1)) {
                Core.getInstance().getServices().achievementService().logEvent("page_view", "page_view_tips_for_managing_hae");
            }
        });

    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        TextView txtHeader, txtDescription;
        txtHeader = view.findViewById(R.id.txtHeader);
        txtHeader.setTypeface(_amatic);
        txtDescription = view.findViewById(R.id.txtDescription);
        txtDescription.setTypeface(_bentonRegular);
        // Only the typeface is changed on these six views.
        TextView txtVideo1, txtTreat, txtEmergency, txtCommunicate, txtUnderstandEffects,txtTakePart;
        txtVideo1 = view.findViewById(R.id.txtVideo1);
        txtVideo1.setTypeface(_bentonRegular);

        txtTreat = view.findViewById(R.id.txtTreat);
        txtTreat.setTypeface(_bentonRegular);
        txtEmergency = view.findViewById(R.id.txtEmergency);
        txtEmergency.setTypeface(_bentonRegular);
        txtCommunicate = view.findViewById(R.id.txtCommunicate);
        txtCommunicate.setTypeface(_bentonRegular);
        txtUnderstandEffects = view.findViewById(R.id.txtUnderstandEffects);
        txtUnderstandEffects.setTypeface(_bentonRegular);
        txtTakePart = view.findViewById(R.id.txtTakePart);
        txtTakePart.setTypeface(_bentonRegular);
        View scroll = view.findViewById(R.id.keyTipsScrollView);
        // Direction 1 checks downward; the event is logged on each scroll change that ends with no
        // further downward scroll possible.
        scroll.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldsX, oldsY) ->
        {
            if(!v.canScrollVertically(1)) {
                Core.getInstance().getServices().achievementService().logEvent("page_view", "page_view_tips_for_managing_hae");
            }

        });
    }

    @Override
    public void onResume() {
        // The casts require the host activity to implement both ICustomActionBarActions and
        // ISlidingUpViewController, otherwise a ClassCastException is thrown.
        super.onResume();
        ((ICustomActionBarActions)getActivity()).setActionBarTitle(getString(R.string.living_with_hae));
        ((ISlidingUpViewController)getActivity()).showSlider();
    }
}
