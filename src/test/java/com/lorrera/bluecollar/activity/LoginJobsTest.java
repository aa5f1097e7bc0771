/*
 * Drives the sign-in, sign-out and legal pages through Robolectric-built activities, and checks
 * both what the screens show and what the server answers when asked with post. Each test starts as
 * a signed-out seeker, set up by the @Before method, then signs in either through the UI or with
 * loginAs. It acts on views with tap and type and follows the activity starts each step fires with
 * started and open. Work that finishes later is awaited with idleUntil on a condition, so each
 * assertion only runs once the views, toasts or preferences show the outcome it checks.
 */
package com.lorrera.bluecollar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.lorrera.bluecollar.AppTest;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.ImManager;
import com.lorrera.bluecollar.utils.PersonInfoHelper;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.widget.LoadingDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Getting into and out of an account: one-key fallback, SMS login, basic info, phone change, enterprise login, -3, logout, legal pages. */
public class LoginJobsTest extends AppTest {

    /**
     * Runs before every test. It clears the enterprise login type and the complete-info flag in
     * the stored preferences, so a value left by an earlier test does not decide which screen this
     * test lands on.
     */
    @Before
    public void notLoggedIn() {
        PreferenceUtils.setLoginType(false);
        PersonInfoHelper.resetCompleteFlag();
    }

