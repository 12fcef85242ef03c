/*
 * Lays out children left to right and starts a new line when the next child would cross the right
 * padding edge. onMeasure measures every child and records in lineSizes how many children each
 * finished line holds. It then remeasures the children of those lines and takes the parent's
 * offered width as its own. onLayout must run after onMeasure: it places children by their
 * measured sizes and takes line breaks from lineSizes instead of testing widths again.
 */
package com.uc.vmlite.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.uc.vmlite.utils.DensityUtils;

import java.util.ArrayList;

public class FlowLayout extends ViewGroup {

    /**
     * Gaps in pixels between children on a line and between lines. Both are 0 until a setter is
     * called, and they are truncated to int wherever they move a position.
     */
    private float horizontalSpacing, verticalSpacing; /*水平和垂直间距*/
    /**
     * Holds child counts of completed lines only, in order; the last line is never appended, so 5
     * children split 2/2/1 give [2, 2].
     */
    private final ArrayList<Integer> lineSizes = new ArrayList<Integer>(); /*每一行View的数量*/

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHorizontalSpacing(float horSpacing) {
        horizontalSpacing = horSpacing;
    }

    public void setVerticalSpacing(float verSpacing) {
        verticalSpacing = verSpacing;
    }

    /*
     * 每个Flowlayout的实例都由onMeasure的方法决定自身的大小
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        lineSizes.clear();
        /*
         * 从MeasureSpec中得到父视图要求的尺寸,如果解析模式是AT_MOST(也就是wrap_content)， 那么具体大小就是通过
         * resolveSize去计算出来的
         */
        int parentLayoutMaxWidth = resolveSize(
                MeasureSpec.getSize(widthMeasureSpec), widthMeasureSpec);

        final int parentLeft = getPaddingLeft();
        final int parentTop = getPaddingTop();
        final int parentRight = getPaddingRight();
        final int parentBottom = getPaddingBottom();
        int childLeft = parentLeft;
        int childTop = parentTop;
        int lineHeightUsed = 0;

        final int childCount = getChildCount(); // 获取子View个数
        /* 遍历所有子View,为每一个子View计算宽高并加入到相应的行 */
        int lineViewCount = 0;
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            final LayoutParams childLayoutParams = child.getLayoutParams();// 获取子View布局属性

