package actions;

import com.milafen.kmb.share.BaseActivity;

import app.logs.ProcessingException;

/** The USB ELD discovery screen as its fragment's buttons reach it. */
public interface USBDiscoveryActions {
    /** Activates the tethered USB ELD. */
    void handleActivateButtonClick();

    /** Looks for the USB ELD again. */
    void startDiscovery();

    /** Leaves the screen: back to login during the login process, else to the RODS. */
    void finishOrReturn();

    /** Activate button. */
    default void handleSearchClick() {
        handleActivateButtonClick();
    }

    /** Release button: looks for the device again; DeviceDiscoveryUSB lets the device go instead. */
    default void onRetry() {
        startDiscovery();
    }

    /** Cancel / continue button. */
    default void onDiscoverClick() {
        finishOrReturn();
    }

    void showMessage(String message);

    void navigateToRods(boolean isBack);

    void showError(ProcessingException error, String message);

    BaseActivity getActivity();
}
