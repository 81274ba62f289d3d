/*
 * Topic page that shows eight trigger strings as a bullet list and logs a page-view event once the
 * user reaches the bottom of its scroll view. The check runs from two places: the scroll listener
 * set in onViewCreated, and a post from onStart for content that needs no scrolling. Both rely on
 * canScrollVertically(1), which is false only when the view cannot move further down.
 */
package com.zenrivex.ruconest.ui.understandinghae;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrivex.ruconest.Core;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.widget.BulletTextUtil;
import com.zenrivex.ruconest.widget.TextViewMain;

public class WhatAreTriggersFragment extends UHAEBaseFragment {

    public WhatAreTriggersFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_what_are_triggers, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Content short enough to need no scrolling never fires the scroll listener, so it is
        // logged here.
        // Checked after the coming layout pass: before it the view has no height and can never scroll.
        View scroll = getView().findViewById(R.id.whatAreTriggersScrollView);
        scroll.post(() -> {
            if(!scroll.canScrollVertically(1)) {
                Core.getInstance().getServices().achievementService().logEvent("page_view", "page_view_what_are_the_triggers");
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextViewMain tv = view.findViewById(R.id.txtList);
        // BulletTextUtil turns the resource ids into bullet-list text in the order given.
        tv.setText(
                BulletTextUtil.makeBulletListFromStringResources(5, getContext(),
                        R.string.triggers_anxiety,
                        R.string.triggers_stress,
                        R.string.triggers_fatigue,
                        R.string.triggers_minor_injuries,
                        R.string.triggers_dental,
                        R.string.triggers_medications,
                        R.string.triggers_infection,
                        R.string.triggers_hormones
                )
        );

        // Runs on every scroll change, so each movement that ends at the bottom logs the event
        // again, as does every later start.
        view.findViewById(R.id.whatAreTriggersScrollView).setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
            if(!v.canScrollVertically(1)) {
                Core.getInstance().getServices().achievementService().logEvent("page_view", "page_view_what_are_the_triggers");
            }
        });
    }
}
