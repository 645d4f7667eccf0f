/*
 * Applies a category checkbox to every inspection point of its section, then refreshes the
 * category screen. Each point's checked flag is set to the new state. The section's status label,
 * the overall progress and the finish button's enabled state are then recomputed in that order.
 */
package app.ui.listeners;

import android.widget.TextView;

import com.milafen.kmb.fragments.EDVIRInspectionCategoryFrag;
import com.milafen.kmb.share.CheckBoxWithErrors;
import model.EDVIRInspection;
import model.EdvirInspectionItem;

public final class InspectionCategoryCheckListener implements CheckBoxWithErrors.OnCheckedChangeListener {

    public final EDVIRInspectionCategoryFrag.InspectionCategoryAdapter holder;
    public final EdvirInspectionItem section;
    public final TextView label;

    public InspectionCategoryCheckListener(EDVIRInspectionCategoryFrag.InspectionCategoryAdapter holder, EdvirInspectionItem section, TextView label) {
        this.holder = holder;
        this.section = section;
        this.label = label;
    }

    @Override
    public void onCheckedChanged(boolean isChecked) {
        EDVIRInspectionCategoryFrag.InspectionCategoryAdapter adapter = this.holder;
        final EdvirInspectionItem section = this.section;
        // Each point is overwritten whatever its previous state; an empty points list changes
        // nothing, but the refresh still runs.
        for (EDVIRInspection inspection : section.points) {
            inspection.checked = isChecked;
        }

        TextView tv = this.label;
        EDVIRInspectionCategoryFrag frag = adapter.outer;
        // updateStatusText is static on the fragment class and takes the fragment explicitly, with
        // the label bound at construction.
        EDVIRInspectionCategoryFrag.updateStatusText(frag, tv, section);
        frag.updateProgress();
        frag.finishButton.setEnabled(frag.canFinish());
    }
}
