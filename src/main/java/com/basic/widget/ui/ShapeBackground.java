/*
 * Turns the basic_* attributes of a view into a background and installs it with
 * View.setBackground. The constructor reads every attribute once into fields, recycles the reader,
 * then calls apply(). apply() checks that the state attributes come in complete pairs and splits
 * the shape strings, then tries four background sources in a fixed order and stops at the first
 * that succeeds. Generated shapes all come from createGradientDrawable, optionally wrapped in a
 * pressed/normal StateListDrawable. The most recent normal and pressed drawables are kept in
 * fields.
 */
package com.basic.widget.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.basic.utils.common.CheckUtils;
import com.basic.util.NumberUtils;
import com.basic.utils.system.BasicResourcesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * View圆角形状背景扩展
 */
public final class ShapeBackground {
    /**
     * Target view; each successful apply path replaces its background.
     */
    private View view;
    /**
     * Recycled at the end of the constructor, so it must not be read after that.
     */
    private BasicResourcesUtils.AttrStyleable attrStyleable;

    /**
     * A GradientDrawable shape constant, RECTANGLE when basic_shape is absent; shapes parsed from
     * the state strings also use it.
     */
    private int shape;
    private int solidColor;// 背影颜色
    /**
     * True only when basic_solid is present in the attributes, so applyShapeBackground can reapply
     * a white fill that the -1 checks would drop.
     */
    private boolean solidGiven;
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomRightRadius;
    private float bottomLeftRadius;
    private float radius;
    /**
     * Defaults to Color.WHITE, i.e. -1, which createGradientDrawable reads as no stroke.
     */
    private int strokeColor;
    private float strokeWidth;
    private float strokeDashGap;
    private float strokeDashWidth;
    private float sizeWidth;
    private float sizeHeight;
    private boolean dither;
    /**
     * Pressed and normal colors; -1 means not given, so an opaque white reads the same as absent.
     */
    private int statePressedStyle;
    private int stateStyle;
    /**
     * Read only when the pressed color is absent; the same two attributes are then read as
     * drawable references.
     */
    private Drawable statePressedDrawable;
    private Drawable stateDrawable;
    /**
     * Raw comma-separated descriptions; validateAttributes splits them into pressedParts and
     * normalParts.
     */
    private String statePressedShape;
    private String stateShape;


    private List<GradientDrawable> selectorDrawables = new ArrayList<>();
    private int[] pressedStateSet = new int[]{android.R.attr.state_pressed};
    /**
     * An empty set matches every state, so it must be added after the pressed entry.
     */
    private int[] normalStateSet = new int[0];
    /**
     * Last normal and pressed drawables built by any apply path or by the public factories.
     */
    private Drawable normalDrawable = null;
    private Drawable pressedDrawable = null;
    /**
     * Null until validateAttributes sees a non-empty basic_state_pressed_shape.
     */
    private String[] pressedParts;
    private String[] normalParts;

    public ShapeBackground(View view, Context context, AttributeSet attrs, int defStyle) {
        this.view = view;
        // When obtain returns null, every field keeps its Java default (zero, false or null) and
        // nothing is applied here.
        attrStyleable = BasicResourcesUtils.AttrStyleable.obtain(context, attrs, defStyle);
        if (null != attrStyleable) {
            shape = attrStyleable.getInt("basic_shape", GradientDrawable.RECTANGLE);
            // Color.WHITE is the int -1, the same value createGradientDrawable treats as "no
            // fill"; solidGiven tells a given white fill apart.
            solidColor = attrStyleable.getColor("basic_solid", Color.WHITE);
            // A findIndex result of 0 or more means the attribute is present in the set.
            solidGiven = attrStyleable.findIndex("basic_solid") >= 0;
            bottomLeftRadius = attrStyleable.getDimension("basic_bottomLeftRadius", 0f);
            bottomRightRadius = attrStyleable.getDimension("basic_bottomRightRadius", 0f);
            topRightRadius = attrStyleable.getDimension("basic_topRightRadius", 0f);
            topLeftRadius = attrStyleable.getDimension("basic_topLeftRadius", 0f);
            radius = attrStyleable.getDimension("basic_radius", 0f);
            strokeColor = attrStyleable.getColor("basic_strokeColor", Color.WHITE);
            strokeWidth = attrStyleable.getDimension("basic_strokeWidth", 0f);
            strokeDashGap = attrStyleable.getDimension("basic_strokeDashGap", 0f);
            strokeDashWidth = attrStyleable.getDimension("basic_strokeDashWidth", 0f);
            sizeWidth = attrStyleable.getDimension("basic_sizeWidth", 0f);
            sizeHeight = attrStyleable.getDimension("basic_sizeHeight", 0f);
            // Dithering is on unless basic_dither is false.
            dither = attrStyleable.getBoolean("basic_dither", true);
            statePressedStyle = attrStyleable.getColor("basic_state_pressed", -1);
            stateStyle = attrStyleable.getColor("basic_state", -1);
            // basic_state_pressed may be a color or a drawable. Only when no color was read are
            // both state attributes retried as drawables.
            if (-1 == statePressedStyle) {
                statePressedDrawable = attrStyleable.getDrawable("basic_state_pressed");
                stateDrawable = attrStyleable.getDrawable("basic_state");
            }
            statePressedShape = attrStyleable.getString("basic_state_pressed_shape");
            stateShape = attrStyleable.getString("basic_state_shape");
            // Recycle after the last read; any getter moved below this line would use a released
            // reader.
            attrStyleable.recycle();
            // The background is set while the owning view is still being constructed.
            apply();
        }
    }

