/*
 * Bottom-anchored dialog for choosing between two map apps for directions to a destination, with
 * the route type taken from the travelMode constructor argument. Each map option turns travelMode
 * into that app's own mode value, then starts the route intent from the activity, or, when the
 * package is missing, offers a CommonHintDialog that can open the store page; the dialog is
 * dismissed afterwards. Origin and region are fields placed into the request, and installation is
 * checked with AppUtils.isPackageInstalled without a context.
 */
package com.lorrera.bluecollar.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppLog;
import com.lorrera.bluecollar.utils.AppUtils;

/**
 * 选择使用地图
 */
public class SelectMapDialog extends BaseDialog implements View.OnClickListener{

    /**
     * Used to start the intents and to build the install hint dialogs.
     */
    private Activity activity;
    private String destination;
    /**
     * Empty strings, so the request carries origin= and region= with no value; nothing in this
     * class changes them.
     */
    private String origin = "";
    private String region = "";
    //导航方式 1表示公交导航，2表示骑行导航，3表示步行导航，4表示驾车导航
    private int travelMode = 1;
    public SelectMapDialog(Activity context, String destination,int travelMode) {
        super(context, R.style.basic_Alert_Dialog);
        this.activity = context;
        this.destination = destination;
        this.travelMode = travelMode;
    }

    private void navigateWithBaidu() {
        try {
            // Values outside 1 to 4 match no case and keep driving; e.g. travelMode 2 gives
            // riding.
            String baiduMode = "driving"; // Default to driving mode

        // Map input travelMode values to Baidu Maps modes
            switch (travelMode) {
                case 1:
                    baiduMode = "transit";  // transit/bus mode
                    break;
                case 2:
                    baiduMode = "riding";   // cycling mode
                    break;
                case 3:
                    baiduMode = "walking";  // walking mode
                    break;
                case 4:
                    baiduMode = "driving";  // car mode (default)
                    break;
            }

            if (AppUtils.isPackageInstalled("com.baidu.BaiduMap")) {
                // Only the destination is passed through Uri.encode; origin and region go in as
                // stored. A parse failure from Intent.getIntent or a missing handler ends in the
                // catch below.
                Intent intent = Intent.getIntent("intent://map/direction?" +
                    "origin=" + origin + "&" +
                    "destination=" + Uri.encode(destination) + "&" +
                    "mode=" + baiduMode + "&" +
                    "region=" + region +
                    "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                activity.startActivity(intent);
            } else {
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
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    private void navigateWithGaode(){
        try {
            // An out-of-range travelMode keeps 1. The numbering differs from travelMode, with
            // cycling as 3 and walking as 2, e.g. travelMode 3 sends t=2.
            String gaodeMode = "1"; // Default to bus mode

        // Map input travelMode values to Gaode Maps modes  
            switch (travelMode) {
                case 1:
                    gaodeMode = "1";    // bus mode
                    break;
                case 2:
                    gaodeMode = "3";    // cycling mode
                    break;
                case 3:
                    gaodeMode = "2";    // walking mode
                    break;
                case 4:
                    gaodeMode = "0";    // car mode
                    break;
            }

            if(AppUtils.isPackageInstalled("com.autonavi.minimap")){
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The t query parameter carries gaodeMode; the other parts and the encoded
                // destination stay fixed.
                intent.setData(Uri.parse("androidamap://route?sourceApplication=exampleapp" +
                        "&sname=我的位置" +
                        "&dname=+" + Uri.encode(destination) +
                        "&dev=0" +
                        "&m=0" +
                        "&t=" + gaodeMode +
                        "&showType=1"));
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
            AppLog.logException(e.getLocalizedMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel:
                this.dismiss();
                break;
            // Dismissed after the navigate call returns, whether it launched a route, showed the
            // install hint or logged an error.
            case R.id.tv_baiDuMap:
                navigateWithBaidu();
                this.dismiss();
                break;
            case R.id.tv_gaoDeMap:
                navigateWithGaode();
                this.dismiss();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_map);
        initViews();
    }

    private void initViews(){
        // Placed at the bottom at full display width with a 0.7 dim behind.
        setWindowDimAndGravity(0.7f, Gravity.BOTTOM);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_baiDuMap).setOnClickListener(this);
        findViewById(R.id.tv_gaoDeMap).setOnClickListener(this);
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
