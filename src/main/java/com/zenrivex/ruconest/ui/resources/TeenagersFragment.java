/*
 * Shows a teenagers page made of three tip paragraphs plus a scroll view that logs a page_view
 * achievement event at the bottom, as StressFragment does. Each paragraph is a bold lead phrase, a
 * space and its body text. The inherited _getStartAndEndPos supplies the start and end used for a
 * bold typeface span on the phrase. The second and third paragraphs also wrap a link phrase in a
 * URLSpanWithWarning that carries the leaving disclaimer. Those two TextViews use
 * LinkMovementMethod so taps reach the link spans.
 */
package com.zenrivex.ruconest.ui.resources;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrivex.ruconest.Core;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.ui.BaseFragment;
import com.zenrivex.ruconest.ui.CustomTypefaceSpan;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.ISlidingUpViewController;
import com.zenrivex.ruconest.widget.URLSpanWithWarning;

/**
 * A {@link Fragment} subclass that is used to display information about HAE and teenagers.
 */
public class TeenagersFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_teenagers,container,false);
    }

    @Override
    public void onStart(){
        super.onStart();

        // Checked after the coming layout pass: before it the view has no height and can never scroll.
        View scroll = getView().findViewById(R.id.teenagersScrollView);
        scroll.post(() -> {
            if(!scroll.canScrollVertically(1))
                Core.getInstance().getServices().achievementService().logEvent("page_view","page_view_teenagers_and_hae");
        });

    }


    @Override
    public void onViewCreated(View view,Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        TextView txt = view.findViewById(R.id.txtHeader);
        txt.setTypeface(_amatic);

        TextView txtDesc = view.findViewById(R.id.txtDescription);
        txtDesc.setTypeface(_bentonRegular);

        // The bold phrase is the prefix of body. For example, a 12-character phrase covers indices
        // 0 to 11 and the joining space sits at index 12.
        String body = getString(R.string.teenagers_tipbody1_bold) + " " + getString(R.string.teenagers_tipbody1);
        TextView schoolBody = view.findViewById(R.id.txtSchoolBarBody1);
        schoolBody.setTypeface(_bentonRegular);

        SpannableStringBuilder strBuilder = new SpannableStringBuilder(body);
        // The returned array is read as [start, end] for setSpan, so the phrase must occur in body
        // for the bounds to be valid.
        int[] bounds = _getStartAndEndPos(getString(R.string.teenagers_tipbody1_bold),body);

        // The span changes only the typeface of that range. The rest of the paragraph keeps the
        // _bentonRegular set on the view.
        strBuilder.setSpan(new CustomTypefaceSpan(_bentonBold), bounds[0], bounds[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        schoolBody.setText(strBuilder);

        schoolBody = (TextView)view.findViewById(R.id.txtSchoolBarBody2);
        schoolBody.setTypeface(_bentonRegular);
        body = getString(R.string.teenagers_tipbody2_bold) + " " + getString(R.string.teenagers_tipbody2);
        strBuilder = new SpannableStringBuilder(body);
        bounds = _getStartAndEndPos(getString(R.string.teenagers_tipbody2_bold),body);
        strBuilder.setSpan(new CustomTypefaceSpan(_bentonBold), bounds[0], bounds[1],  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        URLSpanWithWarning linkSpan = new URLSpanWithWarning("https://www.haea.org/StudyLife.php",getString(R.string.leaving_disclaimer));
        // The link phrase is looked up in the whole combined body, so it may fall in the body text
        // or inside the bold lead.
        bounds = _getStartAndEndPos(getString(R.string.teenagers_tipbody2_link),body);
        strBuilder.setSpan(linkSpan,bounds[0],bounds[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        schoolBody.setText(strBuilder);
        // Without a movement method, the link span is drawn but taps on it are never delivered.
        schoolBody.setMovementMethod(LinkMovementMethod.getInstance());

        schoolBody = (TextView)view.findViewById(R.id.txtSchoolBarBody3);
        schoolBody.setTypeface(_bentonRegular);
        // The third paragraph repeats the pattern of the second: a bold lead, then a link phrase
        // found in the same combined string.
        body = getString(R.string.teenagers_tipbody3_bold) + " " + getString(R.string.teenagers_tipbody3);
        strBuilder = new SpannableStringBuilder(body);
        bounds = _getStartAndEndPos(getString(R.string.teenagers_tipbody3_bold),body);

        strBuilder.setSpan(new CustomTypefaceSpan(_bentonBold), bounds[0], bounds[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bounds = _getStartAndEndPos(getString(R.string.teenagers_tipbody3_link),body);
        strBuilder.setSpan(new URLSpanWithWarning("https://www.haea.org/TakeCharge.php",getString(R.string.leaving_disclaimer)),bounds[0],bounds[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        schoolBody.setText(strBuilder);
        schoolBody.setMovementMethod(LinkMovementMethod.getInstance());

        // As in StressFragment, every scroll change that ends at the bottom calls logEvent again.
        view.findViewById(R.id.teenagersScrollView).setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if(!v.canScrollVertically(1))
                Core.getInstance().getServices().achievementService().logEvent("page_view","page_view_teenagers_and_hae");
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        ((ICustomActionBarActions) getActivity()).setActionBarTitle(getString(R.string.living_with_hae));
        ((ISlidingUpViewController) getActivity()).showSlider();

    }
}
