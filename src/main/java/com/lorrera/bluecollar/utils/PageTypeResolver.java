/*
 * Maps a page's simple class name, or the literal tag "fromNearbySearch", to an integer page-type
 * code. Null, empty or unrecognised names give 0.
 */
package com.lorrera.bluecollar.utils;

import android.text.TextUtils;

import com.lorrera.bluecollar.activity.AllPositionActivity;
import com.lorrera.bluecollar.activity.CashBackActivity;
import com.lorrera.bluecollar.activity.CompanyDetailActivity;
import com.lorrera.bluecollar.activity.HomePageFragment;
import com.lorrera.bluecollar.activity.JobDetailsFragment;
import com.lorrera.bluecollar.activity.MessageFragment;
import com.lorrera.bluecollar.activity.NewPositionActivity;
import com.lorrera.bluecollar.activity.PushMessageActivity;
import com.lorrera.bluecollar.activity.SearchPositionActivity;

public class PageTypeResolver {

    public static int getPageType(String activityName) {
        // Stays 0 when no branch matches, so callers cannot tell an empty name from an unknown
        // one.
        int pageType = 0;
        if (!TextUtils.isEmpty(activityName)) {
            // Comparison is exact against getSimpleName, so renaming one of these classes changes
            // its result to 0 for callers still passing the old name.
            if (activityName.equals(HomePageFragment.class.getSimpleName())) {//返回首页
                pageType = 1;
            } else if (activityName.equals(CashBackActivity.class.getSimpleName())) {//返回返现页面
                pageType = 2;
            } else if (activityName.equals(SearchPositionActivity.class.getSimpleName())) {//返回搜索页面
                pageType = 4;
            } else if (activityName.equals(PushMessageActivity.class.getSimpleName())) {//消息推送页面
                pageType = 5;
            } else if (activityName.equals(PushMessageActivity.class.getSimpleName())) {//返回通知
                pageType = 6;
            } else if (activityName.equals(NewPositionActivity.class.getSimpleName())) {//最新职位
                pageType = 7;
            } else if (activityName.equals(MessageFragment.class.getSimpleName())) { //消息主页
                pageType = 8;
            } else if (activityName.equals("fromNearbySearch")) {//附近搜索
                pageType = 10;
            } else if (activityName.equals(CompanyDetailActivity.class.getSimpleName())) {//企业详情
                pageType = 12;
            } else if (activityName.equals(JobDetailsFragment.class.getSimpleName())) {//"职位详情页"
                pageType = 14;
            } else if (activityName.equals(AllPositionActivity.class.getSimpleName())) {//"全部职位"
                pageType = 15;
            }
        }
        return pageType;
    }
}
