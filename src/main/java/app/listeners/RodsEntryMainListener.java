package app.listeners;

import app.rules.DutyType;

/** What RodsEntryFrag's main buttons ask of the duty screen. */
public interface RodsEntryMainListener {
    void refreshDutyStatus(boolean promptLogs);

    void showDvirList();

    void showDeviceDiscovery();

    void onMobileMessagingClicked();

    void onDrivingStatusChanged(DutyType state, boolean close);
}
