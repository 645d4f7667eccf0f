package listeners;

/** What DailyPasswordFrag asks of its host: check the entered admin password of the day, or leave. */
public interface DailyPasswordCallbacks extends ActivityListener {
    void checkPassword();
}
