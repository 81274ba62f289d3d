/*
 * Static information screen. It inflates its layout, applies the typefaces inherited from
 * BaseFragment, and fills two text views with bullet lists built from the hormone_tips and
 * preg_tips string arrays. On resume it shows the sliding panel and sets the action bar title.
 */
package com.zenrivex.ruconest.ui.resources;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.ui.BaseFragment;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.ISlidingUpViewController;
import com.zenrivex.ruconest.widget.BulletTextUtil;

public class WomenFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_women, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView txtHeader = view.findViewById(R.id.txtHeader);
        // _amatic and _bentonRegular are fields inherited from BaseFragment.
        txtHeader.setTypeface(_amatic);

        TextView txtDescription = view.findViewById(R.id.txtDescription);
        txtDescription.setTypeface(_bentonRegular);

        TextView txtWomanTips1 = view.findViewById(R.id.txtWomanTip1);
        // Builds bulleted text from the entries of the hormone_tips string array.
        txtWomanTips1.setText(BulletTextUtil.makeBulletListFromStringArrayResource(5, getContext(), R.array.hormone_tips));
        // The text colour is set in code, with a null theme passed to ResourcesCompat.
        txtWomanTips1.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorText, null));

        TextView txtPregnancyDesc = view.findViewById(R.id.txtPregnancyDesc);
        txtPregnancyDesc.setTypeface(_bentonRegular);

        TextView txtPregTips = view.findViewById(R.id.txtPregTips);
        txtPregTips.setText(BulletTextUtil.makeBulletListFromStringArrayResource(5, getContext(), R.array.preg_tips));
        txtPregTips.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorText, null));
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ISlidingUpViewController)getActivity()).showSlider();
        ((ICustomActionBarActions)getActivity()).setActionBarTitle(getString(R.string.living_with_hae));
    }
}
