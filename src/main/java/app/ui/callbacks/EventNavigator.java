package app.ui.callbacks;

/**
 * Host of NavButtonsFrag: walks a list of events one at a time ("event X of Y").
 */
public interface EventNavigator {
    /** Zero-based index of the event shown. */
    int getCurrentIndex();

    int getEventCount();

    /** Title above the buttons, as HTML; null keeps the layout's title. */
    String getTitleHtml();

    /** The next button was clicked. */
    void onNavButtonClicked();

    /** The previous button was clicked. */
    void onNoopRefresh();
}
