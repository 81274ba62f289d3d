/*
 * Lists lab result images from the DocumentsViewModel shared across the document graph. It
 * requests documents each time the view is created, rebuilds the grid adapter on every documents
 * emission and shows service errors as a toast. A tapped image opens a bottom sheet whose buttons
 * either add photos (picker, EXIF read, Glide scaling, then updateLabs), confirm and delete,
 * navigate to the full-screen view, print or email. _dialogFragment holds the most recently opened
 * sheet, and both observers and most actions dismiss it. The picker launcher is registered in
 * onViewCreated, which must run before btnAdd can launch it.
 */
package com.zenrivex.ruconest.ui.documents;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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

/**
 * Shows uploaded lab result images in a two-column grid, the lab counterpart of LetterFragment.
 * Tapping an image opens a bottom sheet whose buttons are handled by ImageClickListener.
 */
public class LabFragment extends BaseFragment implements IClickListener {
    private static final String TAG = "LabFrag";
    private RecyclerView _recyclerView;
    private DocumentsViewModel _viewModel;
    /**
     * Null until the first tap; each onImageClicked replaces it, so only the latest sheet can be
     * dismissed from here.
     */
    private ImageSelectionBottomSheetFragment _dialogFragment;
    /**
     * Created once per fragment instance; the null check keeps a recreated view from registering a
     * second launcher.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> _photoPicker;

    public LabFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_lab, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NavController navController = NavHostFragment.findNavController(this);
        // Shares the DocumentsViewModel of the myDocuments_graph back-stack entry with the other
        // document screens.
        ViewModelStoreOwner viewModelStoreOwner = navController.getViewModelStoreOwner(R.id.myDocuments_graph);
        // Scoped to the myDocuments_graph entry, so the same instance lives as long as that graph
        // is on the back stack; the factory builds it on first request.
        _viewModel = new ViewModelProvider(viewModelStoreOwner.getViewModelStore(), new DocumentViewModelFactory()).get(DocumentsViewModel.class);
        // Results come back through the documents() observer below, and failures through error().
        _viewModel.onGetDocuments();
        // Both observers use the view lifecycle, so they are dropped when the view is destroyed
        // and added again on the next onViewCreated.
        _viewModel.error().observe(getViewLifecycleOwner(), errorEvent -> {
            // The toast is shown only for an event not yet handled; if it carries no ServiceError,
            // the text is "unknown".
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
            // The sheet is dismissed on every error emission, handled or not.
            if (_dialogFragment != null)
                _dialogFragment.dismiss();
        });
        // Each emission builds a new adapter from the lab list.
        _viewModel.documents().observe(getViewLifecycleOwner(), patientDocuments -> {
            Log.d(TAG, "image changed.");
            // _recyclerView is assigned further down, but LiveData delivers only once the view
            // lifecycle is started, which is after onViewCreated returns, so it is set by the time
            // this runs.
            ImagesAdapter adapter = new ImagesAdapter(getActivity(), patientDocuments.labValues, this);
            _recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            if (_dialogFragment != null)
                _dialogFragment.dismiss();
        });

        _recyclerView = view.findViewById(R.id.recyclerLab);
        // Two columns.
        _recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        TextViewMain textHeader = view.findViewById(R.id.labFragmentTextHeader);
        textHeader.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
        TextViewBentonRegular textBody = view.findViewById(R.id.labFragmentTextBody);
        textBody.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorText, null));
        // Registration happens before the fragment is started, which the activity result API
        // requires, and the launcher is then reused by btnAdd.
        if (_photoPicker == null)
            _photoPicker = registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(), this::handlePhotoPick);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((ICustomActionBarActions) getActivity()).setActionBarTitle(getString(R.string.menu_documents));
        ((ISlidingUpViewController) getActivity()).hideSlider();
    }

    private void doPhotoPrint(Bitmap bm) {
        // SCALE_MODE_FIT scales the whole bitmap onto the page without cropping; "Labs" is the
        // print job name.
        PrintHelper photoPrinter = new PrintHelper(getActivity());
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        photoPrinter.printBitmap("Labs", bm);
    }

    @Override
    public void onImageClicked(Context context, boolean haveImage, Photo photo) {
        // haveImage is passed to the sheet together with a listener bound to this photo.
        _dialogFragment = new ImageSelectionBottomSheetFragment(new ImageClickListener(photo), haveImage);
        _dialogFragment.show(getParentFragmentManager(), _dialogFragment.getTag());
    }

    /**
     * Each picked image has its EXIF orientation read from its original stream, then is scaled by Glide
     * to fit within 2400x2400, rotated and uploaded as a lab image.
     */
    private void handlePhotoPick(List<Uri> uris) {
        // Each URI is handled on its own; an IOException for one shows a toast, and the loop goes
        // on with the rest.
        uris.forEach((uri) -> {
            if (uri != null) {
                Log.d(TAG, "#PhotoPicker Selected URI: " + uri);
                try {
                    // The decoded Bitmap carries no EXIF data, so a second stream is opened just
                    // to read the orientation tag.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(requireContext().getContentResolver(), uri);
                    InputStream is = requireContext().getContentResolver().openInputStream(uri);

                    ExifInterface exif = new ExifInterface(is);
                    // When the tag is absent, ORIENTATION_NORMAL is used.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    is.close();

                    // With centerInside, the 2400x2400 bound keeps the aspect ratio: for example,
                    // a 4000x3000 image becomes 2400x1800. DiskCacheStrategy.NONE keeps the result
                    // out of Glide's disk cache.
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
                                // Each picked image reaches the view model in its own updateLabs
                                // call once its load completes.
                                _viewModel.updateLabs(resource);
                            }

                            // The bitmap is handed to the view model in onResourceReady and not
                            // kept here, so there is nothing to release.
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
                } catch (IOException e) {
                    // String.valueOf turns a null message into the text "null" instead of passing
                    // null to the toast.
                    Log.e(TAG, "#Photopicker #callback: " + e.getMessage());
                    Toast.makeText(getContext(), String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
                }
            } else {
                Log.d(TAG, "#PhotoPicker No media selected");
            }
        });
        // This runs once every load has been started, before any has necessarily finished.
        if (_dialogFragment != null) {
            _dialogFragment.dismiss();
        }
    }

