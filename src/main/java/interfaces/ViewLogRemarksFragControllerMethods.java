package interfaces;

/** The remarks view asks for the remark text of the day. */
public interface ViewLogRemarksFragControllerMethods {
    void refreshRemarkText();
}
