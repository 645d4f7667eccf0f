/*
 * Controller subclass exposing a RestWebServiceHelper, created with each holder, as a public
 * field.
 */
package app.eld.mandate;

import app.logs.BaseController;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;

public final class InspectionUtilityHolder extends BaseController {
    public final RestWebServiceHelper utility = new RestWebServiceHelper();
}
