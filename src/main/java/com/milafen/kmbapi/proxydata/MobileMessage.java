/*
 * Holds one message record with ids, names, body, thread and group, creation, delivery and read
 * times, and a submitted flag. messageSourceEnum decides how display names and read status are
 * derived. For MobileOriginal and MobileReply, an attached user supplies the recipient name, and
 * the message always counts as read. For ENCOriginal and ENCReply, the user supplies the sender
 * name instead.
 */
package com.milafen.kmbapi.proxydata;

import org.joda.time.DateTime;

import app.rules.EventOrigin;

public class MobileMessage extends ProxyBase {

	private String mobileMessageId;
	private int threadId;
	private String groupId;
	private String subject;
	private String recipientId;
	private String recipientName;
	private String senderId;
	private String senderName;
	private String body; 
	private DateTime createDateUtc; 
	private DateTime deliveredDateUtc;
	private	DateTime readDateUtc;
	private EventOrigin messageSourceEnum;
	private boolean isSubmitted;
	/**
	 * Consulted only by the two display-name getters; when null, they fall back to recipientName
	 * or senderName.
	 */
	private MobileMessageEncompassUser mobileMessageEncompassUser;

	public final String getRecipientDisplayName() {
		// With a user attached, returns its LastName, FirstName text; otherwise recipientName,
		// which may be null.
		if (messageSourceEnum == EventOrigin.MobileOriginal || messageSourceEnum == EventOrigin.MobileReply) {
			if (mobileMessageEncompassUser != null)
				return mobileMessageEncompassUser.getFullName();
		}
		
		return this.recipientName;
	}
	
	public final String getSenderDisplayName() {
		// Uses the same user record as getRecipientDisplayName, so one record names the recipient
		// of mobile-sourced messages and the sender of the other kind.
		if (isEncompassOriginated()) {
			if (mobileMessageEncompassUser != null)
				return mobileMessageEncompassUser.getFullName();
		}
		
		return this.senderName;
	}
	
	/**
	 * A MobileReply with readDateUtc null still returns true.
	 */
	public final boolean isRead() {
		if (messageSourceEnum == EventOrigin.MobileOriginal
				|| messageSourceEnum == EventOrigin.MobileReply) {
			return true;
		}
		else {
			// Any other source, null included, is read exactly when a read time is stored;
			// setReadDateUtc(null) makes it unread again.
			return readDateUtc != null; 
		}
	}
	
	public final void setReadDateUtc(DateTime readDateUtc) {
		this.readDateUtc = readDateUtc;
	}

	public final void setRecipientId(String recipientId) {
		this.recipientId = recipientId;
	}

	public final void setRecipientName(String recipientName) {
		this.recipientName = recipientName;
	}

	public final void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public final void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public final void setSubject(String subject) {
		this.subject = subject;
	}

	public final void setThreadId(int threadId) {
		this.threadId = threadId;
	}

    public final String getBody() {
        return body;
    }

    public final DateTime getCreateDateUtc() {
        return createDateUtc;
    }

    public final DateTime getDeliveredDateUtc() {
        return deliveredDateUtc;
    }

    public final String getGroupId() {
        return groupId;
    }

    public final EventOrigin getMessageSourceEnum() {
        return messageSourceEnum;
    }

    public final boolean isSubmitted() {
        return isSubmitted;
    }

    public final String getMobileMessageId() {
        return mobileMessageId;
    }

    public final DateTime getReadDateUtc() {
        return readDateUtc;
    }

    public final String getRecipientId() {
        return recipientId;
    }

    public final String getSenderId() {
        return senderId;
    }

    public final String getSubject() {
        return subject;
    }

    public final int getThreadId() {
        return threadId;
    }

    /**
     * A null source matches neither this nor the mobile check, so both display-name getters then
     * use the stored names.
     */
    public final boolean isEncompassOriginated() {
        return (this.messageSourceEnum == EventOrigin.ENCOriginal || this.messageSourceEnum == EventOrigin.ENCReply);
    }

    public final void setSubmitted(boolean isSubmitted) {
        this.isSubmitted = isSubmitted;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final void setCreateDateUtc(DateTime createDateUtc) {
        this.createDateUtc = createDateUtc;
    }

    public final void setDeliveredDateUtc(DateTime deliveredDateUtc) {
        this.deliveredDateUtc = deliveredDateUtc;
    }

    public final void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public final void setMessageSourceEnum(EventOrigin messageSourceEnum) {
        this.messageSourceEnum = messageSourceEnum;
    }

    public final void setMobileMessageEncompassUser(MobileMessageEncompassUser mobileMessageEncompassUser) {
        this.mobileMessageEncompassUser = mobileMessageEncompassUser;
    }

    public final void setMobileMessageId(String mobileMessageId) {
        this.mobileMessageId = mobileMessageId;
    }
	
}
