package com.uc.vmlite.entity;

import com.uc.base.push.bean.CommonPushData;

/**
 * A row of the notice list: seq is its paging cursor, ctime its time in Unix seconds. A notice that
 * a pull brings is shown as a notification, whose tap hands it to the push handlers.
 */
public class Msg extends CommonPushData {
    private static final long serialVersionUID = 8112606338513522811L;

    protected String ctime;

    public String getCtime() {
        return ctime;
    }
}
