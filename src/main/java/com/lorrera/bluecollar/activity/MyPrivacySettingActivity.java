/*
 * Shows and toggles whether the user's phone number is visible, held in showPhone. onCreate builds
 * the title bar and views, then loadSettings reads "show_phone" from the "get_user" response and
 * redraws the switch. A tap on the switch calls updateShowPhone with the opposite value, which
 * changes showPhone and redraws only after the server reports success. updateSwitchView sets the
 * switch image and shows the reminder text only while the phone is hidden.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看、管理我设置的隐私选项
 */

public class MyPrivacySettingActivity extends BaseActivity{

    private ImageView switchView;
    private TextView remindView;

    /**
     * Stays true until get_user answers with success; a failed or unparseable response leaves it
     * unchanged.
     */
    private boolean showPhone = true;

    private void loadSettings(){
        NetWorkRequestUtils.sendRequest(this, "get_user", null, jsonString -> {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                boolean success = jsonObject.optBoolean("success");
                if (success) {
                    JSONObject result = jsonObject.optJSONObject("data");
                    showPhone = result.optBoolean("show_phone");
                    updateSwitchView();
                }
            } catch (JSONException e) {
                e.getLocalizedMessage();
            }
        });
    }

    private void initViews(){
        initTitleBar();
        setTitleText("隐私设置");
        setTitleLineVisible(false);
        switchView = (ImageView) findViewWithClick(R.id.iv_privacySettingSwitch, true);
        remindView = (TextView) findViewById(R.id.tv_privacySettingRemind);
    }

    private void updateSwitchView(){
        switchView.setImageResource(showPhone ? R.mipmap.switch_on_internal : R.mipmap.switch_off_internal);
        remindView.setVisibility(showPhone ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_privacySettingSwitch:
                // Requests the opposite value; the field itself changes only once the server
                // confirms.
                updateShowPhone(!showPhone);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_privacy_setting);
        initViews();
        loadSettings();
    }

    private void updateShowPhone(boolean showPhone){
        showLoadingDialog("");
        // The new value is appended to the request name as a query parameter, 1 for shown and 0
        // for hidden.
        String url = "alter_showpone&show_phone="+(showPhone ? 1 : 0);
        NetWorkRequestUtils.sendRequest(this, url, null, jsonString -> {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                boolean success = jsonObject.optBoolean("success");
                if (success) {
                    // The lambda reads the method parameter, which shadows the field, so this. is
                    // needed to store the confirmed value.
                    this.showPhone = showPhone;
                    updateSwitchView();
                }
            } catch (JSONException e) {
                e.getLocalizedMessage();
            }finally {
                // Closes the dialog opened at the start whether the call succeeded, failed or
                // returned bad JSON.
                dismissLoadingDialog();
            }
        });
    }

}
