/*
 * Shows one stored document image in a zoomable PhotoView. The navigation arguments give a
 * document type and a photo name, which is used for labs and letters. The fragment gets the
 * DocumentsViewModel scoped to the myDocuments_graph navigation graph and asks it to load the
 * documents. On each documents update it looks up the matching image bytes and decodes them into a
 * bitmap.
 */
package com.zenrivex.ruconest.ui.documents;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.github.chrisbanes.photoview.PhotoView;
import com.zenrivex.ruconest.R;

public class ImageViewFragment extends Fragment {

    /**
     * Selects which part of UserDocuments is searched: the labValues list, the diagnosis list, or
     * the single doctor photo.
     */
    public enum DocumentType {LAB, LETTER, DOCTOR}

    private DocumentType _documentType;
    private String name;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public ImageViewFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments both fields stay null, no branch below matches, and no image is shown.
        if(getArguments() != null) {
            _documentType = ImageViewFragmentArgs.fromBundle(getArguments()).getDocumentType();
            name = ImageViewFragmentArgs.fromBundle(getArguments()).getName();
        }

        NavController navController = NavHostFragment.findNavController(this);
        // Scoping the ViewModel to the navigation graph's ViewModelStore lets all fragments in
        // that graph share one DocumentsViewModel and the documents it has loaded.
        DocumentsViewModel dm = new ViewModelProvider(navController.getViewModelStoreOwner(R.id.myDocuments_graph).getViewModelStore(), new DocumentViewModelFactory()).get(DocumentsViewModel.class);

        // If documents are already held, the ViewModel returns early and keeps them.
        dm.onGetDocuments();
        dm.documents().observe(getViewLifecycleOwner(), d -> {

            byte[] bytes = null;
            // Takes the first entry whose name matches and that has data. The data check skips
            // entries without image bytes.
            if (_documentType == DocumentType.LAB)
                bytes = d.labValues.stream().filter(x -> x.getName().equals(name) && x.getData() != null).map(x -> x.getData()).findFirst().orElse(null);
            else if (_documentType == DocumentType.LETTER)
                bytes = d.diagnosis.stream().filter(x -> x.getName().equals(name) && x.getData() != null).map(y -> y.getData()).findFirst().orElse(null);
            else if (_documentType == DocumentType.DOCTOR && d.doctor.getData() != null)
                bytes = d.doctor.getData();

            // With no match, the current image stays in place. decodeByteArray returns null if the
            // bytes cannot be decoded.
            if(bytes != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes,0,bytes.length);
                ((PhotoView) view.findViewById(R.id.photoview)).setImageBitmap(bitmap);
            }
        });
    }
}
