package disabled;

/**
 * Handler class the admin log-submission screen installs on AppContext to switch the fuel purchase submission
 * off for testing: a job that finds this class installed instead of its working controller
 * submits nothing.
 */
public final class DisabledFuelPurchase {
}
