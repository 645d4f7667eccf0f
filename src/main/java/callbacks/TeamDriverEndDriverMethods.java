package callbacks;

/** The save of the ended team driving finished. */
public interface TeamDriverEndDriverMethods {
    void onTaskFinished(boolean success);
}