    /**
     * Adds the plain shape fields into one float. With every default (RECTANGLE 0, solid -1,
     * stroke color -1, all sizes 0) the sum is -2, read as no shape attribute given, so nothing is
     * applied.
     */
    private boolean applyShapeBackground() {
        float checkPattern = 0f;
        checkPattern = checkPattern + shape;
        checkPattern = checkPattern + radius;
        checkPattern = checkPattern + solidColor;
        checkPattern = checkPattern + strokeColor;
        checkPattern = checkPattern + strokeWidth;
        checkPattern = checkPattern + strokeDashGap;
        checkPattern = checkPattern + strokeDashWidth;
        checkPattern = checkPattern + sizeWidth;
        checkPattern = checkPattern + sizeHeight;
        if (checkPattern == -1f - 1f) {
            return false;
        }
        float[] radii = new float[4];
        // A positive basic_radius overrides the per-corner values. The order top-left, top-right,
        // bottom-right, bottom-left matches the pair expansion in createGradientDrawable.
        if (radius > 0f) {
            for (int i = 0; i < radii.length; i++) {
                radii[i] = radius;
            }
        } else {
            radii[0] = topLeftRadius;
            radii[1] = topRightRadius;
            radii[2] = bottomRightRadius;
            radii[3] = bottomLeftRadius;
        }

        // radii always has four entries, so the empty-shape check in createGradientDrawable cannot
        // throw on this call.
        GradientDrawable drawable = createGradientDrawable(shape, solidColor, radii,
                strokeColor, strokeWidth, strokeDashGap, strokeDashWidth, sizeWidth,
                sizeHeight, 0, 0, 0, 0, dither);
        if (null != drawable) {
            // createGradientDrawable skips a fill of -1, so a white fill that was explicitly given
            // is set here.
            if (solidGiven) {
                drawable.setColor(solidColor);
            }
            normalDrawable = drawable;
            view.setBackground(drawable);
            return true;
        }
        return false;
    }

    private boolean applyStateStyleBackground() {
        // Both colors must be given; validateAttributes has already thrown if only one was.
        if (-1 != statePressedStyle && -1 != stateStyle) {
            Drawable drawable = createColorStateDrawable(stateStyle, statePressedStyle);
            if (null != drawable) {
                view.setBackground(drawable);
                return true;
            }
        }
        return false;

    }

    private boolean applyStateDrawableBackground() {
        // Needs both drawables, which may be of any type resolved from resources.
        if (null != statePressedDrawable && null != stateDrawable) {
            Drawable drawable = createStateListDrawable(stateDrawable, statePressedDrawable);
            if (null != drawable) {
                view.setBackground(drawable);
                return true;
            }
        }
        return false;

    }

    private boolean applyStateStringBackground() {
        // The parts come from validateAttributes, which apply runs first; without that step they
        // stay null and this path is skipped.
        if (null != pressedParts && pressedParts.length > 0 && null != normalParts && normalParts.length > 0) {
            Drawable pDrawable = createDrawableFromStrings(pressedParts);
            Drawable nDrawable = createDrawableFromStrings(normalParts);
            Drawable stateStringListDrawable = createStateListDrawable(nDrawable, pDrawable);
            if (null != stateStringListDrawable) {
                this.normalDrawable = nDrawable;
                this.pressedDrawable = pDrawable;
                view.setBackground(stateStringListDrawable);
                return true;
            }
        }
        return false;
    }

