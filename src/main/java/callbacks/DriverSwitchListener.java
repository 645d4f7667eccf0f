package callbacks;

import app.eld.mandate.TeamDrivingController;

/** What SwitchUserFrag asks of its host: switch to the picked user, and keep the team driver box in step with the pick. */
public interface DriverSwitchListener {
    void applyDriverSwitch();
    void updateSwitchButton();
    TeamDrivingController getTeamDrivingController();
}
