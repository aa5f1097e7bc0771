/*
 * Drives a one-tap login SDK through a single shared instance registered for the SDK's click,
 * view-created, auth and login events. login records the caller, target intent and optional
 * callback, shows a loading dialog and starts the SDK in employer mode. onAuth then opens the
 * pending intent for every code except 1000, and onLogin hands results to handleLoginResult, which
 * exchanges a token through LoginRequester. The stored context, intent and callback are shared by
 * these handlers, so login has to run before the SDK calls back. onAuth, onViewClick and onLogin
 * do nothing in job-seeker mode.
 */
package com.lorrera.bluecollar.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.basic.switchapp.SwitchAppHelper;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.EnterpriseLoginActivity;
import com.lorrera.bluecollar.activity.LoginActivity;
import com.lorrera.bluecollar.activity.PrivacyContentActivity;
import com.lorrera.bluecollar.activity.WelcomeActivity;
import com.lorrera.bluecollar.request.LoginRequester;
import com.lorrera.bluecollar.widget.LoadingDialog;
import com.lorrera.component.fastlogin.FastLoginManager;
import com.lorrera.component.fastlogin.FastLoginView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速登录 控制类
 */

public class LoginHelper implements FastLoginManager.OnLoginListener, FastLoginManager.OnAuthListener, FastLoginManager.OnViewClickInterceptor, FastLoginManager.OnViewCreatedListener {
    private final FastLoginManager loginSdk;
    private Intent pendingIntent;
    private LoadingDialog loadingDialog;
    private static LoginHelper instance;
    /**
     * Held as Object because the caller may be a Fragment or an Activity. onAuth checks which one
     * it is to choose who calls startActivityForResult.
     */
    private Object context;
    private LoginRequester.LoginCallback callback;


