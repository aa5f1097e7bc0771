/*
 * Confirmation dialog that shows one message and a single sure button; tapping the button notifies
 * the listener given to the constructor and then closes the dialog.
 */
package com.lorrera.bluecollar.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.bluecollar.R;

public class CallPhoneDialog extends BaseDialog implements View.OnClickListener{

    /**
     * Starts as an empty string so showMessage never sets null text when setMessage was not
     * called.
     */
    private String message = "";

    private TextView messageView;
    private CallPhoneListener listener;
    public CallPhoneDialog(Context context,CallPhoneListener listener) {
        super(context, R.style.basic_Alert_Dialog);
        this.listener = listener;
    }

    private void showMessage(){
        messageView.setText(message);

    }

    private void initViews(){
        TextView sureButton = findViewById(R.id.tv_dialogRemindCallPhoneSure);
        messageView = findViewById(R.id.tv_dialogRemindCallPhoneMsg);
        sureButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_dialogRemindCallPhoneSure){
            if(listener != null){
                listener.onConfirm();
            }
            // Dismissal runs even when the listener is null, so the button always closes the
            // dialog.
            dismiss();
        }
    }
    public interface CallPhoneListener{
        void onConfirm();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_remind_call_phone);
        initViews();
        showMessage();
    }

    /**
     * Null or empty input is ignored and the previous message is kept; returns this so calls can
     * be chained. Call it before the first show, because the text is copied into the view only
     * once, in onCreate.
     */
    public CallPhoneDialog setMessage(String message) {
        if(!TextUtils.isEmpty(message)){
            this.message = message;
        }
        return this;
    }
}
