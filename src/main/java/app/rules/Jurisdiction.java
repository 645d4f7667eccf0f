package app.rules;

/** Whose hours-of-service rules a ruleset applies. */
public enum Jurisdiction {
    NONE, USFEDERAL, STATE, CANADIANFEDERAL
}
