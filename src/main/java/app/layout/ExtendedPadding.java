/*
 * Keeps four extra padding values next to what BasePadding provides, each read and written on its
 * own through a getter and setter. Nothing in the class links the four values or recomputes
 * anything when one of them changes.
 */
package app.layout;

/**
 * Adds four extra values to BasePadding, which holds none of its own. The setters accept any int.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ExtendedPadding extends BasePadding {

    // Each extra starts at zero until its setter runs, and no code in this class reads these
    // fields.
    private int extraLeft;
    private int extraRight;
    private int extraTop;
    private int extraBottom;

    public int getExtraLeft() {
        return extraLeft;
    }

    public int getExtraRight() {
        return extraRight;
    }

    public int getExtraTop() {
        return extraTop;
    }

    public int getExtraBottom() {
        return extraBottom;
    }

    public void setExtraLeft(int extraLeft) {
        this.extraLeft = extraLeft;
    }

    public void setExtraRight(int extraRight) {
        this.extraRight = extraRight;
    }

    public void setExtraTop(int extraTop) {
        this.extraTop = extraTop;
    }

    public void setExtraBottom(int extraBottom) {
        this.extraBottom = extraBottom;
    }
}
