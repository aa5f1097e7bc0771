/*
 * Collects device and app identifiers from the app-wide context, plus casting, process and
 * view-tag helpers. Failures are logged or printed and turned into the empty default value rather
 * than thrown. The channel name and device id are computed once and cached through SharedPrefs, so
 * later calls return the stored value.
 */
package com.basic.utils.system;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.basic.config.AppContext;
import com.basic.utils.log.LogUtils;
import com.basic.permission.PermissionHelper;
import com.basic.tools.basic.BasicActivity;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DeviceInfo {

    private static final String TAG = "";

    /**
     * casting for object
     *
     * @param Object
     * @return for a Fragment its BasicActivity, for an Activity the BasicActivity itself, other return null
     */
    public static BasicActivity asActivity(@NonNull Object Object) {
        // A fragment not attached to an activity yields null. An Activity, or a fragment's host,
        // that is not a BasicActivity makes the cast throw ClassCastException.
        if (Object instanceof Fragment) {
            return (BasicActivity) ((Fragment) Object).getActivity();
        } else if (Object instanceof Activity) {
            return (BasicActivity) Object;
        } else {
            return null;
        }
    }

    /**
     * The shared empty result for failed lookups, also used by SharedPrefs as the default for a
     * missing channel name.
     */
    public static String getDefaultValue() {
        return "";
    }

    /**
     * Any failure, including a missing package entry, is logged and becomes the default value.
     */
    public static String getVersionName() {
        Context context = AppContext.getContext();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            LogUtils.logExceptionWithTag(TAG, e);
        }

        return getDefaultValue();
    }

    public static String getChannelName() {

        // Starts from the cached preference and computes and stores a value only when that is
        // empty. If anything throws, the value reached so far is returned. An empty computed value
        // is stored too, so the next call tries again.
        String appChannelName = getDefaultValue();
        Context context;
        try {
            context = AppContext.getContext();
            appChannelName = SharedPrefs.getAppChannelName();
            if (TextUtils.isEmpty(appChannelName)) {
                appChannelName = com.mcxiaoke.packer.helper.a_2.a(context);
                SharedPrefs.setAppChannelName(appChannelName);

                Log.d(TAG, "jdoe getChannelName: appChannelName = " + appChannelName);
            }
        } catch (Exception e) {
            LogUtils.logExceptionWithTag(TAG, e);
        }


        return appChannelName;
    }

    /**
     * Example: serial "unknown" with an empty Android ID gives the seed "unknown", which is
     * rejected, so a random UUID with the current milliseconds appended is stored instead. Serial
     * "unknown" with Android ID "abc" gives "unknownabc", which is kept.
     */
    public static String getDeviceId() {
        String token = SharedPrefs.getDeviceToken();
        if (TextUtils.isEmpty(token)) {
            token = getDeviceSeed();
            if (TextUtils.isEmpty(token)
                    || TextUtils.equals(token.toLowerCase(), "null")
                    || TextUtils.equals(token.toLowerCase(), "unknown")) {
                token = UUID.randomUUID().toString() +
                        System.currentTimeMillis();
            }
            SharedPrefs.setDeviceToken(token);
        }

        return token;
    }

    /**
     * 获取IMEI
     *
     * @return the string
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        // Returns the default on Android Q and later, without phone-state permission, or when
        // there is no telephony service.
        String imei = getDefaultValue();
        // IMEI is not read on Android Q and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return imei;
        }

        if (!PermissionHelper.arePermissionsGranted(PermissionHelper.getPhoneStatePermissions())) {
            return imei;
        }

        TelephonyManager telephonyManager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return imei;
        }

        try {
            String imei1 = getDefaultValue();
            String imei2 = getDefaultValue();
            // Both SIM slots are read through getImei(int). When both are set, the
            // lexicographically smaller value is kept, e.g. "111" over "222", so the result does
            // not depend on slot order. A value only in slot 1 leaves the default. If reflection
            // fails, getDeviceId() is tried instead.
            Method method = telephonyManager.getClass().getMethod("getImei", Integer.TYPE);
            imei1 = (String) method.invoke(telephonyManager, 0);
            imei2 = (String) method.invoke(telephonyManager, 1);
            if (TextUtils.isEmpty(imei2)) {
                imei = imei1;
            } else {
                if (!TextUtils.isEmpty(imei1)) {
                    imei = imei1.compareTo(imei2) <= 0 ? imei1 : imei2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                imei =  telephonyManager.getDeviceId();
            } catch (Exception e2) {
                e.getLocalizedMessage();
            }
        }
        return imei;
    }


    public static String getMacAddress() {
        String strMacAddr = getDefaultValue();
        try {
            // Only the interface named wlan0, compared ignoring case, is used. With no such
            // interface, no hardware address, or an exception, the default is returned.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return getDefaultValue();
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(String.format("", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return strMacAddr;
    }

    /**
     * @return 设备序列号(SerialNumber)与 Android ID 拼接的字符串
     */
    private static String getDeviceSeed() {
        // Joins the two values with no separator; getDeviceId tests the joined result.
        String serial = getSerialNumber();
        String androidId = getAndroidId().trim();
        return serial + androidId;
    }

    /**
     * 获得设备的序列号(Serial Number), Android 9.0 及以上且有权限时通过 Build.getSerial() 获取
     *
     * @return 设备的序列号
     */
    @SuppressLint({"NewApi", "MissingPermission", "HardwareIds"})
    public static String getSerialNumber() {
        // Android P and later with permission use Build.getSerial(). Releases after N, including P
        // without permission, read Build.SERIAL. N and earlier read the ro.serialno system
        // property by reflection. Any exception is logged and the default is returned.
        String serialNumber = getDefaultValue();
        boolean hasPermission = PermissionHelper.arePermissionsGranted(PermissionHelper.getPhoneStatePermissions());
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && hasPermission) {
                serialNumber = Build.getSerial();
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                serialNumber = Build.SERIAL;
            } else {
                Class<?> cls = Class.forName("android.os.SystemProperties");
                Method get = cls.getMethod("get", String.class);
                serialNumber = (String) get.invoke(cls, "ro.serialno");
            }
        } catch (Exception exc) {
            LogUtils.logException(exc);
        }
        return serialNumber;
    }

    /**
     * is in the main process
     *
     * @param context may get main process
     * @return is in the main process
     */
    public static boolean isMainProcess(@NonNull Context context) {
        // True only when a running process has this pid and a name equal to the package name; a
        // differently named secondary process, or a missing ActivityManager, gives false.
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            String mainProcessName = context.getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && TextUtils.equals(mainProcessName, info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * get Android Id
     *
     * @return android_id
     */
    public static String getAndroidId() {
        return android.provider.Settings.System.getString(AppContext.getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * A non-null tag must be a String, because any other type makes the cast throw
     * ClassCastException; null or empty tags give an empty string.
     */
    public static String getViewTag(View view) {
        if (view != null) {
            if (view.getTag() != null
                    && !TextUtils.isEmpty((String) view.getTag())) {
                return (String) view.getTag();
            }
        }
        return "";
    }
}
