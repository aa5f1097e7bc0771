/*
 * Draws concentric circles centred in the layout that keep expanding and fading, started at
 * staggered times so they read as a continuous ripple. initAttributes reads colour, stroke,
 * radius, duration, count, scale and fill style from XML. It then adds one child circle view per
 * ripple and three endless animators for each (scale X, scale Y, alpha), all gathered into one
 * AnimatorSet. startRippleAnimation and stopRippleAnimation switch the circles' visibility
 * together with that set and track the state in animating, so each acts only when the state
 * differs.
 */
package com.lorrera.bluecollar.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.lorrera.bluecollar.R;

import java.util.ArrayList;

public class LorreRaRippleBackground extends RelativeLayout {

    private int rippleColor;
    /**
     * Forced to 0 for the filled style; it both enlarges each circle view and insets the drawn
     * radius.
     */
    private float strokeWidth;
    /**
     * Unscaled circle radius. Example: a 30px radius with a 2px stroke gives a 64px square child
     * view.
     */
    private float maxRadius;
    private int duration;
    /**
     * 波纹样式：rippleStyle=0；实心；其他；空心；
     * 默认实心
     */
    private int rippleStyle;

    /**
     * 波纹个数
     */
    private int rippleCount;
    /**
     * Each circle grows from 1x to this, so the default 6 takes a 64px view to 384px.
     */
    private float maxScale;
    /**
     * 画笔
     */
    private Paint paint;
    /**
     * Start offset between circles. Example: 3000 ms over 6 ripples gives 500 ms, so circle i
     * starts at i*500 ms.
     */
    private int animDelay;
    private AnimatorSet animatorSet;
    private ArrayList<Animator> animators;
    private boolean animating = false;
    private ArrayList<RippleCircle> rippleViews = new ArrayList<>();
    private LayoutParams layoutParams;


    /**
     * 停止执行动画效果
     */
    public void stopRippleAnimation() {
        if (isAnimating()) {
            for (RippleCircle rippleView : rippleViews) {
                // Circles are hidden so none stays on screen in whatever state end() leaves it.
                rippleView.setVisibility(GONE);
            }
            animatorSet.end();
            animating = false;
        }
    }

    /**
     * 初始化配置
     *
     * @param context
     * @param attrs
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // Here animatorSet stays null, while start/stop call it directly.
        if (isInEditMode()) {
            // In the layout editor preview nothing is built, so no circles exist there.
            return;
        }
        if (attrs == null) {
            // Both constructors that take attrs route here, so they need non-null attributes.
            throw new IllegalArgumentException("Attributes should be provided to this view,");
        }
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.LorreRaRippleBackground);

        rippleColor = a.getColor(R.styleable.LorreRaRippleBackground_rb_color, getResources().getColor(R.color.base_color));
        strokeWidth = a.getDimension(R.styleable.LorreRaRippleBackground_rb_strokeWidth, getResources().getDimension(R.dimen.dimen_2dp));
        maxRadius = a.getDimension(R.styleable.LorreRaRippleBackground_rb_radius, getResources().getDimension(R.dimen.dimen_30dp));
        duration = a.getInt(R.styleable.LorreRaRippleBackground_rb_duration, 3000);
        // Must be positive: it divides duration just below, and zero would throw
        // ArithmeticException.
        rippleCount=a.getInt(R.styleable.LorreRaRippleBackground_rb_rippleAmount,6);
        maxScale = a.getFloat(R.styleable.LorreRaRippleBackground_rb_scale, 6.0f);
        rippleStyle = a.getInt(R.styleable.LorreRaRippleBackground_rb_type, 0);
        a.recycle();

        //波纹间隔时间=总时长/波纹个数；
        animDelay = duration /rippleCount;

        //初始化一个paint
        paint = new Paint();
        paint.setAntiAlias(true);

        // Style 0 draws filled discs and zeroes strokeWidth, so the view size and drawn radius
        // ignore the stroke attribute.
        if (rippleStyle == 0) {
            strokeWidth = 0;
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        paint.setColor(rippleColor);
        //宽高都为 (半径＋边框宽度)*2
        layoutParams = new LayoutParams((int) ((maxRadius + strokeWidth) * 2), (int) ((maxRadius + strokeWidth) * 2));
        // All circles are stacked at the same centre, and scaling uses the view centre as pivot by
        // default, so they grow around one point.
        layoutParams.addRule(CENTER_IN_PARENT, TRUE);

        animatorSet = new AnimatorSet();
        //动画总时长
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animators = new ArrayList<Animator>();

        for (int i = 0; i < rippleCount; i++) {
            RippleCircle rippleView = new RippleCircle(getContext());
            addView(rippleView, layoutParams);
            rippleViews.add(rippleView);
            // ObjectAnimator resolves the property name to setScaleX on the circle view.
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleX", 1.0f, maxScale);
            scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);//无限重复
            scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);//循环类型
            // The start delay applies only before the first run, and RESTART repeats continue from
            // there, so the offset between circles is kept on every cycle.
            scaleXAnimator.setStartDelay(i * animDelay);
            animators.add(scaleXAnimator);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleY", 1.0f, maxScale);
            scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleYAnimator.setStartDelay(i * animDelay);
            animators.add(scaleYAnimator);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", 1.0f, 0f);
            alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
            alphaAnimator.setStartDelay(i * animDelay);
            animators.add(alphaAnimator);
        }
        // All animators start together and each waits out its own delay.
        animatorSet.playTogether(animators);
    }

    public LorreRaRippleBackground(Context context) {
        super(context);
        // This constructor builds no circles, so start and stop here only toggle the flag.
        animatorSet = new AnimatorSet();
    }

    public LorreRaRippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);

    }

    public LorreRaRippleBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }


    public boolean isAnimating() {
        return animating;
    }

    /*启动动画效果：设置可见性，开始动画效果*/
    public void startRippleAnimation() {
        if (!isAnimating()) {
            for (RippleCircle rippleView : rippleViews) {
                rippleView.setVisibility(VISIBLE);
            }
            animatorSet.start();
            animating = true;
        }
    }

    /**
     * 波纹 View
     */
    private class RippleCircle extends View {
        public RippleCircle(Context context) {
            super(context);
            // Circles stay hidden until startRippleAnimation makes them visible.
            this.setVisibility(INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Half the shorter side. Example: a 64px view with a 2px stroke draws centred at (32,
            // 32) with radius 30, keeping the outline inside the view.
            int radius = Math.min(getWidth(), getHeight());
            radius /= 2;
            //参数：圆心坐标、半径、画笔
            canvas.drawCircle(radius, radius, radius - strokeWidth, paint);
        }
    }


}
