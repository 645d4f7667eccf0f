package callbacks;

/** The first-driver step finished. */
public interface TeamDriverFirstDriverMethods {
    void onTaskFinished(boolean success);
}
