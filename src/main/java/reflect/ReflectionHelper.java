/*
 * Finds fields and methods by name through a class and its superclasses and makes them accessible.
 * Hits are kept in a 100-entry LRU cache keyed by class, name and parameter types. getFieldValue
 * and the invoke methods build on the finders and return null on any failure. A Class argument is
 * searched as that class itself; any other object is searched by its runtime class.
 */
package reflect;

import android.util.LruCache;

import androidx.annotation.NonNull;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionHelper {

    /**
     * Holds up to 100 entries, and every get and put synchronizes on it.
     */
    private static final LruCache<String, AccessibleObject> cache = new LruCache<>(100);

    /**
     * Example: a String object with name length and no parameters gives java.lang.String#length().
     * A field lookup passes null and gets java.lang.String#length without parentheses, so fields
     * and methods never share a key.
     */
    private static String cacheKey(Object object, String name, Class<?>... args) {
        Class clazz = object instanceof Class ? (Class) object : object.getClass();
        StringBuilder builder = new StringBuilder(clazz.getName());
        builder.append('#');
        builder.append(name);
        if (args != null) {
            builder.append('(');
            int length = args.length;
            for (int i = 0; i < length; i++) {
                builder.append(args[i].getName());
                if (i < length - 1) builder.append(", ");
            }
            builder.append(')');
        }
        return builder.toString();
    }

    private static <T extends AccessibleObject> T getCached(String key) {
        synchronized (cache) {
            //noinspection unchecked
            return (T) cache.get(key);
        }
    }

    public static Field findField(Object object, @NonNull String name) {
        if (object == null) {
            return null;
        }
        Class clazz = null;
        if (object instanceof Class) {
            clazz = (Class) object;
        } else {
            clazz = object.getClass();
        }
        // Try to get the field from the reflection cache
        String key = cacheKey(object, name, (Class<?>[]) null);
        Field field = getCached(key);
        // Only found members are cached, so a missing field is searched again on every call.
        if (field != null) {
            return field;
        }
        do {
            try {
                field = clazz.getDeclaredField(name);
                if (field != null && !field.isAccessible()) {
                    field.setAccessible(true);
                }
            } catch (NoSuchFieldException e) {
                // ignore
            }
            // The nearest declaration wins, so a subclass field hides a same-named superclass
            // field.
            if (field == null) {
                clazz = clazz.getSuperclass();
            }
        } while (field == null && clazz != null);

        // cache the field for future lookups
        putCached(key, field);
        return field;
    }

    /**
     * With a Class argument the value is read with that Class object as receiver, which suits
     * static fields. An access failure is printed and gives null.
     */
    public static <T> T getFieldValue(Object object, @NonNull String name) {
        Field field = findField(object, name);
        if (field != null) {
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            try {
                //noinspection unchecked
                return (T) field.get(object);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Method findMethod(Object object, @NonNull String name, Class<?>... params) {
        if (object == null) {
            return null;
        }
        Class clazz = null;
        if (object instanceof Class) {
            clazz = (Class) object;
        } else {
            clazz = object.getClass();
        }
        // Try to get the method from the reflection cache
        String key = cacheKey(object, name, params);
        Method method = getCached(key);
        if (method != null) {
            return method;
        }
        do {
            try {
                // Parameter types must match the declaration exactly. The search stops at the
                // first class, walking upward, that declares the method.
                method = clazz.getDeclaredMethod(name, params);
                if (method != null) {
                    if (!method.isAccessible()) {
                        method.setAccessible(true);
                    }
                    break;
                }
            } catch (NoSuchMethodException e) {
                // ignore
            }
            clazz = clazz.getSuperclass();
        } while (clazz != null);
        // cache the method for future lookups
        putCached(key, method);
        return method;
    }

    /**
     * Any exception from lookup or invocation, including one thrown by the target method, is
     * printed and gives null. A null result can therefore mean failure as well as a genuine null
     * return.
     */
    public static <T> T invokeMethod(Object object, @NonNull String name, Class[] params, Object... args) {
        try {
            Method method = findMethod(object, name, params);
            if (method != null) {
                //noinspection unchecked
                return (T) method.invoke(object, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parameter types come from the arguments' runtime classes, so methods declared with
     * primitive, interface or supertype parameters are not found. A null argument gives a null
     * parameter type.
     */
    public static <T> T invokeMethodInferred(Object object, @NonNull String name, Object... args) {
        // Null args means no parameters, matching a no-argument method.
        int length = args == null ? 0 : args.length;
        Class[] params = new Class[length];
        for (int i = 0; i < length; i++) {
            params[i] = args[i] == null ? null : args[i].getClass();
        }
        return invokeMethod(object, name, params, args);
    }

    private static void putCached(String key, AccessibleObject member) {
        if (member != null) {
            synchronized (cache) {
                cache.put(key, member);
            }
        }
    }

}
