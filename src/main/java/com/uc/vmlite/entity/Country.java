package com.uc.vmlite.entity;

import java.io.Serializable;

/**
 * A country of the hometown picker, or one of its list rows: itemType -3 is a country, -2 the
 * index letter heading a group, -1 the selected country at the top.
 */
public class Country implements Serializable {
    private static final long serialVersionUID = 2755215815916493367L;

    public int itemType;
    public String index;
    public String id;
    public String name;
    public String code;
}
