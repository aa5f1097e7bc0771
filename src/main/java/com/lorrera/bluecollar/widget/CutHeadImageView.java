/*
 * Draws a crop frame over its area: a translucent black mask outside a centred square and a white
 * outline around the square, whose bounds callers read through getCutRect. onMeasure records the
 * given width and height, and onDraw derives the square from them and stores it in cutRect, so
 * getCutRect returns null until the first draw. onLayout places no children.
 */
package com.lorrera.bluecollar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class CutHeadImageView extends ViewGroup {
    //控件宽高
    private int viewWidth;
    private int viewHeight;
    /**
     * Bounds of the outlined square, replaced on every draw.
     */
    private Rect cutRect;

    public CutHeadImageView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    /**
     * 获取绘制框区域
     * @return
     */
    public Rect getCutRect(){
        return cutRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //获取头像框宽高，可以根据需求调整
        int left = viewWidth/8;
        int cutRectWidth = viewWidth - left*2;
        int cutRectHeight = cutRectWidth;

        int top = (viewHeight - cutRectHeight)/2;

        //定义画笔
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // Alpha 80 of 255 lets the content show through the mask.
        paint.setAlpha(80); //透明度0~255

        //四周的4个矩形
        canvas.drawRect(0, 0, left, viewHeight, paint);
        canvas.drawRect(viewWidth-left, 0, viewWidth, viewHeight, paint);
        canvas.drawRect(left, 0, (viewWidth-left), top, paint);
        canvas.drawRect(left, top+cutRectHeight, (viewWidth-left), viewHeight, paint);

        //绘制矩形边框，白色
        paint.setStrokeWidth(3f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // The frame sits 1px inside the square; in the example above its bottom, height minus top
        // minus 1, is 799.
        cutRect = new Rect(left+1, top+1, viewWidth-left-1, viewHeight-top-1);
        canvas.drawRect(cutRect, paint);
    }

    public CutHeadImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        // A ViewGroup skips onDraw unless told otherwise; the frame is drawn there.
        setWillNotDraw(false);
    }
    public CutHeadImageView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both sizes are taken from the specs as given, whatever the mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        viewWidth=width;
        viewHeight=height;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }
}
