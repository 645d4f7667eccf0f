package callbacks;

/** A screen whose action items (menu or left nav) are handled by index. */
public interface MenuActionListener {
    void handleMenuAction(int menuAction);
}
