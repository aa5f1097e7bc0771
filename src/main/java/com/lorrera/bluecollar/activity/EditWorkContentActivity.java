/*
 * Edits the work-experience text. The "workExperienceContent" intent extra prefills the field, a
 * counter shows 500 minus the current length after each change, and the confirm button returns the
 * text under the same key with RESULT_OK.
 */
package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrera.bluecollar.R;

/**
 * 编辑工作经验内容
 */
public class EditWorkContentActivity extends BaseActivity implements TextWatcher {
    private EditText contentEdit;
    private TextView lengthText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_work_content);
        initViews();
        // Runs after initViews has attached the watcher, so setting the restored text also updates
        // the counter.
        restoreContent();
    }

    private void restoreContent() {
        String content = getIntent().getStringExtra("workExperienceContent");
        // 恢复之前的正文
        if (!TextUtils.isEmpty(content)) {
            contentEdit.setText(content);
            // Puts the cursor after the restored text.
            contentEdit.setSelection(content.length());
        }
    }

    private void initViews() {
        initTitleBar();
        setTitleLineVisible(false);
        setRightTitle(true, "确定");
        contentEdit = (EditText) findView(R.id.et_editWorkContentText);
        lengthText = (TextView) findView(R.id.tv_editWorkContentLength);

        contentEdit.setHint("1.负责钻机的具体操作，完成生产任务；\n2.负责钻机设备运转与维护;");

        contentEdit.addTextChangedListener(this);
    }

    /********************************************** EditTextWatcher **********************************************/

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Recomputed from the whole text after each edit; for example, 120 characters display 380.
        int length = 500 - s.toString().length();
        lengthText.setText(String.valueOf(length));
    }

    /********************************************** EventListener **********************************************/

    @Override
    public void onBackClick() {
        // Finishes without calling setResult, so the caller receives the default RESULT_CANCELED
        // and no text.
        super.onBackClick();
        finish();
    }

    @Override
    public void onRightClick() {
        super.onRightClick();

        Intent intent = new Intent();
        // The text goes back as typed, including when it is empty.
        intent.putExtra("workExperienceContent", contentEdit.getText().toString());
        setResult(RESULT_OK, intent);
        finish();

        finish();
    }

}
