package com.xiaomi.migameservice.utils;

import java.lang.reflect.Method;

public class ReflectionUtils {

    public static boolean isMethodExist(String className, String methodName, Class<?>[] params)
            throws NoSuchMethodException, ClassNotFoundException {
        return Class.forName(className).getMethod(methodName, params) != null;
    }

    public static Object callObjectMethod(Object target, String methodName, Class<?>[] params, Object... args)
            throws Exception {
        Method method = target.getClass().getMethod(methodName, params);
        method.setAccessible(true);
        return method.invoke(target, args);
    }
}
