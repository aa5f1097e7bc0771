/*
 * Runs the flow for calling a phone number from an activity: createCallBuilder fills a
 * CallBuilder, and start() dispatches it. With no job flag, the call confirmation dialog opens at
 * once. With a flag, a tel_apply request goes out first, and its response decides between a dialog
 * showing the server's message (code 403) and the call confirmation. Confirming the dialog dials
 * through AppUtils.callPhone.
 */
package com.lorrera.bluecollar.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.basic.tools.basic.BasicActivity;
import com.lorrera.bluecollar.widget.CallPhoneDialog;
import com.lorrera.bluecollar.widget.CommonHintDialog;

import org.json.JSONObject;

public class CallHelper {

    /**
     * An empty or null flag skips the tel_apply request entirely; isDoApply and exposeSite only
     * matter when a flag is given.
     */
    public static CallBuilder createCallBuilder(BasicActivity activity, String phone, String flag,
                                                int isDoApply, int exposeSite) {
        CallBuilder helper = new CallBuilder(activity);
        helper.setPhone(phone);//拨打电话
        helper.setDoApply(isDoApply);   //设置投递
        helper.setExposeSite(exposeSite);
        helper.setJobFlag(flag);  //设置职位标识
        return helper;
    }

    public static class CallBuilder {

        /**
         * Kept as the Activity both for the network request and as the owner of each dialog.
         */
        private Activity activity;
        private String phone = "";
        private int isDoApply = 0;
        private String jobFlag = "";
        private int exposeSite = 0;

        public CallBuilder(BasicActivity activity) {
            this.activity = activity;
        }

        public CallBuilder setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public CallBuilder setDoApply(int isDoApply) {
            this.isDoApply = isDoApply;
            return this;
        }

        public CallBuilder setJobFlag(String flag) {
            this.jobFlag = flag;
            return this;
        }

        public CallBuilder setExposeSite(int exposeSite) {
            this.exposeSite = exposeSite;
            return this;
        }

        public void start() {
            dispatch();
        }

        //根据jobFlag是否是空来区分
        private void dispatch() {
            // TextUtils.isEmpty is true for null as well, so a null flag also goes straight to the
            // call dialog.
            if (TextUtils.isEmpty(jobFlag)) {
                showCallDialog();
            } else {
                requestApply();
            }
        }

        private void requestApply() {
            // Values are concatenated without encoding, for example jobFlag "abc", exposeSite 3,
            // isDoApply 1 gives "tel_apply&job_flag=abc&expose_site=3&is_do_apply=1".
            String cmd = "tel_apply&job_flag=" + jobFlag + "&expose_site=" + exposeSite + "&is_do_apply=" + isDoApply;
            NetWorkRequestUtils.sendRequest(activity, cmd, null, response -> {
                try {
                    JSONObject reObj = new JSONObject(response);
                    int code = reObj.optInt("code");
                    // Any other code, including a missing one (optInt yields 0), falls through to
                    // the call dialog.
                    if (code == 403) { //403 时显示服务端返回的提示
                        String msg = reObj.optString("msg").trim();
                        showTipDialog(msg);
                    } else {
                        showCallDialog();
                    }
                } catch (Exception e) {
                    // A response that is not valid JSON still ends in the call dialog, so the user
                    // can dial anyway.
                    e.printStackTrace();
                    showCallDialog();
                }
            });
        }

        private void showTipDialog(String text) {
            // The dialog's callback does nothing; it only displays the server text and is
            // dismissible by an outside touch.
            CallPhoneDialog dialog = new CallPhoneDialog(activity, () -> {});
            dialog.setMessage(text.trim());
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        private void showCallDialog() {
            final CommonHintDialog dialog = new CommonHintDialog(activity, "是否要拨打电话？", "确定", "取消");
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCallback(new CommonHintDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // Dials the phone value exactly as set on the builder.
                    AppUtils.callPhone(phone, activity);
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
        }

    }
}
