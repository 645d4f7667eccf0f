/*
 * Holds every argument of a ToolTipVisualInsert.showToolTip call in final fields so the call can
 * be handed off as a Runnable and made later. The constructor only stores values, and run passes
 * them back in the order it received them.
 */
package sdk.pendo.io.actions;

import android.view.View;

import sdk.pendo.io.tooltip.ToolTipConfig;

public final class ToolTipInsertTask implements Runnable {

    public final ToolTipVisualInsert toolTipInsert;
    public final String firstString;
    public final View anchorView;
    public final String secondString;
    public final String thirdString;
    public final String fourthString;
    public final boolean firstFlag;
    public final String fifthString;
    public final String sixthString;
    public final boolean secondFlag;
    public final String seventhString;
    public final String eighthString;
    public final String ninthString;
    public final String tenthString;
    public final ToolTipConfig config;

    /**
     * Arguments are stored without checks, so a null here only surfaces when run calls
     * showToolTip. The parameter order must stay in step with showToolTip's, since swapping
     * adjacent String parameters would still compile.
     */
    public ToolTipInsertTask(ToolTipVisualInsert toolTipInsert, String firstString, View anchorView, String secondString,
                             String thirdString, String fourthString, boolean firstFlag, String fifthString,
                             String sixthString, boolean secondFlag, String seventhString, String eighthString,
                             String ninthString, String tenthString, ToolTipConfig config) {

        this.toolTipInsert = toolTipInsert;
        this.firstString = firstString;
        this.anchorView = anchorView;
        this.secondString = secondString;
        this.thirdString = thirdString;
        this.fourthString = fourthString;
        this.firstFlag = firstFlag;
        this.fifthString = fifthString;
        this.sixthString = sixthString;
        this.secondFlag = secondFlag;
        this.seventhString = seventhString;
        this.eighthString = eighthString;
        this.ninthString = ninthString;
        this.tenthString = tenthString;
        this.config = config;

    }

    @Override
    public final void run() {
        // Because the fields are final, each call of run repeats the same showToolTip call with
        // identical values.
        ToolTipVisualInsert.showToolTip(this.toolTipInsert, this.firstString, this.anchorView, this.secondString, this.thirdString, this.fourthString, this.firstFlag, this.fifthString, this.sixthString, this.secondFlag, this.seventhString, this.eighthString, this.ninthString, this.tenthString, this.config);
    }
}
