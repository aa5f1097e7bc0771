/*
 * Bridges a one-tap login flow from FastLoginManager with the app's own company login request.
 * login stores the pending account, password and SMS code, then starts the flow, and results come
 * back through onAuth and onLogin. A token result is posted as flash_token. Other results fall
 * back to the stored credentials, which either open LoginActivity or are posted from it. The
 * pending fields are shared by these calls and are cleared after each onLogin result and before a
 * mode switch from the fast-login page.
 */
package com.lorrera.bluecollar.recruit.utils.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.basic.switchapp.SwitchAppHelper;
import com.basic.util.ToastUtils;
import com.lorrera.bluecollar.recruit.utils.LoginTokenStore;
import com.lorrera.bluecollar.recruit.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.recruit.view.activity.LoginActivity;
import com.lorrera.bluecollar.recruit.view.activity.RegisterActivity;
import com.lorrera.component.R;
import com.lorrera.component.fastlogin.FastLoginManager;
import com.lorrera.component.fastlogin.FastLoginView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪验登录管理器.
 */
public class LoginManager implements FastLoginManager.OnViewClickInterceptor, FastLoginManager.OnViewCreatedListener, FastLoginManager.OnLoginListener, FastLoginManager.OnAuthListener {
    private static final String TAG = "LoginManager";
    /**
     * Created lazily in getInstance; the static helpers reach the manager through it.
     */
    private static LoginManager instance;

    private final FastLoginManager authHelper;

    /**
     * Pending credentials from the last login call, read by the fallback paths in onAuth and
     * handleLoginResult; an empty string means none.
     */
    private String pendingSmsCode = "";
    private String pendingAccount = "";
    private String pendingPassword = "";

    /**
     * Registers this one object for all four callback kinds on the shared FastLoginManager, which
     * happens once because construction goes through getInstance.
     */
    private LoginManager() {
        authHelper = FastLoginManager.getInstance();
        authHelper.addClickInterceptor(this);
        authHelper.addViewCreatedListener(this);
        authHelper.addAuthListener(this);
        authHelper.addLoginListener(this);
    }

    /**
     * Double-checked locking: the outer check skips the lock once the manager exists, and the
     * inner one stops two threads that both saw null from building two managers.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * The pending values are stored before startLogin so that callbacks raised by the flow find
     * them; a null activity returns before anything is stored.
     */
    public void login(Activity activity, boolean isJob, int loginCode, String account, String password, String smsCode) {
        if (activity == null) {
            return;
        }
        this.pendingSmsCode = smsCode;
        this.pendingAccount = account;
        this.pendingPassword = password;
        authHelper.startLogin(activity, isJob, loginCode);
    }

    /**
     * Any code other than 1000 falls back to credentials. Code 1031 also passes that check, so it
     * first falls back and then releases the flow through logout. Code 1000 does nothing here and
     * is left to onLogin.
     */
    @Override
    public void onAuth(Activity activity, int resultCode, String content, boolean isJob, int loginCode) {
        Log.d(TAG, "slin code " + resultCode + " result = " + content);
        if (1000 != resultCode) {
            loginWithCredentials(activity, isJob, pendingSmsCode, pendingAccount, pendingPassword, loginCode);
        }
        if (1031 == resultCode) {
            logout();
        }
    }

    public void logout() {
        authHelper.release();
    }

    public void setAgreementChecked(boolean checked) {
        authHelper.setAgreementChecked(checked);
    }

    /**
     * Outside jobseeker mode the click returns false with no action. In that mode every click
     * returns true, even one on a view with none of the four ids. The two switch ids clear the
     * pending credentials first so the LoginActivity they open does not reuse them.
     */
    @Override
    public boolean onViewClick(Activity activity, View clickedView, boolean isJob, int loginCode) {
        if (!authHelper.isJobSeekerMode()) {
            return false;
        }
        int viewId = clickedView.getId();
        if (viewId == R.id.tv_switchPhone) {
            clearPending();
            switchLoginMode(activity, 2, loginCode, isJob);
        } else if (viewId == R.id.tv_switchKMAppLogin) {
            // Passes a LoginCallback holding this manager and the activity to the app launcher,
            // with the flag set to false.
            SwitchAppHelper.getInstance().getAppLauncher().launchWithFlag(activity, false, new LoginCallback(this, activity));
        } else if (viewId == R.id.tv_switchLoginType) {
            clearPending();
            switchLoginMode(activity, 1, loginCode, isJob);
        } else if (viewId == R.id.tv_registerCompany) {
            openRegister(activity);
        }
        return true;
    }

