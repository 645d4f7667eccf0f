package listeners;

/** What DailyPasswordFrag asks of its host: check the entered admin password of the day. */
public interface DailyPasswordCallbacks {
    void checkPassword();
}
