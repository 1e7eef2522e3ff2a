/*
 * ContextWrapper that answers LAYOUT_INFLATER_SERVICE with a CustomLayoutInflater set up from its
 * Builder, so layouts inflated through this context get the listeners and the view factory; every
 * other service request goes to the base context.
 */
package ui.inflate;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;

import view.InflateListener;

public class InflaterContextWrapper extends ContextWrapper
{
    private final RadiantViewFactory viewFactory;
    private final InflateListener[] processors;
    private LayoutInflater inflater;

    /**
     * Copies the builder's values, so changing the builder after build does not affect this
     * wrapper.
     */
    InflaterContextWrapper(Builder builder)
    {
        super(builder.context);
        this.viewFactory = builder.viewFactory;
        this.processors = builder.processors;
    }

    public static Builder newBuilder(@NonNull Context baseContext)
    {
        return new Builder(baseContext);
    }

    @Override
    public Object getSystemService(String name)
    {
        if (LAYOUT_INFLATER_SERVICE.equals(name))
        {
            // Created on the first request and reused afterwards, so each wrapper has a single
            // inflater.
            if (inflater == null)
            {
                //Inflater here is a new instance of the inflater
                inflater = new CustomLayoutInflater(this)
                        .setViewFactory(viewFactory)
                        .setProcessors(processors);
            }
            return inflater;
        }

        return super.getSystemService(name);
    }

    /**
     * Fields left unset stay null, which CustomLayoutInflater treats as nothing to apply.
     */
    public static class Builder
    {
        final Context context;
        RadiantViewFactory viewFactory;
        InflateListener[] processors;

        Builder(@NonNull Context context)
        {
            this.context = context;
        }

        public InflaterContextWrapper build()
        {
            return new InflaterContextWrapper(this);
        }

        public Builder setProcessors(InflateListener... processors)
        {
            this.processors = processors;
            return this;
        }

        public Builder setViewFactory(RadiantViewFactory viewFactory)
        {
            this.viewFactory = viewFactory;
            return this;
        }
    }
}
