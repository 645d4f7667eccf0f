package callbacks;

import com.milafen.kmb.share.BaseActivity;

/** The missing-logs screen as its buttons and login flow see it. */
public interface MissingLogsCallbacks {
    /** Continues the login after the missing-logs question: true when off-duty logs were chosen. */
    void onLoginChoice(boolean isOffDutySelected);

    BaseActivity getBaseActivity();

    void onNextClicked();
}
