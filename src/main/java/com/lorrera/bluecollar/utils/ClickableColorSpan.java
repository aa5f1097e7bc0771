/*
 * Builds TextView text with one tappable colored stretch, or with an image in place of a
 * placeholder substring. setClickableText joins three strings, finds the middle one and attaches a
 * ClickableColorSpan to it; the span's listener forwards the tap to a TextClickCallback along with
 * the tapped text. setImageSpan finds a placeholder in the text and covers it with an ImageSpan
 * holding a sized drawable. The span only paints its stored color without an underline, and it
 * passes clicks on to its ClickCallback when one has been set.
 */
package com.lorrera.bluecollar.utils;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.entity.AppContextHolder;

/**
 * 文本可点击文字
 */

public class ClickableColorSpan extends ClickableSpan {

    private static final String TAG = ClickableColorSpan.class.getSimpleName();

    /**
     * May stay null, and then a click on the span does nothing.
     */
    private ClickCallback listener;
    private int color;

    public ClickableColorSpan(int color) {
        this.color = color;
    }

    public void setListener(ClickCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (this.listener != null) {
            this.listener.onSpanClick();
        }
    }

    /**
     * Runs whenever the span is drawn; overriding it replaces the default link look (theme link
     * color plus underline) with the stored color and no underline.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        //设置文字颜色
        ds.setColor(color);
        //去掉下划线
        ds.setUnderlineText(false);
    }

    public interface ClickCallback {
        void onSpanClick();
    }

    /**
     * 设置可点击的字体
     *
     * @param tvContent     TextView
     * @param content       正常的内容
     * @param hightContent  需要点击高亮的内容
     * @param afterContent  高亮后的内容
     * @param callback      点击回调，可以为null
     */
    public static void setClickableText(TextView tvContent, String content, String hightContent, String afterContent, @Nullable final TextClickCallback callback) {
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        sb.append(hightContent).append(afterContent);
        // The first match is used. If content already contains hightContent, the span lands on
        // that earlier copy. Example: "a" + "b" + "c" gives "abc", so start is 1 and the span
        // covers [1, 2).
        int start = sb.toString().indexOf(hightContent);//内容的开始位置
        ClickableColorSpan clickableSpan = new ClickableColorSpan(ContextCompat.getColor(AppContextHolder.getContext(), R.color.base_color));
        // The lambda captures hightContent, so the callback always receives the highlighted text
        // itself, not the whole string.
        clickableSpan.setListener(() -> {
            if (callback != null) {
                callback.onTextClick(hightContent);
            }
        });
        // INCLUSIVE_EXCLUSIVE means text inserted at the span's start joins the span, while text
        // inserted at its end does not.
        sb.setSpan(clickableSpan, start, start + hightContent.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, touches are not routed to ClickableSpan.onClick, and the
        // text would be colored but not clickable.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(sb);
    }

    public interface TextClickCallback {
        void onTextClick(String text);
    }

    /**
     * 给String的图片占位符设置图片
     *
     * @param tvText             要设置的TextView
     * @param strText            需要设置的文本
     * @param spanText           图片占据的位置
     * @param drawableId         图片的id
     * @param spanWidth          图片宽度，-1 时使用图片本身的宽度
     * @param spanHeight         图片高度，-1 时使用图片本身的高度
     * @param drawableLeftMargin 图片左侧的偏移
     * @param drawableWitch      图片的对齐方式
     */
    public static void setImageSpan(TextView tvText, String strText, String spanText,
                                    int drawableId, @IntRange(from = -1) int spanWidth,
                                    @IntRange(from = -1) int spanHeight, @IntRange(from = 0) int drawableLeftMargin,
                                    int drawableWitch) {
        // When the placeholder is missing, the plain text is still shown, only without an image.
        int spanPosition = strText.indexOf(spanText);
        if (spanPosition < 0) {
            Log.w(TAG, "没有找到占位符");
            tvText.setText(strText);
            return;
        }
        SpannableStringBuilder spannableString = new SpannableStringBuilder(strText);
        // getDrawable can return null. In that case the text is shown with the placeholder
        // characters left as they are.
        Drawable drawable = ContextCompat.getDrawable(tvText.getContext(), drawableId);
        // The left bound is the margin and the right bound is width plus margin, so the image
        // keeps its width but shifts right. Example: intrinsic width 24, margin 4 and width -1
        // give bounds (4, 0, 28, h). A height of -1 falls back to the intrinsic height.
        if (drawable != null) {
            //设置图片的宽高
            drawable.setBounds(drawableLeftMargin, 0,
                    (spanWidth == -1 ? drawable.getIntrinsicWidth() : spanWidth) + drawableLeftMargin,
                    spanHeight == -1 ? drawable.getIntrinsicHeight() : spanHeight);
            // drawableWitch is passed to ImageSpan as its vertical alignment, so it should be one
            // of ImageSpan's alignment constants.
            spannableString.setSpan(new ImageSpan(drawable, drawableWitch),
                    spanPosition, spanPosition + spanText.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        tvText.setText(spannableString);
    }

}
