/*
 * Closes out a GPS-detected driving period and reports it. savePeriod copies the given period
 * through its builder, stamps the reconnect time, location and end reason, and marks it inactive.
 * It then saves the period through DrivingPeriodDao and, unless the period already carries the
 * submitted flag, submits it with submitPeriod; once submission succeeds it saves again with the
 * flag set. loadPeriod reads the current driver's active period through the same DAO. The mandate
 * controller used for geolocation comes from the application context when the controller is built.
 */
package app.eld.mandate;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.MobileGPSDetectedDrivingPeriod;

import java.io.IOException;
import java.util.Date;

import app.data.compliance.Repository;
import app.data.dao.DrivingPeriodDao;
import app.rules.SessionEndReason;
import app.state.SessionState;
import app.logs.BaseController;

import org.joda.time.DateTime;

public final class DrivingPeriodController extends BaseController {
    /**
     * Supplies the current user's status and the geolocation lookup for the reconnect location.
     */
    public final EmployeeLogEldMandateController service;

    public DrivingPeriodController() {
            this.service = ((AppContext) AppContext.getInstance()).getMandateController();
    }

    public final void savePeriod(MobileGPSDetectedDrivingPeriod period, DateTime timestamp, Double lat, Double lng, SessionEndReason reason) {
        if (period != null) {
            MobileGPSDetectedDrivingPeriod.MobileGPSDetectedDrivingPeriodBuilder builder = new MobileGPSDetectedDrivingPeriod.MobileGPSDetectedDrivingPeriodBuilder(period);
            builder.setReconnectedDateTimeAndLocation(timestamp, lat, lng);
            builder.setMobileGpsReconnectionTypeEnum(reason);
            builder.setActive(false);

            // The display name is resolved only when both coordinates are present; otherwise no
            // reconnected geolocation is set here.
            if (lat != null && lng != null) {
                Date dateToSave = timestamp.toDate();
                builder.setReconnectedGeolocation(service.createGeoLocation(service.getCurrentUser().getCurrentStatus(), lat, lng, dateToSave).getDecodedLocation().getDisplayName());
            }

            new MobileGPSDetectedDrivingPeriod(builder);

            MobileGPSDetectedDrivingPeriod detectedDrivingPeriod = new MobileGPSDetectedDrivingPeriod(builder);
            boolean status;

            DrivingPeriodDao periodDao  = new DrivingPeriodDao();
            // The period is stored before submission is attempted, so a skipped or failed upload
            // still leaves the closed period saved locally.
            periodDao.save(detectedDrivingPeriod);

            status = detectedDrivingPeriod.hasSubmittedReconnectedData();
            if (!status) {
                try {
                    // Submit status to DMO.
                    status = submitPeriod(detectedDrivingPeriod);
                    // Only a successful submission sets the flag, so a later call for the same
                    // period skips the upload.
                    if (status) {
                        detectedDrivingPeriod.setHasSubmittedReconnectedData(true);
                        new DrivingPeriodDao().save(detectedDrivingPeriod);
                    }
                } catch (Exception e) {
                    // Exceptions from submission are handled here instead of propagating, and the
                    // period stays saved without the flag.
                    this.HandleException(e);
                }
            }
        }
    }

    public final MobileGPSDetectedDrivingPeriod loadPeriod() {
        String driverId = SessionState.getInstance().getCurrentUser().driver.employeeId;
        Repository<MobileGPSDetectedDrivingPeriod> periodDao = new DrivingPeriodDao();
        return periodDao.queryItem(DrivingPeriodDao.activeQuery, new String[]{driverId});
    }

    public final boolean submitPeriod(MobileGPSDetectedDrivingPeriod period) {
        boolean status;
        // With no network the upload is not attempted and false is returned, so savePeriod leaves
        // the flag unset.
        if (!this.getIsNetworkAvailable()) {
            return false;
        } else {
            status = false;

            try {
                // The helper takes an array, so the single period is wrapped in a one-element
                // array.
                MobileGPSDetectedDrivingPeriod periodToSend[] = new MobileGPSDetectedDrivingPeriod[1];
                periodToSend[0] = period;
                RestWebServiceHelper helper = new RestWebServiceHelper();
                helper.submitDisconnectedStatus(periodToSend);
                // True is reached only when submitDisconnectedStatus returns without throwing.
                status = true;
            } catch (JsonSyntaxException e) {
                this.HandleExceptionAndThrow(e, SessionState.getString(R.string.submitMobileDectectedDriving), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
                status = false;
            } catch (JsonParseException e) {
                this.HandleExceptionAndThrow(e, SessionState.getString(R.string.submitMobileDectectedDriving), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
                status = false;
            } catch (IOException e) {
                this.HandleExceptionAndThrow(e, SessionState.getString(R.string.submitMobileDectectedDriving), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
                status = false;
            }
        }
        return status;
    }
}
