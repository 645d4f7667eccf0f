/*
 * Shows one inspection item's remarks and pictures so the user can attach up to four photos and
 * edit the notes. onCreate binds the layout, gets the AttachmentViewModel and calls initContent.
 * initContent reads the inspection from the launching intent and hands its pictures list to a
 * pager adapter. Pictures returned through onActivityResult are appended to that same list, and
 * the pager and button state are refreshed. On back, hasUnsavedChanges compares the text field and
 * picture count with the values recorded at load time to decide whether a confirmation dialog is
 * needed.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.controller.utility.TempImageUtils;
import com.milafen.kmbapi.controller.utility.ViewUtils;
import com.milafen.kmbui.R;

import app.eld.mandate.UnitInspectionSync;
import model.EDVIRInspection;
import app.state.SessionState;
import viewholders.OnboardingViews;
import app.viewmodel.AttachmentViewModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator3;

/** Screen for adding up to four pictures and remarks to an inspection defect. */

public class EDVIRInspectionPicturesActivity extends BaseActivity {

    public static final int DEFAULT_INDEX = 0;
    public AttachmentViewModel viewModel;
    public OnboardingViews binding;
    public PictureAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent because the root becomes the content view below.
        View view = getLayoutInflater().inflate(R.layout.edvir_inspection_pictures, null, false);
        // bind the layout's views, failing on the first missing one:
        int id = R.id.btnAdd;
        // id is updated before every lookup, so when a lookup returns null, the exception at the
        // end names that exact view.
        Button btnAdd = (Button) ViewUtils.findChildViewById(id, view);
        if (btnAdd != null) {
            id = R.id.btnClear;
            Button btnClear = (Button) ViewUtils.findChildViewById(id, view);
            if (btnClear != null) {
                id = R.id.btnSave;
                Button btnSave = (Button) ViewUtils.findChildViewById(id, view);
                if (btnSave != null) {
                    id = R.id.editText;
                    EditText editText = (EditText) ViewUtils.findChildViewById(id, view);
                    if (editText != null) {
                        id = R.id.imgHolder;
                        ImageView imgHolder = (ImageView) ViewUtils.findChildViewById(id, view);
                        if (imgHolder != null) {
                            id = R.id.indicator;
                            CircleIndicator3 indicator = (CircleIndicator3) ViewUtils.findChildViewById(id, view);
                            if (indicator != null) {
                                id = R.id.lblTitle;
                                TextView lblTitle = (TextView) ViewUtils.findChildViewById(id, view);
                                if (lblTitle != null) {
                                    id = R.id.textView9;
                                    // textView9 is only checked for presence and is not passed to
                                    // the binding.
                                    if ((TextView) ViewUtils.findChildViewById(id, view) != null) {
                                        id = R.id.vpPictures;
                                        ViewPager2 vpPictures = (ViewPager2) ViewUtils.findChildViewById(id, view);
                                        if (vpPictures != null) {
                                            ConstraintLayout root = (ConstraintLayout) view;
                                            binding = new OnboardingViews(root, btnAdd, btnClear, btnSave, editText,
                                                    imgHolder, indicator, lblTitle, vpPictures);
                                            setContentView(root);
                                            // set up the view model:
                                            ViewModelProvider viewModelProvider = new ViewModelProvider(this);
                                            // The view model must exist before initContent, which
                                            // reads and writes inspectionRef on it.
                                            viewModel = viewModelProvider.get(AttachmentViewModel.class);

                                            // Load the inspection into the views.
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
        // Reached only after a lookup returned null; id still holds the resource of the missing
        // view.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public final void initContent(Bundle savedInstanceState)  {

        prepareContentView();

        viewModel.inspectionRef = (EDVIRInspection) this.getIntent().getSerializableExtra("EDVIR_UNIT_INSPECTION");

        // An inspection arriving with no pictures gets an empty list, so the size, isEmpty and add
        // calls below and in onActivityResult work on it.
        if(viewModel.inspectionRef.pictures == null){
            viewModel.inspectionRef.pictures = new ArrayList<>();
        }

        // retryCount keeps the picture count as loaded, the baseline hasUnsavedChanges compares
        // against.
        viewModel.retryCount = viewModel.inspectionRef.pictures.size();

        // The two button labels depend on whether the inspection already has a defect: Save/Cancel
        // without one, Update/Clear with one.
        if (!viewModel.inspectionRef.hasDefect) {
            binding.doneButton.setText(getString(R.string.btnSave));
            binding.skipButton.setText(getString(R.string.btncancel));
        } else {
            binding.doneButton.setText(getString(R.string.btnupdate));
            binding.skipButton.setText(getString(R.string.btnClear));
        }

        binding.title.setText(viewModel.inspectionRef.name);
        binding.input.setText(viewModel.inspectionRef.notes);
        binding.input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        binding.input.setRawInputType(InputType.TYPE_CLASS_TEXT);

        binding.nextButton.setOnClickListener(new ClickDispatcher(this, 2));
        binding.doneButton.setOnClickListener(new FragmentClickHandler(this, 0));
        binding.skipButton.setOnClickListener(new FragmentButtonClickHandler(this, 0));

        // The adapter holds the same list object as inspectionRef.pictures, so pictures added
        // later show up after notifyDataSetChanged.
        adapter = new PictureAdapter(viewModel.inspectionRef.pictures);
        binding.pager.setAdapter(adapter);
        binding.pageIndicator.setViewPager(binding.pager);
        // Registering the indicator's observer keeps the page dots in step with adapter changes.
        adapter.registerAdapterDataObserver(binding.pageIndicator.getAdapterDataObserver());

        updateButtons();
    }

    @Override
    public final void initController() {
        controller = new UnitInspectionSync();
    }

    /**
     * Example: notes null and two pictures at load give baseline "" and 2; an untouched screen
     * returns false, while a third picture (3 != 2) or any typed text returns true.
     */
    public final boolean hasUnsavedChanges() {

        String defectRemarks = viewModel.inspectionRef.notes;
        String originalText = (defectRemarks == null) ? "" : defectRemarks;

        return !binding.input.getText().toString().equals(originalText)
                || viewModel.inspectionRef.pictures.size() != viewModel.retryCount;
    }

    /**
     * With 3 pictures nextButton is enabled in the accent colour; at 4 it is disabled and grey.
     * image is shown only while the list is empty.
     */
    public final void updateButtons() {
        binding.nextButton.setEnabled(viewModel.inspectionRef.pictures.size() < 4);
        binding.nextButton.setTextColor(viewModel.inspectionRef.pictures.size() < 4 ? getResources().getColor(R.color.kmb_button_accent) : Color.GRAY);
        binding.image.setVisibility(viewModel.inspectionRef.pictures.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results skip the adding and only reach updateButtons.
        if (resultCode == RESULT_OK) {
            // picture picked by the user
            if (requestCode == 200) {
                // Request 200 takes the picture's URI from the returned intent and adds it only
                // when that URI is non-null.
                Uri imageUri = data.getData();

                if (data.getData() != null) {
                    viewModel.inspectionRef.pictures.add(imageUri.toString());
                    adapter.notifyDataSetChanged();

                    // keep access to the picked picture:
                    SessionState.appContext.getContentResolver().takePersistableUriPermission(imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // The limit message appears exactly when the fourth picture is added;
                    // updateButtons then disables nextButton.
                    if(viewModel.inspectionRef.pictures.size() == 4){
                        showMessageDialog(this, null, getString(R.string.edvir_picture_limit_reached_message), null);
                    }
                }
            }
            // picture stored at the view model's attachment URI
            if(requestCode == 300){
                // Request 300 adds the URI already held in viewModel.attachmentUri rather than one
                // from the returned intent.
                viewModel.inspectionRef.pictures.add(viewModel.attachmentUri.toString());
                adapter.notifyDataSetChanged();

                if(viewModel.inspectionRef.pictures.size() == 4){
                    showMessageDialog(this, null, getString(R.string.edvir_picture_limit_reached_message), null);
                }
            }

            // Moves the pager to the newest picture, index size - 1.
            binding.pager.setCurrentItem(viewModel.inspectionRef.pictures.size() - 1);
        }

        // Runs for every result so the button state matches the current picture count.
        updateButtons();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    /**
     * With a defect, the cancel dialog appears only if something changed; otherwise the decision
     * goes to handleBackRequest.
     */
    @Override
    public final void onBackPressed() {
        if (viewModel.inspectionRef.hasDefect) {
            if (hasUnsavedChanges()) {
                showCancelDefectDialog();
            } else {
                finish();
            }
        } else {
            handleBackRequest();
        }
    }

    public final void showCancelDefectDialog() {
        // Yes finishes the activity through ExitOnClickListener; No only runs the base dialog
        // listener's click handling.
        showConfirmDialog(this,
                getString(R.string.edvir_cancel_defect_title),
                getString(R.string.edvir_cancel_defect_message, viewModel.inspectionRef.name),
                new ExitOnClickListener(this),
                getString(R.string.btnyes),
                new BaseActivity.BaseDialogClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int id) {
                        super.onClick(dialog, id);
                    }
                },
                getString(R.string.btnno));
    }

    public final void handleBackRequest() {
        // With a defect, the user confirms clearing it; without one, unsaved text or pictures lead
        // to the cancel dialog, and otherwise the screen closes.
        if (viewModel.inspectionRef.hasDefect) {
            showConfirmDialog(this,
               getString(R.string.edvir_clear_defect_title),
               getString(R.string.edvir_clear_defect_message),
               new EDVIRPicturesDoneListener(this), getString(R.string.btnyes),
               new PlainDialogClickListener(this), getString(R.string.btnno)
            );
        } else if (hasUnsavedChanges()) {
            showCancelDefectDialog();
        } else {
            this.finish();
        }
    }

    /**
     * Pager adapter over picture URI strings, one page per entry.
     */
    public static final class PictureAdapter extends RecyclerView.Adapter {

        public final List<String> pictures;

        public PictureAdapter(List<String> pictures) {
            this.pictures = pictures;
        }

        public static final class PictureHolder extends RecyclerView.ViewHolder {

            public final ImageView imageView;

            public PictureHolder(@NonNull View itemView) {
                super(itemView);

                imageView = itemView.findViewById(R.id.imgSlider);
            }
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PictureHolder pictureHolder = (PictureHolder) holder;
            // Each entry is a URI string as stored by onActivityResult.
            Uri imageUri = Uri.parse(pictures.get(position));

            ImageView imageView = pictureHolder.imageView;

            Bitmap bitmap = null;

            // try-with-resources closes the stream. The decoded bitmap is passed through
            // correctOrientation with its URI before display.
            try (InputStream stream = SessionState.appContext.getContentResolver().openInputStream(imageUri)) {
                bitmap = BitmapFactory.decodeStream(stream);
                imageView.setImageBitmap(TempImageUtils.correctOrientation(bitmap, imageUri));
            } catch (IOException e) {
                // Opening or reading the stream failed, so the URI is shown directly.
                e.printStackTrace();

                //Won't be able to orient the image according to the Exif Interface tag
                imageView.setImageURI(imageUri);
            }
        }

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // attachToRoot is false because the RecyclerView attaches the item view itself.
            return new PictureHolder(inflater.inflate(R.layout.slide_item_container, parent, false));
        }

        @Override
        public final int getItemCount() {
            // Page count follows the shared list, so it grows as pictures are added.
            return pictures.size();
        }
    }

}
