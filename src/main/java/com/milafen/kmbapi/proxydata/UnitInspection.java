package com.milafen.kmbapi.proxydata;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import app.logs.LogSession;

import app.rules.InspectionType;
import app.rules.DefectStatus;

/**
 * Represents a UnitInspection.
 */
public class UnitInspection extends ProxyBase {
	private String unitId;
	private DateTime inspectionTimestamp;
	private int odometerReadingInMiles;
	private int duration;
	private boolean isPoweredUnit;
	private String location;
	
	/**
	 * The Date that the Certified By signature was completed.
	 */
	private DateTime certifiedByDate;
	
	/**
	 * The Name that the Certified By signature was completed with.
	 */
	private String certifiedByName;
	
	private String notes;
	/**
	 * Starts empty rather than null, so hasDefects and every status loop work on a newly created
	 * inspection.
	 */
	private List<UnitInspectionDefect> defectArrayList = new ArrayList<UnitInspectionDefect>();

	private String inspectionId;
	private String licensePlate;
	private String trailerNumber;
	private boolean isSubmitted;
	private InspectionType inspectionType = new InspectionType(0);
	
	/**
	 * The Id of the employee that submitted this inspection.
	 */	
	private String submittedByEmployeeId;
	
	/**
	 * The Name of the employee that submitted this inspection.
	 */
	private String submittedByEmployeeName;
	
	/**
	 * The date this inspection was reviewed.
	 */
	private DateTime reviewedByDate;
	
	/**
	 * The Id of the employee who reviewed this inspection.
	 */
	private String reviewedByEmployeeId;
	
	/**
	 * The Name of the employee who reviewed this inspection.
	 */
	private String reviewedByName;

	public final String getUnitId() { return unitId; }
	public final void setUnitId(String value) { unitId = value; }

	public final DateTime getInspectionTimestamp() { return inspectionTimestamp; }
	public final void setInspectionTimestamp(DateTime value) { inspectionTimestamp = value; }

	public final int getOdometerReadingInMiles() { return odometerReadingInMiles; }
	public final void setOdometerReadingInMiles(int value) { odometerReadingInMiles = value; }

	public final int getDuration() { return duration; }
	public final void setDuration(int value) { 
		// Values below 60 are raised to 60, negative ones included: setDuration(45) stores 60 and
		// setDuration(90) stores 90.
		duration = value < 60 ? 60 : value; 
	}

	public final void setPoweredUnit(boolean value) { isPoweredUnit = value; }
	
	public final String getLocation() { return location; }
	public final void setLocation(String value) { location = value; }
	
	public final DateTime getCertifiedByDate() { return certifiedByDate; }
	public final void setCertifiedByDate(DateTime value) { certifiedByDate = value; }
	
	public final String getCertifiedByName() { return certifiedByName; }
	public final void setCertifiedByName(String value) { certifiedByName = value; }
	
	public final String getNotes() { return notes; }
	public final void setNotes(String value) { notes = value; }
	
	/**
	 * Returns the live list, so a caller's additions or removals change every defect query on this
	 * inspection.
	 */
	public final List<UnitInspectionDefect> getDefectArrayList() { return defectArrayList; }
	/**
	 * Stored as passed, not copied. A null list would make hasDefects and every defect loop throw.
	 */
	public final void setDefectArrayList(List<UnitInspectionDefect> value) { defectArrayList = value; }

	public final String getInspectionId() { return inspectionId; }
	public final void setInspectionId(String value) { inspectionId = value; }
	
	public final String getLicensePlate() { return licensePlate; }
	public final void setLicensePlate(String value) { licensePlate = value; }
	
	public final String getTrailerNumber() { return trailerNumber; }
	public final void setTrailerNumber(String value) { trailerNumber = value; }
	
	
	public final boolean isSubmitted() { return isSubmitted; }
	public final void setSubmitted(boolean value) { isSubmitted = value; }
	
	public final InspectionType getInspectionType() { return inspectionType; }
	public final void setInspectionType(InspectionType value) { inspectionType = value; }
	
	public final String getSubmittedByEmployeeId() {
		return submittedByEmployeeId;
	}
	public final void setSubmittedByEmployeeId(String submittedByEmployeeId) {
		this.submittedByEmployeeId = submittedByEmployeeId;
	}
	public final String getSubmittedByEmployeeName() {
		return submittedByEmployeeName;
	}
	public final void setSubmittedByEmployeeName(String submittedByEmployeeName) {
		this.submittedByEmployeeName = submittedByEmployeeName;
	}
	public final DateTime getReviewedByDate() {
		return reviewedByDate;
	}
	public final void setReviewedByDate(DateTime reviewedByDate) {
		this.reviewedByDate = reviewedByDate;
	}
	public final String getReviewedByEmployeeId() {
		return reviewedByEmployeeId;
	}
	public final void setReviewedByEmployeeId(String reviewedByEmployeeId) {
		this.reviewedByEmployeeId = reviewedByEmployeeId;
	}
	public final String getReviewedByName() {
		return reviewedByName;
	}
	public final void setReviewedByName(String reviewedByName) {
		this.reviewedByName = reviewedByName;
	}
	
