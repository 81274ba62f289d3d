/*
 * Shows the programs-and-events screen with six link buttons. The first and third send a link
 * target through ResourcesViewModel, the second raises a navigation event, and the fourth to sixth
 * open external pages directly after a leaving-the-app dialog. The view model's link and
 * navigation events come back to observers registered in onViewCreated, which either show a
 * disclaimer dialog or navigate. A profile loaded through the same view model decides whether the
 * second button stays visible. All observers are tied to the view lifecycle, so they are
 * registered again each time the view is rebuilt.
 */
package com.zenrivex.ruconest.ui.resources;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.zenrivex.ruconest.Core;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.model.UserProfile;
import com.zenrivex.ruconest.ui.BaseFragment;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.ISlidingUpViewController;

public class ProgramsAndEventsFragment extends BaseFragment
{
    private static final String TAG="ProgramsAndEventsFragment";

    /**
     * One listener serves all six buttons and picks its action from the clicked view's id.
     */
    private final ClickHandler _clickHandler=new ClickHandler();

    /**
     * Assigned in onViewCreated; ClickHandler reads it only when a click happens, which is after
     * that assignment.
     */
    private ResourcesViewModel _viewModel;

    // region Lifecycle Methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_programs_and_events,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view,savedInstanceState);

        TextView txt=view.findViewById(R.id.txtDescription);
        txt.setTypeface(_bentonRegular);

        // Every id here must exist in the inflated layout, because the result of findViewById is
        // used without a null check.
        Integer[] btnIds={R.id.btnLink1,R.id.btnLink2,R.id.btnLink3,R.id.btnLink4,R.id.btnLink5,R.id.btnLink6};
        for(Integer btnId : btnIds)
            view.findViewById(btnId).setOnClickListener(_clickHandler);

        // 3-6 renders links in HTML
        Button btn;
        btn=(Button)view.findViewById(R.id.btnLink3);
        // These string resources hold HTML markup, so Html.fromHtml turns them into styled text
        // before they reach the buttons; buttons 1 and 2 are not touched here.
        btn.setText(Html.fromHtml(getString(R.string.events_link3),Html.FROM_HTML_MODE_LEGACY));

        btn=(Button)view.findViewById(R.id.btnLink4);
        btn.setText(Html.fromHtml(getString(R.string.events_link4),Html.FROM_HTML_MODE_LEGACY));

        btn=(Button)view.findViewById(R.id.btnLink5);
        btn.setText(Html.fromHtml(getString(R.string.events_link5),Html.FROM_HTML_MODE_LEGACY));

        btn=(Button)view.findViewById(R.id.btnLink6);
        btn.setText(Html.fromHtml(getString(R.string.events_link6),Html.FROM_HTML_MODE_LEGACY));

        // Passing this fragment as the owner gives each fragment instance its own
        // ResourcesViewModel, so events posted here reach only this screen's observers.
        _viewModel=new ViewModelProvider(this,new ResourcesViewModelFactory()).get(ResourcesViewModel.class);
        _viewModel.navigationState().observe(getViewLifecycleOwner(),targetData ->
        {
            // LiveData hands its last stored value to every newly attached observer, so events
            // already consumed through getContentIfNotHandled are skipped rather than replayed.
            if(targetData.hasBeenHandled())
                return;

            ResourcesViewModel.NavigationTarget target=targetData.getContentIfNotHandled();

            int destinationId;
            // MY_RPA goes to rpaFragment; any other target, such as PHONE_4HAE, navigates to this
            // screen's own destination id.
            switch(target)
            {
                case MY_RPA:
                    destinationId=R.id.rpaFragment;
                    break;

                default:
                    destinationId=R.id.programsAndEventsFragment;
                    break;
            }

            NavHostFragment.findNavController(this).navigate(destinationId);
        });

