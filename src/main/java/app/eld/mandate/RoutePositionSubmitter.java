/*
 * Stores GPS route positions locally no more often than the submit interval and sends unsent
 * positions to the web service in the background. recordPosition saves a due position, moves the
 * shared next-due time forward and starts a RoutePositionSubmitTask unless one is already running;
 * the task builds a fresh submitter and posts unsent positions grouped by device serial in batches
 * of up to 50, marking each batch submitted once its post succeeds. submitTripRecords posts a
 * given list as one batch.
 */
package app.eld.mandate;

import android.os.AsyncTask;

import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.JsonSubmitter;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.GpsLocation;
import com.milafen.kmbapi.proxydata.RoutePosition;
import com.milafen.kmbapi.proxydata.RoutePositionList;

import app.data.dao.RoutePositionDao;
import app.state.SettingsGroup;
import app.state.SessionState;
import logging.Logger;
import client.api.internal.AppSettingsLoader;
import app.logs.BaseController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class RoutePositionSubmitter extends BaseController {

	public static final int batchSize = 50;

	public boolean enabled = false;

	/**
	 * Static, so each new instance, including the one the background task builds, rewrites it from
	 * settings; default 9 minutes.
	 */
	public static int intervalMinutes = 9;

	/**
	 * A settings interval below zero disables recording and sets the interval to 0; zero or more
	 * enables it, e.g. 9 keeps positions 9 minutes apart.
	 */
	public RoutePositionSubmitter() {
		int sgps = 9;

		AppSettingsLoader appSettingsLoader = SessionState.getInstance().getAppSettings();
		if (appSettingsLoader.hasSettings()) {
			sgps = ((SettingsGroup) appSettingsLoader.settings).systemSettings.routePositionInterval;
		}
		if (sgps < 0) {
			this.enabled = false;
			intervalMinutes = 0;
		} else {
			this.enabled = true;
			intervalMinutes = sgps;
		}
	}

	/**
	 * Data profile codes 1, 5 and 110 fix the gap at 60, 15 and 5 minutes; any other code uses the
	 * settings interval.
	 */
	public static int getSubmitInterval() {
		int interval;
		switch (SessionState.getInstance().previousUser.dataProfile.code) {
			case 1:
				interval = 60;
				break;
			case 5:
				interval = 15;
				break;
			case 110:
				interval = 5;
				break;
			default:
				interval = intervalMinutes;
				break;
		}

		return interval;
	}

	/**
	 * Shared across instances so at most one submit task runs: the caller that flips it from false
	 * to true starts the task, and the task clears it when done.
	 */
	public static final AtomicBoolean submitting = new AtomicBoolean(false);

	/**
	 * Does nothing when recording is disabled, the location is missing or empty, or either id is
	 * null or empty.
	 */
	public final void recordPosition(String driverId, String deviceId,
									 GpsLocation location, float odometer, boolean bypassIntervalCheck) {
		if (!enabled || location == null || location.isEmpty()
				|| driverId == null || driverId.equals("")
				|| deviceId == null || deviceId.equals(""))
			return;

		Date gpsDate = location.getTimestamp();

		boolean isPositionDue = bypassIntervalCheck;
		if (!isPositionDue) {
			Date nextDate = SessionState.getInstance().startDate;
			if (nextDate == null) {
				nextDate = null;
			}

			// SessionState.startDate holds the next due time; a position is due when none is set
			// or that time is earlier than the fix time, or than the current time for an
			// untimestamped fix. Example: a fix recorded at 10:00 with a 9-minute interval sets
			// 10:09, so a 10:05 fix is skipped and a 10:10 fix is kept.
			isPositionDue = nextDate == null || (nextDate.compareTo(gpsDate == null ? DateFormats.getCurrentDateTime() : gpsDate) < 0);
		}

		if (isPositionDue) {
			RoutePosition r = new RoutePosition();

			r.setEobrSerialNumber(deviceId);
			r.setDriverId(driverId);
			r.setGpsTimestamp(location.getTimestamp());
			if (r.getGpsTimestamp() == null) {
				r.setGpsTimestamp(DateFormats.getCurrentDateTime());
			}
			r.setLatitude(location.getLatitude());
			r.setLongitude(location.getLongitude());
			r.setOdometer(odometer);
			new RoutePositionDao().save(r);

			// The next due time counts from the stored timestamp, which already falls back to the
			// current time when the fix had none.
			Date recordDate = DateFormats.addMinutes(r.getGpsTimestamp(), getSubmitInterval());
			SessionState.getInstance().startDate = recordDate;
			if (submitting.compareAndSet(false, true)) {
				try {
					RoutePositionSubmitTask task = new RoutePositionSubmitTask();
					task.execute();
				} catch (Exception e) {
					Logger.logException("UnhandledCatch", e,
							e.getMessage());
					submitting.set(false);
				}
			}
		}
	}

	/**
	 * Returns whether web services were available, not whether any post succeeded; a post that
	 * throws a JSON or IO error is handled and its batch is not marked submitted.
	 */
	public boolean submitPendingPositions() {
		boolean wsActive = getIsWebServicesAvailable();
		if (wsActive) {
			this.getCurrentUser();
			RoutePositionDao dao = new RoutePositionDao();
			List<RoutePosition> routePositions = dao.fetchUnsubmitted();
			JsonSubmitter jsonSubmitter = new JsonSubmitter(new RestWebServiceHelper());


			if (routePositions != null && routePositions.size() > 0) {
				ArrayList<RoutePosition> sublistPositions = null;
				String currentSerial = null;
				RoutePositionList postObject = null;
				for (RoutePosition routePosition : routePositions) {
					// A change of serial flushes the open batch and starts a new one; on the first
					// row the null serial never matches and, with no open batch, nothing is
					// flushed. Grouping follows the order fetchUnsubmitted returns, e.g. 120 rows
					// of serial A then 10 of B post A 50, A 50, A 20 on the switch, then B 10
					// after the loop.
					if (!routePosition.getEobrSerialNumber().equalsIgnoreCase(currentSerial)) {
						if (postObject != null && sublistPositions != null && sublistPositions.size() > 0) {
							postObject.setRoutePositions(sublistPositions);
							try {
								jsonSubmitter.submit(postObject);
								dao = new RoutePositionDao();
								dao.markSubmitted(sublistPositions);
							} catch (JsonSyntaxException e) {
								HandleException(e, SessionState.getString(R.string.submitroutepositionstodmo));
							} catch (IOException e) {
								HandleException(e, SessionState.getString(R.string.submitroutepositionstodmo));
							}
						}
						postObject = new RoutePositionList();
						postObject.setEobrSerialNumber(routePosition.getEobrSerialNumber());
						sublistPositions = new ArrayList<>();
						currentSerial = routePosition.getEobrSerialNumber();
					}
					sublistPositions.add(routePosition);
					// A full batch is posted and a new empty one is opened with the same serial.
					if (sublistPositions.size() >= batchSize) {
						postObject.setRoutePositions(sublistPositions);

						try {
							jsonSubmitter.submit(postObject);
							dao = new RoutePositionDao();
							dao.markSubmitted(sublistPositions);
						} catch (JsonSyntaxException e) {
							HandleException(e, SessionState.getString(R.string.submitroutepositionstodmo));
						} catch (IOException e) {
							HandleException(e, SessionState.getString(R.string.submitroutepositionstodmo));
						}

						postObject = new RoutePositionList();
						postObject.setEobrSerialNumber(routePosition.getEobrSerialNumber());
						sublistPositions = new ArrayList<RoutePosition>();
					}
				}
				// Posts whatever remains after the last row.
				if (postObject != null && sublistPositions != null && sublistPositions.size() > 0) {
					postObject.setRoutePositions(sublistPositions);
					try {
						jsonSubmitter.submit(postObject);
						dao = new RoutePositionDao();
						dao.markSubmitted(sublistPositions);
					} catch (JsonSyntaxException e) {
						HandleException(e, SessionState.getString(R.string.submitroutepositionstodmo));
					} catch (IOException e) {
						HandleException(e, SessionState.getString(R.string.submitroutepositionstodmo));
					}
				}
			}

		}

		return wsActive;
	}

	/**
	 * Takes the serial of the first position for the whole post, so the list must not be empty;
	 * returns true only when both the post and the marking finish.
	 */
	public boolean submitTripRecords(List<RoutePosition> routePositions) {
		JsonSubmitter jsonSubmitter = new JsonSubmitter(new RestWebServiceHelper());

		boolean success = false;

		try {
			RoutePositionList postObject = new RoutePositionList();
			postObject.setEobrSerialNumber(routePositions.get(0).getEobrSerialNumber());
			postObject.setRoutePositions(routePositions);
			jsonSubmitter.submit(postObject);
			RoutePositionDao dao = new RoutePositionDao();
			dao.markSubmitted(routePositions);
			success = true;
		} catch (JsonSyntaxException e) {
			HandleException(e, SessionState.getString(R.string.submittriprecordstodmo));
		} catch (IOException e) {
			HandleException(e, SessionState.getString(R.string.submittriprecordstodmo));
		}

		return success;
	}

	public static final class RoutePositionSubmitTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		public final Boolean doInBackground(Void... params) {
			Boolean success = false;
			RoutePositionSubmitter submitter;
			try {
				Thread.sleep(1000);
				if (SessionState.initialized) {
					submitter = new RoutePositionSubmitter();
					success = submitter.submitPendingPositions();
				} else {
					success = false;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				submitting.set(false);
			}
			return success;
		}
	}
}
