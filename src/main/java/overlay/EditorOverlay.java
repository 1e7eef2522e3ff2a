/*
 * Draws a draggable scroll thumb over a WebView and turns drags on it into page scrolls. The host
 * must forward size, scroll and scrollbar-side changes through onSizeChanged, onScrollChanged and
 * setVerticalScrollbarPosition, because updateThumb recomputes the thumb's place from those cached
 * fields each time draw or a touch calls it. A press near the thumb sets dragging. From then on
 * every move scrolls the page, and the whole gesture is consumed until up or cancel.
 */
package overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * A fast-scroll thumb drawn over a web editor's scrollbar edge. Dragging the thumb scrolls the
 * page in proportion; the thumb shows only when the page is taller than the view.
 */
public class EditorOverlay {

  private final WebView webView;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF thumb = new RectF();
  private final float thumbWidth;
  private final float thumbHeight;
  private int width;
  private int height;
  private int scrollY;
  private boolean left;
  private boolean dragging;

  public EditorOverlay(WebView webView) {
    this.webView = webView;
    float density = webView.getResources().getDisplayMetrics().density;
    thumbWidth = 8 * density;
    thumbHeight = 48 * density;
    paint.setColor(0x80808080);
  }

  @SuppressWarnings("deprecation")
  private int getScrollRange() {
    // Content height is multiplied by the zoom scale to get pixels. For example, 1500 at scale 2
    // in a 1000-pixel view gives a range of 2000, and content shorter than the view clamps to 0.
    return Math.max(0, (int) (webView.getContentHeight() * webView.getScale()) - height);
  }

  private boolean updateThumb() {
    int range = getScrollRange();
    if (range <= 0 || height <= thumbHeight) {
      return false;
    }
    // The thumb travels the height left over. With height 1000, a 48-pixel thumb, range 2000 and
    // scrollY 500, top is 952 × 0.25 = 238.
    float top = (height - thumbHeight) * Math.min(1f, scrollY / (float) range);
    float x = left ? 0 : width - thumbWidth;
    thumb.set(x, top, x + thumbWidth, top + thumbHeight);
    return true;
  }

  /**
   * Draws the thumb. The canvas origin is the top of the visible area.
   */
  public void draw(Canvas canvas) {
    if (updateThumb()) {
      canvas.drawRoundRect(thumb, thumbWidth / 2, thumbWidth / 2, paint);
    }
  }

  /**
   * Starts a drag when a press lands on the thumb (or the strip beside it).
   */
  public boolean interceptTouchEvent(MotionEvent event) {
    // The hit strip reaches three thumb widths either side of the thumb's centre, so a press need
    // not land exactly on the narrow thumb.
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && updateThumb()
        && event.getY() >= thumb.top && event.getY() <= thumb.bottom
        && Math.abs(event.getX() - thumb.centerX()) <= thumbWidth * 3) {
      dragging = true;
    }
    return dragging;
  }

  public boolean onTouchEvent(MotionEvent event) {
    if (!dragging && !interceptTouchEvent(event)) {
      return false;
    }
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_MOVE:
        // This inverts the thumb placement, centred on the finger: y 500 with the numbers above
        // gives (500 − 24) / 952 = 0.5, so the page scrolls to 1000.
        float fraction = (event.getY() - thumbHeight / 2) / (height - thumbHeight);
        int target = (int) (Math.max(0f, Math.min(1f, fraction)) * getScrollRange());
        webView.scrollTo(webView.getScrollX(), target);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        dragging = false;
        break;
    }
    webView.invalidate();
    return true;
  }

  public void onScrollChanged(int scrollY) {
    this.scrollY = scrollY;
  }

  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    this.width = w;
    this.height = h;
  }

  public void setVerticalScrollbarPosition(int position) {
    this.left = position == View.SCROLLBAR_POSITION_LEFT;
  }
}
