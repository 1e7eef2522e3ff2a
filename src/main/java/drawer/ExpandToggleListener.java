/*
 * Toggles a collapsible drawer section when its label is clicked. The collapsed state lives in the
 * label's tag, and the new expanded flag is saved under the given preference key before the
 * section and its chevron are animated.
 */
package drawer;

import android.view.View;
import android.widget.ImageView;

import app.util.ViewAnimator;
import com.valdaza.root.browserfree.R;
import prefs.PreferenceStore;

public class ExpandToggleListener implements View.OnClickListener {
  /**
   * Setting the tag back to null marks the section expanded, so the next click collapses it.
   */
  static final String emptyTag = null;
  private final View target;
  private final String prefKey;

  public ExpandToggleListener(View target, String prefKey) {
    this.target = target;
    this.prefKey = prefKey;
  }

  @Override
  public void onClick(View v) {
    // A String tag on the label marks its section as collapsed.
    boolean asExpanded = v.getTag() instanceof String;
    PreferenceStore.getInstance().putBoolean(prefKey, asExpanded);
    ImageView indicator = (ImageView) v.findViewById(R.id.chevron_down);
    if (asExpanded) {
      v.setTag(emptyTag);
      ViewAnimator.expand(target);
      ViewAnimator.rotate(indicator, -180f, 0f, 250);
    } else {
      v.setTag("");
      ViewAnimator.collapse(target);
      ViewAnimator.rotate(indicator, 0f, 180f, 250);
    }
  }
}
