package rules;

import app.rules.CodedValue;

/** How the app talks to the ELD (company setting). */
public final class EobrCommunicationMode extends CodedValue {
    public EobrCommunicationMode(int code) {
        super(code);
    }
}
