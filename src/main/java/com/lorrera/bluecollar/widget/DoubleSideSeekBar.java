/*
 * Draws a horizontal range slider with two thumb bitmaps, a line coloured between and outside
 * them, and a label above each thumb, and lets the user drag either thumb. The constructors set
 * defaults, read XML attributes and prepare equal-sized thumb bitmaps. measureWidth then fixes the
 * track ends and the pixels per step, which every value-to-x and x-to-value conversion uses.
 * onTouchEvent moves a thumb, snaps its value to the step grid and reports the pair through
 * OnValueChangeListener, while setValues changes the pair from code; onDraw only reads the shared
 * positions, values and labels.
 */
package com.lorrera.bluecollar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.lorrera.bluecollar.R;

import java.util.ArrayList;
import java.util.List;

public class DoubleSideSeekBar extends View {


    //距离左右两边的距离
    private final int paddingStart = dpToPx(getContext(), 0);
    /**
     * Field initialisers run after the View super constructor, so getContext is already set here;
     * both paddings round 0dp to 0px.
     */
    private final int paddingEnd = dpToPx(getContext(), 0);


    /**
     * Thumb images after initView, both sized to the left thumb's final size and drawn centred on
     * their thumb positions.
     */
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;

    //左右边的图片
    private Drawable leftDrawable;
    /**
     * Set only from the drawableLeft and drawableRight attributes; when an attribute is absent,
     * the launcher icon is used instead.
     */
    private Drawable rightDrawable;

    private Paint linePaint;
    private Paint bitmapPaint;
    private Paint textPaint;

    //线的宽度
    private int lineWidth;
    //线的高度
    private int lineY;
    //文字显示的高度
    private int textY;
    //文字与线间距
    private int textMargin = 10;

    //文字大小
    private int textSize = 40;
    //文字颜色
    private int textColor = Color.parseColor("#4066f3");
    //已选中的颜色
    private int activeColor = Color.parseColor("#4066f3");
    //未选中的颜色
    private int inactiveColor = Color.GRAY;
    //Bitmap的宽，高
    private int bitmapHeight, bitmapWidth;
    //左右图标的宽度
    private int thumbWidth = dpToPx(getContext(), 20);
    //左。右图标的高度
    private int thumbHeight = dpToPx(getContext(), 20);
    //线条的长度
    private int trackLength = 400;//默认400px
    //每一个刻度的宽度
    private float unitWidth;
    //大值、小值
    private int minValue, maxValue;
    //小值、大值的文字
    private String bigValueText, smallValueText;
    //左右最小能滑的区域
    private int minX, maxX;
    /**
     * Pixel x of each thumb centre; during a drag it follows the finger, otherwise it sits on the
     * grid position of its value.
     */
    private float leftThumbX, rightThumbX;
    /**
     * x at which the left value was last recomputed, snapped to that value's grid position;
     * ACTION_DOWN seeds it with the thumb's x and ACTION_UP resets it to 0.
     */
    private float lastLeftX;
    private float lastRightX;

    /**
     * May be null; notifyValueChanged then builds the labels but calls nothing.
     */
    private OnValueChangeListener listener;
    //左右滑的刻度
    private int step = 1;
    //是否自定义刻度显示文字
    private boolean customizeText = false;
    //自定义刻度显示文字的集合
    private List<String> customizeTexts = new ArrayList<>();
    //刻度单位
    private String unit;

    /**
     * Selected values, which the touch and setValues paths keep between minValue and maxValue;
     * labels are looked up from them in onDraw and notifyValueChanged.
     */
    private int leftValue, rightValue;

    //是否按下的是左边的球
    private boolean draggingLeft;
    //是否按下的是右边的球
    private boolean draggingRight;


    public DoubleSideSeekBar(Context context) {
        super(context);
        // minX and unitWidth are provisional; measureWidth replaces them once the width is known,
        // and initView already places the thumbs with them.
        minX = paddingStart;
        maxX = minX + trackLength;
        maxValue = 100;
        minValue = 0;
        step = 1;
        customizeText = false;
        customizeTexts = new ArrayList<>();
        unit = "";
        bigValueText = "";
        smallValueText = "";
        unitWidth = 20;
        initView(context, null, 0);
    }

