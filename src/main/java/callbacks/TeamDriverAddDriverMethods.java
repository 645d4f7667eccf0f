package callbacks;

/** The save of the added team driver finished. */
public interface TeamDriverAddDriverMethods {
    void onTaskFinished(boolean success);
}
