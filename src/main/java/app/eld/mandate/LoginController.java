/*
 * Logs drivers in and out of the shared session and keeps their local employee records in step
 * with the web service. logIn refreshes the company settings, then authenticates online or falls
 * back to the stored employee record. On success it applies the rule settings, adds the session to
 * the logged-in user list held by SessionState, sets device time and downloads supporting data.
 * logOut disconnects the device, writes a closing duty event to the current log, saves that log,
 * records the logout time and ends team driving when the company config disallows multiple users.
 * The remaining methods refresh company settings, feature toggles and passwords, or do a read-only
 * logout, all through the same SessionState singleton.
 */
package app.eld.mandate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.AuthenticationInfo;
import com.milafen.kmbapi.proxydata.CompanyConfigSettings;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeRule;
import com.milafen.kmbapi.proxydata.LogCheckerComplianceDates;
import com.milafen.kmbapi.proxydata.TeamDriver;
import app.data.dao.CodeLookupLoader;
import app.data.dao.CompanyConfigSettingsDao;
import app.data.dao.EmployeeRuleQuery;
import app.data.dao.LogCheckerComplianceDatesDao;
import app.recovery.DiagnosticsManager;
import app.eld.EobrReader;
import logging.Logger;
import app.data.compliance.Repository;
import app.rules.BusEvent;
import app.rules.LogMode;
import app.logs.BaseController;
import app.logs.CachedProviderFactory;
import app.logs.LogSession;
import app.logs.ProcessingException;
import app.state.Employee;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;
import app.timesync.TimeKeeper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;

/**
 * Handles user login and logout, including the local storage
 * of the users' authentication data.
 */
public final class LoginController extends BaseController
{
	/**
	 * Latest AuthenticationInfo from the web service. logIn, updateLocalPassword and
	 * authenticateUserWithFallback overwrite it, and logIn sets it to null when the service is
	 * unreachable or the call fails.
	 */
	public AuthenticationInfo authInfo = null;
	/**
	 * Outcome flags returned by logIn. If no employee could be authenticated, all four flags stay
	 * false, which is how a rejected user name or password shows up.
	 */
	public final class LoginResult
	{
		public boolean success = false;
		/**
		 * Set when the name matches a session already in the logged-in list; no authentication is
		 * attempted in that case.
		 */
		public boolean alreadyLoggedIn = false;
	    /**
	     * Set when the user's exemption value is 1; the session is then not registered.
	     */
	    public boolean ruleBlocked = false;
	    /**
	     * Set only for TIME_SHEET_ONLY log mode when the exemption check did not already block the
	     * login.
	     */
	    public boolean timeSheetOnly = false;
	}
	/**
	 * The user being built up during login.
	 */
	public final LogSession loginUser = new LogSession();
	
