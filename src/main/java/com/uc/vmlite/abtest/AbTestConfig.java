/*
 * Holds an experiment name, an integer order and a target class. The constructor is private and
 * there are no setters, so the values given to the static create factory stay fixed for the
 * object's life.
 */
package com.uc.vmlite.abtest;

public class AbTestConfig {

    private String name = "";
    /**
     * The -1 and empty-name defaults never survive, because the only constructor always overwrites
     * both.
     */
    private int order = -1;
    private Class targetClass;


    private AbTestConfig(String name, int order, Class targetClass) {
        this.name = name;
        this.order = order;
        this.targetClass = targetClass;
    }

    public int getOrder() {
        return order;
    }


    public Class getTargetClass() {
        return targetClass;
    }

    public String getName() {
        return name;
    }

    public static AbTestConfig create(String name, int order, Class targetClass) {
        return new AbTestConfig(name, order, targetClass);
    }
}
