package app.rules;

/** How close a limit is: two hours, one hour, half an hour or none left; None when not close. */
public enum AlertLevel {
    None, TwoHour, OneHour, HalfHour, ZeroHour
}
