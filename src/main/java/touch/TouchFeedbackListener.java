/*
 * Turns a view's raw touch events into press and release callbacks.
 */
package touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a press and its release. The release says whether it was a click: the finger went up
 * inside the view and the gesture was not cancelled.
 */
public abstract class TouchFeedbackListener implements View.OnTouchListener {

  public abstract void onPress(View view);

  public abstract void onRelease(View view, boolean clicked);

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // Returning true on DOWN makes the view receive the rest of the gesture.
        onPress(view);
        return true;
      case MotionEvent.ACTION_UP:
        // Coordinates are relative to the view and the bounds are inclusive. On a view 100 wide, a
        // release at x=100 is a click and one at x=-1 isn't.
        boolean inside = event.getX() >= 0 && event.getX() <= view.getWidth()
            && event.getY() >= 0 && event.getY() <= view.getHeight();
        onRelease(view, inside);
        return true;
      case MotionEvent.ACTION_CANCEL:
        onRelease(view, false);
        return true;
    }
    // Moves and other actions are not consumed.
    return false;
  }
}
