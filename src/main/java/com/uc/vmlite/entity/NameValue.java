package com.uc.vmlite.entity;

/**
 * One key and value of a stats event.
 */
public class NameValue {
    public String name;
    public String value;
}
