/*
 * Base for upgrade jobs that fixes the owning EobrReader and the recording callbacks at
 * construction. The update description, image name, progress, firmware version and transfer state
 * stay mutable fields for subclasses to fill.
 */
package app.eld;

import app.datastore.RecordingController;
import app.datastore.TransferListener;
import app.rules.EngineStatus;
import app.state.FirmwareUpdate;

import com.milafen.kmbapi.proxydata.FirmwareVersion;

public abstract class UpgradeTask implements TransferListener {


    final public EobrReader parent;
    final public RecordingController callbacks;

    public FirmwareUpdate eldConfig;
    public String imageName;
    public float progress;
    public FirmwareVersion firmwareVersion;
    public EngineStatus transferState;

    public UpgradeTask(EobrReader parent, RecordingController callbacks) {
        this.parent = parent;
        this.callbacks = callbacks;
    }


}
