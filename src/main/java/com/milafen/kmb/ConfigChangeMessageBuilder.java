/*
 * Builds a one-time notice of the current user's special driving permissions. buildMessage returns
 * null unless the session's isAutoLogout flag is set; when it is set, the flag is cleared, so the
 * next call returns null until something sets it again.
 */
package com.milafen.kmb;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;

import app.logs.LogSession;
import app.state.SessionState;

public final class ConfigChangeMessageBuilder {
    public final BaseActivity activity;

    public ConfigChangeMessageBuilder(BaseActivity activity) {
        this.activity = activity;
    }

    public final String buildMessage() {
        if (SessionState.getInstance().getCurrentUser().isAutoLogout) {
            LogSession session = SessionState.getInstance().getCurrentUser();
            // The text is the header, then the personal conveyance label with its enabled or
            // disabled word, a newline, then the yard move label with its word; no separator
            // follows the header.
            String msg = new StringBuilder(activity.getString(R.string.msg_configurationchangedspecialdrivingcategory))
                    .append(
                            activity.getString(R.string.msg_personalconveyanceconfiguration)
                            + activity.getString(session.isPersonalConveyanceAllowed() ? R.string.msg_enabled : R.string.msn_disabled)
                    )
                    .append("\n")
                    .append(
                            activity.getString(R.string.msg_yardmoveconfiguration)
                            + activity.getString(session.isYardMoveAllowed() ? R.string.msg_enabled : R.string.msn_disabled)
                    )
                    .toString();
            session.isAutoLogout = false;
            return msg;
        }
        return null;
    }
}
