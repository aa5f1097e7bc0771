/*
 * Hosts the resume screen by adding a ResumeFragment, created with this activity's simple class
 * name, into the lv_fragment_container view.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorrera.bluecollar.R;

/**
 * 简历页面的容器 Activity（内容在 ResumeFragment 中）
 */
public class ResumeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume);
        setStatusBarStyle(R.color.base_color, false);
        //模板fragment的设置
        FragmentManager fm = getSupportFragmentManager();
        // Adds only on first creation; after recreation the fragment manager restores the fragment
        // already added, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(R.id.lv_fragment_container,
                    ResumeFragment.newInstance(ResumeActivity.class.getSimpleName()));
            fragmentTransaction.commit();
        }
    }
}
