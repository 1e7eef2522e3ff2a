/*
 * Finds fields and methods by name through reflection, walking from a class up through its
 * superclasses and making each match accessible. Up to 100 hits are kept in a shared LruCache,
 * keyed by class, name and parameter types. The object argument may be an instance or a Class, the
 * latter for static members. The invoke helpers build on findMethod and turn any exception into a
 * printed stack trace and a null result.
 */
package app.util;

import android.util.LruCache;

import androidx.annotation.NonNull;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionHelper {

    private static final LruCache<String, AccessibleObject> cache = new LruCache<>(100);

    /**
     * For a String instance, the name "length" and an empty params array, the key is
     * "java.lang.String#length()". findField passes a null array, which gives
     * "java.lang.String#length" with no parentheses, so a field and a no-argument method with the
     * same name get different keys. Every params element must be non-null, or getName throws.
     */
    private static String buildCacheKey(Object object, String name, Class<?>... params) {
        Class<?> type = object instanceof Class ? (Class<?>) object : object.getClass();
        StringBuilder builder = new StringBuilder(type.getName());
        builder.append('#');
        builder.append(name);
        if (params != null) {
            builder.append('(');
            int count = params.length;
            for (int i = 0; i < count; i++) {
                builder.append(params[i].getName());
                if (i < count - 1) {
                    builder.append(", ");
                }
            }
            builder.append(')');
        }
        return builder.toString();
    }

    /**
     * Locks on the cache itself, the same lock cacheMember takes, and returns null on a miss. The
     * cast is unchecked, so the caller's expected member type decides T.
     */
    private static <T extends AccessibleObject> T getCached(String key) {
        synchronized (cache) {
            //noinspection unchecked
            return (T) cache.get(key);
        }
    }

    public static Field findField(Object object, @NonNull String name) {
        if (object == null) return null;
        Class<?> cls = object instanceof Class<?> ? ((Class<?>) object) : object.getClass();

        final String cacheKey = buildCacheKey(object, name, null);
        Field field = getCached(cacheKey);
        if (field != null) {
            return field;
        }

        // The first class in the chain that declares the name wins, so a subclass field hides a
        // superclass field with the same name. If no class declares it, cls ends as null and field
        // stays null.
        do {
            try {
                field = cls.getDeclaredField(name);
                if (field != null && !field.isAccessible()) {
                    field.setAccessible(true);
                }
            } catch (NoSuchFieldException ignored) {
            }
            if (field == null) {
                cls = cls.getSuperclass();
            }
        } while (field == null && cls != null);

        cacheMember(cacheKey, field);

        return field;
    }

    public static <T> T getFieldValue(Object object, @NonNull String name) {
        Field field = findField(object, name);
        if (field != null) {
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            // When object is a Class, that Class is passed as the receiver, which Field.get
            // ignores for static fields. Only IllegalAccessException is caught here.
            try {
                //noinspection unchecked
                return (T) field.get(object);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Method findMethod(Object object, @NonNull String name,
                                    Class<?>... paramTypes) {
        if (object == null) return null;
        Class<?> cls = object instanceof Class<?> ? ((Class<?>) object) : object.getClass();

        final String cacheKey = buildCacheKey(object, name, paramTypes);

        // Load method to see whether it was previously cached and found
        Method method = getCached(cacheKey);
        if (method != null) {
            return method;
        }

        do {
            try {
                // getDeclaredMethod needs the exact declared parameter types, so foo(int) is not
                // found when the lookup is given Integer.class.
                method = cls.getDeclaredMethod(name, paramTypes);
                if (method != null) {
                    if (!method.isAccessible()) {
                        method.setAccessible(true);
                    }
                    break;
                }
            } catch (NoSuchMethodException ignored) {
            }
            cls = cls.getSuperclass();
        } while (cls != null);

        cacheMember(cacheKey, method);

        return method;
    }

    public static <T> T invokeMethod(Object object, @NonNull String name, Class[] types,
                                     Object... args) {
        // This also catches exceptions thrown by the target method, which reach here wrapped in
        // InvocationTargetException. A null return is therefore ambiguous: not found, failed, or a
        // genuine null result.
        try {
            Method method = findMethod(object, name, types);
            if (method != null) {
                //noinspection unchecked
                return (T) method.invoke(object, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T invokeMethodInferred(Object object, @NonNull String name, Object... args) {
        // The types come from each argument's runtime class. Passing 5 yields Integer.class, so a
        // method declared as foo(int) or foo(Object) is not found and the call returns null. A
        // null argument yields a null type, which makes key building throw inside invokeMethod's
        // try.
        int count = args == null ? 0 : args.length;
        Class<?>[] types = new Class<?>[count];
        for (int i = 0; i < count; ++i) {
            types[i] = args[i] == null ? null : args[i].getClass();
        }
        return invokeMethod(object, name, types, args);
    }

    public static <T> T invokeStaticMethod(String className, @NonNull String methodName,
                                           Object... args) {
        try {
            // The Class object itself is passed as object, so findMethod searches that class and
            // invoke ignores the receiver of a static method. An unknown class name yields null.
            Class<?> cls = Class.forName(className);
            return invokeMethodInferred(cls, methodName, args);
        } catch (ClassNotFoundException ignored) {
        }
        return null;
    }

    /**
     * Null members are skipped, so a lookup that found nothing is repeated in full on every call.
     */
    private static void cacheMember(String key, AccessibleObject ao) {
        if (ao != null) {
            synchronized (cache) {
                cache.put(key, ao);
            }
        }
    }
}
