/*
 * Serializable holder for one line of a video's header or footer text.
 */
package com.uc.vmlite.ui.ugc;

import java.io.Serializable;

public class UGCTextItem implements Serializable {
    private static final long serialVersionUID = 858589988674676711L;
    public String text;
}
