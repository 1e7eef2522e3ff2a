/*
 * LayoutInflater that runs every view it creates through a list of InflateListener callbacks and
 * then through a RadiantViewFactory. Views reach applyProcessors by three routes: wrappers placed
 * around any Factory or Factory2 set on this inflater, a private factory installed by reflection
 * on the first inflate when the context is itself a Factory2, and onCreateView for tag names
 * without a package. Two holder classes look up LayoutInflater internals once and do nothing when
 * those internals are absent. cloneInContext carries the listeners and the view factory over to
 * the clone.
 */
package ui.inflate;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import view.InflateListener;

public class CustomLayoutInflater extends LayoutInflater
{
    /**
     * Tried in order for tag names without a package, before the superclass's own fallback.
     */
    private static final String[] VIEW_PACKAGE_PREFIXES = {
            "android.widget.",
            "android.webkit."
    };
    /**
     * May be null, in which case applyProcessors skips the tinting step.
     */
    private RadiantViewFactory viewFactory;
    /**
     * May be null, in which case no listeners run.
     */
    private InflateListener[] processors;
    /**
     * Set after the first installPrivateFactory attempt, so later inflates skip the reflection.
     */
    private boolean privateFactoryInstalled;

    /**
     * Builds from the inflater of the wrapper's base context, while the new inflater's context is
     * the wrapper itself; any factories carried over are re-wrapped by the three-argument
     * constructor.
     */
    public CustomLayoutInflater(ContextWrapper contextWrapper)
    {
        this(LayoutInflater.from(contextWrapper.getBaseContext()), contextWrapper);
    }

    /**
     * Loaded on first use, so the reflective lookup of mConstructorArgs runs once; the field is
     * null when LayoutInflater has no such field.
     */
    private static class ConstructorArgsHolder
    {
        static final Field constructorArgsField;

        static
        {
            Field fld;
            try
            {
                fld = LayoutInflater.class.getDeclaredField("mConstructorArgs");
                if (!fld.isAccessible())
                {
                    fld.setAccessible(true);
                }
            }
            catch (NoSuchFieldException ignored)
            {
                fld = null;
            }
            constructorArgsField = fld;
        }
    }

    /**
     * Returns the inflater's live constructor argument array, or null when the field is missing or
     * can't be read.
     */
    private Object[] getConstructorArgs()
    {
        Field fld = CustomLayoutInflater.ConstructorArgsHolder.constructorArgsField;
        if (fld != null)
        {
            try
            {
                return (Object[]) fld.get(this);
            }
            catch (IllegalAccessException ignored)
            {
            }
        }
        return null;
    }

    private void setConstructorArgs(Object[] args)
    {
        Field fld = CustomLayoutInflater.ConstructorArgsHolder.constructorArgsField;
        if (fld != null)
        {
            try
            {
                fld.set(this, args);
            }
            catch (IllegalAccessException ignored)
            {
            }
        }
    }

    /**
     * Looked up once on first use; null when LayoutInflater declares no
     * setPrivateFactory(Factory2).
     */
    private static class PrivateFactoryHolder
    {
        static final Method setPrivateFactoryMethod;

        static
        {
            Method method;
            try
            {
                method = LayoutInflater.class.getDeclaredMethod("setPrivateFactory",
                        LayoutInflater.Factory2.class);
            }
            catch (NoSuchMethodException ignored)
            {
                method = null;
            }
            setPrivateFactoryMethod = method;
        }
    }

    /**
     * When the context is a Factory2, installs it as the private factory, wrapped in
     * PrivateFactoryWrapper, so the views it creates are processed too. Dotted custom tags it
     * returns null for are then built by tryCreateView. Any reflection failure is ignored.
     */
    private void installPrivateFactory()
    {
        if (privateFactoryInstalled)
        {
            return;
        }

        if (!(getContext() instanceof LayoutInflater.Factory2))
        {
            privateFactoryInstalled = true;
            return;
        }

        Method setPrivateFactoryMethod = PrivateFactoryHolder.setPrivateFactoryMethod;
        if (setPrivateFactoryMethod != null)
        {
            final PrivateFactoryWrapper privateFactoryWrapper =
                    new PrivateFactoryWrapper(this, (Factory2) getContext());
            try
            {
                setPrivateFactoryMethod.invoke(this, privateFactoryWrapper);
            }
            catch (Exception ignored)
            {
            }
        }

        // Only attempted once, whether or not it succeeded
        privateFactoryInstalled = true;
    }

    /**
     * Builds a fully qualified custom view, one whose name contains a dot, that the wrapped
     * factory left null. createView takes its constructor context from mConstructorArgs[0], so
     * that slot holds the given context during the call and is restored afterwards. A
     * ClassNotFoundException leaves the result null so normal inflation continues, and a view that
     * already exists is returned untouched.
     */
    View tryCreateView(View view, View created, String name, Context context, AttributeSet attrs)
    {
        if (created == null)
        {
            if (name.indexOf('.') > -1)
            {
                // Try the method without prefix
                Object[] args = getConstructorArgs();
                Object lastContext = null;
                if (args != null)
                {
                    // Fill in the context to create the view.
                    lastContext = args[0];
                    args[0] = context;
                    setConstructorArgs(args);
                }
                try
                {
                    created = createView(name, null, attrs);
                }
                catch (ClassNotFoundException ignored)
                {
                }
                finally
                {
                    if (args != null)
                    {
                        // Don't retain references
                        args[0] = lastContext;
                        setConstructorArgs(args);
                    }
                }
            }
        }
        return created;
    }

