/*
 * Hosts one of four filter popups for the home screen, chosen by the "conditionType" intent extra
 * (1 region, 2 industry, 3 salary and welfare, 4 more filters). The industry and salary popups
 * hand their choice back to the caller through setResult. Current selections arrive as intent
 * extras: a missing or empty extra becomes "", and the welfare and salary values go into params
 * for the salary popup. A popup anchors to an invisible line view and opens from
 * onWindowFocusChanged on the first focus gain, with panelShown stopping repeats. onStop dismisses
 * a showing industry or salary popup and clears panelShown, so the panel opens again on the next
 * focus gain.
 */
package com.lorrera.bluecollar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.widget.AddressPopup;
import com.lorrera.bluecollar.widget.CallingFilterPopup;
import com.lorrera.bluecollar.widget.MoreConditionPopup;
import com.lorrera.bluecollar.widget.SalaryConditionPopup;

import java.util.HashMap;

/**
 * 首页的选择条件弹框
 **/

public class HomeConditionActivity extends BaseActivity {

    /**
     * -1 when the extra is missing; no switch case matches it, so no popup opens.
     */
    private int conditionType;
    /**
     * Uses the same keys that showWelfarePopup later reads back from the salary popup's result
     * map.
     */
    private HashMap<String, String> params = new HashMap<>();
    private String callingData;
    private TextView titleView2;
    private View anchorView;
    private SalaryConditionPopup moneyProtectionPopup;
    private CallingFilterPopup industryPopup;
    /**
     * Set on the first focus gain so later focus changes do not open a second popup.
     */
    private boolean panelShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_condition);
        initViews();
        readIntentExtras();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only popups held in fields can be dismissed here; the address and filter popups are not
        // stored.
        if (industryPopup!=null&&industryPopup.isShowing()){
            industryPopup.dismiss();
            // Nulling the field and clearing panelShown makes the panel be built anew when the
            // activity regains focus.
            industryPopup=null;
            panelShown=false;
        }
        if (moneyProtectionPopup!=null&&moneyProtectionPopup.isShowing()){
            moneyProtectionPopup.dismiss();
            moneyProtectionPopup=null;
            panelShown=false;
        }
    }

    private void readIntentExtras() {
        // Read in onCreate, which runs before any focus change, so the type is known before
        // showSelectedPanel runs.
        conditionType = getIntent().getIntExtra("conditionType", -1);
        String calling = getIntent().getStringExtra("selectedConditionCallingData");
        // Null or empty extras become "", so the popups always receive a non-null string.
        callingData = TextUtils.isEmpty(calling)?"":calling;
        String welfare = getIntent().getStringExtra("selectedConditionWelfareData");
        String welfareData = TextUtils.isEmpty(welfare)?"":welfare;
        String limit = getIntent().getStringExtra("selectedConditionSalaryMinData");
        String salaryMinData = TextUtils.isEmpty(limit)?"":limit;
        limit = getIntent().getStringExtra("selectedConditionSalaryMaxData");
        String salaryMaxData = TextUtils.isEmpty(limit)?"":limit;
        
        params.put("welfareSelectedData", welfareData);
        params.put("salaryMinSelectedData", salaryMinData);
        params.put("salaryMaxSelectedData", salaryMaxData);
    }

    private void initViews() {
        findViewWithClick(R.id.iv_conditionClose,true);
        titleView2 = (TextView) findView(R.id.tv_conditionTitle);
        // 弹框都以它为锚点显示
        anchorView = findView(R.id.view_conditionLine);
        // INVISIBLE rather than GONE keeps the view laid out in place, so showAsDropDown has a
        // real position to anchor to.
        anchorView.setVisibility(View.INVISIBLE);
    }

    private void showSelectedPanel() {
        switch (conditionType){
            case 1:
                titleView2.setText("地区");
                showAddressPopup();
                break;
            case 2:
                titleView2.setText("行业");
                showIndustryPopup();
                break;
            case 3:
                titleView2.setText("薪资福利");
                showWelfarePopup();
                break;
            case 4:
                titleView2.setText("筛选");
                showFilterPopup();
                break;
        }
    }

    private void showAddressPopup() {
        // The address popup gets null as its last argument, and nothing on this path calls
        // setResult.
        new AddressPopup(this, "all_address", "all_metro",null).showAsDropDown(anchorView);
    }

    private void showIndustryPopup() {
        industryPopup = new CallingFilterPopup(this, callingData, new CallingFilterPopup.CallingSelectListener() {
            @Override
            public void onSelect(String data) {
                Intent intent = new Intent();
                intent.putExtra("selectedConditionCallingData",data);
                setResult(RESULT_OK,intent);
                finish();
            }

            @Override
            public void onClear() {

            }
        });
        industryPopup.showAsDropDown(anchorView);
    }

    private void showWelfarePopup() {
        moneyProtectionPopup = new SalaryConditionPopup(this, params, new SalaryConditionPopup.SalaryConditionListener() {
            @Override
            public void onSubmit(HashMap<String, String> resultMap) {
                Intent intent = new Intent();
                // Each value goes back under the same extra key it was read from in
                // readIntentExtras, so the caller can pass the result straight back in next time.
                intent.putExtra("selectedConditionWelfareData",resultMap.get("welfareSelectedData"));
                intent.putExtra("selectedConditionSalaryMinData",resultMap.get("salaryMinSelectedData"));
                intent.putExtra("selectedConditionSalaryMaxData",resultMap.get("salaryMaxSelectedData"));
                setResult(RESULT_OK,intent);
                finish();
            }

            @Override
            public void onClear() {

            }
        });
        moneyProtectionPopup.showAsDropDown(anchorView);
    }

    private void showFilterPopup() {
        new MoreConditionPopup(this,null,null, new MoreConditionPopup.MoreConditionListener() {
            @Override
            public void onSubmit(HashMap<String, String> resultMap) {
            }

            @Override
            public void onClear() {

            }
        }).showAsDropDown(anchorView);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_conditionClose:
                finish();
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus&&!panelShown){
            panelShown=true;
            showSelectedPanel();
        }
    }

}
