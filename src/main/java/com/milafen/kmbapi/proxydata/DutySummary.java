package com.milafen.kmbapi.proxydata;

import android.os.Bundle;

/**
 * One hours-of-service rule's standing, as the calculation engine's rule bundle gives it: the time
 * used and still available (milliseconds), the hours the rule allows, and the rule's regulation
 * section and description.
 */
public class DutySummary extends ProxyBase {
	private long used;
	private long remaining;
	private int allowed;
	private String ruleName;
	private String ruleDetail;

	/**
	 * Reads the bundle keys "used" and "avail" (long ms), "allowed" (int hours), "regsection" and
	 * "regdecription".
	 */
	public static DutySummary fromBundle(Bundle bundle) {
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
}
