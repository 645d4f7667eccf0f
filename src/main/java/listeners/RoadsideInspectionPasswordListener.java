package listeners;

/** What RoadsideInspectionFrag asks of its host: check the driver's password and switch the inspection mode. */
public interface RoadsideInspectionPasswordListener {
    void onPasswordSubmit();
}
