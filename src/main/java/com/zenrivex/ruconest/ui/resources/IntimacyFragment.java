/*
 * Shows a static information screen whose header and description get the base fragment's typefaces
 * and whose tip text is a bullet list built from a string array resource. onResume asks the host
 * activity to show its slider and set the action bar title, so the activity must implement both
 * interfaces used in the casts.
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

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.ui.BaseFragment;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.ISlidingUpViewController;
import com.zenrivex.ruconest.widget.BulletTextUtil;

public class IntimacyFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intimacy, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        TextView txtHeader, txtDescription;
        txtHeader = view.findViewById(R.id.txtHeader);
        txtHeader.setTypeface(_amatic);
        txtDescription = view.findViewById(R.id.txtDescription);
        txtDescription.setTypeface(_bentonRegular);

        TextView txtWomanTip1 = view.findViewById(R.id.txtWomanTip1);
        // Every entry of the intimacy_list array becomes one bullet, with the same leading
        // argument of 5 that FamiliesFragment passes.
        txtWomanTip1.setText(BulletTextUtil.makeBulletListFromStringArrayResource(5, getContext(), R.array.intimacy_list));
        // Passing null as the theme resolves the color without theme attributes.
        txtWomanTip1.setTextColor(ResourcesCompat.getColor(getResources(),R.color.colorText,null));
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ISlidingUpViewController)getActivity()).showSlider();
        ((ICustomActionBarActions)getActivity()).setActionBarTitle(getString(R.string.living_with_hae));
    }
}