    /**
     * Returns null for null input. Listeners run first in array order, then the view factory, and
     * inflation uses the view this returns.
     */
    View applyProcessors(View view, AttributeSet attrs)
    {
        if (view == null)
        {
            return null;
        }

        if (processors != null)
        {
            for (InflateListener processor : processors)
            {
                processor.onInflate(view, attrs);
            }
        }

        if (viewFactory != null)
        {
            view = viewFactory.applyFactories(view, attrs);
        }
        return view;
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext)
    {
        // cloned=true makes the constructor skip re-wrapping the factories it copies; the clone
        // shares this inflater's view factory and listener array.
        return new CustomLayoutInflater(this, newContext, true)
                .setViewFactory(viewFactory)
                .setProcessors(processors);
    }

    public CustomLayoutInflater setProcessors(InflateListener... pp)
    {
        processors = pp;
        return this;
    }

    public CustomLayoutInflater setViewFactory(RadiantViewFactory factory)
    {
        viewFactory = factory;
        return this;
    }

    @Override
    public View inflate(int resource, ViewGroup root, boolean attachToRoot)
    {
        // Each inflate first makes sure the one-time private factory attempt has been made.
        installPrivateFactory();
        return super.inflate(resource, root, attachToRoot);
    }


    /**
     * Handles tag names without a package when no factory produced a view. It tries
     * "android.widget.", then "android.webkit.", then the superclass, whose ClassNotFoundException
     * propagates. For example, "WebView" fails as android.widget.WebView and is found as
     * android.webkit.WebView.
     */
    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException
    {
        View view = null;

        for (String prefix : VIEW_PACKAGE_PREFIXES)
        {
            try
            {
                view = createView(name, prefix, attrs);
                if (view != null)
                {
                    break;
                }
            }
            catch (ClassNotFoundException ignored)
            {
            }
        }

        if (view == null)
        {
            view = super.onCreateView(name, attrs);
        }

        return applyProcessors(view, attrs);
    }

    /**
     * Wraps the factory so its views pass through applyProcessors; an existing wrapper is passed
     * on as is, so views are not processed twice.
     */
    @Override
    public void setFactory(Factory factory)
    {
        if (!(factory instanceof FactoryWrapper))
        {
            super.setFactory(new FactoryWrapper(this, factory));
        }
        else
        {
            super.setFactory(factory);
        }
    }

    @Override
    public void setFactory2(Factory2 factory)
    {
        if (!(factory instanceof Factory2Wrapper))
        {
            super.setFactory2(new Factory2Wrapper(this, factory));
        }
        else
        {
            super.setFactory2(factory);
        }
    }

    public CustomLayoutInflater(LayoutInflater original, Context newContext)
    {
        this(original, newContext, false);
    }

    /**
     * When not cloned, sets any factories copied from the original again through the overrides
     * above so they become wrapped; factories that are already wrappers are left alone.
     */
    CustomLayoutInflater(LayoutInflater original, Context newContext, boolean cloned)
    {
        super(original, newContext);
        if (!cloned)
        {
            if (getFactory2() != null && !(getFactory2() instanceof Factory2Wrapper))
            {
                //This will inject our factory
                setFactory2(getFactory2());
            }
            if (getFactory() != null && !(getFactory() instanceof FactoryWrapper))
            {
                //This will inject our factory
                setFactory(getFactory());
            }
        }
    }

    /**
     * Delegates both Factory2 overloads and runs each result through the owning inflater's
     * applyProcessors.
     */
    private static class Factory2Wrapper implements Factory2
    {
        final CustomLayoutInflater inflaterWrapper;
        final Factory2 wrapped;

        Factory2Wrapper(CustomLayoutInflater outer, Factory2 wrapped)
        {
            this.inflaterWrapper = outer;
            this.wrapped = wrapped;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs)
        {
            return inflaterWrapper.applyProcessors(wrapped.onCreateView(parent, name, context, attrs), attrs);
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs)
        {
            return inflaterWrapper.applyProcessors(wrapped.onCreateView(name, context, attrs), attrs);
        }
    }

    private static class FactoryWrapper implements Factory
    {
        private final CustomLayoutInflater inflaterWrapper;
        private final Factory wrapped;

        FactoryWrapper(CustomLayoutInflater outer, Factory wrapped)
        {
            this.inflaterWrapper = outer;
            this.wrapped = wrapped;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs)
        {
            return inflaterWrapper.applyProcessors(wrapped.onCreateView(name, context, attrs), attrs);
        }
    }

    /**
     * Used as the private factory. Its four-argument overload also lets tryCreateView build dotted
     * custom tags before processing; the three-argument overload is inherited unchanged.
     */
    private static class PrivateFactoryWrapper extends Factory2Wrapper
    {
        PrivateFactoryWrapper(CustomLayoutInflater outer, Factory2 wrapped)
        {
            super(outer, wrapped);
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs)
        {
            final View view = this.wrapped.onCreateView(parent, name, context, attrs);
            return inflaterWrapper.applyProcessors(
                    inflaterWrapper.tryCreateView(parent, view, name, context, attrs), attrs);
        }
    }
}
