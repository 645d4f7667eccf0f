/*
 * Hosts a two-page tabbed view of duty clocks, an on-duty page and an off-duty page, plus a
 * ruleset spinner that is shown only when the session allows more than one ruleset change. Callers
 * hand clock data to setClocks or setClocksWithFlag, which keep it in this fragment's fields and
 * then call pushToFragments to copy it onto whichever child pages the pager adapter has created.
 * Copying happens only while the fragment is resumed; otherwise the data waits until onResume
 * pushes it. onCreateView must run before onActivityCreated and onResume, because it builds the
 * adapter and looks up the tab layout and spinner that those methods use.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import com.milafen.kmb.AppHelpers;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.milafen.kmb.DOTClocks;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmb.share.ClockData;
import com.milafen.kmbapi.proxydata.DutySummary;
import com.milafen.kmbui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.state.SessionState;
import app.ui.listeners.DutyClocksTabSelectListener;
import text.HostErrorText;
import app.rules.RulesetType;
import app.logs.CachedProviderFactory;

import callbacks.ClockViewHost;

public class DutyClocksTabbedFrag extends BaseFragment {

    /**
     * Ruleset to preselect in the spinner; onActivityCreated fills it from saved state or
     * arguments, and it is matched against the adapter entries by exact string.
     */
    public String rulesetName;

    // stored here, before we get around to passing them to
    // the associated fragments...
    public ClockData driveClock;

    public ClockData onDutyClock;
    public ClockData sleeperClock;
    public ClockData breakClock;
    public DutySummary dutySummary;
    public ClockData cycleClock;
    public ClockData restClock;
    /**
     * Extra flag passed to the on-duty page as modifiedHoursOfDuty; setClocks clears it and
     * setClocksWithFlag sets it from exemptFromRestBreak.
     */
    public boolean clocksFlag;

    public ClockData offDutyClock;
    public ClockData yardClock;
    public ClockData personalConveyanceClock;

    // a pending data refresh will be applied whenever we resume,
    // rather than trying to keep the ui controls updated
    // (even though they may not be visible...)
    public boolean resumed = false;
    public boolean pendingRefresh = false;

    public ArrayAdapter<String> rulesetAdapter;
    /**
     * Child page references captured in instantiateItem; each stays null until the pager creates
     * or restores that page, and pushToFragments skips a null one.
     */
    public DutyClocksOnDutyFrag onDutyFrag;
    public DutyClocksOffDutyFrag offDutyFrag;

    /**
     * Set only when the host activity implements ClockViewHost; otherwise it stays null.
     */
    public ClockViewHost controller;

    public DutyClockPagerAdapter pagerAdapter;
    public TabLayout tabLayout;

    public Spinner rulesetSpinner;

    /**
     * Fixed two-page adapter where position 0 is the on-duty page and position 1 the off-duty
     * page; getCount, getItem, getPageTitle and instantiateItem all rely on that order.
     */
    public class DutyClockPagerAdapter extends FragmentPagerAdapter {

        public DutyClockPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? new DutyClocksOnDutyFrag() : new DutyClocksOffDutyFrag();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "On-Duty";
                case 1:
                    return "Off-Duty";
                default:
                    return "";
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int i) {
            // The superclass returns a fragment already held by the child fragment manager when
            // one exists, such as after recreation, and calls getItem only otherwise. Capturing
            // the references here rather than in getItem keeps them valid in both cases.
            Fragment fragment = (Fragment)super.instantiateItem(container, i);
            switch (i) {
                case 0:
                    onDutyFrag = (DutyClocksOnDutyFrag)fragment;
                    break;
                case 1:
                    offDutyFrag = (DutyClocksOffDutyFrag)fragment;
                    break;
            }
            return fragment;
        }
    }

    /**
     * Stores all ten clock values, clears clocksFlag, marks a refresh as pending and tries an
     * immediate push; the push does nothing while the fragment is paused.
     */
    public void setClocks(ClockData driveClock, ClockData onDutyClock,
                          ClockData sleeperClock, ClockData breakClock, DutySummary dutySummary,
                          ClockData cycleClock, ClockData restClock, ClockData offDutyClock,
                          ClockData yardClock, ClockData personalConveyanceClock) {
        this.driveClock = driveClock;
        this.onDutyClock = onDutyClock;
        this.sleeperClock = sleeperClock;
        this.breakClock = breakClock;
        this.dutySummary = dutySummary;
        this.cycleClock = cycleClock;
        this.restClock = restClock;

        this.offDutyClock = offDutyClock;
        this.yardClock = yardClock;
        this.personalConveyanceClock = personalConveyanceClock;

        this.clocksFlag = false;

        pendingRefresh = true;

        pushToFragments();
    }

    /**
     * Same as setClocks, except that clocksFlag takes exemptFromRestBreak instead of false.
     */
    public void setClocksWithFlag(ClockData driveClock, ClockData onDutyClock,
            ClockData sleeperClock, ClockData breakClock, DutySummary dutySummary,
            ClockData cycleClock, ClockData restClock, ClockData offDutyClock,
                                  ClockData yardClock, ClockData personalConveyanceClock, boolean exemptFromRestBreak) {
        this.driveClock = driveClock;
        this.onDutyClock = onDutyClock;
        this.sleeperClock = sleeperClock;
        this.breakClock = breakClock;
        this.dutySummary = dutySummary;
        this.cycleClock = cycleClock;
        this.restClock = restClock;
        this.clocksFlag = exemptFromRestBreak;

        this.offDutyClock = offDutyClock;
        this.yardClock = yardClock;
        this.personalConveyanceClock = personalConveyanceClock;

        pendingRefresh = true;

        pushToFragments();
    }

    public void pushToFragments() {
        // While the fragment is paused its child views may not be shown, so the stored data is
        // left for onResume to push.
        if (!resumed) {
            return;
        }

        DutyClocksOnDutyFrag onDutyFragment = this.onDutyFrag;
        if (onDutyFragment != null) {
            // The on-duty page receives seven clock values plus the flag; the field pairs on these
            // rows define which parent value feeds which child field, so keep them in step when
            // adding a clock.
            onDutyFragment.driveTimeData = this.driveClock;
            onDutyFragment.driveRestBreakData = this.onDutyClock;
            onDutyFragment.dailyOnDutyData = this.sleeperClock;
            onDutyFragment.weeklyOnDutyData = this.breakClock;
            onDutyFragment.dutySummary = this.dutySummary;
            onDutyFragment.weeklyElapsedData = this.cycleClock;
            onDutyFragment.workshiftElapsedData = this.restClock;
            onDutyFragment.modifiedHoursOfDuty = this.clocksFlag;
            // Clearing the child's own pending flag before updateClocks marks the data as
            // delivered. This fragment's pendingRefresh is not cleared here, so once any clocks
            // have been set, every later resume pushes them again.
            onDutyFragment.pendingRefresh = false;
            onDutyFragment.updateClocks();
        }

        DutyClocksOffDutyFrag offDutyFragment = this.offDutyFrag;
        if (offDutyFragment != null) {
            offDutyFragment.dailyOffDutyData = this.offDutyClock;
            offDutyFragment.pcLimitHourData = this.yardClock;
            offDutyFragment.pcLimitDistanceData = this.personalConveyanceClock;
            offDutyFragment.pendingRefresh = false;
            offDutyFragment.updateClocks();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved state is read first and arguments second, so a ruleset given in the arguments wins
        // over one restored from saved state.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("ruleset")) {
                this.rulesetName = savedInstanceState.getString("ruleset");
            }
        }

        if (getArguments() != null) {
            if (getArguments().containsKey("ruleset")) {
                this.rulesetName = getArguments().getString("ruleset");
            }
        }

        // Asks the current session which rulesets the user may change to, given the user's current
        // status.
        List<RulesetType> rulesetTypes = ((CachedProviderFactory) AppHelpers.logServiceProvider()).getCurrentSession()
                .getAllowedRulesetChanges(
                        SessionState.getInstance().getCurrentUser()
                                .getCurrentStatus());

        // With zero or one allowed ruleset there is nothing to choose, so the spinner is hidden.
        if (rulesetTypes.size() > 1) {
            List<String> allowedRulesetTypes = new ArrayList<>();
            for (RulesetType rt : rulesetTypes)
            {
                // Entries with empty names are skipped and the rest are sorted; for example, the
                // names C, an empty name and A give the list A, C.
                if (rt.getName().length() > 0)
                {
                    allowedRulesetTypes.add(rt.getName());
                }
            }

            Collections.sort(allowedRulesetTypes);

            rulesetAdapter = new ArrayAdapter<>(this.getActivity(), R.layout.kmb_spinner_item, allowedRulesetTypes);
            rulesetAdapter.setDropDownViewResource(android.R.layout.simple_list_item_checked);
            rulesetSpinner.setAdapter(rulesetAdapter);
            rulesetSpinner.setOnItemSelectedListener(new DutyClocksTabSelectListener(this));

            // Preselects the ruleset from saved state or arguments if there is one, and otherwise
            // the name of the user's current status; the chosen position is also stored as the
            // spinner's tag.
            int i = 0;
            if (this.rulesetName != null) {
                i = this.rulesetAdapter.getPosition(this.rulesetName);
            }
            else {
                i = this.rulesetAdapter.getPosition(SessionState.getInstance().getCurrentUser().getCurrentStatus().getName());
            }

            rulesetSpinner.setTag(i);
            rulesetSpinner.setSelection(i);

            rulesetSpinner.setVisibility(View.VISIBLE);
        }
        else {
            rulesetSpinner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The type check comes before the cast, so a host that does not implement ClockViewHost
        // leaves controller null rather than throwing.
        if (activity != null && ClockViewHost.class.isAssignableFrom(activity.getClass())) {
            try {
                controller = (ClockViewHost) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                        " must implement IViewLogClocks.ViewClocksFragControllerMethods"));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_dutyclockstabbed, container, false);

        // Pages are managed by the child fragment manager, so they belong to this fragment rather
        // than to the activity.
        this.pagerAdapter = new DutyClockPagerAdapter(this.getChildFragmentManager());

        ViewPager viewPager = rootView.findViewById(R.id.pager);
        viewPager.setAdapter(this.pagerAdapter);

        this.tabLayout = rootView.findViewById(R.id.tab_layout);

        this.rulesetSpinner = rootView.findViewById(R.id.cboRuleset);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        this.resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        this.resumed = true;

        FragmentActivity activity = this.getActivity();
        // Only a host whose class is exactly DOTClocks is checked, not a subclass; when it reports
        // its tabs as locked, both tabs are disabled and the ruleset spinner is hidden.
        if (activity != null && activity.getClass() == DOTClocks.class) {
            boolean locked = ((DOTClocks)activity).isTabsLocked();
            if (locked) {
                // The first child of the tab layout holds the tab views; its children 0 and 1 are
                // the two tabs that match the pager's two pages.
                ViewGroup vg = (ViewGroup) this.tabLayout.getChildAt(0);
                if (vg != null) {
                    View child = vg.getChildAt(0);
                    if (child != null) {
                        child.setEnabled(false);
                    }
                    child = vg.getChildAt(1);
                    if (child != null) {
                        child.setEnabled(false);
                    }
                }
                if (this.rulesetSpinner != null) {
                    this.rulesetSpinner.setVisibility(View.GONE);
                }
            }
        }

        // Delivers any clock data that arrived while paused, now that resumed is true.
        if (this.pendingRefresh) {
            this.pushToFragments();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The trimmed ruleset is saved only when the spinner is visible and has a selection;
        // onActivityCreated reads the same ruleset key back.
        if (this.rulesetSpinner != null && this.rulesetSpinner.getVisibility() == View.VISIBLE && this.rulesetSpinner.getSelectedItem() != null) {
            savedInstanceState.putString("ruleset", this.rulesetSpinner.getSelectedItem().toString().trim());
        }

        super.onSaveInstanceState(savedInstanceState);
    }
}
