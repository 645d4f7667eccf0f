/*
 * Shows roadside-inspection help with a navigation list of five topics and a done item, swapping a
 * help fragment into the content container on each topic tap. activeNavId records the highlighted
 * item. onCreate restores it from the saved bundle or defaults to the driver item, and
 * onSaveInstanceState writes it back under the same key. Both onCreate and onClick clear all six
 * items first and then paint one item in the primary color.
 */
package com.milafen.kmb;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.milafen.kmb.fragments.RsiHelpDriverFrag;
import com.milafen.kmb.fragments.RsiHelpInspectorFrag;
import com.milafen.kmb.fragments.RsiHelpRegulationFrag;
import com.milafen.kmb.fragments.RsiHelpSupportFrag;
import com.milafen.kmb.fragments.RsiHelpTeamDriverFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmbui.R;

public class RoadsideInspectionHelp extends BaseActivity implements
        View.OnClickListener {

  /**
   * Holds a view id, not an index; onCreate replaces the 0 default before any use.
   */
  public int activeNavId = 0;
  /**
   * Read once in onCreate and reused by every click.
   */
  public int activeColor;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // call base first
    super.onCreate(savedInstanceState);

    // define the content for this activity
    setContentView(R.layout.rsi_help);

    // configure items
    this.findViewById(R.id.rsi_help_nav_driver).setOnClickListener(this);
    this.findViewById(R.id.rsi_help_nav_inspector).setOnClickListener(this);
    this.findViewById(R.id.rsi_help_nav_team_drivers).setOnClickListener(this);
    this.findViewById(R.id.rsi_help_nav_regulation).setOnClickListener(this);
    this.findViewById(R.id.rsi_help_nav_support).setOnClickListener(this);
    this.findViewById(R.id.rsi_help_nav_done).setOnClickListener(this);

    // Reads the id saved under activeLeftNavId; on a first start the driver item is highlighted.
    if (savedInstanceState != null) {
      activeNavId = savedInstanceState.getInt("activeLeftNavId");
    } else {
      activeNavId = R.id.rsi_help_nav_driver;
    }
    activeColor = this.getResources().getColor(R.color.kmb_primary);

    // Clearing before painting leaves only the restored item highlighted.
    this.resetNavColors();
    this.findViewById(activeNavId).setBackgroundColor(activeColor);
  }


  @Override
  public final void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);

    savedInstanceState.putInt("activeLeftNavId", activeNavId);
    // put other member variables in as necessary, in
    // this case only the active left nav needs to be persisted
  }

  /**
   * Paints all six navigation items transparent; callers paint the active one afterwards.
   */
  public final void resetNavColors() {
    int transparentColor = this.getResources().getColor(R.color.transparent);
    this.findViewById(R.id.rsi_help_nav_driver).setBackgroundColor(
        transparentColor);
    this.findViewById(R.id.rsi_help_nav_inspector).setBackgroundColor(
        transparentColor);
    this.findViewById(R.id.rsi_help_nav_team_drivers).setBackgroundColor(
        transparentColor);
    this.findViewById(R.id.rsi_help_nav_regulation).setBackgroundColor(
        transparentColor);
    this.findViewById(R.id.rsi_help_nav_support).setBackgroundColor(
        transparentColor);
    this.findViewById(R.id.rsi_help_nav_done).setBackgroundColor(
        transparentColor);
  }

  @Override
  public void onClick(View v) {
    // Each topic builds a new fragment and replaces the container content without adding to the
    // back stack, so only one topic fragment is shown at a time.
    if (v.getId() == R.id.rsi_help_nav_driver) {
      FragmentManager fm = this.getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();

      RsiHelpDriverFrag f = new RsiHelpDriverFrag();
      // replace, so each tap swaps the fragment shown in the container. The same
      // holds for the branches below.
      ft.replace(R.id.content_fragment, f);
      ft.commit();
    } else if (v.getId() == R.id.rsi_help_nav_inspector) {
      FragmentManager fm = this.getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();

      RsiHelpInspectorFrag f = new RsiHelpInspectorFrag();
      ft.replace(R.id.content_fragment, f);
      ft.commit();
    } else if (v.getId() == R.id.rsi_help_nav_team_drivers) {
      FragmentManager fm = this.getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();

      RsiHelpTeamDriverFrag f = new RsiHelpTeamDriverFrag();
      ft.replace(R.id.content_fragment, f);
      ft.commit();
    } else if (v.getId() == R.id.rsi_help_nav_regulation) {
      FragmentManager fm = this.getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();

      RsiHelpRegulationFrag f = new RsiHelpRegulationFrag();
      ft.replace(R.id.content_fragment, f);
      ft.commit();
    } else if (v.getId() == R.id.rsi_help_nav_support) {
      FragmentManager fm = this.getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();

      ft.replace(R.id.content_fragment, new RsiHelpSupportFrag());
      ft.commit();
    } else if (v.getId() == R.id.rsi_help_nav_done) {
      // Finishing does not stop the code below, so the done item is still recorded and highlighted
      // before the activity closes.
      this.finish();
    }

    // set the currently active nav (if applicable)
    this.activeNavId = v.getId();
    // reset color based on change
    this.resetNavColors();
    // The assignment above sits outside the branches, so any clicked view's id is stored, done
    // included; painting after the reset leaves exactly the tapped item highlighted.
    v.setBackgroundColor(activeColor);
  }

  /**
   * Empty, so this screen sets no controller.
   */
  @Override
  public final void initController() {
  }

  /**
   * Returns true without adding items, so this screen adds no menu entries.
   */
  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    // disable option menu.
    return true;
  }
}
