package com.zenrivex.ruconest.ui.understandinghae;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrivex.ruconest.Core;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.ui.shared.VideoPropertiesHolder;
import com.zenrivex.ruconest.widget.BulletTextUtil;
import com.zenrivex.ruconest.widget.TextViewMain;

/**
 * Topic page on signs of HAE. A page view is logged once the reader reaches the bottom of the
 * scroll view.
 */
public class WhatAreSignsFragment extends UHAEBaseFragment {
    public WhatAreSignsFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_what_are_signs, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Covers content that fits without scrolling. The scroll listener never fires in that
        // case, so the bottom would never be reported. getView() is non-null here because
        // onCreateView returns the inflated root.
        // Checked after the coming layout pass: before it the view has no height and can never scroll.
        View scroll = getView().findViewById(R.id.whatAreSignsScrollView);
        scroll.post(() -> {
            if(!scroll.canScrollVertically(1)) {
                Core.getInstance().getServices().achievementService().logEvent("page_view", "page_view_what_are_the_signs");
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextViewMain tv = view.findViewById(R.id.txtList);
        tv.setText(
                BulletTextUtil.makeBulletListFromStringResources(5, getContext(),
                        R.string.signs_fatigue,
                        R.string.signs_stomach,
                        R.string.signs_rash,
                        R.string.signs_numbness,
                        R.string.signs_stomach_upset,
                        R.string.signs_headache,
                        R.string.signs_muscle
                )
        );

        // Binds the image view to the video shown on this page.
        _videos.add(new VideoPropertiesHolder(R.id.imageView5, "dQ8zqChG7Lk", null, 0));

        view.findViewById(R.id.whatAreSignsScrollView).setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
            // Fires each time the bottom is reached, so the event can be logged more than once per
            // visit.
            if(!v.canScrollVertically(1)) {
                Core.getInstance().getServices().achievementService().logEvent("page_view", "page_view_what_are_the_signs");
            }
        });
    }
}
