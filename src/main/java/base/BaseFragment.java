/*
 * Gives the app's fragments a typed view lookup that casts the found view to whatever type the
 * caller assigns it to.
 */
package base;

import android.app.Fragment;
import android.view.View;

/** The base of the app's platform fragments (the text editor's): view lookup. */
public class BaseFragment extends Fragment {

  /** @return the view with the id in this fragment's view, or null. */
  @SuppressWarnings("unchecked")
  public <T extends View> T findView(int id) {
    // getView() is null before the view is created and after it is destroyed, so call this only
    // while the view exists.
    return (T) getView().findViewById(id);
  }

}
