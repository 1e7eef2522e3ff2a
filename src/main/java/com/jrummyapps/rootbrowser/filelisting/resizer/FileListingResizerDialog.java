/*
 * Bottom sheet with a discrete seek bar that picks a list size multiplier from 0.5 to 1.5 and
 * posts each pick as a ResizeFactorEvent on the default EventBus. show() passes the starting
 * factor as the "factor" argument. onCreateView maps seek positions to multipliers and preselects
 * the matching position. The current factor survives recreation through the saved state.
 * Cancelling posts the starting factor again, so the listing goes back to the size it had before
 * the dialog opened.
 */
package com.jrummyapps.rootbrowser.filelisting.resizer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.radiant.ThemeColors;
import com.jrummyapps.android.widget.discreteseekbar.DiscreteSeekBar;

import lib.core.android.util.Dimens;
import org.greenrobot.eventbus.EventBus;
import lib.core.android.util.Theme;

import java.math.BigDecimal;

public class FileListingResizerDialog extends BottomSheetDialogFragment {

    /**
     * Multiplier at the current seek position; written in onSaveInstanceState and read back in
     * onCreateView.
     */
    double factor;

    public static void show(FragmentManager fragmentManager, double currentFactor) {
        FileListingResizerDialog dialog = new FileListingResizerDialog();
        Bundle bundle = new Bundle();
        bundle.putDouble("factor", currentFactor);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, "FileListingResizerDialog");
    }

    /**
     * True for a short time after the bar lands on 1.0; while it is set, the touch listener
     * consumes touches so the bar cannot be dragged.
     */
    boolean blockSeekBar;

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reads the argument given to show(), not the current factor, which undoes any sizes
        // previewed while dragging.
        ResizeFactorEvent resize = new ResizeFactorEvent(getArguments().getDouble("factor", getArguments().getDouble("factor", 1d)));
        EventBus.getDefault().post(resize);
        super.onCancel(dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // After recreation, the last chosen factor takes precedence over the original argument.
        if (savedInstanceState == null || !savedInstanceState.containsKey("factor")) {
            factor = getArguments().getDouble("factor", 1d);
        } else {
            factor = savedInstanceState.getDouble("factor", 1d);
        }

        // Create a list of scrub progress to multiplier
        final SparseArray<Double> factors = new SparseArray<>();
        int v = 0;
        // BigDecimal steps keep every value exact, so entry 50 is exactly 1.0 and the equality
        // checks against factor can match. Position v maps to 0.5 + 0.01 * v, e.g. position 25 is
        // 0.75.
        BigDecimal bigDecimal = new BigDecimal("0.5");
        final BigDecimal step = new BigDecimal("0.01");
        BigDecimal max = new BigDecimal("1.5");
        int position = 0;
        while (bigDecimal.compareTo(max) <= 0) {
            double value = bigDecimal.doubleValue();
            // If the factor matches no entry, position stays 0 and the bar starts at 0.5.
            if (value == factor) {
                position = v;
            }
            factors.put(v++, value);
            bigDecimal = bigDecimal.add(step);
        }

        final View view = inflater.inflate(R.layout.rb_resize_file_list_dialog, container, false);
        final DiscreteSeekBar seekBar = view.findViewById(R.id.seekbar);
        Button resetButton = view.findViewById(R.id.button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dismisses; dismiss does not trigger onCancel, so the last posted factor is
                // kept.
                FileListingResizerDialog.this.dismiss();
            }
        });

        ThemeColors themeColors = Theme.getColors();
        seekBar.setScrubberColor(themeColors.getPrimaryColor());
        seekBar.r(themeColors.getPrimaryColor(), themeColors.getSecondaryColor());
        seekBar.setRippleColor(themeColors.getSecondaryColor());
        // The 101 entries give a maximum of 100.
        seekBar.setMax(factors.size() - 1);
        seekBar.setProgress(position);
        int dp16 = Dimens.dpToPx(16.0F);
        seekBar.setPadding(dp16, dp16, dp16, dp16);
        seekBar.setIndicatorFormatter("%d%%");
        // Shows the multiplier as a whole percentage: position 25 gives 0.75, then 75, displayed
        // as "75%".
        seekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                Double multiplier = factors.get(value);
                return (int) (multiplier * 100);
            }
        });

        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return blockSeekBar;
            }
        });
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void b(DiscreteSeekBar seekBar) {}

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Posts on every change, whether from the user or not, so the listing resizes
                // live.
                factor = factors.get(value);
                final ResizeFactorEvent resize = new ResizeFactorEvent(factor);
                EventBus.getDefault().post(resize);
                // Reaching 1.0 gives a haptic tick and ignores touches for 550 ms, which acts as a
                // detent at 100%.
                if (factor == 1) {
                    blockSeekBar = true;
                    seekBar.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    seekBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            blockSeekBar = false;
                        }
                    }, 550);
                }
            }

            @Override
            public void c(DiscreteSeekBar seekBar) {}
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble("factor", factor);
    }
}
