package controllers;

/** Host of the no-ELD-connection roadside screen: the option the driver chose (a radio button id). */
public interface RoadsideInspectionNoEldConnectionActions {
    void setRsiEldOfflineChoice(int choiceId);
}
