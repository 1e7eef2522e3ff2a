/*
 * Lays a dimmed full-window overlay on the activity's decor view and cuts a clear hole over one
 * target view. A centred title goes above or below the hole. The builder collects target, title,
 * shape and listener. show attaches the overlay, and any tap on it calls dismiss, which detaches
 * it and tells the listener. Each layout recomputes the hole from the on-screen positions of the
 * target and the overlay; onDraw paints the dim layer and then clears the hole.
 */
package showcase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A one-time hint over the whole window: it dims everything but its target, shows a title next to
 * it and goes away on a tap.
 */
public class HintView extends FrameLayout {

  /** Told when the hint goes away. */
  public interface OnDismissListener {

    void onDismiss();
  }

  /**
   * Clears pixels instead of painting them, so whatever lies under the overlay shows through the
   * hole.
   */
  private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF hole = new RectF();
  private final View target;
  private final HintShape shape;
  private final TextView titleView;
  private OnDismissListener dismissListener;

  HintView(Context context, View target, String title, HintShape shape) {
    super(context);
    this.target = target;
    this.shape = shape;
    // FrameLayout skips onDraw by default; without this the dim layer and the hole are never
    // drawn.
    setWillNotDraw(false);
    // Drawn offscreen so the clear paint cuts a real hole into the dim layer.
    setLayerType(LAYER_TYPE_SOFTWARE, null);
    holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    titleView = new TextView(context);
    titleView.setText(title);
    titleView.setTextColor(Color.WHITE);
    titleView.setTextSize(18);
    titleView.setGravity(Gravity.CENTER);
    addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        dismiss();
      }
    });
  }

  public void show() {
    // The context must be an Activity; the builder always passes one.
    ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
    decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
  }

  public void dismiss() {
    // When the view is detached or was never shown nothing happens and the listener is not called,
    // so it hears at most one dismissal per show.
    if (getParent() instanceof ViewGroup) {
      ((ViewGroup) getParent()).removeView(this);
      if (dismissListener != null) {
        dismissListener.onDismiss();
      }
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    int[] targetOnScreen = new int[2];
    int[] selfOnScreen = new int[2];
    target.getLocationOnScreen(targetOnScreen);
    getLocationOnScreen(selfOnScreen);
    float padding = 8 * getResources().getDisplayMetrics().density;
    // The target's position relative to the overlay, whose own screen origin can differ from the
    // screen's, e.g. below the status bar.
    float x = targetOnScreen[0] - selfOnScreen[0];
    float y = targetOnScreen[1] - selfOnScreen[1];
    // The hole is the target's box grown by 8dp on each side: a 48x48 target at (100, 200) on a
    // density 2 screen gives the box from (84, 184) to (164, 264).
    hole.set(x - padding, y - padding, x + target.getWidth() + padding, y + target.getHeight() + padding);
    super.onLayout(changed, left, top, right, bottom);
    // The title goes below the target, or above it when the target sits in the lower half.
    int titleTop = hole.centerY() < (bottom - top) / 2f
        ? (int) (hole.bottom + padding)
        : (int) (hole.top - padding) - titleView.getMeasuredHeight();
    // Overrides the place super.onLayout gave the title; the title spans the overlay's full width
    // at its measured height.
    titleView.layout(0, titleTop, right - left, titleTop + titleView.getMeasuredHeight());
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Black at alpha 0xCC dims everything under the overlay before the hole is cleared.
    canvas.drawColor(0xCC000000);
    if (shape == HintShape.CIRCLE) {
      // The circle's diameter is the padded box's longer side: the 80x80 box above gives radius 40
      // around its centre.
      float radius = Math.max(hole.width(), hole.height()) / 2;
      canvas.drawCircle(hole.centerX(), hole.centerY(), radius, holePaint);
    } else {
      // Corner radius of 8dp, the same as the padding.
      float corner = 8 * getResources().getDisplayMetrics().density;
      canvas.drawRoundRect(hole, corner, corner, holePaint);
    }
  }

  public static class Builder {

    private final Activity activity;
    private View target;
    private String title;
    /**
     * A circle unless setShape says otherwise.
     */
    private HintShape shape = HintShape.CIRCLE;
    private OnDismissListener dismissListener;

    public Builder(Activity activity) {
      this.activity = activity;
    }

    public Builder setTarget(View target) {
      this.target = target;
      return this;
    }

    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }

    public Builder setShape(HintShape shape) {
      this.shape = shape;
      return this;
    }

    public Builder setOnDismissListener(OnDismissListener dismissListener) {
      this.dismissListener = dismissListener;
      return this;
    }

    public HintView build() {
      // The target must be set before build, because onLayout reads its position and size.
      HintView view = new HintView(activity, target, title, shape);
      // Set after construction because the constructor takes no listener.
      view.dismissListener = dismissListener;
      return view;
    }
  }
}
