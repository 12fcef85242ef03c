package com.uc.vmlite.ui.ugc;

import java.io.Serializable;

/**
 * Serializable key/value pair, used for UGCVideo's creator and video rates. Both fields are public and
 * may be null.
 */
public class UGCPair implements Serializable {

    private static final long serialVersionUID = -3207805251023102052L;
    public String key;
    public String value;

    public UGCPair() {
    }

    public UGCPair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
