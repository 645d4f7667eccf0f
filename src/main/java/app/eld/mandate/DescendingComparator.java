package app.eld.mandate;

import java.util.Comparator;

import model.MessageGroup;

/**
 * Orders MessageGroup items by sort key, highest first. Other element types throw
 * ClassCastException, and null keys throw NullPointerException.
 */
public final class DescendingComparator implements Comparator {
    @Override
    public final int compare(Object notifHolder, Object nextNotifHolder) {
        MessageGroup first = (MessageGroup) notifHolder;
        // Descending order: the second key is compared against the first.
        return ((MessageGroup) nextNotifHolder).getSortKey().compareTo(first.getSortKey());
    }
}
