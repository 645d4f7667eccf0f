/*
 * One Comparator serves four element types, and the sortKind given to the constructor picks which
 * one. The kind is fixed for the instance, so a list holding another type fails the casts with
 * ClassCastException.
 */
package app.viewmodel;

import com.milafen.kmbapi.proxydata.EmployeeLog;

import model.EdvirInspectionItem;

import java.util.Comparator;

/**
 * Orders event rows by timestamp (mode 0), strings with null as empty (mode 1),
 * employee logs by descending primary key (mode 2), otherwise EDVIR inspection items by position.
 */
public final class EventComparator implements Comparator {
    public final int sortKind;

    public EventComparator(int sortKind) {
        this.sortKind = sortKind;
    }

    @Override
    public final int compare(Object left, Object right) {
        switch (sortKind) {
            case 0: {
                EventRow first = (EventRow) left;
                EventRow second = (EventRow) right;
                return first.timestamp.compareTo(second.timestamp);
            }
            case 1: {
                String first = (String) left;
                String second = (String) right;

                // Nulls are treated as empty strings, so null never throws and sorts before any
                // non-empty text. For example, null against "a" compares "" with "a" and gives a
                // negative result.
                if (first == null) {
                    first = "";
                }

                if (second == null) {
                    second = "";
                }

                return first.compareTo(second);
            }
            case 2: {
                EmployeeLog first = (EmployeeLog) left;
                EmployeeLog second = (EmployeeLog) right;

                // Larger keys come first. Keys 7 and 3 return -1, so 7 is placed before 3, and
                // equal keys return 0.
                return first.getPrimaryKey() == second.getPrimaryKey() ? 0
                        : (first.getPrimaryKey() > second.getPrimaryKey() ? -1 : 1);
            }
            default: {
                EdvirInspectionItem first = (EdvirInspectionItem) left;
                EdvirInspectionItem second = (EdvirInspectionItem) right;
                // Integer.compare orders by position ascending without the overflow that
                // subtracting positions could cause.
                return Integer.compare(first.position, second.position);
            }
        }
    }
}
