/*
 * Gives fragments a typed view lookup and the host activity's theme colours.
 */
package ui;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.delegate.ConfigProvider;
import theme.ThemeColors;

/** The base of the app's support fragments: view lookup and the host activity's colours. */
public class BaseFragment2 extends Fragment {

  /** @return the view with the id in this fragment's view, or null. */
  @SuppressWarnings("unchecked")
  public <T extends View> T findView(int id) {
    // Valid only while the fragment has a view; before onCreateView or after the view is
    // destroyed, getView() is null and this throws.
    return (T) getView().findViewById(id);
  }

  /** @return the colours of the host activity, a {@link ConfigProvider}. */
  public ThemeColors getAppTheme() {
    // The cast fails if the host activity is not a ConfigProvider.
    return ((ConfigProvider) getActivity()).getThemeColors();
  }

}
