/*
 * Groups several small callbacks that each cast the single target object to the type they need: a
 * time-set handler, a swipe refresh that starts a recipient sync, a stream parser, a failable
 * supplier delegating to a callable, and a location listener. The location listener does most of
 * the work. It stores each fix on a LocationTracker, submits it as a route position and converts
 * its speed to mph. After a run of readings at 10 mph or more, it saves and submits a detected
 * driving period unless the controller already holds one. When a period is pending and speed drops
 * under 2 mph, it stops location updates and posts an ELD connection prompt on the event bus.
 */
package com.milafen.kmb;

import android.location.Location;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.HttpRequests;
import com.milafen.kmbapi.proxydata.MobileGPSDetectedDrivingPeriod;

import app.data.dao.DrivingPeriodDao;
import app.location.LocationSupport;
import logging.Logger;
import app.eld.mandate.DrivingPeriodController;
import app.eld.mandate.EmployeeLogEldMandateController;
import app.state.SessionState;
import stream.StreamParser;
import location.PromptState;
import location.LocationTracker;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.Functions;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;


public final class DrivingDetectionAdapter
        implements SwipeRefreshLayout.OnRefreshListener,
                   LocationSupport.LocationListener,
                   StreamParser,
                   Functions.FailableSupplier {
    /**
     * Its runtime type decides which callbacks can be used: each method casts it and throws
     * ClassCastException if it is of another type.
     */
    public final Object target;

    public DrivingDetectionAdapter(Object o) { this.target = o; }

    public void onTimeSet(int hours, int minutes, int seconds) {
        BaseActivity activity = (BaseActivity) target;
        Calendar instance = Calendar.getInstance();
        instance.setTimeZone(DateFormats.settings.timeZone);
        // Fields 11, 12 and 13 are Calendar.HOUR_OF_DAY, MINUTE and SECOND, set in the configured
        // time zone.
        instance.set(11, hours);
        instance.set(12, minutes);
        instance.set(13, seconds);
        DateFormats.timeFormat.format(instance.getTime());
        throw null;
    }

    @Override
    public void onRefresh() {
        MobileMessageSelectRecipient activity = (MobileMessageSelectRecipient) target;
        // A new task is created on each refresh because an AsyncTask can be executed only once.
        new MobileMessageSelectRecipient.RecipientSyncTask(activity).execute(new Void[0]);
    }

    @Override
    public Object parse(InputStream is) throws IOException { return HttpRequests.readStream(is); }

    @Override
    public Object get() throws Throwable { return ((Functions.FailableCallable) target).call(); }

    @Override
    public void onLocation(Location location) {
        LocationTracker tracker = (LocationTracker) target;
        if (location != null) {
            // The fix is stored before any check, so the speed log below reads this latest
            // location.
            tracker.lastLocation = location;
            // the fix is the vehicle's route position, at the fix's time, while the ELD is away
            new app.eld.mandate.RoutePositionSubmitter().recordPosition(SessionState.getInstance().getCurrentUser().driver.employeeId,
                    tracker.connection.getDeviceSerialNumber(), new com.milafen.kmbapi.proxydata.GpsLocation(new Date(location.getTime()),
                            (float) location.getLatitude(), (float) location.getLongitude()), SessionState.getInstance().odometerOffset / 1.609344F, false);
            // Speed is reported in metres per second; converted to miles per hour
            double mph = location.hasSpeed() && !Float.isNaN(location.getSpeed())
                    ? Float.valueOf(location.getSpeed()).floatValue() * 2.2369363F : 0.0F;
            // Counting runs only while no driving start is recorded and no prompt is pending; a
            // slower reading resets the count to zero. Example: 12, 15, 11, 14 mph raise the count
            // to 1, 2, 3, 4, and the fourth reading triggers detection; with 12, 15, 8, 14 the 8
            // resets the count and the 14 makes it 1.
            if (tracker.lastLocationTime == null && mph >= 10.0 && !tracker.eventPending) {
                // Driving is detected after more than three fast readings in a row
                if (++tracker.retryCount > 3) {
                    DateTime time = new DateTime(DateTimeZone.UTC);
                    // Once lastLocationTime is non-null, the condition above fails, so later
                    // readings only reset the count.
                    tracker.lastLocationTime = time;
                    Double latitude = tracker.lastLocation.getLatitude();
                    Double longitude = tracker.lastLocation.getLongitude();
                    DrivingPeriodController controller = tracker.eventRecorder;
                    // A period the controller already holds is kept as is; only the pending flag
                    // below is set.
                    if (controller.loadPeriod() == null) {
                        String employeeId = SessionState.getInstance().getCurrentUser().driver.employeeId;
                        String companyId = SessionState.getInstance().getCompanyConfig().getCompanyId();
                        String periodId = UUID.randomUUID().toString();
                        MobileGPSDetectedDrivingPeriod.MobileGPSDetectedDrivingPeriodBuilder builder = new MobileGPSDetectedDrivingPeriod.MobileGPSDetectedDrivingPeriodBuilder(time,
                                employeeId, companyId, periodId);
                        builder.setDisconnectedDateTimeAndLocation(time, latitude, longitude);
                        builder.setActive(true);
                        // The disconnected location name is looked up only when both coordinates
                        // are present.
                        if (latitude != null && longitude != null) {
                            Date date = time.toDate();
                            EmployeeLogEldMandateController mandateController = controller.service;
                            builder.setDisconnectedGeolocation(mandateController.createGeoLocation(mandateController.getCurrentUser().getCurrentStatus(), latitude, longitude, date).getDecodedLocation().getDisplayName());
                        }
                        new MobileGPSDetectedDrivingPeriod(builder);
                        MobileGPSDetectedDrivingPeriod period = new MobileGPSDetectedDrivingPeriod(builder);
                        // The period is saved before submission, so it is stored even if the
                        // submit fails or throws; a successful submit saves it again with the
                        // submitted flag set.
                        new DrivingPeriodDao().save(period);
                        try {
                            if (controller.submitPeriod(period)) {
                                period.setHasSubmittedDisconnectedData(true);
                                new DrivingPeriodDao().save(period);
                            }
                        } catch (Exception e) {
                            // Submission errors go to the controller's handler and do not stop the
                            // pending flag from being set.
                            controller.HandleException(e);
                        }
                    }
                    // The flag is set whether or not a new period was created, which starts the
                    // slowdown check below.
                    tracker.eventPending = true;
                }
            } else {
                tracker.retryCount = 0;
            }
            String message = "Location speed in mps: " + tracker.lastLocation.getSpeed();
            String tag = tracker.tag;
            Logger.log(tag, message);
            Logger.log(tag, "Location speed in mph: " + mph);
            // Detection needs at least 10 mph, so the prompt comes on a later fix. Example: after
            // detection, a reading of 1.5 mph stops updates and posts the prompt.
            if (tracker.eventPending && mph < 2.0) {
                Logger.log(tag, "*PLEASE CONNECT TO ELD: ");
                tracker.stopLocationUpdates2();
                org.greenrobot.eventbus.EventBus.getDefault().post(new PromptState(PromptState.PromptType.ELD_CONNECTION_PROMPT));
                tracker.eventPending = false;
            }
        }
    }
}