	/**
	 * Authenticates in stages. It refreshes company settings, rejects a user already in the
	 * session, authenticates online or against the local record, and applies the rule checks. Only
	 * after those checks pass does it change shared session state. Every path returns the same
	 * LoginResult object.
	 */
	public LoginResult logIn(final String userName, final String password)
	{
		try
		{
			// A ProcessingException from the refresh is handled here, and login goes on with
			// whatever company config SessionState already holds.
			downloadCompanySettingsOnline(SessionState.getInstance().getCompanyConfig()
					.getCompanyId());
		}
		catch(final ProcessingException e)
		{
			HandleException(e);
		}

		// Read after the refresh, so a successful download is reflected in the config used below.
		final CompanyConfigSettings companyConfig = SessionState.getInstance().getCompanyConfig();

		final LoginResult loginResult = new LoginResult();

		// Captured before this user is added to the list, so it records whether someone was
		// already logged in; only the first user sets the device clock further down.
		boolean alreadyFirstUser = getLoggedInUserList().size() > 0;

		boolean alreadyLoggedInUser = false;
		// The duplicate check runs only when a current user exists. It compares case-insensitively
		// against each session's normalized username, so "JSmith" matches a session whose
		// normalized name is "jsmith".
		if((getCurrentUser() != null) && (getLoggedInUserList().size() > 0))
		{
			// check if this is a previously logged on user
			for(int i = 0; i < getLoggedInUserList().size(); i++)
			{
				if(getLoggedInUserList().get(i).driver.getNormalizedUsername()
						.compareToIgnoreCase(userName) == 0)
				{
					alreadyLoggedInUser = true;
					break;
				}
			}
		}

		if(alreadyLoggedInUser)
		{
			loginResult.alreadyLoggedIn = true;
		}
		else
		{
			final long companyId = companyConfig.getPrimaryKey();
			loginUser.timestamp = companyId;

			AuthenticationInfo myAuthInfo = null;
			Employee employee = null;

			// Online attempt. Any JSON or IO failure is handled and leaves myAuthInfo null, which
			// sends the flow to the local lookup below.
			if(getIsWebServicesAvailable())
			{
				try
				{
					final RestWebServiceHelper wsHelper = new RestWebServiceHelper();
					myAuthInfo = wsHelper.authenticate(userName, password);
				}
				catch(final JsonSyntaxException e)
				{
					this.HandleException(e, SessionState.getString(R.string.authenticateuser));
				}
				catch(final JsonParseException e)
				{
					this.HandleException(e, SessionState.getString(R.string.authenticateuser));
				}
				catch(final IOException e)
				{
					this.HandleException(e, SessionState.getString(R.string.authenticateuser));
				}
			}

			// assign the response to the class-level variable
			authInfo = myAuthInfo;

			// Offline path: the stored record is accepted only if its stored password value equals
			// the given password exactly and the server had marked it authenticated. Otherwise
			// employee becomes null and the login fails with every flag false.
			if(myAuthInfo == null)
			{
				// check if we have this user in the local database
				employee = new CodeLookupLoader(loginUser)
						.queryItem(CodeLookupLoader.QUERY_BY_USERNAME, new String[] {userName.toLowerCase()});
				if(employee != null)
				{
					if((employee.passwordHash.compareTo(password) == 0) && employee.isAuthenticated)
					{
						employee.lastLogin = DateFormats.getCurrentTimestamp();
						new CodeLookupLoader(loginUser).save(employee);
					}
					else // password doesn't match/user not valid
					{
						employee = null;
					}
				}
			}
			else
			{
				// store the server's authentication state on the user's local record
				final boolean isAuthenticated = myAuthInfo.isAuthenticated();
				// The server's verdict is written to the local record even when it is false, so a
				// user the server rejected also fails the isAuthenticated check on a later offline
				// login.
				final Employee dbEmployee = new CodeLookupLoader(loginUser)
						.queryItem(CodeLookupLoader.QUERY_BY_USERNAME, new String[] {userName.toLowerCase()});
				if(dbEmployee != null)
				{
					dbEmployee.isAuthenticated = isAuthenticated;
					new CodeLookupLoader(loginUser).save(dbEmployee);
				}

				// update the database information with the employee's profile
				if(authInfo.isAuthenticated())
				{
					// Only a user the server accepts gets a profile rewrite; a rejected user
					// leaves employee null.
					employee = saveAuthenticatedUser(userName, password, authInfo);
				}
			}

			if(employee != null)
			{
				loginUser.driver = employee;
				new EmployeeRuleHelper();

				// attach the new rule settings to the login user
				if (myAuthInfo != null){

					// The stored rule is read before the server's rule is saved, so
					// checkRuleChange receives both the previous and the new rule for this user.
					EmployeeRule loggedinEmployeeRule = EmployeeRuleHelper.loadEmployeeRule(loginUser);

					EmployeeRuleHelper.checkRuleChange(myAuthInfo.getEmployeeRule(), loggedinEmployeeRule, loginUser);

					//save the new settings to the database
					EmployeeRule newEmployeeRule = myAuthInfo.getEmployeeRule();
					EmployeeRuleQuery dao = new EmployeeRuleQuery(loginUser);
					dao.save(newEmployeeRule);

					// Log mode and exemption come from the server rule only when online; offline
					// they keep whatever loginUser already held.
					loginUser.logMode = myAuthInfo.getEmployeeRule().getLogMode();
					loginUser.exemption = myAuthInfo.getEmployeeRule().getExemption();
				}

				// check for exemptions
				if(loginUser.exemption.value == 1)
				{
					// The exemption block is decided before any session state changes, so a
					// blocked user leaves no trace in the user list or the current user.
					loginResult.ruleBlocked = true;
				}
				else if(loginUser.logMode == LogMode.TIME_SHEET_ONLY)
				{
					loginResult.timeSheetOnly = true;
				}
				else
				{
					loginResult.success = true;

					// From here on the login user is the current user; currentLog is cleared so no
					// log from a previous user stays attached.
					setCurrentUser(loginUser);
					UpdateLogCheckerWebServiceCredentials(loginUser.driver);

					SessionState.getInstance().currentLog = null;

					// download Compliance Date information
					try
					{
						// A failed compliance-date download is handled and does not stop the
						// login.
						final LogCheckerComplianceDatesSync dataChecker = new LogCheckerComplianceDatesSync();
						dataChecker.downloadComplianceDates();
					}
					catch(final ProcessingException e)
					{
						HandleException(e);
					}

					// read the compliance dates stored for rule 6
					final LogCheckerComplianceDatesSync eldRuleChecker = new LogCheckerComplianceDatesSync();
					final Repository<LogCheckerComplianceDates> logCheckerComplianceDatesDao = new LogCheckerComplianceDatesDao();
					final LogCheckerComplianceDates ruleRowKeyComplianceDates = logCheckerComplianceDatesDao.queryItem(LogCheckerComplianceDatesDao.SELECT_BY_CODE, new String[] {Integer.toString(6)});

					// Loaded after the server rule was saved above, so the state is built from the
					// latest stored rule when online, or from the local one when offline.
					final EmployeeRule employeeRule  = EmployeeRuleHelper.loadEmployeeRule(loginUser);

					EmployeeRuleHelper.applyRuleToState(loginUser, employeeRule);
					
					EmployeeRuleHelper.applyDutyEvents(loginUser);

					// the first user to log in sets the device time from the server time
					if((authInfo != null) && !alreadyFirstUser)
					{
						// When the trip cache says to ignore server time, the device's own current
						// time is used, but it is still passed as a server-sourced time.
						Date serverTime = authInfo.getServerTime();
						if(SessionState.getInstance().getTripCache().ignoreServerTime)
						{
							serverTime = new DateTime().toDate();
						}
						((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).setTime(new DateTime(serverTime), TimeKeeper.TimeSource.TimeSourceServer);
					}

					// Date formatting follows the rule-set time zone of the user who logged in
					// most recently.
					DateFormats.setTimeZone(loginUser.ruleSet.getTimeZone());

					if(getCurrentDesignatedDriver() == null)
					{
						// Only the first user to log in with no designated driver becomes
						// designated. Their threshold checksum is computed once and stored on the
						// driver record.
						setCurrentDesignatedDriver(loginUser);

						new LogEntryController();
						new EobrConfigController().getCurrentConfiguration();
						int loggedTimesChecksum = LogEntryController.calculateThresholdCrc(loginUser, true, false);
						getCurrentDesignatedDriver().driver.thresholdCrc = loggedTimesChecksum;
					}

					// Both motion picture syncs run only when the company config enables the
					// feature; each one handles its own failures.
					if(companyConfig.isMotionPictureEnabled())
					{
						runPrimaryServiceSync();
						runSecondaryServiceSync();
					}

					if(SessionState.getInstance().getCompanyConfig().isDvirEnabled()) {
						try {
							// DVIR templates are downloaded only when DVIR is enabled and web
							// services are reachable; a ProcessingException is handled and login
							// continues.
							DvirTemplateSync dtSync = new DvirTemplateSync();
							if (dtSync.getIsWebServicesAvailable())
								dtSync.downloadDvirTemplates();
						} catch (final ProcessingException e) {
							HandleException(e);
						}
					}

					ArrayList<LogSession> usersLoggedIn = getLoggedInUserList();

					// The contains guard keeps a session from being listed twice. submitPending is
					// raised only when a new entry is actually added.
					if(!usersLoggedIn.contains(loginUser))
					{
						usersLoggedIn.add(loginUser);
						setLoggedInUserList(usersLoggedIn);

						new DutyCalcEngine();
						DutyCalcEngine.submitPending = true;
					}

					// Marked complete for every successful login, including one whose session was
					// already in the list.
					SessionState.getInstance().loginCompleted = true;
				}
			}
		}
		return loginResult;
	}

	/**
	 * timeOffsetKind must not be null, because it is compared with compareToIgnoreCase. The method
	 * does not remove the user from the logged-in list; logOutReadOnly and
	 * removeCurrentUserFromList do that.
	 */
	public void logOut(final String timeOffsetKind, final Date exactTime, final int lastEventId, final String driverRmk)
	{
		ErrorLogger.logError(SessionState.getString(R.string.errorlog_logincontrollerlogout), false);

		LogEntryController seladController = new LogEntryController();

		// disconnect from the EOBR device
		try
		{
			// Each failure in the disconnect attempt is handled so that logout carries on.
			final EobrReader eReader = EobrReader.getInstance();
			if(EobrReader.isConnectable())
			{
				eReader.requestDisconnect();
			}
		}
		catch(Exception e)
		{
			seladController.HandleException(e);
		}

		boolean currentUserIsDriver = seladController.isCurrentUserDriver();

		// Looked up before the log is changed; null when at most one user is logged in.
		LogSession other = findOtherLoggedInUser(seladController);

		if(currentUserIsDriver)
		{
			// If another user stays logged in, their threshold checksum is recalculated;
			// otherwise, with the ELD connected, an EOBR update is flagged.
			if(other != null)
			{
				LogEntryController.calculateThresholdCrc(other, true, false);
			}
			else if(com.milafen.kmb.EldConnection.isConnected())
			{
				new EldSyncHelper();
				EldSyncHelper.markEobrUpdate();
			}

			try
			{
				final EobrReader eReader = EobrReader.getInstance();
				if(EobrReader.isConnectable())
				{
					// The lock is sent inside the message, and wait must run while holding its
					// monitor, or it throws IllegalMonitorStateException. wait releases the
					// monitor for up to 10000 ms and returns early only if something notifies this
					// lock. When messenger is null, the thread still waits up to the full time.
					final Object lock = new Object();

					// send message 11 to the EOBR service and wait on the lock it carries
					synchronized(lock)
					{
						try
						{
							if(eReader.messenger != null)
							{
								eReader.messenger
										.send(Message.obtain(null, 11, lock));
							}
						}
						catch(RemoteException e)
						{
							// A failed send is only logged; the wait below still happens.
							Logger.log("UnhandledCatch", e.getMessage() + ": "
									+ Log.getStackTraceString(e));
						}

						// wait 10 seconds at most
						lock.wait(10000);
					}
				}
			}
			catch(Exception e)
			{
				seladController.HandleException(e);
			}

		}

		final Date timeOfChange;
		// Taken from DeviceTimeKeeper, so it follows the clock that logIn may have set from server
		// time.
		timeOfChange = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime().toDate();

		Date timeOffset = timeOfChange;
		// Maps the chosen kind to the event time. For the 15-minute kind, the time is
		// offsetMinutes(timeOfChange, 15); for exact time it is exactTime as given. A kind that
		// matches none of these leaves the current time.
		if(timeOffsetKind.compareToIgnoreCase(SessionState.getString(R.string.timeoffsetkind_15minutes)) == 0)
		{
			timeOffset = DateFormats.offsetMinutes(timeOfChange, 15);
		}
		else if(timeOffsetKind.compareToIgnoreCase(SessionState.getString(R.string.timeoffsetkind_30minutes)) == 0)
		{
			timeOffset = DateFormats.offsetMinutes(timeOfChange, 30);
		}
		else if(timeOffsetKind.compareToIgnoreCase(SessionState.getString(R.string.timeoffsetkind_1hour)) == 0)
		{
			timeOffset = DateFormats.offsetMinutes(timeOfChange, 60);
		}
		else if(timeOffsetKind.compareToIgnoreCase(SessionState.getString(R.string.timeoffsetkind_exacttime)) == 0)
		{
			timeOffset = exactTime;
		}

		// without a last event, event 1 is used
		int lastEventIdUpdated = lastEventId;
		// Any negative id, for example -1, becomes 1; zero and positive ids are kept.
		if (lastEventIdUpdated < 0)
		{
			lastEventIdUpdated = 1;
		}

		// add a log event
		seladController.addLogEvent(timeOffset, new BusEvent(lastEventIdUpdated), driverRmk,
				null, null, "", null,
				null, null, null, null);

		// put the end time of the last record to the data cache
		final EmployeeLog currentLog = seladController.getCurrentLog();
		// The end of the duty status change event is copied onto the log before it is saved, so
		// the saved log carries its end time.
		currentLog.setMobileEndTimestamp(currentLog.getDutyStatusChangeEvent().getEndTimestamp());

		((CachedProviderFactory) CachedProviderFactory.getInstance(SessionState.getInstance().getTripCache())).getCurrentSession().saveLog(currentLog);

		final DutyCalcEngine dce = new DutyCalcEngine();
		// A failed submission of the duty hours summaries is only logged and does not stop the
		// logout.
		if(!dce.submitDriverHoursAvailableSummaries())
		{
			ErrorLogger.logError(SessionState.getString(R.string.msglogincontroller_failedtosubmitdutyhoursavailable),
					false);
		}

		// update "last logged out time" for user
		LogSession currentUser = getCurrentUser();
		// getCurrentUser is still the user logging out, because nothing above removes them from
		// the session.
		currentUser.driver.lastLogoutTimestamp = DateFormats.getCurrentTimestamp();
		Employee employeeRec = currentUser.driver;
		new CodeLookupLoader(currentUser).save(employeeRec);

		/* end team driving for this user when other users are logged in
		 */
		if(getLoggedInUserList().size() > 1 && SessionState.getInstance().getCompanyConfig().isMultipleUsersAllowed() == false) {
			TeamDrivingController teamController = new TeamDrivingController();
			LogSession cu = getCurrentUser();
			teamController.endTeamDriving(teamController.getCurrentClockHomeTerminalTime(),cu.driver.employeeCode);
		}
		
		/* in separate device mode, end team driving for the logged out team drivers
		 */
		if(SessionState.getInstance().deviceMode == SessionState.DeviceMode.SEPARATEDEVICE 
				&& SessionState.getInstance().getCompanyConfig().isMultipleUsersAllowed() == false){
			// In separate-device mode, every team driver the controller reports as logged out has
			// team driving ended at the current home terminal time.
			TeamDrivingController teamController = new TeamDrivingController();
			ArrayList<TeamDriver> logoutTDS = teamController.getLoggedOutTeamDrivers();
			
			for(int i = 0;i<logoutTDS.size();i++){
				teamController.endTeamDriving(getCurrentClockHomeTerminalTime(),logoutTDS.get(i).getEmployeeCode());
			}
		}

		/* clear the EOBR malfunctions and diagnostics
		 */
		EobrReader eReader = EobrReader.getInstance();
		// Malfunctions and diagnostics are cleared only when a reader instance exists and the ELD
		// connection is up.
		if (eReader != null) {
			if (com.milafen.kmb.EldConnection.isConnected()) {
				DiagnosticsManager.getInstance().clearEobrMalfunctions(eReader.getDeviceUnitId());
				DiagnosticsManager.getInstance().clearEldMandateDiagnostics();
			}
		}

		if(SessionState.getInstance().getCompanyConfig().isMotionPictureEnabled())
		{
			runPrimaryServiceSync();
			runSecondaryServiceSync();
		}
	}

	/**
	 * Find the next logged in user, if there is one.
	 */
	public LogSession findOtherLoggedInUser(final LogEntryController factory) {
		// Search for the next logged in user, if there is one.
		if(getLoggedInUserList().size() > 1)
        {
			// Returns the first session in list order that is not the current user; returns null
			// when one or zero users are logged in.
			for (LogSession log : getLoggedInUserList()) {
				if (!factory.isCurrentUser(log)) {
					return log;
				}
			}
        }

		return null;
	}

	/**
	 Updates your session and user list to show that the last user is no longer logged in
	 */
	public void logOutReadOnly()
		{
		// Unlike logOut, no log event is written and the device is not touched. The method only
		// records the logout time, drops the user from the list and hands the session to whoever
		// remains.
		ErrorLogger.logError(SessionState.getString(R.string.errorlog_logincontrollerreadonlylogout), false);

		LogSession thisUser = getCurrentUser();
		thisUser.driver.lastLogoutTimestamp = DateFormats.getCurrentTimestamp();
		Employee employeeRec = thisUser.driver;
		new CodeLookupLoader(thisUser).save(employeeRec);

		// remove the user
		removeCurrentUserFromList();

		// When users remain, the first one in the list becomes current. With none left, the
		// current and previous user and log are all cleared so no stale session remains.
		if(SessionState.getInstance().users.size() > 0)
		{
			// switch to next user
			LogSession nextUser = getLoggedInUserList().get(0);
			// set the current user
			SwitchUserContext(nextUser);
			LogEntryController factory = new LogEntryController();
			if(factory.isCurrentDesignatedDriver(nextUser))
			{
				factory.changeDesignatedDriver(nextUser);
			}
		}
		else
		{
			SessionState.getInstance().setCurrentUser(null);
			SessionState.getInstance().previousUser = null;
			SessionState.getInstance().currentLog = null;
			SessionState.getInstance().previousLog = null;
		}
		}

	/**
	 * The download runs only when web services are available; a ProcessingException is handled so
	 * the caller continues.
	 */
	public void runPrimaryServiceSync()
	  {
	    try
	    {
	      final MotionPictureLookup dataChecker = new MotionPictureLookup();
	      if(dataChecker.getIsWebServicesAvailable())
	      {
	        dataChecker.downloadPrimaryData();
	      }
	    }
	    catch (ProcessingException e)
	    {
	      // handle the failure and continue
	      HandleException(e);
	    }
	  }

	  /**
	   * Same pattern as runPrimaryServiceSync, but for the secondary data.
	   */
	  public void runSecondaryServiceSync()
	  {
	    try
	    {
	      final MotionPictureLookup dataChecker2 = new MotionPictureLookup();
	      if(dataChecker2.getIsWebServicesAvailable())
	      {
	        dataChecker2.downloadSecondaryData();
	      }
	    }
	    catch (ProcessingException e)
	    {
	      // handle the failure and continue
	      HandleException(e);
	    }
	  }
	  // remove current user from user list
	  public void removeCurrentUserFromList()
		{
		// remove user from the list
		ArrayList<LogSession> users = getLoggedInUserList();
		// The current user must be non-null. The match is case-sensitive on the normalized
		// username, unlike the case-insensitive check in logIn. Only the first match is removed,
		// and nothing changes when there is no match.
		String compareUsername = getCurrentUser().driver.getNormalizedUsername();
		int loggedUserIdx = -1;
		for(int i = 0; i < users.size(); i++)
		{
		  if(users.get(i).driver.getNormalizedUsername().compareTo(compareUsername) == 0)
		  {
		    loggedUserIdx = i;
		    break;
		  }
		}
		if(loggedUserIdx >= 0)
		{
		  users.remove(loggedUserIdx);
		  setLoggedInUserList(users);
		}
	  }

	  /**
	   * Upserts the local employee record. It reuses the existing row found by lowercased user
	   * name or creates a new one, overwrites the profile fields from the server's info and saves
	   * it. The username is stored lowercased so later QUERY_BY_USERNAME lookups with a lowercased
	   * name find it.
	   */
	  public Employee saveAuthenticatedUser(String userName, String fullPassword, AuthenticationInfo authInfo)
	  {
	    // user authenticated, save data to database
	    Employee employee = new CodeLookupLoader(loginUser).queryItem(CodeLookupLoader.QUERY_BY_USERNAME, new String[] {userName.toLowerCase()});
	    if(employee == null)
	    {
	      employee = new Employee();
	    }

	    employee.username = userName.toLowerCase();
	    employee.passwordHash = fullPassword;

	    employee.employeeId = authInfo.getEmployeeId();
	    employee.employeeCode = authInfo.getEmployeeCode();
	    employee.name = authInfo.getEmployeeName();
	    employee.firstName = authInfo.getFirstName();
	    employee.lastName = authInfo.getLastName();
	    employee.displayName = authInfo.getEmployeeName(); // the name the screens show (switch user, duty header, DVIR)
	    employee.lastLogin = DateFormats.getCurrentTimestamp();
	    employee.homeTerminal = authInfo.getHomeTerminalName();
	    employee.address = authInfo.getHomeTerminalAddress();
	    employee.homeTerminalCity = authInfo.getHomeTerminalCity();
	    employee.homeTerminalState = authInfo.getHomeTerminalState();
	    employee.homeTerminalZipCode = authInfo.getHomeTerminalZip();
	    employee.homeTerminalAddressLine1 = authInfo.getHomeTerminalAddressLine1();
	    employee.homeTerminalAddressLine2 = authInfo.getHomeTerminalAddressLine2();
	    employee.principalPlaceAddressLine1 = authInfo.getPrincipalAddressLine1();
	    employee.principalPlaceAddressLine2 = authInfo.getPrincipalAddressLine2();
	    employee.principalPlaceCity = authInfo.getPrincipalCity();
	    employee.principalPlaceState = authInfo.getPrincipalStateAbbrev();
	    employee.principalPlaceZipCode = authInfo.getPrincipalZipCode();
	    // A missing home terminal time zone stores null rather than failing on getName.
	    employee.timeZone = authInfo.getHomeTerminalTimeZone() == null ? null : authInfo.getHomeTerminalTimeZone().getName();

	    employee.licenseNumber = authInfo.getDriverLicenseNumber();
	    employee.licenseState = authInfo.getDriverLicenseState();

	    // driver profile info
	    employee.carrierName = authInfo.getCarrierName();
	    employee.dotNumber = authInfo.getCarrierDotNumber();
	    employee.isAuthenticated = authInfo.isAuthenticated();

        employee.personalConveyanceAllowed = authInfo.getPersonalConveyanceAllowed();
        employee.yardMoveAllowed = authInfo.getYardMoveAllowed();
        employee.haulingExplosives = authInfo.getHaulingExplosives();
        employee.mobileExemptLogAllowed = authInfo.getMobileExemptLogAllowed();
        employee.eldExempt = authInfo.getEldExempt();

	    new CodeLookupLoader(loginUser).save(employee);

	    return employee;
	  }

	  /**
	   * Changes the password through the web service
	   * and stores the new password on the current user's local record.
	   * @param password the new password proposed by the user
	   * @return true if the web service call succeeded
	   */
	  public boolean updateLocalPassword(final String password)
	  {
	    // retValue becomes true only when changePassword returns without one of the three caught
	    // exceptions; any other exception propagates to the caller.
	    final RestWebServiceHelper wsHelper = new RestWebServiceHelper();
	    boolean retValue = false;
	    try
	    {
	      authInfo = wsHelper.changePassword(password);
	      retValue = true;
	    }
	    catch(final JsonSyntaxException e)
	    {
	      this.HandleException(e,SessionState.getString(R.string.authenticateuser));
	    }
	    catch (final JsonParseException e)
	    {
	      this.HandleException(e,SessionState.getString(R.string.authenticateuser));
	    }
	    catch (final IOException e)
	    {
	      this.HandleException(e,SessionState.getString(R.string.authenticateuser));
	    }

	    // The local record is updated only after the server accepted the change. If saving it
	    // throws, the error is logged and true is still returned, because the server-side change
	    // already took effect.
	    if (retValue)
	    {
	      try
	      {
	    	Employee dbdriver = getCurrentUser().driver;
	        dbdriver.passwordHash = password;
	        
	        CodeLookupLoader cdlk = new CodeLookupLoader(getCurrentUser());
	        cdlk.save(dbdriver);
	        
	        getCurrentUser().driver = dbdriver;
	      }
	      catch(final Throwable e){
	        // the password was changed on the server but could not be stored locally
	        ErrorLogger.logError("Setting new password in locally DB failed.  Password updated on DMO.", false);

	        return retValue; //the data operation on the server succeeded.
	      }

	    }

	    return retValue;
	  }

	/**
	 * Feature toggles are downloaded only when the company id is neither null nor empty and the
	 * shared preference allows it. The preference defaults to true when it was never set.
	 */
	public void checkSelectiveFeatureToggles() {
		
		final Context context = SessionState
				.appContext;
		final CompanyConfigSettings config = SessionState.getInstance().getCompanyConfig();

		if(TextUtils.isEmpty(config.getCompanyId())
				== false){
			final SharedPreferences prefs = context.getSharedPreferences(
			          SessionState.getString(R.string.sharedpreferencefile), 0
			        );
			if(prefs.getBoolean(
				          "SelectiveFeatureTogglesEnabled", true
		        )
					){
					final String companyId = config.getCompanyId();
					try {
						SelectiveFeatureToggleSync dataChecker = new SelectiveFeatureToggleSync();
						if(dataChecker.getIsWebServicesAvailable()){
							dataChecker.downloadFeatureToggles(companyId);
						}
					} catch (ProcessingException e) {
						HandleException(e);
				  }
			}
		}
	  }

	  /**
	   * Returns the authenticated employee or null. It tries the server first and otherwise falls
	   * back to the local record. The local record must be marked authenticated, and on acceptance
	   * its lastLogin is refreshed and saved.
	   */
	  public Employee authenticateUserWithFallback(String userName)
	  {
	    LogSession currentUser = this.getCurrentUser();
	    Employee employee;
	    if (this.getIsWebServicesAvailable())
	    {
	      // Cleared before the call, so info from an earlier request can never make this attempt
	      // look authenticated.
	      this.authInfo = null;
	      try
	      {
	        RestWebServiceHelper wsHelper = new RestWebServiceHelper();

	        this.authInfo = wsHelper.getAuthenticationInfo(userName);
	      }
	      catch (JsonSyntaxException e) {
	        this.HandleException(e, SessionState.getString(R.string.authenticateuser));
	        employee = new CodeLookupLoader(currentUser).queryItem(CodeLookupLoader.QUERY_BY_USERNAME, new String[] {userName.toLowerCase()});
	        if ((employee != null) && 
	             (employee.passwordHash.compareTo(userName) == 0) && (employee.isAuthenticated)) {
	          employee.lastLogin = DateFormats.getCurrentTimestamp();
	          new CodeLookupLoader(currentUser).save(employee);
	        }
	      }
	      catch (JsonParseException e)
	      {
	        this.HandleException(e, SessionState.getString(R.string.authenticateuser));
	        employee = new CodeLookupLoader(currentUser).queryItem(CodeLookupLoader.QUERY_BY_USERNAME, new String[] {userName.toLowerCase()});
	        if ((employee != null) && 
	             (employee.passwordHash.compareTo(userName) == 0) && (employee.isAuthenticated)) {
	          employee.lastLogin = DateFormats.getCurrentTimestamp();
	          new CodeLookupLoader(currentUser).save(employee);
	        }
	      }
	      catch (IOException e) {
	        this.HandleException(e, SessionState.getString(R.string.authenticateuser));
	        employee = new CodeLookupLoader(currentUser).queryItem(CodeLookupLoader.QUERY_BY_USERNAME, new String[] {userName.toLowerCase()});
	        if ((employee != null) && 
	             (employee.passwordHash.compareTo(userName) == 0) && (employee.isAuthenticated)) {
	          employee.lastLogin = DateFormats.getCurrentTimestamp();
	          new CodeLookupLoader(currentUser).save(employee);
	        }
	      }

	      // When the server confirms the user, the profile is rewritten through
	      // saveAuthenticatedUser, which keeps the existing record's password value when there is
	      // one.
	      if (this.authInfo != null && this.authInfo.isAuthenticated())
	      {
	        employee = new CodeLookupLoader(currentUser).queryItem(CodeLookupLoader.QUERY_BY_USERNAME, new String[] {userName.toLowerCase()});
	        employee = this.saveAuthenticatedUser(userName, employee != null ? employee.passwordHash : userName, this.authInfo);
	      }
	      else
	      {
	        employee = new CodeLookupLoader(currentUser).queryItem(CodeLookupLoader.QUERY_BY_USERNAME, new String[] {userName.toLowerCase()});
	        if (employee != null)
	        {
	          if ((employee.passwordHash.compareTo(userName) != 0) || (!employee.isAuthenticated))
	          {
	            employee = null;
	          }
	          else
	          {
	            employee.lastLogin = DateFormats.getCurrentTimestamp();
	            new CodeLookupLoader(currentUser).save(employee);
	          }
	        }
	      }
	    }
	    else
	    {
	      // Without web services, only the local record decides the result.
	      employee = new CodeLookupLoader(currentUser).queryItem(CodeLookupLoader.QUERY_BY_USERNAME, new String[] {userName.toLowerCase()});
	      if (employee != null)
	      {
	        if ((employee.passwordHash.compareTo(userName) != 0) || (!employee.isAuthenticated))
	        {
	          employee = null;
	        }
	        else
	        {
	          employee.lastLogin = DateFormats.getCurrentTimestamp();
	          new CodeLookupLoader(currentUser).save(employee);
	        }
	      }
	    }
	
	    return employee;
	  }

	  /**
	   * Activates with the given id and replaces the company config in SessionState. It saves that
	   * config and deletes every other company row, so the table holds only this company. All
	   * failures go to HandleExceptionAndThrow, with title and message chosen from the kind of
	   * error.
	   */
	  public void downloadCompanySettings(String fleetFpId)
	  {
	    if (!SessionState.getInstance().getAppSettings().hasSettings())
	    {
	      // the application settings are not usable
	      this.HandleExceptionAndThrow(
	          new ProcessingException(), 
	          SessionState.getString(R.string.downloadcompanyconfigsettings),
	          SessionState.getString(R.string.exception_applicationunavailable),
	          SessionState.getString(R.string.exception_appsettingsfailure)
	          );
	    }

	    // call the webservice to download company configuration settings
	    try
	    {
	      final RestWebServiceHelper wsHelper = new RestWebServiceHelper();
	      CompanyConfigSettings companyConfig = wsHelper.activate(fleetFpId);
	      SessionState.getInstance().companyConfig = companyConfig;

	      // save the company configs to the company db table in the database
	      final CompanyConfigSettingsDao dao = new CompanyConfigSettingsDao();
	      // Saved before the delete, so the current company's row is kept when other rows are
	      // removed.
	      dao.save(companyConfig);
	      
	      // delete any companies from the table that are not this company
	      dao.execute("delete from Company where CompanyId <> ?", new String[] { companyConfig.getCompanyId() });
	    }
	    catch (final JsonSyntaxException e)
	    {
	      this.HandleExceptionAndThrow(
	          e,
	          SessionState.getString(R.string.downloadcompanyconfigsettings),
	          SessionState.getString(R.string.exception_webservicecommerror),
	          SessionState.getString(R.string.exception_serviceunavailable)
	          );
	    }
	    catch (final JsonParseException e)
	    {
	      this.HandleExceptionAndThrow(
	          e,
	          SessionState.getString(R.string.downloadcompanyconfigsettings),
	          SessionState.getString(R.string.exception_webservicecommerror),
	          SessionState.getString(R.string.exception_serviceunavailable)
	          );
	    }
	    catch (Exception e)
	    {
			// A message containing the invalid-activation text gets the invalid fleet id title and
			// message; any other message, or no message at all, gets the service-unavailable pair.
			if (e.getMessage() != null) {
				if (e.getMessage().contains("Activation code is not valid.")) {
					this.HandleExceptionAndThrow(
							e,
							SessionState.getString(R.string.downloadcompanyconfigsettings),
							SessionState.getString(R.string.invalid_fleet_id_title),
							SessionState.getString(R.string.invalid_fleet_id_message)
					);

				} else {
					this.HandleExceptionAndThrow(
							e,
							SessionState.getString(R.string.downloadcompanyconfigsettings),
							SessionState.getString(R.string.exception_webservicecommerror),
							SessionState.getString(R.string.exception_serviceunavailable)
					);

				}
			} else {

				this.HandleExceptionAndThrow(
						e,
						SessionState.getString(R.string.downloadcompanyconfigsettings),
						SessionState.getString(R.string.exception_webservicecommerror),
						SessionState.getString(R.string.exception_serviceunavailable)
				);

			}
		}
	  }
	  
	  /**
	   * Same flow as downloadCompanySettings, but it fetches with getCompanyConfig and also checks
	   * network availability first. logIn calls it with the current company id.
	   */
	  public void downloadCompanySettingsOnline(String fleetFpId)
	  {
	    if (!SessionState.getInstance().getAppSettings().hasSettings())
	    {
	      // the application settings are not usable
	      this.HandleExceptionAndThrow(
	          new ProcessingException(), 
	          SessionState.getString(R.string.downloadcompanyconfigsettings),
	          SessionState.getString(R.string.exception_applicationunavailable),
	          SessionState.getString(R.string.exception_appsettingsfailure)
	          );
	    }

	    if (!this.getIsNetworkAvailable())
	    {
	    	this.HandleExceptionAndThrow(
	    			new ProcessingException(),
	    			SessionState.getString(R.string.downloadcompanyconfigsettings),
	    			SessionState.getString(R.string.exception_networkunavailable),
	    			SessionState.getString(R.string.exception_network_unavailable_message)
	    			);
	    }

	    // call the webservice to download company configuration settings
	    try
	    {
	      final RestWebServiceHelper wsHelper = new RestWebServiceHelper();
	      CompanyConfigSettings companyConfig = wsHelper.getCompanyConfig(fleetFpId);
	      SessionState.getInstance().companyConfig = companyConfig;

	      // save the company configs to the company db table in the database
	      final CompanyConfigSettingsDao dao = new CompanyConfigSettingsDao();
	      dao.save(companyConfig);
	      
	      // delete any companies from the table that are not this company
	      dao.execute("delete from Company where CompanyId <> ?", new String[] { companyConfig.getCompanyId() });
	    }
	    catch (final JsonSyntaxException e)
	    {
	      this.HandleExceptionAndThrow(
	          e,
	          SessionState.getString(R.string.downloadcompanyconfigsettings),
	          SessionState.getString(R.string.exception_webservicecommerror),
	          SessionState.getString(R.string.exception_serviceunavailable)
	          );
	    }
	    catch (final JsonParseException e)
	    {
	      this.HandleExceptionAndThrow(
	          e,
	          SessionState.getString(R.string.downloadcompanyconfigsettings),
	          SessionState.getString(R.string.exception_webservicecommerror),
	          SessionState.getString(R.string.exception_serviceunavailable)
	          );
	    }
	    catch (Exception e)
	    {
			if (e.getMessage() != null) {
				if (e.getMessage().contains("Activation code is not valid.")) {
					this.HandleExceptionAndThrow(
							e,
							SessionState.getString(R.string.downloadcompanyconfigsettings),
							SessionState.getString(R.string.invalid_fleet_id_title),
							SessionState.getString(R.string.invalid_fleet_id_message)
					);

				} else {
					this.HandleExceptionAndThrow(
							e,
							SessionState.getString(R.string.downloadcompanyconfigsettings),
							SessionState.getString(R.string.exception_webservicecommerror),
							SessionState.getString(R.string.exception_serviceunavailable)
					);

				}
			} else {

				this.HandleExceptionAndThrow(
						e,
						SessionState.getString(R.string.downloadcompanyconfigsettings),
						SessionState.getString(R.string.exception_webservicecommerror),
						SessionState.getString(R.string.exception_serviceunavailable)
				);

			}
		}
	  }

	/**
	 * @return true if authentication info is loaded and marked active
	 */
	public boolean isAuthenticationActive() {
		// The field is copied to a local once, so the null check and isActive use the same
		// reference.
		AuthenticationInfo info = authInfo;
		return info != null && info.isActive();
	}
}
