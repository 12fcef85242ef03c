/*
 * Base for requests that, once the result arrives, either invoke a stored method on a stored
 * target or hand the stored arguments to the subclass. PermissionsManager calls invokeTarget when
 * all permissions were granted and runWithArgs otherwise.
 */
package com.uc.vmlite.permission;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射执行外部方法类
 */
public abstract class ReflectiveRequest<T> implements PermissionRequest, InvocationHandler {
    private T target;
    private Method method;
    private Object[] args;

    /**
     * 反射结果为授予时，执行这里的方法
     */
    void invokeTarget() {
        if (method != null) {
            try {
                // Exceptions from the call, including ones thrown by the target method, are
                // swallowed.
                method.invoke(target, args);
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ignored) {
            }
        }
    }

    /**
     * 反射结果为拒绝时，执行这里的方法
     */
    void runWithArgs() {
        if (args != null) {
            execute(args);
        }
    }

    protected abstract void execute(Object[] args);

}
