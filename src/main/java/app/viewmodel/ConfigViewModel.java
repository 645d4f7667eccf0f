/*
 * Holds one load task and one save task for a screen; both stay null until a caller assigns them.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmb.share.SaveTask;

public final class ConfigViewModel extends ViewModel {

    public LoadDataTask unitSettings = null;

    public SaveTask inspectionSettings = null;
}
