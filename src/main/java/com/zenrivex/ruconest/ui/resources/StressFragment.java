/*
 * Shows a stress-management page with styled headers, two bullet lists built from string arrays,
 * and a scroll view. Reaching the bottom of the scroll view logs a page_view achievement event.
 * That happens either from the scroll listener or once after the first layout, when the content is
 * too short to scroll. The scroll listener calls logEvent again on every scroll change that ends
 * at the bottom.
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

public class StressFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stress,container,false);
    }

    @Override
    public void onStart(){
        super.onStart();

        // canScrollVertically(1) is false when nothing is left below. Content short enough to need
        // no scrolling never fires the scroll listener, so that case is logged here. The view
        // exists at this point because onStart follows onCreateView. Checked after the coming
        // layout pass: before it the view has no height and can never scroll.
        View scroll = getView().findViewById(R.id.stressAndHaeScrollView);
        scroll.post(() -> {
            if(!scroll.canScrollVertically(1))
                Core.getInstance().getServices().achievementService().logEvent("page_view","page_view_stress_and_hae");
        });

    }
    @Override
    public void onViewCreated(View view,Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        TextView txt = view.findViewById(R.id.txtHeader);
        // The header uses the inherited _amatic typeface, while the description and the mindful
        // tips use _bentonRegular.
        txt.setTypeface(_amatic);

        TextView txtDesc = view.findViewById(R.id.txtDescription);
        txtDesc.setTypeface(_bentonRegular);

        // The txt variable is reused for both sub-headers, which only get the primary color.
        txt = view.findViewById(R.id.textHeader1);
        txt.setTextColor(ResourcesCompat.getColor(getResources(),R.color.colorPrimary,null));

        txt = view.findViewById(R.id.txtHeader2);
        txt.setTextColor(ResourcesCompat.getColor(getResources(),R.color.colorPrimary,null));

        TextView body = view.findViewById(R.id.txtWomanTip1);
        body.setText(BulletTextUtil.makeBulletListFromStringArrayResource(5, getContext(), R.array.stress_managing_list));

        body = view.findViewById(R.id.txtMindfulTips);
        body.setText(BulletTextUtil.makeBulletListFromStringArrayResource(5, getContext(),R.array.stress_mindful_list));
        body.setTypeface(_bentonRegular);

        // This fires on every change in scroll position, not only the first. Each change that
        // leaves nothing below triggers another logEvent call.
        view.findViewById(R.id.stressAndHaeScrollView).setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if(!v.canScrollVertically(1))
                Core.getInstance().getServices().achievementService().logEvent("page_view","page_view_stress_and_hae");
        });
    }

    /**
     * Each resume restores the slider and shows the shared living_with_hae title, the same title
     * TeenagersFragment uses.
     */
    @Override public void onResume() {
        super.onResume();
        ((ISlidingUpViewController)getActivity()).showSlider();
        ((ICustomActionBarActions) getActivity()).setActionBarTitle(getString(R.string.living_with_hae));
    }


}
