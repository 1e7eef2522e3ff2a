/*
 * Draws a white shape that changes from two parallel bars into one triangle as progress runs from
 * 0 to 1, turning a quarter turn along the way. createAnimator drives progress through
 * PROGRESS_PROPERTY, and each setProgress call invalidates the drawable. draw then rebuilds both
 * paths from progress and from the size that onBoundsChange cached. The mirrored flag, set when an
 * animation ends, picks which quarter turn the next run uses.
 */
package app.ui2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Property;

import app.util.DisplayUtils;

public class AnimatedArrowDrawable extends Drawable {

    /**
     * Lets ObjectAnimator read and write the private progress field through getProgress and
     * setProgress.
     */
    private static final Property<AnimatedArrowDrawable, Float> PROGRESS_PROPERTY =
            new Property<AnimatedArrowDrawable, Float>(Float.class, "progress") {
                @Override
                public Float get(AnimatedArrowDrawable object) {
                    return object.getProgress();
                }

                @Override
                public void set(AnimatedArrowDrawable object, Float value) {
                    object.setProgress(value);
                }
            };

    private final Path arrowPath;
    private final Path stemPath;
    private final Paint paint;

    private final RectF bounds;

    /**
     * These sizes are converted from dp once, and dpToPx rounds them to whole pixels. At density 1
     * they are 5, 15 and 4.
     */
    private final float tailOffset;
    private final float arrowLength;
    private final float spacing;

    private float width;
    private float height;

    private float progress;

    boolean mirrored;

    public AnimatedArrowDrawable(Context context) {
        arrowPath = new Path();
        stemPath = new Path();
        paint = new Paint();
        bounds = new RectF();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);

        tailOffset = DisplayUtils.dpToPx(5f);
        arrowLength = DisplayUtils.dpToPx(15f);
        spacing = DisplayUtils.dpToPx(4f);
    }

    private float getProgress() {
        return progress;
    }

    private static float lerp(float a, float b, float t) {
        return a + t * (b - a);
    }

    private void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    /**
     * Direction 0 animates progress from 0 to 1 and leaves mirrored true when it ends. Any other
     * direction animates from 1 to 0 and leaves mirrored false. The flag changes only at the end,
     * so a running animation keeps the rotation range it started with.
     */
    public Animator createAnimator(int direction) {
        boolean reversed = direction == 0;
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, PROGRESS_PROPERTY,
                reversed ? 0f : 1f, reversed ? 1f : 0f);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mirrored = reversed;
            }
        });

        return animator;
    }

    @Override
    public void draw(Canvas canvas) {
        arrowPath.rewind();
        stemPath.rewind();

        // At density 1, progress 0 gives insetLeft 4, arrowWidth 5, tip inset 0 and insetRight 14.
        // arrowPath is then a 5-by-15 bar over x 0..5 and stemPath another over x 9..14. Progress
        // 1 gives 0, 7.5, 7.5 and 15, so the two paths become the halves of one triangle with base
        // 0..15 and apex (7.5, -15).
        float insetLeft = lerp(spacing, 0, progress);
        float arrowWidth = lerp(tailOffset, arrowLength / 2, progress);
        float arrowTipInset = lerp(0, arrowWidth, progress);

        float insetRight = insetLeft + arrowWidth * 2;
        float stemInset = lerp(insetRight, insetLeft + arrowWidth, progress);

        arrowPath.moveTo(0, 0);
        arrowPath.lineTo(arrowTipInset, -arrowLength);
        arrowPath.lineTo(arrowWidth, -arrowLength);
        arrowPath.lineTo(arrowWidth, 0);
        arrowPath.close();

        stemPath.moveTo(insetLeft + arrowWidth, 0);
        stemPath.lineTo(insetLeft + arrowWidth, -arrowLength);
        stemPath.lineTo(stemInset, -arrowLength);
        stemPath.lineTo(insetRight, 0);
        stemPath.close();

        canvas.save();

        // This shift of up to arrowLength/8 is applied before the rotate, so it runs along the
        // unrotated x axis.
        canvas.translate(lerp(0, arrowLength / 8, progress), 0);

        // When not mirrored, the angle goes from 0 to 90 as progress goes from 0 to 1. When
        // mirrored, it goes from 180 to 90. Progress 1 therefore always lands at 90 degrees.
        float rotation = mirrored ? (1 - progress) : progress;
        float angle = lerp(mirrored ? 90 : 0, mirrored ? 180 : 90, rotation);

        canvas.rotate(angle, width / 2, height / 2);

        // The shapes span x 0..insetRight and y -arrowLength..0, so these translations center them
        // in the bounds, which are turned about their own center.
        float offset = (width / 2) - (insetRight / 2);

        canvas.translate(offset, height / 2 + arrowLength / 2);

        canvas.drawPath(arrowPath, paint);
        canvas.drawPath(stemPath, paint);

        canvas.restore();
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
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * width and height stay 0 until bounds are set, so an unsized drawable is drawn around its
     * top-left corner.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(bounds);
        width = this.bounds.width();
        height = this.bounds.height();
    }
}
