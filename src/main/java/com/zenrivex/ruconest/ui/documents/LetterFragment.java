/*
 * Shows the user's letter images in a two-column grid and lets them add, view, print, email or
 * delete them. Documents come from a DocumentsViewModel scoped to the myDocuments_graph navigation
 * graph. Its documents LiveData rebuilds the grid's adapter, and its error LiveData shows a toast.
 * Tapping an image opens an ImageSelectionBottomSheetFragment whose buttons go to
 * ImageClickListener. Picked photos pass through handlePhotoPick to the view model's updateLetter.
 * The open sheet is kept in _dialogFragment, and both observers and most button handlers dismiss
 * it once their work is started or finished.
 */
package com.zenrivex.ruconest.ui.documents;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.print.PrintHelper;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.esafirm.imagepicker.features.ImagePicker;
import com.zenrivex.ruconest.Core;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.model.Photo;
import com.zenrivex.ruconest.data.model.ServiceError;
import com.zenrivex.ruconest.image.AutoRotateTransform;
import com.zenrivex.ruconest.ui.BaseFragment;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.ISlidingUpViewController;
import com.zenrivex.ruconest.ui.ImageSelectionBottomSheetFragment;
import com.zenrivex.ruconest.ui.adapter.ImagesAdapter;
import com.zenrivex.ruconest.util.FileSharingUtility;
import com.zenrivex.ruconest.widget.TextViewBentonRegular;
import com.zenrivex.ruconest.widget.TextViewMain;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class LetterFragment extends BaseFragment implements IClickListener {
    private static final String TAG = "LetterFrag";
    /**
     * Request code used when starting the email chooser, matched in onActivityResult to delete the
     * cached attachment.
     */
    private static final int REQUEST_EMAIL = 1;
    private static final String REQUEST_EXTRA_FILENAME = "filename";
    private RecyclerView _recyclerView;
    private DocumentsViewModel _viewModel;
    private ImagesAdapter adapter;
    /**
     * The sheet currently open, replaced on every image click, so dismiss calls act on the most
     * recent sheet only.
     */
    private ImageSelectionBottomSheetFragment _dialogFragment;
    /**
     * Lets ImageClickListener reach the fragment, since inside that inner class "this" is the
     * listener.
     */
    Fragment hostFragment = this;
    /**
     * Registered in onViewCreated only while still null, so a recreated view keeps using the first
     * launcher.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> _photoPicker;
    public LetterFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_letter, container, false);
    }

    @Override
    public void onViewCreated (@NonNull View view,
                               Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NavController navController = NavHostFragment.findNavController(this);
        // Taking the store from the navigation graph shares one DocumentsViewModel with the
        // graph's other destinations for as long as the graph is on the back stack.
        ViewModelStoreOwner viewModelStoreOwner = navController.getViewModelStoreOwner(R.id.myDocuments_graph);
        _viewModel = new ViewModelProvider(viewModelStoreOwner.getViewModelStore(), new DocumentViewModelFactory()).get(DocumentsViewModel.class);
        // Starts loading documents; the result arrives through the documents() observer below.
        _viewModel.onGetDocuments();
        // Each error event is shown at most once: an already handled event shows nothing, and a
        // null ServiceError shows "unknown". The sheet is dismissed in both cases.
        _viewModel.error().observe(getViewLifecycleOwner(), errorEvent -> {
            if (!errorEvent.hasBeenHandled()) {
                ServiceError se = errorEvent.getContentIfNotHandled();
                String errorString = "unknown";
                if (se != null)
                    errorString = se.message;
                Toast.makeText(getContext(),
                        errorString,
                        Toast.LENGTH_LONG).show();
                Log.e(TAG, errorString);
            }
            if (_dialogFragment != null)
                _dialogFragment.dismiss();
        });
        // LiveData only delivers once the view lifecycle is started, after onViewCreated has
        // assigned _recyclerView below. Each emission builds a fresh adapter from the diagnosis
        // list rather than updating the old one.
        _viewModel.documents().observe(getViewLifecycleOwner(), patientDocuments -> {
            Log.d(TAG, "image changed.");
            adapter = new ImagesAdapter(getActivity(), patientDocuments.diagnosis, this);
            _recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            if (_dialogFragment != null)
                _dialogFragment.dismiss();
        });

        _recyclerView = (RecyclerView) view.findViewById(R.id.recylerLetter);
        _recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),
                2));
        TextViewMain textHeader = view.findViewById(R.id.letterFragmentTextHeader);
        textHeader.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
        TextViewBentonRegular textBody = view.findViewById(R.id.letterFragmentTextBody);
        textBody.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorText, null));
        textBody.setText(new SpannableStringBuilder(getString(R.string.documents_letter_upload)));
        if (_photoPicker == null)
            _photoPicker = registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(), this::handlePhotoPick);

    }
    @Override
    public void onResume() {
        super.onResume();

        ((ICustomActionBarActions)getActivity()).setActionBarTitle(getString(R.string.menu_documents));
        ((ISlidingUpViewController)getActivity()).hideSlider();
    }
    /**
     * Prints one bitmap scaled to fit the page, as a print job named "Labs".
     */
    private void doPhotoPrint(Bitmap bm) {
        PrintHelper photoPrinter = new PrintHelper(getActivity());
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        photoPrinter.printBitmap("Labs", bm);
    }
    @Override
    public void onImageClicked(Context context, boolean haveImage, Photo photo){
        // A new sheet and listener are built for each click, bound to the tapped photo; haveImage
        // is passed on to the sheet.
        _dialogFragment = new ImageSelectionBottomSheetFragment(new ImageClickListener(photo, 0x01), haveImage);
        _dialogFragment.show(getParentFragmentManager(), _dialogFragment.getTag());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data){
        // REQUEST_EMAIL results remove the cached attachment, with or without data. resultCode is
        // not checked, so the file is deleted whether the mail was sent or cancelled.
        if (requestCode == REQUEST_EMAIL) {
            // Same file name that the email button writes the attachment to.
            FileSharingUtility.deleteCachedFile(getContext(), "letter.jpeg");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each picked image is decoded, and its EXIF orientation is read from the original. Glide
     * then scales it to fit within 2400x2400 with aspect ratio kept and rotates
     * it before upload. An empty list uploads nothing but still dismisses the sheet.
     */
    private void handlePhotoPick(List<Uri> uris) {

            uris.forEach((uri) -> {
                if (uri != null) {
                    Log.d(TAG, "#PhotoPicker Selected URI: " + uri);
                    try {
                        // The bitmap is decoded through MediaStore, and the URI is opened a second
                        // time because the decoded bitmap holds no EXIF data.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);
                        InputStream exifStream = getContext().getContentResolver().openInputStream(uri);
                        ExifInterface exif = new ExifInterface(exifStream);
                        exifStream.close();
                        // Images without an orientation tag are treated as ORIENTATION_NORMAL.
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                        // Glide works from the bitmap in memory, and DiskCacheStrategy.NONE keeps
                        // the result out of Glide's disk cache.
                        Glide.with(this)
                            .asBitmap()
                            .load(bitmap)
                            .override(2400, 2400)
                            .transform(new AutoRotateTransform(orientation))
                            .centerInside()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    // Runs asynchronously, once per picked image, so three picked
                                    // photos give three updateLetter calls, possibly after the
                                    // sheet is already dismissed below.
                                    _viewModel.updateLetter(resource);
                                }

                                // The target keeps no reference to the bitmap, so there is nothing
                                // to release here.
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                    } catch (IOException e) {
                        // A failure on one URI is logged and shown, and the loop goes on with the
                        // next URI.
                        Log.e(TAG, "#Photopicker #callback: " + e.getMessage());
                        Toast.makeText(getContext(), String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Log.d(TAG, "#PhotoPicker No media selected");
                }
            });
        // Runs as soon as the loads are queued, not when they finish.
        if (_dialogFragment != null) {
            _dialogFragment.dismiss();
        }
    }

    // ImageClickListener handles the buttons of the image selection sheet for a letter
    public class ImageClickListener implements View.OnClickListener {
        /**
         * The tapped image, used by the delete, view, print and email buttons.
         */
        Photo photo;
        int type;

        public ImageClickListener(Photo image, int type) {
            photo = image;
            this.type = type;
        }

        @Override
        public void onClick(View view) {
            // Dispatches on the id of the pressed sheet button.
            int id = view.getId();
            if (id == R.id.btnCamera) {
                // The camera picker starts only when write-storage permission is granted;
                // otherwise Core requests permission. The sheet is dismissed either way.
                if (getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    ImagePicker.cameraOnly().start(hostFragment);
                else
                    Core.requestCameraPermission(requireActivity());
                if (_dialogFragment != null)
                    _dialogFragment.dismiss();
            } else if (id == R.id.btnAdd) {
                // The picker is limited to images, and its result arrives in handlePhotoPick.
                _photoPicker.launch(new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build());
                if (_dialogFragment != null) {
                    _dialogFragment.dismiss();
                }
            } else if (id == R.id.btnDelete) {
                // Deletion happens only from the dialog's positive button. The sheet is dismissed
                // right away while the dialog stays open, and any exception here is only printed.
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder
                        .setMessage(R.string.documents_verify_delete)
                        .setPositiveButton(R.string.delete, (dialog, id1) -> {
                            _viewModel.deleteLetter(photo);
                            dialog.dismiss();
                        })
                        .setNegativeButton(R.string.cancel, (dialog, id1) -> dialog.dismiss())
                        .show();

                    _dialogFragment.dismiss();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.btnView) {
                // Opens the image viewer for this photo, identified by the LETTER type and the
                // photo's name.
                LetterFragmentDirections.ActionLetterFragmentToImageViewFragment action = LetterFragmentDirections.actionLetterFragmentToImageViewFragment(ImageViewFragment.DocumentType.LETTER, photo.getName());
                NavHostFragment.findNavController(hostFragment).navigate(action);
                if (_dialogFragment != null) {
                    _dialogFragment.dismiss();
                }
            } else if (id == R.id.btnPrint) {
                // The stored bytes are decoded and printed, and the sheet stays open.
                byte[] data = photo.getData();
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                doPhotoPrint(bmp);
            } else if (id == R.id.btnEmail) {
                // The bytes are written as letter.jpeg for the attachment. A null intent shows a
                // general error; otherwise the chooser starts with REQUEST_EMAIL, so
                // onActivityResult deletes the file afterwards.
                byte[] data = photo.getData();
                Intent email = FileSharingUtility.createEmailAttachmentIntent(requireContext(), "letter.jpeg", data);
                if (email == null)
                    Toast.makeText(requireContext(), R.string.general_error, Toast.LENGTH_LONG).show();
                else
                    startActivityForResult(email, REQUEST_EMAIL);
            } else if (id == R.id.btnCancel) {
                // The cancel button dismisses the sheet only while it is visible.
                if (_dialogFragment.isVisible())
                    _dialogFragment.dismiss();
            }
        }
    }


}
