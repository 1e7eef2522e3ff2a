/*
 * Declares the getters a host exposes for its AppCompatDelegate and ActionBar.
 */
package app.delegate;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

public interface ActionBarHost {
    AppCompatDelegate getDelegate();

    ActionBar getActionBar();
}
