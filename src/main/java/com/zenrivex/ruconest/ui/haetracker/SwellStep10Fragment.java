/*
 * Lets the user attach up to two photos to the tracker entry while logging a swell. Tapping either
 * image slot opens a bottom sheet, and ImageClickHandler handles its buttons for that slot: pick a
 * new photo, delete the slot's photo, or open the image view. A picked image is decoded, its EXIF
 * orientation read, and the result processed by Glide before being passed to the view model with
 * the slot index, 0 or 1. The entry observer reloads both slots, records whether each holds a
 * photo, and closes any open sheet. Going back from this step can skip to earlier steps, based on
 * the treatment answers.
 */
package com.zenrivex.ruconest.ui.haetracker;

import static com.zenrivex.ruconest.ui.haetracker.LogASwellFragment.Step.SWELL_MEDICATION_FIRST;
import static com.zenrivex.ruconest.ui.haetracker.LogASwellFragment.Step.SWELL_PHOTOS;
import static com.zenrivex.ruconest.ui.haetracker.LogASwellFragment.Step.SWELL_TIME_UNTIL_TREATMENT;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStore;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.model.TrackerEntry;
import com.zenrivex.ruconest.image.AutoRotateTransform;
import com.zenrivex.ruconest.ui.ImageSelectionBottomSheetFragment;
import com.zenrivex.ruconest.widget.TextViewMain;

import java.io.IOException;
import java.io.InputStream;

public class SwellStep10Fragment extends SwellStepBaseFragment {
  /**
   * The sheet most recently opened from either slot, kept so the entry observer, the view button
   * and the pick callbacks can dismiss it.
   */
  private ImageSelectionBottomSheetFragment _dialogFragment;
  private ActivityResultLauncher<PickVisualMediaRequest> _imageOnePicker;
  private ActivityResultLauncher<PickVisualMediaRequest> _imageTwoPicker;
  /**
   * Set from the observed entry for each slot and passed to the sheet's constructor when that slot
   * is tapped.
   */
  private boolean _haveImageOne = false;
  private boolean _haveImageTwo = false;
  private ImageView _imageViewOne;
  private ImageView _imageViewTwo;

  public SwellStep10Fragment() {
    super();
  }

  /**
   * Used only by newInstance, which hands the base class the shared view model store and
   * navigation controller.
   */
  private SwellStep10Fragment(ViewModelStore store, NavController navController) {
    super(store, navController);
  }

  static SwellStep10Fragment newInstance(ViewModelStore store, NavController navController) {
    return new SwellStep10Fragment(store, navController);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(
    LayoutInflater inflater,
    ViewGroup container,
    Bundle savedInstanceState
  ) {
    return inflater.inflate(
      R.layout.fragment_swell_step10,
      container,
      false
    );
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    final TextViewMain tvApp = view.findViewById(R.id.textViewMain);
    tvApp.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));

    // Setup UI
    _imageViewOne = view.findViewById(R.id.imgSwellOne);
    _imageViewTwo = view.findViewById(R.id.imgSwellTwo);

    // Each tap builds a fresh sheet whose handler is bound to this ImageView, so the handler can
    // tell which slot's buttons were pressed.
    _imageViewOne.setOnClickListener(v -> {
      _dialogFragment = new ImageSelectionBottomSheetFragment(
        new ImageClickHandler(_imageViewOne, this),
        _haveImageOne,
        false,
        false,
        false
      );

      _dialogFragment.show(getFragmentManager(), _dialogFragment.getTag());
    });

    _imageViewTwo.setOnClickListener(v -> {
      _dialogFragment = new ImageSelectionBottomSheetFragment(
        new ImageClickHandler(_imageViewTwo, this),
        _haveImageTwo,
        false,
        false,
        false
      );

      _dialogFragment.show(getFragmentManager(), _dialogFragment.getTag());
    });

