/*
 * A province with its cities; serializing it also serializes every City in cityList, and toString
 * gives its name.
 */
package com.uc.vmlite.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Province implements Serializable {
    private static final long serialVersionUID = 6140254520432905731L;

    public String name;
    public ArrayList<City> cityList;

    /** The text a picker shows. */
    @Override
    public String toString() {
        return name;
    }
}
