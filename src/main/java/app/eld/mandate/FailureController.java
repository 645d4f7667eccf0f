/*
 * Keeps device-failure reports on employee logs and in a session-wide pending list,
 * SessionState.failureReports, that feeds a status-bar notification with id 3. startFailure opens
 * a report on a log, saves the log, queues the report and shows the notification; stopFailure
 * closes the log's open reports at a given time, saves the log and cancels that notification.
 * buildFailureNotificationText dequeues the oldest pending report, or falls back to the log's last
 * report, to build the notification text.
 */
package app.eld.mandate;

import android.app.Activity;

import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.EmployeeLogEldUtils;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.NotificationHelper;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.FailureReport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

import app.datastore.ValueConsumer;
import app.eld.EobrReader;
import logging.Logger;
import app.logs.BaseController;
import app.logs.CachedProviderFactory;
import app.logs.LogSnapshot;
import app.rules.CodedValue;
import app.rules.FailureType;
import app.state.SessionState;
import rules.FailureCategory;

public final class FailureController extends BaseController {
    /**
     * Uses the given log, or the current one when emplog is null. When the category value is 2 the
     * report is stored on the log only if the log has no open failure, so repeated starts don't
     * stack open reports; with no log, or one already open, nothing is saved or queued.
     */
    public static void startFailure(EmployeeLog emplog, String failureCode, Date eventDate) {
        FailureType failureType = new FailureType(2);
        FailureReport report = new FailureReport();
        report.setCategory(new FailureCategory(failureType.value));
        report.setMessage(failureCode);
        report.setStartTime(new DateTime(eventDate));
        EmployeeLog currentLog;
        if (emplog == null) {
            currentLog = new LogEntryController().getCurrentLog();
        } else {
            currentLog = emplog;
        }
        if (currentLog != null && (report.getCategory().value == 2 ? !hasOpenFailure(currentLog.getEobrFailureList()) : true)) {
            if (report.getCategory().value == 2) {
                currentLog.addEobrFailure(report);
            }
            ((CachedProviderFactory) com.milafen.kmb.AppHelpers.logServiceProvider()).getCurrentSession().saveLog(currentLog);
            // getPendingFailures may hand back a new list, so it is written back to the session to
            // keep the addition.
            List<FailureReport> failures = getPendingFailures();
            failures.add(report);
            SessionState.getInstance().failureReports = failures;
            String msg = String.format("FailureController start failure: {%s} {%s} {%s}", report.getCategory().getDescription(), DateFormats.logDateFormat.format(report.getStartTime().toDate()), report.getMessage());
            Logger.logInfo("FailureController.StartFailureOnCurrentLog", msg);
            ErrorLogger.log(msg, false);
        }
        // The notification is shown whenever reports are pending, even if this call queued
        // nothing, and skipped with a log entry while no notification activity class is set.
        // Building its text removes the first pending report.
        if (getPendingFailures().size() > 0) {
            Class clazz = SessionState.getInstance().configClass;
            if (clazz == null) {
                ErrorLogger.log("Notification Class not set yet", false);
                return;
            }
            String notificationText = buildFailureNotificationText(emplog);
            NotificationHelper.showActivityNotification(SessionState.getInstance().getActivity(), clazz, 3, android.R.drawable.stat_notify_error, SessionState.getString(R.string.app_name_api), notificationText, R.layout.alert_notification_layout);
        }
    }

