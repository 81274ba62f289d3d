/*
 * Shows one badge as a full-screen dialog. The badge travels in the fragment arguments, and
 * onCreateView reads it back to fill the name, level, description, colours and image. The close
 * icon dismisses the dialog.
 */
package com.zenrivex.ruconest.ui.shared;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.model.Badge;
import com.zenrivex.ruconest.widget.TextViewAmatic;
import com.zenrivex.ruconest.widget.TextViewBentonRegular;
import com.zenrivex.ruconest.widget.TextViewMain;

public class AchievementFragment extends DialogFragment
{
    private static final String ARG_BADGE = "badge";

    /**
     * Set by the badge constructor, then overwritten in onCreateView from the arguments, so it
     * holds the badge whichever constructor ran.
     */
    private Badge _badge;

    /**
     * Leaves _badge null and sets no arguments, so this instance depends on arguments already
     * saved by the framework.
     */
    public AchievementFragment()
    {

    }

    /**
     * The badge is also kept in the arguments, so a dialog that the system recreates through the
     * empty constructor shows it again.
     */
    public AchievementFragment(Badge badge)
    {
        _badge = badge;
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_BADGE, badge);
        setArguments(arguments);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // MATCH_PARENT on both sides stretches the dialog window over the whole screen. This
            // runs in onStart because the dialog and its window exist by then; getDialog() is null
            // when the fragment is not shown as a dialog.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_achievement, container, false);
        // requireArguments throws IllegalStateException if no arguments were ever set, so showing
        // an instance built only by the empty constructor fails here.
        _badge = (Badge) requireArguments().getSerializable(ARG_BADGE);

        // The hex strings are stored without the leading '#'. Color.parseColor takes six digits
        // (RRGGBB) or eight (AARRGGBB), so a stored FF8800 becomes #FF8800, and any other shape
        // throws IllegalArgumentException.
        rootView.setBackgroundColor(Color.parseColor("#" + _badge.backgroundColorHex));

        TextViewAmatic txtName = rootView.findViewById(R.id.txtName);
        txtName.setText(_badge.name);

        TextViewMain txtLevel = rootView.findViewById(R.id.txtLevel);
        txtLevel.setText(_badge.level);
        txtLevel.setTextColor(Color.parseColor("#" + _badge.levelLabelColorHex));

        TextViewBentonRegular txtDescription = rootView.findViewById(R.id.txtDescription);
        txtDescription.setText(_badge.text);

        ImageView imgBadge = rootView.findViewById(R.id.imgBadge);
        // Looks the drawable up by name at run time in this app's package; getIdentifier returns 0
        // when no drawable has that name.
        imgBadge.setImageResource(getResources().getIdentifier("@drawable/" + _badge.imageName, null, getContext().getPackageName()));

        ImageView imgClose = rootView.findViewById(R.id.imgClose);
        imgClose.setOnClickListener((view) -> getDialog().dismiss());

        return rootView;
    }
}
