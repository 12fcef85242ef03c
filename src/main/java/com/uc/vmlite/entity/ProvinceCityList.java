package com.uc.vmlite.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The provinces of a country and, at the same index, the cities of each.
 */
public class ProvinceCityList implements Serializable {
    private static final long serialVersionUID = -1722800949021616113L;

    public List<Province> provinceList;
    public ArrayList<ArrayList<City>> cityArrayList;
}
