package interfaces;

/** The remarks view opens the editor. */
public interface ViewLogRemarksFragActions {
    void showRemarksEditor();
}
