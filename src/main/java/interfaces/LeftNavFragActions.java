package interfaces;

/** Left navigation of the log view: which item is shown, and its title. */
public interface LeftNavFragActions {
    void showFragment(int itemId);

    int getDefaultIndex();

    int getInitialSelection();

    String getCurrentTitle();
}
