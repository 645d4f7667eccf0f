/*
 * Holds one reference to each view of the available-hours report, handed over all at once through
 * the constructor. The fields pair a column prefix (tvReg, tvHours, tvHoursUsed, tvHoursAvail)
 * with a row suffix (Drive, Duty, Weekly, RestBreak). The rest break row also has its own labels
 * and a divider. Every field is final, so a new layout needs a new instance.
 */
package viewholders;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The views of AvailHourss that RptAvailHoursFrag binds.
 */
public final class AvailHoursBindings {
    /**
     * The layout's top view, a ScrollView that holds all the other views here.
     */
    public final ScrollView rootView;
    /**
     * The divider and the lbl*RestBreak labels go with the rest break row, beside the tv*RestBreak
     * values.
     */
    public final View dividerRestBreak;
    public final TextView lblAvailRestBreak;
    public final TextView lblHoursRestBreak;
    public final TextView lblRegRestBreak;
    public final TextView lblRestBreak;
    public final TextView lblUsedRestBreak;
    public final TextView tvHoursAvailDrive;
    public final TextView tvHoursAvailDuty;
    public final TextView tvHoursAvailRestBreak;
    public final TextView tvHoursAvailWeekly;
    public final TextView tvHoursDrive;
    public final TextView tvHoursDuty;
    public final TextView tvHoursRestBreak;
    public final TextView tvHoursUsedDrive;
    public final TextView tvHoursUsedDuty;
    public final TextView tvHoursUsedRestBreak;
    public final TextView tvHoursUsedWeekly;
    public final TextView tvHoursWeekly;
    public final TextView tvRegDrive;
    public final TextView tvRegDuty;
    public final TextView tvRegRestBreak;
    public final TextView tvRegWeekly;

    /**
     * Arguments follow the field order, and most share the type TextView, so swapping two of them
     * still compiles but binds the wrong view.
     */
    public AvailHoursBindings(ScrollView rootView, View dividerRestBreak, TextView lblAvailRestBreak, TextView lblHoursRestBreak, TextView lblRegRestBreak, TextView lblRestBreak, TextView lblUsedRestBreak, TextView tvHoursAvailDrive, TextView tvHoursAvailDuty, TextView tvHoursAvailRestBreak, TextView tvHoursAvailWeekly, TextView tvHoursDrive, TextView tvHoursDuty, TextView tvHoursRestBreak, TextView tvHoursUsedDrive, TextView tvHoursUsedDuty, TextView tvHoursUsedRestBreak, TextView tvHoursUsedWeekly, TextView tvHoursWeekly, TextView tvRegDrive, TextView tvRegDuty, TextView tvRegRestBreak, TextView tvRegWeekly) {
        // Each assignment only stores the reference it is given; nothing is checked or looked up
        // here.
        this.rootView = rootView;
        this.dividerRestBreak = dividerRestBreak;
        this.lblAvailRestBreak = lblAvailRestBreak;
        this.lblHoursRestBreak = lblHoursRestBreak;
        this.lblRegRestBreak = lblRegRestBreak;
        this.lblRestBreak = lblRestBreak;
        this.lblUsedRestBreak = lblUsedRestBreak;
        this.tvHoursAvailDrive = tvHoursAvailDrive;
        this.tvHoursAvailDuty = tvHoursAvailDuty;
        this.tvHoursAvailRestBreak = tvHoursAvailRestBreak;
        this.tvHoursAvailWeekly = tvHoursAvailWeekly;
        this.tvHoursDrive = tvHoursDrive;
        this.tvHoursDuty = tvHoursDuty;
        this.tvHoursRestBreak = tvHoursRestBreak;
        this.tvHoursUsedDrive = tvHoursUsedDrive;
        this.tvHoursUsedDuty = tvHoursUsedDuty;
        this.tvHoursUsedRestBreak = tvHoursUsedRestBreak;
        this.tvHoursUsedWeekly = tvHoursUsedWeekly;
        this.tvHoursWeekly = tvHoursWeekly;
        this.tvRegDrive = tvRegDrive;
        this.tvRegDuty = tvRegDuty;
        this.tvRegRestBreak = tvRegRestBreak;
        this.tvRegWeekly = tvRegWeekly;
    }
}
