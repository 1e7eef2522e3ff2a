/*
 * Turns a dialog into a full-window bottom sheet that slides up on its first draw and slides down
 * before closing. setContentView needs a view that holds the outside, container, sliding-layout
 * and list ids. It looks these up, makes the window fill the screen from the bottom, and then
 * wires the listeners. Touching above the sheet, pressing back, or collapsing the panel ends the
 * dialog.
 */
package app.filepicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;

import com.valdaza.root.browserfree.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class SlidingSheetDialog extends Dialog {

    View sheetView;
    SlidingUpPanelLayout slidingLayout;
    AbsListView listView;
    ViewGroup sheetContainer;
    View outsideView;

    public SlidingSheetDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    protected void setupListeners() {

        outsideView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a press above the sheet's top closes it. Returning false leaves the touch
                // unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getY() < sheetContainer.getTop()) {
                        slideOutAndDismiss();
                    }
                }
                return false;
            }
        });

        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Dragging the panel down to collapsed closes the dialog at once, without the
                // slide-out animation.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    dismiss();
                }
            }
        });

        sheetView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Before the first frame, the sheet is shifted down so its top sits at its
                // parent's bottom edge, then animated back to 0 over 500 ms. Example: a parent
                // bottom of 1920 and a sheet top of 600 give a starting offset of 1320. Removing
                // the listener limits this to the first draw.
                sheetView.setTranslationY(((View) sheetView.getParent()).getBottom() - sheetView.getTop());
                sheetView.animate()
                        .translationY(0)
                        .setInterpolator(new DecelerateInterpolator(2f))
                        .setDuration(500)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                sheetView.setVisibility(View.VISIBLE);
                            }
                        });
                sheetView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }


    public void slideOutAndDismiss() {
        View parent = (View) sheetView.getParent();
        // The parent slides down over 700 ms, while the dialog is dismissed after 200 ms.
        parent.animate()
                .translationY(parent.getBottom() - sheetView.getTop())
                .setInterpolator(new DecelerateInterpolator(2f))
                .setDuration(700);
        sheetView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 200);
    }



    @Override
    public void onBackPressed() {
        slideOutAndDismiss();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        sheetView = view;
        outsideView = findViewById(R.id.outside_view);
        sheetContainer = (ViewGroup) findViewById(R.id.bottom_sheet_container);
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        listView = (AbsListView) findViewById(android.R.id.list);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.dimAmount = 0.6f;
        // Zero turns off the system window animation, leaving the slide animations in this class
        // as the only motion.
        layoutParams.windowAnimations = 0;
        getWindow().setAttributes(layoutParams);
        // setupListeners uses the fields found above, so it must run after the lookups.
        setupListeners();

    }
}
