/*
 * EventBus subscriber that reports the result of a roadside data-transfer email. On the main
 * thread it shows a success or failure message on its activity. Every other transfer status is
 * ignored.
 */
package com.milafen.kmb;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.state.SessionState;
import transfer.TransferEvent;

public final class RoadsideEmailResultSubscriber {

    /**
     * Must be set before a SUCCESSFUL or FAILURE event arrives, since it is used without a null
     * check.
     */
    public BaseActivity activity;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TransferEvent transferEvent) {
        switch (transferEvent.status) {
            case SUCCESSFUL: {
                BaseActivity baseActivity = this.activity;
                baseActivity.showMessage(baseActivity, SessionState.getString(R.string.roadside_data_transfer_email_success_message));
                return;
            }
            case FAILURE: {
                BaseActivity baseActivity2 = this.activity;
                baseActivity2.showMessage(baseActivity2, SessionState.getString(R.string.roadside_data_transfer_email_failure_message));
                return;
            }
            default:
                return;
        }
    }
}
