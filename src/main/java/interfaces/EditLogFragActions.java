package interfaces;

/** The edit-log list finished an edit or needs its data again. */
public interface EditLogFragActions {
    void onFragmentDone();

    void onFragmentRefresh();
}
