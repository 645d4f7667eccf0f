/*
 * A coded value for the data profile. setCode stores the known codes directly and hands others to
 * CodedValue.setCode. getDescription looks up one string resource per code through SessionState,
 * and getArrayId points at the dataprofile array. LogSession reads the code: 5 and 15 count as
 * minimal profiles, and 100 and 110 as full.
 */
package app.rules;

import com.milafen.kmbapi.R;

import app.state.SessionState;

public final class DataProfile extends CodedValue {

    public static final int PROFILE_ARRAY = R.array.dataprofile_array;

    public DataProfile(int value) {
        super(value);
    }

    @Override
    public final int getArrayId() {
        return PROFILE_ARRAY;
    }

    @Override
    public final void setCode(int value) {
        // The accepted codes are sparse, so a value such as 2 is not stored here and goes to the
        // superclass instead.
        if (value == 0 || value == 1 || value == 5 || value == 10 || value == 15 || value == 20 || value == 100 || value == 110) {
            this.value = this.code = value;
        } else {
            super.setCode(value);
        }
    }

    @Override
    public final String getDescription() {
        // Code 0 and any unknown code fall through to this empty string.
        String result = "";
        switch (this.code) {
        case 0:
            break;

        case 1:
            result = SessionState.getString(R.string.dataprofile_minimumhos);
            break;

        case 5:
            result = SessionState.getString(R.string.dataprofile_minimumhoswithgps);
            break;

        case 10:
            result = SessionState.getString(R.string.dataprofile_minimumhoswithfueltax);
            break;

        case 15:
            result = SessionState.getString(R.string.dataprofile_minimumhoswithfueltaxandgps);
            break;

        case 20:
            result = SessionState.getString(R.string.dataprofile_hoswithfueltaxandmapping);
            break;

        case 100:
            result = SessionState.getString(R.string.dataprofile_full);
            break;

        case 110:
            result = SessionState.getString(R.string.dataprofile_fullwithgeofence);
            break;

        default:
            break;
        }
        return result;
    }
}
