package app.ui.listeners;

import android.view.View;

import androidx.fragment.app.Fragment;

import model.EdvirInspectionItem;

import com.milafen.kmb.fragments.EDVIRInspectionCategoryFrag;
import com.milafen.kmb.fragments.ViewTripInfoFrag;
import com.milafen.kmb.share.BaseActivity;

/**
 * Click listener shared by two screens.
 * <p>
 * Mode 0 hands an inspection item to the category fragment's listener; any other mode
 * shows the payload text through the activity hosting the trip info fragment.
 */
public final class DispatchClickListener implements View.OnClickListener
{
    public final int mode;
    /**
     * The category fragment's adapter in mode 0, and a ViewTripInfoFrag in any other mode.
     */
    public final Object target;
    /**
     * An EdvirInspectionItem in mode 0, and the message String in any other mode.
     */
    public final Object payload;

    /**
     * The constructor takes any objects, so a target or payload that doesn't match the mode only
     * fails, with ClassCastException, when the view is clicked.
     */
    public DispatchClickListener(final int mode, final Object target, final Object payload)
    {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onClick(final View v)
    {
        final int mode = this.mode;
        final Object payload = this.payload;
        final Object target = this.target;
        switch (mode)
        {
            case 0:
            {
                EDVIRInspectionCategoryFrag.InspectionCategoryAdapter adapter = (EDVIRInspectionCategoryFrag.InspectionCategoryAdapter) target;
                EdvirInspectionItem item = (EdvirInspectionItem) payload;
                // The listener is reached through the adapter's outer fragment and may be unset,
                // in which case the click does nothing.
                EDVIRInspectionCategoryFrag.InspectionCategoryListener listener = adapter.outer.listener;
                if (listener != null)
                {
                    listener.onCategorySelected(item);
                }
                return;
            }

            default:
            {
                Fragment fragment = (ViewTripInfoFrag) target;
                String message = (String) payload;
                ((BaseActivity) fragment.getActivity()).showMessageDialog(message);
                return;
            }
        }
    }
}
