/*
 * The settings activity, with a settings tab and an about tab. It has static helpers that map the
 * stored icon pack key to an IconProvider and back, and the event classes that SettingsFragment
 * posts. It also handles the about screen's Easter egg: every trigger unlocks the launcher icon
 * setting, a count of three sets premium, and any other count fetches a joke on a background
 * thread and shows it in a dialog. Permission results go to PermissionManager first.
 */
package com.jrummyapps.syrara.settings;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.preferences.activities.MainPreferenceActivity;

import app.icons2.CircleIconProvider;
import app.icons2.DefaultIconProvider;
import app.icons2.IconProvider;
import app.icons2.RoundedIconProvider;
import permissions.PermissionManager;
import prefs.PreferenceStore;
import app.settings.AboutFragment;
import org.greenrobot.eventbus.EventBus;
import app.util.HttpCache;
import app.util.PathTitle;
import app.util.ToastUtils;
import okhttp3.Request;
import okhttp3.Response;
import premium.PremiumChangedEvent;
import premium.PremiumState;
import theme.ThemeColors;

import org.json.JSONObject;

public class SyraRaSettings extends MainPreferenceActivity implements AboutFragment.OnEasterEggListener {

  /**
   * Get the icon provider set by the user
   */
  public static IconProvider getIconProvider() {
    // Keys match saveIconPack both ways, including the spelling sqaure. An unknown or missing key
    // falls back to the circle provider.
    String iconPackKey = PreferenceStore.getInstance().getString("rb_icon_pack", "circle");
    switch (iconPackKey) {
      case "circle":
        return new CircleIconProvider();
      case "flat":
        return new DefaultIconProvider();
      case "sqaure":
        return new RoundedIconProvider();
      default:
        return new CircleIconProvider();
    }
  }

  /**
   * Save the provided icon pack
   */
  public static void saveIconPack(IconProvider iconProvider) {
    // A provider of any other type writes nothing, so the key stored before stays in place.
    if (iconProvider instanceof RoundedIconProvider) {
      PreferenceStore.getInstance().putString("rb_icon_pack", "sqaure");
    } else if (iconProvider instanceof CircleIconProvider) {
      PreferenceStore.getInstance().putString("rb_icon_pack", "circle");
    } else if (iconProvider instanceof DefaultIconProvider) {
      PreferenceStore.getInstance().putString("rb_icon_pack", "flat");
    }
  }

  public static final class AnimationEvent {

    public final String animation;

    public AnimationEvent(String animation) {
      this.animation = animation;
    }
  }

  public static final class QuickReturnEvent {

    public final boolean enabled;

    public QuickReturnEvent(boolean enabled) {
      this.enabled = enabled;
    }
  }

  public static final class ClassicButtonEvent {

    public final boolean visible;

    public ClassicButtonEvent(boolean visible) {
      this.visible = visible;
    }
  }

  @Override
  protected int[] getTabTitleResIds() {
    return new int[]{R.string.settings, R.string.about};
  }

  @Override
  protected Fragment createFragment(int position) {
    // Tabs are matched by title resource, not by index, so reordering getTabTitleResIds still puts
    // the right fragment in each tab.
    if (getTabTitleRes(position) == R.string.settings) {
      return new SettingsFragment();
    } else if (getTabTitleRes(position) == R.string.about) {
      return new app.ui.AboutFragment();
    } else {
      return super.createFragment(position);
    }
  }

  @Override
  public void showEasterEgg(final Activity activity, final int clickCount) {
    // This is set on every trigger, so SettingsFragment keeps the launcher icon row the next time
    // it is created.
    PreferenceStore.getInstance().putBoolean("show_root_browser_launcher_icon", true);

    // At exactly three, premium is set, PremiumChangedEvent is posted and a toast is shown, and no
    // joke is fetched.
    if (clickCount == 3) {
      PremiumState.setPremiumUser(true);
      EventBus.getDefault().post(new PremiumChangedEvent());
      ToastUtils.show("(\u3064\u25d5\u0c6a\u25d5)\u3064\u2501\u2606\uff9f.*\uff65\uff61\uff9f");
      return;
    }

    new AsyncTask<Void, Void, String>() {
      @Override
      protected String doInBackground(Void... params) {
        try {
          // The nerdy URL is used only when clickCount is at least 5 and the 30% roll fails. For
          // example, a count of 4 always gets the plain URL, and a count of 6 gets the nerdy one
          // about 70% of the time.
          boolean randProb = Math.random() < 0.3;
          boolean randClicks = clickCount >= 5;

          String randomJoke = "http://api.icndb.com/jokes/random";
          String nerdyJoke = "http://api.icndb.com/jokes/random?firstName=Alex&lastName=Example&limitTo=nerdy";
          String url = randProb || !randClicks ? randomJoke : nerdyJoke;

          Request request = new Request.Builder()
              .url(url)
              .build();
          // Any failure, including a status that is not a success or bad JSON, ends in null, which
          // onPostExecute ignores.
          Response response = HttpCache.execute(request, 3);
          if (response.isSuccessful()) {
            return new JSONObject(response.body().string()).getJSONObject("value")
                .getString("joke");
          }
        } catch (Exception ignored) {
        }
        return null;
      }

      @Override
      protected void onPostExecute(final String joke) {
        // This runs on the UI thread. The finishing check stops a dialog from being shown on an
        // activity that is closing.
        if (joke == null || activity.isFinishing()) return;
        AlertDialog dialog = new AlertDialog.Builder(activity)
            .setCancelable(false)
            .setMessage(new PathTitle()
                .append(joke)
                .build())
            .setNegativeButton("FALSE", null)
            .setPositiveButton("TRUE", null)
            .create();
        dialog.show();
        // The buttons exist only after show, so their styling and listener are set after it. With
        // its own listener, FALSE shows a toast and leaves the dialog open. The dialog cannot be
        // cancelled, so only TRUE closes it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ThemeColors.from(activity).getAccentColor());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ToastUtils.show("Try again");
          }
        });
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setResult(RESULT_OK);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // A menu item with id 1 flips the premium flag and recreates the activity. The call still
    // passes on to the superclass.
    if (item.getItemId() == 1) {
      PremiumState.setPremiumUser(!PremiumState.isPremiumUser());
      recreate();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    // PermissionManager handles the result first, and the superclass sees only the results it did
    // not handle.
    if (PermissionManager.getInstance().handleResult(requestCode, permissions, grantResults)) return;
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
}
