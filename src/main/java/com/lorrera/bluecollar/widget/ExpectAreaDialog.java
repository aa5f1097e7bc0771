/*
 * Prompt about changing a job location, with two modes chosen by constructor: one takes an
 * expected city and an ActionCallback, the other a current city and an ExpectAreaListener.
 * onCreate inflates the layout, binds the views, then fills the texts. Whether a listener is
 * present decides if the manual-change link shows and how the confirm button reads. Each button
 * notifies whichever of callback and listener is non-null, then dismisses.
 */
package com.lorrera.bluecollar.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.ActionCallback;
import com.lorrera.bluecollar.utils.AppUtils;

public class ExpectAreaDialog extends BaseDialog implements View.OnClickListener{
    private ImageView closeButton;
    private TextView messageView;
    private TextView sureButton;
    private TextView manualButton;
    private String expectCity;
    private String currentCity;
    private ExpectAreaListener listener;
    private ActionCallback callback;
    private boolean dismissOnFocusLost = false;

    public ExpectAreaDialog(Context context, String expectCity, ActionCallback callback) {
        super(context, R.style.basic_Alert_Dialog);
        this.callback = callback;
        this.expectCity = expectCity;
    }

    public interface ExpectAreaListener{
        void onSure();
        void onCancel();
        void onManualChange();
    }

    public ExpectAreaDialog(Context context,String currentCity,ExpectAreaListener listener){
        super(context, R.style.basic_Alert_Dialog);
        this.listener = listener;
        this.currentCity = currentCity;
    }

    /**
     * Each constructor sets only one of expectCity and currentCity; if both were non-empty, the
     * currentCity text would win because it is set last. With neither set, the layout's own text
     * stays.
     */
    private void updateTexts(){
        if(!TextUtils.isEmpty(expectCity)){
            // The city sits inside a font tag, so the HTML passed to AppUtils.fromHtml shows it in
            // the highlight color.
            String message = "您最近关注<font color=#ff583d>\""+expectCity+"\"</font>的职位信息，将该区域设为期望地区";
            messageView.setText(AppUtils.fromHtml(message));
        }

        if(!TextUtils.isEmpty(currentCity)){
            messageView.setText(AppUtils.fromHtml("将<font color=#ff583d>现居地</font>变更为\"<font color=#ff583d>"+currentCity+"</font>\"，了解更多周边职位信息?"));
        }
        // The manual-change link is GONE in callback mode, so its click case can only fire when a
        // listener exists.
        manualButton.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        manualButton.setText(listener == null ? "" : AppUtils.fromHtml("定位有误?<font color=#ff583d>手动变更</font>"));
        sureButton.setText(listener == null ? "确定" : "立即变更");
    }

    private void initViews(){
        setWindowDim(0.7f);
        closeButton = findViewById(R.id.iv_dialogExpectClose);
        messageView = findViewById(R.id.tv_dialogExpectMessage);
        sureButton = findViewById(R.id.tv_dialogExpectSure);
        manualButton = findViewById(R.id.tv_updateLiveAddressManual);
        closeButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        manualButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing counts as a cancel: callback and listener each get onCancel before the
            // dialog is dismissed.
            case R.id.iv_dialogExpectClose: {
                if(callback != null){
                    callback.onCancel();
                }
                if(listener != null){
                    listener.onCancel();
                }
                dismiss();
                break;
            }
            case R.id.tv_dialogExpectSure:
                if(callback != null){
                    callback.onConfirm();
                }
                if(listener != null){
                    listener.onSure();
                }
                dismiss();
                break;
            // There is no ActionCallback method for manual change, so in callback mode this tap
            // only dismisses.
            case R.id.tv_updateLiveAddressManual:
                if(listener != null){
                    listener.onManualChange();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_expect_area_layout);
        initViews();
        updateTexts();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Closes the dialog when it loses window focus while showing, but only when
        // dismissOnFocusLost is true.
        if(dismissOnFocusLost && !hasFocus && isShowing()){
            dismiss();
        }
    }
}
