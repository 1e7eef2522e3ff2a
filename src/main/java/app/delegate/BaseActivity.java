/*
 * Base class for plain Activity screens that routes theming through a ThemeDelegate and a
 * ThemedResources wrapper. Both objects are built lazily on first use and then kept for the life
 * of the activity. attachBaseContext runs before onCreate and creates the delegate if none exists
 * yet. Lifecycle callbacks forward to the delegate. onCreate and onCreateOptionsMenu call it
 * before the framework method, while onPostCreate, onResume and onStart call it after.
 */
package app.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import theme.ThemeColors;
import app.colors.ThemedResources;
import app.core.AppContext;
import app.theme.ThemeDelegate;

public abstract class BaseActivity extends Activity implements ConfigProvider {

    private ThemeDelegate delegate;
    private ThemedResources resourcesWrapper;

    @Override
    protected void attachBaseContext(Context newBase) {
        // This runs before onCreate, so the delegate is created here. getThemeColors() and
        // getActivityThemeResId() must not rely on state set in onCreate.
        newBase = getDelegate().wrapBaseContext(newBase);
        super.attachBaseContext(newBase);
    }

    @NonNull
    public ThemeDelegate getDelegate() {
        // The delegate is built once from whatever getThemeColors() and getActivityThemeResId()
        // return at that moment and is never rebuilt.
        if (delegate == null) {
            delegate = ThemeDelegate.create(this, getThemeColors(), getActivityThemeResId());
        }
        return delegate;
    }

    @Override
    public Resources getResources() {
        if (resourcesWrapper == null) {
            // The wrapper captures the colors of the first call, so later color changes do not
            // reach resources fetched through it.
            resourcesWrapper = new ThemedResources(getThemeColors(), super.getResources());
        }
        return resourcesWrapper;
    }

    protected void onCreate(Bundle savedInstanceState) {
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getDelegate().onCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();
        getDelegate().onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        getDelegate().updateTaskDescription();
    }

    @Override
    public @NonNull ThemeColors getThemeColors() {
        return ThemeColors.from(AppContext.getContext());
    }

    public abstract int getActivityThemeResId();
}
