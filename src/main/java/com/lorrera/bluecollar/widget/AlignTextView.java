/*
 * Draws its text with the characters spread evenly across a fixed width, so that texts of
 * different length all span the same width. That width is the measured width of charCount CJK
 * characters, read from the XML attributes. Paint, font metrics and width are computed once in the
 * constructor from the XML text size and colour. setText(String) only swaps the text and redraws.
 */
package com.lorrera.bluecollar.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lorrera.bluecollar.R;

@SuppressLint("AppCompatCustomView")
public class AlignTextView extends TextView {

    private Paint paint;
    private String text;// 要显示的文字
    private int charCount = 0;// 控件宽度对应的字符数
    private String spacedText = "";// 用于测量的字符串
    private int textWidth;// 文本的最大宽度
    private Paint.FontMetricsInt fontMetrics;// 字体相关参数
    private float fontSize;

    public AlignTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.AlignTextView);
        text = array.getString(R.styleable.AlignTextView_atv_text);
        charCount = array.getInt(R.styleable.AlignTextView_atv_charCount, 0);

        initMeasurements();
        array.recycle();
    }

    public AlignTextView(Context context) {
        this(context, null);
    }

    public AlignTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * textWidth is the width of charCount copies of the same ideograph. A charCount of 0 gives an
     * empty string and zero width.
     */
    private void initMeasurements() {
        paint = new Paint();
        fontSize = this.getTextSize();
        paint.setAntiAlias(true);
        paint.setTextSize(fontSize);// 设置字号
        paint.setColor(this.getTextColors().getDefaultColor());
        fontMetrics = paint.getFontMetricsInt();//获取字体信息
        for (int i = 0; i < charCount; i++)
            spacedText += "啊";
        this.textWidth = (int) paint.measureText(spacedText);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect rect = new Rect(0, 0, textWidth, getHeight());
        // Centres the glyphs vertically in the view height; fontMetrics.top is negative. Example:
        // height 60, top -38, bottom 10 gives (60 - 10 + 38) / 2 = 44.
        int baseline = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;//基线坐标
        // text may still be unset when neither XML nor setText has supplied it.
        char[] textArray = text == null ? new char[0] : text.toCharArray();
        // Spreads the leftover width over the gaps between characters. Example: textWidth 160,
        // fontSize 40 and 2 characters give (160 - 80) / 1 = 80, so the characters are drawn at x
        // = 0 and x = 120.
        int spacing = (int) ((textWidth - textArray.length * fontSize) / (textArray.length - 1));//计算字符间距
        for (int i = 0; i < textArray.length; i++) {
            String value = String.valueOf(textArray[i]);
            canvas.drawText(value, i * (fontSize + spacing), baseline, paint);//绘制每个字符
        }
        // Runs after the custom drawing, so anything TextView paints itself goes on top.
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size ignores the parent's specs: width is textWidth and height is the font's line height
        // (bottom - top).
        int py = fontMetrics.bottom - fontMetrics.top;
        // 设置控件的宽高
        setMeasuredDimension(View.MeasureSpec.getSize(textWidth), View.MeasureSpec.getSize(py));
    }

    /**
     * 设置显示的文本
     */
    public void setText(String text) {
        // This is a String overload; calls that pass a non-String CharSequence resolve to
        // TextView.setText and leave this field unchanged.
        this.text = text;
        this.invalidate();
    }
}