	/**
	 * Returns true if the inspection has been reviewed.
	 */
	public final boolean isReviewed() {
		// Review state comes from reviewedByDate alone. The reviewer id and name play no part.
		return (reviewedByDate != null);
	}
	
	/**
	 * Returns true if the inspection has been certified.
	 */
	public final boolean isCertified() {
		// Certification state comes from certifiedByDate alone. certifiedByName plays no part.
		return (certifiedByDate != null);			
	}
	
	/**
	 * Returns true if at least one of the defects for this UnitInspection is not resolved.
	 */
	public final boolean hasNotResolvedDefects() {
		for(UnitInspectionDefect defect : defectArrayList) {
			// Every defect needs a non-null status, since equals is called on it.
			if(defect.getResolvedStatus().equals(DefectStatus.NOTRESOLVED)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if there is more than one defect, some pending and at least one resolved,
	 * and the inspection has been reviewed and certified.
	 */
	public final boolean isMixedDefectsReviewed() {	
		// Requires at least two defects and at least one PENDING, so a single defect is never
		// mixed.
		if(defectArrayList.size() > 1 && hasPendingDefects()) {
			// We know there are Pending defects and potential for a mix of states
			boolean foundResolved = false; 
			for (UnitInspectionDefect defect : defectArrayList) {
				if(defect.getResolvedStatus().equals(DefectStatus.RESOLVED)) {
					foundResolved = true;
					break;
				}
			}
			
			// For [PENDING, RESOLVED] this passes, while [PENDING, NOTRESOLVED] returns false
			// whatever the signatures.
			if(foundResolved) { // There is a mix of some resolved and some pending
				if(!isReviewed()) { // If user has not reviewed this UnitInspection
					return false;
				}
				else {
					// True only when both the review and the certification are present.
					if(!isCertified()) { // If user has not signed this UnitInspection							
						return false;
					}
					else { // User has signed this UnitInspection						
						return true;
					}
				}	
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
	
	/**
	 * Returns true if at least one of the defects is PENDING.
	 */
	public final boolean hasPendingDefects() {
		for(UnitInspectionDefect defect : defectArrayList) {
			if(defect.getResolvedStatus().equals(DefectStatus.PENDING)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true if this UnitInspection has defects, none of them pending or not resolved,
	 * and it has been reviewed and certified.
	 */
	public final boolean isFullyResolved() {
		// An inspection with no defects is never fully resolved, even if reviewed and certified.
		if(!hasDefects()) {
			return false;
		}
		else {
			for(UnitInspectionDefect defect : defectArrayList) {
				// Any status other than NOTRESOLVED or PENDING passes this check.
				if(defect.getResolvedStatus().equals(DefectStatus.NOTRESOLVED) || defect.getResolvedStatus().equals(DefectStatus.PENDING)) {
					return false;
				}
			}
			
			if(isReviewed() && isCertified()) {
				return true;
			}
			else {
				return false;
			}
		}
	}
	
	/**
	 * Returns true if the inspection has defects, is submitted and certified, and either
	 * has not been reviewed or still has not resolved defects.
	 */
	public final boolean isSubmittedAndAwaitingRepair() {
		// Stays true until the inspection is reviewed and no NOTRESOLVED defect remains. PENDING
		// defects do not keep it awaiting once reviewed. For example, a submitted and certified
		// inspection with one NOTRESOLVED defect is awaiting even after review. With only PENDING
		// defects it stops awaiting at review.
		return hasDefects() && isSubmitted && isCertified() && !(isReviewed() && !hasNotResolvedDefects());
	}
	
	/**
	 * Returns true if the UnitInspection has defects and has not been both reviewed and certified.
	 */
	public final boolean hasUnfinishedReview() {
		// An inspection without defects never has an unfinished review, whatever its signatures.
		return hasDefects() && (!isReviewed() || !isCertified());
	}
	
	/**
	 * Sets the certifying/reviewing info of this UnitInspection. If the UnitInspection has not yet been certified,
	 * the certification date is set to the DateTime passed in and the certification name to the logSession's driver name.
	 * The reviewedByEmployeeId and reviewedByName are always set to the logSession's driver info. ReviewedByDate is set
	 * to the DateTime passed in.
	 */
	public final void setReviewerInfo(LogSession logSession, DateTime dateTime) {
		// If UnitInspection has not previously been certified
		if(certifiedByDate == null) {	
			// An earlier certification is kept, so only an uncertified inspection takes this
			// driver as certifier. Both fields share the same dateTime.
			certifiedByDate = dateTime;
			certifiedByName = logSession.driver.displayName;
		}
		// Review fields are always overwritten, so a second call replaces the previous reviewer.
		// logSession.driver must be non-null.
		reviewedByDate = dateTime;
		reviewedByEmployeeId = logSession.driver.employeeId;
		reviewedByName = logSession.driver.displayName;
	}
	
	/**
	 * Returns true if an inspection has at least one defect associated with it.
	 */
	public final boolean hasDefects() {
		return defectArrayList.size() > 0;
	}
	
	/**
	 * Returns the number of pending defects.
	 */
	public final int countPendingDefects() {
		int pendingDefectCount = 0;
		for(UnitInspectionDefect defect : defectArrayList) {
			// Counts PENDING only. NOTRESOLVED and RESOLVED defects are not included.
			if(defect.getResolvedStatus() == DefectStatus.PENDING) {
				pendingDefectCount++;
			}
		}
		return pendingDefectCount;
	}
	/**
	 * Returns an string containing all of the defect names contained in the defectArrayList separated by commas.
	 */
	public final String getDefectNames() {
		StringBuilder defectNames = new StringBuilder();
		for (UnitInspectionDefect defect : defectArrayList) {
			// The comma is chosen by whether anything has been written yet. ["Brakes", "Horn"]
			// gives "Brakes, Horn", and an empty list gives "".
			if(defectNames.toString().equals("")) {
				defectNames.append(defect.getDvirDefectName());
			}
			else {
				defectNames.append(", ").append(defect.getDvirDefectName());
			}			
		}	
		return defectNames.toString();
	}

	/**
	 * Returns an string containing all of the Not Resolved defect names contained in the defectArrayList separated by commas.
	 */
	public final String getNotResolvedDefectNames() {
		StringBuilder defectNames = new StringBuilder();
		for (UnitInspectionDefect defect : defectArrayList) {
			// Only NOTRESOLVED names are joined. PENDING and RESOLVED ones are left out, and none
			// matching gives "".
			if (defect.getResolvedStatus() == DefectStatus.NOTRESOLVED) {
				if(defectNames.toString().equals("")) {
					defectNames.append(defect.getDvirDefectName());
				}
				else {
					defectNames.append(", ").append(defect.getDvirDefectName());
				}
			}
		}	
		return defectNames.toString();
	}
	
	/**
	 * Returns an string containing all of the Resolved defect names contained in the defectArrayList separated by commas.
	 */
	public final String getResolvedDefectNames() {
		StringBuilder defectNames = new StringBuilder();
		for (UnitInspectionDefect defect : defectArrayList) {
			// Only RESOLVED names are joined. With none, the result is an empty string.
			if(defect.getResolvedStatus() == DefectStatus.RESOLVED) {
				if(defectNames.toString().equals("")) {
					defectNames.append(defect.getDvirDefectName());
				}
				else {
					defectNames.append(", ").append(defect.getDvirDefectName());
				}
			}
		}	
		return defectNames.toString();
	}
	
	/**
	 * Returns true if the notes member variable is not null and of length greater than zero.
	 */
	public final boolean hasNotes() {
		return notes != null && notes.length() > 0;
	}
	
	/**
	 * Returns true if the powered unit boolean variable is set to true.
	 */
	public final boolean isPoweredUnit() {
		return isPoweredUnit;
	}

	/** Has defects and nobody has reviewed it yet. */
	public final boolean isNotReviewed() {
		return hasDefects() && !isReviewed();
	}

	/** Reviewed by someone other than the employee who submitted it (the mechanic). */
	public final boolean isMechanicReviewed() {
		return isReviewed() && reviewedByEmployeeId != null && !reviewedByEmployeeId.equals(submittedByEmployeeId);
	}

	/** Reviewed by the driver who submitted it. */
	public final boolean isDriverReviewed() {
		return isReviewed() && !isMechanicReviewed();
	}

	/** Every defect resolved, reviewed and certified. */
	public final boolean isDefectResolved() {
		return isFullyResolved();
	}

	private DateTime modifiedTimestamp;

	public final DateTime getModifiedTimestamp() { return modifiedTimestamp; }

	/** Records when the inspection was last changed on this device, and by whom when it has no submitter yet. */
	public final void setModifiedBy(LogSession user, DateTime timestamp) {
		if (submittedByEmployeeId == null && user != null && user.driver != null) {
			setSubmittedByEmployeeId(user.driver.employeeId);
			setSubmittedByEmployeeName(user.driver.name);
		}
		modifiedTimestamp = timestamp;
	}
}