    /**
     * The four listeners are registered only here, and getInstance builds the instance once, so
     * they are registered a single time per process.
     */
    private LoginHelper() {
        loginSdk = FastLoginManager.getInstance();
        loginSdk.addClickInterceptor(this);
        loginSdk.addViewCreatedListener(this);
        loginSdk.addAuthListener(this);
        loginSdk.addLoginListener(this);


    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds the instance lazily on the first call, checking for null again inside the lock.
     */
    public static LoginHelper getInstance() {
        if (instance == null) {
            synchronized (LoginHelper.class) {
                if (instance == null) {
                    instance = new LoginHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 登录入口,可以通过传入requestCode来控制原页面的行为
     *
     * @param context     上下文
     * @param intent      快速登录完成后要启动的页面
     * @param requestCode 请求码 不为0时使用startActivityForResult启动返回的页面
     * @param finish      快速登录成功/失败后是否需要finish掉原页面
     * @param callback    外加的登录回调 可以传null
     */
    public void login(Object context, Intent intent, int requestCode, boolean finish, LoginRequester.LoginCallback callback) {
        this.context = context;
        this.pendingIntent = intent;
        this.callback = callback;
        Activity activity = AppUtils.getActivity(context);
        SwitchAppHelper.getInstance().setRunFlag(false);
        // The dialog is skipped for a closing or destroyed activity and for WelcomeActivity, which
        // is matched by simple class name.
        if (!activity.isDestroyed() && !activity.isFinishing() && !(TextUtils.equals(activity.getClass().getSimpleName(), WelcomeActivity.class.getSimpleName()))) {
            loadingDialog = new LoadingDialog(activity, "加载中");
            loadingDialog.show();
        }

        // finish and requestCode travel through the SDK and come back as arguments to onAuth,
        // onLogin and onViewClick.
        loginSdk.startLogin(activity, finish, requestCode);
        loginSdk.getLoginView().showEmployerMode(activity);
    }

    @Override
    public void onAuth(Activity activity, int code, String message, boolean finish, int requestCode) {
        if (loginSdk.isJobSeekerMode()) {
            return;
        }
        Log.d("slin", "1 code " + code + " result = " + message);

        // Any auth result in employer mode closes the loading dialog, including code 1000.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // Code 1000 leaves the page as it is. Every other code opens pendingIntent.
        if (1000 == code) {
            return;
        } else {
            if (activity == null) {
                return;
            }
            // requestCode 0 always uses startActivity. Otherwise the result goes to the Fragment
            // or the Activity that called login. For any other context type nothing is started,
            // but finish still applies.
            if (requestCode == 0) {
                activity.startActivity(pendingIntent);
            } else if (context instanceof Fragment) {
                ((Fragment) context).startActivityForResult(pendingIntent, requestCode);
            } else if (context instanceof Activity) {
                activity.startActivityForResult(pendingIntent, requestCode);
            }
            if (finish) {
                activity.finish();
            }
        }

        // After code 1031 the SDK is also released, once navigation has already happened.
        if (1031 == code) {
            resetSdk();
        }
    }

    private void handleLoginResult(Activity activity, int code, String result, boolean finish, int requestCode) {
        Log.d("slin", "2 code " + code + " result = " + result);
        // On 1000 the result is JSON whose "token" is sent to LoginRequester. When no callback was
        // given, a default one calls setAgreementChecked(false) and shows the failure message.
        if (code == 1000) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String token = jsonObject.optString("token");
                new LoginRequester(activity).login(token, callback != null ? callback : new LoginRequester.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        setAgreementChecked(false);
                    }

                    @Override
                    public void onFailure(String message) {
                        setAgreementChecked(false);
                        ToastUtils.showShortToast(message);
                    }
                });
            } catch (Exception e) {
                // A parse failure is only logged: no toast is shown, LoginRequester is not called,
                // and the callback is still cleared below.
                e.printStackTrace();
            }


        } else if (code == 1011) {
            resetSdk();
            if (finish) {
                activity.finish();
            }
        } else { // 其他异常情况
            setAgreementChecked(false);

            try {
                JSONObject js = new JSONObject(result);
                // optString gives an empty string when innerDesc is missing, and showShortToast
                // ignores empty text, so no toast appears in that case.
                String info = js.optString("innerDesc");
                ToastUtils.showShortToast(info);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Cleared so that a later login without its own callback falls back to the default one.
        callback = null;
    }

    public void resetSdk() {
        loginSdk.release();
    }

    public void setAgreementChecked(boolean checked) {
        loginSdk.setAgreementChecked(checked);
    }

    @Override
    public boolean onViewClick(Activity activity, View view, boolean finish, int requestCode) {
        if (loginSdk.isJobSeekerMode()) {
            return false;
        }
        // Every view click in employer mode returns true, including ids not listed here.
        int i = view.getId();
        if (i == R.id.tv_jobSeekerKMSwitchLogin) {// 手机验证码号码登录
            dismissLoading();
            // The phone-code login screen reuses the original requestCode, so the caller receives
            // its result as it would from the one-tap flow.
            activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
            resetSdk();
            if (finish) {
                activity.finish();
            }
        } else if (i == R.id.tv_switchKMAppLogin) {// 一键登录切换到企业APP
            // Switching apps keeps the current page open and releases the SDK. It does not look at
            // finish.
            AppUtils.startActivity(activity, EnterpriseLoginActivity.class);
            resetSdk();
        } else if (i == R.id.tv_loginKMAgreement) {// 用户协议
            Intent intent = new Intent(activity, PrivacyContentActivity.class);
            intent.putExtra("privacy_type", "service");
            activity.startActivity(intent);
        }

        return true;
    }

    @Override
    public void onViewCreated(Context context, FastLoginView verifyView, boolean jobSeekerMode) {
    }

    @Override
    public void onLogin(Activity activity, int code, String result, boolean finish, int requestCode) {
        if (loginSdk.isJobSeekerMode()) {
            return;
        }
        handleLoginResult(activity, code, result, finish, requestCode);
    }
}
