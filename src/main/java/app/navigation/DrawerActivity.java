/*
 * Hosts a navigation drawer on the start edge, with a toolbar acting as the action bar. onCreate
 * sets the layout, installs the toolbar, and creates a drawer toggle that rebuilds the options
 * menu when the drawer opens or closes. It colours the toolbar and status bar from the theme. Both
 * the home button and the back key go through the drawer state. The toggle is re-synced after
 * onPostCreate and after configuration changes so its indicator matches the drawer.
 */
package app.navigation;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.delegate.BaseAppCompatActivity;

import com.valdaza.root.browserfree.R;

public class DrawerActivity extends BaseAppCompatActivity {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    public int getActivityThemeResId() {
        return getThemeColors().getDrawerActivityResId();
    }

    /**
     * Subclasses may return a different layout, but it must contain drawer_layout and toolbar,
     * because onCreate looks both up by id.
     */
    protected int getContentLayoutResId() {
        return R.layout.activity_drawer;
    }

    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onBackPressed() {
        // If the drawer is open, back only closes it. The activity is not finished until the
        // drawer is shut.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-syncs the toggle's indicator after a configuration change such as rotation.
        drawerToggle.syncState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayoutResId());
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getThemeColors().getPrimaryColor());
        // Calls supportInvalidateOptionsMenu on open and on close, so the options menu is rebuilt
        // to suit the drawer state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View view) {
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View view) {
                supportInvalidateOptionsMenu();
            }
        };
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerToggle.syncState();
        // Registered as a listener so the toggle follows the drawer as it slides and fires the
        // open and close callbacks above.
        drawerLayout.addDrawerListener(drawerToggle);
        drawerLayout.setStatusBarBackgroundColor(getThemeColors().getPrimaryDarkColor());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the toggle's indicator in the toolbar, and pressing it opens or closes
        // the drawer.
        if (item.getItemId() == android.R.id.home) {
            toggleDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs again after the restored state is applied, so the indicator shows whether the
        // drawer is open.
        drawerToggle.syncState();
    }
}
