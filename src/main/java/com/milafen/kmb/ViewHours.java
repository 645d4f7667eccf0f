/*
 * Shows available driving and on-duty hours in an RptAvailHoursFrag filled from a DutyCalcEngine.
 * onCreate sets the navigation mode and loads the fragment. findContentFragment captures the
 * fragment, sets a fresh engine and calls refresh, and onResume calls scheduleRefresh. Action
 * items navigate through ActionItemHelper, and Back is consumed while the session locks it.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.milafen.kmb.fragments.RptAvailHoursFrag;
import com.milafen.kmb.share.ActionItemHelper;
import com.milafen.kmb.share.OffDutyBaseActivity;
import com.milafen.kmbui.R;
import app.eld.mandate.DutyCalcEngine;
import app.state.SessionState;

/**
 * Activity displays information about a user's available duty time (driving
 * hours, on-duty hours)
 */
public class ViewHours extends OffDutyBaseActivity {
	public ActionItemHelper navigator;
	public RptAvailHoursFrag availHoursFrag;
	
	public int viewMode;
	
	@Override
	public void initController() {
		controller = new DutyCalcEngine();
	}
	
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		navigator = new ActionItemHelper(this);
		navigator.mode = ActionItemHelper.ViewMode.VIEWHOURS;
		// The mode value is kept so that onResume can restore currentMode each time the screen
		// comes back.
		viewMode = navigator.mode.value;
		currentMode = viewMode;
		
		sectionsVisible = true;
	
		setContentView(R.layout.default_two_section_activity_layout);
		loadContentFragment(new RptAvailHoursFrag(), false);
		
		// This calls the base initContent directly; this class's override only forwards to it.
		super.initContent(savedInstanceState);
	}
	
	@Override
	public void findContentFragment(){
		super.findContentFragment();
		
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
		availHoursFrag = (RptAvailHoursFrag)frag;
		
		controller = new DutyCalcEngine();
		// refresh needs availHoursFrag, so it runs only after the fragment has been captured
		// above.
		refresh();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		onActionItemSelected(item.getItemId());
		super.onOptionsItemSelected(item);
		return true;
	}

	@Override
	public String getActionBarTitle() {
		return ActionItemHelper.getTitleFor(null);
	}

	@Override
	public void onActionItemSelected(final int itemId) {
		if(ActionItemHelper.canNavigate()){
			Intent intent = navigator.getIntentForItem(itemId);
			if(intent != null){
				// Finishing before startActivity replaces this screen with the target instead of
				// stacking it.
				finish();
				startActivity(intent);
			}
		}
		
		getSupportFragmentManager().executePendingTransactions();
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// While the session locks the back key, Back is consumed and does nothing here.
		if(SessionState.getInstance().backKeyLocked && keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume(){
		currentMode = viewMode;
		scheduleRefresh();
		super.onResume();
	}


	@Override
	public void refresh() {
		DutyCalcEngine dutyEngine = (DutyCalcEngine)getController();
		// The fragment reads the hours straight from the engine, and the result is drawn only into
		// availHoursFrag.
		availHoursFrag.populateHours(dutyEngine);
	}
	
	@Override
	public void initContent(Bundle savedInstanceState) {
		super.initContent(savedInstanceState);
	}
	
}
