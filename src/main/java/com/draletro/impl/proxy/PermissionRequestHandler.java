/*
 * Translates a permission request from an object reached through reflection into a
 * PermissionRequest for OnPermissionListener. It acts only when a listener is set and the proxied
 * method's name contains onRequest: it copies the request's permissions and request code, then
 * hands the request to the listener. Otherwise it does nothing and returns null.
 */
package com.draletro.impl.proxy;

import com.draletro.play.sdk.OnPermissionListener;
import com.draletro.play.sdk.PermissionRequest;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class PermissionRequestHandler implements InvocationHandler {

    public final OnPermissionListener listener;

    public PermissionRequestHandler(OnPermissionListener listener) {
        this.listener = listener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, NoSuchFieldException {
        if (listener != null && method.getName().contains("onRequest")) {
            PermissionRequest request = new PermissionRequest();
            Class<?> aClass = args[0].getClass();
            // The fields are looked up only on the direct superclass of args[0]'s runtime class.
            // If they sit any other level up, getDeclaredField throws NoSuchFieldException out of
            // invoke.
            Field permissionsField = aClass.getSuperclass().getDeclaredField("mPermissions");
            permissionsField.setAccessible(true);
            String[] permissions = (String[]) permissionsField.get(args[0]);
            request.setPermissions(permissions);

            Field requestCodeField = aClass.getSuperclass().getDeclaredField("mRequestCode");
            requestCodeField.setAccessible(true);
            request.setRequestCode((Integer) requestCodeField.get(args[0]));

            // The original request object is attached unchanged alongside the copied values.
            request.setTargetListener(args[0]);
            listener.onRequest(request);
        }
        return null;
    }
}
