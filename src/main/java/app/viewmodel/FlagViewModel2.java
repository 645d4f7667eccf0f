package app.viewmodel;

import androidx.lifecycle.ViewModel;

/**
 * Holds a label and a boxed checked flag, which is false until changed.
 */
public final class FlagViewModel2 extends ViewModel {

    public Boolean isChecked = false;

    public String label;
}
