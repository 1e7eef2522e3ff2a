/*
 * Base class for AppCompatActivity screens that applies the same lazy ThemeDelegate and
 * ThemedResources pattern as BaseActivity. The delegate wraps the base context in
 * attachBaseContext before onCreate. Later lifecycle callbacks forward to it, some before the
 * framework method and some after.
 */
package app.delegate;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import theme.ThemeColors;
import app.colors.ThemedResources;
import app.core.AppContext;
import app.theme.ThemeDelegate;

public abstract class BaseAppCompatActivity extends AppCompatActivity implements ConfigProvider {

    private ThemeDelegate delegate;
    private ThemedResources resourcesWrapper;

    @Override
    protected void attachBaseContext(Context newBase) {
        // This runs before onCreate, so the delegate is created here from getThemeColors() and
        // getActivityThemeResId().
        newBase = getThemeDelegate().wrapBaseContext(newBase);
        super.attachBaseContext(newBase);
    }

    /**
     * Named getThemeDelegate because AppCompatActivity already declares getDelegate returning an
     * AppCompatDelegate. It is created once and reused.
     */
    public @NonNull ThemeDelegate getThemeDelegate() {
        if (delegate == null) {
            delegate = ThemeDelegate.create(this, getThemeColors(), getActivityThemeResId());
        }
        return delegate;
    }

    @Override
    public Resources getResources() {
        if (resourcesWrapper == null) {
            // Built on first call from the colors at that time and returned unchanged afterwards.
            resourcesWrapper = new ThemedResources(getThemeColors(), super.getResources());
        }
        return resourcesWrapper;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The delegate sees onCreate before AppCompatActivity's own onCreate runs.
        getThemeDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getThemeDelegate().onCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getThemeDelegate().onPostCreate(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();
        getThemeDelegate().onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        getThemeDelegate().updateTaskDescription();
    }

    @Override
    public @NonNull ThemeColors getThemeColors() {
        return ThemeColors.from(AppContext.getContext());
    }

    public abstract int getActivityThemeResId();
}