    // ImageClickListener handles the buttons of the image selection sheet for a lab image
    public class ImageClickListener implements View.OnClickListener {
        /**
         * The image the sheet was opened for; delete, view, print and email act on it.
         */
        Photo photo;

        public ImageClickListener(Photo image) {
            photo = image;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btnAdd) {
                // Only images are offered; the result arrives later in handlePhotoPick, and the
                // sheet is closed right away.
                _photoPicker.launch(new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build());
                if (_dialogFragment != null) {
                    _dialogFragment.dismiss();
                }
            } else if (id == R.id.btnDelete) {
                // The lab image is deleted only on the positive button.
                new AlertDialog.Builder(requireContext())
                        .setMessage(R.string.documents_verify_delete)
                        .setPositiveButton(R.string.delete, (dialog, id1) -> {
                            // The sheet below is dismissed as soon as the dialog is shown, before
                            // the user answers it.
                            _viewModel.deleteLabs(photo);
                            dialog.dismiss();
                        })
                        .setNegativeButton(R.string.cancel, (dialog, id1) -> dialog.dismiss())
                        .show();
                if (_dialogFragment != null) {
                    _dialogFragment.dismiss();
                }
            } else if (id == R.id.btnView) {
                // Same arguments as ImageViewFragmentArgs reads: the LAB type and the photo name.
                Bundle args = new Bundle();
                // These keys are the ones ImageViewFragmentArgs.fromBundle requires; a null name
                // would make it throw IllegalArgumentException on the target screen.
                args.putSerializable("documentType", ImageViewFragment.DocumentType.LAB);
                args.putString("name", photo.getName());
                NavHostFragment.findNavController(LabFragment.this).navigate(R.id.imageViewFragment, args);
                if (_dialogFragment != null) {
                    _dialogFragment.dismiss();
                }
            } else if (id == R.id.btnPrint) {
                // The stored bytes are decoded into a Bitmap for printing. Unlike add, delete and
                // view, this branch leaves the sheet open.
                byte[] data = photo.getData();
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                doPhotoPrint(bmp);
            } else if (id == R.id.btnEmail) {
                // A null intent from the utility is shown as general_error; otherwise the chosen
                // email app is started with the image as labs.jpeg.
                Intent email = FileSharingUtility.createEmailAttachmentIntent(requireContext(), "labs.jpeg", photo.getData());
                if (email == null)
                    Toast.makeText(requireContext(), R.string.general_error, Toast.LENGTH_LONG).show();
                else
                    startActivity(email);
            } else if (id == R.id.btnCancel) {
                // Dismisses only when the sheet is visible.
                if (_dialogFragment != null && _dialogFragment.isVisible())
                    _dialogFragment.dismiss();
            }
        }
    }
}