            // 计算子视图相应尺寸
            /*
             * LayoutParams有两个字段,width和height,分别指的是子View布局应该怎么伸展, MATCH_PARENT，
             * 指的是子视图要与父视图同样大小, WRAP_CONTENT，指的是子视图要包裹自身内容,
             * 或者是指定具体的尺寸
             */
            final int childMeasureWidthSpec = getChildMeasureSpec(
                    widthMeasureSpec, parentLeft + parentRight,
                    childLayoutParams.width);
            final int childMeasureHeightSpec = getChildMeasureSpec(
                    heightMeasureSpec, parentTop + parentBottom,
                    childLayoutParams.height);
            // 计算完成子视图的measureWidthSpec和measureHeightSpec,进行子View的测量
            child.measure(childMeasureWidthSpec, childMeasureHeightSpec);

            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();
            // Wraps only when the line already has a child, so a child wider than the row still
            // gets a line to itself. Example with width 300, padding 10 on each side and spacing
            // 8: three 100px children give childLeft 118 and then 226. The third tests
            // 226+100+10=336>300, so [2] is recorded and childLeft becomes 10+100+8=118.
            if (lineViewCount > 0
                    && childLeft + childWidth + parentRight > parentLayoutMaxWidth) {
                // 若一行视图的宽度之和超过当前父视图可获得的宽度,则换下一行
                lineSizes.add(lineViewCount);
                /* 重新初始化childLeft和childTop */
                childLeft = (int) (childWidth + parentLeft + horizontalSpacing);
                // The float sum is truncated to int by the compound assignment.
                childTop += verticalSpacing + lineHeightUsed;
                lineHeightUsed = childHeight;
                lineViewCount = 1;
            } else {
                /* 新的宽度增加 */
                childLeft = (int) (childLeft + (childWidth + horizontalSpacing));
                lineViewCount += 1;
            }
            // Runs after the wrap test, so the height added to childTop counts only the line above.
            lineHeightUsed = Math.max(childHeight, lineHeightUsed);
        }

        int nextLineFirstIndex = 0;
        /* 对每一行的width和height值进行计算参数设置 */
        for (Integer lineViewSize : lineSizes) {
            int lineFirstIndex = nextLineFirstIndex;
            int lineLastIndex = nextLineFirstIndex + lineViewSize;
            int lineWidthTotal = 0;
            for (int i = nextLineFirstIndex; i < lineLastIndex; i++) {
                View lineView = getChildAt(i);
                int lineViewWidth = lineView.getMeasuredWidth();
                lineWidthTotal += lineViewWidth + horizontalSpacing;
            }
            // Drops the spacing added after the line's last child.
            lineWidthTotal -= horizontalSpacing;
            /* 该行剩余的空间平均到每个View */
            int lineRemainWidth = parentLayoutMaxWidth - lineWidthTotal;
            // Integer division; lineViewSize is at least 1, because a line is recorded only when
            // lineViewCount > 0.
            int lineViewRemainWidth = lineRemainWidth / lineViewSize;

            // The per-view remainder only decides whether this line is remeasured; the new width
            // below does not use it.
            if (lineViewRemainWidth > 0) {
                /* 重新计算每一行的宽度并设置 */
                for (int i = lineFirstIndex; i < lineLastIndex; i++) {
                    final View child = getChildAt(i);
                    final LayoutParams childLayoutParams = child
                            .getLayoutParams();
                    final int childWidth = child.getMeasuredWidth();
                    // 计算符合view规定的宽度
                    int lineOneViewWidth = childWidth + DensityUtils.dip2px(getContext(), 2f);
                    final int xSpecSize = MeasureSpec.makeMeasureSpec(
                            lineOneViewWidth, MeasureSpec.EXACTLY);
                    final int ySpecSize = getChildMeasureSpec(heightMeasureSpec,
                            parentTop + parentBottom, childLayoutParams.height);
                    /*
                     * 重新测量
                     */
                    child.measure(xSpecSize, ySpecSize);
                }
            }
            nextLineFirstIndex = lineLastIndex;
        }
        /* 最后进行父容器View相关尺寸的设置,包括长度和宽度 */
        int containerHeight = childTop + lineHeightUsed + parentBottom;
        // Given the spec's own size, resolveSize returns that size in every mode, so the width is
        // always the offered width. The height is the bottom of the last line plus bottom padding,
        // clamped by the spec.
        setMeasuredDimension(parentLayoutMaxWidth,
                resolveSize(containerHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int parentLeft = getPaddingLeft();
        int parentTop = getPaddingTop();
        int childLeft = parentLeft;
        int parentLineHeight = 0;
        final int childCount = getChildCount();
        /* 遍历所有的子视图,决定子视图所在的行 */
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Fires for each child that starts the second or a later line. It always passes the
            // total number of recorded breaks, not that line's position.
            if (isLineEnd(i) && mOnLineWrapListener != null) {
                mOnLineWrapListener.onLineWrap(lineSizes.size());
            }

            // Breaks where onMeasure broke instead of testing widths again, so the extra 2dp never
            // moves a child to another line.
            if (isLineEnd(i)) {
                /* 如果开始新的一行,则要重置Top和Left的值 */
                parentTop += verticalSpacing + parentLineHeight;
                childLeft = parentLeft;
                parentLineHeight = childHeight;
            }
            parentLineHeight = Math.max(childHeight, parentLineHeight);
            /* 最后根据测量的值重新进行子视图的布局 */
            child.layout(childLeft, parentTop, childLeft + childWidth,
                    parentTop + childHeight);
            childLeft = (int) (childLeft + (childWidth + horizontalSpacing));
        }
    }

    /**
     * Returns true when viewIndex is the first child of any line after the first, by comparing it
     * with running sums of lineSizes; for [2, 2] that is indices 2 and 4.
     */
    private boolean isLineEnd(int viewIndex) {
        int lineViewIndex = 0;
        /* 是否为新一行的第一个View */
        for (Integer lineViewCount : lineSizes) {
            lineViewIndex += lineViewCount;
            if (viewIndex == lineViewIndex)
                return true;
        }
        return false;
    }

    private OnLineWrapListener mOnLineWrapListener;

    public void setMultLineCallback(OnLineWrapListener onLineWrapListener) {
        this.mOnLineWrapListener = onLineWrapListener;
    }

    public interface OnLineWrapListener {

        public void onLineWrap(int rowPos);
    }
}
