package app.listeners;

import com.milafen.kmb.share.BaseActivity;

/** The duty screen as its dialogs and actions reach it. */
public interface RodsEntryActionListener {
    void onMissingLogsConfirmed();

    BaseActivity getBaseActivity();

    String getActivityTitle();
}
