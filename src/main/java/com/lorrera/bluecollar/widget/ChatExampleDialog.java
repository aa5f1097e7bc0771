/*
 * Centered input dialog for adding a piece of example text. onCreate inflates the layout and wires
 * both buttons; the sure button checks the input and hands it to the listener set by setListener,
 * and cancel closes the dialog. Text passed to the second constructor is placed into the input
 * field when the views are set up.
 */
package com.lorrera.bluecollar.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.ToastUtils;

public class ChatExampleDialog extends BaseDialog implements View.OnClickListener{
    private ExampleWordListener listener;
    private EditText inputView;
    private String initialText = "";
    public ChatExampleDialog(Context context) {
        super(context, R.style.basic_Alert_Dialog);

    }
    public interface ExampleWordListener{
         void onSubmit(String text);
    }

    public void setListener(ExampleWordListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.tv_cancel:
                this.dismiss();
                break;
            case R.id.tv_sure:
                // Empty input gets a toast and returns early; the length check counts UTF-16
                // chars, so 60 characters pass and 61 are rejected.
                if(TextUtils.isEmpty(inputView.getText().toString())){
                    ToastUtils.showShortToast("添加内容不能为空");
                    return;
                }else if(inputView.getText().toString().length() > 60){
                    ToastUtils.showShortToast("最多只能输入60字");
                    return;
                }

                // This branch does not dismiss, so the dialog stays showing after onSubmit
                // returns; with a null listener a valid tap does nothing beyond the checks.
                if(listener != null){
                    listener.onSubmit(inputView.getText().toString());
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chat_add_example_word);
        initViews();
    }

    private void initViews(){
        setWindowDimAndGravity(0.7f, Gravity.CENTER);
        // Taps outside the window do not close it, which leaves the cancel button or the back key.
        setCanceledOnTouchOutside(false);
        inputView = findViewById(R.id.et_addExampleWord);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);
        inputView.setText(initialText);
    }

    public ChatExampleDialog(Context context,String exampleText){
        super(context,R.style.basic_Alert_Dialog);
        this.initialText = exampleText;
    }
}