    // Both launchers are registered together, so checking one is enough; registration must happen
    // before the fragment is started, and the check keeps a recreated view from registering again.
    if (_imageOnePicker == null) {
      _imageOnePicker = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), this::handlePhotoPickOne);
      _imageTwoPicker = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), this::handlePhotoPickTwo);
    }
  }

  @Override
  protected void postSwellViewManagerRegistration() {
    super.postSwellViewManagerRegistration();

    // Overrides only backward navigation; forward navigation keeps the listener's default
    // behaviour.
    OnNavigateEventListener eventListener = new OnNavigateEventListener(_navController) {
      @Override
      public void onPrev(final ViewPager viewPager) {
        Log.d(TAG, "#onPrev()");

        if(_viewModel.entry().getValue() == null) {
          Log.e(TAG, "#onNext(): No Entry!");
          return;
        }

        final TrackerEntry entry = _viewModel.entry().getValue().data;

        if(entry == null) {
          Log.e(TAG,"Could not obtain entry.");
          return;
        }

        // A user who did not treat is sent back to the time-until-treatment step, past the
        // medication steps; with no other medication the first medication step is shown; otherwise
        // the default previous step applies.
        if(entry.isDidNotTreat()) {
          viewPager.setCurrentItem(SWELL_TIME_UNTIL_TREATMENT.getValue());
        }
        else if(!entry.isHaveOtherMedication()) {
          viewPager.setCurrentItem(SWELL_MEDICATION_FIRST.getValue());
        }
        else {
          super.onPrev(viewPager);
        }
      }
    };

    _swellViewManager.setOnNavigateListener(eventListener);

    _viewModel.entry().observe(getViewLifecycleOwner(), (entryResource -> {
      switch (entryResource.status) {
        case SUCCESS:
          // A non-empty photos array is read at both index 0 and index 1, so it must have at least
          // two slots.
          if(entryResource.data.getPhotos() != null && entryResource.data.getPhotos().length > 0) {
            if(entryResource.data.getPhotos()[0] != null) {
              Glide.with(this)
                .load(entryResource.data.getPhotos()[0].getData())
                .into(_imageViewOne);
              _haveImageOne = true;
            }
            else {
              _haveImageOne = false;
            }


            if(entryResource.data.getPhotos()[1] != null) {
              Glide.with(this)
                .load(entryResource.data.getPhotos()[1].getData())
                .into(_imageViewTwo);
              _haveImageTwo = true;
            }
            else {
              _haveImageTwo = false;
            }
          }
          else {
            _haveImageOne = false;
            _haveImageTwo = false;
          }
          break;

        case ERROR:
          Log.e(TAG,  !TextUtils.isEmpty(entryResource.message) ? entryResource.message : "Unspecified error");
          break;
      }

      // Runs after success and error alike, so the sheet closes once the view model publishes the
      // entry after a delete or a pick.
      if(_dialogFragment != null) {
        _dialogFragment.dismiss();
      }
    }));
  }

  /**
   * Handles the sheet's buttons for one image slot: the clicked view's id chooses the action, and
   * the bound ImageView's id chooses the slot.
   */
  class ImageClickHandler implements View.OnClickListener {
    final ImageView _imageView;
    final Fragment _fragment;

    ImageClickHandler(ImageView imageView, Fragment fragment) {
      this._imageView = imageView;
      this._fragment = fragment;
    }

    @Override
    public void onClick(View v) {
      Log.d(TAG, String.valueOf(v));

      int id = v.getId();

      if (id == R.id.btnAdd) {
        // Any slot other than the first is treated as the second, which selects launcher two.
        if(_imageView.getId() == _imageViewOne.getId()) {
          _imageOnePicker.launch(
            new PickVisualMediaRequest.Builder()
              .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
              .build()
          );
        }
        else {
          _imageTwoPicker.launch(
            new PickVisualMediaRequest.Builder()
              .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
              .build()
          );
        }
      } else if (id == R.id.btnDelete) {
        // The placeholder is shown at once, and the slot in the current entry's photos array is
        // set to null in place. The rebuilt entry is then saved with the photos step as its last
        // step.
        _imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.swell_image, null));
        final TrackerEntry entry = _viewModel.entry().getValue().data;

        if(_imageView.getId() == R.id.imgSwellOne) {
          entry.getPhotos()[0] = null;
        }
        else {
          entry.getPhotos()[1] = null;
        }

        _viewModel.updateTrackerEntry(
          entry.newBuilder()
            .setLastStep(SWELL_PHOTOS.getValue())
            .build()
        );
      } else if (id == R.id.btnView) {
        // The sheet is dismissed directly, because navigating away does not go through the entry
        // observer.
        NavHostFragment.findNavController(_fragment).navigate(R.id.imageViewFragment);

        if(_dialogFragment != null) {
          _dialogFragment.dismiss();
        }
      }
    }
  }

  /**
   * Each picker callback maps to a fixed slot index: 0 for slot one and 1 for slot two.
   */
  private void handlePhotoPickOne(Uri uri) {
    handlePhotoPick(uri, 0);
  }

  private void handlePhotoPickTwo(Uri uri) {
    handlePhotoPick(uri, 1);
  }

  private void handlePhotoPick(Uri uri, int index) {
    // The picker returns a null URI when it is closed without a choice.
    if (uri != null) {
      Log.d(TAG, "#PhotoPicker Selected URI: " + uri);

      try {
        // The orientation is read from a second stream of the same URI, because the decoded Bitmap
        // carries no EXIF metadata.
        final Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);
        // The EXIF orientation is read from the picked source.
        // It defaults to normal when the tag is absent.
        final InputStream inputStream = getContext().getContentResolver().openInputStream(uri);
        ExifInterface exif = new ExifInterface(inputStream);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        inputStream.close();

        // The image is sized with override(2400, 2400) and centerInside, which fits it within a
        // 2400 square and keeps its aspect ratio; for example, 4000×3000 comes out as 2400×1800.
        // Caching is off, so each pick is processed anew.
        Glide.with(this).asBitmap()
          .load(bitmap)
          .override(2400, 2400)
          .transform(new AutoRotateTransform(orientation))
          .centerInside()
          .skipMemoryCache(true)
          .diskCacheStrategy(DiskCacheStrategy.NONE)
          .into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(
              @NonNull Bitmap resource,
              @Nullable Transition<? super Bitmap> transition
            ) {
              // The entry is read when the bitmap is ready, not when the pick started, so the
              // latest observed entry is the one rebuilt with the photos step.
              final TrackerEntry entry = _viewModel.entry().getValue().data
                .newBuilder()
                .setLastStep(SWELL_PHOTOS.getValue())
                .build();
              _viewModel.updatePhotos(entry, resource, index);
            }

            // The bitmap has already been handed to the view model, so this target holds nothing
            // that needs clearing.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
          });
      } catch (IOException e) {
        // A failed decode or EXIF read is logged and shown as a toast, and the entry is left
        // unchanged.
        Log.e(TAG, "#Photopicker #callback: " + e.getMessage());
        Toast.makeText(getContext(), String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
      }
    } else {
      Log.d(TAG, "#PhotoPicker No media selected");
    }

    // Runs after a pick, a cancelled pick and a failure, so the sheet closes in every case.
    if(_dialogFragment != null) {
      _dialogFragment.dismiss();
    }
  }
}
