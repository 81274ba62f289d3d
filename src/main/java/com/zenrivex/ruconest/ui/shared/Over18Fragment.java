/*
 * Shows a full-screen dialog whose description mixes plain text with one tappable phrase. The text
 * is built as a span stack: a custom typeface covers the whole description, and a clickable span
 * covers only the swell-tracker phrase. Tapping that phrase navigates to the HAETracker
 * destination and closes the dialog, and the close icon only dismisses it.
 */
package com.zenrivex.ruconest.ui.shared;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.navigation.fragment.NavHostFragment;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.ui.CustomTypefaceSpan;
import com.zenrivex.ruconest.widget.Truss;

public class Over18Fragment extends DialogFragment
{
    private static final String TAG = "Over18Fragment";

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Full-screen layout is set in onStart because the dialog window exists only from then
            // on.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_over18, container, false);

        // requireDialog throws IllegalStateException if the fragment is not showing as a dialog
        // when the icon is tapped.
        rootView.findViewById(R.id.imgClose).setOnClickListener((view) -> requireDialog().dismiss());

        // The font is loaded from the app's assets on every view creation, so that asset path must
        // exist in the package.
        Typeface typeface = Typeface.createFromAsset(requireContext().getAssets(),
                "fonts/BentonSans-Regular.otf");
        // Spans nest as a stack. The first pushSpan opens the typeface span, and the second opens
        // the clickable span. The first popSpan closes only the clickable span, so just the
        // swell-tracker string is tappable. The second popSpan closes the typeface span, so the
        // typeface covers all three strings and the blank lines between them.
        CharSequence sb = new Truss()
                .pushSpan(new CustomTypefaceSpan(typeface))
                .append(requireContext().getString(R.string.over18_1))
                .pushSpan(new ClickableSpan()
                {
                    @Override
                    public void onClick(@NonNull View widget)
                    {
                        Log.d(TAG, "#onClick(): swell tracker");
                        // Navigates before dismissing so the dialog does not stay over the tracker
                        // screen.
                        NavHostFragment.findNavController(Over18Fragment.this).navigate(R.id.HAETracker);
                        requireDialog().dismiss();
                    }
                })
                .append(requireContext().getString(R.string.over18_swelltracker))
                .popSpan()
                .append("\r\n\r\n")
                .append(requireContext().getString(R.string.over18_2))
                .popSpan()
                .build();
        ((TextView)rootView.findViewById(R.id.txtDescription)).setText(sb);
        ((TextView)rootView.findViewById(R.id.txtDescription)).setMovementMethod(LinkMovementMethod.getInstance());

        return rootView;
    }
}
