package app.eld.mandate;

import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.Location;

import app.eventlog.DutyEvent;
import app.logcontroller.BaseYardMoveController;
import app.rules.DutyType;
import app.state.SessionState;

/**
 * Handles personal conveyance, the special driving category the driver turns on and off; the
 * active flag lives in the session state (as yard move's does).
 */
public final class PersonalConveyanceStatusHandler extends BaseYardMoveController
{
	/** Set while a personal conveyance period is being ended. */
	private static boolean processing;

	/** Personal conveyance is started and ended by the driver, never by a device duty event. */
	@Override
	public final void handleDutyEvent(final DutyEvent event, final Location position, final EmployeeLog log)
	{
	}

	@Override
	public final void setProcessing(final boolean isProcessing)
	{
		processing = isProcessing;
	}

	@Override
	public final boolean isProcessing()
	{
		return processing;
	}

	@Override
	public final void setFlag(final boolean flag)
	{
		SessionState.getInstance().setPersonalConveyanceEnabled(flag);
	}

	@Override
	public final boolean isEnabled()
	{
		return SessionState.getInstance().isPersonalConveyanceEnabled();
	}

	@Override
	public final DutyType getDutyType()
	{
		return DutyType.PERSONALCONVEYANCE;
	}
}
