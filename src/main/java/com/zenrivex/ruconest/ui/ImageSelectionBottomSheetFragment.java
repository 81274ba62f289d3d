/*
 * Bottom sheet of image actions that routes every button it wires to one listener passed in by the
 * caller, which must tell the clicks apart by view id. Which buttons are hidden, disabled or wired
 * depends on the listener's class, on whether an image already exists, and on the three show
 * flags. The flags matter only for listeners other than the letter and lab image listeners.
 */
package com.zenrivex.ruconest.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.ui.documents.LabFragment;
import com.zenrivex.ruconest.ui.documents.LetterFragment;

public class ImageSelectionBottomSheetFragment extends BottomSheetDialogFragment {

    private View.OnClickListener _listener;
    /**
     * True when an image exists, enabling delete, email, print and view instead of add.
     */
    private boolean _haveImage = false;
    private boolean _showEmail = true;
    private boolean _showPrint = true;
    private boolean _showView = true;

    /**
     * Leaves the listener null, so onViewCreated wires nothing and the layout stays as inflated.
     */
    public ImageSelectionBottomSheetFragment() {
    }

    public ImageSelectionBottomSheetFragment(View.OnClickListener listener, boolean haveImage) {
       this._listener = listener;
        _haveImage = haveImage;
    }

    /**
     * The flags set here control visibility of email, print and view in the generic branch only.
     */
    public ImageSelectionBottomSheetFragment(View.OnClickListener listener, boolean haveImage, boolean showEmail, boolean showPrint, boolean showView) {
        this(listener, haveImage);
        _showEmail = showEmail;
        _showView = showView;
        _showPrint = showPrint;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_selection_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (_listener == null)
            return;

        // Letter and lab listeners get a fixed two-mode layout that ignores the show flags.
        if (_listener instanceof LetterFragment.ImageClickListener || _listener instanceof LabFragment.ImageClickListener) {

            // With an image, adding is hidden and delete, email, print, view and cancel all report
            // to the listener.
            if (_haveImage) {
                view.findViewById(R.id.btnCamera).setVisibility(View.GONE);
                view.findViewById(R.id.btnAdd).setVisibility(View.GONE);
                view.findViewById(R.id.btnDelete).setOnClickListener(_listener);
                view.findViewById(R.id.btnEmail).setOnClickListener(_listener);
                view.findViewById(R.id.btnPrint).setOnClickListener(_listener);
                view.findViewById(R.id.btnView).setOnClickListener(_listener);
                view.findViewById(R.id.btnCancel).setOnClickListener(_listener);
            } else {
                // Without an image, only add and cancel remain usable; every other action is
                // hidden.
                view.findViewById(R.id.btnEmail).setVisibility(View.GONE);
                view.findViewById(R.id.btnPrint).setVisibility(View.GONE);
                view.findViewById(R.id.btnView).setVisibility(View.GONE);
                view.findViewById(R.id.btnDelete).setVisibility(View.GONE);
                view.findViewById(R.id.btnCamera).setVisibility(View.GONE);
                view.findViewById(R.id.btnAdd).setOnClickListener(_listener);
                view.findViewById(R.id.btnCancel).setOnClickListener(_listener);
            }
        } else {
            // Generic listeners always get add and never see camera. Cancel is not wired in this
            // branch.
            view.findViewById(R.id.btnAdd).setOnClickListener(_listener);
            view.findViewById(R.id.btnCamera).setVisibility(View.GONE);
            view.findViewById(R.id.btnEmail).setVisibility(_showEmail ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.btnPrint).setVisibility(_showPrint ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.btnView).setVisibility(_showView ? View.VISIBLE : View.GONE);

            // Action buttons receive the listener only when an image exists.
            if (_haveImage) {
                view.findViewById(R.id.btnDelete).setOnClickListener(_listener);
                view.findViewById(R.id.btnEmail).setOnClickListener(_listener);
                view.findViewById(R.id.btnPrint).setOnClickListener(_listener);
                view.findViewById(R.id.btnView).setOnClickListener(_listener);
            }

            // Without an image the buttons stay visible per the flags but disabled. For example,
            // haveImage false with showPrint true shows a greyed, unwired Print button.
            view.findViewById(R.id.btnDelete).setEnabled(_haveImage);

            view.findViewById(R.id.btnEmail).setEnabled(_haveImage);
            view.findViewById(R.id.btnPrint).setEnabled(_haveImage);
            view.findViewById(R.id.btnView).setEnabled(_haveImage);

        }
    }
}
