/*
 * Shows a password prompt whose title, label and comment come from intent extras, with OK and
 * Cancel buttons and the soft keyboard raised on the password field. onCreate binds the layout and
 * starts a LoadDataTask with the saved state, and the controller is a LoginController.
 */
package com.milafen.kmb;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.controller.utility.ViewUtils;
import com.milafen.kmbui.R;

import app.eld.mandate.LoginController;
import viewholders.OkCancelViews;
import viewholders.PasswordBinding;

public class Password extends BaseActivity {

	public static final int DEFAULT_INT;
	static
	{
		DEFAULT_INT = 0;
	}

	public PasswordBinding binding;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.password, null, false);

		int i = R.id.button_row;
		View button_row;
		// Views are checked in order with i tracking the last id, so the exception names the first
		// one missing.
		if ((button_row = ViewUtils.findChildViewById(i, view)) != null) {
			OkCancelViews buttonrowViews = OkCancelViews.bind(button_row);
			i = R.id.lblTitle;
			TextView lblTitle;
			if ((lblTitle = (TextView) ViewUtils.findChildViewById(i, view)) != null) {
				i = R.id.lblcomment;
				TextView lblcomment;
				if ((lblcomment = (TextView) ViewUtils.findChildViewById(i, view)) != null) {
					i = R.id.lblpassword;
					TextView lblpassword;
					if ((lblpassword = (TextView) ViewUtils.findChildViewById(i, view)) != null) {
						i = R.id.txtpassword;
						EditText txtpassword;
						if ((txtpassword = (EditText) ViewUtils.findChildViewById(i, view)) != null) {
							ConstraintLayout constraintLayout;
							constraintLayout = (ConstraintLayout) view;
							binding = new PasswordBinding(constraintLayout,
									buttonrowViews, lblTitle, lblcomment,
									lblpassword, txtpassword);

							setContentView(constraintLayout);
							taskHolder.loadDataTask = new LoadDataTask(this, savedInstanceState);
							taskHolder.loadDataTask.execute(new Void[0]);
							return;
						}
					}
				}
			}
		}
		throw new NullPointerException("Missing required view with ID: "
				.concat(view.getResources().getResourceName(i)));
	}

	@Override
	public final void initController()
	{
		controller = new LoginController();
	}

	public void showSoftKeyboard(final View view) {
	    // The keyboard is only requested when the view actually took focus.
	    if (view.requestFocus()) {
	      final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	      imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	    }
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	@Override
	public final void initContent(Bundle savedInstanceState)
	{
		prepareContentView();
		Bundle extras = getIntent().getExtras();
		
		// Without extras the layout's own texts stay. With extras, a missing key falls back to
		// "Enter Password" for title and label and to an empty comment.
		if (extras != null && !extras.isEmpty()) {
			String title = extras.getString("Title", "Enter Password");
			binding.title.setText(title);
			title = extras.getString("PasswordLabel", "Enter Password");
			binding.passwordLabel.setText(title);
			title = extras.getString("Comment", "");
			binding.comment.setText(title);
		}
		
		binding.okCancel.okButton.setOnClickListener(new MultiActionViewClickListener(this, 2));
		binding.okCancel.cancelButton.setOnClickListener(new ViewClickHandler4(this, 1));
		showSoftKeyboard(binding.passwordInput);
	}

	public final void finishActivity(boolean onlyWhenEverythingIsResponded)
	{
		// false leaves the prompt open, and only true finishes it.
		if(onlyWhenEverythingIsResponded)
		{
			finish();
		}
	}
}
