package actions;

import com.milafen.kmb.share.BaseActivity;

import app.logs.ProcessingException;

/**
 * What the USB tethered discovery screen offers its fragment (DeviceDiscoveryUSBFrag casts its
 * activity to it): activate/release, rediscover, leave the screen.
 */
public interface USBDiscoveryActions {
    void showMessage(String message);

    void finishOrReturn();

    void startDiscovery();

    void handleActivateButtonClick();

    void initFragment();

    void navigateToRods(boolean isBack);

    void showError(ProcessingException error, String message);

    BaseActivity getActivity();
}