    /**
     * Does nothing and returns false while the reader reports DEVICEFAILURE. Otherwise every
     * report on emplog without a stop time is closed at eventDate, so emplog must not be null.
     * Returns whether an open report existed, and only then logs and cancels notification 3 when
     * notifications are enabled.
     */
    public static boolean stopFailure(EmployeeLog emplog, Date eventDate) {
        boolean stoppedFailure = false;
        boolean failureStopped = false;
        if (EobrReader.getInstance().connectionState != EobrReader.ConnectionState.DEVICEFAILURE) {
            CodedValue failureType = new FailureType(2);
            if (failureType.value == 2) {
                stoppedFailure = hasOpenFailure(emplog.getEobrFailureList());
            }
            DateTime currentTime = new DateTime(eventDate.getTime());
            if (stoppedFailure) {
                    List<FailureReport> reports = null;
                if (failureType.value == 2) {
                    reports = emplog.getEobrFailureList();
                }
                if (reports != null) {
                    for (FailureReport report : reports) {
                        if (report.getStopTime() == null) {
                            report.setStopTime(currentTime);
                            // Keeps start before stop: a report started at 10:00 and stopped at
                            // 09:30 ends up running from 09:30 to 10:00.
                            if (currentTime.compareTo(report.getStartTime()) < 0) {
                                report.setStopTime(report.getStartTime());
                                report.setStartTime(currentTime);
                            }
                            failureStopped = true;
                        }
                    }
                }
            }
            // The log is saved only when a report was actually changed.
            if (failureStopped) {
                ((CachedProviderFactory) com.milafen.kmb.AppHelpers.logServiceProvider()).getCurrentSession().saveLog(emplog);
            }
            if (stoppedFailure) {
                Logger.logInfo("FailureController.StopFailureOnCurrentLog", String.format("FailureController stop failure: {%s} {%s}", failureType.getDescription(), DateFormats.logTimestampFormat.format(eventDate)));
                if (SessionState.getInstance().getActivity() != null) {
                    Activity activity = SessionState.getInstance().getActivity();
                    if (activity != null && androidx.core.app.NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                        ((android.app.NotificationManager) activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).cancel(null, 3);
                    }
                }
            }
        }
        return stoppedFailure;
    }

    /**
     * With no pending reports, uses the log's last report if the log has an open failure, so
     * emplog must be non-null in that case; otherwise removes the first pending report and writes
     * the list back. The text is the message, the paper-log notice and the start date, plus the
     * stop date when set, ending with a period; null when there is no report.
     */
    public static String buildFailureNotificationText(EmployeeLog emplog) {
        FailureReport report;
        int listSize = getPendingFailures().size();
        if (listSize == 0) {
            if (hasOpenFailure(emplog.getEobrFailureList())) {
                List<FailureReport> eobrFailures = emplog.getEobrFailureList();
                if (eobrFailures == null || eobrFailures.size() <= 0) {
                    report = null;
                } else {
                    report = eobrFailures.get(eobrFailures.size() - 1);
                }
            } else {
                report = null;
            }
        } else {
            List<FailureReport> failures = getPendingFailures();
            report = failures.get(0);
            failures.remove(0);
            SessionState.getInstance().failureReports = failures;
        }
        if (report == null) {
            return null;
        }
        StringBuilder txt = new StringBuilder();
        txt.append(report.getMessage());
        txt.append(" ");
        txt.append(SessionState.getString(R.string.msg_eobrfailure_paperlogsrequired));
        txt.append(" ");
        txt.append(DateFormats.displayDateFormat.format(report.getStartTime().toDate()));
        if (report.getStopTime() != null) {
            txt.append(" ");
            txt.append(SessionState.getString(R.string.msg_eobrfailure_until));
            txt.append(" ");
            txt.append(DateFormats.displayDateFormat.format(report.getStopTime().toDate()));
        }
        txt.append(".");
        return txt.toString();
    }

    /**
     * Never returns null, but a fresh empty list is not stored in the session, so callers that add
     * to it must assign it back.
     */
    public static List<FailureReport> getPendingFailures() {
        List<FailureReport> failures = SessionState.getInstance().failureReports;
        if (failures == null) {
            failures = new ArrayList<>();
        }
        return failures;
    }

    /**
     * True as soon as any report lacks a stop time; a null or empty list gives false.
     */
    public static boolean hasOpenFailure(List<FailureReport> failureReports) {
        if (failureReports == null || failureReports.size() <= 0) {
            return false;
        }
        for (FailureReport failureReport : failureReports) {
            if (failureReport.getStopTime() == null) {
                return true;
            }
        }
        return false;
    }
}
