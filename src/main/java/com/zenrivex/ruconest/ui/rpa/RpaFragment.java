/*
 * Contact screen for the RPA profile. RpaViewModel is obtained through RpaViewModelFactory, and
 * three LiveData streams are observed, each tied to the view lifecycle. The photo is decoded to a
 * bitmap on the io scheduler and shown in a circular view. The profile fills the name, bio, phone
 * dial button and request button. A call-request result resets the request button and may show a
 * confirmation dialog. Photo-decoding subscriptions are cleared in onStop.
 */
package com.zenrivex.ruconest.ui.rpa;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.ui.BaseFragment;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.ISlidingUpViewController;
import com.zenrivex.ruconest.widget.CircularPhotoView;
import com.zenrivex.ruconest.widget.TextViewMain;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RpaFragment extends BaseFragment {
    private RpaViewModel _viewModel;
    private static final String TAG = "RpaFragment";
    /**
     * Holds the photo-decoding subscriptions, so a pending decode can be dropped when the fragment
     * stops.
     */
    private CompositeDisposable _disposables;

    /**
     * Created once per fragment instance. Because onStop uses clear rather than dispose, the set
     * stays usable for later adds.
     */
    public RpaFragment() {
        _disposables = new CompositeDisposable();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rpa, container, false);
    }

    @Override
    public void onStop() {
        Log.d(TAG,"#onStop()");
        // Drops pending decodes so they don't set a bitmap after the fragment has stopped.
        _disposables.clear();
        super.onStop();
    }

    @Override
    public void onPause() {
        Log.d(TAG,"#onPause()");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG,"#onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated()");

        TextView txtHeader = view.findViewById(R.id.textHeader);
        txtHeader.setTypeface(_amatic);

        ((TextView) view.findViewById(R.id.textView9)).setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
        ((TextViewMain) view.findViewById(R.id.txtAboutContent)).setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
        ((Button) view.findViewById(R.id.txtPhoneMe)).setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
        ((Button) view.findViewById(R.id.txtEmailMe)).setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));

        // A factory is needed because RpaViewModel's constructor takes a service. Scoping to this
        // fragment means the profile is fetched once per ViewModel, not once per view.
        _viewModel = new ViewModelProvider(this, new RpaViewModelFactory()).get(RpaViewModel.class);

        // getViewLifecycleOwner removes these observers when the view is destroyed, so a recreated
        // view doesn't stack duplicates.
        _viewModel.getPhotoData().observe(getViewLifecycleOwner(), (photo) -> {
            Log.d(TAG, "Photo observed");
            // Null or empty photo data is skipped, leaving the layout's default image.
            if (photo != null && photo.getData().length > 0) {
                // Decoding runs on the io scheduler, and the bitmap is delivered on the main
                // thread, where the view may be touched. A decode error is only logged.
                Disposable d = Single.just(photo)
                    .map((p) -> BitmapFactory.decodeByteArray(photo.getData(), 0, photo.getData().length))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((bitmap) -> {
                        Log.d(TAG, "Setting photo");
                        ((CircularPhotoView)view.findViewById(R.id.cardViewOuter)).setImageBitmap(bitmap);
                    }, (error) -> Log.e(TAG, "Photo could not be decoded", error));
                // Tracked so onStop can cancel it.
                _disposables.add(d);
            }
        });

        _viewModel.getProfileData().observe(getViewLifecycleOwner(), (profile) -> {
            Log.d(TAG, "#onViewCreated().getProfileData().observed");
            // A null or empty name becomes "", so the rpa_name format never receives null.
            if (TextUtils.isEmpty(profile.name)) {
                profile.name = "";
            }
            TextViewMain name = view.findViewById(R.id.txtName);
            name.setText(getString(R.string.rpa_name, profile.name));
            view.findViewById(R.id.txtName).setVisibility(View.VISIBLE);

            TextView bio = view.findViewById(R.id.txtAboutContent);
            // An empty bio or phone keeps the layout's default text, and with an empty phone no
            // click listener is set.
            if (!TextUtils.isEmpty(profile.bio)) {
                bio.setText(profile.bio);
                bio.setTypeface(_bentonRegular);
            }

            Button phone = view.findViewById(R.id.txtPhoneMe);
            if (!TextUtils.isEmpty(profile.phone)) {
                phone.setText(profile.phone);
                phone.setTypeface(_bentonRegular);
                phone.setOnClickListener((viewClicked) -> {
                    Log.d(TAG, "Phone onClick()");
                    // ACTION_DIAL opens the dialer prefilled with the number shown on the button;
                    // it doesn't place the call itself.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone.getText().toString(), null));
                    try {
                        startActivity(callIntent);
                    } catch (ActivityNotFoundException ex) {
                        Log.e(TAG, ex.getMessage());
                    }
                });
            }

            Button emailMe = view.findViewById(R.id.txtEmailMe);
            ProgressBar bar = view.findViewById(R.id.rpaProgressBar);
            emailMe.setTypeface(_bentonRegular);
            emailMe.setAllCaps(false);
            // On tap, the button text is cleared and the progress bar shown; the callRequest
            // observer restores both.
            emailMe.setOnClickListener((button) -> {
                emailMe.setText("");
                bar.setVisibility(View.VISIBLE);
                bar.invalidate();
                emailMe.invalidate();
                // The outcome arrives later through callRequest().
                _viewModel.onRequestCall();
            });
        });

        // The button and progress bar are reset on every emission. getContentIfNotHandled may
        // yield null, in which case no dialog is shown.
        _viewModel.callRequest().observe(getViewLifecycleOwner(), (data) -> {
            view.findViewById(R.id.rpaProgressBar).setVisibility(View.INVISIBLE);

            Button emailMe = view.findViewById(R.id.txtEmailMe);
            emailMe.setText(R.string.send_request_to_contact);

            view.invalidate();

            Boolean sent = data.getContentIfNotHandled();
            if (Boolean.TRUE.equals(sent)) {
                new AlertDialog.Builder(getContext())
                    .setMessage(R.string.rpa_request_sent)
                    .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                    .show();
            }
            else if (Boolean.FALSE.equals(sent)) {
                new AlertDialog.Builder(getContext())
                    .setMessage("Request could not be sent at this time")
                    .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                    .show();
            }
        });
    }

    @Override
    public void onResume() {
        // Unlike the resource screens, this screen hides the sliding panel.
        super.onResume();
        ((ISlidingUpViewController)getActivity()).hideSlider();
        ((ICustomActionBarActions)getActivity()).setActionBarTitle(getString(R.string.menu_rpa));
    }
}
