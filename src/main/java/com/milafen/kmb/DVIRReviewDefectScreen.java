/*
 * Shows one inspection defect's name, its notes and the buttons and note that fit its status, and
 * reports a resolve choice back to the caller. onCreate binds the views and reads the defect ID
 * and inspection key, from saved state after recreation or else from the intent extras. It loads
 * the defect into DefectViewModel, then calls initContent. onSaveInstanceState writes the same two
 * keys back, so a recreated screen reloads the same defect. Resolve finishes with result code 1
 * and a "defectId" extra; cancel and OK finish with no result data.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.lifecycle.ViewModelProvider;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.controller.utility.ViewUtils;
import com.milafen.kmbapi.proxydata.UnitInspectionDefect;
import com.milafen.kmbui.R;
import app.data.dao.UnitInspectionDefectDao;
import app.data.compliance.Repository;
import viewholders.DvirReviewDefectBinding;
import app.viewmodel.DefectViewModel;

/**
 * Activity that handles displaying the notes and other defect-specific information to the driver.
 */
public class DVIRReviewDefectScreen extends BaseActivity
{
    /**
     * The defect is queried again on every onCreate; the view model is not checked for an already
     * loaded defect.
     */
    public DefectViewModel viewModel;

    public DvirReviewDefectBinding binding;
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        View root = getLayoutInflater().inflate(R.layout.activity_dvir_review_defect_screen, null, false);
        // Bind the layout's views; a missing view is reported by its resource name
        int viewId = R.id.btn_review_defect_cancel;
        Button btnReviewDefectCancel = (Button) ViewUtils.findChildViewById(viewId, root);
        if (btnReviewDefectCancel != null) {
            viewId = R.id.btn_review_defect_ok;
            Button btnReviewDefectOk = (Button) ViewUtils.findChildViewById(viewId, root);
            if (btnReviewDefectOk != null) {
                viewId = R.id.btn_review_defect_resolve;
                Button btnReviewDefectResolve = (Button) ViewUtils.findChildViewById(viewId, root);
                if (btnReviewDefectResolve != null) {
                    viewId = R.id.guideline;
                    // The guideline is only checked for presence and is not kept in the binding.
                    if ((Guideline) ViewUtils.findChildViewById(viewId, root) != null) {
                        viewId = R.id.lbl_defect_name;
                        TextView lblDefectName = (TextView) ViewUtils.findChildViewById(viewId, root);
                        if (lblDefectName != null) {
                            viewId = R.id.lbl_defect_note_detail;
                            TextView lblDefectNoteDetail = (TextView) ViewUtils.findChildViewById(viewId, root);
                            if (lblDefectNoteDetail != null) {
                                viewId = R.id.lbl_defect_note_title;
                                if ((TextView) ViewUtils.findChildViewById(viewId, root) != null) {
                                    viewId = R.id.lbl_defect_notes_placeholder;
                                    TextView lblDefectNotesPlaceholder = (TextView) ViewUtils.findChildViewById(viewId, root);
                                    if (lblDefectNotesPlaceholder != null) {
                                        viewId = R.id.lbl_defect_screen_bottom_note;
                                        TextView lblDefectScreenBottomNote = (TextView) ViewUtils.findChildViewById(viewId, root);
                                        if (lblDefectScreenBottomNote != null) {
                                            viewId = R.id.lbl_defect_screen_top_note;
                                            TextView lblDefectScreenTopNote = (TextView) ViewUtils.findChildViewById(viewId, root);
                                            if (lblDefectScreenTopNote != null) {
                                                // The root must be a ConstraintLayout for this cast
                                                // to succeed.
                                                ConstraintLayout layout = (ConstraintLayout) root;
                                                binding = new DvirReviewDefectBinding(layout, btnReviewDefectCancel, btnReviewDefectOk,
                                                        btnReviewDefectResolve, lblDefectName, lblDefectNoteDetail, lblDefectNotesPlaceholder,
                                                        lblDefectScreenBottomNote, lblDefectScreenTopNote);
                                                setContentView(layout);

                                                viewModel = new ViewModelProvider(this).get(DefectViewModel.class);

                                                // If neither saved state nor intent supplies values,
                                                // the query runs with these defaults.
                                                String defectId = "";
                                                long inspectionId = 0;
                                                // Saved state is read first because
                                                // onSaveInstanceState stores the current defect
                                                // under the same keys.
                                                if (savedInstanceState != null)
                                                {
                                                    defectId = savedInstanceState.getString("DEFECT_ID");
                                                    inspectionId = savedInstanceState.getLong("UNIT_INSPECTION_ID");
                                                }
                                                else if (getIntent() != null)
                                                {
                                                    Bundle intentExtras = getIntent().getExtras();
                                                    // The keys match the extras put by the certify
                                                    // screen, where the inspection key is stored as a
                                                    // long.
                                                    defectId = intentExtras.getString("DEFECT_ID");
                                                    inspectionId = intentExtras.getLong("UNIT_INSPECTION_ID");
                                                }
                                                // The DAO is built for this inspection, and the
                                                // query also receives both the defect ID and the
                                                // inspection key as text.
                                                Repository<UnitInspectionDefect> defectRepository = new UnitInspectionDefectDao(inspectionId);
                                                viewModel.defect = defectRepository.queryItem(UnitInspectionDefectDao.selectByDefectIdQuery, new String[]{defectId, Long.toString(inspectionId)});
                                                initContent(savedInstanceState);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String message = "Missing required view with ID: ".concat(root.getResources().getResourceName(viewId));
        throw new NullPointerException(message);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Reads from the loaded defect, so this relies on onCreate having set viewModel.defect.
        outState.putString("DEFECT_ID", viewModel.defect.getDvirDefectId());
        outState.putLong("UNIT_INSPECTION_ID", viewModel.defect.getUnitInspectionKey());
    }

    @Override
    public final void initController() {
        // do nothing
    }

    @Override
    public final void initContent(Bundle savedInstanceState)
    {
        prepareContentView();
        // Hide the buttons and notes so they can later be shown conditionally
        binding.btnReviewDefectResolve.setVisibility(View.INVISIBLE);
        binding.btnReviewDefectCancel.setVisibility(View.INVISIBLE);
        binding.btnReviewDefectOk.setVisibility(View.INVISIBLE);

        // Buttons are made INVISIBLE and keep their space, while the two notes are GONE and take
        // no space until a status shows one.
        binding.lblDefectScreenBottomNote.setVisibility(View.GONE);
        binding.lblDefectScreenTopNote.setVisibility(View.GONE);
        // Lets long notes scroll inside the text view.
        binding.lblDefectNoteDetail.setMovementMethod(new ScrollingMovementMethod());
        binding.lblDefectName.setText(viewModel.defect.getDvirDefectName());

        // Notes that are null, empty or only whitespace count as no notes, so the placeholder is
        // shown instead.
        if (!(viewModel.defect.getNotes() == null || viewModel.defect.getNotes().trim().length() <= 0)) {
            binding.lblDefectNoteDetail.setText(viewModel.defect.getNotes());
            binding.lblDefectNotesPlaceholder.setVisibility(View.GONE);
        }
        else {
            // If there are no defect notes, display a generic "no notes to display" message
            binding.lblDefectNotesPlaceholder.setVisibility(View.VISIBLE);
        }

        // If pending or out of service, show the resolve and cancel buttons
        if (viewModel.defect.isPendingNotOos() || viewModel.defect.isOosUnresolved())
        {
            // Resolve and cancel appear together and OK stays hidden. A defect that matches none
            // of the four status checks leaves all three buttons invisible.
            binding.btnReviewDefectResolve.setVisibility(View.VISIBLE);
            binding.btnReviewDefectCancel.setVisibility(View.VISIBLE);
        }
        // If deferred or resolved, show the OK button and the matching note
        else if (viewModel.defect.isNotResolvedAndNotOos() || viewModel.defect.isResolved())
        {
            binding.btnReviewDefectOk.setVisibility(View.VISIBLE);
            // A resolved defect shows the top note and a deferred one shows the bottom note; never
            // both.
            if (viewModel.defect.isResolved()) {
                // Display resolved text
                binding.lblDefectScreenTopNote.setVisibility(View.VISIBLE);
                binding.lblDefectScreenTopNote.setText(R.string.defect_review_top_note_resolved);
            }
            else if (viewModel.defect.isNotResolvedAndNotOos()) {
                // Display deferred text
                binding.lblDefectScreenBottomNote.setVisibility(View.VISIBLE);
                binding.lblDefectScreenBottomNote.setText(R.string.defect_review_bottom_note_defered);
            }
        }

        // Cancel button just closes the screen
        binding.btnReviewDefectCancel.setOnClickListener(view -> finish());

        // OK button just returns back to certify screen
        binding.btnReviewDefectOk.setOnClickListener(view -> finish());

        // Resolution button returns and signals to calling activity to resolve defect
        binding.btnReviewDefectResolve.setOnClickListener(view -> {
            // The ID is read when the button is tapped, from the defect loaded in onCreate.
            String defectId = viewModel.defect.getDvirDefectId();
            Intent intent = new Intent();
            intent.putExtra("defectId", defectId);
            // The certify screen checks only its request code and that data is present, not this
            // result code.
            setResult(1, intent);
            finish();
        });
    }
}
