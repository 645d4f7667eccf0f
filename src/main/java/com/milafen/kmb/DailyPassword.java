/*
 * Shows a password entry screen and, on submit, checks the entry against an eight-character code
 * built from today's date as given by DeviceTimeKeeper. A match opens Admin and finishes this
 * activity; anything else shows an error dialog. onCreate loads DailyPasswordFrag,
 * findContentFragment stores the reference that checkPassword reads, so that lookup must have run
 * before a check.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import com.milafen.kmb.fragments.DailyPasswordFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbui.R;

import java.text.SimpleDateFormat;

import app.eld.mandate.EobrController;
import listeners.ActivityListener;
import listeners.DailyPasswordCallbacks;
import logging.Logger;
import app.timesync.DeviceTimeKeeper;

public class DailyPassword extends BaseActivity implements DailyPasswordCallbacks, ActivityListener {

    public DailyPasswordFrag dailyPasswordFrag;

    @Override
    public final void initController() {
        controller = new EobrController();
    }

    @Override
    public final void checkPassword() {
        DailyPasswordFrag frag = dailyPasswordFrag;
        // The text view is looked up lazily from the fragment's view, which must already exist at
        // this point.
        if (frag.passwordTextView == null) {
            frag.passwordTextView = (TextView) frag.getView().findViewById(R.id.tvDailyPassword);
        }
        String enteredPassword = frag.passwordTextView.getText().toString();
        boolean isPasswordCorrect = false;
        // An empty entry is rejected without computing the code.
        if (enteredPassword != null && enteredPassword.length() > 0) {
            isPasswordCorrect = true;

            // The daily password is derived from the digits of today's date (MM-dd-yyyy)
            String today = new SimpleDateFormat("MM-dd-yyyy").format(((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentDate());
            // Stays null if any parse throws, and the check below then treats that as a mismatch.
            String todaysPassword = null;
            try {
                int[] digits = new int[8];
                digits[0] = Integer.parseInt(today.substring(0, 1));
                digits[1] = Integer.parseInt(today.substring(1, 2));
                digits[2] = Integer.parseInt(today.substring(3, 4));
                int lastDayDigit = Integer.parseInt(today.substring(4, 5));
                digits[3] = lastDayDigit;
                digits[4] = Integer.parseInt(today.substring(6, 7));
                digits[5] = Integer.parseInt(today.substring(7, 8));
                digits[6] = Integer.parseInt(today.substring(8, 9));
                digits[7] = Integer.parseInt(today.substring(9, 10));
                // The seed is the last day digit (5 when it is 0) plus the first day digit and
                // both month digits. Only its last decimal digit becomes the starting multiplier,
                // so a seed of 12 gives 2.
                int seed = (lastDayDigit != 0 ? lastDayDigit : 5) + digits[2] + digits[1] + digits[0];
                int seedLength = String.valueOf(seed).length();
                int multiplier = Integer.parseInt(String.valueOf(seed).substring(seedLength - 1, seedLength));
                for (int index = 0; index <= 7; index++) {
                    // Each digit becomes 9 minus itself, with 0 turned into 9, so it lies in 1..9.
                    if ((digits[index] = 9 - digits[index]) == 0) {
                        digits[index] = 9;
                    }
                    int digit = digits[index];
                    // This equals digit*(multiplier+1), at most 90. For digit 7 and multiplier 4
                    // it is 35, which takes the 27..47 branch: 35-26+64 = 73, 'I'.
                    int value = digit * multiplier + digit;
                    digits[index] = value;
                    // Map the value into the printable digit / upper-case letter range
                    if (value < 27) {
                        value += 64;
                        digits[index] = value;
                    } else if (value < 48) {
                        value -= 26;
                        digits[index] = value + 64;
                    } else if (value >= 58 && value < 65) {
                        value += 10;
                        digits[index] = value;
                    }
                    // The multiplier rises for each character and wraps from 10 back to 1, so 0
                    // can only be used for the first character.
                    if (++multiplier > 9) {
                        multiplier = 1;
                    }
                }
                StringBuilder builder = new StringBuilder();
                for (int index = 0; index <= 7; index++) {
                    builder.append((char) digits[index]);
                }
                todaysPassword = builder.toString();
                Logger.logInfo("Daily Password", "Daily password generated");
            } catch (Exception e) {
                app.eld.mandate.ExceptionReport.log(e, new StringBuilder(), ": ", e, "UnhandledCatch");
            }

            // Only an exact, case-sensitive match counts.
            if (todaysPassword == null
                    || todaysPassword.length() == 0
                    || enteredPassword.compareTo(todaysPassword) != 0) {
                isPasswordCorrect = false;
            }
        }

        if (isPasswordCorrect) {
            launchActivity(Admin.class);
            // Finishing means Back from Admin does not return to this screen.
            finish();
        } else {
            showMessageDialog(this, "Admin password is incorrect");
        }
    }

    @Override
    public final void onCreate(Bundle inSavedInstanceState) {
        super.onCreate(inSavedInstanceState);

        this.setContentView(R.layout.baselayout);
        this.loadContentFragment(new DailyPasswordFrag(), false);

        new LoadDataTask(this).execute();
    }

    @Override
    public final void findContentFragment() {
        super.findContentFragment();
        dailyPasswordFrag = (DailyPasswordFrag)getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    @Override
    public final void openRodsEntry() {
        // FLAG_ACTIVITY_CLEAR_TOP is the standard flag that reuses an existing RodsEntry in the
        // task and removes the activities above it.
        int flg = Intent.FLAG_ACTIVITY_CLEAR_TOP;
        launchActivity(RodsEntry.class, flg);
    }

    /**
     * Returns true without adding any items, so the menu is empty.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

}
