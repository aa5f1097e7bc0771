/*
 * Consent dialog for the service agreement and privacy policy. onCreate inflates it, turns off
 * closing by back key and by outside touch, and makes two bracketed titles in the text into
 * colored clickable spans that open PrivacyContentActivity. The agree and refuse buttons report
 * the choice to the PrivacyListener and leave dismissal to it.
 */
package com.lorrera.bluecollar.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.PrivacyContentActivity;
import com.lorrera.bluecollar.utils.ClickableColorSpan;

public class PrivacyDialog extends BaseDialog implements View.OnClickListener{

    private PrivacyListener listener;
    private Context context;

    public PrivacyDialog(@NonNull Context context) {
        super(context, R.style.basic_Alert_Dialog);
        this.context = context;
    }

    /**
     * Left empty so the back key cannot close the dialog, together with setCancelable(false) in
     * onCreate.
     */
    @Override
    public void onBackPressed() {
    }

    private void setupPrivacyText() {
        TextView tvPrivacyTips = findViewById(R.id.tv_privacyTips);
        String fullText = this.getContext().getString(R.string.privacy_dialog_content);
        SpannableString spannableString = new SpannableString(fullText);
        ClickableColorSpan userAgreement = new ClickableColorSpan(ContextCompat.getColor(this.getContext(),R.color.base_color));
        userAgreement.setListener(() -> {
            // The privacy_type extra is service here and privacy for the second span; both spans
            // open the same activity.
            Intent intent = new Intent(context,PrivacyContentActivity.class);
            intent.putExtra("privacy_type","service");
            context.startActivity(intent);
        });
        // Each bracketed title is six characters long, so the span covers index1 to index1+6. The
        // string resource must contain the exact title, since indexOf would otherwise return -1
        // and give an invalid range.
        int index1 = fullText.indexOf("《服务协议》");
        spannableString.setSpan(userAgreement,index1,index1+6,SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableColorSpan privacyPolicy = new ClickableColorSpan(ContextCompat.getColor(this.getContext(),R.color.base_color));
        privacyPolicy.setListener(() -> {
            Intent intent = new Intent(context,PrivacyContentActivity.class);
            intent.putExtra("privacy_type","privacy");
            context.startActivity(intent);
        });
        int index2 = fullText.indexOf("《隐私政策》");
        spannableString.setSpan(privacyPolicy,index2,index2+6,SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        tvPrivacyTips.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps on to the clickable spans.
        tvPrivacyTips.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.tv_refuse).setOnClickListener(this);
        findViewById(R.id.tv_agree).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_agree){
            if(listener != null){
                listener.onPrivacyChoice(true);
            }
        }else{
            if(listener != null){
                listener.onPrivacyChoice(false);
            }
        }
    }
    public interface PrivacyListener{
        void onPrivacyChoice(boolean agree);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        setWindowDim(0.7f);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setupPrivacyText();

    }

    public void setListener(PrivacyListener listener) {
        this.listener = listener;
    }
}
