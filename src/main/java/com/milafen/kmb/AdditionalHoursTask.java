/*
 * Runnable that, when run, calls showMessages on the given AdditionalHours with the validation
 * message and start-trip flag captured at construction, so the call can be handed to anything that
 * accepts a Runnable.
 */
package com.milafen.kmb;

public final class AdditionalHoursTask implements Runnable {
	public final AdditionalHours hours;
	public final String validationMessage;
	public final boolean callStartTripMethod;

	public AdditionalHoursTask(AdditionalHours hours, String validationMessage, boolean callStartTripMethod) {
		this.hours = hours;
		this.validationMessage = validationMessage;
		this.callStartTripMethod = callStartTripMethod;
	}

	@Override
	public final void run() {
		hours.showMessages(this.validationMessage, this.callStartTripMethod);
	}
}
