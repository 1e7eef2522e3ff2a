/*
 * Screen that lists the package names the remote config gives for the promoted root apps. A tap
 * logs a click event with that package name and then opens its store page; with no packages the
 * empty view shows instead.
 */
package com.jrummyapps.rootbrowser.crosspromo;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valdaza.root.browserfree.R;

import app.delegate.BaseAppCompatActivity;
import app.events.EventLogger;
import app.util.IntentFactory;
import remoteconfig.RemoteConfigHelper;

/**
 * Lists the promoted root apps, which the remote config names (package names, comma-separated).
 * Tapping one opens its store page.
 */
public class CrossPromoActivity extends BaseAppCompatActivity {

  @Override
  public int getActivityThemeResId() {
    return getThemeColors().getThemeResId();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cross_promo);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // Trims, then splits on commas with any spaces around them: " a.b , c.d " gives ["a.b",
    // "c.d"]. TextUtils.split gives an empty array for empty text, so the list stays empty.
    final String[] packages = TextUtils.split(RemoteConfigHelper.getRootAppsConfig().trim(), "\\s*,\\s*");
    ListView list = findViewById(android.R.id.list);
    TextView empty = findViewById(android.R.id.empty);
    list.setEmptyView(empty);
    list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, packages));
    list.setOnItemClickListener((parent, view, position, id) -> {
      // The packages array is final so the listener can index it by the clicked row.
      EventLogger.newEvent("cross_promo_app_clicked").putString("pname", packages[position]).send();
      try {
        // Without an app that can handle the store intent the exception is swallowed, so the click
        // is only logged.
        startActivity(IntentFactory.newMarketIntent(packages[position]));
      } catch (ActivityNotFoundException ignored) {
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The action bar's up arrow just closes this screen.
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
