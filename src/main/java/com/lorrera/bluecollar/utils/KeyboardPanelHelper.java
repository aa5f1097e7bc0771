/*
 * Coordinates the soft keyboard with a bottom panel under an input field. Keyboard visibility is
 * inferred from how far the root view's visible bottom has risen above baseBottom, which
 * setBaseBottom must record first; until then the offset is negative and the keyboard reads as
 * hidden. switchState handles button taps by toggling three string states. It either shows the
 * panel directly, or sets pendingShow and hides the keyboard. A pre-draw listener on the input
 * field then shows the panel once the keyboard is gone, sizes the panel to the measured keyboard
 * height and persists it, and notifies the listener with state 5 when both close.
 */
package com.lorrera.bluecollar.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;


/**
 * 作用：监听键盘的开、关和高度变化
 */

public class KeyboardPanelHelper {
    /**
     * Only a default; the constructor replaces it with two fifths of the screen height, e.g. 2000
     * px gives 2000/5*2 = 800, with integer division first.
     */
    public static int keyboardHeight = AppUtils.dpToPx(200f);
    private Rect visibleRect;
    /**
     * Each button's state string holds its base value ("1", "2", "3") while idle and a "-1" suffix
     * while its panel is open; they reset together when everything closes.
     */
    public String commonWordState="1";//1 初始状态，没有任何弹出状态
    public String emojiState="2";
    public String moreState="3";
    private Activity activity;
    /**
     * Set when the panel must wait for the keyboard to finish closing; the pre-draw listener
     * clears it after showing the panel.
     */
    private boolean pendingShow;
    private StateListener mListener;
    private RelativeLayout panel;
    /**
     * Keyboard height persisted in PreferenceUtils; 0 means nothing has been saved yet.
     */
    private int savedHeight = 0;
    private EditText inputField;
    private RelativeLayout rootView;

    private int baseBottom;
    public KeyboardPanelHelper(Activity activity, RelativeLayout buttonPanel, EditText inputField,RelativeLayout rootView) {
        visibleRect = new Rect();

        this.activity = activity;
        savedHeight = PreferenceUtils.getSoftKeyboardHeight();
        this.panel = buttonPanel;
        this.inputField = inputField;
        this.rootView = rootView;
        keyboardHeight = AppUtils.getScreenHeight(activity)/5*2;
        initLayout();

    }
    /**
     * Records that the panel or keyboard was open, so the listener hears about both closing only
     * once.
     */
    private boolean wasShowing = false;
    private void registerLayoutListener() {
        // Returning false cancels the current frame so it is redrawn after the visibility or size
        // change; true lets drawing proceed.
        inputField.getViewTreeObserver().addOnPreDrawListener(() -> {
            if (pendingShow) {//需要弹出前排窗口了
                if (!isKeyboardShown()) {//键盘已收起
                    showPanel();
                    pendingShow = false;
                    return false;

                } else {
                    ViewGroup.LayoutParams params = panel.getLayoutParams();
                    int kbHeight=getKeyboardOffset();
                    //说明键盘还在弹出中，记录键盘高度
                    if (kbHeight > 180 && kbHeight != params.height) {
                        params.height = kbHeight;
                        panel.setLayoutParams(params);
                        PreferenceUtils.setSoftKeyboardHeight(kbHeight);
                    }
                    return false;
                }

            } else {//不需要显示备选菜单

                // No panel was requested but the keyboard opened over a visible panel, so the
                // panel is hidden.
                if (isPanelVisible() && isKeyboardShown()) {//选项栏弹出，键盘也弹出
                    hidePanel();
                    return false;
                } else if (isPanelVisible() && !isKeyboardShown() && getKeyboardOffset() > savedHeight) {//选项栏弹出，键盘却没弹出
                    hidePanel();
                    return false;
                } else {
                    boolean isPanelVisible=isPanelVisible();
                    boolean isKeyboardShown=isKeyboardShown();
                    if(isPanelVisible||isKeyboardShown){
                        wasShowing=true;//说明之前已经弹出
                    }
                    if(wasShowing){
                        // Reset and notification need a listener; without one, wasShowing stays
                        // true.
                        if(!isPanelVisible&&!isKeyboardShown){
                            if (mListener != null) {
                                wasShowing=false;
                                commonWordState="1";
                                emojiState="2";
                                moreState="3";
                                mListener.onStateChanged(commonWordState,emojiState,moreState,5);

                            }
                        }
                    }
                }
            }
            return true;
        });
    }

    /**
     * Example: baseBottom 2000 and visible bottom 1200 give an offset of 800 px.
     */
    private int getKeyboardOffset() {
        return baseBottom - getVisibleBottom();
    }

    private int getVisibleBottom() {
        // Writes into visibleRect, which after setBaseBottom is the caller's Rect, so that object
        // is overwritten on each check.
        rootView.getGlobalVisibleRect(visibleRect);
        return visibleRect.bottom;
    }

    private void hidePanel() {
        if (panel.getVisibility() != View.GONE) {
            panel.setVisibility(View.GONE);
        }
    }

