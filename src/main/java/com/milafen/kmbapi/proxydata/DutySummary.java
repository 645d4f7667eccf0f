package com.milafen.kmbapi.proxydata;

import android.os.Bundle;

/**
 * One hours-of-service rule's standing, as the calculation engine's rule bundle gives it: the time
 * used and still available (milliseconds), the hours the rule allows, and the rule's regulation
 * section and description.
 */
public class DutySummary extends ProxyBase implements android.os.Parcelable {
	private long used;
	private long remaining;
	private int allowed;
	private String ruleName;
	private String ruleDetail;

	/**
	 * Reads the bundle keys "used" and "avail" (long ms), "allowed" (int hours), "regsection" and
	 * "regdecription"; no bundle, no summary.
	 */
	public static DutySummary fromBundle(Bundle bundle) {
		if (bundle == null) {
			return null; // the ruleset has no such limit (e.g. no rest break rule)
		}
		DutySummary summary = new DutySummary();
		summary.used = bundle.getLong("used");
		summary.remaining = bundle.getLong("avail");
		summary.allowed = bundle.getInt("allowed");
		summary.ruleName = bundle.getString("regsection");
		summary.ruleDetail = bundle.getString("regdecription");
		return summary;
	}

	public final long getUsed() {
		return used;
	}

	public final long getRemaining() {
		return remaining;
	}

	public final long getExemptTime() {
		return remaining;
	}

	public final int getAllowed() {
		return allowed;
	}

	public final String getRuleName() {
		return ruleName;
	}

	public final String getRuleDetail() {
		return ruleDetail;
	}

	public final String getDescription() {
		return ruleDetail;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** Written in the order CREATOR reads: used, avail, allowed, regsection, regdecription. */
	@Override
	public void writeToParcel(android.os.Parcel dest, int flags) {
		dest.writeLong(used);
		dest.writeLong(remaining);
		dest.writeInt(allowed);
		dest.writeString(ruleName);
		dest.writeString(ruleDetail);
	}

	public static final android.os.Parcelable.Creator<DutySummary> CREATOR = new android.os.Parcelable.Creator<DutySummary>() {
		@Override
		public DutySummary createFromParcel(android.os.Parcel in) {
			DutySummary summary = new DutySummary();
			summary.used = in.readLong();
			summary.remaining = in.readLong();
			summary.allowed = in.readInt();
			summary.ruleName = in.readString();
			summary.ruleDetail = in.readString();
			return summary;
		}

		@Override
		public DutySummary[] newArray(int size) {
			return new DutySummary[size];
		}
	};
}
