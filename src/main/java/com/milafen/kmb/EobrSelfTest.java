/*
 * Runs a self-test on the connected ELD device and shows the outcome in one label. onCreate loads
 * an EobrSelfTestFrag. findContentFragment later looks the fragment up and restores any label text
 * saved across recreation under the "result" key. startSelfTest and showSelfTestResult both cast
 * the base controller to the EobrConfigController created in initController and use its eobr
 * reader. They turn success, failure, a missing reader or an exception into one of several label
 * strings. Menu item 0 and action button 0 both return to RodsEntry with the activities above it
 * cleared.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.MenuItem;

import callbacks.EobrSelfTestActions;
import app.eld.mandate.EobrConfigController;
import app.eld.EobrReader;
import app.state.SessionState;
import com.milafen.kmb.fragments.EobrSelfTestFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;

public class EobrSelfTest extends BaseActivity implements
		EobrSelfTestActions {
	
	/**
	 * Label text carried over from a previous instance. It is null on first launch and is applied
	 * to the fragment in findContentFragment.
	 */
	public String savedResult = null;
	public EobrSelfTestFrag selfTestFrag;
	
	
	/**
	 * Called when the Activity is created
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restore our saved instance data if we have any
		if (savedInstanceState != null) {
			this.savedResult = savedInstanceState.getString("result");
		}
		
		setContentView(R.layout.baselayout);

		EobrSelfTestFrag frag = new EobrSelfTestFrag();
		loadContentFragment(frag, false);

		this.initializeControls();

	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milafen.kmb.share.BaseActivity#onOptionsItemSelected(android
	 * .view.MenuItem)
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		handleMenuItemSelected(item, getBaseController());
		
		// Deal with navigation
		switch (item.getItemId()) {
		case 0:
			launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
			break;
		}

		super.onOptionsItemSelected(item);
		// Always reports the item as handled, after the base class has also seen it.
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (this.selfTestFrag != null) {
			// Saves whatever message the last start or result call put in the label, so it
			// survives recreation.
			String result = this.selfTestFrag.lblResult.getText().toString();
			outState.putString("result", result);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milafen.kmb.share.BaseActivity#findContentFragment()
	 */
	@Override
	public final void findContentFragment() {
		super.findContentFragment();
		this.selfTestFrag = (EobrSelfTestFrag) this.getSupportFragmentManager()
				.findFragmentById(R.id.content_fragment);
		// The restore happens here, not in onCreate, because the fragment and its label are only
		// looked up at this point.
		if (this.savedResult != null) {
			this.selfTestFrag.lblResult.setText(this.savedResult);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see callbacks.EobrSelfTestActions#startSelfTest()
	 */
	@Override
	public final void startSelfTest() {
		EobrConfigController controller = (EobrConfigController)this.getBaseController();
		boolean result;
		try {
			EobrReader reader = controller.eobr;
			// A null reader counts as a failed start, just like startSelfTest returning false.
			if (reader != null && reader.startSelfTest()) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			// Any exception from the reader is logged and shown as a start failure instead of
			// propagating.
			app.eld.mandate.ExceptionReport.log(e, new StringBuilder(), ": ", e, "UnhandledCatch");
			result = false;
		}
		if (result) {
			this.selfTestFrag.lblResult
					.setText(R.string.self_test_start_successful);
		} else {
		
			this.selfTestFrag.lblResult.setText(R.string.self_test_start_failed);
		}

	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see callbacks.EobrSelfTestActions#showSelfTestResult()
	 */
	@Override
	public final void showSelfTestResult() {
		EobrConfigController controller = (EobrConfigController)this.getBaseController();
		int returnValue = -1;
		int returnCode;
		boolean result;
		try {
			EobrReader reader = controller.eobr;
			if (reader != null) {
				BaseBundle testResults = reader.getSelfTestResults();
				// Both result keys come from string resources. rc is the device return code, and
				// returnvalue is only read when rc is 0.
				returnCode = testResults.getInt(SessionState.getString(com.milafen.kmbapi.R.string.rc));
				if (returnCode == 0) {
					returnValue = testResults.getInt(SessionState.getString(com.milafen.kmbapi.R.string.returnvalue));
					if (returnValue == 0) {
						result = true;
					} else {
						result = false;
					}
				} else {
					result = false;
				}
			} else {
				// No device is connected
				returnCode = 10;
				result = false;
			}
		} catch (Exception e) {
			app.eld.mandate.ExceptionReport.log(e, new StringBuilder(), ": ", e, "UnhandledCatch");
			// An exception is treated like a missing device: returnCode 10 routes to the
			// not-connected message.
			returnCode = 10;
			result = false;
		}
		// Only rc 0 reaches the pass/fail texts. For example, rc 0 with returnvalue 3 shows the
		// failed text formatted with 3. Any nonzero rc, such as the 10 set above, shows the
		// not-connected message.
		if (returnCode == 0) {
			if (result) {
				this.selfTestFrag.lblResult
						.setText(R.string.self_test_result_successful);
			} else {
				this.selfTestFrag.lblResult.setText(getString(R.string.self_test_result_failed, Integer.valueOf(returnValue)));
			}
		} else {
			this.selfTestFrag.lblResult.setText(R.string.msg_elddevicenotconnected);
		}

	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milafen.kmb.share.BaseActivity#onActionItemSelected(int)
	 */
	@Override
	public final void onActionItemSelected(int whichButton) {
		if (whichButton == 0) {
			launchActivity(RodsEntry.class,
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.milafen.kmb.share.BaseActivity#getDoneButtonText()
	 */
	@Override
	public final String getDoneButtonText() {
		return getString(R.string.btndone);
	}

	@Override
	public final void initController() {
		// Both test methods cast getBaseController() to this type, so the controller must stay an
		// EobrConfigController.
		controller = new EobrConfigController();
	}

}
