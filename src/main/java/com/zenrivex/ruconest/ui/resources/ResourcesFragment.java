/*
 * Shows the resources hub, with six tiles that navigate to sub-screens and social icons that open
 * external pages after a short leaving-the-app disclaimer. The YouTube icon goes through
 * ResourcesViewModel.linkClick and returns through the linkState observer registered in
 * onActivityCreated. The Facebook and Instagram icons build their own dialogs directly. The static
 * ClickHandler maps each tile's view id to a navigation destination. The view model is created
 * after onViewCreated, which works because the click lambdas read it only when a click happens.
 */
package com.zenrivex.ruconest.ui.resources;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.zenrivex.ruconest.Core;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.ui.BaseFragment;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.ISlidingUpViewController;
import com.zenrivex.ruconest.widget.TextViewMain;

public class ResourcesFragment extends BaseFragment
{
    private static final String TAG="ResourceFragment";

    /**
     * Built with this fragment during construction, so the handler can look up the NavController
     * from it.
     */
    private final View.OnClickListener _listener=new ClickHandler(this);

    /**
     * Set in onActivityCreated, which runs after onViewCreated; listeners wired earlier read this
     * field only at click time.
     */
    private ResourcesViewModel _resourcesViewModel;

    // region Lifecycle Methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_resources,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view,savedInstanceState);

        Integer[] boldIds={R.id.txtLiving,R.id.txtTraining,R.id.txtSolutions,R.id.txtInspiration,R.id.txtVideo,R.id.txtEvents};
        // Each id must resolve to a TextViewMain, or the assignment throws ClassCastException.
        for(Integer id : boldIds)
        {
            TextViewMain txt=view.findViewById(id);
            txt.setTextColor(ResourcesCompat.getColor(getResources(),R.color.white,null));
        }
        TextView txt=view.findViewById(R.id.txtFollowUs);
        txt.setTypeface(_amatic);

        ImageView img=view.findViewById(R.id.imgYouTube);
        // Unlike the other two icons, this one hands off to the view model, so its dialog comes
        // from the linkState observer.
        img.setOnClickListener(view1->_resourcesViewModel.linkClick(ResourcesViewModel.LinkTarget.YOUTUBE_CHANNEL));

        img=(ImageView)view.findViewById(R.id.imgFacebook);
        img.setOnClickListener(view1->
        {
            AlertDialog.Builder alert=new AlertDialog.Builder(getContext());

            alert.setMessage(Html.fromHtml(getString(R.string.leaving_disclaimer_short),Html.FROM_HTML_MODE_LEGACY));

            alert.setNegativeButton(R.string.cancel,(dlg,x)->dlg.dismiss());

            alert.setPositiveButton(R.string.continues,(dlg,x)->
            {
                Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse(Core.getFacebookPageURL(getContext())));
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

        img=(ImageView)view.findViewById(R.id.imgInstagram);
        img.setOnClickListener(view1->
        {
            AlertDialog.Builder alert=new AlertDialog.Builder(getContext());

            alert.setMessage(Html.fromHtml(getString(R.string.leaving_disclaimer_short),Html.FROM_HTML_MODE_LEGACY));

            alert.setNegativeButton(R.string.cancel,(dlg,x)->dlg.dismiss());

            alert.setPositiveButton(R.string.continues,(dlg,x)->
            {
                try
                {
                    // Setting the package sends the intent straight to the Instagram app; if that
                    // app is absent, startActivity throws ActivityNotFoundException and the catch
                    // opens a web URL with no package restriction, so any browser can handle it.
                    Intent i=new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://www.instagram.com/ruconest"));
                    i.setPackage("com.instagram.android");
                    startActivity(i);
                }
                catch(ActivityNotFoundException ex)
                {
                    Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.instagram.com/ruconest/?hl=en"));
                    startActivity(i);
                }
            });

            alert.create().show();
        });

        Integer[] viewIds={R.id.viewLiving,R.id.viewTraining,R.id.viewSolutions,R.id.viewInspirationBank,R.id.viewVideoLibrary,R.id.viewEvents};
        // The container views receive the navigation listener, not the text views styled above.
        for(Integer viewId : viewIds)
        {
            view.findViewById(viewId).setOnClickListener(_listener);
        }

        TextViewMain txtTraining=view.findViewById(R.id.txtTraining);
        // Replaces the training label's text with HTML-rendered text from the string resource; the
        // white color set in the loop is kept.
        txtTraining.setText(Html.fromHtml(getString(R.string.ruconest_training),Html.FROM_HTML_MODE_LEGACY));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Scoped to this fragment, so this instance is separate from the one in
        // ProgramsAndEventsFragment.
        _resourcesViewModel=new ViewModelProvider(this,new ResourcesViewModelFactory()).get(ResourcesViewModel.class);
        // getViewLifecycleOwner is usable here because the view already exists, and the observer
        // is removed when the view is destroyed.
        _resourcesViewModel.linkState().observe(getViewLifecycleOwner(),targetData->
        {
            // Handled events are skipped because LiveData replays its latest value to any newly
            // attached observer.
            if(targetData.hasBeenHandled())
                return;

            String target=targetData.getContentIfNotHandled();

            AlertDialog.Builder alert=new AlertDialog.Builder(getContext());

            // Every link target here gets the short disclaimer, whereas ProgramsAndEventsFragment
            // uses the long one for HAEA.
            alert.setMessage(Html.fromHtml(getString(R.string.leaving_disclaimer_short),Html.FROM_HTML_MODE_LEGACY));

            alert.setNegativeButton(R.string.cancel,(dlg,x)->dlg.dismiss());
            alert.setPositiveButton(R.string.continues,(dlg,x)->
            {
                Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse(target));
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
    }

    @Override
    public void onResume()
    {
        super.onResume();

        ((ICustomActionBarActions)getActivity()).setActionBarTitle(getString(R.string.menu_resources));
        ((ISlidingUpViewController)getActivity()).showSlider();
    }

    // endregion

    // region Inner Classes

    static class ClickHandler implements View.OnClickListener
    {
        final Fragment _f;

        ClickHandler(Fragment f)
        {
            _f=f;
        }

        @Override
        public void onClick(View view)
        {
            int id=view.getId();

            // Maps the clicked container id to its destination; for example, viewEvents leads to
            // programsAndEventsFragment. The final 0 is reached only by a view outside the six
            // that onViewCreated wires.
            int destinationId=(id==R.id.viewLiving)?R.id.livingWithHAEFragment:
                (id==R.id.viewTraining)?R.id.ruconestTrainingFragment:
                    (id==R.id.viewSolutions)?R.id.solutionsFragment:
                        (id==R.id.viewInspirationBank)?R.id.inspirationBankFragment:
                            (id==R.id.viewVideoLibrary)?R.id.videoLibraryFragment:
                                (id==R.id.viewEvents)?R.id.programsAndEventsFragment:
                                    0;

            // Navigates by destination id directly, without using the action methods in
            // ResourcesFragmentDirections.
            NavHostFragment.findNavController(_f).navigate(destinationId);
        }
    }

    // endregion
}
