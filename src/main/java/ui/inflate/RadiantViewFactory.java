/*
 * Applies each registered WidgetTinter whose matches() accepts a view, passing the ThemeColors
 * given to the constructor.
 */
package ui.inflate;

import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import app.tint.WidgetTinter;
import theme.ThemeColors;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class RadiantViewFactory
{
    /**
     * A HashSet, so equal tinters collapse into one and the order in which they run is not
     * defined.
     */
    private final Set<WidgetTinter> factories = new HashSet<>();
    private final ThemeColors logger;

    public RadiantViewFactory(ThemeColors logger, WidgetTinter... factories)
    {
        Collections.addAll(this.factories, factories);
        this.logger = logger;
    }

    @NonNull
    protected View applyFactories(@NonNull View view, @NonNull AttributeSet attrs)
    {
        for (WidgetTinter factory : factories)
        {
            // An exception from one tinter is logged and skipped so the others still run; the same
            // view is always returned.
            try
            {
                if (factory.matches(view))
                {
                    factory.applyTint(view, attrs, logger);
                }
            }
            catch (Exception e)
            {
                Log.e("RadiantViewFactory", "Error processing view", e);
            }
        }
        return view;
    }
}
