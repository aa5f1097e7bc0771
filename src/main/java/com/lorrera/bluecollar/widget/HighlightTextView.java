/*
 * Shows text with every literal occurrence of a keyword marked by a background or text colour
 * span. The two- and three-argument constructors read both colours and the background-or-text
 * choice from styled attributes, falling back to resource colours. setHighlightText is the entry
 * point: it builds spans through buildHighlightSpan, or shows the source unchanged when either
 * input is empty.
 */
package com.lorrera.bluecollar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.lorrera.bluecollar.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class HighlightTextView extends AppCompatTextView {

    /**
     * 是否以背景色高亮
     */
    private boolean highlightBackground = true;
    /**
     * Field initialisers run before the constructor body, so these defaults stand for the
     * one-argument constructor and are overwritten by the attribute-reading one.
     */
    @ColorInt
    private int backgroundColor = getResources().getColor(R.color.color_e3f1ff);
    @ColorInt
    private int foregroundColor = getResources().getColor(R.color.base_color);


    public HighlightTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HighlightTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);

        TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.HighlightTextView);
        foregroundColor = type.getColor(R.styleable.HighlightTextView_hl_fgColor,
                ContextCompat.getColor(context, R.color.base_color));
        backgroundColor = type.getColor(R.styleable.HighlightTextView_hl_bgColor,
                ContextCompat.getColor(context, R.color.color_e3f1ff));
        highlightBackground = type.getBoolean(R.styleable.HighlightTextView_hl_useBg, true);

        // Hands the TypedArray back to the framework; it must not be read after this.
        type.recycle();
    }

    public HighlightTextView(Context context) {
        super(context);
    }


    public void setHighlightText(CharSequence source, String keywords) {
        // An empty keyword would match at every position, so it is treated like no keyword.
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(keywords)) {
            super.setText(source, BufferType.NORMAL);
            return;
        }
        SpannableString spannableString = buildHighlightSpan(source, keywords);
        super.setText(spannableString, BufferType.NORMAL);
    }

    /**
     * 构造高亮的Span
     *
     * @param source   原文本
     * @param keywords 关键词
     */
    private SpannableString buildHighlightSpan(CharSequence source, String keywords) {
        // Spans are attached to this copy; the matcher below scans a separate copy with the same
        // characters.
        SpannableString spannableString = new SpannableString(source);
        try {
            //关键词中的正则元字符需要先转义
            Pattern pattern = Pattern.compile(Pattern.quote(keywords));
            Matcher matcher = pattern.matcher(new SpannableString(source));
            int start;
            int end;
            // Matches do not overlap: searching "aa" in "aaa" marks only the first two characters.
            while (matcher.find()) {
                start = matcher.start();
                end = matcher.end();
                // Each match gets exactly one span, chosen by highlightBackground.
                if (highlightBackground) {
                    spannableString.setSpan(new BackgroundColorSpan(backgroundColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannableString.setSpan(new ForegroundColorSpan(foregroundColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
        }
        return spannableString;
    }
}
