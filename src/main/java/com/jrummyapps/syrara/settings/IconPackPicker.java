/*
 * Shows the icon packs in a grid, and on a tap makes the chosen pack the active icon provider,
 * saves it as the user's setting and refreshes the grid and the theme colours. onCreate installs
 * the adapter and registers the activity as the click listener, and the up arrow just finishes the
 * activity.
 */
package com.jrummyapps.syrara.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.animation.EntranceAnimation;
import app.delegate.BaseAppCompatActivity;
import app.icons2.IconManager;
import app.icons2.IconProvider;
import app.ui.IconPackAdapter;
import com.jrummyapps.android.widget.jazzylistview.JazzyGridView;
import com.valdaza.root.browserfree.R;

public class IconPackPicker extends BaseAppCompatActivity implements AdapterView.OnItemClickListener {

  @Override
  public int getActivityThemeResId() {
    return getThemeColors().getThemeResId();
  }

  /**
   * The provider is set on IconManager and saved before the adapter is notified, so any cell that
   * reads the current provider when it redraws sees the new one.
   */
  void selectIconPack(AdapterView<?> parent, View view, int position) {
    final IconPackAdapter adapter = (IconPackAdapter) parent.getAdapter();
    IconProvider provider = adapter.getItem(position);
    IconManager.getInstance().setProvider(provider);
    SyraRaSettings.saveIconPack(provider);
    TextView title = (TextView) view.findViewById(R.id.title);
    EntranceAnimation.SLIDE_IN_UP.animate(title);
    adapter.notifyDataSetChanged();
    getThemeColors().notifyChanged();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(com.valdaza.root.browserfree.R.layout.activity_radiant_themes);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    JazzyGridView gridView = (JazzyGridView) findViewById(android.R.id.list);
    // 14 is also the default value of rb_filelist_animation in SettingsFragment.
    gridView.setTransitionEffect(14);
    gridView.setAdapter(new IconPackAdapter());
    gridView.setSelection(0);
    gridView.setOnItemClickListener(this);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    selectIconPack(parent, view, position);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
