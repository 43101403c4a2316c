/*
 * Static helpers that reach methods and fields through Java reflection: each looks a member up
 * with a getDeclared* call, so only members declared on that one class are found, makes it
 * accessible, then invokes, reads or writes it. Instance helpers take the class from the target's
 * runtime type unless a class is passed in, and static helpers use a null receiver. Results are
 * cast unchecked to the caller's type. Failures propagate as checked reflection exceptions, except
 * in getObjectFieldAndSuper, which walks superclasses and returns null when no field matches.
 */
package com.xiaomi.venus.gameaibaselib.utils;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {

    /**
     * Private constructor: the class holds only static helpers.
     */
    private ReflectUtil() {
    }

    /**
     * Builds the parameter-type array from the arguments themselves. Because getDeclaredMethod
     * needs exact types, an Integer argument is looked up as int, a Boolean as boolean, and any
     * other argument as its runtime class. A method declared with an Integer, Object or interface
     * parameter therefore will not match. Calling with no extra arguments gives an empty array and
     * finds the no-argument method. A null element throws NullPointerException.
     */
    public static Method isMethodExist(Object target, String methodName, Object... params)
            throws NoSuchMethodException, SecurityException, IllegalArgumentException {
        Class clazz = target.getClass();
        if (params == null) {
            Method method = clazz.getDeclaredMethod(methodName, new Class[]{null});
            method.setAccessible(true);
            return method;
        } else {
            Method method;
            Class[] classes = new Class[params.length];
            for (int i = 0; i < params.length; i++) {
                if (params[i] instanceof Integer) {
                    classes[i] = int.class;
                } else if (params[i] instanceof Boolean) {
                    classes[i] = boolean.class;
                } else {
                    classes[i] = params[i].getClass();
                }

            }
            method = clazz.getDeclaredMethod(methodName, classes);
            method.setAccessible(true);
            return method;
        }
    }

    /**
     * Only methods declared on the target's runtime class are found; inherited ones need
     * callAnyObjectMethod with the declaring class. returnType only fixes T, so a wrong type fails
     * with ClassCastException where the caller uses the result, and primitive results arrive
     * boxed. Null paramTypes and params call a no-argument method. Exceptions thrown by the called
     * method arrive wrapped in InvocationTargetException.
     */
    public static <T> T callObjectMethod(Object target, Class<T> returnType, String methodName, Class<?>[] paramTypes, Object... params)
            throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Class<?> clazz = target.getClass();
        Method method = clazz.getDeclaredMethod(methodName, paramTypes);
        method.setAccessible(true);
        return (T) method.invoke(target, params);
    }

    /**
     * Static counterpart of callObjectMethod. invoke gets a null receiver, which throws
     * NullPointerException if the method found is not static.
     */
    public static <T> T callStaticObjectMethod(Class<?> clazz, Class<T> returnType, String methodName, Class<?>[] paramTypes, Object... params)
            throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Method method = clazz.getDeclaredMethod(methodName, paramTypes);
        method.setAccessible(true);
        return (T) method.invoke(null, params);
    }

    /**
     * Writes a field declared directly on the target's runtime class. A boxed value is unwrapped
     * for a primitive field, and a mismatched type throws IllegalArgumentException.
     */
    public static void setObjectField(Object target, String fieldName, Object value) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        Class<?> clazz = target.getClass();
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Lets the caller name the declaring class, for example a superclass of target, since
     * getDeclaredField does not search parents.
     */
    public static void setObjectField(Object target, Class<?> clazz, String fieldName, Object value) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(target, value);
    }

    public static Object getObjectField(Object target, String fieldName) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        Class<?> clazz = target.getClass();
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * The cast is unchecked, so a wrong returnType only surfaces as ClassCastException at the
     * caller; primitive fields come back boxed.
     */
    public static <T> T getObjectField(Object target, String fieldName, Class<T> returnType) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        Class<?> clazz = target.getClass();
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return (T) field.get(target);
    }

    public static Object getObjectField(Object target, Class<?> clazz, String fieldName) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Scans the declared fields of the runtime class, then each superclass, stopping before
     * Object. The first name match wins, so a subclass field hides a same-named parent field.
     * Every field scanned is made accessible before its name is compared. Returns null when no
     * class declares the name, which callers cannot tell apart from a field holding null.
     */
    public static <T> T getObjectFieldAndSuper(Object target, String fieldName, Class<T> returnType)
            throws SecurityException, IllegalArgumentException, IllegalAccessException {
        Field[] fields;
        Field field;
        Class<?> clazz = target.getClass();
        while (clazz != null && clazz != Object.class) {
            fields = clazz.getDeclaredFields();
            for (Field value : fields) {
                field = value;
                field.setAccessible(true);
                if (TextUtils.equals(field.getName(), fieldName)) {
                    return (T) field.get(target);
                }
            }
            clazz = clazz.getSuperclass();
        }

        return null;
    }

    /**
     * Static fields take a null receiver, and only fields declared on clazz itself are found.
     */
    public static void setStaticObjectField(Class<?> clazz, String fieldName, Object value) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Object getStaticObjectField(Class<?> clazz, String fieldName) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(null);
    }

    public static <T> T getStaticObjectField(Class<?> clazz, String fieldName, Class<T> returnType) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return (T) field.get(null);
    }

    /**
     * Looks the method up on the given clazz rather than on target's class, so methods declared on
     * a superclass can be reached; the result is returned untyped.
     */
    public static Object callAnyObjectMethod(Class<? extends Object> clazz, Object target, String methodName, Class<?>[] paramTypes, Object... params)
            throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Method method = clazz.getDeclaredMethod(methodName, paramTypes);
        method.setAccessible(true);
        return method.invoke(target, params);
    }
}
