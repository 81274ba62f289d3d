/*
 * Shared base for profile screens: sets up the avatar photo flow, the form's fonts, spinners and
 * month/year pickers, and turns the filled-in form back into a UserProfile. onViewCreated must run
 * first, because it registers the photo-picker launcher and creates the ProfileViewModel that
 * onClick and onPhotoSelected use. A tap on the photo opens a bottom sheet that receives this
 * fragment, whose onClick handles btnAdd and btnDelete. The picker callback passes the chosen
 * bitmap to onPhotoSelected, and the photo LiveData observer decodes the stored bytes off the main
 * thread and redraws the avatar. buildProfile reads each widget into the caller's builder, parsing
 * month/year text and collecting the checked medication switches.
 */
package com.zenrivex.ruconest.ui.profile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.zenrivex.ruconest.Core;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.Values;
import com.zenrivex.ruconest.data.model.Medication;
import com.zenrivex.ruconest.data.model.UserProfile;
import com.zenrivex.ruconest.ui.BaseFragment;
import com.zenrivex.ruconest.ui.ImageSelectionBottomSheetFragment;
import com.zenrivex.ruconest.ui.SpinnerAdapter;
import com.zenrivex.ruconest.util.MaskWatcher;
import com.zenrivex.ruconest.widget.CircularPhotoView;
import com.zenrivex.ruconest.widget.EditTextMain;
import com.zenrivex.ruconest.widget.MonthYearPickerDialog;
import com.zenrivex.ruconest.widget.TextViewMain;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProfileBaseFragment extends BaseFragment implements View.OnClickListener{
    private static final String TAG = "ProfileBaseFragment";

    /**
     * Registered in onViewCreated and launched from onClick for btnAdd, so onClick depends on the
     * view having been created first.
     */
    protected ActivityResultLauncher<PickVisualMediaRequest> _pickMedia;
    protected ProfileViewModel _profileViewModel;
    protected CircularPhotoView _cpv;

    /**
     * Set to true only after a stored photo decodes successfully, and to false when the observed
     * photo is null or empty. Each new bottom sheet receives the value current at tap time.
     */
    protected boolean _haveImage = false;
    /**
     * Holds the most recently shown sheet. It is dismissed after a picker result, after a delete
     * and on each photo emission.
     */
    protected ImageSelectionBottomSheetFragment _dialogFragment;
    protected Spinner genderSpinner;
    protected Spinner haeTypeSpinner;
    protected Spinner typeSpinner;
    protected SpinnerAdapter <String> genderAdapter;
    protected SpinnerAdapter <String> typeAdapter;
    protected SpinnerAdapter <String> haeTypeAdapter;

    /**
     * Collects the photo-decoding subscriptions created in the photo observer.
     */
    protected final CompositeDisposable _disposables = new CompositeDisposable();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Captured once for the click handlers. It may be null, so every dialog show below checks
        // it first.
        final FragmentManager fragmentManager = getFragmentManager();

        _cpv = view.findViewById(R.id.circularPhoto);
        _cpv.setOnClickListener(view1 -> {
            if (fragmentManager != null) {
                // A fresh sheet is built on every tap so that it gets the current _haveImage
                // value.
                ImageSelectionBottomSheetFragment dialogFragment = new ImageSelectionBottomSheetFragment(this, _haveImage, false, false, false);
                _dialogFragment = dialogFragment;
                dialogFragment.show(fragmentManager, dialogFragment.getTag());
            }
        });

        // When the user picks an image, its full-size bitmap is loaded through the content
        // resolver and handed to onPhotoSelected. If loading throws an IOException, the error is
        // logged and the avatar is left as it was.
        _pickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
            // Callback is invoked after the user selects a media item or closes the
            // photo picker.
            if (uri != null) {
                Log.d(TAG, "#PhotoPicker Selected URI: " + uri);
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);
                    onPhotoSelected(bitmap);
                } catch (IOException e) {
                    Log.e(TAG, "#Photopicker #callback: " + e.getMessage());
                }
            } else {
                Log.d(TAG, "#PhotoPicker No media selected");
            }

            // The sheet is closed whether an image was picked or the picker was cancelled.
            if (_dialogFragment != null) {
                _dialogFragment.dismiss();
            }
        });

        // All nine medication switches get the same font. Their ids must match the map in
        // getChosenMedications, or a checked switch is never read.
        SwitchCompat sw = view.findViewById(R.id.switchRuconest);
        sw.setSwitchTypeface(_bentonRegular);
        sw.setTypeface(_bentonRegular);

        sw = view.findViewById(R.id.switchFirazyr);
        sw.setSwitchTypeface(_bentonRegular);
        sw.setTypeface(_bentonRegular);

        sw = view.findViewById(R.id.switchKalbitor);
        sw.setSwitchTypeface(_bentonRegular);
        sw.setTypeface(_bentonRegular);

        sw = view.findViewById(R.id.switchBerinert);
        sw.setSwitchTypeface(_bentonRegular);
        sw.setTypeface(_bentonRegular);

        sw = view.findViewById(R.id.switchCinryze);
        sw.setSwitchTypeface(_bentonRegular);
        sw.setTypeface(_bentonRegular);

        sw = view.findViewById(R.id.switchHaegarda);
        sw.setSwitchTypeface(_bentonRegular);
        sw.setTypeface(_bentonRegular);

        sw = view.findViewById(R.id.switchTakhzyro);
        sw.setSwitchTypeface(_bentonRegular);
        sw.setTypeface(_bentonRegular);

        sw = view.findViewById(R.id.switchOrladeyo);
        sw.setSwitchTypeface(_bentonRegular);
        sw.setTypeface(_bentonRegular);

        sw = view.findViewById(R.id.switchGenericIcatibant);
        sw.setSwitchTypeface(_bentonRegular);
        sw.setTypeface(_bentonRegular);

        EditTextMain edit = view.findViewById(R.id.editMobileNumber);
        // The mask watcher edits the text as the user types, and buildProfile stores whatever text
        // the field then holds.
        edit.addTextChangedListener(MaskWatcher.buildUSPhone());

        TextViewMain textViewMain = view.findViewById(R.id.textScrollToComplete);
        textViewMain.setTextColor(ResourcesCompat.getColor(getResources(),R.color.colorPrimary, null));

        // Each spinner's choices come from a string array resource, and buildProfile reads back
        // the selected display string itself.
        String[] genderValues = getResources().getStringArray(R.array.gender_array);
        this.genderSpinner = view.findViewById(R.id.spinnerGender);
        genderAdapter = new SpinnerAdapter <>(
                requireContext(),
                android.R.layout.simple_list_item_1,
                genderValues
        );

        genderAdapter.setTypeface(_bentonRegular);

        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(genderAdapter);

        String[] userTypeValues = getResources().getStringArray(R.array.user_type_array);
        this.typeSpinner = view.findViewById(R.id.spinnerUserType);
        typeAdapter = new SpinnerAdapter <> (
                requireContext(),
                android.R.layout.simple_list_item_1,
                userTypeValues
        );

        typeAdapter.setTypeface(_bentonRegular);

        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);

        // These display strings must match Values.HaeType display names, because buildProfile maps
        // the selection with getByDisplayName and skips any name that doesn't match.
        String[] haeTypeValues = getResources().getStringArray(R.array.my_type_array);
        this.haeTypeSpinner = view.findViewById(R.id.spinnerHAEType);
        this.haeTypeAdapter = new SpinnerAdapter <>(
                requireContext(),
                android.R.layout.simple_list_item_1,
                haeTypeValues
        );

        haeTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        haeTypeAdapter.setTypeface(_bentonRegular);

        haeTypeSpinner.setAdapter(haeTypeAdapter);

        final EditTextMain editHowLongHAE = view.findViewById(R.id.editHowLongHAE);
        // Tapping the field opens a month/year dialog in place of typing, so the text normally
        // arrives as "month/year".
        editHowLongHAE.setOnClickListener((View v) -> {
            MonthYearPickerDialog pd = new MonthYearPickerDialog();
            pd.setListener((view1, year, month, dayOfMonth) -> {
                // The +1 treats the picker's month as zero-based, so index 2 becomes "3/" plus the
                // year. That form is what MONTH_DATE_PATTERN in buildProfile accepts.
                String sNewDate = (month + 1) + "/" + year;
                editHowLongHAE.setText(sNewDate);
            });
            if(fragmentManager != null) {
                pd.show(fragmentManager, "Picker Dialog");
            }
        });

        final EditTextMain editHowLongTreat = view.findViewById(R.id.editHowLongTreat);
        editHowLongTreat.setOnClickListener((View v) -> {
            MonthYearPickerDialog pd = new MonthYearPickerDialog();

            // Same month/year flow as above, for the treatment-start field.
            pd.setListener((DatePicker view1, int year, int month, int dayOfMonth) -> {
                String sNewDate = (month + 1) + "/" + year;
                editHowLongTreat.setText(sNewDate);
            });
            if(fragmentManager != null) {
                pd.show(fragmentManager, "Picker Dialog");
            }
        });

        TextViewMain tv = view.findViewById(R.id.textView7);
        // The label's string resource holds HTML markup, so it is parsed in legacy mode before
        // display.
        tv.setText(Html.fromHtml(getString(R.string.treating_since), Html.FROM_HTML_MODE_LEGACY));

        // The view model is scoped to this fragment and built through ProfileViewModelFactory.
        this._profileViewModel = new ViewModelProvider(this, new ProfileViewModelFactory()).get(ProfileViewModel.class);

        // Only a photo with non-empty bytes is decoded. Decoding runs on the computation
        // scheduler, and the bitmap is applied on the main thread, where _haveImage becomes true
        // only on success. A null or empty photo clears the avatar at once, and either way the
        // open sheet is closed.
        _profileViewModel.getProfilePhoto().observe(getViewLifecycleOwner(), photo -> {
            Log.v(TAG, "#getProfilePhoto().observe()");
            if(_cpv != null && photo != null && photo.getData() != null && photo.getData().length > 0){
                Log.d(TAG, "#getProfilePhoto().observe() photo size: " + photo.getData().length);
                Disposable d = Single.just(photo)
                        .subscribeOn(Schedulers.computation())
                        .map(p -> BitmapFactory.decodeByteArray(p.getData(), 0, p.getData().length))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(bm ->
                        {
                            _cpv.setImageBitmap(bm);
                            _haveImage = true;
                        }, (error) -> Log.e(TAG, "Photo could not be decoded", error));
                // The decode subscription is kept so it can be disposed along with the others.
                _disposables.add(d);
            } else {
                _haveImage = false;
                if (_cpv != null) {
                    _cpv.clearImage();
                }
            }

            if(_dialogFragment != null){
                _dialogFragment.dismiss();
            }
        });
    }

    /**
     * Subclasses may override this hook. By default it sends the bitmap and the achievement
     * service from the Core singleton to the view model. The avatar is not set here, only when
     * getProfilePhoto next emits.
     */
    protected void onPhotoSelected(Bitmap bitmap){
        _profileViewModel.onUpdateProfilePhoto(bitmap, Core.getInstance().getServices().achievementService());
    }

    /**
     * Fills the passed builder from the current widgets and returns the built profile. Requires a
     * live view and throws NullPointerException otherwise. The save progress bar is made visible
     * before any field is read.
     */
    protected UserProfile buildProfile(UserProfile.Builder profileBuilder){
        View v = getView();
        Objects.requireNonNull(v);
        ProgressBar pb = v.findViewById(R.id.progressBarSave);
        pb.setVisibility(View.VISIBLE);
        v.invalidate();

        Spinner spinner = v.findViewById(R.id.spinnerGender);
        String g = spinner.getSelectedItem().toString();
        profileBuilder.setGender(g);

        EditTextMain editText = v.findViewById(R.id.editZip);
        String zip = editText.getText().toString();
        // Zip and phone are stored as raw text, with no validation in this method.
        profileBuilder.setZip(zip);

        editText = v.findViewById(R.id.editMobileNumber);
        String p = editText.getText().toString();
        profileBuilder.setPhone(p);

        //month/year
        final Pattern MONTH_DATE_PATTERN = Pattern.compile(
        "^(0?[1-9]|1[012])(/)((?:19|20)\\d\\d)$"
        );

        // The pattern takes a month 1–12 with an optional leading zero, a slash, and a four-digit
        // year starting 19 or 20. "3/" or "03/" followed by such a year passes, while "13/" or a
        // two-digit year fails.
        editText = v.findViewById(R.id.editHowLongHAE);
        String livingWithHae = editText.getText().toString();
        Matcher matcher = MONTH_DATE_PATTERN.matcher(livingWithHae);

        // Group 1 is the month and group 3 the year. On a mismatch the setters are skipped, so the
        // builder keeps whatever value it already held.
        if(matcher.matches() && matcher.group(1) != null && matcher.group(3) != null) {
            int month = Integer.parseInt(matcher.group(1));
            int year = Integer.parseInt(matcher.group(3));

            profileBuilder.setLivingWithHaeYear(year);
            profileBuilder.setLivingWithHaeMonth(month);

        }
        // Same parsing for the treatment-start field, which fills the UsingRuconestSince fields.
        editText = v.findViewById(R.id.editHowLongTreat);

        String usingRuconestSince = editText.getText().toString();
        matcher = MONTH_DATE_PATTERN.matcher(usingRuconestSince);

        if(matcher.matches() && matcher.group(1) != null && matcher.group(3) != null){

            int month = Integer.parseInt(matcher.group(1));
            int year = Integer.parseInt(matcher.group(3));

            profileBuilder.setUsingRuconestSinceYear(year);
            profileBuilder.setUsingRuconestSinceMonth(month);
        }

        editText = v.findViewById(R.id.editSpecialtyPharmacy);
        String specialtyPharmacy = editText.getText().toString();
        profileBuilder.setSpecialtyPharmacyInformation(specialtyPharmacy);

        // The array follows HashMap iteration order, not the order of the switches on screen.
        List<Medication> medications = getChosenMedications();
        profileBuilder.setMedications(medications.toArray(new Medication[0]));

        Spinner spinnerHae = v.findViewById(R.id.spinnerHAEType);
        String choice = (String)spinnerHae.getSelectedItem();

        // A choice with no matching HaeType leaves the type unset on the builder.
        Values.HaeType hae = Values.HaeType.getByDisplayName(choice);
        if(hae != null){
            profileBuilder.setTypeOfHae(hae.getValue());
        }

        spinner = (Spinner)v.findViewById(R.id.spinnerUserType);
        // Unlike the type above, the user type is stored as the display string itself, not as a
        // mapped value.
        String userType = (String)spinner.getSelectedItem();

        if(userType != null){
            profileBuilder.setUserType(userType);
        }

        return profileBuilder.build();
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if(id == R.id.btnAdd) {
            _pickMedia.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        } else if (id == R.id.btnDelete) {
            _profileViewModel.onDeleteProfilePhoto();
            if(_dialogFragment != null){
                _dialogFragment.dismiss();
            }
        }
    }


    /**
     * Turns each checked switch into a Medication named by its map key. The keys are lowercase,
     * and "generic_icatibant" uses an underscore. An unchecked set yields an empty list, and the
     * method requires a live view.
     */
    private List<Medication> getChosenMedications(){

        View v = getView();
        Objects.requireNonNull(v);
        List<Medication> chosenMedications = new ArrayList<>();

        Map<String, Integer> medications = new HashMap<>();
        medications.put("ruconest", R.id.switchRuconest);
        medications.put("firazyr", R.id.switchFirazyr);
        medications.put("kalbitor", R.id.switchKalbitor);
        medications.put("berinert", R.id.switchBerinert);
        medications.put("cinryze", R.id.switchCinryze);
        medications.put("haegarda", R.id.switchHaegarda);
        medications.put("takhzyro", R.id.switchTakhzyro);
        medications.put("orladeyo", R.id.switchOrladeyo);
        medications.put("generic_icatibant", R.id.switchGenericIcatibant);
        
        for (Map.Entry<String,Integer> med : medications.entrySet() ) {
            SwitchCompat sw = v.findViewById(med.getValue().intValue());

            if (sw.isChecked()) {
                Medication m = new Medication();
                m.name = med.getKey();
                chosenMedications.add(m);
            }
        }

        return chosenMedications;

    }
}
