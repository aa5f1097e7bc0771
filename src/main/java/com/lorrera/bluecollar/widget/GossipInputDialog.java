/*
 * Shows a bottom text box for writing a reply, tied to replyKey. Drafts live in the static
 * GossipFragment.dataMap. Each edit writes the current text under replyKey, and opening the dialog
 * again with the same key puts that text back. The send button is clickable only while the box
 * holds text. A click passes the text to the listener set through setOnSendListener; the dialog
 * neither dismisses itself nor clears the draft.
 */
package com.lorrera.bluecollar.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.GossipFragment;

public class GossipInputDialog extends BaseDialog implements View.OnClickListener, TextWatcher {

    private Activity activity;
        /**
         * Each change to this field's text is mirrored into the draft map.
         */
        private EditText inputEditText;
    private Button sendButton;
    /**
     * The key into GossipFragment.dataMap. When it is null or empty, drafts are neither stored nor
     * restored.
     */
    private String replyKey;

    public interface OnSendListener {
        void onSend(String content);
    }

    private String replyName;
    private OnSendListener listener;

    public GossipInputDialog(Activity context, String replayName,
                             String replayKey) {
        super(context, R.style.basic_Alert_Dialog);
        this.replyName = replayName;
        this.replyKey = replayKey;
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews so that findViewById can find the button and the
        // field.
        setContentView(R.layout.dialog_gossip_input_content);
        setWindowDim(0f);
        initViews();
    }

    private void restoreDraft() {
        // Places the window at the bottom and asks for the soft keyboard to show together with the
        // dialog.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        boolean hasReplyName = !TextUtils.isEmpty(replyName);
        boolean hasKey = !TextUtils.isEmpty(replyKey);

        // A missing entry and an empty one both become "", so the checks below treat them alike.
        String draft = TextUtils.isEmpty(GossipFragment.dataMap.get(replyKey))
                ? ""
                : GossipFragment.dataMap.get(replyKey);

        // With a key and a name, the draft is shown if there is one, otherwise the hint
        // "回复<name>:". With a key but no name, only a draft is shown. Without a key, nothing is
        // filled in.
        if (hasKey) {
            if (hasReplyName) {
                if (!TextUtils.isEmpty(draft)) {
                    inputEditText.setText(draft);
                } else {
                    inputEditText.setHint("回复" + replyName + ":");
                }
            } else {
                if (!TextUtils.isEmpty(draft)) {
                    inputEditText.setText(draft);
                }
            }
        }
    }

    private void initViews() {
        sendButton = findViewById(R.id.btn_send);
        inputEditText = findViewById(R.id.et_input);

        sendButton.setOnClickListener(this);
        // Starts unclickable; afterTextChanged makes it clickable once text exists.
        sendButton.setClickable(false);
        // The watcher is attached before restoreDraft, so setText on a restored draft fires
        // afterTextChanged and the send button is enabled at once.
        inputEditText.addTextChangedListener(this);

        restoreDraft();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!TextUtils.isEmpty(inputEditText.getText().toString())) {
            sendButton.setClickable(true);
            sendButton.setTextColor(ContextCompat.getColor(activity, R.color.color_ffffff));
            sendButton.setBackgroundResource(R.drawable.bagua_send_edittext_bg);
        } else {
            sendButton.setClickable(false);
            sendButton.setTextColor(ContextCompat.getColor(activity, R.color.color_2b3133));
            sendButton.setBackgroundResource(R.drawable.bagua_send_edittext_huise_bg);
        }
        if (!TextUtils.isEmpty(replyKey)) {
            // Every change is stored, including the empty string left after clearing the field.
            // restoreDraft then treats that as no draft and shows the hint.
            GossipFragment.dataMap.put(replyKey, s.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                if (listener != null) {
                    // Sends whatever text is present. Empty input is kept out only by the button
                    // being unclickable while the field is empty.
                    listener.onSend(inputEditText.getText().toString());
                }
                break;
        }
    }

    public void setOnSendListener(OnSendListener listener) {
        this.listener = listener;
    }
}
