/*
 * Shows an agent company's description from the launching intent's "agentCompanyInfo" extra, with
 * the screen titled by the "agentCompanyName" extra; the back button just finishes the activity.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lorrera.bluecollar.R;

public class AgentCompanyActivity extends BaseActivity
{

	@Override
	public void onBackClick() {
		super.onBackClick();

		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_company);

		initTitleBar();

		setTitleText("代招公司");


		// 代招信息
		TextView tv_agentCompanyInfo = (TextView) findView(R.id.tv_agentCompanyInfo);
		tv_agentCompanyInfo.setText(getIntent().getStringExtra("agentCompanyInfo"));

		// Runs after the fixed title above, so that title is replaced by the intent's company
		// name.
		setTitleText(getIntent().getStringExtra("agentCompanyName"));
	}
}
