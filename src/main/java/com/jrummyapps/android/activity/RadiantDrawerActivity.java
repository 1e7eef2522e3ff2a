/*
 * Hosts content inside a drawer layout whose start-side drawer is driven by a toolbar hamburger
 * toggle. onCreate inflates the layout, installs the toolbar as the support action bar and wires
 * an ActionBarDrawerToggle into the DrawerLayout. The toggle is re-synced after creation and on
 * configuration changes so the icon matches the drawer's real open state. The home button and the
 * back key both act on the start drawer first, and back falls through to normal handling only when
 * the drawer is closed.
 */
package com.jrummyapps.android.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jrummyapps.android.radiant.activity.RadiantAppCompatActivity;
import com.jrummyapps.android.template.R;

public class RadiantDrawerActivity extends RadiantAppCompatActivity {

  private DrawerLayout drawerLayout;
  private ActionBarDrawerToggle drawerToggle;

  @Override
  public int getThemeResId() {
    return getRadiant().getDrawerThemeResId();
  }

  @LayoutRes
  protected int getLayoutResId() {
    return R.layout.activity_radiant_drawer;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutResId());
    drawerLayout = findViewById(R.id.drawer_layout);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    // Opening or closing the drawer invalidates the options menu, so subclasses can rebuild menu
    // items to suit the drawer state.
    drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
      @Override
      public void onDrawerClosed(View drawerView) {
        supportInvalidateOptionsMenu();
      }

      @Override
      public void onDrawerOpened(View drawerView) {
        supportInvalidateOptionsMenu();
      }
    };
    drawerToggle.setDrawerIndicatorEnabled(true);
    drawerToggle.syncState();
    drawerLayout.addDrawerListener(drawerToggle);
    drawerLayout.setStatusBarBackgroundColor(getRadiant().getStatusBarColor());
  }

  @Override
  protected void onPostCreate(@Nullable Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Syncing again here catches a drawer state restored from savedInstanceState, which is applied
    // after onCreate returns.
    drawerToggle.syncState();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    drawerToggle.syncState();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The home item is the toolbar's navigation icon; it is consumed here so the drawer toggles
    // instead of the usual up navigation.
    if (item.getItemId() == android.R.id.home) {
      toggle();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    // Back closes an open drawer first, so the activity only finishes or pops once the drawer is
    // already shut.
    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
      drawerLayout.closeDrawer(GravityCompat.START);
    } else {
      super.onBackPressed();
    }
  }

  public DrawerLayout getDrawerLayout() {
    return drawerLayout;
  }

  public void toggle() {
    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
      drawerLayout.closeDrawer(GravityCompat.START);
    } else {
      drawerLayout.openDrawer(GravityCompat.START);
    }
  }

}
