package responses;

import com.milafen.kmbapi.proxydata.MobileMessage;

import java.util.List;

import org.joda.time.DateTime;

/**
 * The web service's answer to DownloadMobileMessages: the active threads, the messages and the
 * server time of this synchronisation.
 */
public final class MobileMessagesResponse {
    public final List<ThreadSummary> threads;
    public final List<MobileMessage> messages;
    public final DateTime syncDate;

    public MobileMessagesResponse(List<ThreadSummary> threads, List<MobileMessage> messages, DateTime syncDate) {
        this.threads = threads;
        this.messages = messages;
        this.syncDate = syncDate;
    }
}
