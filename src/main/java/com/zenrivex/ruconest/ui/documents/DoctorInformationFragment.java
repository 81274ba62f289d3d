/*
 * Shows and edits the user's doctor contact text and a single doctor image, both held in a
 * DocumentsViewModel that is stored against the myDocuments navigation graph. Each documents
 * emission fills the text field and the image and records whether an image exists. Tapping the
 * image opens a bottom sheet whose buttons come back to onClick to add, delete, view, print or
 * email the image. Picked photos are read, have their EXIF orientation taken and are sized by
 * Glide before going to the ViewModel. Text edits are sent on pause only when they differ from the
 * baseline taken at load or resume, and each ViewModel error appears as a toast once.
 */
package com.zenrivex.ruconest.ui.documents;

import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.model.ServiceError;
import com.zenrivex.ruconest.data.model.UserDocuments;
import com.zenrivex.ruconest.image.AutoRotateTransform;
import com.zenrivex.ruconest.ui.BaseFragment;
import com.zenrivex.ruconest.ui.CustomTypefaceSpan;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.ISlidingUpViewController;
import com.zenrivex.ruconest.ui.ImageSelectionBottomSheetFragment;
import com.zenrivex.ruconest.util.FileSharingUtility;
import com.zenrivex.ruconest.widget.TextViewBentonRegular;
import com.zenrivex.ruconest.widget.TextViewMain;
import com.zenrivex.ruconest.widget.Truss;

import java.io.IOException;
import java.io.InputStream;

