/*
 * Draws a circular progress ring with a filled centre and a percentage label, and animates the
 * shown value one unit per frame toward a target. XML attributes set colours, sizes and the
 * starting value before the paints are built, so the paints take those values. onMeasure fixes the
 * radius when it is given an exact size, and the first draw caches the arc bounds from it. onDraw
 * then keeps calling invalidate until the displayed progress equals the target set through
 * setTargetProgress.
 */
package com.lorrera.bluecollar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorrera.bluecollar.R;

/**
 * 自定义圆形带进度条的控件
 */

public class CirclePgBar extends View {
    private int fillColor = Color.WHITE;

    //value的值
    private int targetProgress = 90;
    //最大进度
    private int maxProgress = 100;

    //进度条的颜色
    private int progressColor = Color.RED;
    //背景圆环的颜色
    private int trackColor = Color.WHITE;
    //画笔宽度
    private float strokeWidth = 10;
    //内边距
    private int padding = 0;
    //圆的半径
    private float radius = 50;

    //控件的宽高
    private int viewWidth;
    private int viewHeight;
    //文字颜色
    private int textColor = Color.GRAY;
    //文字大小
    private int textSize = 24;

    //当前的进度
    private int currentProgress = 0;

    private Paint fillPaint;
    private Paint progressPaint;
    private Paint textPaint;
    /**
     * Arc rectangle, built on the first draw and reused after that.
     */
    private RectF bounds;

    public CirclePgBar(Context context) {
        this(context, null);
    }

    public CirclePgBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePgBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context, attrs, defStyleAttr);
    }

    /**
     * 初始化画笔
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    private void initPaints(Context context, AttributeSet attrs, int defStyleAttr) {
        // Attributes are read first because the paints below copy their values only once. The one
        // exception is progressPaint's colour, which onDraw sets again on every frame.
        readAttributes(context, attrs, defStyleAttr);

        //画圆的画笔初始化
        fillPaint = new Paint();
        fillPaint.setColor(fillColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setStrokeWidth(strokeWidth);

        //进度条的画笔
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(strokeWidth);

        //文字的画笔
        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 读取xml中的属性
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CirclePgBar,
                defStyleAttr, 0);
        for (int i = 0; i < ta.getIndexCount(); i++) {
            int attr = ta.getIndex(i);
            switch (attr) {
                case R.styleable.CirclePgBar_cpb_bgColor:
                    //背景色
                    fillColor = ta.getColor(attr, Color.WHITE);
                    break;
                case R.styleable.CirclePgBar_cpb_padding:
                    //内边距
                    padding = ta.getDimensionPixelSize(attr, 0);
                    break;
                case R.styleable.CirclePgBar_cpb_progress:
                    //初始进度
                    targetProgress = ta.getInt(attr, 50);
                    // Starting equal to the target means a progress value set in XML is shown at
                    // once, rather than counted up from 0.
                    currentProgress = targetProgress;
                    break;
                case R.styleable.CirclePgBar_cpb_ringColor:
                    //背景圆环颜色
                    trackColor = ta.getColor(attr, Color.WHITE);
                    break;
                case R.styleable.CirclePgBar_cpb_sweepColor:
                    //进度条颜色
                    progressColor = ta.getColor(attr, Color.GREEN);
                    break;
                case R.styleable.CirclePgBar_cpb_sweepWidth:
                    //画笔宽度
                    strokeWidth = ta.getInt(attr, 10);
                    break;
                case R.styleable.CirclePgBar_cpb_textColor:
                    //文字颜色
                    textColor = ta.getColor(attr, Color.GREEN);
                    break;
                case R.styleable.CirclePgBar_cpb_textSize:
                    //文字大小
                    textSize = ta.getDimensionPixelSize(attr, 15);
                    break;
                default:
                    break;
            }
        }
        ta.recycle();
    }

    public int getTargetProgress() {
        return targetProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the first call builds the bounds, and measurement must already have set viewWidth,
        // viewHeight and radius.
        initBounds();

        //计算每一个值所在的位置
        float angle = ((float) currentProgress / (float) maxProgress) * 360;

        //画圆
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius - strokeWidth, fillPaint);

        //进度条
        progressPaint.setColor(trackColor);
        // The full track is drawn from 12 o'clock first, so the progress arc drawn next sits on
        // top of it. At 25 of 100 that arc sweeps 90 degrees and ends at 3 o'clock.
        canvas.drawArc(bounds, -90f, 360f, false, progressPaint); // 绘制进度条背景

        progressPaint.setColor(progressColor);
        canvas.drawArc(bounds, -90f, angle, false, progressPaint);  // 绘制进度圆弧

        //文字
        String percent = currentProgress + "%";

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Shifts the baseline so that the text's vertical centre, not its baseline, sits at the
        // view centre: half the font's full height minus its descent.
        float baseline = (fm.bottom - fm.top) / 2 - fm.bottom;
        canvas.drawText(percent, viewWidth / 2,
                viewHeight / 2 + baseline, textPaint);

        //针对值刷新界面
        if (currentProgress < targetProgress) {
            // Moves one unit per frame and redraws. Going from 40 to a target of 43 takes three
            // more frames, and the stepping stops once the two values are equal.
            currentProgress++;
            invalidate();
        } else if (currentProgress > targetProgress) {
            currentProgress--;
            invalidate();
        }
    }


    /**
     * 重写onMeasure方法
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each axis goes through measureSize, which rewrites radius when the size is exact, so the
        // last such call decides the radius.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = measureSize(heightMeasureSpec);
        viewWidth = measureSize(widthMeasureSpec);
        viewHeight = measureSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * 动态设置target value
     * @param value
     */
    public void setTargetProgress(int value) {
        // Clamps the value to 0..maxProgress, so 150 becomes 100 and -5 becomes 0, then redraws so
        // that onDraw starts stepping toward it. A value equal to the current target does nothing.
        if (value != targetProgress) {
            if (value > maxProgress) {
                value = maxProgress;
            }
            targetProgress = value < 0 ? 0 : value;
            invalidate();
        }
    }

    /**
     * For AT_MOST or UNSPECIFIED (mode 0) the size wraps the ring: with the defaults, (int)(50 +
     * 10 + 0) * 2 = 120. For an exact size the given value is used and radius is derived from it,
     * so 200 gives 200/2 - 10 - 0 = 90.
     */
    public int measureSize(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int val = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.AT_MOST || mode == 0) {
            result = (int) (radius + strokeWidth + padding) * 2;
        } else {
            result = val;
            radius = val / 2 - strokeWidth - padding;
        }

        return result;
    }

    private void initBounds() {
        if (bounds == null) {
            bounds = new RectF();
            // The diameter includes the padding, and the square is centred in the view. Radius 90
            // and padding 0 in a 200 by 200 view give a 180 square starting at 10. The stroke
            // straddles this edge, reaching half its width outside it.
            int diameter = (int) ((radius + padding) * 2);
            int boundLeft = (viewWidth - diameter) / 2;
            int boundTop = (viewHeight - diameter) / 2;
            bounds.set(boundLeft, boundTop,
                    boundLeft + diameter,
                    boundTop + diameter);
        }
    }
}
