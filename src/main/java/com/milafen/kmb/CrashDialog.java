/*
 * Activity that shows crash details passed as intent extras. onCreate loads the fragment, and
 * populateFields later copies message, crash id and error time into its views and derives a short
 * reason. The screen closes through onCloseRequested or dialog option 0, and the options menu is
 * suppressed.
 */
package com.milafen.kmb;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.widget.TextView;

import callbacks.CrashFragActions;
import com.milafen.kmb.fragments.CrashDialogFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;

public class CrashDialog extends BaseActivity implements CrashFragActions {

	@Override
	public final void initController() {
	}

	@Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.baselayout);
        
        // The fragment fills its views through onCrashDialogCreated once they exist.
        this.loadContentFragment(new CrashDialogFrag(), false);
    }
    
    @Override
    public final void populateFields() {
    	// Looks up the fragment by container id, so it must be the CrashDialogFrag loaded in
    	// onCreate.
    	CrashDialogFrag f = (CrashDialogFrag) this.getSupportFragmentManager().findFragmentById(R.id.content_fragment);

    	this.setExtraText(f.messageText, R.string.extra_crashmsg);
    	this.setExtraText(f.crashIdText, R.string.extra_crashid);
    	this.setExtraText(f.errorTimeText, R.string.extra_crasherrortime);
    	
    	String crashReason = getIntent().getStringExtra(getString(R.string.extra_crashmsg));
    	// The reason is the text before the first colon. "IOException: disk full" gives
    	// "IOException", and text without a colon is kept whole. A missing extra, or one made only
    	// of colons (split drops trailing empty strings, leaving length 0), keeps the default.
    	String reason = "No reason caught";
    	if(crashReason != null){
    		String[] stringSplit = crashReason.split(":");
    		if(stringSplit.length > 0)
    			reason = stringSplit[0];
    	}
    	f.reasonText.setText(reason);
    }

	/**
	 * The extra key is the resource string; a missing or empty extra leaves the view's current
	 * text unchanged.
	 */
	public final void setExtraText(TextView view, int extraResourceId) {
    	view.setClickable(false);
    	view.setLongClickable(false);
		String extraValue = this.getIntent().getStringExtra(this.getResources().getString(extraResourceId));
		
		if(!TextUtils.isEmpty(extraValue)) {
			view.setText(extraValue);
		}
	}

    @Override
    public final void onCloseRequested() {
    	finish();
    }
    
    @Override
    public final void onDialogButton(int option) {
    	// Only option 0 closes; other options are ignored.
    	if(option == 0) {
    		onCloseRequested();
    	}
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
    	// Don't show menu when showing crashed dialog
    	return false;
    }
    
    @Override
    public final String getActionItems() {
    	return getString(R.string.systemmenu_actionitems);
    }
}
