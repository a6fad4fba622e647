/*
 * The host loader is the parent, so normal delegation tries it first and calls findClass only when
 * it fails. findClass then asks the plugin loader, or throws ClassNotFoundException when no plugin
 * loader is set.
 */
package com.lordalia.ysdk.core;

/**
 * 宿主的 ClassLoader：先找宿主，找不到再找插件 dex
 */
public class InjectClassLoader extends ClassLoader {
    private final ClassLoader dexClassLoader;

    public InjectClassLoader(ClassLoader hostClassLoader, ClassLoader dexClassLoader) {
        super(hostClassLoader);
        this.dexClassLoader = dexClassLoader;
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        if (dexClassLoader == null) {
            throw new ClassNotFoundException(name);
        }
        return dexClassLoader.loadClass(name);
    }
}
