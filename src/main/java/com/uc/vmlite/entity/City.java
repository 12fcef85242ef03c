/*
 * A city identified by id and shown by name; it is Serializable because a serialized Province
 * carries its list of City objects.
 */
package com.uc.vmlite.entity;

import java.io.Serializable;

public class City implements Serializable {
    private static final long serialVersionUID = -5837361398207154826L;

    public String id;
    public String name;

    /** The text a picker shows. */
    @Override
    public String toString() {
        return name;
    }
}
