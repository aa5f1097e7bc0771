/*
 * Adds, edits or deletes one resume certificate. onCreate finds the views, then loadCertificate
 * fills them from the "certificateData" extra; without that extra the screen is in add mode and
 * the delete button is hidden. certificateId decides the operation: empty means "add", otherwise
 * "edit". Save validates, sends "save_person" with part "certificate", takes the id from the
 * response and returns the JSON with that id and the operation. Delete asks for confirmation,
 * sends "delete_person" and returns operation "del". Both results reach the caller through
 * finishWithResult under "certificateData".
 */
package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.OptionPickerHelper;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.CommonHintDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加证书 Activity
 */
public class ResumeCertificateActivity extends BaseActivity {


    // 当前证书数据
    private JSONObject certificate = null;
    // 证书Id
    private String certificateId = "";
    private EditText nameEdit;
    private TextView gainTimeText;
    private Button deleteButton;

    /**
     * Adds the id and operation to the certificate JSON and returns it with RESULT_OK. If
     * certificate is null, the activity still finishes, but with no result set.
     */
    private void finishWithResult(String certificateOperation) {
        try {
            if (certificate != null) {
                certificate.put("certificate_id", certificateId);
                certificate.put("operation", certificateOperation);
                Intent intent = new Intent();
                intent.putExtra("certificateData", certificate.toString());
                setResult(RESULT_OK, intent);
            }
            finish();
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    private void loadCertificate(String certificateData) {
        try {
            // No extra means add mode; hiding the button means delete is offered only for a
            // certificate that was passed in.
            if (TextUtils.isEmpty(certificateData)) {
                deleteButton.setVisibility(View.GONE);
            } else {
                certificate = new JSONObject(certificateData);
                // getString throws when a key is missing; the catch stops filling there, so the
                // later fields, including certificateId, keep their defaults.
                nameEdit.setText(certificate.getString("certificate_name"));
                String dateText = AppUtils.normalizeYear(certificate.getString("gain_time"));
                // The year is shown with the "年" suffix; validateInput and saveCertificate pass
                // the text through normalizeYear again before storing or sending it.
                gainTimeText.setText(TextUtils.isEmpty(dateText) ? "" : (dateText + "年"));
                certificateId = certificate.getString("certificate_id");
            }
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    /**
     * Messages appear in a dialog, one per attempt. Names must have 2 to 20 characters: 1 or 21
     * fail, 2 or 20 pass.
     */
    private boolean validateInput() {

        String name = nameEdit.getText().toString();

        if (TextUtils.isEmpty(name)) {
            showMessageDialog("请输入证书名称!");
            return false;
        } else if (name.length() < 2 || name.length() > 20) {
            showMessageDialog("请输入2-20个字符的证书名称");
            return false;
        }

        if (TextUtils.isEmpty(gainTimeText.getText().toString())) {
            showMessageDialog("请输入获得证书时间!");
            return false;
        }

        try {
            // Besides validating, this fills the certificate JSON and creates it in add mode, so
            // finishWithResult has an object to return.
            if (certificate == null) {
                certificate = new JSONObject();
            }

            certificate.put("certificate_id", certificateId);
            certificate.put("certificate_name", name);
            certificate.put("gain_time", AppUtils.normalizeYear(gainTimeText.getText().toString()));
        } catch (JSONException e) {
            AppLog.logException(e.getLocalizedMessage());
        }

        return true;
    }

    private void confirmDelete() {
        CommonHintDialog hintDialog = new CommonHintDialog(this, "是否确定删除此证书", "确定", "取消");
        hintDialog.show();
        // The dialog is shown first and its callback attached right after; only confirm sends the
        // request.
        hintDialog.setCallback(new CommonHintDialog.ConfirmCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {

                showLoadingDialog("删除中...");
                // 发送请求
                NetWorkRequestUtils.sendRequest(ResumeCertificateActivity.this, "delete_person&part=certificate&div_id=" + certificateId + "&certificate_id=" + certificateId, null, new NetWorkRequestUtils.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only a successful delete returns "del"; otherwise the server message
                            // is shown and the screen stays open.
                            if (jsonObject.optBoolean("success")) {
                                // 提示删除成功
                                ToastUtils.showShortToast("删除证书成功");
                                // 回传操作数据
                                finishWithResult("del");
                            } else {
                                ToastUtils.showShortToast(jsonObject.optString("msg"));
                            }
                        } catch (Exception e) {
                            AppLog.logException(e.getLocalizedMessage());
                        } finally {
                            // 关闭进度框
                            dismissLoadingDialog();
                        }
                    }
                });
            }
        });
    }

    private void saveCertificate() {

        if (!validateInput()) {
            return;
        }

        // Parameters are built from the views rather than from certificate, and div_id and
        // certificate_id both carry certificateId, which is empty for a new certificate. The
        // operation below is chosen before the request because a successful save replaces
        // certificateId with the server id.
        HashMap<String, String> params = new HashMap<>();
        params.put("part", "certificate");
        params.put("div_id", certificateId);
        params.put("certificate_id", certificateId);
        params.put("certificate_name", nameEdit.getText().toString());
        params.put("gain_time", AppUtils.normalizeYear(gainTimeText.getText().toString()));
        // 操作参数
        final String certificateOperation = TextUtils.isEmpty(certificateId) ? "add" : "edit";
        showLoadingDialog("保存中...");
        NetWorkRequestUtils.sendRequest(ResumeCertificateActivity.this, "save_person", params, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        // 提示保存成功
                        ToastUtils.showShortToast("证书保存成功");
                        // The server id overwrites certificateId, so the returned JSON carries it,
                        // also for a newly added certificate.
                        certificateId = jsonObject.optJSONObject("data").optString("certificate_id");
                        // 回传操作数据
                        finishWithResult(certificateOperation);
                    } else {
                        ToastUtils.showShortToast(jsonObject.optString("msg"));
                    }
                } catch (Exception e) {
                    AppLog.logException(e.getLocalizedMessage());
                } finally {
                    // 关闭进度框
                    dismissLoadingDialog();
                }
            }
        });
    }

    private void loadFromIntent() {
        loadCertificate(getIntent().getStringExtra("certificateData"));
    }

    private void initViews() {

        initTitleBar();
        setTitleText("证书");
        nameEdit = (EditText) findView(R.id.et_certificate);
        gainTimeText = (TextView) findView(R.id.tv_certificateGetTime);
        deleteButton = (Button) findViewWithClick(R.id.btn_del, true);
        findViewWithClick(R.id.btn_submit, true);
        findViewWithClick(R.id.ll_certificateTime, true);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // Finishes without a result, so no change reaches the caller.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click is handled.
        hideSoftInput();
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_submit:
                saveCertificate();
                break;
            case R.id.btn_del:
                confirmDelete();
                break;
            case R.id.ll_certificateTime:
                OptionPickerHelper.getInstance().showPicker(ResumeCertificateActivity.this, gainTimeText, 3, "7", "");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_certificate);
        // initViews must come first, because loadCertificate fills nameEdit and gainTimeText and
        // may hide deleteButton.
        initViews();
        loadFromIntent();
    }
}
