/*
 * Shows the company authentication exception screen, whose submit view opens a
 * CompanyExceptionDialog.
 */
package com.lorrera.bluecollar.recruit.view.activity;

import android.os.Bundle;
import android.view.View;

import com.lorrera.bluecollar.recruit.R;
import com.lorrera.bluecollar.recruit.view.base.BaseActivity;
import com.lorrera.bluecollar.recruit.widget.dialog.CompanyExceptionDialog;

/**
 * 企业认证异常页.
 */
public class CompanyAuthenticationExceptionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_company_authentication_exception);
        // initData runs after setContentView because it binds a view from that layout.
        initData();
    }

    @Override
    public void onViewClicked(View v, int id) {
        // Calls the base onClick before checking the id; any id other than the submit view does
        // nothing further.
        super.onClick(v);
        if (id == R.id.tv_companyExceptionSubmit) {
            new CompanyExceptionDialog(this).show();
        }
    }

    @Override
    public void initData() {
        bindView(R.id.tv_companyExceptionSubmit, true);
    }
}
