/*
 * Lays children out left to right and wraps to a new row when the running width reaches the view's
 * width. onMeasure measures every child unconstrained and derives the total height from the row
 * count. onLayout repeats the same row walk to place each child. setSpacing sets the gap between
 * rows, the gap between items and a left offset for the first item of a row; it does not request a
 * new layout by itself.
 */
package com.lorrera.bluecollar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AutoLineFeedWidget extends ViewGroup {
    private int verticalSpacing = 0;//y
    private int horizontalSpacing = 0;//x
    private int startOffset = 0;//开始偏移量

    public AutoLineFeedWidget(Context context) {
        super(context);
    }

    public AutoLineFeedWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLineFeedWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSpacing(int verticalSpacing, int horizontalSpacing, int startOffset) {
        this.verticalSpacing = verticalSpacing;//y轴间距
        this.horizontalSpacing = horizontalSpacing;//x轴间距
        this.startOffset = startOffset;//开始位置偏移
    }

    @Override//按宽度依次排列子控件，放不下时换行
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // x is the running right edge of the current row, including the trailing horizontal
        // spacing.
        int x = 0;//在x上计算
        //得到宽度
        int width = r - l;//总空间宽度
        int childCount = getChildCount();
        int rowCount = 1;//从1开始算(自然行数)
        //遍历所有子控件
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);//子控件
            int measuredWidth = child.getMeasuredWidth();//子控件宽
            int measuredHeight = child.getMeasuredHeight();//子控件高
            boolean addLine = false;
            //当前控件的位置ltrb
            x += measuredWidth + horizontalSpacing;//x轴间距
            //换行处理
            if (x >= width) {
                rowCount += 1;//累计
                addLine = true;//换到下一行
                x = measuredWidth + horizontalSpacing;
            }
            //Y坐标
            //View的y轴坐标计算(rowCount-1) * verticalSpacing表示y轴间距
            int myY = measuredHeight * rowCount + (rowCount == 1 ? 0 : (rowCount - 1) * verticalSpacing);
            //依次排好每个行
            if (addLine || i == 0) {//换行显示/首次显示的控件
                // The offset shifts only the first child of each row. Its laid-out box runs from
                // startOffset to x, so it is measuredWidth + horizontalSpacing wide.
                x += startOffset;
                child.layout(startOffset, myY - measuredHeight, x, myY);//添加偏移量
            } else {//不用换行的情况(l,t,r,b)
                // The box spans the previous right edge to x, so each laid-out child is also wider
                // than measured by horizontalSpacing.
                child.layout(x - measuredWidth - horizontalSpacing, myY - measuredHeight, x, myY);
            }
        }
    }

    @Override//测量所有子控件，并得到ViewGroup的大小
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //得到父控件对宽度的限制
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        //高度
        int heightSize = 0;

        int childCount = getChildCount();//子控件个数
        int line = 1;//从1开始算
        int x = 0;//x起点和偏移量
        int y = 0;//y偏移量
        //循环测量所有子控件
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // A spec of 0 is UNSPECIFIED with size 0, so each child reports its preferred size
            // regardless of this view's width.
            child.measure(0, 0);
            //要宽高
            int childWidth = child.getMeasuredWidth();//子控件宽
            int childHeight = child.getMeasuredHeight();//子控件高
            //换算每一个item的位置
            x += childWidth + horizontalSpacing;//x偏移量
            if (i == 0) {
                x += startOffset;
            }
            //换行
            if (x >= widthSize) {
                line++;//自然行数
                // A wrapped child starts a new row at its own width plus spacing and offset.
                x = childWidth + horizontalSpacing + startOffset;
            }

            //y 每一行高度
            y = childHeight * line + (line == 1 ? 0 : (line - 1) * verticalSpacing);//y偏移量
            // Overwritten on each pass, so the final height comes from the last child's height and
            // the total row count, treating rows as equal in height. With no children the height
            // is 0.
            heightSize = y;
        }

        //保存控件的宽高
        setMeasuredDimension(widthSize, heightSize);
    }
}
