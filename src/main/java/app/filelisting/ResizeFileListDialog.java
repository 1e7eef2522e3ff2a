/*
 * Bottom sheet with a discrete seek bar for picking a scale factor from 0.5 to 1.5 in steps of
 * 0.01. Each change of the bar posts a FactorChangedEvent at once, so listeners resize live.
 * Cancelling the sheet posts the factor passed to show() again, reverting the change, while the
 * close button only dismisses and keeps the latest value. The current factor survives recreation
 * through the saved instance state.
 */
package app.filelisting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.widget.discreteseekbar.DiscreteSeekBar;

import java.math.BigDecimal;

import theme.ThemeColors;
import app.util.ContextUtils;
import app.util.DisplayUtils;
import org.greenrobot.eventbus.EventBus;

public class ResizeFileListDialog extends BottomSheetDialogFragment {
    /**
     * The currently selected factor; it is saved in onSaveInstanceState and used instead of the
     * argument when the view is recreated.
     */
    double factor;
    /**
     * While true, the touch listener consumes events and holds the bar at 100% briefly.
     */
    boolean touchBlocked;

    public static void show(FragmentManager fragmentManager, double factor) {
        ResizeFileListDialog resizeFileListDialog = new ResizeFileListDialog();
        Bundle args = new Bundle();
        args.putDouble("factor", factor);
        resizeFileListDialog.setArguments(args);
        resizeFileListDialog.show(fragmentManager, "FileListingResizerDialog");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Posts the starting factor from the arguments, undoing the live changes made while the
        // sheet was open.
        EventBus.getDefault().post(new FactorChangedEvent(this.getArguments().getDouble("factor", this.getArguments().getDouble("factor", 1.0d))));
        super.onCancel(dialog);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.factor = savedInstanceState != null && savedInstanceState.containsKey("factor") ? savedInstanceState.getDouble("factor", 1.0d) : this.getArguments().getDouble("factor", 1.0d);
        final SparseArray<Double> sparseArray = new SparseArray();
        // BigDecimal steps avoid accumulating binary rounding error, so the loop yields exactly
        // 101 values, 0.50 through 1.50, at indices 0 to 100.
        BigDecimal bigDecimal = new BigDecimal("0.5");
        BigDecimal bigDecimal2 = new BigDecimal("0.01");
        BigDecimal bigDecimal3 = new BigDecimal("1.5");
        int n = 0;
        int n2 = 0;
        while (bigDecimal.compareTo(bigDecimal3) <= 0) {
            double doubleValue = bigDecimal.doubleValue();
            // An exact match sets the start index, so 1.0 gives index 50; a factor not on the grid
            // leaves index 0, the 50% position.
            if (doubleValue == this.factor) {
                n = n2;
            }
            sparseArray.put(n2, (Double)doubleValue);
            bigDecimal = bigDecimal.add(bigDecimal2);
            ++n2;
        }
        View view = inflater.inflate(R.layout.rb_resize_file_list_dialog, container, false);
        DiscreteSeekBar seekBar = (DiscreteSeekBar)view.findViewById(R.id.seekbar);
        ((Button)view.findViewById(R.id.button)).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                ResizeFileListDialog.this.dismiss();
            }
        });
        ThemeColors activityHelper = ContextUtils.getActivityHelper();
        seekBar.setScrubberColor(activityHelper.getAccentColor());
        seekBar.setThumbColor(activityHelper.getAccentColor(), activityHelper.getRippleColor());
        seekBar.setRippleColor(activityHelper.getRippleColor());
        seekBar.setMax(sparseArray.size() - 1);
        seekBar.setProgress(n);
        n2 = DisplayUtils.dpToPx(16.0F);
        seekBar.setPadding(n2, n2, n2, n2);
        seekBar.setIndicatorFormatter("%d%%");
        seekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer(){

            @Override
            public int transform(int n) {
                // Shows the index as a percentage, so index 50 maps to 1.0 and is displayed as
                // 100%.
                return (int)(sparseArray.get(n) * 100.0);
            }
        });
        seekBar.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes the touch, so the bar ignores it.
                return ResizeFileListDialog.this.touchBlocked;
            }
        });
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener(){

            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int n, boolean bl) {
                // Runs on each change, so every intermediate value is posted, not only the value
                // where the drag ends.
                ResizeFileListDialog.this.factor = sparseArray.get(n);
                EventBus.getDefault().post(new FactorChangedEvent(ResizeFileListDialog.this.factor));
                // At 100%: vibrate and ignore touches for a short moment
                if (ResizeFileListDialog.this.factor == 1.0) {
                    // The delayed runnable clears this 550 ms later.
                    ResizeFileListDialog.this.touchBlocked = true;
                    discreteSeekBar.performHapticFeedback(1);
                    discreteSeekBar.postDelayed(new Runnable(){

                        @Override
                        public void run() {
                            ResizeFileListDialog.this.touchBlocked = false;
                        }
                    }, 550L);
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            }

        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the current selection across recreation; onCreateView reads it before the
        // arguments.
        outState.putDouble("factor", this.factor);
    }

}
