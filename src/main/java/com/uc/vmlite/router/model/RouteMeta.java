package com.uc.vmlite.router.model;

public class RouteMeta<T> {
    /**
     * Type of route
     */
    private RouteType type;

    /**
     * Destination，eg.Activity or  router-impl
     */
    private Class<T> destination;

    private T object;

    private RouteMeta(RouteType type, Class<T> destination) {
        this.type = type;
        this.destination = destination;
    }

    public RouteType getType() {
        return type;
    }

    public Class<T> getDestination() {
        return destination;
    }

    /**
     * For routes request
     *
     * @param type        type ref {RouteType}
     * @param destination final router-impl
     */
    public static RouteMeta create(RouteType type, Class destination) {
        return new RouteMeta(type, destination);
    }

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }
}
