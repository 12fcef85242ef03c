package com.uc.vmlite.entity;

import java.io.Serializable;

/**
 * A row of the notice list: seq is its paging cursor, ctime its time in Unix seconds.
 */
public class Msg implements Serializable {
    private static final long serialVersionUID = 8112606338513522811L;

    protected String seq;
    protected String ctime;

    public String getSeq() {
        return seq;
    }

    public String getCtime() {
        return ctime;
    }
}
