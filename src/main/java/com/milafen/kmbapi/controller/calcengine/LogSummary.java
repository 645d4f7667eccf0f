/*
 * Holds one log day's date, exempt type, existence flag, duty-status totals and distance, and
 * copies them across a Parcel by packing every field into one Bundle. The keys are string
 * resources looked up through SessionState, so writeToParcel and CREATOR must use the same
 * resource for each field. Null totals and a null exempt type are written as 0, so a round trip
 * turns them into 0 and ExemptLogType(0). logDate must be set before writing.
 */
package com.milafen.kmbapi.controller.calcengine;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.DateFormats;

import app.rules.ExemptLogType;
import app.state.SessionState;

import java.util.Date;

public class LogSummary implements Parcelable {
	public boolean logExists;
	public Date logDate;
	public Long onDuty;
	public Long driving;
	public Long offDuty;
	public Long sleeper;
	public Long workShift;
	public Long weekly;
	public ExemptLogType exemptLogType;
	public float distance;

	public Long getOnDutyAndDriving() {
		// Returns null unless both totals are set; for example, onDuty 3 and driving 5 give 8.
		return (this.onDuty != null && this.driving != null) ? this.onDuty + this.driving : null;
	}

	public static final Parcelable.Creator<LogSummary> CREATOR
			= new Parcelable.Creator<LogSummary>() 
	{
		public LogSummary createFromParcel(Parcel in) 
		{
			Bundle b = in.readBundle();
			LogSummary ls = new LogSummary();

			// With no bundle, the result keeps its defaults: logExists false, every total null and
			// distance 0.
			if (b != null)
			{
				ls.logDate = DateFormats.parseDate(
						b.getString(SessionState.getString(R.string.recap_logdate), ""));
				ls.exemptLogType = new ExemptLogType(b.getInt(SessionState.getString(R.string.recap_exemptlogtype), 0));
				ls.logExists = b.getBoolean(SessionState.getString(R.string.recap_logexists),false);
				// Bundle.getLong falls back to 0 for a missing key, so totals read here are never
				// null and getOnDutyAndDriving always returns a number.
				ls.onDuty = b.getLong(SessionState.getString(R.string.recap_onDuty), 0);
				ls.driving = b.getLong(SessionState.getString(R.string.recap_driving), 0);
				ls.offDuty = b.getLong(SessionState.getString(R.string.recap_offDuty), 0);
				ls.sleeper = b.getLong(SessionState.getString(R.string.recap_sleeper), 0);
				ls.workShift = b.getLong(SessionState.getString(R.string.recap_workShift), 0);
				ls.weekly = b.getLong(SessionState.getString(R.string.recap_weekly), 0);
				ls.distance = b.getFloat(SessionState.getString(R.string.recap_distance), 0);
			}
			return ls;
		}

		public LogSummary[] newArray(int size) {
			return new LogSummary[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Bundle b = new Bundle();
		b.putString(SessionState.getString(R.string.recap_logdate), logDate.toString());
		b.putInt(SessionState.getString(R.string.recap_exemptlogtype), exemptLogType == null ? 0 : exemptLogType.value);
		b.putBoolean(SessionState.getString(R.string.recap_logexists), logExists);
		b.putLong(SessionState.getString(R.string.recap_onDuty), onDuty == null ? 0 : onDuty);
		b.putLong(SessionState.getString(R.string.recap_driving), driving == null ? 0 : driving);
		b.putLong(SessionState.getString(R.string.recap_offDuty), offDuty == null ? 0 : offDuty);
		b.putLong(SessionState.getString(R.string.recap_sleeper), sleeper == null ? 0 : sleeper);
		b.putLong(SessionState.getString(R.string.recap_workShift), workShift == null ? 0 : workShift);
		b.putLong(SessionState.getString(R.string.recap_weekly), weekly == null ? 0 : weekly);
		b.putFloat(SessionState.getString(R.string.recap_distance), distance);

		dest.writeBundle(b);
	}
}
