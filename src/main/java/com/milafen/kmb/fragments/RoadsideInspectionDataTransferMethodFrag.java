/*
 * Builds the form for choosing how roadside inspection data is sent: an investigation code field,
 * an email address field, a radio group of methods, and OK, cancel and help buttons. onAttach
 * stores the host activity as RoadsideTransferMethodHost in actions4. onCreateView then keeps the
 * two text fields and the OK button in public fields, which the listeners it creates can reach
 * through this fragment. The session's copilot flag decides which controls are visible and which
 * listener the OK button gets.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.milafen.kmb.ClickDispatcher;
import com.milafen.kmb.FragmentButtonClickHandler;
import com.milafen.kmb.RadioCheckedListener;
import com.milafen.kmb.ViewActionClickListener;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmb.ActionClickListener2;
import com.milafen.kmbui.R;

import text.HostErrorText;

import app.state.SessionState;

import interfaces.RoadsideTransferMethodHost;

import app.rules.TransferMethod;

public class RoadsideInspectionDataTransferMethodFrag extends BaseFragment
{
    public RoadsideTransferMethodHost actions4;

    public EditText investigationCodeText;
    public EditText emailAddressText;
    public Button okButton;
    public TransferMethod transferHelper;

    public static final int defaultCode = 0;

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // A host that does not implement RoadsideTransferMethodHost fails here, at attach
            // time, rather than when a button is first pressed.
            this.actions4 = (RoadsideTransferMethodHost) activity;
        }
        catch (ClassCastException e)
        {
            // The cast failure is rethrown with a message that starts with the activity's line
            // from HostErrorText.
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement RoadsideInspectionDataTransferMethodActions"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
    {
        View view = inflater.inflate(R.layout.f_roadsideinspectiondatatransfermethod, container, false);
        
        investigationCodeText = (EditText) view.findViewById(R.id.output_file_investigation_code_text);
        emailAddressText = (EditText) view.findViewById(R.id.output_file_email_address);

        // setLines(3) sets the field's height to three lines of text, whatever its content.
        investigationCodeText.setLines(3);

        view.findViewById(R.id.cancel_button).setOnClickListener(new ClickDispatcher(this, 11));

        // The OK button is kept because its listener is only chosen below, once the copilot flag
        // is known.
        okButton = (Button) view.findViewById(R.id.ok_button);
        
        RadioGroup btnGroup = (RadioGroup) view.findViewById(R.id.radio_datatransfer_group);
        // The radio listener is registered before the copilot branch, so preselecting the email
        // button there also reaches this listener.
        btnGroup.setOnCheckedChangeListener(new RadioCheckedListener(this, 1));
        
        view.findViewById(R.id.helpBtn).setOnClickListener(new FragmentButtonClickHandler(this, 5));
        
        // Without copilot, the web service option is shown and the email address row is hidden,
        // and OK gets the code 8 listener. With copilot, that option is hidden and email is both
        // preselected and shown, and OK gets the code 7 listener.
        if (!SessionState.getInstance().isCopilotEnabled())
        {
            view.findViewById(R.id.transfer_output_file_web_service).setVisibility(View.VISIBLE);
            view.findViewById(R.id.output_file_email_address_title).setVisibility(View.GONE);
            view.findViewById(R.id.output_file_email_address).setVisibility(View.GONE);
            // This listener class and code differ from the copilot branch, so the two modes can
            // act differently on OK.
            this.okButton.setOnClickListener(new ActionClickListener2(this, 8));
        }
        else
        {
            // Copilot mode: hide the web service option and transfer by email
            view.findViewById(R.id.transfer_output_file_web_service).setVisibility(View.GONE);
            ((RadioButton) view.findViewById(R.id.email_output_file)).setChecked(true);
            view.findViewById(R.id.output_file_email_address_title).setVisibility(View.VISIBLE);
            view.findViewById(R.id.output_file_email_address).setVisibility(View.VISIBLE);
            this.okButton.setOnClickListener(new ViewActionClickListener(this, 7));
        }
        
        
        return view;
    }
    
    
}
