/*
 * Lets the user report a gossip post or one of its comments by picking one of six reason
 * checkboxes and typing a reason. The intent parameter "which" picks the request name and whether
 * comment_id is sent, and gossip_id is sent in both cases. The shared checkbox listener resets
 * every box's drawable, marks the tapped one and records its tag in selectedIndex, and that box's
 * label becomes the "title" field. Tapping submit first requires non-empty text, then a chosen
 * reason, before submitReport sends the request.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.utils.ToastUtils;
import com.lorrera.bluecollar.widget.CommonHintDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class GossipReportActivity extends BaseActivity {

    // 当前控件
    private int checkBoxIds[] = {R.id.checkBox01, R.id.checkBox02, R.id.checkBox03, R.id.checkBox04, R.id.checkBox05, R.id.checkBox06};
    /**
     * Has eight slots, but only the first six, matching checkBoxIds, are filled.
     */
    private CheckBox[] checkBoxes = new CheckBox[8];
    private EditText contentEdit;
    private String gossipId = "", commentId = "", reportUrl = "";
    private String which;

    // 数据
    private int selectedIndex = -1;
    private HashMap<String,String> params = new HashMap<>();

    private void initCheckBoxes() {
        // params is replaced by the intent's parameters here and later cleared and reused as the
        // request body in submitReport.
        params = AppUtils.getIntentParams(this);
        which = AppUtils.getStringParam(params,"which");
        gossipId = AppUtils.getStringParam(params,"gossip_id");
        commentId = AppUtils.getStringParam(params,"comment_id");
        // Only "comment" and "gossip" set reportUrl; any other value leaves it as "".
        if(which.equals("comment")){
            reportUrl = "gossip_comment_report";
        }else if (which.equals("gossip")){
            reportUrl = "gossip_report";
        }
        for (int i = 0; i < checkBoxIds.length; i++) {
            checkBoxes[i]= (CheckBox) findView(checkBoxIds[i]);
            // The index is stored as the tag so the shared listener can tell which reason was
            // tapped; the same index reads the label in submitReport.
            checkBoxes[i].setTag(i);
            checkBoxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Every box is unchecked and given the default drawable before the tapped one
                    // is styled.
                    for (int i = 0; i < checkBoxIds.length; i++) {
                        checkBoxes[i].setChecked(false);
                        checkBoxes[i].setButtonDrawable(R.mipmap.jubaomorenyuan);
                    }
                    if (isChecked) {
                        buttonView.setButtonDrawable(R.mipmap.dianjixiaoguo);
                        // selectedIndex is set only on a check and is not reset to -1 on an
                        // uncheck, so an earlier choice still counts.
                        selectedIndex = (Integer) buttonView.getTag();
                    } else {
                        buttonView.setButtonDrawable(R.mipmap.jubaomorenyuan);
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.submit:
                // Empty text is rejected here, before checkAndSubmit, so the content toast comes
                // before any reason-type dialog.
                if("".equals(contentEdit.getText().toString())||contentEdit.getText().toString().length()<1){
                    ToastUtils.showShortToast("请输入1-200字的举报原因");
                    return ;
                }
                checkAndSubmit();
                break;
        }
    }

    private void initViews(){
        initTitleBar();

        setTitleText("匿名八卦举报");
        contentEdit = (EditText) findView(R.id.et_reportContent);

        findViewWithClick(R.id.submit, true);
    }

    private void submitReport(){
        showLoadingDialog("举报中....");
        params.clear();
        params.put("content", contentEdit.getText().toString());
        params.put("gossip_id", gossipId);
        if(which.equals("comment")){
            params.put("comment_id",commentId);
        }
        // checkAndSubmit only calls this method when selectedIndex is not -1, so the index points
        // at a filled checkbox.
        params.put("title", checkBoxes[selectedIndex].getText().toString());

        NetWorkRequestUtils.sendRequest(this,reportUrl,params,new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    // Success shows a result dialog; a server failure closes the loading dialog
                    // and toasts the server's "msg".
                    if(Boolean.valueOf(obj.optBoolean("success"))){
                        setLoadingDialogResult("举报成功", true,true);
                    }else{
                        dismissLoadingDialog();
                        ToastUtils.showShortToast(obj.optString("msg"));
                    }
                } catch (Exception e) {
                    // Any exception, including a response that is not valid JSON, ends with the
                    // failure result.
                    setLoadingDialogResult("举报失败", false,false);
                    e.printStackTrace();
                }
            }
        });
    }

    private void checkAndSubmit() {
        // -1 means no reason has been chosen yet, so a hint dialog is shown instead of sending.
        if (selectedIndex == -1) {
            new CommonHintDialog(GossipReportActivity.this, "请选择举报的类型", true).show();
        } else {
            submitReport();
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gossip_report);
        initViews();
        initCheckBoxes();
    }

}
