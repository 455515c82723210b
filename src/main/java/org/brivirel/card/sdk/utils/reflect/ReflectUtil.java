package org.brivirel.card.sdk.utils.reflect;

import java.lang.reflect.Method;

/**
 * Calls a method by name on an object of any class loader. The method is looked up in the class
 * and then in its superclasses, and made accessible.
 */
public class ReflectUtil {
    public static Object invoke(Class<?> clazz, Object target, String name) throws Exception {
        return invoke(clazz, target, name, new Class[0]);
    }

    public static Object invoke(Class<?> clazz, Object target, String name, Class<?>[] types, Object... args)
            throws Exception {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method.invoke(target, args);
            } catch (NoSuchMethodException e) {
                // not declared here: try the superclass
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "." + name);
    }
}
