/*
 * Scans a QR code with the lib_zxing CaptureFragment placed in fl_my_container and routes the
 * decoded text. Text wrapped in braces is parsed as JSON: type "1" starts a scan interview through
 * openInterviewFromScan, and type "6" with a matching source shows an error. Any other JSON and
 * plain text go to ScanResultActivity as "scan_result". Every outcome except an empty decode or a
 * failed analysis ends this activity, either directly or through the buttons of showErrorDialog.
 */
package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.widget.CommonHintDialog;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// 扫描二维码
public class ErWeiMaScanActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erweimascan);
        initPage();
    }

    private void initPage() {
        // 扫描
        initScanner();
    }

    private void initScanner() {
        CaptureFragment captureFragment = new CaptureFragment();

        // Attaches the fragment_erweima layout to the capture fragment before it is added.
        CodeUtils.setFragmentArgs(captureFragment, R.layout.fragment_erweima);

        captureFragment.setAnalyzeCallback(new CodeUtils.AnalyzeCallback() {
            @Override
            public void onAnalyzeFailed() {
            }

            @Override
            public void onAnalyzeSuccess(Bitmap result, String obj) {
                try {
                    // An empty decode is ignored and the scanner stays open.
                    if (!TextUtils.isEmpty(obj)) {
                        // json对象
                        if (obj.startsWith("{") && obj.endsWith("}")) {
                            // Only the first and last characters were checked, so braced text that
                            // is not valid JSON throws here and the catch closes the screen.
                            JSONObject jsonObject = new JSONObject(obj);
                            // optString returns "" for a missing key, so type.equals never sees
                            // null and such codes fall through to the result screen.
                            String type = jsonObject.optString("type");
                            // 来源
                            String source = jsonObject.optString("source");
                            if (type.equals("1")) {
                                // 发起面试
                                openInterviewFromScan(jsonObject);
                            } else if (type.equals("6") && "lorrera".equals(source)) {
                                // Type "6" codes reach this error only when the source matches;
                                // other type "6" codes go to the result screen.
                                showErrorDialog("扫码失败，请APP和电脑端登陆企业保持一致");
                            } else {
                                openScanResult(obj);
                            }
                        } else {
                            // 文本
                            openScanResult(obj);
                        }
                    }
                } catch (Exception e) {
                    finish();
                    e.getLocalizedMessage();
                }

            }
        });

        // replace puts the scanner into fl_my_container and drops any fragment already there.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
    }

    /**
     * Forwards the raw decoded text and closes the scanner, so going back from the result screen
     * skips it.
     */
    private void openScanResult(String scanData) {
        Intent intent = new Intent(this, ScanResultActivity.class);
        intent.putExtra("scan_result", scanData);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 显示错误提示
    private void showErrorDialog(String msg) {
        // No dialog is shown while the activity is finishing. Both buttons finish, so the scanner
        // never resumes after an error.
        if (!isFinishing()) {
            CommonHintDialog dialog = new CommonHintDialog(this, msg, true);
            dialog.setCallback(new CommonHintDialog.ConfirmCallback() {
                @Override
                public void onCancel() {
                    finish();
                }

                @Override
                public void onConfirm() {
                    finish();
                }
            });
            // 显示
            dialog.show();
        }
    }

    // 扫码面试 --面试人员点击扫码入场--//
    private void openInterviewFromScan(JSONObject jsonObject) {
        // The API name comes from the scanned code itself, and each id is copied with optString,
        // so missing ids are sent as empty strings.
        showLoadingDialog("正在加载...");
        String apiname = jsonObject.optString("apiname");
        HashMap<String, String> params = new HashMap<>();
        // 扫码面试参数
        params.put("resume_id", jsonObject.optString("resume_id"));
        params.put("job_id", jsonObject.optString("job_id"));
        params.put("net_apply_id", jsonObject.optString("net_apply_id"));
        params.put("company_id", jsonObject.optString("company_id"));
        params.put("account_id", jsonObject.optString("account_id"));
        params.put("person_id", jsonObject.optString("person_id"));
        NetWorkRequestUtils.sendRequest(this, apiname, params,
                new NetWorkRequestUtils.ResultCallback() {
                    @Override
                    public void onResult(String content) {
                        try {
                            JSONObject result = new JSONObject(content);
                            // getBoolean throws when "success" is missing or not a boolean; that
                            // lands in the JSONException catch, which shows the generic scan
                            // failure dialog.
                            if (result.getBoolean("success")) {
                                // data
                                JSONObject data = result.optJSONObject("data");
                                JSONObject rongData = data.optJSONObject("rong_data");
                                // targetUserId
                                String im_targetUserId = rongData.optString("rong_id");
                                // userName
                                String im_targetUserName = rongData.optString("rong_name");
                                // userHead
                                String im_targetUserHead = rongData.optString("rong_image");
                                // Before this intent starts, the target's id, name and head from
                                // rong_data are merged into data, so CompanyVideoInterviewActivity
                                // receives them with the interview details and again as
                                // userInfoSecond.
                                Intent intent = new Intent();
                                // 设置类目
                                intent.setClass(ErWeiMaScanActivity.this, CompanyVideoInterviewActivity.class);
                                // 字段拼接
                                data.put("im_targetUserId", im_targetUserId);
                                data.put("im_targetUserName", im_targetUserName);
                                data.put("im_targetUserHead", im_targetUserHead);
                                // 面试基本信息
                                intent.putExtra("data", data.toString());
                                // 第二方用户信息
                                JSONObject userInfoSecond = new JSONObject();
                                userInfoSecond.put("name", im_targetUserName);
                                userInfoSecond.put("url", im_targetUserHead);
                                userInfoSecond.put("id", im_targetUserId);
                                intent.putExtra("userInfoSecond", userInfoSecond.toString());
                                // cardInfo repeats the job, resume and apply ids and isDownResume
                                // from rong_data, with a fixed chatCardType of "1".
                                JSONObject cardInfo = new JSONObject();
                                cardInfo.put("chatCardType", "1");
                                cardInfo.put("job_id", rongData.optString("job_id"));
                                cardInfo.put("resume_id", rongData.optString("resume_id"));
                                cardInfo.put("apply_id", rongData.optString("apply_id"));
                                cardInfo.put("isDownResume", rongData.optString("isDownResume"));
                                intent.putExtra("cardInfo", cardInfo.toString());
                                intent.putExtra("fromActivity", ErWeiMaScanActivity.class.getSimpleName());
                                // 面试时长
                                intent.putExtra("canExtend", data.optString("can_extend"));
                                startActivity(intent);
                                // 关闭扫码界面
                                finish();
                            } else {
                                showErrorDialog(result.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showErrorDialog("扫码获取失败");
                        } finally {
                            // The loading dialog closes in every case, whether the screen already
                            // finished or an error dialog is open.
                            dismissLoadingDialog();
                        }
                    }
                }, "1");
    }
}
