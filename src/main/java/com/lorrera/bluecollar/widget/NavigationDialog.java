/*
 * Lets the user pick one of two map apps for driving directions to the destination string given at
 * construction. A tap on either option builds that app's route intent and starts it from the
 * activity; when the app's package is not installed, it shows a CommonHintDialog whose confirm
 * opens the store page. In each case this dialog is dismissed afterwards.
 */
package com.lorrera.bluecollar.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;

import java.net.URISyntaxException;

public class NavigationDialog extends BaseDialog implements View.OnClickListener{

    private String destination = "";
    /**
     * Intents are started from this activity and the hint dialogs are built on it.
     */
    private Activity activity;
    public NavigationDialog(Activity context, String destination) {
        super(context, R.style.basic_Alert_Dialog);
        this.destination = destination;
        this.activity = context;
    }

    private void navigateWithBaidu(){
        try {  
            if(AppUtils.isAppInstalled(activity,"com.baidu.BaiduMap")){
                // The destination is percent-encoded with Uri.encode so spaces or ampersands in it
                // cannot split the query; origin and region are left empty and mode is fixed to
                // driving. Intent.getIntent parses the intent: URI and may throw
                // URISyntaxException.
                Intent intent = Intent.getIntent("intent://map/direction?" +
                        "origin=&" +  
                        "destination=" + Uri.encode(destination) + "&" +  
                        "mode=driving&" +  
                        "region=#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");  
                activity.startActivity(intent);
            }else{
                CommonHintDialog commonHintDialog = new CommonHintDialog(activity, "检测到手机尚未安装百度地图,是否现在安装");
                commonHintDialog.setCallback(new CommonHintDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        openAppStore("com.baidu.BaiduMap");
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                commonHintDialog.show();
            }
        } catch (URISyntaxException e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    private void navigateWithGaode(){
        try {  
            if(AppUtils.isAppInstalled(activity,"com.autonavi.minimap")){
                // The route type t is fixed at 1 here, while SelectMapDialog derives it from a
                // travel mode.
                String baseAmapUrl = "androidamap://route?";  
                String sourceApplication = "sourceApplication=exampleapp";  
                String sName = "&sname=我的位置";  
                String dName = "&dname=+"+Uri.encode(destination); //目的地
                String dev = "&dev=0";
                String m = "&m=0";
                String t = "&t=1";
                String showType = "&showType=1";
                // The parts are joined in this order, and destination goes into the query encoded.
                String jsonString =  baseAmapUrl + sourceApplication + sName + dName + dev + m + t + showType;
                Uri uri = Uri.parse(jsonString);
                Intent intent = new Intent();  
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(uri);
                activity.startActivity(intent);
            }else{
                CommonHintDialog commonHintDialog = new CommonHintDialog(activity,"检测到手机尚未安装高德地图,是否现在安装");

                commonHintDialog.setCallback(new CommonHintDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        openAppStore("com.autonavi.minimap");
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                commonHintDialog.show();
            }

        } catch (Exception e) {
            // Catches any exception from parsing or starting the view intent, including a missing
            // handler, and only logs it.
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel:
                this.dismiss();
                break;
            // Each map option dismisses after its navigate call returns, whether a route was
            // launched, a hint shown or an error logged.
            case R.id.tv_baiDuNavigation:
                navigateWithBaidu();
                this.dismiss();
                break;
            case R.id.tv_gaoDeNavigation:
                navigateWithGaode();
                this.dismiss();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_map_navigation);
        initViews();
    }

    private void initViews(){
        // Dims behind at 0.7 at full width without changing gravity, so the window keeps the
        // position the theme gives it.
        setWindowDim(0.7f);
        findViewById(R.id.tv_baiDuNavigation).setOnClickListener(this);
        findViewById(R.id.tv_gaoDeNavigation).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    private void openAppStore(String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }
}
