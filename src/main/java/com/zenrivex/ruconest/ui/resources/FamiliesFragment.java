/*
 * Shows a static information screen in a scroll view: a header, a description and a two-item
 * bullet list. It reports a page-view event to the achievement service once the user can see the
 * end of the content. The report comes from two places: a post in onStart covers content too short
 * to scroll, and a scroll listener set in onViewCreated covers content that must be scrolled to
 * its bottom. onResume asks the host activity to show its slider and set the action bar title.
 */
package com.zenrivex.ruconest.ui.resources;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.zenrivex.ruconest.Core;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.ui.BaseFragment;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.ISlidingUpViewController;
import com.zenrivex.ruconest.widget.BulletTextUtil;

public class FamiliesFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_families, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        View root = getView();
        View scroll = root.findViewById(R.id.familiesScrollView);

        // Content that fits without scrolling counts as fully viewed. Checked after the coming
        // layout pass: before it the view has no height and can never scroll.
        scroll.post(() -> {
            if(!scroll.canScrollVertically(1)) {
                Core.getInstance().getServices().achievementService().logEvent("page_view", "page_view_families_and_hae");
            }
        });

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView txtHeader, txtDescription;
        txtHeader = view.findViewById(R.id.txtHeader);
        // _amatic and _bentonRegular are typefaces inherited from BaseFragment.
        txtHeader.setTypeface(_amatic);
        txtDescription = view.findViewById(R.id.txtDescription);
        txtDescription.setTypeface(_bentonRegular);
        TextView txtPoints = view.findViewById(R.id.txtPoints);
        txtPoints.setText(BulletTextUtil.makeBulletListFromStringResources(5, getContext(), R.string.families_list1, R.string.families_list2));
        txtPoints.setTextColor(ResourcesCompat.getColor(getResources(),R.color.colorText,null));
        txtPoints.setSingleLine(false);
        View scroll = view.findViewById(R.id.familiesScrollView);
        // The cast picks the View.OnScrollChangeListener type for the lambda. Direction 1 means
        // downward, so the event is logged on any scroll change that leaves the view at its
        // bottom.
        scroll.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldsX, oldsY) ->
        {
            if(!v.canScrollVertically(1)) {
                Core.getInstance().getServices().achievementService().logEvent("page_view", "page_view_families_and_hae");
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ISlidingUpViewController)getActivity()).showSlider();
        ((ICustomActionBarActions)getActivity()).setActionBarTitle(getString(R.string.living_with_hae));
    }
}
