/*
 * A started Service that, on creation, adds a draggable overlay view to the window manager and
 * removes it again on destruction. The service is also the view's touch listener. ACTION_DOWN
 * records where inside the view the finger landed and the starting screen point. MOVE and UP
 * events then move the window so that the grabbed point follows the finger, but only after a drag
 * past a small threshold. Binding is not supported: onBind throws.
 */
package com.lorrera.bluecollar.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.entity.AppContextHolder;

public class DebugHelperServiceUtils extends Service implements View.OnTouchListener{
    /**
     * offsetX/offsetY hold the touch point inside the view, rawX/rawY the current screen point,
     * and downRawX/downRawY the screen point at ACTION_DOWN.
     */
    private float offsetY,offsetX,rawY,rawX,downRawX,downRawY;

    LinearLayout floatView;
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;


    /**
     * 初始化WindowManager对象
     */
    private void createFloatView() {
        layoutParams = new WindowManager.LayoutParams();
        //获取WindowManager对象
        windowManager = (WindowManager) AppContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE);
        // TYPE_APPLICATION_OVERLAY is required for app overlays from API 26 and needs the
        // draw-over-other-apps permission. Older versions use TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;//保持在最上层
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;//保持在最上层
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;//用于达到可以触摸外部的效果
        // This replaces the RGBA_8888 format set above, so only TRANSLUCENT takes effect.
        layoutParams.format = PixelFormat.TRANSLUCENT;//透明
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;//从左上角开始算起
        DisplayMetrics dm = AppContextHolder.getContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // On a 1080x1920 screen the view starts at x=1080, y=960: its left edge is at the right
        // side, halfway down.
        layoutParams.x = screenWidth;
        layoutParams.y = screenHeight / 2;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //添加View到屏幕中
        floatView = (LinearLayout) LayoutInflater.from(getApplication()).inflate(R.layout.item_debug_global_layer, null);
        windowManager.addView(floatView, layoutParams);
        //添加触摸监听
        floatView.setOnTouchListener(this);
        //主动计算出当前View的宽高信息
        floatView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /**
     * 更新位置
     */
    private void updatePosition() {
        // Subtracting the grab offset keeps the same point of the view under the finger. With the
        // finger at (500, 800) and grabbed 20, 30 into the view, the window goes to (480, 770).
        layoutParams.x = (int) (rawX - offsetX);
        layoutParams.y = (int) (rawY - offsetY);
        windowManager.updateViewLayout(floatView, layoutParams);
    }



    @Override
    public IBinder onBind(Intent intent) {

        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createFloatView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against destroy being called when the view was never created.
        if (floatView != null) {
            windowManager.removeView(floatView);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        rawX = event.getRawX();
        //25 为状态栏高度
        rawY = event.getRawY() - 25;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //获取相对View的坐标，即以此View左上角为原点
                offsetX = event.getX();
                offsetY = event.getY();

                downRawX = rawX;
                downRawY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Both axes must have moved more than 5 px from the down point. For example, dx=10
                // with dy=3 leaves the view where it is.
                if (Math.abs(rawX - downRawX) > 5.0F && Math.abs(rawY - downRawY) > 5.0F)
                updatePosition();
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(rawX - downRawX) > 5.0F && Math.abs(rawY - downRawY) > 5.0F){
                    updatePosition();
                    // Offsets are cleared only after a real drag. A tap keeps the offsets from its
                    // ACTION_DOWN.
                    offsetX = 0.0F;
                    offsetY = 0.0F;
                }
                break;
        }
        // Consuming every event keeps the whole gesture, from down to up, delivered to this
        // listener.
        return true;
    }


}
