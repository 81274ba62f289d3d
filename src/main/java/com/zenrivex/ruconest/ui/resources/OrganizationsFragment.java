/*
 * Shows links to outside organizations and asks for confirmation before opening any of them in
 * another app. Clicks on the four link buttons go through ClickHandler, which maps the button id
 * to a ResourcesViewModel.LinkTarget and calls linkClick. The view model then publishes an event
 * carrying a URL on linkState. The observer set in onActivityCreated turns each unhandled event
 * into an AlertDialog with a disclaimer, and its positive button starts an ACTION_VIEW intent for
 * that URL. onResume shows the host's slider and sets the action bar title.
 */
package com.zenrivex.ruconest.ui.resources;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.ui.BaseFragment;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.ISlidingUpViewController;

public class OrganizationsFragment extends BaseFragment {
    private static final String TAG = "OrganizationsFragment";
    /**
     * ClickHandler is an inner class, so its onClick reads _viewModel from this fragment; that
     * field is assigned in onActivityCreated.
     */
    private final View.OnClickListener _listener = new OrganizationsFragment.ClickHandler(this);
    private ResourcesViewModel _viewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_organizations, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView txtHeader = view.findViewById(R.id.txtHeader);
        txtHeader.setTypeface(_amatic);
        Button btnprepare = view.findViewById(R.id.btnLink2);
        btnprepare.setTypeface(_bentonMedium);
        btnprepare.setOnClickListener(_listener);

        Button btnrelax = view.findViewById(R.id.btnLink3);
        btnrelax.setTypeface(_bentonMedium);
        btnrelax.setOnClickListener(_listener);

        Button btngroup = view.findViewById(R.id.btnLink4);
        btngroup.setTypeface(_bentonMedium);
        btngroup.setOnClickListener(_listener);

        Button btnactivate = view.findViewById(R.id.btnLink5);
        btnactivate.setTypeface(_bentonMedium);
        btnactivate.setOnClickListener(_listener);
        // btnLink4 is looked up again and its text replaced by the HTML-parsed string, so markup
        // in organizations_link4 is rendered rather than shown as text.
        btngroup = view.findViewById(R.id.btnLink4);
        String link = getString(R.string.organizations_link4);
        Spanned source = Html.fromHtml(link, Html.FROM_HTML_MODE_LEGACY);
        btngroup.setText(source);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Observing with the view lifecycle owner removes the observer when the fragment's view is
        // destroyed.
        _viewModel = new ViewModelProvider(this, new ResourcesViewModelFactory()).get(ResourcesViewModel.class);
        _viewModel.linkState().observe(getViewLifecycleOwner(), data -> {
            // Events already marked handled are skipped, so no dialog appears for them.
            if(!data.hasBeenHandled()) {
                final String url = data.getContentIfNotHandled();
                // The string resource id is carried as decimal text and turned back into the same
                // int by Integer.parseInt below.
                String dscId = R.string.leaving_disclaimer_short + "";
                // Two specific addresses get the longer disclaimer; every other URL keeps the
                // short one.
                if( url.equals("https://www.haea.org") || url.equals("https://rarediseases.org/rare-diseases/hereditary-angioedema") )
                    dscId = R.string.leaving_disclaimer + "";

                AlertDialog.Builder b = new AlertDialog.Builder(getContext())
                        .setMessage(Html.fromHtml(getString(Integer.parseInt(dscId)),Html.FROM_HTML_MODE_LEGACY))
                        .setNegativeButton(R.string.cancel, (dialogInterface, i) -> {dialogInterface.dismiss();})
                        .setPositiveButton(R.string.continues, (dialogInterface, i) -> {
                            // startActivity throws ActivityNotFoundException when no installed app
                            // can handle the URL; the error is logged and the dialog closes as
                            // usual.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            }
                            catch(Exception ex) {
                                Log.e(TAG, ex.getMessage());
                            }
                        });
                b.create().show();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        ((ISlidingUpViewController)getActivity()).showSlider();
        ((ICustomActionBarActions)getActivity()).setActionBarTitle(getString(R.string.living_with_hae));
    }

    class ClickHandler implements View.OnClickListener {
        final Fragment _f;

        ClickHandler(Fragment f) {
            _f = f;
        }

        @Override
        public void onClick(View view) {

            final int id = view.getId();
            // The default equals the btnLink2 target, so any other id also requests
            // RUCONEST_SOLUTIONS.
            ResourcesViewModel.LinkTarget lt = ResourcesViewModel.LinkTarget.RUCONEST_SOLUTIONS;

            if (id == R.id.btnLink2) {
                lt = ResourcesViewModel.LinkTarget.RUCONEST_SOLUTIONS;
            } else if (id == R.id.btnLink3) {
                lt = ResourcesViewModel.LinkTarget.HAEA;
            } else if (id == R.id.btnLink4) {
                lt = ResourcesViewModel.LinkTarget.RUCONEST_EDUCATION;
            }
            else if (id == R.id.btnLink5) {
                lt = ResourcesViewModel.LinkTarget.ORGANIZATION_FOR_RARE_DISORDERS;
            }
            _viewModel.linkClick(lt);
        }
    }
}
