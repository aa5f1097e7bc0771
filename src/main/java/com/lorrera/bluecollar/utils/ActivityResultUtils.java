/*
 * Asks the server for the latest app version through the check_version request and, when a newer
 * build is offered, opens an update dialog through UpdateDownloader. checkVersion tells the
 * BooleanCallback whether the reply parsed and reported success. It then hands the data object to
 * showUpdateIfNeeded, which compares version codes and chooses between forced and optional update
 * text.
 */
package com.lorrera.bluecollar.utils;

import android.app.Activity;

import com.lorrera.bluecollar.entity.BooleanCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityResultUtils {

    /**
     * Returns true only when the current version code is below vercode. A missing key or a
     * non-numeric code is logged and gives false with no dialog. Example: current 10, vercode 12
     * and forcever 11 give a forced update with forceinfo; forcever 9, or an empty one read as 0,
     * gives an optional update with info.
     */
    private static boolean showUpdateIfNeeded(JSONObject data, Activity activity) {
        boolean needUpdate = false;
        if (data != null) {
            try {
                String downloadUrl = data.getString("downurl");
                int curVersion = AppUtils.getVersionCode();
                int updateVersion = Integer.valueOf(data.getString("vercode"));
                String strForceVer = data.getString("forcever");
                int forceVersion = Integer.valueOf(strForceVer.equals("") ? "0" : strForceVer);
                String forceUpdateInfo = data.getString("forceinfo");
                String updateInfo = data.getString("info");
                if (curVersion < updateVersion) {
                    // 是否强制更新
                    boolean forceUpdate = false;
                    if (curVersion < forceVersion) {
                        forceUpdate = true;
                    }
                    String info = forceUpdate ? forceUpdateInfo : updateInfo;
                    // forceUpdate is passed as openForResult, so a forced install is later started
                    // for a result.
                    new UpdateDownloader(activity, downloadUrl, forceUpdate, info);
                    needUpdate = true;
                }
            } catch (JSONException | NumberFormatException e) {
                AppLog.logException(e.getLocalizedMessage());
            }
        }
        return needUpdate;
    }

    public static void checkVersion(final Activity activity,final BooleanCallback callback) {
        NetWorkRequestUtils.sendRequest(activity, "check_version", null, new NetWorkRequestUtils.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject res = new JSONObject(result);
                    if (res.getBoolean("success")) {
                        // True means the request succeeded, not that an update was found, and it
                        // is reported before the update check runs.
                        callback.onResult(true);
                        JSONObject data = res.getJSONObject("data");
                        showUpdateIfNeeded(data,activity);
                    } else {
                        callback.onResult(false);
                    }
                } catch (JSONException e) {
                    callback.onResult(false);
                    AppLog.logException(e.getLocalizedMessage());
                }
            }
        });
    }
}
