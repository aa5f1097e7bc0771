/*
 * Groups Android runtime permissions into arrays for camera, microphone, location, storage and
 * phone state, checks whether they are granted, and shows dialogs that send the user to system
 * settings. Grant checks read the application context from AppContext, while the dialogs need an
 * object that DeviceInfo.asActivity can turn into a BasicActivity. PermissionRequester calls
 * isPermissionGranted and arePermissionsGranted before and after a system prompt. It also passes a
 * dismiss listener to showPermissionDialog so that it can check the grants again once the user
 * leaves the settings dialog.
 */
package com.basic.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.basic.config.AppContext;
import com.basic.utils.system.DeviceInfo;
import com.basic.tools.basic.BasicActivity;
import com.basic.widget.itself.CommonDialog;
import com.lorrera.basic.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionHelper {

    public static String[] getCameraPermissions() {
        return new String[]{Manifest.permission.CAMERA};
    }

    public static String[] getCameraAndMicrophonePermissions() {
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    }

    public static boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) AppContext.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        // Defaults to false, so a missing LocationManager reads as GPS off.
        boolean isOpen = false;
        if (locationManager != null) {
            isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return isOpen;
    }

    public static String[] getLocationPermissions() {
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    public static String[] getMicrophonePermissions() {
        return new String[]{Manifest.permission.RECORD_AUDIO};
    }

    public static String[] getPhoneStatePermissions() {
        return new String[]{Manifest.permission.READ_PHONE_STATE};
    }

    public static String[] getStoragePermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /**
     * Never includes storage; for example getRequiredPermissions(false) yields fine location,
     * coarse location and READ_PHONE_STATE.
     */
    public static String[] getRequiredPermissions(boolean camera) {
        return getPermissionList(camera, false);
    }

    public static String[] getPermissionList(boolean camera, boolean storage) {
        // The order is fixed: camera and microphone, then location, then storage, then phone
        // state. getPermissionList(true, true) returns seven entries with READ_PHONE_STATE last,
        // and getPermissionList(false, false) returns three.
        List<String> permissions = new ArrayList<>();
        if (camera) {
            permissions.add(Manifest.permission.CAMERA);
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (storage) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        return permissions.toArray(new String[0]);
    }

    /**
     * 判断是否包含储存的权限(读写).
     */
    public static boolean containsStoragePermission(List<String> permissions) {
        // A null or empty list holds no storage permission, and either the read or the write
        // permission alone counts.
        if (permissions == null || permissions.size() == 0) {
            return false;
        }
        return permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * 判断某个权限是否有被授权.
     */
    public static boolean isPermissionGranted(@NonNull String permission) {
        // Below API 23 permissions are granted at install time, so there is nothing to check at
        // runtime.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        // Any result other than PERMISSION_DENIED counts as granted.
        return !(ContextCompat.checkSelfPermission(AppContext.getContext(), permission)
                == PackageManager.PERMISSION_DENIED);
    }

    /**
     * 判断多个权限是否有被授权.
     */
    public static boolean arePermissionsGranted(String... permissions) {
        // An empty request is treated as granted, which lets callers skip prompting.
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        // Stops at the first denied permission, so true needs every permission granted.
        for (String p : permissions) {
            if (!isPermissionGranted(p)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 显示定位服务的说明对话框,跳转到设置页面.
     */
    public static void showLocationSettingDialog(Object activity) {
        // Returns silently when the object cannot be resolved to a BasicActivity.
        BasicActivity curActivity = DeviceInfo.asActivity(activity);
        if (curActivity == null) {
            return;
        }
        CommonDialog dialog = new CommonDialog(curActivity);
        // The dialog cannot be dismissed by touching outside and has no close button, so the user
        // leaves it through its confirm or cancel action.
        dialog.setCancelableOnTouchOutside(false);
        dialog.setOkText("去设置");
        dialog.setCloseVisible(false);
        dialog.setMessage("开启位置服务,获取精准定位");
        dialog.setCancelListener(new CommonDialog.CancelListener() {
            @Override
            public void onConfirm() {
                // Opens the system location source settings; no result is awaited, and cancel does
                // nothing.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                curActivity.startActivity(intent);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    /**
     * 显示权限提醒的对话框.
     */
    public static CommonDialog showPermissionDialog(Object activity, String... permissions) {
        return showPermissionDialog(activity, null, permissions);
    }

    /**
     * 显示权限提醒的对话框.
     */
    public static CommonDialog showPermissionDialog(Object activity, CommonDialog.DismissListener listener,
                                                    String... permissions) {
        // Returns null without showing anything when there is no activity or no permission to
        // explain.
        if (activity == null || permissions == null || permissions.length == 0) {
            return null;
        }
        BasicActivity curActivity = DeviceInfo.asActivity(activity);
        if (curActivity == null) {
            return null;
        }
        // Stays empty when none of the permissions below match, and the dialog then shows no
        // message.
        String msg = "";
        final List<String> permissionList = Arrays.asList(permissions);
        // Only the first matching branch picks the message, in the order storage, camera,
        // microphone, location, calendar, phone state. For example, CAMERA plus
        // ACCESS_FINE_LOCATION shows the camera text.
        if (permissionList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                permissionList.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            msg = curActivity.getResources().getString(R.string.basic_request_storage_setting);
        } else if (permissionList.contains(Manifest.permission.CAMERA)) {
            msg = curActivity.getResources().getString(R.string.basic_request_camera_setting);
        } else if (permissionList.contains(Manifest.permission.RECORD_AUDIO)) {
            msg = curActivity.getResources().getString(R.string.basic_request_microphone_setting);
        } else if (permissionList.contains(Manifest.permission.ACCESS_FINE_LOCATION) ||
                permissionList.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            msg = curActivity.getResources().getString(R.string.basic_request_location_setting);
        } else if (permissionList.contains(Manifest.permission.READ_CALENDAR) ||
                permissionList.contains(Manifest.permission.WRITE_CALENDAR)) {
            msg = curActivity.getResources().getString(R.string.basic_request_calendar_permission_msg);
        } else if (permissionList.contains(Manifest.permission.READ_PHONE_STATE)) {
            msg = curActivity.getResources().getString(R.string.basic_request_phone_permission_msg);
        }
        CommonDialog dialog = new CommonDialog(curActivity);
        dialog.setOkText("去设置");
        dialog.setCancelableOnTouchOutside(false);
        dialog.setCloseVisible(false);
        dialog.setMessage(msg);
        dialog.setCancelListener(new CommonDialog.CancelListener() {
            @Override
            public void onConfirm() {
                // Opens this app's details page in system settings, where the user can grant the
                // permissions by hand.
                Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                localIntent.setData(Uri.fromParts("package", curActivity.getApplication().getPackageName(), null));
                // Started for a result with request code 60606, so the activity's onActivityResult
                // sees this code when the user returns.
                curActivity.startActivityForResult(localIntent, 60606);
            }

            @Override
            public void onCancel() {
                // Only requests that include a storage permission trigger the activity's
                // storage-denied handling on cancel.
                if (PermissionHelper.containsStoragePermission(permissionList)) {
                    curActivity.getTools().onStoragePermissionDenied();
                }
            }
        });
        // The listener, which may be null, runs when the dialog is dismissed; PermissionRequester
        // uses it to check the grants again.
        dialog.setDismissListener(listener);
        dialog.show();
        // Returned so that callers can keep or close the dialog.
        return dialog;
    }
}
