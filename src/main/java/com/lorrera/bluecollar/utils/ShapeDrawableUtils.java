package com.lorrera.bluecollar.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.lorrera.bluecollar.entity.AppContextHolder;

/**
 * Drawable 创建工厂
 * <p>
 * 该工具类封装了 Drawable 的创建，通过 GradientDrawable 实现圆角背景、
 * 描边等效果。
 */
public class ShapeDrawableUtils {

    /**
     * 根据指定的填充色和圆角生成一个 GradientDrawable，不设置描边。
     *
     * @param gradientColorRes 背景填充颜色资源 ID
     * @param cornersSize      圆角半径（dp）
     * @return 生成的 Drawable
     */
    public static Drawable createDrawable(int gradientColorRes, int cornersSize) {
        // Passing -1 for both stroke color and stroke size skips the stroke entirely.
        return createDrawable(gradientColorRes, -1, -1, cornersSize);
    }

    /**
     * 根据指定的参数生成一个 GradientDrawable。
     *
     * @param gradientColorRes 背景填充颜色资源 ID
     * @param strokeColorRes   描边颜色资源 ID（与 strokeSize 均为 -1 时不设置描边）
     * @param strokeSize       描边宽度（dp，0 表示描边宽度为 0）
     * @param cornersSize      圆角半径（dp，0 表示不设置圆角）
     * @return 生成的 Drawable
     */
    public static Drawable createDrawable(int gradientColorRes,
                                          int strokeColorRes,
                                          int strokeSize,
                                          int cornersSize) {
        // Colors and dimensions are resolved from the application context, so no activity theme is
        // involved.
        Context context = AppContextHolder.getContext();
        GradientDrawable drawable = new GradientDrawable();

        // 设置背景颜色
        drawable.setColor(context.getResources().getColor(gradientColorRes));

        // 设置描边（颜色与宽度均为 -1 时不设置）
        if (strokeSize != -1 || strokeColorRes != -1) {
            // Once either stroke value differs from -1, both are used: the color as a resource id,
            // the width in dp.
            int widthPx = strokeSize == 0
                    ? 0
                    : AppUtils.dpToPx(strokeSize);
            drawable.setStroke(widthPx, context.getResources().getColor(strokeColorRes));
        }

        // 设置圆角（0 表示直角）
        float radius = cornersSize == 0
                ? 0f
                : AppUtils.dpToPx(cornersSize);
        drawable.setCornerRadius(radius);

        return drawable;
    }
}