    @Override
    public void onViewCreated(Context context, FastLoginView fastLoginView, boolean jobSeekerMode) {
        if (!authHelper.isJobSeekerMode()) {
            return;
        }
    }

    @Override
    public void onLogin(Activity activity, int resultCode, String content, boolean isJob, int loginCode) {
        handleLoginResult(activity, resultCode, content, isJob, loginCode);
    }

    /** 处理登录结果. */
    private void handleLoginResult(Activity activity, int resultCode, String content, boolean isJob, int loginCode) {
        Log.d(TAG, "slin code " + resultCode + " result = " + content);
        SwitchAppHelper.getInstance().setRunFlag(true);
        if (resultCode == 1000) {
            handleFlashToken(activity, isJob, content);
        } else if (resultCode == 1011) {
            // Code 1011 takes the same credential fallback as onAuth.
            loginWithCredentials(activity, isJob, pendingSmsCode, pendingAccount, pendingPassword, loginCode);
        } else {
            // For any other code, the agreement is unchecked and innerDesc is shown. If content is
            // not JSON, only the stack trace is printed and no toast appears.
            getInstance().setAgreementChecked(false);
            try {
                ToastUtils.showToast(new JSONObject(content).optString("innerDesc"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Pending credentials are cleared after every result, so a later fallback without a new
        // login call posts empty strings.
        pendingSmsCode = "";
        pendingAccount = "";
        pendingPassword = "";
    }

    /** 处理 flash_token 登录. */
    private static void handleFlashToken(Activity activity, boolean isJob, String content) {
        try {
            JSONObject json = new JSONObject(content);
            HashMap<String, String> params = new HashMap<>();
            // optString gives an empty string when the token key is absent, so the request is
            // still sent.
            params.put("flash_token", json.optString("token"));
            sendLogin(activity, params);
        } catch (JSONException e) {
            e.printStackTrace();
            // A token payload that fails to parse also unchecks the agreement.
            getInstance().setAgreementChecked(false);
        }
    }

    private void clearPending() {
        pendingSmsCode = "";
        pendingAccount = "";
        pendingPassword = "";
    }

    /**
     * Off the login page this opens it. On it, an empty password means a phone and SMS code login,
     * otherwise an account and password login.
     */
    private static void loginWithCredentials(Activity activity, boolean isJob, String smsCode, String account, String password, int loginCode) {
        if (!(activity instanceof LoginActivity)) {
            // Mode 1 opens the phone and SMS code tab, with loginCode as the request code.
            switchLoginMode(activity, 1, loginCode, isJob);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(password)) {
            params.put("mobile_phone", account);
            params.put("validate_code", smsCode);
        } else {
            params.put("user_id", account);
            params.put("password", password);
        }
        sendLogin(activity, params);
    }

    /** 企业登录, 成功后保存 token. */
    private static void sendLogin(Activity activity, HashMap<String, String> params) {
        NetWorkRequestUtils.sendRequest(activity, "company_login", params, response -> {
            try {
                JSONObject json = new JSONObject(response);
                // A response without success set to true shows the server msg; a body that is not
                // JSON only prints the stack trace.
                if (json.optBoolean("success")) {
                    LoginTokenStore.saveLastToken(json.optJSONObject("data").optString("token"));
                    ToastUtils.showToast("登录成功");
                    // Only a LoginActivity is finished, so a caller such as MainActivity stays
                    // open after a login started from it.
                    if (activity instanceof LoginActivity) {
                        activity.finish();
                    }
                } else {
                    ToastUtils.showToast(json.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /** mode is the LoginActivity tab: 1 phone and SMS code, 2 account and password. */
    private static void switchLoginMode(Activity activity, int mode, int loginCode, boolean isJob) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("loginType", mode);
        // loginCode becomes the request code, and logout then releases the fast-login flow once
        // the page has been started.
        activity.startActivityForResult(intent, loginCode);
        getInstance().logout();
    }

    private static void openRegister(Activity activity) {
        activity.startActivity(new Intent(activity, RegisterActivity.class));
        getInstance().logout();
    }
}
