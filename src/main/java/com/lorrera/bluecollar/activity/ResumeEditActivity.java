/*
 * Loads the user's full resume from "get_person", shows its basic, expectation and work sections
 * in editable views, and saves everything in one request to "save_person_json". The loaded JSON
 * sections are kept in fields. Pickers and child activities change them through onActivityResult.
 * buildSaveParams reuses them as the base of the saved JSON, so keys this page never touches are
 * sent back as loaded. Single choices such as sex, education and salary keep a label as text and a
 * code as tag. Page state 2312 shows the form and enables the save button, and any other state
 * passed to showState hides the form and disables saving.
 */
package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ImageLoader;
import com.lorrera.bluecollar.utils.JsonUtils;
import com.lorrera.bluecollar.utils.OptionPickerHelper;
import com.lorrera.bluecollar.utils.PhotoSelectAndUploadUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑简历主页（保存时，将各控件的内容组合成完整的简历JSON后上传至服务器进行保存。）
 */
public class ResumeEditActivity extends BaseActivity {

    private RoundedImageView headImage;//用户头像
    private EditText nameEdit;//用户姓名
    private TextView uploadHintText, positionText, salaryText, workAddressText, phoneText,//手机
            sexText, birthdayText, eduText, noWorkText;//性别、出生年月、学历、无工作经验提示
    private ScrollView scrollView;
    private View workDivider;
    private LinearLayout workContainer;

    /**
     * These are the sections of the last loaded resume. buildSaveParams writes the edited values
     * into basicJson and expectJson and sends workJson whole, creating empty ones when loading
     * never set them.
     */
    private JSONObject basicJson = null;//基本信息
    private JSONObject expectJson = null;//期望信息
    /**
     * Holds the current work list. bindWorkList replaces it, and each add, edit or delete result
     * rebuilds the rows from the updated array.
     */
    private JSONArray workJson = null;//工作经验
    /**
     * areasJson and jobsortsJson hold the selected items as arrays of objects read by their "name"
     * key. They are shown joined with "+" and are sent back unchanged as arrays under expect.
     */
    private JSONArray areasJson = null;//工作地点
    private JSONArray jobsortsJson = null;//期望职位

    /**
     * These codes must differ from each other; a result that matches none of them is ignored here.
     */
    private final int phoneRequestCode = 0x101;//手机跳转返回
    private final int salaryRequestCode = 0x102;//期望薪资
    private final int addressRequestCode = 0x103;//工作地点
    private final int positionRequestCode = 0x104;//期望职位
    private final int workRequestCode = 0x105;//工作经验

