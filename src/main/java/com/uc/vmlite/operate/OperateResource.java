/*
 * One resource code's parsed settings: force flag, start and end seconds, its items and the cached
 * chosen-variant index, which is -1 when no variant is chosen.
 */
package com.uc.vmlite.operate;

import java.util.ArrayList;
import java.util.List;

public class OperateResource<T extends OperateRange> {

    public String resCode = "";
    public boolean forceGen = false;
    public int startTime = -1;
    public int endTime = -1;
    public int selectedIndex = -1; // 从items中的哪个位置取数据
    public List<T> items = new ArrayList<>();
}