    public DoubleSideSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public DoubleSideSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //初始化默认值
        minX = paddingStart;
        maxX = minX + trackLength;
        maxValue = 100;
        minValue = 0;
        step = 1;
        customizeText = false;
        customizeTexts = new ArrayList<>();
        unit = "";
        bigValueText = "";
        smallValueText = "";
        unitWidth = 20;
        initView(context, attrs, defStyleAttr);
    }



    /**
     * Needs API 21 because the four-argument View constructor does; defStyleRes goes to super but
     * not to readAttributes.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DoubleSideSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        minX = paddingStart;
        maxX = minX + trackLength;
        maxValue = 100;
        minValue = 0;
        step = 1;
        customizeText = false;
        customizeTexts = new ArrayList<>();
        unit = "";
        bigValueText = "";
        smallValueText = "";
        unitWidth = 20;
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Attributes must be read first, because they supply the drawables, thumb size and value
        // range used below.
        readAttributes(context, attrs, defStyleAttr);

        if (leftDrawable != null) {
            // A bitmap drawable keeps its own pixel size here and is resized below; any other
            // drawable is rendered straight into a thumbWidth by thumbHeight bitmap.
            if (leftDrawable instanceof BitmapDrawable) {
                leftBitmap = ((BitmapDrawable) leftDrawable).getBitmap();
            } else {
                leftBitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
                leftDrawable.setBounds(0, 0, thumbWidth, thumbHeight);
                Canvas canvas = new Canvas(leftBitmap);
                leftDrawable.draw(canvas);
            }

        } else {
            leftBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        }

        if (rightDrawable != null) {
            if (rightDrawable instanceof BitmapDrawable) {
                rightBitmap = ((BitmapDrawable) rightDrawable).getBitmap();
            } else {
                rightBitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
                rightDrawable.setBounds(0, 0, thumbWidth, thumbHeight);
                Canvas canvas = new Canvas(rightBitmap);
                rightDrawable.draw(canvas);
            }

        } else {
            rightBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        }

        bitmapHeight = leftBitmap.getHeight();
        bitmapWidth = leftBitmap.getWidth();

        // Only the left bitmap's size is tested; for example a 96 by 96 icon with a 40 by 40 thumb
        // is scaled by 40/96 on each axis.
        if (bitmapWidth != thumbWidth || bitmapHeight != thumbHeight) {
            float scaleWidth = (float) thumbWidth / bitmapWidth;
            float scaleHeight = (float) thumbHeight / bitmapHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            leftBitmap = Bitmap.createBitmap(leftBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
            // The right thumb is scaled from its own size to the left thumb's.
            rightBitmap = Bitmap.createScaledBitmap(rightBitmap, leftBitmap.getWidth(), leftBitmap.getHeight(), true);

            bitmapHeight = leftBitmap.getHeight();
            bitmapWidth = leftBitmap.getWidth();
        }

        // Start with the full range selected.
        leftValue = minValue;
        rightValue = maxValue;

        leftThumbX = getLeftThumbX();
        rightThumbX = getRightThumbX();
    }


    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Only attributes present in the XML or style are visited, so an absent one leaves its
        // field at the value set before initView.
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DoubleSideSeekBar,
                defStyleAttr, 0);
        final int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.DoubleSideSeekBar_bigValue:
                    maxValue = typedArray.getInteger(attr, 100);
                    break;
                case R.styleable.DoubleSideSeekBar_bigValueText:
                    bigValueText = typedArray.getString(attr);
                    break;
                case R.styleable.DoubleSideSeekBar_drawableRight:
                    rightDrawable = ContextCompat.getDrawable(getContext(), typedArray.getResourceId(attr, 0));
                    break;

                case R.styleable.DoubleSideSeekBar_thumbHeight:
                    thumbHeight = (int) typedArray.getDimension(attr, dpToPx(getContext(), 20));
                    break;
                case R.styleable.DoubleSideSeekBar_drawableLeft:
                    //Drawable
                    leftDrawable = ContextCompat.getDrawable(getContext(), typedArray.getResourceId(attr, 0));
                    break;

                case R.styleable.DoubleSideSeekBar_thumbWidth:
                    thumbWidth = (int) typedArray.getDimension(attr, dpToPx(getContext(), 20));
                    break;
                case R.styleable.DoubleSideSeekBar_lineActiveColor:
                    //选中的颜色
                    activeColor = typedArray.getColor(attr, Color.BLACK);
                    break;
                case R.styleable.DoubleSideSeekBar_lineWidth:
                    lineWidth = (int) typedArray.getDimension(attr, dpToPx(getContext(), 10));
                    break;
                case R.styleable.DoubleSideSeekBar_lineInactiveColor:
                    //未选中的颜色
                    inactiveColor = typedArray.getColor(attr, Color.YELLOW);
                    break;
                case R.styleable.DoubleSideSeekBar_smallValue:
                    minValue = typedArray.getInteger(attr, 100);
                    break;
                case R.styleable.DoubleSideSeekBar_smallValueText:
                    smallValueText = typedArray.getString(attr);
                    break;
                case R.styleable.DoubleSideSeekBar_step:
                    step = typedArray.getInteger(attr, 1);
                    break;
                case R.styleable.DoubleSideSeekBar_textColor:
                    //文字的颜色
                    textColor = typedArray.getColor(attr, Color.BLUE);
                    break;
                case R.styleable.DoubleSideSeekBar_textContent:
                    // A textContent array switches the labels to this list, indexed by value minus
                    // minValue.
                    setCustomizeTextList(typedArray.getTextArray(attr));
                    break;
                case R.styleable.DoubleSideSeekBar_textSize:
                    textSize = typedArray.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
                    break;
                case R.styleable.DoubleSideSeekBar_textMargin:
                    textMargin = (int) typedArray.getDimension(attr, dpToPx(getContext(), 5));
                    break;
                case R.styleable.DoubleSideSeekBar_unit:
                    //文字显示的单位
                    unit = typedArray.getString(attr);
                    break;
                default:
                    break;
            }
        }
        typedArray.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The line sits 10px plus half a thumb above the bottom, and the label baseline sits half
        // a thumb plus textMargin above the line; height 100, 40px thumbs and textMargin 10 give
        // lineY 70 and textY 40.
        lineY = getHeight() - 10 - bitmapHeight / 2;
        textY = lineY - bitmapHeight / 2 - textMargin;
        // Paints are created on the first draw and reused; their settings are applied again on
        // every draw, so colour and size changes take effect.
        if (linePaint == null) {
            linePaint = new Paint();
        }
        linePaint.setAntiAlias(true);
        linePaint.setColor(activeColor);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        //左右图标之间的线
        canvas.drawLine(leftThumbX, lineY, rightThumbX, lineY, linePaint);
        linePaint.setColor(inactiveColor);
        //左右图标外侧的线
        canvas.drawLine(minX, lineY, leftThumbX, lineY, linePaint);
        canvas.drawLine(rightThumbX, lineY, maxX, lineY, linePaint);

        if (bitmapPaint == null) {
            bitmapPaint = new Paint();
        }
        // Each bitmap is offset by half its size so its centre lands on the thumb x and on the
        // line.
        canvas.drawBitmap(leftBitmap, leftThumbX - bitmapWidth / 2, lineY - bitmapHeight / 2f, bitmapPaint);
        canvas.drawBitmap(rightBitmap, rightThumbX - bitmapWidth / 2, lineY - bitmapHeight / 2f, bitmapPaint);
        if (textPaint == null) {
            textPaint = new TextPaint();
        }
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        // List labels use index value minus minValue; an index outside the list draws no label for
        // that thumb.
        if (customizeText) {
            int lv = leftValue - minValue;
            if (lv >= 0 && lv < customizeTexts.size()) {
                final String lText = customizeTexts.get(lv);
                int lWidth = (int) textPaint.measureText(lText);
                canvas.drawText(lText, leftThumbX - lWidth / 2, textY, textPaint);
            }
            int rv = rightValue - minValue;
            if (rv >= 0 && rv < customizeTexts.size()) {
                final String rText = customizeTexts.get(rv);
                int rWidth = (int) textPaint.measureText(rText);
                canvas.drawText(rText, rightThumbX - rWidth / 2, textY, textPaint);
            }
        } else {
            // At a bound, a non-empty smallValueText or bigValueText replaces the number;
            // elsewhere the value and unit are shown, as 30 with unit "%" gives "30%".
            String lText = minValue == leftValue && !TextUtils.isEmpty(smallValueText) ? smallValueText : (leftValue + unit);
            canvas.drawText(lText, leftThumbX - textPaint.measureText(lText) / 2f, textY, textPaint);

            String rText = maxValue == rightValue && !TextUtils.isEmpty(bigValueText) ? bigValueText : (rightValue + unit);
            canvas.drawText(rText, rightThumbX - textPaint.measureText(rText) / 2f, textY, textPaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measureWidth also sets the track ends, unitWidth and thumb positions, so it has to run
        // before any draw or touch uses them.
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 当前X坐标
        float x = event.getX();

        // Every event returns true below, so the view keeps receiving the rest of each gesture
        // even when the press missed both thumbs.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft) {
                    // The left thumb stays at least two thirds of a step left of the right thumb
                    // and no further left than minX.
                    if (x > rightThumbX - unitWidth * 2 / 3f) {
                        x = rightThumbX - unitWidth * 2 / 3f;
                    } else if (x < minX) {
                        x = minX;
                    }
                    // Nothing changes when the clamped x equals the last snapped position.
                    if (lastLeftX == x) {
                        break;
                    }
                    leftThumbX = x;

                    // The value is recomputed only once the finger is more than two thirds of a
                    // step from the last snapped position, and lastLeftX then moves to the new
                    // value's grid x, not the finger's. With unitWidth 4 the threshold is about
                    // 2.67px, so a move from 40 to 43 updates the value.
                    if (Math.abs(leftThumbX - lastLeftX) > unitWidth * 2 / 3f) {
                        leftValue = xToValue(leftThumbX);
                        lastLeftX = getLeftThumbX();
                        notifyValueChanged();
                    }

                    postInvalidate();

                } else if (draggingRight) {

                    // Mirrors the left case: at least two thirds of a step right of the left thumb
                    // and no further right than maxX.
                    if (x < leftThumbX + unitWidth * 2 / 3f) {
                        x = leftThumbX + unitWidth * 2 / 3f;
                    }
                    if (x > maxX) {
                        x = maxX;
                    }

                    if (lastRightX == x) {
                        break;
                    }

                    rightThumbX = x;
                    if (Math.abs(rightThumbX - lastRightX) > unitWidth * 2 / 3f) {
                        rightValue = xToValue(rightThumbX);
                        lastRightX = getRightThumbX();
                        notifyValueChanged();
                    }

                    postInvalidate();


                }
                break;
            case MotionEvent.ACTION_UP:
                // On release, the dragged thumb snaps from the finger's x to its value's grid
                // position.
                if (draggingLeft) {
                    leftThumbX = getLeftThumbX();
                    postInvalidate();
                } else if (draggingRight) {
                    rightThumbX = getRightThumbX();
                    postInvalidate();
                }

                // Clearing both flags ends the drag; the next press must hit a thumb again.
                lastLeftX = 0;
                lastRightX = 0;
                draggingLeft = false;
                draggingRight = false;

                break;
            case MotionEvent.ACTION_DOWN:
                // A press counts only within half a thumb width of a thumb centre; the left thumb
                // is tested first, so where the two overlap the left one is taken.
                if (Math.abs(x - leftThumbX) < bitmapWidth / 2) {
                    draggingLeft = true;
                    lastLeftX = leftThumbX;

                    // 拖动左边球时禁止父控件拦截触摸事件
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else if (Math.abs(x - rightThumbX) < bitmapWidth / 2) {
                    draggingRight = true;
                    lastRightX = rightThumbX;

                    // 拖动右边球时禁止父控件拦截触摸事件
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            default:
                break;
        }

        return true;

    }

    /**
     * 设置大值文字
     */
    public void setBigValueText(String bigValueText) {
        this.bigValueText = bigValueText;
        invalidate();
    }


    /**
     * Switches to list labels even when the array is null or empty, and then no labels are drawn
     * and empty texts are reported. It does not invalidate, so the list shows at the next draw.
     */
    public void setCustomizeTextList(CharSequence[] array) {
        customizeText = true;
        customizeTexts.clear();
        if (null != array && array.length > 0) {
            for (CharSequence word : array) {
                customizeTexts.add(word.toString());
            }
        }
    }

    /**
     * When both values are at or below minValue, or both at or above maxValue, the pair resets to
     * the full range, so setValues(-5, 0) with range 0 to 100 becomes 0 and 100. After that, each
     * value is taken only if it lies in the range and differs from the current one, and the
     * listener hears only when at least one was taken.
     */
    public void setValues(int Lv, int Rv) {

        if (Lv <= minValue && Rv <= minValue) {
            Lv = minValue;
            Rv = maxValue;
        } else if (Lv >= maxValue && Rv >= maxValue) {
            Lv = minValue;
            Rv = maxValue;
        }

        boolean hasChanged = false;

        if (Lv >= minValue && Lv <= maxValue && Lv != leftValue) {
            leftValue = Lv;
            leftThumbX = getLeftThumbX();
            hasChanged = true;
        }
        if (Rv >= minValue && Rv <= maxValue && Rv != rightValue) {
            rightValue = Rv;
            rightThumbX = getRightThumbX();
            hasChanged = true;
        }

        if (hasChanged) {
            invalidate();
            notifyValueChanged();
        }

    }

    /**
     * 设置小值文字
     */
    public void setSmallValueText(String smallValueText) {
        this.smallValueText = smallValueText;
        invalidate();
    }


    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnSeekBarChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }


    private int measureWidth(int measureSpec) {

        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        // The minimum width is the paddings plus two thumb widths. AT_MOST caps the result at it,
        // EXACTLY raises the result to it, and UNSPECIFIED keeps the given size.
        int minWidth = paddingStart + paddingEnd + bitmapWidth * 2;
        int result = size;

        //结合自体大小
        if (mode == MeasureSpec.AT_MOST) {
            //小于自体大小，以自体大小为准
            result = Math.min(size, minWidth);
        } else if (mode == MeasureSpec.EXACTLY) {
            //大于自体大小，以自体大小为准
            result = Math.max(size, minWidth);
        }

        // The track is what is left after one thumb width on each side; an exact 480px width with
        // 40px thumbs and range 0 to 100 at step 1 gives trackLength 400, unitWidth 4, minX 40 and
        // maxX 440.
        trackLength = result - paddingStart - paddingEnd - bitmapWidth * 2;
        unitWidth = trackLength * 1f / (maxValue - minValue) * step;

        minX = paddingStart + bitmapWidth;
        maxX = minX + trackLength;

        // Thumb positions depend on minX and unitWidth, so they are recomputed whenever the width
        // is measured.
        leftThumbX = getLeftThumbX();
        rightThumbX = getRightThumbX();

        return result;

    }

    private int measureHeight(int measureSpec) {

        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // The minimum covers the thumb, the two 10px gaps, textMargin and textSize; AT_MOST and
        // EXACTLY treat it as measureWidth does, and UNSPECIFIED uses it as it is.
        int minHeight = bitmapHeight + 10 + textMargin + 10 + textSize;

        if (mode == MeasureSpec.AT_MOST) {
            size = Math.min(size, minHeight);
        } else if (mode == MeasureSpec.EXACTLY) {
            size = Math.max(size, minHeight);
        } else if (mode == MeasureSpec.UNSPECIFIED) {
            size = minHeight;
        }
        return size;
    }

    private float getRightThumbX() {
        // Inverse of xToValue: with minX 40, unitWidth 4 and step 1, a value of 11 sits at x 84.
        return minX + (rightValue - minValue) * unitWidth / step;
    }

    private int xToValue(float x) {
        // Counts steps from minX, rounds to the nearest whole step by adding 0.5 before the int
        // cast, then turns steps back into a value; with minX 40, unitWidth 4 and step 1, x 82
        // gives 10.5 steps, rounded to 11, so the value is 11.
        double temp = (x - minX) / unitWidth;
        return (int) (temp + 0.5) * step + minValue;
    }

    private float getLeftThumbX() {
        return minX + (leftValue - minValue) * unitWidth / step;
    }

    /**
     * smallValue and bigValue are the left and right selected values, each paired with the label
     * text currently shown for it.
     */
    public interface OnValueChangeListener {
        void onValueChanged(int smallValue, String smallValueText, int bigValue, String bigValueText);
    }


    private void notifyValueChanged() {
        // Builds the same label texts that onDraw shows, using an empty string where the list has
        // no entry.
        String lText, rText;
        if (customizeText) {
            int lv = leftValue - minValue;
            lText = (lv >= 0 && lv < customizeTexts.size()) ? customizeTexts.get(lv) : "";
            rText = "";
            int rv = rightValue - minValue;
            if (rv >= 0 && rv < customizeTexts.size()) {
                rText = customizeTexts.get(rv);
            }
        } else {
            lText = minValue == leftValue && !TextUtils.isEmpty(smallValueText) ? smallValueText : (leftValue + unit);
            rText = maxValue == rightValue && !TextUtils.isEmpty(bigValueText) ? bigValueText : (rightValue + unit);
        }

        if (listener != null) {
            listener.onValueChanged(leftValue, lText, rightValue, rText);
        }
    }


    /**
     * dp转px
     *
     * @param context 上下文
     * @param dp      数值
     * @return px值
     */
    public int dpToPx(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel; 7dp at density 1.5 is 10.5px, which becomes 11.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Returns the range's upper bound, not the right thumb's value; the selected values reach
     * callers only through the listener.
     */
    public int getBigValue() {
        return maxValue;
    }

    public int getSmallValue() {
        return minValue;
    }


}
