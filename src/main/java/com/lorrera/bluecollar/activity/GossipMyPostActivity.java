/*
 * Hosts GossipFragment for the user's own gossip posts and passes it the whichPage extra in a
 * parameter map. When the caller is FindFragmentGossip, the map is emptied so the fragment gets no
 * parameters.
 */
package com.lorrera.bluecollar.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorrera.bluecollar.R;

import java.util.HashMap;

/**
 * 我的八卦
 */

public class GossipMyPostActivity extends BaseActivity {

    private HashMap<String, String> params = new HashMap<>();

    private String whichPage = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mypost_result);

        whichPage = getIntent().getStringExtra("whichPage");

        params.put("whichPage", whichPage);
        if ("FindFragmentGossip".equals(whichPage)) {
            params.clear();
        }

        // After recreation the fragment manager restores the existing fragment, so adding one here
        // would create a second copy.
        if (savedInstanceState != null) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        Fragment headFragment = GossipFragment.newInstance(params);

        fragmentTransaction.add(R.id.lv_fragment_container, headFragment);

        fragmentTransaction.commitAllowingStateLoss();

    }

}
