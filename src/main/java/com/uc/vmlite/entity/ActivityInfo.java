package com.uc.vmlite.entity;

import java.io.Serializable;

/**
 * The operation icon of a scene: its image, what kind of target a tap opens and where.
 */
public class ActivityInfo implements Serializable {
    private static final long serialVersionUID = 3086367616294046937L;

    public String id;
    public String type;
    public String iconUrl;
    public String jumpUrl;
}
