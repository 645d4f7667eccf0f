/*
 * Holds one message thread's state: its source, group id and count, the owner, sender and
 * recipient device settings, a thread list, unread, selected and archived flags and two positions.
 * The selected and archived flags start false. Both positions and connectFailureCount start at
 * zero.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import bluetooth.DeviceSettings;
import app.rules.MessageSeverity;

import java.util.ArrayList;

public final class MessageThreadViewModel extends ViewModel {

    public MessageSeverity messageSource;

    public String groupId;

    public Integer messageCount;

    public DeviceSettings owner;

    public DeviceSettings sender;

    public DeviceSettings recipient;

    public ArrayList<DeviceSettings> threads;

    public boolean hasUnread;

    public boolean isSelected = false;

    public boolean isArchived = false;

    public int position = 0;

    public int pageIndex = 0;

    /** Device discovery: failed connection attempts in a row since the last success. */
    public int connectFailureCount = 0;
}
