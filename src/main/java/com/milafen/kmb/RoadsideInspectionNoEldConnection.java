package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.milafen.kmb.fragments.RoadsideInspectionNoEldConnectionFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;

import controllers.RoadsideInspectionNoEldConnectionActions;

/**
 * Roadside inspection while the ELD is not connected (RodsEntryBase opens it). Hosts
 * RoadsideInspectionNoEldConnectionFrag; the driver's choice of how to go on is kept and the roadside
 * inspection screen opens with it.
 */
public class RoadsideInspectionNoEldConnection extends BaseActivity implements RoadsideInspectionNoEldConnectionActions {

    public int rsiEldOfflineChoice = R.id.radio_rsiNoEld;

    @Override
    public final void onActionItemSelected(int itemId) {
        if (itemId == 0 || itemId == android.R.id.home) {
            finish();
            this.launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    @Override
    public final void initController() {
        //no model needed for this activity.
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rptdotauthority);

        if (savedInstanceState == null) {
            replaceFragment(new RoadsideInspectionNoEldConnectionFrag(), R.id.content_fragment);
        }

        homeEnabled = true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        onActionItemSelected(item.getItemId());
        return true;
    }

    @Override
    public final void setRsiEldOfflineChoice(int choiceId) {
        rsiEldOfflineChoice = choiceId;
        Intent intent = new Intent(this, RoadsideInspection.class);
        intent.putExtra("rsiEldOfflineChoice", choiceId);
        startActivity(intent);
        finish();
    }
}
