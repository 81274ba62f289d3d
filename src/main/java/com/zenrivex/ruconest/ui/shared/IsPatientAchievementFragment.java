/*
 * Shows a full-screen dialog that welcomes the user into a community. It fills its text from
 * string and colour resources and nests IsPatientAchievementVideoFragment in the
 * welcomeVideoContainer view. The floating action button leaves for the rpaFragment2 destination
 * and closes the dialog, and the close icon only dismisses it.
 */
package com.zenrivex.ruconest.ui.shared;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.navigation.fragment.NavHostFragment;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.widget.TextViewBentonRegular;
import com.zenrivex.ruconest.widget.TextViewMain;

public class IsPatientAchievementFragment extends DialogFragment
{
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Full-screen size is applied in onStart, once the dialog window exists; the null
            // check skips it when the fragment is not shown as a dialog.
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
        View rootView = inflater.inflate(R.layout.fragment_ispatient_achievement, container, false);

        ImageView imgClose = rootView.findViewById(R.id.imgClose);
        imgClose.setOnClickListener((view) -> getDialog().dismiss());

        TextViewMain txtPartOfCommunity = rootView.findViewById(R.id.txtPartOfCommunity);
        // The string resource holds HTML markup, which Html.fromHtml turns into styled text.
        // FROM_HTML_MODE_LEGACY separates block-level elements with blank lines.
        txtPartOfCommunity.setText(Html.fromHtml(getString(R.string.part_of_community), Html.FROM_HTML_MODE_LEGACY));

        TextViewBentonRegular txtYouNowHaveAccess = rootView.findViewById(R.id.txtYouNowHaveAccess);
        // getResources().getColor(int) resolves the colour without a theme; on API 23 and later
        // this one-argument form is deprecated in favour of the theme-aware overload.
        txtYouNowHaveAccess.setTextColor(getResources().getColor(R.color.colorText));

        TextViewMain txtlearnMoreRpa = rootView.findViewById(R.id.txtlearnMoreRpa);
        txtlearnMoreRpa.setTextColor(getResources().getColor(R.color.colorPrimary));

        // Navigates first and then dismisses, so the dialog does not stay on top of the new
        // destination. The NavController is looked up from this fragment's place in the navigation
        // host.
        View.OnClickListener onClickLearnMoreRPA = v -> {
            NavHostFragment.findNavController(IsPatientAchievementFragment.this).navigate(R.id.rpaFragment2);
            dismiss();
        };

        // Only the floating action button receives this listener; the txtlearnMoreRpa label above
        // gets only its colour.
        View fabLearnMoreRPA = rootView.findViewById(R.id.floatingActionButton);

        fabLearnMoreRPA.setOnClickListener(onClickLearnMoreRPA);

        return rootView;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        // A new video fragment is created each time the view is created. Using replace rather than
        // add keeps at most one of them in the container, and the child fragment manager ties its
        // lifetime to this dialog.
        IsPatientAchievementVideoFragment welcomeFragment = new IsPatientAchievementVideoFragment();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.welcomeVideoContainer, welcomeFragment)
                .commit();
    }
}
