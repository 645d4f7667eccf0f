package responses;

import com.milafen.kmbapi.proxydata.MobileMessageEncompassUser;

import java.util.List;

import org.joda.time.DateTime;

/**
 * The web service's answer to DownloadMobileMessageUsers: the ids of all active users, the users
 * that changed, and the server time of this synchronisation.
 */
public final class MobileMessageEncompassUsersResponse {
    public final List<String> userIds;
    public final List<MobileMessageEncompassUser> users;
    public final DateTime syncDateUtc;

    public MobileMessageEncompassUsersResponse(List<String> userIds, List<MobileMessageEncompassUser> users, DateTime syncDateUtc) {
        this.userIds = userIds;
        this.users = users;
        this.syncDateUtc = syncDateUtc;
    }
}
