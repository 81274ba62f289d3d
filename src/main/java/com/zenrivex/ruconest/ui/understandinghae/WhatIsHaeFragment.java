/*
 * Topic page that shows formatted body text from an HTML string resource and logs a page-view
 * event whenever its scroll view is at the bottom. onViewCreated attaches the scroll listener and
 * sets the text, and onStart posts the same bottom check for content that fits without scrolling.
 * Unlike the causes page, it registers no video.
 */
package com.zenrivex.ruconest.ui.understandinghae;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zenrivex.ruconest.Core;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.widget.TextViewMain;

public class WhatIsHaeFragment extends UHAEBaseFragment {
    private static String TAG = "WhatIsHaeFragment";

    public WhatIsHaeFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_what_is_hae, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without this, a page that fits on screen would never log, since it cannot scroll.
        // Checked after the coming layout pass: before it the view has no height and can never scroll.
        View scroll = getView().findViewById(R.id.whatIsHaeScrollView);
        scroll.post(() -> {
            if(!scroll.canScrollVertically(1)) {
                Core.getInstance().getServices().achievementService().logEvent("page_view", "page_view_what_is_hae");
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.whatIsHaeScrollView).setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
            // Logged on every scroll change, including those that do not reach the bottom.
            Log.d(TAG, "#onScroll");
            if(!v.canScrollVertically(1)) {
                Core.getInstance().getServices().achievementService().logEvent("page_view", "page_view_what_is_hae");
            }
        });

        TextViewMain tv = view.findViewById(R.id.txtBarBody);
        // Legacy HTML mode turns the resource's markup into styled text.
        tv.setText(Html.fromHtml(getString(R.string.understanding_hae_barbody), Html.FROM_HTML_MODE_LEGACY));
    }

}
