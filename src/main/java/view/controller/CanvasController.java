/*
 * Routes a view's draw, measure, touch and setup calls to separate helpers. The renderer, sizer
 * and event dispatcher all work from one IndicatorParams model held here, and callers change it
 * through getModel.
 */
package view.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import view.animation.AnimationValue;
import view.core.ViewEventDispatcher;
import view.core.ViewRenderer;
import view.core.ViewSizer;
import view.indicator.IndicatorParams;

public class CanvasController {

    private IndicatorParams model;
    private ViewRenderer renderer;
    private ViewSizer sizer;
    private ViewEventDispatcher eventHandler;

    public CanvasController() {
        model = new IndicatorParams();

        // The renderer and the dispatcher receive this same model instance, so both act on shared
        // state.
        renderer = new ViewRenderer(model);
        sizer = new ViewSizer();
        eventHandler = new ViewEventDispatcher(model);
    }

    public void draw(@NonNull Canvas canvas) {
        renderer.draw(canvas);
    }

    @NonNull()
    public IndicatorParams getModel() {
        if (model == null) {
            model = new IndicatorParams();
        }
        return model;
    }

    public void init(@NonNull Context context,
                     @Nullable AttributeSet attrs) {
        eventHandler.init(context, attrs);
    }

    public Pair<Integer, Integer> measure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizing reads the current model on every measure pass.
        return sizer.measure(model, widthMeasureSpec, heightMeasureSpec);
    }

    public void setListener(@Nullable ViewRenderer.ViewListener listener) {
        renderer.setListener(listener);
    }

    public void onTouch(@Nullable MotionEvent event) {
        // Touch events go to the renderer, not to the event dispatcher.
        renderer.onTouch(event);
    }

    public void setOverlay(@Nullable AnimationValue overlay) {
        renderer.setOverlay(overlay);
    }

}
