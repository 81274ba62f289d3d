/*
 * Topic page that logs a page-view event when its scroll view reaches the bottom, shows body text
 * built from an HTML string resource, and registers one video with the base class. The bottom
 * check runs from the scroll listener and, for content that fits on screen, from a post in
 * onStart.
 */
package com.zenrivex.ruconest.ui.understandinghae;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zenrivex.ruconest.Core;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.ui.shared.VideoPropertiesHolder;
import com.zenrivex.ruconest.widget.TextViewMain;

public class WhatCausesHaeFragment extends UHAEBaseFragment {
    public WhatCausesHaeFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_what_causes_hae, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs at once when the whole page already fits and no scroll event will come.
        // Checked after the coming layout pass: before it the view has no height and can never scroll.
        View scroll = getView().findViewById(R.id.whatCausesHaeScrollView);
        scroll.post(() -> {
            if(!scroll.canScrollVertically(1)) {
                Core.getInstance().getServices().achievementService().logEvent("page_view", "page_view_what_causes_hae");
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.whatCausesHaeScrollView).setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
            if(!v.canScrollVertically(1)) {
                Core.getInstance().getServices().achievementService().logEvent("page_view", "page_view_what_causes_hae");
            }
        });

        TextViewMain tv = view.findViewById(R.id.txtBarBody);
        // FROM_HTML_MODE_LEGACY puts two newlines between block elements, and the resource's tags
        // become styled spans.
        tv.setText(Html.fromHtml(getString(R.string.whatcauses_barbody), Html.FROM_HTML_MODE_LEGACY));

        // Adds an entry to the inherited _videos list for imageView5; the base class decides how
        // entries are used.
        _videos.add(new VideoPropertiesHolder(R.id.imageView5, "b-_U7xlFr1A", null, 0));
    }
}
