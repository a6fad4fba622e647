/*
 * Adapts a resource-info callback reached through reflection to OnUserResouceInfoCallBack. For a
 * proxy call whose name contains onSuccess, the list is converted into UserResourceInfo objects
 * for the callback. Any other call is forwarded by name to the target object. When target is null
 * nothing happens and null is returned, even for onSuccess.
 */
package com.draletro.impl.proxy;

import android.os.Build;

import com.draletro.play.sdk.OnUserResouceInfoCallBack;
import com.draletro.play.sdk.UserResourceInfo;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class UserResourceCallbackHandler implements InvocationHandler {
    public final Object target;
    public final OnUserResouceInfoCallBack callback;

    public UserResourceCallbackHandler(Object target, OnUserResouceInfoCallBack callback) {
        this.target = target;
        this.callback = callback;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, NoSuchFieldException, InvocationTargetException {
        if (this.target != null) {
            if (method.getName().contains("onSuccess")) {
                // A null or empty list still reaches the callback, as an empty list.
                List list = (List) args[0];
                ArrayList<UserResourceInfo> infos = new ArrayList<>();
                if (list != null && list.size() > 0) {
                    for (Object o : list) {
                        Class<?> aClass = o.getClass();
                        // Each element must have public fields named uuid and vPad readable as
                        // long, because getField finds only public fields. A missing field throws
                        // NoSuchFieldException out of invoke, so one bad element loses the whole
                        // callback.
                        Field uuid = aClass.getField("uuid");
                        //获取属性uuid
                        Field vPad = aClass.getField("vPad");
                        //获取属性vPad
                        UserResourceInfo resourceInfo = new UserResourceInfo();
                        resourceInfo.setUuid(uuid.getLong(o));
                        resourceInfo.setvPad(vPad.getLong(o));
                        infos.add(resourceInfo);
                    }
                }
                callback.onSuccess(infos);
            } else {
                // Forwarding picks the first public method of the target with the same name,
                // ignoring parameter types, and passes args unchanged. With overloads the choice
                // depends on getMethods order, and a name with no match returns null.
                Method[] methods = target.getClass().getMethods();
                for (Method targetMethod : methods) {
                    // Both branches compare names the same way; the older path avoids Objects,
                    // which exists only from API level 19.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (Objects.equals(method.getName(), targetMethod.getName())) {
                            return targetMethod.invoke(target, args);
                        }
                    } else {
                        String name = method.getName();
                        String targetName = targetMethod.getName();
                        if (name == targetName || (name != null && name.equals(targetName))) {
                            return targetMethod.invoke(target, args);
                        }
                    }
                }
            }
        }
        return null;
    }
}
