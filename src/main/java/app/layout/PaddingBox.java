/*
 * Holds mutable left, top and bottom padding values, each starting at zero, with a plain getter
 * and setter and no checks. The class is typed as an AnimationValue and keeps no right value.
 */
package app.layout;

import app.animation.AnimationValue;

@SuppressWarnings({"unused", "WeakerAccess"})
public class PaddingBox implements AnimationValue {

    private int left;
    private int top;
    private int bottom;

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }
}
