/*
 * Hosts SavedSearchesFragment inside the sliding right menu layout for one vertical at a time. The
 * vertical is restored from saved state, or else read from the launching intent, defaulting to
 * General in both cases, and is then saved again under "mVertical". Its ordinal is passed as an
 * argument to a new fragment placed in content_frame. When the fragment reports that the user
 * picked a different vertical, the fragment is rebuilt for it.
 */
package com.dranovan.classifieds.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.fragment.SavedSearchesFragment;
import com.dranovan.classifieds.model.Vertical;

public class SavedSearchesActivity
    extends RightMenuActivity
    implements View.OnClickListener, SavedSearchesFragment.VerticalSelectedListener {
  public static final String EXTRA_VERTICAL = "EXTRA_VERTICAL";

  private static final String TAG_SAVED_SEARCH_FRAGMENT = "TAG_SAVED_SEARCH_FRAGMENT";


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initSlidingMenu(savedInstanceState);
    setActionBarTitle(R.string.saved_searches);

    if (savedInstanceState != null) {
      // Verticals travel as ordinals and are turned back by indexing Vertical.values(), so the
      // stored int must be a valid ordinal.
      setVertical(Vertical.values()[savedInstanceState.getInt("mVertical", Vertical.General.ordinal())]);
    } else {
      setVertical(Vertical.values()[getIntent().getIntExtra(EXTRA_VERTICAL, Vertical.General.ordinal())]);
    }

    Bundle bundle = new Bundle();
    bundle.putInt(EXTRA_VERTICAL, getVertical().ordinal());
    // Also runs on recreation, so a fresh fragment replaces the one the fragment manager restored
    // under the same tag.
    replaceListingsFragment(bundle, false);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_saved_searches;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("mVertical", getVertical().ordinal());
  }

  @Override
  public void onClick(View v) {
    v.getId();
  }

  @Override
  public void onVerticalSelected(Vertical vertical) {
    // Picking the vertical already shown does nothing, so the fragment is not rebuilt needlessly.
    if (getVertical() != vertical) {
      setVertical(vertical);
      Bundle bundle = new Bundle();
      bundle.putInt(EXTRA_VERTICAL, vertical.ordinal());
      replaceListingsFragment(bundle, true);
    }
  }

  protected void replaceListingsFragment(Bundle bundle, boolean replaceInBackStack) {
    String tag = TAG_SAVED_SEARCH_FRAGMENT;
    SavedSearchesFragment fragment = new SavedSearchesFragment();
    fragment.setArguments(bundle);

    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    // replace removes whatever fragment is currently in content_frame; commit is asynchronous, so
    // the new fragment appears on a later frame.
    fragmentTransaction.replace(R.id.content_frame, fragment, tag);
    fragmentTransaction.commit();
  }
}