    /**
     * Each of the three state pairs must be fully given or fully absent; for example, basic_state
     * without basic_state_pressed throws. For the colors, two -1 values sum to -2 and pass.
     */
    private void validateAttributes() {
        CheckUtils.throwIf((statePressedStyle + stateStyle) != -2 && !(statePressedStyle != -1 && stateStyle != -1), "state pressed style error");
        CheckUtils.throwIf((statePressedDrawable != null || stateDrawable != null) && !(statePressedDrawable != null && stateDrawable != null), "state pressed style error");
        CheckUtils.throwIf((!TextUtils.isEmpty(statePressedShape) || !TextUtils.isEmpty(stateShape)) && !(!TextUtils.isEmpty(statePressedShape) && !TextUtils.isEmpty(stateShape)), "state pressed style error");
        if (!TextUtils.isEmpty(statePressedShape)) {
            // Splits on ASCII or full-width commas. A value made only of commas, such as ",,",
            // splits to an empty array and throws below; empty middle entries survive and are
            // skipped later.
            pressedParts = statePressedShape.split("[,，]");
            normalParts = stateShape.split("[,，]");
            CheckUtils.throwIf(null == pressedParts || pressedParts.length == 0, "state pressed style error");
            CheckUtils.throwIf(null == normalParts || normalParts.length == 0, "state pressed style error");
        }
    }

    /**
     * Priority is pressed/normal colors, then pressed/normal drawables, then shape strings, then
     * the plain shape attributes. The first that sets a background wins; if none does, the view
     * keeps its current background.
     */
    protected void apply() {
        validateAttributes();
        if (applyStateStyleBackground()) {
            return;
        }
        if (applyStateDrawableBackground()) {
            return;
        }
        if (applyStateStringBackground()) {
            return;
        }
        if (applyShapeBackground()) {
            return;
        }
    }

    /**
     * Parses fill, radii, stroke color and stroke width. For example, "#FF0000,8,8,#000000,2"
     * gives a red fill, radii [8,8,0,0] and a black 2px stroke; a single radius fills only the
     * first slot, rounding just the top-left corner.
     */
    private Drawable createDrawableFromStrings(@NonNull String[] arrays) {
        if (arrays.length > 0) {
            List<Float> radiusList = new ArrayList<>();
            float[] radiiS;
            radiiS = new float[4];
            // -1 marks each value as not found, so a parsed color of -1 (opaque white) also counts
            // as not found.
            int lstrokeColor = -1;
            int lstrokeWidth = -1;
            int lsolidColor = -1;
            for (int i = 0; i < arrays.length; i++) {
                String part = arrays[i];
                if (TextUtils.isEmpty(part)) {
                    continue;
                }
                // 是否是数值
                boolean isNumber = NumberUtils.isNumeric(part);
                // 格式是 填充颜色,圆角...,描边颜色,描边宽度
                CheckUtils.throwIf(i == 1 && part.startsWith("#"), "state pressed style error");
                // Only the first entry can become the fill; the check above makes a color in the
                // second entry throw.
                if (i == 0 && part.startsWith("#")) {
                    lsolidColor = Color.parseColor(part);
                } else if (i == 1 && isNumber) {
                    radiusList.add(Float.valueOf(part));
                } else if (lstrokeColor != -1 && isNumber && i == arrays.length - 1) {
                    lstrokeWidth = Integer.parseInt(part);
                } else if (isNumber && lstrokeColor == -1) {
                    // A fifth radius throws, since radiiS holds four.
                    CheckUtils.throwIf(radiusList.size() == 4, "state pressed style error");
                    radiusList.add(Float.valueOf(part));
                } else if (!isNumber && lstrokeColor == -1 && part.startsWith("#")) {
                    // Only the first color after the fill becomes the stroke; later non-numeric
                    // entries are ignored.
                    lstrokeColor = Color.parseColor(part);
                }
            }
            // Unfilled slots stay 0, so fewer than four radii leave the remaining corners square.
            for (int j = 0; j < radiusList.size(); j++) {
                radiiS[j] = radiusList.get(j);
            }
            // The parsed drawable uses this object's shape field.
            return createShapeDrawable(shape, lsolidColor, radiiS, lstrokeColor, lstrokeWidth);
        }
        return null;
    }

