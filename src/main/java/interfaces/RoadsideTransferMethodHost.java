package interfaces;

import app.rules.TransferMethod;

/** Host of the roadside transfer method fragment: the transfer the driver asked for, or none. */
public interface RoadsideTransferMethodHost {
    /** US transfer by the chosen method, with the driver's comment. */
    void onTransferRequested(TransferMethod transferMethod, String comment);

    /** Canadian transfer: the file is sent to the given e-mail address. */
    void onEmailEntered(TransferMethod transferMethod, String comment, String emailAddress);

    void onTransferCancelled();
}
