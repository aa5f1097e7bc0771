/*
 * Lets the user drag an image view with one finger and grow or shrink it with two fingers, by
 * moving and resizing the view's own frame. onTouchEvent routes each action by touchMode. A first
 * finger down records the drag anchor, and a second finger switches to zoom and records the finger
 * spacing. Moves are then handled by whichever mode is set, and any finger lifting returns to
 * NONE, so moves do nothing until the next first-finger down. Drag and zoom share touchMode plus
 * the anchor and spacing fields, so the down, pointer-down, move order matters.
 */
package com.lorrera.bluecollar.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * description: 拖拽并缩放自定义View
 */

public class DragImageView extends AppCompatImageView {

    /**
     * Selects what ACTION_MOVE does; while NONE, moves are ignored.
     */
    private enum TouchMode {
        NONE,//无效果
        DRAG,//拖动
        ZOOM//缩放
    }

    /**
     * 模式 ：无，拖拽和缩放
     */
    private TouchMode touchMode = TouchMode.NONE;
    /**
     * 是否可拖动
     */
    private boolean dragging = false;
    private float startDistance;//开始距离
    private float endDistance;//结束距离
    /**
     * Fraction of the current size added or removed on every side per zoom step: on a 200px-wide
     * view, 0.05 moves each edge by 10px, so the width becomes 220 or 180.
     */
    private float zoomStep = 0.05f;//缩放梯度

    /**
     * Raw screen coordinates of the last stored pointer position; raw values stay valid while the
     * view itself is being moved.
     */
    private int lastX;
    private int lastY;

    /**
     * -1 means no layout has been recorded yet.
     */
    private int baseTop = -1;
    /**
     * Offset of the finger inside the view at drag start, so the same point of the view stays
     * under the finger.
     */
    private int touchX;
    private int touchY;

    /**
     * Zoom-out floor: shrinking stops once the height is below this; with the default 0 the check
     * never stops shrinking.
     */
    private int cutHeight = 0;
    private int imageWidth, imageHeight;


    public DragImageView(Context context) {
        super(context);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置截图区域的高度
     **/
    public void setCutHieght(int cutHieght) {
        this.cutHeight = cutHieght;
    }

    public int getCutHieght() {
        return this.cutHeight;
    }

    /**
     * 获得当前手势中两个手指之间的间距大小
     *
     * @param event
     * @return 返回手指之间的间距
     */
    private float calculateSpacing(MotionEvent event) {
        // Uses pointer indexes 0 and 1, so at least two pointers are required; it is only reached
        // in ZOOM mode, which is entered with exactly two pointers and left when any pointer
        // lifts.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 处理多点触摸时的缩放，只有两个手指时才缩放
     *
     * @param event
     */
    void handlePointerDown(MotionEvent event) {
        // A third finger does not restart zooming or reset the start spacing.
        if (event.getPointerCount() != 2) {
            return;
        }
        touchMode = TouchMode.ZOOM;//缩放
        startDistance = calculateSpacing(event);
    }

    /**
     * 设置拖拽点
     *
     * @param event 参数event用于获取拖拽基准点
     */
    void startDrag(MotionEvent event) {
        touchMode = TouchMode.DRAG;//拖拽
        lastX = (int) event.getRawX();
        lastY = (int) event.getRawY();
        // Example: finger at raw x 500 over a view whose left is 100 gives touchX 400, and later
        // positions subtract 400 to get the new left.
        touchX = lastX - getLeft();
        touchY = lastY - getTop();
    }


    /**
     * 处理移动按下或者多手指缩放
     *
     * @param event
     */
    void handleMove(MotionEvent event) {
        if (touchMode == TouchMode.DRAG) {
            // The new position comes from the stored lastX/lastY, and the current event's point is
            // stored only after the layout, so each move applies the previous event's position.
            int newx = lastX - touchX;
            int newy = lastY - touchY;
            int oldx = getLeft();
            int oldy = getTop();
            int dx = Math.abs(newx - oldx);
            int dy = Math.abs(newy - oldy);
            // If the computed position is 188px or more away horizontally, or 185px or more
            // vertically, the view is not moved and lastX/lastY are not updated.
            if (dx < 188 && dy < 185) { //只在偏移不超过限制时移动
                layoutAt(newx, newy, newx + getWidth(), newy + getHeight());
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
            }
        } else if (touchMode == TouchMode.ZOOM) {
            // Spacings of 10px or less are ignored.
            if (calculateSpacing(event) > 10f) {
                endDistance = calculateSpacing(event);//终点距离
                float Edis = endDistance - startDistance;//欲改变的距离
                // Dead band of 5px. Example: a start spacing of 100 and a current spacing of 103
                // does nothing. A current spacing of 108 zooms in one step and makes 108 the new
                // start, so every further 5px of spread gives another step.
                if (Edis != 0 && Math.abs(Edis) > 5) {//当距离差大于5时
                    if (Edis > 0) {//与上一次相比，大于0是是放大
                        scaleImage(zoomStep, 3);
                    } else {//小于0是缩小
                        scaleImage(zoomStep, 4);
                    }
                    //终点距离变为起点，循环
                    startDistance = endDistance;
                }
            }

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer index, so POINTER_DOWN and POINTER_UP match whichever finger
        // caused them.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            //手指按下
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                break;
            case MotionEvent.ACTION_MOVE://手指移动
                handleMove(event);
                break;
            case MotionEvent.ACTION_UP://手指松开事件
                touchMode = TouchMode.NONE;
                break;
            case MotionEvent.ACTION_POINTER_UP://多个手指松开
                touchMode = TouchMode.NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN://有手指按下
                handlePointerDown(event);
                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only the first layout is recorded; later layouts from dragging or zooming leave baseTop
        // unchanged.
        if (baseTop == -1) {//只记录第一次布局时的顶部位置
            baseTop = t;
        }
    }

    @Override
    public void setImageBitmap(final Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // The bitmap must be non-null, since its size is read right after it is set.
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        int cutLeft = imageWidth / 2;
        int cutTop = imageHeight / 2;
    }

    public void setScreen_H(int screen_H) {

    }

    public void setScreen_W(int screen_W) {

    }

    public void setmActivity(Activity mActivity) {
    }

    private void layoutAt(int left, int top, int right, int bottom) {

        layout(left, top, right, bottom);

    }

    private void scaleImage(float level, int style) {
        if (style == 3) {// 放大
            // Zoom-in cap in pixels: no step once the width exceeds 9000 or the height exceeds
            // 18000.
            if (this.getWidth() > 9000 || this.getHeight() > 18000) {
                return;
            }
            // Grows symmetrically about the centre. Example: left 100 and width 200 with level
            // 0.05 become left 90 and right 310, so the width is 220.
            setFrame(
                    this.getLeft() - (int) (this.getWidth() * level),//int l  左边坐标
                    this.getTop() - (int) (this.getHeight() * level),//int t  顶部高度
                    this.getRight() + (int) (this.getWidth() * level),//int r 右侧位置
                    this.getBottom() + (int) (this.getHeight() * level));//int b  底部高度
        } else if (style == 4) {// 缩小
            // With the default cutHeight of 0 this never returns.
            if (this.getHeight() < cutHeight) {
                return;
            }
            // Mirror of zoom-in, moving each edge inward by the same fraction of the current size.
            setFrame(this.getLeft() + (int) (this.getWidth() * level),
                    this.getTop() + (int) (this.getHeight() * level),
                    this.getRight() - (int) (this.getWidth() * level),
                    this.getBottom() - (int) (this.getHeight() * level));

        }
    }
}
