package com.lorrera.bluecollar.recruit.view.base;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 企业端页面基类: 点击统一分发到 onViewClicked.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set while onViewClicked runs, so a subclass that calls super.onClick there is not
     * dispatched a second time.
     */
    private boolean dispatchingClick = false;

    @Override
    public void onClick(View v) {
        if (dispatchingClick) {
            return;
        }
        dispatchingClick = true;
        try {
            onViewClicked(v, v.getId());
        } finally {
            dispatchingClick = false;
        }
    }

    public abstract void onViewClicked(View v, int id);

    public abstract void initData();

    /**
     * Finds the view and, when bindClick is true, sends its clicks to onClick.
     */
    public View bindView(int id, boolean bindClick) {
        View view = findViewById(id);
        if (bindClick && view != null) {
            view.setOnClickListener(this);
        }
        return view;
    }
}
