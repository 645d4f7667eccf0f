package app.eld.mandate;

import com.milafen.kmbapi.proxydata.EldRegistrationInfo;

import app.data.dao.EldRegistrationInfoDao;
import app.logs.BaseController;

/**
 * Gives the ELD registration this app runs under and the ELD identifier that every new log
 * carries. The registrations are the ones FmcsaEldInfoSynchronizer downloads; the most recently
 * changed one is in force.
 */
public class NoteGenerator extends BaseController {

    /** Null when no registration has been downloaded yet. */
    public EldRegistrationInfo getRegistrationInfo(String countryCode) {
        return new EldRegistrationInfoDao().queryItem(EldRegistrationInfoDao.latestQuery, null);
    }

    public EldRegistrationInfo getEldRegistration(String countryCode) {
        return getRegistrationInfo(countryCode);
    }

    /** The identifier of the registration in force, or null without one. */
    public String getEldIdentifier() {
        EldRegistrationInfo info = getRegistrationInfo(null);
        return info != null ? info.getEldIdentifier() : null;
    }

    /** The ELD identifier written into a new log. */
    public String generateNote() {
        return getEldIdentifier();
    }

    public String generate() {
        return getEldIdentifier();
    }
}
