package callbacks;

/** What TeamDriverFirstDriverFrag asks of its host: make the picked logged-in user the driver. */
public interface TeamDriverFirstDriverActions {
    void onDriverSelected(String driverUserCode);
}
