package eld;

import app.datastore.RecordingController;
import app.eld.EobrReader;
import app.eld.FirmwareCatalog;
import app.eld.FirmwareUpgradeTask;
import app.eld.mandate.EobrConfigController;

import options.FirmwareUpdateOptions;

/**
 * Builds the firmware upgrade task for the ELD the reader is connected to: its configuration as
 * read from the device, and the catalog's current firmware of the Gen II ELD (generation 2,
 * maker JJKA, as DownloadState looks it up).
 */
public final class FirmwareUpgradeFactory {

    private FirmwareUpgradeFactory() {
    }

    public static FirmwareUpgradeTask create(EobrReader reader, RecordingController recorder) {
        FirmwareUpgradeTask task = new FirmwareUpgradeTask(reader, recorder,
                FirmwareCatalog.find(2, "JJKA", null), new FirmwareUpdateOptions());
        task.firmware = new EobrConfigController(reader).buildConfiguration();
        return task;
    }
}
