package responses;

import java.util.Objects;

/**
 * Names one message thread: the group it belongs to and its number in the group.
 */
public final class MobileMessageThreadQuery {
    public final String groupId;
    public final int threadId;

    public MobileMessageThreadQuery(String groupId, int threadId) {
        this.groupId = groupId;
        this.threadId = threadId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MobileMessageThreadQuery)) {
            return false;
        }
        MobileMessageThreadQuery other = (MobileMessageThreadQuery) o;
        return threadId == other.threadId && Objects.equals(groupId, other.groupId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(groupId, threadId);
    }
}
