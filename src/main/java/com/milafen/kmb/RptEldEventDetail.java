/*
 * Shows the detail of one event, picked by the primaryKey and eventType extras of the starting
 * intent. The event type chooses between a Canadian detail fragment and the general one. The same
 * flag later tells findContentFragment which field to fill and loadData which arguments to hand
 * that fragment.
 */
package com.milafen.kmb;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import events.EventType;

import com.milafen.kmb.fragments.RptCanadianEventDetailFrag;
import com.milafen.kmb.fragments.RptEldEventDetailFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;

public class RptEldEventDetail extends BaseActivity {
	
	public RptEldEventDetailFrag eldDetailFrag;
	public RptCanadianEventDetailFrag canadianDetailFrag;
	
	public Integer primaryKey = 0;
	public Integer eventType = 0;
	public Boolean isCanadianEvent = false;

	@Override
    public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Missing extras fall back to 0.
        primaryKey = getIntent().getIntExtra("primaryKey", 0);
        eventType = getIntent().getIntExtra("eventType", 0);

		// Only the four Canadian types listed use the Canadian fragment; every other code, 0
		// included, takes the general one.
		isCanadianEvent = eventType == EventType.CanadianDeferral.code ||
				eventType == EventType.CanadianCycleChange.code ||
				eventType == EventType.CanadianOperatingZone.code ||
				eventType == EventType.CanadianAdditionalHours.code;

		setContentView(R.layout.rpteldeventdetail);

		if (isCanadianEvent) {
			loadContentFragment(new RptCanadianEventDetailFrag(), false);
		} else {
			loadContentFragment(new RptEldEventDetailFrag(), false);
		}

        loadControls();
	}

    @Override
    public final void onActionItemSelected(int id) {
        switch (id) {
            // Action 0 closes the screen; other ids do nothing.
            case 0:
                finish();
        }
    }

    @Override
    public final void initController() { }  

    @Override
    public final void refresh() {

        loadControls();
    }

    @Override
    public final void findContentFragment() {
        super.findContentFragment();

        Fragment theFrag = getSupportFragmentManager().findFragmentById(R.id.content_fragment);

		// The cast follows the same flag that chose the fragment in onCreate, so the flag must be
		// set before this runs.
		if (isCanadianEvent) {
			canadianDetailFrag = (RptCanadianEventDetailFrag) theFrag;
		} else {
			eldDetailFrag = (RptEldEventDetailFrag) theFrag;
		}

        loadData();
    }
    
    /**
     * Pass arguments to each fragment
     */
    @Override
    public final void loadData() {
		// The Canadian fragment gets the key and the type code; the general fragment gets only the
		// key, as its event id.
		if (isCanadianEvent) {
			canadianDetailFrag.eventKey = primaryKey;
			canadianDetailFrag.eventTypeCode = eventType;
		} else {
			eldDetailFrag.eventId = primaryKey;
		}
    }
    
    
    @Override
    public final String getActionItems() {
    	return getString(R.string.rptdailyhours_actionitems);
    }
}
