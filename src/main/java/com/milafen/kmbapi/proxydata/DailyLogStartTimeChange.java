/*
 * Holds a change to a daily log's start time: the previous and new start times, owner ids,
 * creation and acknowledgement times, a submission flag and a review status.
 */
package com.milafen.kmbapi.proxydata;

import org.joda.time.DateTime;

import app.rules.ReviewStatus;

public final class DailyLogStartTimeChange extends ProxyBase {

    private int previousStartTime;
    private int newStartTime;
    private long encompassId;
    private String employeeId;
    private String companyId;
    private DateTime acknowledgedByUserDate;
    private DateTime createdDate;
    private boolean isSubmitted;
    /**
     * A new instance starts as PENDING.
     */
    private ReviewStatus status = ReviewStatus.PENDING;
}
