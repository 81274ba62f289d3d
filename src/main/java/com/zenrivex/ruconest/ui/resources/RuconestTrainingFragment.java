/*
 * Shows a training-resources screen with two videos and several downloadable PDF guides. After the
 * base class's onViewCreated runs, it fills four labels with HTML text and adds two entries to the
 * inherited _videos list. It then wires each guide's label and preview image to the same PDF
 * address. Every PDF tap goes through handleClick, which asks for confirmation before starting a
 * chooser for an external viewer. onResume casts the host activity to both
 * ISlidingUpViewController and ICustomActionBarActions, so an activity that lacks either would
 * throw ClassCastException.
 */
package com.zenrivex.ruconest.ui.resources;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.ui.ICustomActionBarActions;
import com.zenrivex.ruconest.ui.ISlidingUpViewController;
import com.zenrivex.ruconest.ui.shared.VideoPropertiesHolder;
import com.zenrivex.ruconest.ui.shared.YouTubeBaseFragment;
import com.zenrivex.ruconest.widget.TextViewMain;

public class RuconestTrainingFragment extends YouTubeBaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ruconest_training,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView txt = view.findViewById(R.id.txtTrainingDisclaimer);
        txt.setTypeface(_bentonRegular);


        TextViewMain infusionTxt = view.findViewById(R.id.txtAdminister);
        // Html.fromHtml turns the markup in each string resource into styled text, so tags in
        // these resources render rather than appear literally.
        infusionTxt.setText(Html.fromHtml(getString(R.string.ruconest_how_to_administer), Html.FROM_HTML_MODE_LEGACY));
        TextViewMain infusionTxtSpanish = view.findViewById(R.id.txtAdministerSpanish);
        infusionTxtSpanish.setText(Html.fromHtml(getString(R.string.ruconest_how_to_administer_ES), Html.FROM_HTML_MODE_LEGACY));
        TextViewMain selfInfusionTxt = view.findViewById(R.id.txtSelfInfusion);
        selfInfusionTxt.setText(Html.fromHtml(getString(R.string.self_infusion), Html.FROM_HTML_MODE_LEGACY));
        TextViewMain selfInfusionTxtSpanish = view.findViewById(R.id.txtSelfInfusionSpanish);
        selfInfusionTxtSpanish.setText(Html.fromHtml(getString(R.string.video_spanish), Html.FROM_HTML_MODE_LEGACY));

        // Each entry pairs a thumbnail view id with the label view id whose text is set just
        // above. These adds run after super.onViewCreated, so the entries are not in _videos
        // while the base class's onViewCreated runs.
        this._videos.add(new VideoPropertiesHolder(R.id.imgSelfInfusion,"B_qxbb5HiuM","video_self_infusion",R.id.txtSelfInfusion));
        // The label id given here is the view whose text was set from R.string.video_spanish
        // above.
        this._videos.add(new VideoPropertiesHolder(R.id.imgSelfInfusionSpanish,"82SA3Vq6lYM","video_self_infusion_spanish", R.id.txtSelfInfusionSpanish));

        // Each guide has two listeners, one on its label and one on its preview image, and both
        // carry the same URL. When a guide address changes, both lambdas must be edited.
        view.findViewById(R.id.txtAdminister).setOnClickListener(v->{
            String pdfURL = "https://www.brochures.example/uploads/administer-guide.pdf";
            handleClick(pdfURL);
        });
        view.findViewById(R.id.imgAdministerPreview).setOnClickListener(v->{
            String pdfURL = "https://www.brochures.example/uploads/administer-guide.pdf";
            handleClick(pdfURL);
        });
        // The Spanish versions follow the same label-plus-preview pairing, using the addresses
        // that end in -es.pdf.
        view.findViewById(R.id.txtAdministerSpanish).setOnClickListener(v -> {
            String pdfURL = "https://www.brochures.example/uploads/administer-guide-es.pdf";
            handleClick(pdfURL);
        });
        view.findViewById(R.id.imgAdminPreviewSpanish).setOnClickListener(v -> {
            String pdfURL = "https://www.brochures.example/uploads/administer-guide-es.pdf";
            handleClick(pdfURL);
        });
        view.findViewById(R.id.txtBrochure).setOnClickListener(v -> {
            String pdfURL = "https://www.brochures.example/uploads/patient-brochure.pdf";
            handleClick(pdfURL);
        });
        view.findViewById(R.id.imgBrocurePreview).setOnClickListener(v -> {
            String pdfURL = "https://www.brochures.example/uploads/patient-brochure.pdf";
            handleClick(pdfURL);
        });
        view.findViewById(R.id.txtBrochureSpanish).setOnClickListener(v->{
            String pdfURL = "https://www.brochures.example/uploads/patient-brochure-es.pdf";
            handleClick(pdfURL);
        });
        view.findViewById(R.id.imgBrocureSpanishPreview).setOnClickListener(v->{
            String pdfURL = "https://www.brochures.example/uploads/patient-brochure-es.pdf";
            handleClick(pdfURL);
        });

        // The visit-preparation guide is wired last, again once for its text and once for its
        // preview image.
        view.findViewById(R.id.txtPreparingForVisit).setOnClickListener(v -> {
            String pdfURL = "https://www.brochures.example/uploads/discussion-guide.pdf";
            handleClick(pdfURL);
        });
        view.findViewById(R.id.imgPreparingForVisitPreview).setOnClickListener(v -> {
            String pdfURL = "https://www.brochures.example/uploads/discussion-guide.pdf";
            handleClick(pdfURL);
        });
        view.findViewById(R.id.txtPreparingForVisitSpanish).setOnClickListener(v -> {
            String pdfURL = "https://www.brochures.example/uploads/discussion-guide-es.pdf";
            handleClick(pdfURL);
        });
        view.findViewById(R.id.imgPreparingForVisitPreviewSpanish).setOnClickListener(v -> {
            String pdfURL = "https://www.brochures.example/uploads/discussion-guide-es.pdf";
            handleClick(pdfURL);
        });
    }

    /**
     * Builds and shows a confirmation dialog whose message is the short leaving disclaimer. Cancel
     * only dismisses the dialog. Continue opens the given address as a PDF, so no external app
     * starts until the user agrees.
     */
    private void handleClick(String uri) {
        AlertDialog dlg = new AlertDialog.Builder(this.getContext())
                .setMessage(Html.fromHtml(getString(R.string.leaving_disclaimer_short), Html.FROM_HTML_MODE_LEGACY))
                .setNegativeButton(R.string.cancel, (di, i) -> di.dismiss())
                .setPositiveButton(R.string.continues, (di, i) -> {
                    try{
                        Intent target = new Intent(Intent.ACTION_VIEW);
                        // setDataAndType sets the URI and the MIME type together. Calling setData
                        // and then setType separately would make the second call clear what the
                        // first one set.
                        target.setDataAndType(Uri.parse(uri),"application/pdf");
                        // Wrapping the intent in a chooser asks the user to pick a PDF viewer on
                        // every tap, instead of using a remembered default.
                        Intent intent = Intent.createChooser(target,"View PDF");
                        // setFlags replaces every flag on the chooser intent, leaving NEW_TASK as
                        // its only flag.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(intent);
                    } catch (Exception e){
                        // Any failure, such as no app handling the intent, is only logged. The
                        // user sees no message, and the dialog has already closed.
                        Log.e(TAG,"Caught: " + e.getMessage());
                    }

                })
                .create();
        dlg.show();
    }

    /**
     * Runs on each return to this screen, so the slider and the action-bar title are restored
     * after leaving and coming back.
     */
    @Override public void onResume() {
        super.onResume();
        ((ISlidingUpViewController) getActivity()).showSlider();
        ((ICustomActionBarActions) getActivity()).setActionBarTitle(getString(R.string.ruconest_training_resources));
    }
}
