package widget.list;

import android.content.Context;
import android.util.AttributeSet;

import com.jrummyapps.android.widget.jazzylistview.JazzyListView;

/**
 * List view that applies a pending selection on the next layout pass. Targets already in view stay
 * put; others end up about a third of the way down the view.
 */
public class PendingSelectionListView extends JazzyListView {

    private boolean     smoothScroll;
    /**
     * -1 matches INVALID_POSITION and means no selection is pending.
     */
    private int         pendingPosition = -1;

    public PendingSelectionListView(Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        final int position = pendingPosition;
        if (position != INVALID_POSITION) {
            // Cleared before any scrolling, so the nested layoutChildren calls below don't act on
            // the same target again.
            pendingPosition = INVALID_POSITION;

            // The +1 counts the first visible row as out of view, so a target there is still
            // scrolled into place.
            final int first = getFirstVisiblePosition() + 1;
            final int last = getLastVisiblePosition();

            if (position < first || position > last) {
                // target position is not visible

                // offset of the selection from the top of the list
                final int selectionTop = (int) (getHeight() * 0.33F);

                if (!smoothScroll) {
                    setSelectionFromTop(position, selectionTop);
                    // lay out again right away
                    super.layoutChildren();
                } else {
                    // twice the number of visible items
                    final int offset = (last - first) * 2;
                    if (position < first) {
                        int temp = position + offset;
                        if (temp >= getCount()) {
                            temp = getCount() - 1;
                        }
                        // jump closer first if still above the visible range
                        if (temp < first) {
                            setSelection(temp);
                            super.layoutChildren();
                        }
                    } else {
                        int temp = position - offset;
                        if (temp < 0) {
                            temp = 0;
                        }
                        // jump closer first if still below the visible range
                        if (temp > last) {
                            setSelection(temp);
                            super.layoutChildren();
                        }
                    }

                    smoothScrollToPositionFromTop(position, selectionTop);
                }
            }
        }
    }
}
