/*
 * Holds typed references to the views of a plan row so callers use fields instead of repeated
 * lookups. bind looks up seven child views by resource id in a fixed order and builds the binding
 * only when every one is found, else it throws. inflate adds the plan layout into a given parent
 * and then binds against that parent. Each field is final and set once by the private constructor.
 */
package app.billing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torverel.billing.R;

public final class PlanItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ConstraintLayout rowLayout;

  @NonNull
  public final AppCompatRadioButton selectRadio;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView priceText;

  @NonNull
  public final AppCompatTextView periodText;

  @NonNull
  public final AppCompatTextView badgeText;

  @NonNull
  public final AppCompatTextView detailText;

  private PlanItemBinding(@NonNull View rootView, @NonNull ConstraintLayout rowLayout,
      @NonNull AppCompatRadioButton selectRadio, @NonNull AppCompatTextView titleText,
      @NonNull AppCompatTextView priceText, @NonNull AppCompatTextView periodText,
      @NonNull AppCompatTextView badgeText, @NonNull AppCompatTextView detailText) {
    this.rootView = rootView;
    this.rowLayout = rowLayout;
    this.selectRadio = selectRadio;
    this.titleText = titleText;
    this.priceText = priceText;
    this.periodText = periodText;
    this.badgeText = badgeText;
    this.detailText = detailText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PlanItemBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so the error path after the labeled block can report
    // the first one that was absent.
    int id;
    // Any break skips the remaining lookups and the return, landing on the throw; only a run where
    // all seven lookups succeed reaches the return.
    missingId: {
      id = R.id.row_layout;
      ConstraintLayout rowLayout = ViewBindings.findChildViewById(rootView, id);
      if (rowLayout == null) {
        break missingId;
      }

      id = R.id.select_radio;
      AppCompatRadioButton selectRadio = ViewBindings.findChildViewById(rootView, id);
      if (selectRadio == null) {
        break missingId;
      }

      id = R.id.title_text;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.price_text;
      AppCompatTextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.period_text;
      AppCompatTextView periodText = ViewBindings.findChildViewById(rootView, id);
      if (periodText == null) {
        break missingId;
      }

      id = R.id.badge_text;
      AppCompatTextView badgeText = ViewBindings.findChildViewById(rootView, id);
      if (badgeText == null) {
        break missingId;
      }

      id = R.id.detail_text;
      AppCompatTextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      return new PlanItemBinding(rootView, rowLayout, selectRadio, titleText, priceText, periodText,
          badgeText, detailText);
    }
    // getResourceName turns the numeric id into its resource name for the message, so a row
    // without title_text fails with a message naming that id rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static PlanItemBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // The annotation alone does not stop a null at runtime, so the parent is checked here before
    // inflate uses it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root, inflate attaches the new layout to parent, and bind then runs on
    // parent itself, so getRoot returns parent and not the plan row.
    inflater.inflate(R.layout.plan_item, parent);
    return bind(parent);
  }
}
