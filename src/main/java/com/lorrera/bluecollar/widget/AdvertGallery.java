/*
 * Shows a looping, self-advancing banner of advert images built from a JSON array, with a row of
 * dot indicators kept in step with the selection. bind must be called before anything else. It
 * stores the host activity and the indicator row, builds one ImageView per advert, installs an
 * adapter that reports a near-endless count, and starts a Timer. Each timer tick is posted to a
 * Handler that steps one item to the right. Touching the view stops the timer and lifting the
 * finger restarts it. A click opens the selected advert, first asking for camera and microphone
 * permissions when the advert's need_power flag is "1".
 */
package com.lorrera.bluecollar.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.basic.BasicTools;
import com.basic.permission.PermissionHelper;
import com.basic.permission.PermissionRequester;
import com.basic.tools.basic.BasicActivity;
import com.basic.utils.system.DeviceInfo;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ImageLoader;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.utils.ServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertGallery extends Gallery implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, View.OnTouchListener {
    /**
     * Set by bind and used as the context for image views, indicator dots, image loading,
     * permission requests and advert routing, so nothing may run before bind.
     */
    private BasicActivity activity;
    /**
     * Milliseconds between automatic steps; a value of zero or less makes startAutoScroll do
     * nothing.
     */
    private int autoScrollInterval = 3000;
    /**
     * Null whenever auto-scroll is stopped; startAutoScroll checks it so that only one timer runs.
     */
    private Timer timer;
    /**
     * Advert index (0..size-1) of the selected item, already reduced modulo the advert count.
     */
    private int currentPosition = 0;
    /**
     * Index of the dot currently drawn as focused, so onItemSelected can reset it before
     * highlighting the new one.
     */
    private int lastPosition = 0;
    private int focusedDotRes = R.drawable.dot_focused;
    private int normalDotRes = R.drawable.dot_normal;
    /**
     * Holds one view per advert, in JSON order; its size is the real item count that all modulo
     * maths uses.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    /**
     * Kept parallel to imageViews: entry i is the JSON object whose picture is shown by view i.
     */
    private List<JSONObject> adverts = new ArrayList<>();
    private LinearLayout indicatorLayout;
    /**
     * Saved at click time so the asynchronous permission callback opens the advert that was
     * selected when the user tapped.
     */
    private int clickedPosition = 0;

    /**
     * Timer ticks arrive on a background thread; this Handler runs the step on the thread that
     * created the view. A one-pixel scroll followed by a right-arrow key press moves the gallery
     * forward by exactly one item.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            onScroll(null, null, 1.0F, 0.0F);
            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            return false;
        }
    });
    /**
     * Dots are 3dp squares; the selected dot is stretched to 10dp wide.
     */
    private int dotHeight = AppUtils.dip2px(3.0F);
    private int selectedDotWidth = AppUtils.dip2px(10.0F);
    private int dotMargin = AppUtils.dip2px(5.0F);

    public AdvertGallery(Context context) {
        super(context);
    }

    public AdvertGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvertGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces both lists only when the array has entries, so a null or empty array keeps the
     * previous adverts. Each image loads asynchronously and shows the placeholder mipmap until
     * then. An exception is caught and ignored, which can leave the lists holding only the entries
     * read before the failure.
     */
    private void loadImages(JSONArray array) {
        try {
            if (array != null && array.length() > 0) {
                imageViews.clear();
                adverts.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String url = jsonObject.optString("picture");
                    adverts.add(jsonObject);
                    ImageView imageView = new ImageView(activity);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    ImageLoader.getInstance().load((Context) activity, url, imageView, R.mipmap.yunyingjiazaishibaix2);
                    imageView.setTag(i);
                    imageViews.add(imageView);
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Rebuilds one dot per advert with dot 0 focused. With zero or one advert it adds no dots and
     * collapses the row to zero height.
     */
    private void refreshIndicators() {
        indicatorLayout.removeAllViews();
        if (imageViews.size() <= 1) {
            indicatorLayout.getLayoutParams().height = 0;
        } else {
            for (int i = 0; i < imageViews.size(); i++) {
                View view = new View(activity);
                view.setLayoutParams(createIndicatorParams(i == 0));
                view.setBackgroundResource(i == 0 ? focusedDotRes : normalDotRes);
                indicatorLayout.addView(view);
            }
        }
    }

    private LinearLayout.LayoutParams createIndicatorParams(boolean isSelected) {
        // Width depends on selection; height is always dotHeight. The top margin of 8 is raw
        // pixels, not dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(isSelected ? selectedDotWidth : dotHeight, dotHeight);
        params.setMargins(dotMargin, 8, dotMargin, 0);
        return params;
    }

    /**
     * The adapter reports Integer.MAX_VALUE items, so the start position is the middle rounded
     * down to a multiple of the advert count. That lands on advert 0 with room to scroll both
     * ways. Example: 3 adverts gives 2147483647/2 = 1073741823, /3*3 = 1073741823, and 1073741823
     * % 3 = 0.
     */
    public void bind(Object activityOrFragment, LinearLayout indicatorLayout, JSONArray jsonArray) {
        this.activity = DeviceInfo.asActivity(activityOrFragment);
        this.indicatorLayout = indicatorLayout;
        loadImages(jsonArray);
        refreshIndicators();
        setAdapter(new ImageAdapter());
        setOnItemClickListener(this);
        setOnTouchListener(this);
        setOnItemSelectedListener(this);
        setSoundEffectsEnabled(false);
        setAnimationDuration(700);
        setUnselectedAlpha(1.0F);
        setSpacing(0);
        setSelection(getCount() / 2 / imageViews.size() * imageViews.size());
        setFocusableInTouchMode(true);
        // Rebuilt after setSelection so that dot 0 is the focused one whatever the selection
        // listener did.
        refreshIndicators();
        startAutoScroll();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Uses the selected advert rather than the tapped position, which is a huge adapter index.
        clickedPosition = currentPosition;
        JSONObject advert = adverts.get(clickedPosition);
        if (advert.optString("need_power").equals("1")) {// 需要权限
            PermissionRequester.PermissionRequest request = BasicTools.permission(activity).createRequest();
            request.setPermissions(PermissionHelper.getCameraAndMicrophonePermissions());
            // The advert opens only if every requested permission is granted; a refusal does
            // nothing.
            request.request(new PermissionRequester.PermissionCallback() {
                @Override
                public void onResult(boolean granted, List<String> permissions) {
                    if (granted) {
                        // With notifications off, the advert is not opened; the dialog only offers
                        // a jump to the system notification settings and records when it was
                        // shown.
                        if (!AppUtils.isNotificationEnabled()) {
                            CommonHintDialog hintDialog = new CommonHintDialog(activity, "您未开启消息通知权限，无法收到HR给你的远程视频通知", "打开通知栏", "跳过");
                            hintDialog.setCanceledOnTouchOutside(false);
                            hintDialog.setCallback(new CommonHintDialog.ConfirmCallback() {
                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onConfirm() {
                                    PreferenceUtils.setShowNotificationTime(System.currentTimeMillis());
                                    AppUtils.openNotificationSettings();
                                }
                            });
                            hintDialog.show();
                        } else {
                            ServiceFactory.getInstance().getAdvertRouter().openAdvert(activity, adverts.get(clickedPosition));
                        }
                    }
                }
            });
        } else {
            ServiceFactory.getInstance().getAdvertRouter().openAdvert(activity, adverts.get(currentPosition));
        }
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        // Turns every fling into a single key step, so a fling moves exactly one item instead of
        // coasting.
        onKeyDown(isSwipeRight(event1, event2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }

    private boolean isSwipeRight(MotionEvent event1, MotionEvent event2) {
        // True only when the finger ends more than 50 px to the right of where it started.
        // Example: down at x=100, up at x=160 gives 160 > 150, so the gallery steps left to the
        // previous image; shorter or leftward flings step right.
        return event2.getX() > event1.getX() + 50.0F;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Example: position 1073741825 with 3 adverts gives currentPosition 2.
        currentPosition = position % imageViews.size();
        try {
            // Skipped for a single advert because no dots exist then; a missing child would throw
            // and is only logged.
            if (indicatorLayout != null && imageViews.size() > 1) {
                indicatorLayout.getChildAt(lastPosition).setLayoutParams(createIndicatorParams(false));
                indicatorLayout.getChildAt(lastPosition).setBackgroundResource(normalDotRes);
                indicatorLayout.getChildAt(currentPosition).setLayoutParams(createIndicatorParams(true));
                indicatorLayout.getChildAt(currentPosition).setBackgroundResource(focusedDotRes);
                lastPosition = currentPosition;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v1, float v2) {
        return super.onScroll(motionEvent, motionEvent2, v1, v2);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public void startAutoScroll() {
        if (timer == null) {
            // With zero or one advert there is nothing to rotate, so no timer is created. The
            // first tick comes one full interval after start.
            if (imageViews.size() > 1 && autoScrollInterval > 0) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendMessage(handler.obtainMessage(1));
                    }
                }, autoScrollInterval, autoScrollInterval);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Any down or move event pauses rotation; up or cancel resumes it. Returning false lets
        // the Gallery still handle the touch.
        if (MotionEvent.ACTION_UP == motionEvent.getAction() || MotionEvent.ACTION_CANCEL == motionEvent.getAction()) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
        return false;
    }

    public void stopAutoScroll() {
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer cannot be rescheduled, so it is dropped; the next startAutoScroll
            // creates a new one.
            timer = null;
        }
    }

    class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // With two or more adverts it reports Integer.MAX_VALUE so scrolling seems endless;
            // with 0 or 1 it reports the real size and nothing loops.
            return imageViews.size() < 2 ? imageViews.size() : Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            return imageViews.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Maps any adapter position back onto the advert list and returns the same prebuilt
            // view for that advert every time, ignoring convertView.
            return imageViews.get(position % imageViews.size());
        }
    }
}
