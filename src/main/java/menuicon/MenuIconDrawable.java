/*
 * Draws a 24-unit navigation icon as three stroked lines. One progress value interpolates their
 * end points between the bar layout and the check layout. setIconState jumps straight to a state.
 * animateIconState runs a 300 ms animator from the current progress, so reversing half-way
 * continues from where the lines are. draw scales the 24 x 24 viewport into the bounds while
 * keeping the stroke width in device pixels.
 */
package menuicon;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The toolbar's navigation icon: three bars (the drawer) or a check mark (selection mode). It
 * morphs from one to the other when animated.
 */
public class MenuIconDrawable extends Drawable {

  public enum IconState {
    BURGER, CHECK
  }

  /**
   * Line width in dp.
   */
  public enum Stroke {
    /**
     * The constructor multiplies these widths by the display density, so REGULAR is 6 px at
     * density 2.
     */
    EXTRA_THIN(1.5f), THIN(2f), REGULAR(3f);

    final float width;

    Stroke(float width) {
      this.width = width;
    }
  }

  /**
   * Side of the square coordinate space the line tables use. It is also the intrinsic size in dp.
   */
  private static final float VIEWPORT = 24f;
  // Each line is {startX, startY, endX, endY} in a 24 x 24 viewport. The third bar folds onto the
  // long stroke of the check.
  private static final float[][] BURGER = {{3, 6, 21, 6}, {3, 12, 21, 12}, {3, 18, 21, 18}};
  /**
   * Rows pair with BURGER by index. Row 0, the top bar from (3,6) to (21,6), becomes the short
   * stroke from (4,12) to (9.5,17.5).
   */
  private static final float[][] CHECK = {{4, 12, 9.5f, 17.5f}, {9.5f, 17.5f, 20, 7}, {9.5f, 17.5f, 20, 7}};

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * Intrinsic width and height in pixels: 24 dp rounded, for example 72 at density 3.
   */
  private final int size;
  private IconState iconState = IconState.BURGER;
  /**
   * 0 draws the bars and 1 the check mark.
   */
  private float progress;
  /**
   * The running or last animation, kept so that the next state change can cancel it first.
   */
  private ValueAnimator animator;

  public MenuIconDrawable(Context context, int color, Stroke stroke) {
    float density = context.getResources().getDisplayMetrics().density;
    size = Math.round(VIEWPORT * density);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStrokeWidth(stroke.width * density);
    paint.setColor(color);
  }

  public IconState getIconState() {
    return iconState;
  }

  public void setIconState(IconState iconState) {
    // Cancelling first stops a running animation from overwriting progress after the jump.
    if (animator != null) {
      animator.cancel();
    }
    this.iconState = iconState;
    progress = iconState == IconState.CHECK ? 1f : 0f;
    invalidateSelf();
  }

  public void animateIconState(IconState iconState) {
    if (animator != null) {
      animator.cancel();
    }
    this.iconState = iconState;
    // Starts from the current progress rather than 0 or 1. Switching back at 0.4 animates smoothly
    // from 0.4 to 0.
    animator = ValueAnimator.ofFloat(progress, iconState == IconState.CHECK ? 1f : 0f);
    animator.setDuration(300);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        // Each frame stores the value and redraws. draw reads only progress, so nothing else needs
        // to change.
        progress = (float) animation.getAnimatedValue();
        invalidateSelf();
      }
    });
    animator.start();
  }

  @Override
  public void draw(Canvas canvas) {
    Rect bounds = getBounds();
    // Uses the smaller side so the square icon fits. For example, 48 x 96 bounds give scale 2 and
    // a 48 px icon shifted 24 px down to sit centred.
    float scale = Math.min(bounds.width(), bounds.height()) / VIEWPORT;
    canvas.save();
    canvas.translate(bounds.exactCenterX() - VIEWPORT * scale / 2, bounds.exactCenterY() - VIEWPORT * scale / 2);
    canvas.scale(scale, scale);
    // The canvas scale would also widen the stroke. The width is divided by the scale while
    // drawing and multiplied back afterwards, so the paint keeps its pixel width between calls.
    paint.setStrokeWidth(paint.getStrokeWidth() / scale);
    for (int i = 0; i < BURGER.length; i++) {
      float[] from = BURGER[i];
      float[] to = CHECK[i];
      // Each coordinate moves linearly. At progress 0.5 the top bar starts at (3.5, 9).
      canvas.drawLine(lerp(from[0], to[0]), lerp(from[1], to[1]), lerp(from[2], to[2]), lerp(from[3], to[3]), paint);
    }
    paint.setStrokeWidth(paint.getStrokeWidth() * scale);
    canvas.restore();
  }

  private float lerp(float from, float to) {
    return from + (to - from) * progress;
  }

  @Override
  public int getIntrinsicWidth() {
    return size;
  }

  @Override
  public int getIntrinsicHeight() {
    return size;
  }

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
    invalidateSelf();
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    paint.setColorFilter(colorFilter);
    invalidateSelf();
  }

  @Override
  public int getOpacity() {
    // TRANSLUCENT, since only the lines are painted and the rest stays transparent.
    return PixelFormat.TRANSLUCENT;
  }
}
