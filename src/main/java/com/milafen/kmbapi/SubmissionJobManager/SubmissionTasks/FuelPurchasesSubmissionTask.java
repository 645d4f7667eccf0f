/*
 * Submits a batch of fuel purchases as a queued step. execute sets SUBMITTING and calls
 * submitFuelPurchases with the list alone, returning at SUCCESSFUL on true. Otherwise it marks
 * RETRYING, makes one more identical call, and ends SUCCESSFUL or FAILED.
 */
package com.milafen.kmbapi.SubmissionJobManager.SubmissionTasks;

import com.milafen.kmbapi.SubmissionJobManager.SubmissionTaskBase;
import com.milafen.kmbapi.proxydata.FuelPurchase;

import app.eld.mandate.FuelPurchaseController;

import app.submission.SubmissionStatus;

import java.util.List;

public class FuelPurchasesSubmissionTask extends SubmissionTaskBase {

    /**
     * The list is stored by reference, so changes the caller makes before execute are included.
     */
    public final List<FuelPurchase> fuelPurchases;
    public final FuelPurchaseController fuelPurchaseService;

    public FuelPurchasesSubmissionTask(FuelPurchaseController fuelPurchaseService, List<FuelPurchase> fuelPurchases) {
        this.fuelPurchases = fuelPurchases;
        this.fuelPurchaseService = fuelPurchaseService;
        this.name = "Fuel Purchases";
    }

    @Override
    public final void execute() {
        this.status = SubmissionStatus.SUBMITTING;
        if (this.fuelPurchaseService.submitFuelPurchases(this.fuelPurchases)) {
            this.status = SubmissionStatus.SUCCESSFUL;
            return;
        }

        // This is the final attempt; no further retries follow a false result.
        this.status = SubmissionStatus.RETRYING;
        if (this.fuelPurchaseService.submitFuelPurchases(this.fuelPurchases)) {
            this.status = SubmissionStatus.SUCCESSFUL;
        } else {
            this.status = SubmissionStatus.FAILED;
        }

    }
}
