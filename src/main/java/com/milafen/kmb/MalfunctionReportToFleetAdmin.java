/*
 * Lets a driver report an ELD malfunction to the fleet administrator, optionally tied to one
 * logged event whose id arrives as the "eventId" intent extra. The fragment calls submitReport
 * with a reason, notes and a date. submitReport stores them, sets saveRequested and starts a
 * SaveTask. saveData then builds an EldMalfunctionRegistry entry from those fields and from the
 * referenced event, and saves it through EldMalfunctionRegistryDao. onTaskFinished sets result
 * code 100 only for a saved, requested report, and always closes the screen.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;

import callbacks.MalfunctionReportActions;
import callbacks.MalfunctionReportMethods;
import com.milafen.kmb.fragments.MalfunctionReportToFleetAdminFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoginValidator;
import com.milafen.kmb.share.SaveTask;
import com.milafen.kmbapi.proxydata.EldMalfunctionRegistry;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;
import app.eld.mandate.AppContext;
import app.eld.mandate.EldMalfunctionSubmitter;
import app.eld.mandate.EmployeeLogEldMandateController;
import app.logs.BaseController;
import app.logs.CachedProviderFactory;
import app.logs.LogSession;
import app.data.dao.EldMalfunctionRegistryDao;
import app.data.compliance.EldEventFacade;
import app.state.SessionState;

import java.util.Date;

public class MalfunctionReportToFleetAdmin extends BaseActivity implements MalfunctionReportActions, MalfunctionReportMethods {
    public String reason;
    public String eventId;
    public Date eventDate;

    public String notes;

    /**
     * Gates saveData. It stays false until submitReport runs, so a save started any other way
     * writes nothing but still returns true.
     */
    public boolean saveRequested = false;

    @Override
    public final boolean saveData() {

        // Without a submitted report there is nothing to write, and the method still returns true.
        if (this.saveRequested) {
            BaseController baseController = getController();
            LogSession currentUser = baseController.getCurrentUser();
            EldEventFacade eventFacade = EldEventFacade.getDefault();

            EldMalfunctionRegistry registry = new EldMalfunctionRegistry();
            // The reporting employee comes from the session's current user, while the DAO below is
            // built from the controller's current user.
            registry.setReportingEmployeeId(SessionState.getInstance().getCurrentUser().driver.employeeId);
            registry.setEmployeeLogEldEventId(eventId);
            registry.setNoticedDateTime(eventDate);
            // The notified date is the controller's clock in home-terminal time at the moment of
            // saving, not the noticed date the driver entered.
            registry.setMotorCarrierNotifiedDate(baseController.getCurrentClockHomeTerminalTime());
            // The reason passed to submitReport is stored in the registry's geolocation field.
            registry.setGeolocation(reason);
            registry.setDriverComments(notes);

            // copy the details of the reported event into the registry entry
            EmployeeLogEldEvent event = eventFacade.getEvent(
                    (int) SessionState.getInstance().currentLog.getPrimaryKey(), eventId);
            // The event is looked up by the current log's primary key, narrowed to int, together
            // with eventId.
            registry.setDiagnosticCode(event.getDiagnosticCode());
            registry.setEobrSerialNumber(event.getEobrSerialNumber());

            new EldMalfunctionRegistryDao(currentUser).save(registry);
        }
        return true;
    }

    //***********[ Start of inherited methods ]***********
    @Override
    public final void initController() {
        // Uses the application-wide malfunction submitter, which getController casts back to
        // EldMalfunctionSubmitter.
        controller = ((AppContext) AppContext.getInstance()).getMalfunctionSubmitter();
    }

    //-----------------------------------------------------

    @Override
    public final void onTaskFinished(boolean pSavedReport) {
        // Result 100 is set only when the task reports a saved report and a submit was requested;
        // in every case the activity finishes.
        if (pSavedReport && saveRequested) {
            setResult(100);
        }
        finish();
    }

    //-----------------------------------------------------

    @Override
    public final boolean processIntent() {
        Intent intent = getIntent();
        Resources res = getResources();
        AppContext ctxApp = (AppContext) AppContext.getInstance();
        // The current session from the log service provider is cast to
        // EmployeeLogEldMandateController and passed, with the login controller, to
        // LoginValidator, whose verdict is returned.
        EmployeeLogEldMandateController controller = (EmployeeLogEldMandateController) ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession();

        LoginValidator loginValidator = new LoginValidator(intent, res, ctxApp.loginController, controller);
        return loginValidator.validate();
    }

    @Override
    public final void submitReport(String reason, String notes, Date eventDate) {
        // Set before the task starts so that saveData sees both the request and the form values.
        this.saveRequested = true;
        this.eventDate = eventDate;
        this.reason = reason;
        this.notes = notes;

        taskHolder.saveTask = new SaveTask(this, getString(R.string.msgsaving));
        taskHolder.saveTask.execute(new Void[0]);
    }
    //***********[ End of inherited methods ]***********

    //***********[ Start of base-activity methods ]***********
    @Override
    public final void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);

        setContentView(R.layout.malfunctionreporttofleetadmin);
        loadContentFragment(new MalfunctionReportToFleetAdminFrag(), false);

        // Each check guards against null: a launch without extras, or without the key, leaves
        // eventId null.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("eventId")) {
            eventId = getIntent().getExtras().getString("eventId");
        }

        loadControls();
    }

    //-----------------------------------------------------

    @Override
    public final boolean onOptionsItemSelected(MenuItem pItem) {
        handleMenuItemSelected(pItem, getController());
        int itemId = pItem.getItemId();
        // Item id 0 closes the screen. Every item still reaches the base handler, and the method
        // always returns true.
        if (itemId == 0) {
            finish();
        }

        super.onOptionsItemSelected(pItem);

        return true;
    }

    //-----------------------------------------------------

    @Override
    public final String getActionItems() {
        return this.getString(R.string.rptdailyhours_actionitems);
    }

    @Override
    public final void initContent(Bundle pSavedInstanceState) {
        loadControls();
    }

    @Override
    public final void findContentFragment() {
        super.findContentFragment();

        MalfunctionReportToFleetAdminFrag fragment =
                (MalfunctionReportToFleetAdminFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    @Override
    public final void onDialogResult(int pResult) {
        // A dialog result of 0 closes the screen; any other result keeps it open.
        if (pResult == 0) {
            finish();
        }
    }

    @Override
    public final EldMalfunctionSubmitter getController() {
        return (EldMalfunctionSubmitter) super.getController();
    }
    //***********[ End of base-activity methods ]***********

    /** A report opened for a given event (eventId) is not about the log's last location. */
    @Override
    public final boolean shouldPrefillLocation() {
        return eventId == null;
    }
}
