package com.milafen.kmbapi.proxydata;

import java.util.List;

import app.rules.DefectStatus;

/**
 * Represents a UnitInspectionDefect.
 */
public class UnitInspectionDefect extends ProxyBase {
	private int unitInspectionKey;
	private String dvirCategoryId;
	private String dvirCategoryName;
	private int dvirCategorySeqNo;

	private String dvirDefectId;
	private String dvirDefectName;
	private int dvirDefectSeqNo;

	private String notes;
	private DefectStatus resolvedStatus;
	private boolean isOOS;

	/**
	 * Left null until set. hasNoPictures treats null the same as an empty list.
	 */
	private List<String> pictureList;

	public final int getUnitInspectionKey() { return unitInspectionKey; }
	public final void setUnitInspectionKey(int value) { unitInspectionKey = value; }

	public final String getDvirCategoryId() { return dvirCategoryId; }
	public final void setDvirCategoryId(String value) { dvirCategoryId = value; }

	public final String getDvirCategoryName() { return dvirCategoryName; }
	public final void setDvirCategoryName(String value) { dvirCategoryName = value; }

	public final int getDvirCategorySeqNo() { return dvirCategorySeqNo; }
	public final void setDvirCategorySeqNo(int value) { dvirCategorySeqNo = value; }

	public final String getDvirDefectId() { return dvirDefectId; }
	public final void setDvirDefectId(String value) { dvirDefectId = value; }

	public final String getDvirDefectName() { return dvirDefectName; }
	public final void setDvirDefectName(String value) { dvirDefectName = value; }

	public final int getDvirDefectSeqNo() { return dvirDefectSeqNo; }
	public final void setDvirDefectSeqNo(int value) { dvirDefectSeqNo = value; }

	public final String getNotes() { return notes; }
	public final void setNotes(String value) { notes = value; }

	public final DefectStatus getResolvedStatus() { return resolvedStatus; }
	public final void setResolvedStatus(DefectStatus value) { resolvedStatus = value; }

	public final boolean isOOS() { return isOOS; }
	public final void setOOS(boolean value) { isOOS = value; }

	public final List<String> getPictureList() { return pictureList; }
	public final void setPictureList(List<String> value) { pictureList = value; }

	/**
	 * Returns true if the defect status for the UnitInspectionDefect is Not Resolved AND NOT OOS, 
	 * otherwise false.
	 */
	public final boolean isNotResolvedAndNotOos() {
		// OOS defects are excluded here. isOosUnresolved reports those, so an unresolved defect
		// falls into exactly one of the two.
		if (resolvedStatus == DefectStatus.NOTRESOLVED && !this.isOOS) {
			return true;
		}
		else {
			return false;
		}
	}
	/**
	 * Returns true if the defect status is PENDING and isOOS is false.
	 */
	public final boolean isPendingNotOos() {
		// A PENDING defect that is OOS is reported by isOosUnresolved instead.
		if (resolvedStatus == DefectStatus.PENDING && !this.isOOS) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Returns true if the isOOS member variable is set true AND the defect status is either PENDING or NOTRESOLVED.
	 */
	public final boolean isOosUnresolved() {
		// Covers both PENDING and NOTRESOLVED when OOS. A RESOLVED defect is never counted here,
		// whatever isOOS holds.
		if ((resolvedStatus == DefectStatus.PENDING || resolvedStatus == DefectStatus.NOTRESOLVED)&& this.isOOS) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Returns true if the defect status is RESOLVED
	 */
	public final boolean isResolved() {
		// Ignores isOOS. A null status makes this and every other status check return false.
		if (resolvedStatus == DefectStatus.RESOLVED) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Returns true if the pictureList member variable is null or [is not null and] is empty. 
	 */
	public final boolean hasNoPictures() {
		// Null and empty are treated alike, so callers need no null check before asking.
		if ((pictureList == null) || (pictureList != null && pictureList.isEmpty())) {
			return true;
		}
		else {
			return false;
		}
	}

	/** Nothing is left to prepare for upload: the defect has no pictures. */
	public final boolean isProcessed() {
		return hasNoPictures();
	}
}