    @Test
    public void oneKeyLoginNotAvailableOpensSmsLogin() {
        // The stored user name is what the SMS login page must prefill; the last assertion of this
        // test reads it back from the phone field.
        PreferenceUtils.setLoginUserName("13800138000");
        EnterpriseLoginActivity from = Robolectric.buildActivity(EnterpriseLoginActivity.class).setup().get();
        // Taps the login-type switch on the enterprise page. The loading dialog must be gone and
        // the page finishing, the path taken when one-key login cannot be offered, before the SMS
        // LoginActivity is looked for.
        tap(from.findViewById(R.id.tv_loginType));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && !loading.isShowing());
        assertTrue(from.isFinishing());
        // open turns the intent the enterprise page fired into a running LoginActivity, so its
        // fields can be read.
        LoginActivity page = open(started(from, LoginActivity.class));
        assertEquals("13800138000", text(page, R.id.et_phoneNumber));
    }

    @Test
    public void smsCodeLoginLandsOnMainScreenWithTokenStored() throws Exception {
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button getCode = page.findViewById(R.id.btn_getVerificationCode);
        type(page, R.id.et_phoneNumber, "13800138000");
        tap(getCode);
        // Both parts must hold: the server has recorded a code for the number, and the button is
        // disabled by the countdown.
        idleUntil(() -> server.lastCode("13800138000") != null && !getCode.isEnabled());
        String code = server.lastCode("13800138000");
        assertTrue(getCode.getText().toString().endsWith("秒后可重新获取"));
        // A second tap while the countdown runs. After idling, the server must still hold the
        // first code, so no new code was sent.
        tap(getCode);
        idleUntil(() -> false);
        assertEquals(code, server.lastCode("13800138000"));
        type(page, R.id.et_verificationCode, code);
        tap(page.findViewById(R.id.btn_login));
        // The login page finishes only once the login request has succeeded and the next screen
        // has been started.
        idleUntil(page::isFinishing);
        assertNotNull(started(page, MainActivity.class));
        // get_user succeeding proves the token the login stored is one the server accepts.
        assertTrue(new JSONObject(post("get_user", "")).getBoolean("success"));
        // The IM account id is the phone number with the p_ prefix, and the IM client must be
        // signed in with it.
        assertEquals("p_13800138000", PreferenceUtils.getNeteaseIMUserId());
        assertTrue(ImManager.getInstance().isLoggedIn());
        // not an enterprise session (EnterpriseLoginActivity sets loginType): a later -3 answer is handled
        assertFalse(PreferenceUtils.isLoginType());
    }

    @Test
    public void wrongNumberOrCodeIsRefused() {
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Ten digits, one short of a valid number. The format check refuses it with a toast, and
        // the button stays enabled because no countdown started.
        type(page, R.id.et_phoneNumber, "1380013800");
        tap(page.findViewById(R.id.btn_getVerificationCode));
        assertEquals("请输入正确的手机号", toast());
        assertTrue(page.findViewById(R.id.btn_getVerificationCode).isEnabled());
        // A valid number with a code that was never sent to it. The server refuses, the page stays
        // open and no token is stored.
        type(page, R.id.et_phoneNumber, "13800138001");
        type(page, R.id.et_verificationCode, "000000");
        tap(page.findViewById(R.id.btn_login));
        idleUntil(() -> "验证码错误".equals(toast()));
        assertEquals("验证码错误", toast());
        assertFalse(page.isFinishing());
        assertEquals("", PreferenceUtils.getLoginToken());
    }

    @Test
    public void missingBasicInfoIsCompletedAfterLogin() throws Exception {
        loginAs("13700137001");
        // Saves the job-expectation part and a basic part without user_name, so the profile is
        // complete except for the name.
        post("save_person", "part=expect&job_state_id=1&exp_salary=6000&exp_salary_text=6000-8000元"
                + "&jobsorts=[{\"code\":\"1003\",\"name\":\"电焊工\"}]&areas=[{\"code\":\"310115\",\"name\":\"浦东新区\"}]");
        post("save_person", "part=basic&sex=1&birthday=1995&cur_area_id=310115&food_house=04");
        // A fresh main screen checks the profile and, with the name missing, starts
        // CompleteInfoActivity after idling.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> false);
        CompleteInfoActivity page = open(started(main, CompleteInfoActivity.class));
        TextView sex = page.findViewById(R.id.tv_completeInfoSex);
        // The sex field is filled from the server's answer, so waiting on it means the saved
        // profile has been loaded into the page.
        idleUntil(() -> sex.getText().length() > 0);
        // The food_house code 04 saved above is shown as this text.
        assertEquals("要求包吃包住", text(page, R.id.tv_completeInfoFoodRoomInfo));
        assertEquals("我要招聘", text(page, R.id.tv_titleBarRight));
        // Saving with the name still empty is refused by a toast before any request.
        tap(page.findViewById(R.id.btn_completeInfoSave));
        assertEquals("请填写姓名", toast());
        type(page, R.id.et_completeInfoName, "李明");
        tap(page.findViewById(R.id.btn_completeInfoSave));
        idleUntil(page::isFinishing);
        assertNotNull(started(page, MainActivity.class));
        // need_complete is read from the server: "0" after the save means the profile now counts
        // as complete.
        JSONObject other = new JSONObject(post("get_person&part=other", "")).getJSONObject("data").getJSONObject("other");
        assertEquals("0", other.getString("need_complete"));
    }

    @Test
    public void phoneNumberIsChangedWithCode() throws Exception {
        loginAs("13700137002");
        // A name is saved before the change so that, after signing in with the new number, the
        // same account can be recognised by it.
        post("save_person", "part=basic&user_name=王芳");
        // The current number goes in as an extra, as the profile page passes it.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PhoneNumberEditActivity.class).putExtra("phoneNumber", "13700137002");
        PhoneNumberEditActivity page = open(start);
        type(page, R.id.et_phoneNumber, "13700137003");
        tap(page.findViewById(R.id.btn_getVerificationCode));
        idleUntil(() -> server.lastCode("13700137003") != null);
        String code = server.lastCode("13700137003");
        type(page, R.id.et_verificationCode, code.equals("000000") ? "111111" : "000000"); // a wrong code first: the sent one still holds
        tap(page.findViewById(R.id.btn_submit));
        idleUntil(() -> "验证码错误".equals(toast()));
        assertEquals("验证码错误", toast());
        type(page, R.id.et_verificationCode, code);
        tap(page.findViewById(R.id.btn_submit));
        idleUntil(page::isFinishing);
        // On success the page finishes with RESULT_OK and hands the new number back to its caller
        // in the phoneNumber extra.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("13700137003", shadowOf(page).getResultIntent().getStringExtra("phoneNumber"));
        // Signing in with the new number reaches the old account, shown by the name saved before
        // the change.
        loginAs("13700137003");
        assertEquals("王芳", new JSONObject(post("get_user", "")).getJSONObject("data").getString("user_name"));
    }

    @Test
    public void enterpriseLogsInWithAccountAndPassword() {
        EnterpriseLoginActivity page = Robolectric.buildActivity(EnterpriseLoginActivity.class).setup().get();
        type(page, R.id.et_enterpriseAccount, "lanling_hr");
        // A wrong password first: the toast must report the failure and no token may be stored.
        type(page, R.id.et_enterprisePassword, "wrong");
        tap(page.findViewById(R.id.btn_login));
        idleUntil(() -> toast() != null);
        assertEquals("账号或密码错误", toast());
        type(page, R.id.et_enterprisePassword, "hr123456");
        tap(page.findViewById(R.id.btn_login));
        // The token being set is the sign that the enterprise login went through;
        // EnterpriseScanActivity must then have been started.
        idleUntil(() -> !PreferenceUtils.getLoginToken().isEmpty());
        assertNotNull(started(page, EnterpriseScanActivity.class));
        assertEquals("登录成功", toast());
    }

    @Test
    public void invalidAccountSendsToLoginOnce() {
        // a job seeker's token that the server no longer knows
        PreferenceUtils.setLoginToken("expired");
        // With the stale token, requests from the main screen get the -3 answer.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two tabs are opened so that more than one request meets the -3 answer.
        tap(main.findViewById(R.id.tv_tabMine));
        tap(main.findViewById(R.id.tv_tabResume));
        idleUntil(() -> false);
        assertEquals("", PreferenceUtils.getLoginToken());
        assertEquals("账号失效或在别处登陆", toast());
        // The first LoginActivity start carries request code 2320. A second lookup finds no
        // further start, so both failing requests led to a single redirect.
        assertEquals(2320, started(main, LoginActivity.class).requestCode);
        assertNull(started(main, LoginActivity.class));
    }

    @Test
    public void logoutFromMeTab() throws Exception {
        // The token is kept so it can be tried again after logging out.
        String token = loginAs("13700137004");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.tv_tabMine));
        tap(main.findViewById(R.id.btn_exitLogin));
        // Logging out finishes the main screen, clears the stored token and starts LoginActivity.
        idleUntil(main::isFinishing);
        assertEquals("", PreferenceUtils.getLoginToken());
        assertNotNull(started(main, LoginActivity.class));
        // Putting the old token back shows the logout also ended the session on the server, which
        // answers -3.
        PreferenceUtils.setLoginToken(token);
        assertEquals(-3, new JSONObject(post("get_user", "")).getInt("code"));
    }

    @Test
    public void serviceAgreementAndPrivacyPolicyAreRead() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.tv_loginKMAgreement));
        assertLegalPage(open(started(login, PrivacyContentActivity.class)), "示例用户协议", "service_agreement.htm");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.tv_tabMine));
        tap(main.findViewById(R.id.tv_privacyPolicy));
        // The privacy policy is reached from the me tab instead of the login page, and must open
        // the same PrivacyContentActivity with another asset.
        assertLegalPage(open(started(main, PrivacyContentActivity.class)), "隐私政策", "privacy_policy.html");
    }

    private static void assertLegalPage(PrivacyContentActivity page, String title, String asset) throws Exception {
        assertEquals(title, text(page, R.id.tv_titleBarName));
        assertEquals("file:///android_asset/" + asset, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(new String(page.getAssets().open(asset).readAllBytes(), "UTF-8").contains(title.replace("示例", "")));
    }
}
