package events;

/** The special driving condition a duty status change is made under. */
public enum DriverProvision {
    None, PersonalConveyance, YardMove, NonRegulated, Hyrail
}
