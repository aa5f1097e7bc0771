/*
 * Collects free-text feedback and sends it as the "callback_advise" request when the title bar's
 * right-hand text is tapped. submitFeedback rejects empty input before any request is made and
 * shows a loading dialog while the request runs. The screen closes only when the server reports
 * success; otherwise the server's msg is shown as a toast and the text stays for another try.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 反馈内容
 */
public class FeedbackActivity extends BaseActivity {

    //反馈输入框
    private EditText feedBackEdityText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // initViews sets up the title bar with initTitleBar before initTitleTexts fills in its
        // texts.
        initViews();

        initTitleTexts();//1.初始化标题栏

    }

    private void initViews() {

        initTitleBar();

        setTitleLineVisible(false);

        feedBackEdityText = (EditText) findView(R.id.et_feedBack);

    }

    private void initTitleTexts() {
        setTitleText("意见反馈"); //2.设置标题 setTitleText

        setRightTitleText("提交");//3.右侧文字, setRightTitleText

        setRightTitleVisible(true);//4.setRightTitleVisible
    }

    /**
     * 提交意见反馈
     */
    private void submitFeedback() {

        String content = feedBackEdityText.getText().toString();

        // Only empty text is rejected, so whitespace-only content is still sent.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShortToast("请输入内容!");
            return;
        }

        // The dialog is dismissed in the callback's finally block, whatever the outcome.
        showLoadingDialog("提交中...");

        HashMap<String, String> requestParams = new HashMap<>();

        requestParams.put("content", content);


        NetWorkRequestUtils.sendRequest(FeedbackActivity.this, "callback_advise", requestParams, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String result) {

                try {


                    JSONObject jsObj = new JSONObject(result);

                    boolean isSussess = jsObj.optBoolean("success");

                    if (isSussess) {
                        //返回成功.
                        ToastUtils.showShortToast("提交成功");
                        finish();

                    } else {

                        //出错.
                        String tipMsg = jsObj.optString("msg");
                        ToastUtils.showShortToast(tipMsg);

                    }


                } catch (Exception e) {
                    // A parse failure is only logged; the user sees no message and the screen
                    // stays open.
                    AppLog.logException(e.getLocalizedMessage());
                } finally {
                    dismissLoadingDialog();
                }
            }
        });
    }

    @Override
    public void onBackClick() {
        super.onBackClick();

        finish();
    }

    @Override
    public void onRightClick() {
        // The right-hand title text acts as the submit button.
        super.onRightClick();
        //提交意见反馈
        submitFeedback();
    }
}
