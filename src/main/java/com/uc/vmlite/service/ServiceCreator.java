/*
 * Lazily builds and caches one service on the first getOrCreate, under a lock; a null result from
 * create throws.
 */
package com.uc.vmlite.service;

public abstract class ServiceCreator<T> {
    private T service;

    protected synchronized T getOrCreate() {
        if (service == null) {
            service = create();
            if (service == null) {
                throw new RuntimeException("a service creator can`t create a null service");
            }
        }
        return service;
    }

    protected abstract T create();
}
