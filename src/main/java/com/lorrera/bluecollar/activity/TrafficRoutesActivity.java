package com.lorrera.bluecollar.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lorrera.bluecollar.R;

public class TrafficRoutesActivity extends BaseActivity {

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_routes);
        initView();
    }

    private void initView() {
        initTitleBar();
        setTitleText("交通路线");
        TextView routesTV = findView(R.id.tv_trafficRoutes);
        String trafficRoutes = getIntent().getStringExtra("trafficRoutes");
        routesTV.setText(trafficRoutes);
    }
}
