/*
 * Handles the hyrail duty status, acting only while hyrail is enabled in session state and keeping
 * its in-progress flag there as well. Matching duty events go to the inherited processEvent. The
 * start hook marks processing on after the inherited start work. The end hook records the stop and
 * finishes the log before turning processing off.
 */
package app.eld.mandate;

import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.Location;
import app.eventlog.DutyEvent;
import app.logcontroller.BaseYardMoveController;
import app.rules.DutyType;
import app.state.SessionState;

import java.util.Date;

public final class HyrailStatusHandler extends BaseYardMoveController
{

	@Override
	public final void handleDutyEvent(final DutyEvent event, final Location position, final EmployeeLog log)
	{
		// Only events of type 18 pass, and only while hyrail is enabled; every other event is
		// ignored.
		if(this.isEnabled() && (event.eventType == (18)))
		{
			this.processEvent(event, position, log);
		}
	}

	@Override
	public final void setProcessing(final boolean processing)
	{
		SessionState.getInstance().isHyrailProcessing = processing;
	}

	@Override
	public final void setFlag(final boolean flag)
	{
		// This flag lives on the current user's clock, while the processing flag is session-wide.
		SessionState.getInstance().getCurrentUser().clock.hyrailEnabled = flag;
	}

	@Override
	public final boolean isProcessing()
	{
		return SessionState.getInstance().isHyrailProcessing;
	}

	@Override
	public final void onEventStart(final EmployeeLog log, final Location position, final Date timestamp)
	{
		super.onEventStart(log, position, timestamp);
		this.setProcessing(true);
	}

	@Override
	public final void onEventEnd(final EmployeeLog log, final Location position, final Date timestamp)
	{
		// The stop is recorded and the log finished before the processing flag is cleared, so
		// isProcessing reports true throughout the end work.
		this.recordStop(log, position, timestamp);
		this.finishLog(log);
		this.setProcessing(false);
	}

	@Override
	public final boolean isEnabled()
	{
		return SessionState.getInstance().isHyrailEnabled();
	}

	@Override
	public final DutyType getDutyType()
	{
		return DutyType.HYRAIL;
	}

}
