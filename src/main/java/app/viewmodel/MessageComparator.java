/*
 * One Comparator serves two element types, and the sortKind given to the constructor picks which
 * one. A list of the other type fails the casts with ClassCastException.
 */
package app.viewmodel;

import com.milafen.kmbapi.proxydata.MobileMessage;

import java.util.Comparator;

/**
 * Orders message rows by sent date (mode 0), otherwise mobile messages by creation date.
 */
public final class MessageComparator implements Comparator {
    public final int sortKind;

    public MessageComparator(int sortKind) {
        this.sortKind = sortKind;
    }

    @Override
    public final int compare(Object left, Object right) {

        switch (sortKind) {
            case 0: {
                MessageRow first = (MessageRow) left;
                MessageRow second = (MessageRow) right;
                // Message rows compare by Date.compareTo, so they sort in ascending order and the
                // oldest sent date comes first.
                return first.sentDate.compareTo(second.sentDate);
            }
            default: {
                MobileMessage first = (MobileMessage) left;
                MobileMessage second = (MobileMessage) right;
                return first.getCreateDateUtc().compareTo(second.getCreateDateUtc());
            }
        }
    }
}
