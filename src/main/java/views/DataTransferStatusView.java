package views;

import app.eld.mandate.DataTransferTest;

/** A screen that shows the data transfer test's status follows its changes. */
public interface DataTransferStatusView {
    void onMessageEvent(DataTransferTest.StatusChangedEvent event);
}
