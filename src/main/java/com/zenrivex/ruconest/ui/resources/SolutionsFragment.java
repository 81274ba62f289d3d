/*
 * Shows a support-options screen with a description, an HTML notice, a bullet list and three
 * buttons that share one click handler. Button clicks are turned into calls on ResourcesViewModel
 * or RpaViewModel. The fragment reacts to the LiveData those models expose: it shows a disclaimer
 * before opening a web link, navigates or opens the dialer, hides the call-request button for
 * users who are not patients, and reports the result of a call request. Both view models are
 * created before their observers are attached. The profile load starts only after its observer is
 * in place.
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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.model.UserProfile;
import com.zenrivex.ruconest.ui.BaseFragment;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.ISlidingUpViewController;
import com.zenrivex.ruconest.ui.rpa.RpaViewModel;
import com.zenrivex.ruconest.ui.rpa.RpaViewModelFactory;
import com.zenrivex.ruconest.widget.BulletTextUtil;
import com.zenrivex.ruconest.widget.TextViewMain;

public class SolutionsFragment extends BaseFragment {

    private static final String TAG = "SolutionsFragment";
    /**
     * Both models are assigned in onViewCreated. The click handler can use them because clicks are
     * delivered on the main thread only after onViewCreated returns.
     */
    private ResourcesViewModel _viewModel;
    private RpaViewModel _rpaViewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_solutions,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView txt = view.findViewById(R.id.txtDescription);
        txt.setTypeface(_bentonRegular);

        TextViewMain txtNursesAvailable = view.findViewById(R.id.txtNursesAvailable);
        txtNursesAvailable.setText(Html.fromHtml(getString(R.string.solution_nurses_are_available), Html.FROM_HTML_MODE_LEGACY));

        TextView listContent = view.findViewById(R.id.txtList);
        listContent.setText(BulletTextUtil.makeBulletListFromStringArrayResource(10,getContext(),R.array.solution_list));

        view.findViewById(R.id.btnTalkToRPA).setOnClickListener(_clickHandler);
        view.findViewById(R.id.btnVisitWeb).setOnClickListener(_clickHandler);
        view.findViewById(R.id.btnPhoneHAE).setOnClickListener(_clickHandler);

        // The provider is scoped to this fragment, so each model outlives configuration changes of
        // this fragment but is not shared with other fragments.
        _viewModel =  new ViewModelProvider(this, new ResourcesViewModelFactory()).get(ResourcesViewModel.class);
        _rpaViewModel = new ViewModelProvider(this, new RpaViewModelFactory()).get(RpaViewModel.class);

        // The observers are tied to the view lifecycle, so they are removed when the view is
        // destroyed. A recreated view does not get duplicate observers.
        _viewModel.linkState().observe(getViewLifecycleOwner(), contentEvent -> {
            // Only an event not yet marked handled is acted on. This matters because LiveData
            // hands its latest value to every new observer, for example after the view is
            // recreated.
            if (!contentEvent.hasBeenHandled()){
                String url = contentEvent.getContentIfNotHandled();

                AlertDialog dlg = new AlertDialog.Builder(getContext())
                        .setMessage(Html.fromHtml(getString(R.string.leaving_disclaimer_short), Html.FROM_HTML_MODE_LEGACY))
                        .setNegativeButton(R.string.cancel,(di,i) -> di.dismiss())
                        .setPositiveButton(R.string.continues, (di,i)->{
                            try{
                                // Any exception, including the case where no app can open the URL,
                                // is logged and otherwise ignored.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (Exception e){
                                Log.e(TAG,e.getMessage());
                            }
                        })
                        .create();
                dlg.show();
            }
        });
        _viewModel.navigationState().observe(getViewLifecycleOwner(), navigationEvent -> {
            if (!navigationEvent.hasBeenHandled()) {
                ResourcesViewModel.NavigationTarget dest = navigationEvent.getContentIfNotHandled();

                // Only MY_RPA and PHONE_4HAE are handled here, and any other target does nothing.
                // MY_RPA navigates to the destination id directly rather than through a generated
                // action.
                switch (dest) {
                    case MY_RPA:
                        NavHostFragment.findNavController(this).navigate(R.id.rpaFragment);

                        break;
                    case PHONE_4HAE:
                        String phoneNumber = getString(R.string.fourhae_phone_number);
                        // ACTION_DIAL only opens the dialer with the number filled in and places
                        // no call, so it needs no call permission.
                        Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
                        try{
                            startActivity(phoneIntent);
                        } catch (ActivityNotFoundException e){
                            Log.e(TAG,e.getMessage());
                        }
                        break;
                }
            }
        });
        // Only a non-null profile whose patient flag is false hides the button. A null result
        // leaves the button visible.
        _viewModel.userProfile().observe(getViewLifecycleOwner(),contentEvent-> {
            UserProfile user = contentEvent.getContentIfNotHandled();
            if(user != null && user.getIsRuconestPatient() == false)
                view.findViewById(R.id.btnTalkToRPA).setVisibility(View.GONE);
        });
        // Called after the userProfile observer is attached, so the loaded profile reaches that
        // observer.
        _viewModel.loadProfile();

        // Every emission first undoes what the click handler did, hiding the spinner and restoring
        // the button label. Only after that does it look at the result.
        _rpaViewModel.callRequest().observe(getViewLifecycleOwner(),event -> {
            (view.findViewById(R.id.rpaProgressBar)).setVisibility(View.INVISIBLE);
            ((Button)view.findViewById(R.id.btnTalkToRPA)).setText(R.string.solution_link1);
            view.invalidate();
            Boolean sent = event.getContentIfNotHandled();
            // TRUE shows the success dialog and FALSE shows the failure dialog. A null result
            // restores the button without showing any dialog.
            if(Boolean.TRUE.equals(sent)){
                AlertDialog dlg = new AlertDialog.Builder(getContext())
                        .setMessage(R.string.rpa_request_sent)
                        .setPositiveButton(R.string.ok,(di,i)->{di.dismiss();})
                        .create();
                dlg.show();
            } else if(Boolean.FALSE.equals(sent)){
                AlertDialog dlg = new AlertDialog.Builder(getContext())
                        .setMessage("Request could not be sent at this time")
                        .setPositiveButton(R.string.ok,(di,i)->{di.dismiss();})
                        .create();
                dlg.show();
            }
        });
    }

    @Override public void onResume() {
        super.onResume();
        ((ICustomActionBarActions) getActivity()).setActionBarTitle(getString(R.string.ruconest_solutions));
        ((ISlidingUpViewController) getActivity()).showSlider();
    }

    /**
     * A single instance serves all three buttons and tells them apart by view id.
     */
    private final ClickHandler _clickHandler = new ClickHandler();
    class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnVisitWeb) {
                // The URL arrives back through the linkState observer, which shows the disclaimer
                // before opening it.
                _viewModel.linkClick(ResourcesViewModel.LinkTarget.RUCONEST_SOLUTIONS);
            } else if (id == R.id.btnTalkToRPA) {
                // The click listener receives only the tapped button, so the progress bar is
                // looked up from the root view.
                ProgressBar prg = v.getRootView().findViewById(R.id.rpaProgressBar);
                Button button = (Button)v;
                // The label is blanked while the spinner shows. The callRequest observer puts the
                // text back when a result arrives.
                button.setText("");
                prg.setVisibility(View.VISIBLE);
                prg.invalidate();
                button.invalidate();
                _rpaViewModel.onRequestCall();
            } else if (id == R.id.btnPhoneHAE) {
                // Dialing happens through the view model, and the navigationState observer opens
                // the dialer.
                _viewModel.navigateTo(ResourcesViewModel.NavigationTarget.PHONE_4HAE);
            }
        }
    }
}