public class DoctorInformationFragment extends BaseFragment implements
        View.OnClickListener
{

    private static final String TAG = "DoctorInformationFrag";

    /**
     * Request code that onActivityResult matches to recognise the return from the email activity,
     * so the cached attachment can be deleted.
     */
    private static final int REQUEST_EMAIL = 1;
    private static final String REQUEST_EXTRA_FILENAME = "filename";

    private DocumentsViewModel _viewModel;

    private EditText _informationText;
    private ImageView _imageView;
    /**
     * Baseline that onPause compares the text field against; it is reset on each document emission
     * and on each resume.
     */
    private String _originalText;
    /**
     * Holds the last bottom sheet shown, so a pick, a view or new document data can dismiss it.
     */
    private ImageSelectionBottomSheetFragment _dialogFragment;
    /**
     * Registered in onViewCreated. The null check stops a recreated view from registering the
     * launcher a second time on the same fragment.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> _photoPicker;
    /**
     * Passed to the bottom sheet on each tap. It is true only after an emission that carried image
     * bytes.
     */
    private boolean _haveImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_doctor_information, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        TextViewBentonRegular instructions = view.findViewById(R.id.doctorInformationInstructionalCopy);
        // Builds the instructions as the first copy, the please-note text in the _bentonBold span,
        // a space, then the second copy. popSpan closes the span so only the middle part is bold.
        final Truss t = new Truss();
        t.append(getString(R.string.my_doctor_instructional_copy1))
                .pushSpan(new CustomTypefaceSpan(_bentonBold))
                .append(getString(R.string.my_doctor_instructional_copy_pleasenote))
                .popSpan().append(' ')
                .append(getString(R.string.my_doctor_instructional_copy2));
        instructions.setText(t.build());
        instructions.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorText,null));

        TextViewMain text = view.findViewById(R.id.txtHeader);
        text.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary,null));

        _informationText = view.findViewById(R.id.editTxtDoctorInfo);
        _imageView = view.findViewById(R.id.doctorInformationImageView);

        // ViewModel...
        NavController navController = NavHostFragment.findNavController(DoctorInformationFragment.this);
        // Asking the graph's ViewModelStore means any screen that asks the same store for
        // DocumentsViewModel gets this same instance and its documents.
        ViewModelStoreOwner navGraphViewModelStoreOwner = navController.getViewModelStoreOwner(R.id.myDocuments_graph);
        ViewModelProvider provider = new ViewModelProvider(
                navGraphViewModelStoreOwner.getViewModelStore(),
                new DocumentViewModelFactory());

        _viewModel = provider.get(DocumentsViewModel.class);

        // retrieve or get cached documents...
        _viewModel.onGetDocuments();
        // Each emission overwrites the text field, so new documents arriving replace anything
        // typed but not yet saved. The loaded text is the new baseline, so it counts as unchanged.
        _viewModel.documents().observe(
                getViewLifecycleOwner(),
                userDocuments -> {
                    EditText doctorInfo = view.findViewById(R.id.editTxtDoctorInfo);
                    doctorInfo.setText(userDocuments.doctorContact);
                    _originalText = doctorInfo.getText().toString();

                    view.findViewById(R.id.rootConstraintView).setVisibility(View.VISIBLE);
                    // Without image bytes, the placeholder icon is shown and _haveImage is
                    // cleared, so the next sheet is built for the no-image case.
                    if(userDocuments.doctor != null && userDocuments.doctor.getData() != null)
                    {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(
                                userDocuments.doctor.getData(), 0, userDocuments.doctor.getData().length);

                        _imageView.setImageBitmap(bitmap);
                        _haveImage = true;
                    }
                    else
                    {
                        _haveImage = false;
                        _imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.addprofilephoto_icon,null));
                    }

                    // If the bottom sheet was visible/showing, hide it...
                    if(_dialogFragment != null)
                        _dialogFragment.dismiss();
                }
        );

        _viewModel.error().observe(
                getViewLifecycleOwner(),
                errorSingleEvent->
                {
                    // Skips events that were already consumed. getContentIfNotHandled is the call
                    // that takes the content.
                    if(!errorSingleEvent.hasBeenHandled())
                    {
                        ServiceError error = errorSingleEvent.getContentIfNotHandled();
                        // A null error still produces a toast, with empty text.
                        String errorMessage = error != null ? error.message : "";
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();

                        if(error != null && error.exception != null)
                            Log.e(TAG,"#onViewCreated().error().observe: " + error.exception.getMessage());
                    }

                }
        );

        // If the doctor image is selected...
        View.OnClickListener imageSelectionCallbacks = this;
        _imageView.setOnClickListener(v->
        {
            // A new sheet is built on each tap with the current _haveImage and with this fragment
            // as its listener, so the sheet's buttons end up in onClick.
            _dialogFragment = new ImageSelectionBottomSheetFragment(imageSelectionCallbacks, _haveImage);
            _dialogFragment.show(getFragmentManager(),_dialogFragment.getTag());
        });

        // PHOTOPICKER
        if(_photoPicker == null)
            _photoPicker = registerForActivityResult(
                    new ActivityResultContracts.PickVisualMedia(),
                    this::handlePhotoPick);
    }

    @Override
    public void onResume() {

        super.onResume();

        ((ICustomActionBarActions)getActivity()).setActionBarTitle(getString(R.string.menu_documents));
        ((ISlidingUpViewController)getActivity()).hideSlider();
        // This snapshot is the baseline onPause compares against, so only text changed since the
        // last resume or load is sent to the ViewModel.
        _originalText = _informationText.getText().toString();
    }

    @Override
    public void onPause() {

        super.onPause();

        Log.d(TAG,"#onPause(), calling onUpdateDoctorInformation()");
        // Only changed text triggers an update, so leaving the screen untouched sends nothing to
        // the ViewModel.
        if(!_informationText.getText().toString().equals(_originalText))
            _viewModel.onUpdateDoctorInformation(_informationText.getText().toString());
    }

    @Override
    public void onClick(View view) {
        // The ids handled here belong to the bottom sheet's buttons, because this fragment was
        // given to the sheet as its click listener.
        int id = view.getId();
        if(id == R.id.btnAdd)
        {
            // Restricts the system picker to images. The result goes to handlePhotoPick, which
            // gets a null Uri when nothing is chosen.
            _photoPicker.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        }
        else if(id == R.id.btnDelete)
        {
            // The dialog cannot be cancelled, so only its two buttons close it, and deletion
            // happens only on the positive button.
            new AlertDialog
                    .Builder(getContext())
                    .setMessage(R.string.documents_verify_delete)
                    .setPositiveButton(R.string.delete,(dialog,buttonId)->
                    {
                        // Set image to the placeholder image and remove the document image
                        _imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.addprofilephoto_icon,null));

                        // Remove the image document type from the collection...
                        _viewModel.updateDoctorImage(null);

                        dialog.dismiss();
                    })
                    .setNegativeButton(R.string.cancel,(dialog,buttonId)-> dialog.dismiss())
                    .setCancelable(false)
                    .create()
                    .show();

        }
        else if(id == R.id.btnView)
        {
            // The image view screen receives the DOCTOR type and an empty name.
            DoctorInformationFragmentDirections.ActionDoctorInformationFragmentToImageViewFragment action = DoctorInformationFragmentDirections.actionDoctorInformationFragmentToImageViewFragment(ImageViewFragment.DocumentType.DOCTOR,"");
            NavHostFragment.findNavController(DoctorInformationFragment.this).navigate(action);

            if(_dialogFragment != null)
                _dialogFragment.dismiss();
        }
        else if(id == R.id.btnPrint)
        {
            // Reads the ViewModel's current documents and decodes the doctor image bytes again
            // instead of reusing the displayed bitmap.
            UserDocuments documents = _viewModel.documents().getValue();
            byte[] imageData = documents.doctor.getData();
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

            doPhotoPrint(bitmap);
        }
        else if(id == R.id.btnEmail)
        {
            UserDocuments documents = _viewModel.documents().getValue();
            byte[] imageData = documents.doctor.getData();
            // The same filename is used in onActivityResult, so the cached copy made for the email
            // can be found and deleted there.
            String filename = "doctor.jpeg";

            // The shared file is deleted again in onActivityResult...
            Intent intent = FileSharingUtility.createEmailAttachmentIntent(getContext(), filename, imageData);
            // On a null intent the user sees a general error toast and no email activity is
            // started.
            if (intent == null)
            {
                Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_LONG).show();
                return;
            }
            // The filename is also put on the intent under REQUEST_EXTRA_FILENAME.
            intent.putExtra(REQUEST_EXTRA_FILENAME, filename);
            // Using REQUEST_EMAIL makes onActivityResult delete the attachment when this activity
            // returns.
            startActivityForResult(intent,REQUEST_EMAIL);

        }

    }

    private void doPhotoPrint(Bitmap bitmap)
    {
        // SCALE_MODE_FIT scales the whole bitmap to fit the page without cropping, and "Doctor" is
        // the print job name.
        PrintHelper photoPrinter = new PrintHelper(getActivity());
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        photoPrinter.printBitmap("Doctor", bitmap);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // The cached file is deleted whenever the email request returns, with or without data.
        if(requestCode == REQUEST_EMAIL)
        {
            String filename = "doctor.jpeg";
            FileSharingUtility.deleteCachedFile(getContext(), filename);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called by the photo picker with the chosen image's Uri, or with null when the user cancels.
     * The full bitmap is loaded and its orientation is read from a second stream. Glide then
     * processes the bitmap and hands the result to the ViewModel. An IOException from either read
     * is logged and shown as a toast. The sheet is dismissed whatever the outcome.
     */
    private void  handlePhotoPick(Uri uri)
    {
        if (uri != null)
        {
            Log.d(TAG, "#PhotoPicker Selected URI: " + uri);

            try
            {
                // MediaStore getBitmap decodes the image at full size and does not apply the EXIF
                // orientation tag, which is why the orientation is read separately below.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);

                // Read the EXIF orientation of the picked file so the Glide transform below can
                // rotate it correctly.
                int orientation;
                // Try-with-resources closes the stream even if ExifInterface throws.
                try (InputStream exifInputStream =
                        getContext().getContentResolver().openInputStream(uri))
                {
                    // Read the exif data...
                    ExifInterface exifInterface = new ExifInterface(exifInputStream);
                    // A file without an orientation tag falls back to ORIENTATION_NORMAL.
                    orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                }

                // override sets a 2400 by 2400 target, and centerInside keeps the aspect ratio
                // without enlarging. For example, a 4000 by 3000 source comes out at 2400 by 1800.
                // Memory and disk caches are both skipped, so each pick is processed fresh.
                Glide
                        .with(DoctorInformationFragment.this)
                        .asBitmap()
                        .load(bitmap)
                        .override(2400,2400)
                        .transform(new AutoRotateTransform(orientation))
                        .centerInside()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new CustomTarget<Bitmap>()
                        {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                            {
                                // Only the bitmap Glide produced reaches the ViewModel, not the
                                // full-size original.
                                _viewModel.updateDoctorImage(resource);
                            }
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder){}
                        });
            }
            catch (IOException e)
            {
                Log.e(TAG, "#Photopicker #callback: " + e.getMessage());
                // String.valueOf turns a null exception message into the text "null", so the toast
                // still gets a string.
                Toast.makeText(getContext(), String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
            }
        }
        else
            Log.d(TAG, "#PhotoPicker No media selected");

        // If the bottom sheet was visible/showing, hide it...
        if(_dialogFragment != null)
            _dialogFragment.dismiss();
    }


}
