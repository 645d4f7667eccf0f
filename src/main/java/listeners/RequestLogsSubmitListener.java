package listeners;

/** The log request screen sends the request and keeps or forgets the e-mail address. */
public interface RequestLogsSubmitListener {
    void submitRequest();

    void onRememberEmailChanged(boolean rememberEmailChecked);
}
