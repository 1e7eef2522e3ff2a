/*
 * Adds independent start and end extra ints to BasePadding, each starting at zero and stored
 * through its setter without any check.
 */
package app.layout;

@SuppressWarnings({"unused", "WeakerAccess"})
public class StartEndPadding extends BasePadding {

    private int startExtra;
    private int endExtra;

    public int getStartExtra() {
        return startExtra;
    }

    public int getEndExtra() {
        return endExtra;
    }

    public void setStartExtra(int startExtra) {
        this.startExtra = startExtra;
    }

    public void setEndExtra(int endExtra) {
        this.endExtra = endExtra;
    }
}
