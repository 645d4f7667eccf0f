/*
 * Names four log form sections, with no codes or behaviour.
 */
package app.rules;

public enum LogFormSection {
    ExemptLogType, SelectDutyStatus, TripInfo, Rods;
}
