/*
 * Base for the topic pages: it applies two inherited typefaces to the header and content text, and
 * on resume sets the action bar title and shows the slider through the host activity.
 */
package com.zenrivex.ruconest.ui.understandinghae;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.ISlidingUpViewController;
import com.zenrivex.ruconest.ui.shared.YouTubeBaseFragment;

public class UHAEBaseFragment extends YouTubeBaseFragment {
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Subclass layouts need txtHeader and txtContent views; if either is missing, findViewById
        // returns null and setTypeface throws.
        TextView tv = view.findViewById(R.id.txtHeader);
        tv.setTypeface(_amatic);

        tv = view.findViewById(R.id.txtContent);
        tv.setTypeface(_bentonRegular);
    }

    /**
     * The host activity must implement both interfaces, or the casts throw.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((ICustomActionBarActions) getActivity()).setActionBarTitle(getString(R.string.menu_understanding));
        ((ISlidingUpViewController) getActivity()).showSlider();
    }
}
