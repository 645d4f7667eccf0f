package solretix;

/** Day of a Canadian off-duty deferral; the ordinal is the stored deferral type code. */
public enum CanadaDeferralType {
    None,
    DayOne,
    DayTwo
}