    /**
     * Stays empty until a photo url is loaded or picked, and is saved as photo_url exactly as it
     * stands.
     */
    private String photoUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_edit);
        initViews();
        loadResume();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        initTitleBar();
        initLoadingViews();
        initLoadFailViews();
        setRightTitleText("保存");

        // The head image view is itself the click target for changing the photo.
        headImage = (RoundedImageView) findViewWithClick(R.id.iv_userHead, true);
        nameEdit = (EditText) findView(R.id.et_userName);
        uploadHintText = (TextView) findView(R.id.tv_uploadHeadHint);
        phoneText = (TextView) findView(R.id.tv_phoneNumber);
        sexText = (TextView) findView(R.id.tv_sex);
        birthdayText = (TextView) findView(R.id.tv_birthday);
        eduText = (TextView) findView(R.id.tv_edu);
        positionText = (TextView) findView(R.id.tv_hopePosition);
        salaryText = (TextView) findView(R.id.tv_hopeSalary);
        workAddressText = (TextView) findView(R.id.tv_hopeWorkAddress);
        noWorkText = (TextView) findView(R.id.tv_noWorkPrompt);
        scrollView = (ScrollView) findView(R.id.scrollView);
        workDivider = findView(R.id.view_addWorkLine);
        workContainer = (LinearLayout) findView(R.id.ll_addWorkItem);

        findViewWithClick(R.id.ll_phone, true);
        findViewWithClick(R.id.ll_sex, true);
        findViewWithClick(R.id.ll_birthday, true);
        findViewWithClick(R.id.ll_edu, true);
        findViewWithClick(R.id.ll_hopePosition, true);
        findViewWithClick(R.id.ll_hopeSalary, true);
        findViewWithClick(R.id.ll_hopeWorkAddress, true);
        findViewWithClick(R.id.rl_addWorkExperience, true);

        setTitleText("个人信息");
        setRightTitleVisible(true);
        // The page starts in the content state; loadResume, which onCreate calls next, switches it
        // to the loading state 2311.
        showStateOnly(2312);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideSoftInput();
        switch (v.getId()) {
            case R.id.rl_addWorkExperience:
                // Starts the work editor with an empty string; tapping an existing row in
                // bindWorkList instead passes that entry's JSON under the same key and request
                // code.
                AppUtils.startForResult(this, ResumeWorkExperienceActivity.class, "workExperienceData", "", workRequestCode);
                break;
            case R.id.iv_userHead:
                // The picked photo is cropped and uploaded in EditPicturesActivity, which returns
                // its url; that url becomes photo_url on save.
                PhotoSelectAndUploadUtils.photoSelect(this, (success, url) -> {
                    // The url is stored and the image reloaded only when the callback reports
                    // success with a non-empty url; otherwise the previous photo and photoUrl
                    // stay.
                    if (success && !TextUtils.isEmpty(url)) {
                        photoUrl = url;
                        ImageLoader.getInstance().load(ResumeEditActivity.this, photoUrl, headImage, R.mipmap.user_photo_icon);
                    }
                });
                break;
            case R.id.ll_phone:
                // Passes the current number under "phoneNumber", the same key that
                // onActivityResult reads back.
                AppUtils.startForResult(this, PhoneNumberEditActivity.class, "phoneNumber", phoneText.getText().toString(), phoneRequestCode);
                break;
            case R.id.ll_sex:
                OptionPickerHelper.getInstance().showOptionPicker(this, sexText, "3", "性别");
                break;
            case R.id.ll_birthday:
                OptionPickerHelper.getInstance().showPicker(this, birthdayText,1, "1", "出生日期");
                break;
            case R.id.ll_edu:
                OptionPickerHelper.getInstance().showOptionPicker(this, eduText, "4", "学历");
                break;
            case R.id.ll_hopePosition:
                openMultiSelect(positionRequestCode);
                break;
            case R.id.ll_hopeSalary:
                // The salary list is chosen by the string "salaryData", which is also the extra
                // key read for the result.
                AppUtils.startForResult(this, CommonSingleSelectListActivity.class, "showDataKey", "salaryData", salaryRequestCode);
                break;
            case R.id.ll_hopeWorkAddress:
                openMultiSelect(addressRequestCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // A retry repeats the full load, and on success the server data rebinds every section.
        loadResume();
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        submit();
    }

    @Override
    public void showState(int status, String message) {
        super.showState(status, message);
        //状态为2312时显示简历内容
        scrollView.setVisibility(status == 2312 ? View.VISIBLE : View.GONE);
        // Keeping save disabled outside 2312 stops submit from running while loading or after a
        // failed load.
        getRightTitleView().setEnabled(status == 2312);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //手机号码
        if (requestCode == phoneRequestCode && resultCode == RESULT_OK) {
            if (data != null) {
                phoneText.setText(data.getStringExtra("phoneNumber"));
            }
        }  else if (requestCode == salaryRequestCode && resultCode == RESULT_OK) {
            if (data != null) {
                String resultJson = data.getStringExtra("salaryData");
                if (!TextUtils.isEmpty(resultJson)) {
                    try {
                        JSONObject resultObj = new JSONObject(resultJson);
                        // The text shows the salary label, and the tag holds the code later sent
                        // as exp_salary.
                        salaryText.setText(resultObj.optString("name"));
                        salaryText.setTag(resultObj.optString("code"));
                    } catch (JSONException ex) {
                        AppLog.logException(ex.getLocalizedMessage());
                    }
                }
            }
        }//工作地点
        else if (requestCode == addressRequestCode && resultCode == RESULT_OK) {
            try {
                String arrString = data.getStringExtra("selectData");
                if (!TextUtils.isEmpty(arrString)) {
                    // A selection replaces the whole area array, while an empty result string
                    // keeps the previous selection.
                    areasJson = new JSONArray(arrString);
                    workAddressText.setText(joinNames(areasJson, "+", "name"));
                }
            } catch (JSONException e) {
                AppLog.logException(e.getLocalizedMessage());
            }
        }//期望职位
        else if (requestCode == positionRequestCode && resultCode == RESULT_OK) {
            try {
                String arrString = data.getStringExtra("selectData");
                if (!TextUtils.isEmpty(arrString)) {
                    // Same handling as areas: the whole position array is replaced and its names
                    // are joined with "+".
                    jobsortsJson = new JSONArray(arrString);
                    positionText.setText(joinNames(jobsortsJson, "+", "name"));
                }
            } catch (JSONException e) {
                AppLog.logException(e.getLocalizedMessage());
            }
        } else {
            // A work experience result updates the work list; the photo result is handled by
            // the album handle through super.
            if (requestCode == workRequestCode && resultCode == RESULT_OK) {
                try {
                    String arrString = data.getStringExtra("workExperienceData");
                    if (!TextUtils.isEmpty(arrString)) {
                        JSONObject newWorkObj = new JSONObject(arrString);
                        String operation = newWorkObj.optString("operation");
                        // The "operation" field returned by the work editor decides how the list
                        // changes. Any other value, including a missing one, leaves the list as it
                        // is.
                        if (operation.equals("del")) {
                            // Deletion drops the entry whose work_id matches the returned one,
                            // through JsonUtils, then redraws the rows.
                            JSONArray temp = JsonUtils.removeObjectByField(workJson, "work_id", newWorkObj.optString("work_id"));
                            bindWorkList(temp);
                        }
                        else if (operation.equals("add")) {
                            // put appends to the existing workJson in place, or to a new array
                            // when no list was loaded, before the rows are rebuilt.
                            JSONArray temp = (workJson == null ? new JSONArray() : workJson).put(newWorkObj);
                            bindWorkList(temp);
                        } else if (operation.equals("edit")) {
                            // An edit swaps in the returned object for the entry with the same
                            // work_id.
                            JSONArray temp = JsonUtils.replaceByField(workJson, newWorkObj, "work_id");
                            bindWorkList(temp);
                        }
                    }
                } catch (JSONException e) {
                    AppLog.logException(e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * 获取简历信息
     */
    private void loadResume() {
        // The page shows 2311 while waiting, 2312 on success, and 2313 with a message on a false
        // success flag or on any parse failure, including a reply without "success", since
        // getBoolean throws there.
        showStateOnly(2311);
        NetWorkRequestUtils.sendRequest(this, "get_person", null, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String json) {
                try {
                    JSONObject resultObj = new JSONObject(json);
                    if (resultObj.getBoolean("success")) {
                        // The content state is set before binding, so a binding failure in
                        // bindResume can still replace it with 2313.
                        showStateOnly(2312);
                        bindResume(resultObj.optJSONObject("data"));
                    } else {
                        showState(2313, resultObj.optString("msg"));
                    }
                } catch (Exception ex) {
                    showState(2313, "对不起，没找到您要的信息！");
                    AppLog.logException(ex.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * 填充简历
     */
    private void bindResume(JSONObject jsonObject) {
        try {
            // getJSONObject and getJSONArray throw when a section is missing, which switches to
            // the not-found state. Sections bound before the failure keep their values.
            bindBasic(jsonObject.getJSONObject("basic"));
            bindExpect(jsonObject.getJSONObject("expect"));
            bindWorkList(jsonObject.getJSONArray("work"));
        } catch (JSONException e) {
            showState(2313, "对不起，没找到您要的信息！");
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    /**
     * 填充基本信息
     */
    private void bindBasic(JSONObject json) {
        // A null section changes nothing, so the fields keep any earlier values.
        if (json != null) {
            try {
                basicJson = json;
                photoUrl = json.optString("photo_url");

                // An empty url shows the default icon and the upload hint; a non-empty url hides
                // the hint and loads the image into the head view.
                if (!TextUtils.isEmpty(photoUrl)) {
                    uploadHintText.setVisibility(View.GONE);
                    ImageLoader.getInstance().load(this, photoUrl, headImage, R.mipmap.user_photo_icon);
                } else {
                    uploadHintText.setVisibility(View.VISIBLE);
                    headImage.setImageResource(R.mipmap.user_photo_icon);
                }

                nameEdit.setText(json.optString("user_name"));
                phoneText.setText(json.optString("mobile_phone"));
                sexText.setText(json.optString("sex_text"));
                sexText.setTag(json.optString("sex"));
                birthdayText.setText(json.optString("birthday"));
                eduText.setText(json.optString("degree_text"));
                eduText.setTag(json.optString("degree_id"));

            } catch (Exception ex) {
                AppLog.logException(ex.getLocalizedMessage());
            }
        }
    }

    /**
     * 填充期望信息
     */
    private void bindExpect(JSONObject json) {
        if (json != null) {
            try {
                expectJson = json;
                salaryText.setText(json.optString("exp_salary_text"));
                salaryText.setTag(json.optString("exp_salary"));
                areasJson = json.optJSONArray("areas");

                // A missing or empty array clears the text, so validateInput then asks for a
                // choice.
                if (areasJson != null && areasJson.length() > 0) {
                    workAddressText.setText(joinNames(areasJson, "+", "name"));
                } else {
                    workAddressText.setText("");
                }

                jobsortsJson = json.optJSONArray("jobsorts");

                if (jobsortsJson != null && jobsortsJson.length() > 0) {
                    positionText.setText(joinNames(jobsortsJson, "+", "name"));
                } else {
                    positionText.setText("");
                }
            } catch (Exception ex) {
                AppLog.logException(ex.getLocalizedMessage());
            }
        }
    }

    /**
     * 填充工作经验
     */
    private void bindWorkList(JSONArray jsonArray) {
        try {
            workJson = jsonArray;
            // workJson is assigned first in either case, so later add, edit and delete results
            // work on this array. A null or empty array hides the rows and divider and shows the
            // no-experience prompt.
            if (jsonArray != null && jsonArray.length() > 0) {
                workDivider.setVisibility(View.VISIBLE);
                noWorkText.setVisibility(View.GONE);
                workContainer.setVisibility(View.VISIBLE);
                // Old rows are removed first, because every change redraws the whole list.
                workContainer.removeAllViews();

                for (int i = 0; i < jsonArray.length(); i++) {
                    // The item is captured by this row's click listener, which reopens the work
                    // editor with the item's JSON under workRequestCode.
                    final JSONObject item = jsonArray.optJSONObject(i);

                    View workView = LayoutInflater.from(this).inflate(R.layout.item_edit_resume_work, null);
                    TextView dateText = (TextView) workView.findViewById(R.id.tv_date);
                    TextView nameText = (TextView) workView.findViewById(R.id.tv_name);
                    TextView contentText = (TextView) workView.findViewById(R.id.tv_content);

                    String startTime = item.optString("start_time");
                    String endTime = item.optString("end_time");
                    String position = item.optString("station");
                    // getString throws when company_name is missing. The catch below then logs it,
                    // keeps the rows already added and skips the rest.
                    String companyName = item.getString("company_name");

                    String temps = AppUtils.formatDate(endTime);
                    // endTime is reused for the whole range text. If the formatted end time is
                    // blank, the row reads "<start> ~ 至今".
                    endTime = AppUtils.formatDate(startTime) + " ~ " + (TextUtils.isEmpty(temps) ? "至今" : temps);
                    dateText.setText(endTime);

                    // The row title is the station followed by "/" and the company name.
                    nameText.setText(position + "/" + companyName);
                    contentText.setVisibility(View.GONE);
                    workView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.startForResult(ResumeEditActivity.this, ResumeWorkExperienceActivity.class, "workExperienceData", item.toString(), workRequestCode);
                        }
                    });
                    workContainer.addView(workView);
                }
            } else {
                workContainer.setVisibility(View.GONE);
                workDivider.setVisibility(View.GONE);
                noWorkText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    /**
     * 将json数组中的元素值通过分隔符拼接起来
     */
    private String joinNames(JSONArray jsonArray, String separator, String index) {
        String jobsortName = "";
        try {
            // Example: [{"name":"A"},{"name":"B"}] with separator "+" gives "A+B", because the
            // separator follows every name except the last. An empty array returns "". A missing
            // key stops the loop and returns the names joined so far.
            if (!TextUtils.isEmpty(jsonArray.toString()) && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String name = jsonArray.getJSONObject(i).getString(index);
                    if (i == jsonArray.length() - 1) {
                        jobsortName += name;
                    } else {
                        jobsortName += name + separator;
                    }
                }
            }
        } catch (JSONException e) {
            AppLog.logException(e.getLocalizedMessage());
        }
        return jobsortName;
    }

    /**
     * 保存简历
     */
    private void submit() {
        // Saving proceeds only when validateInput passes; unlike PerfectInformationActivity, no
        // result code is set before the page closes.
        if (validateInput()) {
            showLoadingDialog("保存中...");
            NetWorkRequestUtils.sendRequest(this, "save_person_json", buildSaveParams(), new NetWorkRequestUtils.ResultCallback() {
                @Override
                public void onResult(String json) {
                    try {
                        JSONObject resultObj = new JSONObject(json);
                        // A reply without "success" throws here and is only logged with no toast,
                        // while finally still closes the dialog.
                        if (resultObj.getBoolean("success")) {
                            ToastUtils.showShortToast("保存成功");
                            finish();
                        } else {
                            ToastUtils.showShortToast(resultObj.optString("msg"));
                        }

                    } catch (Exception ex) {
                        AppLog.logException(ex.getLocalizedMessage());
                    } finally {
                        dismissLoadingDialog();
                    }
                }
            });
        }
    }

    /**
     * 构造提交到服务器的参数HashMap
     */
    private HashMap<String, String> buildSaveParams() {
        HashMap<String, String> param = null;
        try {
            // All three sections travel as one JSON string under the single parameter "json".
            JSONObject stringJsonObject = new JSONObject();//最外层json
            // Edited values overwrite keys in the loaded basic object, so other keys it received
            // from get_person are sent back unchanged.
            if (basicJson == null) {
                basicJson = new JSONObject();
            }
            basicJson.put("photo_url", photoUrl);
            basicJson.put("user_name", nameEdit.getText().toString());
            // Sex, degree and salary send the codes held in the view tags, read through
            // AppUtils.getTagString, not the displayed labels.
            basicJson.put("sex", AppUtils.getTagString(sexText));
            basicJson.put("birthday", birthdayText.getText().toString());
            basicJson.put("mobile_phone", phoneText.getText().toString());
            basicJson.put("degree_id", AppUtils.getTagString(eduText));
            if (expectJson == null) {
                expectJson = new JSONObject();
            }
            expectJson.put("exp_salary", AppUtils.getTagString(salaryText));
            expectJson.put("areas", areasJson);
            expectJson.put("jobsorts", jobsortsJson);
            // An empty work array is sent when none was loaded or added.
            if (workJson == null) {
                workJson = new JSONArray();
            }

            stringJsonObject.put("basic", basicJson);
            stringJsonObject.put("expect", expectJson);
            stringJsonObject.put("work", workJson);

            param = new HashMap<>();
            param.put("json", stringJsonObject.toString());
        } catch (Exception ex) {
            AppLog.logException(ex.getLocalizedMessage());
        }
        // On any exception the error is logged and null is returned instead of a map.
        return param;
    }

    /**
     * 校验简历
     */
    private boolean validateInput() {
        // Checks run in order and report only the first problem; for example, an empty phone is
        // reported before a missing salary. Position, salary and address are judged by their
        // displayed text, not by the stored arrays or tags.
        boolean b = false;
        String name = nameEdit.getText().toString().trim();
        String sex = sexText.getText().toString();
        String birth = birthdayText.getText().toString();
        String edu = eduText.getText().toString();
        String position = positionText.getText().toString();
        String salary = salaryText.getText().toString();
        String address = workAddressText.getText().toString();

        if (TextUtils.isEmpty(name)) {
            showMessageDialog("请输入你的姓名");
        } else if (name.length() < 2 || name.length() > 6) {
            showMessageDialog("姓名为2-6个中文");
        } else if (TextUtils.isEmpty(phoneText.getText().toString())) {
            showMessageDialog("请输入你的手机号码");
        } else if (TextUtils.isEmpty(sex)) {
            showMessageDialog("请选择你的性别");
        } else if (TextUtils.isEmpty(birth)) {
            showMessageDialog("请选择你的出生年月日");
        } else if (TextUtils.isEmpty(edu)) {
            showMessageDialog("请选择你的学历");
        } else if (TextUtils.isEmpty(position)) {
            showMessageDialog("请选择期望的职位");
        } else if (TextUtils.isEmpty(salary)) {
            showMessageDialog("请选择期望薪资");
        } else if (TextUtils.isEmpty(address)) {
            showMessageDialog("请选择期望工作地点");
        } else {
            b = true;
        }
        return b;
    }

    /**
     * 跳转至工作地点/期望职位选择界面
     */
    private void openMultiSelect(int requestCode) {
        HashMap<String, String> param = new HashMap<>();

        String title = "", api = "";
        JSONArray items = null;

        // Only the area and position codes open the picker; any other code returns without
        // starting anything.
        if (requestCode == addressRequestCode) {
            title = "工作地点";
            api = "get_expect_area";
            items = areasJson;
        } else if (requestCode == positionRequestCode) {
            title = "期望职位";
            api = "get_jobsorts";
            items = jobsortsJson;
        } else {
            return;
        }
        param.put("titleName", title);
        param.put("apiName", api);
        // code is always sent empty, and selectData carries the current selection as a JSON
        // string, or "" when nothing is stored yet.
        param.put("code", "");
        param.put("selectData", items == null ? "" : items.toString());

        // The chosen items come back to onActivityResult under the same request code, in the extra
        // "selectData".
        AppUtils.startForResultWithParams(this, CommonCodeMultipleSelectActivity.class, param, requestCode);
    }
}
