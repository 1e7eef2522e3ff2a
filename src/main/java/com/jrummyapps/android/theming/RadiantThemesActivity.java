/*
 * Shows the preset themes in a grid, highlights the one currently applied and applies a tapped
 * theme by changing the shared theme colors and recreating the activity. The same themes list is
 * handed to the adapter, so the adapter's shuffle reorders this activity's list as well. The
 * "Shuffle" menu item with id 1 scrolls to the top and shuffles the list.
 */
package com.jrummyapps.android.theming;

import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.widget.jazzylistview.JazzyGridView;

import java.util.ArrayList;

import app.delegate.BaseAppCompatActivity;
import app.events.EventLogger;
import radiant.RadiantTheme;
import app.core.AppContext;
import theme.ThemeColors;

public class RadiantThemesActivity extends BaseAppCompatActivity
    implements AdapterView.OnItemClickListener {

  private JazzyGridView themeGrid;
  private ThemeListAdapter themeAdapter;
  /**
   * The adapter gets this same list instance, so after a shuffle the indexes here follow the new
   * order.
   */
  private final ArrayList<RadiantTheme> themes = RadiantTheme.getThemes();

  @Override public int getActivityThemeResId() {
    return getThemeColors().getThemeResId();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_radiant_themes);
  
    ThemeColors theme = getThemeColors();
  
    // The loop stops at the first matching theme. If none matches, checkedPos stays -1 and is
    // passed to setSelection unchanged.
    int checkedPos = -1;
    for (int size = themes.size(), i = 0; i < size; ++i) {
      RadiantTheme radiantTheme = themes.get(i);
      if (radiantTheme.isApplied(theme)) {
        checkedPos = i;
        break;
      }
    }
  
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  
    themeGrid = findViewById(android.R.id.list);
    themeAdapter = new ThemeListAdapter(theme, themes);
    themeGrid.setTransitionEffect(14);
    themeGrid.setAdapter(themeAdapter);
    // Scrolls so that the applied theme, found above, starts out on screen.
    themeGrid.setSelection(checkedPos);
    themeGrid.setOnItemClickListener(this);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Id 1 is the id matched in onOptionsItemSelected.
    menu
        .add(Menu.NONE, 1, Menu.NONE, "Shuffle")
        .setIcon(R.drawable.ic_shuffle)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    final RadiantTheme theme = themeAdapter.getItem(position);
    EventLogger.newEvent("preference_preinstalled_theme")
        .putObject("theme", theme.name)
        .putObject("device", Build.DEVICE)
        .putObject("app_version", AppContext.getPackageInfo().versionName)
        .putObject("android_version", Build.VERSION.RELEASE)
        .send();
    // Applying changes the ThemeColors the adapter also checks, so the refresh moves the
    // checkmark; recreate then rebuilds the activity so getActivityThemeResId returns the new
    // theme.
    theme.apply(getThemeColors());
    themeAdapter.notifyDataSetChanged();
    recreate();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case 1:
        // Scrolls back to the top before the order changes, so the grid does not stay partway down
        // a reshuffled list.
        themeGrid.smoothScrollToPosition(0);
        themeAdapter.shuffleThemes();
        return true;
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
