/*
 * Plain model for one row: a display name, an icon resource, a numeric type, and a mutable tick
 * flag.
 */
package com.uc.vmlite.ui.ugc.download.source;

class SourceItem
{
    private String name;

    private int iconRes;

    /**
     * Type 0 has no icon set, so iconRes stays 0 for it.
     */
    private int type;

    /**
     * Flipped by the row on tap, and overwritten by the dialog when it cascades "all" or restores
     * saved ticks.
     */
    private boolean selected;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getIconRes()
    {
        return iconRes;
    }

    public void setIconRes(int iconRes)
    {
        this.iconRes = iconRes;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
}
