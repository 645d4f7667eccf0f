/*
 * Keeps Fl8Rule's limits and shift tracking and changes only the reports, each of which carries
 * the FL8 section.
 */
package app.hours.rules;

import android.os.Bundle;

import solretix.HoursOfServiceSummary;
import solretix.RuleConfig;

public final class Fl8SubRule extends Fl8Rule {
  public Fl8SubRule(RuleConfig config) {
    super(config);
  }

  @Override
  public final Bundle bundleDriveTime(HoursOfServiceSummary summary) {
    Bundle drive = super.bundleDriveTime(summary);
    // This is set after DrivingTimeRule has filled in its default, so the inherited default
    // section never appears here; the same holds for the duty and short-haul bundles.
    drive.putString("regsection", "FL8");
    return drive;
  }

  @Override
  public final Bundle bundleDutyTime(HoursOfServiceSummary summary) {
    Bundle duty = super.bundleDutyTime(summary);
    duty.putString("regsection", "FL8");
    return duty;
  }

  @Override
  public final Bundle bundleShortHaul(HoursOfServiceSummary summary) {
    Bundle shortHaul = super.bundleShortHaul(summary);
    shortHaul.putString("regsection", "FL8");
    return shortHaul;
  }
}