    private void initLayout() {
        setupPanelHeight();
        registerLayoutListener();
    }

    /**
     * The panel is made at least as tall as its current height; a saved height, when present,
     * overrides the estimate. Example: saved 0 and estimate 800 give a panel of 800 and save 800;
     * saved 650 gives a panel of 650.
     */
    private void setupPanelHeight() {
        ViewGroup.LayoutParams lp = panel.getLayoutParams();//设置panel的高度
        if (keyboardHeight < panel.getHeight()) {//键盘高度小于panel的高度
            keyboardHeight = panel.getHeight();
        }
        if (savedHeight == 0) {
            savedHeight = keyboardHeight;
        } else {
            keyboardHeight = savedHeight;
        }
        lp.height = savedHeight;

        panel.setLayoutParams(lp);
    }

    private void showPanel() {

        if (panel.getVisibility() != View.VISIBLE) {
            panel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cases 1, 3 and 4 toggle their panel, 2 opens the keyboard and 5 closes both. The listener is
     * notified after every call, including unknown values, which leave the states unchanged.
     */
    public void switchState(int state) {
        boolean isVisibler=isPanelVisible();
        boolean isKeyboardShown= isKeyboardShown();

        switch (state) {
            case 1:
                // The first tap shows the panel (directly, or after the keyboard hides) and moves
                // to "1-1"; a second tap reopens the keyboard and returns to "1". "1-2" is handled
                // like the idle state.
                if(TextUtils.equals(commonWordState,"1")){//初始状态
                    if(isKeyboardShown){//键盘在弹出
                        pendingShow=true;
                        hideKeyboard(inputField);//需要隐藏键盘
                    }else {//键盘没弹出
                        showPanel();
                    }
                    commonWordState="1-1";
                }else if(TextUtils.equals(commonWordState,"1-1")){
                    showKeyboard(inputField);
                    commonWordState="1";
                }else if(TextUtils.equals(commonWordState,"1-2")){
                    if(isKeyboardShown){//键盘在弹出
                        pendingShow=true;
                        hideKeyboard(inputField);//需要隐藏键盘
                    }else {//键盘没弹出
                        showPanel();
                    }
                    commonWordState="1-1";
                }
                emojiState="2";
                moreState="3";


               break;
            case 2:
                // Only opens the keyboard; a visible panel is then hidden by the pre-draw listener
                // once the keyboard is detected.
                if(!isKeyboardShown){//键盘没弹出
                    showKeyboard(inputField);//需要打开键盘
                }

                commonWordState="1";
                emojiState="2";
                moreState="3";

                break;
            case 3:
                // Same toggle as case 1 for the second button: the first tap shows the panel, the
                // second reopens the keyboard.
                if(TextUtils.equals(emojiState,"2")){//初始状态
                    if(isKeyboardShown){//键盘在弹出
                        pendingShow=true;
                        hideKeyboard(inputField);//需要隐藏键盘
                    }else {//键盘没弹出
                        showPanel();
                    }

                    emojiState="2-1";
                }else if(TextUtils.equals(emojiState,"2-1")){
                    showKeyboard(inputField);
                    emojiState="2";
                }
                commonWordState="1";
                moreState="3";
                break;
            case 4:
                if(TextUtils.equals(moreState,"3")){
                    if(isKeyboardShown){//键盘在弹出
                        pendingShow=true;
                        hideKeyboard(inputField);//需要隐藏键盘
                    }else {//键盘没弹出
                        showPanel();
                    }

                    commonWordState="1";
                    moreState="3-1";
                }else if(TextUtils.equals(moreState,"3-1")){
                    hideKeyboard(inputField);
                    hidePanel();
                    commonWordState="1";
                    moreState="3";
                }
                emojiState="2";
                break;
            case 5:
                hideKeyboard(inputField);
                hidePanel();
                commonWordState="1";
                emojiState="2";
                moreState="3";
                break;
        }

        if (null != mListener) {
            mListener.onStateChanged(commonWordState,emojiState,moreState,state);
        }

    }

    public void showKeyboard(View v) {
        v.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(v, 0);
    }
    public boolean isPanelVisible() {
        return panel.getVisibility() == View.VISIBLE;
    }
    public void hideKeyboard(View view) {
        InputMethodManager manager =(InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * 作用：判断键盘是否已开启
     */
    public boolean isKeyboardShown() {
        // While the panel is visible, the threshold rises by the panel height. Example: with an
        // 800 px panel, an offset of 900 reads as hidden (900 ≤ 980), while 1700 reads as shown.
        return (getKeyboardOffset() > 180 && !isPanelVisible()) || (getKeyboardOffset() > panel.getHeight() + 180 && isPanelVisible());
    }

    public void setStateListener(StateListener stateListener) {
        mListener = stateListener;
    }

    public interface StateListener {
        void onStateChanged(String commonWordState, String emojiState, String moreState, int state);
    }

    public void setBaseBottom(boolean isLandscape,Rect rect) {
        //只在尚未记录时保存基准位置
        if (isLandscape && baseBottom <= 0) {
            visibleRect = rect;
            baseBottom = rect.bottom;
        }

    }


}
