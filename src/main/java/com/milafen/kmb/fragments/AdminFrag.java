/*
 * Admin menu fragment. onAttach takes the host activity as AdminFragActions and copies it into six
 * fields. onCreateView inflates f_admin and gives each of its sixteen buttons, five switches and
 * one checkbox a listener built with this fragment. The fragment has no other methods, so what
 * each control does depends on its listener class and the host's implementation.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Switch;

import app.ui.listeners.AdminCheckListener;
import app.ui.listeners.AdminCheckedChangeListener;
import app.ui.listeners.AdminCheckedListener;
import app.ui.listeners.AdminLogCheckedListener;
import app.ui.listeners.AdminSwitchListener;
import app.ui.listeners.AdminToggleListener;
import text.HostErrorText;

import com.milafen.kmb.ActionClickListener2;
import com.milafen.kmb.ButtonClickListener;
import com.milafen.kmb.ClickDispatcher;
import com.milafen.kmb.FragmentButtonClickHandler;
import com.milafen.kmb.FragmentClickHandler;
import com.milafen.kmb.MultiActionClickListener;
import com.milafen.kmb.MultiActionViewClickListener;
import com.milafen.kmb.NavigationClickListener2;
import com.milafen.kmb.ViewActionClickListener;
import com.milafen.kmb.ViewClickHandler;
import com.milafen.kmb.ViewClickHandler2;
import com.milafen.kmb.ViewClickHandler3;
import com.milafen.kmb.ViewClickHandler4;
import com.milafen.kmb.ViewClickListener;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

/**
 * The admin menu. Every button and switch hands its event to the host activity; the click
 * listeners reach the host through several field names, which all hold the same host.
 */
public class AdminFrag extends BaseFragment {

    /** What the host activity does for the admin menu. */
    public interface AdminFragActions {
        /**
         * The host must implement all twenty-two methods: sixteen take no argument, and six take a
         * checked state, one of them also a View.
         */
        void handleLogSubmissionClick();
        void handleResetEldClick();
        void handleConsoleDumpClick();
        void onSubmitClick();
        void onSelectFilesClick();
        void onAdminOption();
        void onAdminButtonClick();
        void onActionSelected();
        void onActionButtonClick();
        void onAdminAction();
        void onSettingSelected();
        void onOptionSelected();
        void handleOkClick();
        void handleCancelClick();
        void handleDoneClick();
        void showNextScreen();
        void setOptionA(boolean checked);
        void setOptionB(boolean checked);
        void setOptionC(boolean checked);
        void setOptionD(boolean checked);
        void setOptionChecked(boolean checked, View optionView);
        void onAutoGatherToggled(boolean checked);
    }

    /**
     * Set only in onAttach; before it they are null.
     */
    public AdminFragActions actions;
    public AdminFragActions adminActions;
    public AdminFragActions actionsListener;
    public AdminFragActions listener;
    public AdminFragActions controller;
    public AdminFragActions presenter;
    /**
     * The swAdminOption switch, stored by onCreateView; null until the view is created.
     */
    public View optionView;

    /**
     * A failed cast throws a ClassCastException whose message HostErrorText builds from the
     * activity and the text " must implement AdminFragActions".
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast comes first, so when it fails the exception is thrown before any of the
            // other five fields is set.
            actions = (AdminFragActions) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement AdminFragActions"));
        }
        adminActions = actions;
        actionsListener = actions;
        listener = actions;
        controller = actions;
        presenter = actions;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View result = inflater.inflate(R.layout.f_admin, container, false);

        // The int argument selects the AdminFrag case of each shared listener class.
        result.findViewById(R.id.btnAdminLogSubmission).setOnClickListener(new NavigationClickListener2(this, 3));
        result.findViewById(R.id.btnAdminResetEld).setOnClickListener(new ActionClickListener2(this, 4));
        result.findViewById(R.id.btnAdminConsoleDump).setOnClickListener(new ButtonClickListener(this, 5));
        // Fully qualified because two FragmentClickListener classes share this simple name: this
        // one from com.milafen.kmb, and the Next button's from app.ui.listeners.
        result.findViewById(R.id.btnAdminSubmit).setOnClickListener(new com.milafen.kmb.FragmentClickListener(this, 2));
        result.findViewById(R.id.btnAdminSelectFiles).setOnClickListener(new ViewActionClickListener(this, 3));
        result.findViewById(R.id.btnAdminOption).setOnClickListener(new MultiActionViewClickListener(this, 3));
        result.findViewById(R.id.btnAdminButton).setOnClickListener(new ViewClickHandler4(this, 4));
        result.findViewById(R.id.btnAdminActionSelect).setOnClickListener(new ViewClickHandler3(this, 4));
        result.findViewById(R.id.btnAdminActionButton).setOnClickListener(new ViewClickListener(this, 4));
        result.findViewById(R.id.btnAdminAction).setOnClickListener(new ViewClickHandler(this, 5));
        result.findViewById(R.id.btnAdminSetting).setOnClickListener(new FragmentButtonClickHandler(this, 1));
        result.findViewById(R.id.btnAdminOptionSelect).setOnClickListener(new FragmentClickHandler(this, 2));
        // The app.ui.listeners FragmentClickListener, a different class from the one on the Submit
        // button.
        result.findViewById(R.id.btnAdminNext).setOnClickListener(new app.ui.listeners.FragmentClickListener(this, 1));
        result.findViewById(R.id.btnOK).setOnClickListener(new ClickDispatcher(this, 6));
        result.findViewById(R.id.btnCancel).setOnClickListener(new ViewClickHandler2(this, 4));
        result.findViewById(R.id.btnDone).setOnClickListener(new MultiActionClickListener(this, 4));

        ((Switch) result.findViewById(R.id.swAdminOptionA)).setOnCheckedChangeListener(new AdminToggleListener(this, 0));
        ((Switch) result.findViewById(R.id.swAdminOptionB)).setOnCheckedChangeListener(new AdminSwitchListener(this, 0));
        ((Switch) result.findViewById(R.id.swAdminOptionC)).setOnCheckedChangeListener(new AdminLogCheckedListener(this, 0));
        ((Switch) result.findViewById(R.id.swAdminOptionD)).setOnCheckedChangeListener(new AdminCheckedListener(this));
        // Kept in optionView before it is cast and given its listener, so the switch stays
        // reachable after onCreateView returns.
        optionView = result.findViewById(R.id.swAdminOption);
        ((Switch) optionView).setOnCheckedChangeListener(new AdminCheckedChangeListener(this, 0));
        ((CheckBox) result.findViewById(R.id.chkAdminAutoGather)).setOnCheckedChangeListener(new AdminCheckListener(this, 0));
        // Returned with every control wired; nothing is restored from savedInstanceState.
        return result;
    }
}
