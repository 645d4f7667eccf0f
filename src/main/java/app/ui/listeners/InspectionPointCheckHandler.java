/*
 * Stores a point's new check state on the point itself, then refreshes the progress and the next
 * button of the points fragment.
 */
package app.ui.listeners;

import model.EDVIRInspection;

import com.milafen.kmb.fragments.EDVIRInspectionPointsFrag;
import com.milafen.kmb.share.CheckBoxWithErrors;

/**
 * Handles the check box of an inspection point: first is the PointAdapter, second the point.
 */
public final class InspectionPointCheckHandler implements
        CheckBoxWithErrors.OnCheckedChangeListener
{
    public final Object first;
    public final Object second;

    public InspectionPointCheckHandler(Object first, Object second)
    {
        this.first = first;
        this.second = second;
    }

    @Override
    public void onCheckedChanged(boolean isChecked)
    {
        EDVIRInspectionPointsFrag.PointAdapter adapter = (EDVIRInspectionPointsFrag.PointAdapter) this.first;
        EDVIRInspection point = (EDVIRInspection) this.second;
        // The flag is set before the two refreshes so that they run after the point already holds
        // the new state. updateProgress is called before updateNextButton.
        point.checked = isChecked;
        EDVIRInspectionPointsFrag frag = adapter.outer;
        frag.updateProgress();
        frag.updateNextButton();
    }
}