    /**
     * 创建多状态样式
     */
    public Drawable createStateListDrawable(Drawable normalDrawable, Drawable pressedDrawable) {
        // If either side is missing, the result is null and the stored drawables are left
        // untouched.
        if (null == normalDrawable || null == pressedDrawable) {
            return null;
        }
        this.normalDrawable = normalDrawable;
        this.pressedDrawable = pressedDrawable;
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable picks the first matching entry. The empty normal set matches
        // everything, so adding it first would hide the pressed drawable.
        stateListDrawable.addState(pressedStateSet, pressedDrawable);
        stateListDrawable.addState(normalStateSet, normalDrawable);
        return stateListDrawable;
    }

    /**
     * 创建多状态样式背景
     */
    public Drawable createColorStateDrawable(@ColorInt int normalStateColor, @ColorInt int pressedStateColor) {
        // Always a rectangle, whatever basic_shape says.
        return createStateDrawable(GradientDrawable.RECTANGLE, normalStateColor, pressedStateColor);
    }

    /**
     * 创建多状态样式背景
     */
    public Drawable createStateDrawable(
            int shape,
            @ColorInt int normalStateColor,
            @ColorInt int pressedStateColor) {
        // There are no radii and no stroke, so a color of -1 leaves nothing to draw and
        // createGradientDrawable throws.
        normalDrawable = createShapeDrawable(shape, normalStateColor, null, -1, 0);
        pressedDrawable = createShapeDrawable(shape, pressedStateColor, null, -1, 0);
        if (null == normalDrawable || null == pressedDrawable) {
            return null;
        }
        return createStateListDrawable(normalDrawable, pressedDrawable);
    }

    /**
     * 动态生成shape
     *
     * @param solidColor 填充色
     * @param radiusS    圆角[1或者4个值]
     * @param strColor   描边色
     * @param strokeW    描边宽
     * @return Drawable
     */
    public Drawable createShapeDrawable(
            int shape,
            @ColorInt int solidColor,
            float[] radiusS,
            @ColorInt int strColor,
            int strokeW) {
        // No dashes, no intrinsic size and dithering off.
        return createGradientDrawable(shape, solidColor, radiusS, strColor, strokeW,
                0, 0, 0, 0,
                0, 0, 0, 0, false);
    }

    /**
     * 静态生成shape
     *
     * @param solidColor     颜色
     * @param radiusS        圆角弧度
     * @param strColor       描边色
     * @param strokeW        描边线粗
     * @param strokeDashGap  虚线样式
     * @param strokeDashLine 虚线样式
     * @param width          大小
     * @param height         大小
     * @param dither         抖动
     */
    public GradientDrawable createGradientDrawable(int shape, @ColorInt int solidColor, float[] radiusS
            , @ColorInt int strColor, float strokeW, float strokeDashGap, float strokeDashLine, float width, float height
            , float topLeftRadius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius, boolean dither) {
        // Throws when there is no fill, no radii array and no usable stroke, since the drawable
        // would draw nothing.
        CheckUtils.throwIf(solidColor == -1 && (radiusS == null || (radiusS.length == 0)) && (strokeW <= 0 || strColor == -1), "shape attr error");

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);

        // 设置填充色
        if (solidColor != -1) {
            drawable.setColor(solidColor);
        }

        // 圆角或矩形
        if (radiusS != null && radiusS.length > 0) {
            // One value sets a uniform radius. Otherwise each value becomes an x/y pair, so
            // {4,8,0,0} gives {4,4,8,8,0,0,0,0}; more than four values overrun the eight-slot
            // array and throw.
            if (radiusS.length == 1) {
                drawable.setCornerRadius(radiusS[0]);
            } else {
                float[] rS = new float[8];
                for (int i = 0; i < radiusS.length; i++) {
                    rS[i * 2] = radiusS[i];
                    rS[i * 2 + 1] = radiusS[i];
                }
                drawable.setCornerRadii(rS);
            }
        }

        // 设置描边
        if (strColor != -1 && strokeW > 0) {
            // The stroke is dashed only when both gap and dash width are positive; setStroke takes
            // the dash width before the gap.
            if (strokeDashGap > 0 && strokeDashLine > 0) {
                // The width is truncated to whole pixels, so 1.5 becomes 1.
                drawable.setStroke((int) strokeW, strColor, strokeDashLine, strokeDashGap);
            } else {
                drawable.setStroke((int) strokeW, strColor);
            }
        }

        // The intrinsic size is set only when both sides are positive.
        if (width > 0f && height > 0f) {
            drawable.setSize((int) width, (int) height);
        }
        drawable.setDither(dither);

        return drawable;
    }

}
