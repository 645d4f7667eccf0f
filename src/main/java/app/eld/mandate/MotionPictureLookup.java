package app.eld.mandate;

import com.google.gson.JsonParseException;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.MotionPictureAuthority;
import com.milafen.kmbapi.proxydata.MotionPictureProduction;

import app.logs.BaseController;
import app.logs.ProcessingException;
import app.state.SessionState;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Downloads the company's motion-picture DOT authorities (primary data) and the productions that
 * work under them (secondary data), and looks them up by id. The lists have no table: they are
 * held for the app's run, and a download replaces the held list only when it succeeds.
 */
public final class MotionPictureLookup extends BaseController {

    private static ArrayList<MotionPictureAuthority> authorities = new ArrayList<>();
    private static ArrayList<MotionPictureProduction> productions = new ArrayList<>();

    /** Authorities first: each production names its authority. */
    public final void downloadPrimaryData() throws ProcessingException {
        try {
            ArrayList<MotionPictureAuthority> downloaded = new RestWebServiceHelper().downloadMotionPictureAuthorities();
            authorities = downloaded;
        } catch (JsonParseException | IOException e) {
            HandleExceptionAndThrow(e, SessionState.getString(R.string.downloadmotionpictureauthorities),
                    SessionState.getString(R.string.exception_webservicecommerror),
                    SessionState.getString(R.string.exception_serviceunavailable));
        }
    }

    public final void downloadSecondaryData() throws ProcessingException {
        try {
            productions = new RestWebServiceHelper().downloadMotionPictureProductions();
        } catch (JsonParseException | IOException e) {
            HandleExceptionAndThrow(e, SessionState.getString(R.string.downloadmotionpictureproductions),
                    SessionState.getString(R.string.exception_webservicecommerror),
                    SessionState.getString(R.string.exception_serviceunavailable));
        }
    }

    /** The active productions, in the server's order. */
    public final ArrayList<MotionPictureProduction> getProductions() {
        ArrayList<MotionPictureProduction> result = new ArrayList<>();
        for (MotionPictureProduction production : productions) {
            if (production.isActive()) {
                result.add(production);
            }
        }
        return result;
    }

    public final ArrayList<MotionPictureProduction> getMotionPictureProductions() {
        return getProductions();
    }

    /** Null for a null or unknown id. */
    public final MotionPictureAuthority getAuthority(String authorityId) {
        if (authorityId == null) {
            return null;
        }
        for (MotionPictureAuthority authority : authorities) {
            if (authorityId.equalsIgnoreCase(authority.getMotionPictureAuthorityId())) {
                return authority;
            }
        }
        return null;
    }

    /** Null for a null or unknown id; inactive productions are found too (old logs name them). */
    public final MotionPictureProduction getProduction(String productionId) {
        if (productionId == null) {
            return null;
        }
        for (MotionPictureProduction production : productions) {
            if (productionId.equalsIgnoreCase(production.getMotionPictureProductionId())) {
                return production;
            }
        }
        return null;
    }
}
