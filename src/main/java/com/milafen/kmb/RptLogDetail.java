package com.milafen.kmb;

import android.os.Bundle;

import com.milafen.kmb.fragments.RptLogDetailFailuresTabFrag;
import com.milafen.kmb.fragments.RptLogDetailTeamDriverTabFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;

/**
 * The log detail report of the current log: its team drivers or its ELD failures, one tab at a
 * time, picked from the action items (the last one closes the screen).
 */
public class RptLogDetail extends BaseActivity {
    public int currentTab;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baselayout);
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt(getString(R.string.state_current_fragment), 0);
        }
        initializeControls();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(getString(R.string.state_current_fragment), currentTab);
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        showTab(currentTab);
    }

    public final void showTab(int tab) {
        currentTab = tab;
        loadContentFragment(tab == 1 ? new RptLogDetailFailuresTabFrag() : new RptLogDetailTeamDriverTabFrag(), false);
    }

    @Override
    public final String getActionItems() {
        return getString(R.string.rptlogdetail_actionitems);
    }

    @Override
    public final void onActionItemSelected(int itemId) {
        if (itemId == 0 || itemId == 1) {
            showTab(itemId);
        } else {
            finish();
        }
    }
}
