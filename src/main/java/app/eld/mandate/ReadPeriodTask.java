package app.eld.mandate;

import app.eld.EobrDevice;
import app.eventlog.QueryResult;

import bluetooth.DeviceService;

import com.milafen.kmbapi.kmbeobr.EldStatus;

import logging.Logger;

/**
 * The diagnostics step run after a history read (HistoryReadThread, when diagnostics are on): reads
 * the device's ELD status and logs its result code.
 */
public final class ReadPeriodTask {

    public final EobrDevice device;

    public ReadPeriodTask(EobrDevice device) {
        this.device = device;
    }

    public void execute() {
        DeviceService service = device.getService();
        if (service == null) {
            return;
        }
        QueryResult<EldStatus> result = service.getEldStatus();
        Logger.debug("ReadPeriodTask", String.format("GetEldStatus returned %d", Integer.valueOf(result.code)));
    }
}
