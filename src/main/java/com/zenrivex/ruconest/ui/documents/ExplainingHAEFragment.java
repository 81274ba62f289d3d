/*
 * Shows a static explanation screen: it inflates fragment_explaining_hae and fills several text
 * views with bulleted, partly bold text taken from string and string-array resources. The custom
 * lists are built with Truss by pushing and popping bullet spans and bold typeface spans in stack
 * order, while the plain lists come from BulletTextUtil. On every resume it hides the host's
 * slider and sets the action bar title, so the host activity has to implement
 * ISlidingUpViewController and ICustomActionBarActions.
 */
package com.zenrivex.ruconest.ui.documents;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.ui.BaseFragment;
import com.zenrivex.ruconest.ui.CustomTypefaceSpan;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.ISlidingUpViewController;
import com.zenrivex.ruconest.widget.BulletTextUtil;
import com.zenrivex.ruconest.widget.TextViewBentonRegular;
import com.zenrivex.ruconest.widget.TextViewMain;
import com.zenrivex.ruconest.widget.Truss;

/**
 * Relies on _getDefaultBulletSpan, _bentonBold and _getStartAndEndPos, which come from
 * BaseFragment.
 */
public class ExplainingHAEFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_explaining_hae, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextViewMain txtSubHeader = view.findViewById(R.id.txtSubHeader);
        txtSubHeader.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorText, null));
        TextViewMain txtEmHeader = view.findViewById(R.id.txtEmtHeader);
        txtEmHeader.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));

        //LIST 1
        String[] arr =  getResources().getStringArray(R.array.emt_list1);
        // The first bullet holds three parts: lead text, a bold phrase and follow-up text. The
        // bold span is popped before the bullet span, so the bold covers only the phrase, while
        // the bullet covers all three parts.
        Truss builder = new Truss();
        builder.pushSpan(_getDefaultBulletSpan())
               .append(getString(R.string.emt_list_first))
               .append(' ')
               .pushSpan(new CustomTypefaceSpan(_bentonBold))
               .append(getString(R.string.life_threatening))
               .popSpan()
               .append(' ')
               .append(getString(R.string.emt_list_first2))
               .popSpan();
        // Each array item becomes its own bullet and is appended after the first bullet in the
        // same builder.
        for(String item : arr) {
            builder.pushSpan(_getDefaultBulletSpan())
                   .append(item)
                   .popSpan();
        }
        TextViewBentonRegular txtList1 = view.findViewById(R.id.txtList1);
        txtList1.setText(builder.build());
        txtList1.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorText, null));

        //BULLET 2
        TextViewBentonRegular txtNotAllergy = view.findViewById(R.id.txtNotAllergyList);
        // The two values returned are used as the start and end offsets of the bold span within
        // the bullet text.
        int[] notAllergyPos = _getStartAndEndPos(getString(R.string.emt_notallery_bullet_item_not), getString(R.string.emt_notallery_bullet_item));
        Spannable itemSpan = new SpannableStringBuilder(getString(R.string.emt_notallery_bullet_item));
        // SPAN_EXCLUSIVE_EXCLUSIVE stops the bold from spreading onto text inserted at either end
        // of the span.
        itemSpan.setSpan(new CustomTypefaceSpan(_bentonBold), notAllergyPos[0], notAllergyPos[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The already styled Spannable is appended inside a bullet span, so the bold and the
        // bullet styling both apply.
        Truss notAllergyList = new Truss();
        notAllergyList.pushSpan(_getDefaultBulletSpan())
                      .append(itemSpan)
                      .popSpan();

        txtNotAllergy.setText(notAllergyList.build());
        txtNotAllergy.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorText, null));

        //BULLET 3
        TextViewBentonRegular txtRegular3 = view.findViewById(R.id.txtTreatEarlyBullet);
        // Lists without bold parts are built directly from a string-array resource.
        txtRegular3.setText(BulletTextUtil.makeBulletListFromStringArrayResource(10, getContext(), R.array.emt_treatearly_bullet));
        txtRegular3.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorText, null));

        //BULLET 4
        TextViewBentonRegular txtRegular4 = view.findViewById(R.id.txtTreatWithList);

        Truss treatWithListBuilder = new Truss();
        // Builds three bullets. In the first, the bold span and the bullet span are popped back to
        // back, so the bold text ends that bullet. The second bullet continues with plain text
        // after its bold part.
        treatWithListBuilder.pushSpan(_getDefaultBulletSpan())
                            .append(getString(R.string.emt_treatwith_1))
                            .append(' ')
                            .pushSpan(new CustomTypefaceSpan(_bentonBold))
                            .append(getString(R.string.emt_treatwith_1_bold))
                            .popSpan()
                            .popSpan()
                            .pushSpan(_getDefaultBulletSpan())
                            .append(getString(R.string.emt_treatwith_2))
                            .append(' ')
                            .pushSpan(new CustomTypefaceSpan(_bentonBold))
                            .append(getString(R.string.emt_treatwith_2_bold))
                            .popSpan()
                            .append(getString(R.string.emt_treatwith_2_postbold))
                            .popSpan()
                            .pushSpan(_getDefaultBulletSpan())
                            .append(getString(R.string.emt_treatwith_3))
                            .popSpan();

        txtRegular4.setText(treatWithListBuilder.build());
        txtRegular4.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorText, null));

        //BULLET 4A
        TextViewBentonRegular txtRegular4A = view.findViewById(R.id.txtSecondDoseList);
        txtRegular4A.setText(BulletTextUtil.makeBulletListFromStringArrayResource(10, getContext(), R.array.emt_seconddose_list));
        txtRegular4A.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorText, null));

        //Additional info
        TextViewBentonRegular txtRegular6 = view.findViewById(R.id.txtAdditionalList);
        txtRegular6.setText(BulletTextUtil.makeBulletListFromStringArrayResource(10, getContext(), R.array.emt_additional_list));
        txtRegular6.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorText, null));
    }

    @Override
    public void onResume() {
        // The casts throw ClassCastException unless the host activity implements both interfaces.
        // Running them in onResume reapplies the hidden slider and the title each time the screen
        // comes back.
        super.onResume();
        ((ISlidingUpViewController)getActivity()).hideSlider();
        ((ICustomActionBarActions)getActivity())
                .setActionBarTitle(getString(R.string.menu_documents));
    }
}
