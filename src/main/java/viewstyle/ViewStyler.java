/*
 * Colours widget parts that have no public tint setter, partly by reading private fields.
 */
package viewstyle;

import android.graphics.PorterDuff;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;

import app.util.ColorUtils;
import app.util.ReflectionHelper;

/**
 * Gives widgets parts the accent colour that their theme would colour.
 */
public class ViewStyler {

  private ViewStyler() {
  }

  /**
   * Colours the selection highlight of a search field's text.
   */
  public static void tintSearchText(SearchView.SearchAutoComplete text, int color) {
    // The highlight is the colour passed through ColorUtils.adjustAlpha with 0.4.
    text.setHighlightColor(ColorUtils.adjustAlpha(color, 0.4F));
  }

  /**
   * Colours the thumb of the list's fast scroller, when it has one.
   */
  public static void tintListView(AbsListView listView, int color) {
    // Reads the list's private mFastScroll and then its mThumbImage. The instanceof check skips
    // lists without a fast scroller or with a thumb of another type; SRC_IN keeps the thumb's
    // shape and replaces its colours.
    Object thumb = ReflectionHelper.getFieldValue(
        ReflectionHelper.getFieldValue(listView, "mFastScroll"), "mThumbImage");
    if (thumb instanceof ImageView) {
      ((ImageView) thumb).setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
  }
}
