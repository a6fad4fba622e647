/*
 * Pairs one object with one field name; get and set each look the field up again through field()
 * on every call.
 */
package com.lordalia.ysdk.utils;

import java.lang.reflect.Field;

/**
 * 反射读写对象的字段，字段可在父类中声明
 */
public class Smith {
    private final Object target;
    private final String fieldName;

    public Smith(Object target, String fieldName) {
        this.target = target;
        this.fieldName = fieldName;
    }

    public Object get() throws NoSuchFieldException, IllegalAccessException {
        return field().get(target);
    }

    public void set(Object value) throws NoSuchFieldException, IllegalAccessException {
        field().set(target, value);
    }

    private Field field() throws NoSuchFieldException {
        if (target == null) {
            throw new NoSuchFieldException(fieldName);
        }
        // Walks up from the runtime class through each superclass, so the first class declaring
        // the name wins and hides a same-named parent field; setAccessible opens private fields.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // 继续找父类
            }
        }
        throw new NoSuchFieldException(fieldName);
    }
}
