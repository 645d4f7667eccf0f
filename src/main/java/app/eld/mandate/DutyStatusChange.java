/*
 * Holds one duty status period: its start and end times, state, location and ruleset. setRuleset
 * renumbers the given ruleset's value before storing it.
 */
package app.eld.mandate;

import com.milafen.kmbapi.proxydata.Location;

import java.util.Date;

import app.rules.BusEvent;
import app.rules.RulesetType;
import app.state.SessionState;

public final class DutyStatusChange {
    public Date startTime;
    public Date endTime;
    public BusEvent state;
    public Location location;
    public RulesetType ruleset;

    /**
     * Rewrites the value on the passed RulesetType object itself, so the caller's object changes
     * too. The mapping is 1 to 55, 2 to 56, 25 to 57, 26 to 53, 27 to 58, 28 to 54 and 30 to 59;
     * any other value, e.g. 3 or an already mapped 55, is written back unchanged. Null is stored
     * as null.
     */
    public final void setRuleset(RulesetType rulesetType) {
        SessionState.getInstance().getClass();
        if(rulesetType == null) {
            rulesetType = null;
        }
        else {
            int code = rulesetType.value;
            if(code != 1) {
                switch(code) {
                    case 2: {
                        code = 56;
                        break;
                    }
                    case 25: {
                        code = 57;
                        break;
                    }
                    case 26: {
                        code = 53;
                        break;
                    }
                    case 27: {
                        code = 58;
                        break;
                    }
                    case 28: {
                        code = 54;
                        break;
                    }
                    default: {
                        if(code != 30) {
                            break;
                        }
                        code = 59;
                        break;
                    }
                }
            }
            else {
                code = 55;
            }
            rulesetType.setValue(code);
        }
        this.ruleset = rulesetType;
    }
}