        _viewModel.linkState().observe(getViewLifecycleOwner(),targetData->
        {
            if(targetData.hasBeenHandled())
                return;

            String target=targetData.getContentIfNotHandled();
            Log.d(TAG,"Target: "+target);

            AlertDialog.Builder alert=new AlertDialog.Builder(getContext());

            // Only the exact string that linkClick produces for HAEA gets the long disclaimer;
            // RUCONEST_EDUCATION from the third button gets the short one.
            int msgId=target.equals("https://www.haea.org")
                ?R.string.leaving_disclaimer:R.string.leaving_disclaimer_short;

            alert.setMessage(Html.fromHtml(getString(msgId),Html.FROM_HTML_MODE_LEGACY));

            alert.setNegativeButton(R.string.cancel,(dlg,x)->dlg.dismiss());
            alert.setPositiveButton(R.string.continues,(dlg,x)->
            {
                Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse(target));
                // Any exception from starting the view activity, for example when no app can
                // handle the URI, is logged and otherwise dropped, so the dialog click cannot
                // crash the screen.
                try
                {
                    startActivity(i);
                }
                catch(Exception ex)
                {
                    Log.e(TAG,ex.getMessage());
                }
            });

            alert.create().show();
        });

        // END LIVE DATA OBSERVERS

        _viewModel.loadProfile();
        // loadProfile works asynchronously, so this observer runs once the profile arrives;
        // peekContent reads the value without consuming it, so the check applies again whenever
        // the view is recreated.
        _viewModel.userProfile().observe(getViewLifecycleOwner(),profileEvent->
        {
            Log.d(TAG,"profileEvent().observe");
            UserProfile profile=profileEvent.peekContent();
            // A null profile hides the button the same way a non-patient profile does, and nothing
            // here makes the button visible again.
            if(profile==null||!profile.getIsRuconestPatient())
            {
                // The RPA link is only for Ruconest patients
                Button btnRpa=view.findViewById(R.id.btnLink2);
                btnRpa.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume()
    {
        // The host activity must implement both ICustomActionBarActions and
        // ISlidingUpViewController, or these casts throw ClassCastException.
        super.onResume();

        ((ICustomActionBarActions)getActivity()).setActionBarTitle(getString(R.string.hae_programs_and_events));
        ((ISlidingUpViewController)getActivity()).showSlider();
    }

    // endregion

    // region Inner Classes

    class ClickHandler implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            int id=v.getId();
            // Buttons 1 and 3 go through the view model, so the linkState observer shows their
            // disclaimer; button 2 raises a navigation event instead.
            if(id==R.id.btnLink1)
            {
                _viewModel.linkClick(ResourcesViewModel.LinkTarget.HAEA);
            }

            else if(id==R.id.btnLink2)
            {
                _viewModel.navigateTo(ResourcesViewModel.NavigationTarget.MY_RPA);
            }

            else if(id==R.id.btnLink3)
            {
                _viewModel.linkClick(ResourcesViewModel.LinkTarget.RUCONEST_EDUCATION);
            }
            else if(id==R.id.btnLink4)
            {
                // Buttons 4 to 6 build their own short-disclaimer dialog here and open the URI
                // only when the user presses continue.
                AlertDialog.Builder alert=new AlertDialog.Builder(getContext());

                alert.setMessage(Html.fromHtml(getString(R.string.leaving_disclaimer_short),Html.FROM_HTML_MODE_LEGACY));

                alert.setNegativeButton(R.string.cancel,(dlg,x)->dlg.dismiss());
                alert.setPositiveButton(R.string.continues,(dlg,x)->
                {
                    // The page URI comes from Core.getFacebookPageURL and is evaluated only when
                    // continue is pressed.
                    Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse(Core.getFacebookPageURL(requireContext())));
                    startActivity(i);
                });

                alert.create().show();
            }
            else if(id==R.id.btnLink5)
            {
                AlertDialog.Builder alert=new AlertDialog.Builder(getContext());

                alert.setMessage(Html.fromHtml(getString(R.string.leaving_disclaimer_short),Html.FROM_HTML_MODE_LEGACY));

                alert.setNegativeButton(R.string.cancel,(dlg,x)->dlg.dismiss());
                alert.setPositiveButton(R.string.continues,(dlg,x)->
                {
                    Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.instagram.com/ruconest/"));
                    startActivity(i);
                });

                alert.create().show();
            }
            else if(id==R.id.btnLink6)
            {
                AlertDialog.Builder alert=new AlertDialog.Builder(getContext());

                alert.setMessage(Html.fromHtml(getString(R.string.leaving_disclaimer_short),Html.FROM_HTML_MODE_LEGACY));

                alert.setNegativeButton(R.string.cancel,(dlg,x)->dlg.dismiss());
                alert.setPositiveButton(R.string.continues,(dlg,x)->
                {
                    Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.youtube.com/c/ZenriVexInc"));
                    startActivity(i);
                });

                alert.create().show();
            }
        }
    }

    // endregion
}
