/*
 * Reflection helpers: one builds a new instance of a class and fills its fields by name from
 * another object, the other wraps an object in a dynamic proxy for an interface and forwards calls
 * to it by method name.
 */
package com.draletro.impl.util;

import android.os.Build;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Objects;

public final class ReflectionHelper {

    /**
     * Returns null if any argument is null. Otherwise it creates an instance of fromClass through
     * its first public constructor, passing zero, false, '\0' or null for each parameter. Then,
     * for each field declared in toClass, it reads that field from from and writes it to the
     * same-named field declared in fromClass on the new instance.
     */
    public static Object copyInstance(Class<?> fromClass, Class<?> toClass, Object from) throws IllegalAccessException, InstantiationException, InvocationTargetException {

        if (fromClass == null || from == null || toClass == null) {
            return null;
        }
        Field[] toClassDeclaredFields = toClass.getDeclaredFields();
        Constructor<?>[] constructors = fromClass.getConstructors();
        Object to = null;
        // fromClass needs at least one public constructor, or indexing the empty array throws;
        // getConstructors does not specify which constructor comes first.
        Constructor<?> constructor = constructors[0];
        Class<?>[] parameterTypes = constructor.getParameterTypes();
        Object[] params = new Object[parameterTypes.length];
        // Example: a constructor (int, String, boolean) receives 0, null, false.
        for (int i = 0; i < params.length; i++) {
            if (parameterTypes[i] == int.class) {
                params[i] = 0;
            } else if (parameterTypes[i] == float.class) {
                params[i] = 0f;
            } else if (parameterTypes[i] == long.class) {
                params[i] = 0L;
            } else if (parameterTypes[i] == double.class) {
                params[i] = 0.0d;
            } else if (parameterTypes[i] == byte.class) {
                params[i] = (byte) 0;
            } else if (parameterTypes[i] == boolean.class) {
                params[i] = false;
            } else if (parameterTypes[i] == char.class) {
                params[i] = '\0';
            } else if (parameterTypes[i] == short.class) {
                params[i] = (short) 0;
            } else {
                // Reference parameters get null, so a constructor that dereferences one throws,
                // wrapped in InvocationTargetException.
                params[i] = null;
            }
        }
        to = constructor.newInstance(params);
        if (toClassDeclaredFields.length > 0) {
            for (int i = 0; i < toClassDeclaredFields.length; i++) {
                Field sourceField = toClassDeclaredFields[i];
                sourceField.setAccessible(true);
                Field targetField;
                try {
                    targetField = fromClass.getDeclaredField(sourceField.getName());
                    targetField.setAccessible(true);

                    targetField.set(to, sourceField.get(from));
                } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
                    // A field missing from fromClass, or a value that does not fit, only prints a
                    // message and skips that field, so the copy can be partial without any error
                    // reaching the caller.
                    System.out.println("e = " + e.getMessage());
                }
            }
        }
        return to;
    }

    public static Object createProxy(ClassLoader classLoader, Class<?> clazz, Object target) {
        // The proxy implements only clazz, and the handler looks methods up on target's runtime
        // class on every call.
        return Proxy.newProxyInstance(classLoader, new Class<?>[]{clazz}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args)
                    throws IllegalAccessException, InvocationTargetException {
                if (target != null) {
                    Method[] methods = target.getClass().getMethods();
                    for (Method execMethod : methods) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // The first public method of target with the same name wins, ignoring
                            // parameter types, and args pass unchanged. Methods inherited from
                            // Object, such as toString, are matched too.
                            if (Objects.equals(method.getName(), execMethod.getName())) {
                                return execMethod.invoke(target, args);
                            }
                        } else {
                            String name = method.getName();
                            String execName = execMethod.getName();
                            if (name == execName || (name != null && name.equals(execName))) {
                                return execMethod.invoke(target, args);
                            }
                        }
                    }
                }
                // A null target, or a name with no match, yields null. For a method with a
                // primitive return type the proxy cannot convert null, so it throws
                // NullPointerException.
                return null;
            }
        });
    }
}
