/*
 * Runs the enterprise recruiting app under Robolectric against a BackendServer started once per
 * class on a free loopback port. The server's address reaches the app through the
 * bluecollar.api.host system property. Before each test the saved login is cleared and an
 * ANDROID_ID is stored, so every test starts signed out. Tests build activities directly, click
 * their views and wait for network answers with idleUntil, which alternates main-looper idles with
 * short sleeps. Whether a login succeeded is judged by the token in LoginTokenStore.
 */
package com.lorrera.bluecollar.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.lorrera.bluecollar.recruit.utils.LoginTokenStore;
import com.lorrera.bluecollar.recruit.utils.NetWorkRequestUtils;
import com.lorrera.bluecollar.recruit.view.activity.CompanyAuthenticationExceptionActivity;
import com.lorrera.bluecollar.recruit.view.activity.LoginActivity;
import com.lorrera.bluecollar.recruit.view.activity.MainActivity;
import com.lorrera.bluecollar.recruit.view.activity.RegisterActivity;
import com.lorrera.bluecollar.recruit.view.fragment.HomePageFragment;
import com.lorrera.bluecollar.recruit.view.fragment.MyCenterFragment;
import com.lorrera.bluecollar.recruit.view.fragment.PositionFragment;
import com.lorrera.bluecollar.recruit.view.fragment.ResumeFragment;
import com.lorrera.bluecollar.recruit.widget.dialog.CompanyExceptionDialog;
import com.lorrera.stub.server.BackendServer;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The enterprise program from its Application, against the backend replacement on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BlueCollarEnpApplication.class)
public class RecruitProgramTest {
    /**
     * Shared by every test in the class; it also reports the last SMS code it issued to each
     * phone.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() {
        // Port 0 lets the server pick a free port. The property is set before any test builds an
        // activity, so every request the app makes goes to this server.
        server = BackendServer.start(0);
        System.setProperty("bluecollar.api.host", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void forgetCachedLogin() {
        // Ends any session left by a previous test, so tests that expect no token do not depend on
        // test order.
        LoginTokenStore.clearSession();
        // a device answers the ANDROID_ID that DeviceInfo reads through Settings.System; Robolectric does not
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric");
    }

    /** Lets Volley deliver: idles the main looper until done, a few seconds at most. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of idle plus a 30 ms sleep, about 3 s in all. Responses arrive on
        // other threads, and the sleep gives them time to post back before the next idle.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        // A last idle runs even if done was already true or the rounds ran out; on a timeout, the
        // caller's assertions report the failure.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String token() {
        return LoginTokenStore.getToken();
    }

    @Test
    public void mainPageOpensOnItsTabsAndEachBottomTabSelectsItsPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTabHost tabHost = main.findViewById(android.R.id.tabhost);
        assertEquals(0, tabHost.getCurrentTab());
        // These four arrays are parallel: button, label, page class and expected tab index for
        // each bottom tab.
        int[] buttons = {R.id.rl_tabHome, R.id.rl_tabPosition, R.id.rl_tabResume, R.id.rl_tabMine};
        int[] labels = {R.id.tv_tabHome, R.id.tv_tabPosition, R.id.tv_tabResume, R.id.tv_tabMine};
        Class<?>[] pages = {HomePageFragment.class, PositionFragment.class, ResumeFragment.class, MyCenterFragment.class};
        // The Mine button selects tab 4, not 3, so a tab's index differs from its button's
        // position; fragments are found by that index as their tag.
        int[] tabs = {0, 1, 2, 4};
        for (int i = 0; i < 4; i++) {
            main.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tabs[i], tabHost.getCurrentTab());
            assertTrue(pages[i].isInstance(main.getSupportFragmentManager().findFragmentByTag(String.valueOf(tabs[i]))));
            for (int j = 0; j < 4; j++) {
                // Only the clicked tab's label may take color_4e74d9; every other label must show
                // color_666666.
                int colour = main.getColor(i == j ? R.color.color_4e74d9 : R.color.color_666666);
                assertEquals(colour, ((TextView) main.findViewById(labels[j])).getCurrentTextColor());
            }
        }

        // Opening with a job's extras starts on tab 2, the resume page, whose fragment receives
        // job_name among its arguments.
        Intent fromJob = new Intent().putExtra("job_id", "7").putExtra("job_name", "普工").putExtra("state_name", "待处理");
        MainActivity onResumes = Robolectric.buildActivity(MainActivity.class, fromJob).setup().get();
        assertEquals(2, ((FragmentTabHost) onResumes.findViewById(android.R.id.tabhost)).getCurrentTab());
        assertEquals(onResumes.getColor(R.color.color_4e74d9), ((TextView) onResumes.findViewById(R.id.tv_tabResume)).getCurrentTextColor());
        assertEquals("普工", onResumes.getSupportFragmentManager().findFragmentByTag("2").getArguments().getString("job_name"));
    }

    @Test
    public void secondBackPressWithinTwoSecondsMovesTaskBack() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The first press only shows the toast and keeps the task in front.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次退出"));
        ShadowToast.reset();
        // Waiting 2.1 s lets the two-second window lapse, so the next press counts as a first
        // press again: it toasts and does not move the task back.
        Thread.sleep(2100);
        main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次退出"));
        assertFalse(shadowOf(main).isTaskMovedToBack());
        // This press comes straight after the previous one, inside the window, so the task moves
        // to the back.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void fromStartLogInWithAccountAndPasswordLandsOnMainPage() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no token, the main page starts login for result on its own; the wait catches that
        // start.
        idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        EditText account = login.findViewById(R.id.et_enpPhoneNumberOrAccount);
        EditText password = login.findViewById(R.id.et_enpVerificationCodeOrPassword);
        // Switching to account mode changes the hints and the input type, and the password is
        // masked from the outset.
        login.findViewById(R.id.tv_enpLoginByAccount).performClick();
        assertEquals("请输入用户名", account.getHint().toString());
        assertEquals("请输入密码", password.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT, account.getInputType());
        assertSame(PasswordTransformationMethod.getInstance(), password.getTransformationMethod()); // masked from the start
        // Typing 40 characters shows the length limits: the account keeps 30 and the password
        // keeps 18.
        account.setText("a".repeat(40));
        password.setText("b".repeat(40));
        assertEquals(30, account.length());
        assertEquals(18, password.length());

        // Each click on the eye icon toggles the password between shown and masked.
        login.findViewById(R.id.iv_enpPasswordIcon).performClick();
        assertSame(HideReturnsTransformationMethod.getInstance(), password.getTransformationMethod());
        login.findViewById(R.id.iv_enpPasswordIcon).performClick();
        assertSame(PasswordTransformationMethod.getInstance(), password.getTransformationMethod());

        account.setText("lanling_hr");
        password.setText("hr123456");
        login.findViewById(R.id.tv_enpLogin).performClick();
        // The token appears once the login answer arrives; then login finishes while main stays
        // open.
        idleUntil(() -> !TextUtils.isEmpty(token()));
        assertFalse(TextUtils.isEmpty(token()));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void fromStartLoginOpensRegisterCompanyThenLogInWithPhoneAndSmsCode() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), opened.intent.getComponent().getClassName());
        // Main starts login with request code 872, the same code the expired-session path uses
        // below.
        assertEquals(872, opened.requestCode);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, opened.intent).setup().get();
        login.findViewById(R.id.ll_enpLoginRegister).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        String phone = "13912345678";
        ((EditText) register.findViewById(R.id.et_enpRegisterCompanyName)).setText("重庆测试机械有限公司");
        ((EditText) register.findViewById(R.id.tv_enpRegisterCalling)).setText("制造业");
        ((EditText) register.findViewById(R.id.et_enpRegisterContact)).setText("李经理");
        ((EditText) register.findViewById(R.id.et_enpRegisterPhoneNumber)).setText(phone);
        ((EditText) register.findViewById(R.id.et_enpRegisterAccount)).setText("cq_test_hr");
        ((EditText) register.findViewById(R.id.et_enpRegisterPassword)).setText("abc123456");
        register.findViewById(R.id.tv_enpRegisterGetCode).performClick();
        // The server records each code it sends per phone, and the test reads it there instead of
        // from an SMS.
        idleUntil(() -> server.lastCode(phone) != null);
        String firstCode = server.lastCode(phone);
        ((EditText) register.findViewById(R.id.et_enpRegisterMessageCode)).setText(firstCode);
        // Publishing with the first code creates the account and finishes the register screen.
        register.findViewById(R.id.tv_enpRegisterPublish).performClick();
        idleUntil(register::isFinishing);
        assertEquals("账号创建成功", ShadowToast.getTextOfLatestToast());

        EditText phoneInput = login.findViewById(R.id.et_enpPhoneNumberOrAccount);
        EditText codeInput = login.findViewById(R.id.et_enpVerificationCodeOrPassword);
        // The login screen is still in SMS mode, with phone and code hints and numeric input
        // types.
        assertEquals("请输入手机号", phoneInput.getHint().toString());
        assertEquals("请输入验证码", codeInput.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_PHONE, phoneInput.getInputType());
        assertEquals(InputType.TYPE_CLASS_NUMBER, codeInput.getInputType());
        // The phone field keeps 11 characters, so the two extra digits are cut and the text equals
        // phone.
        phoneInput.setText(phone + "99");
        assertEquals(phone, phoneInput.getText().toString());
        login.findViewById(R.id.tv_enpLoginGetCode).performClick();
        // lastCode still holds the registration code, so the wait is for a newer, different code.
        idleUntil(() -> server.lastCode(phone) != null && !server.lastCode(phone).equals(firstCode));
        // The code field keeps 6 characters, so the appended "99" is dropped and only the received
        // code remains.
        codeInput.setText(server.lastCode(phone) + "99");
        assertEquals(6, codeInput.length());
        login.findViewById(R.id.tv_enpLogin).performClick();
        idleUntil(() -> !TextUtils.isEmpty(token()));
        assertFalse(TextUtils.isEmpty(token()));
        assertTrue(login.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void emptyOrWrongFieldIsRefused() throws InterruptedException {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // With every field empty, the first check to refuse is the company name.
        register.findViewById(R.id.tv_enpRegisterPublish).performClick();
        assertEquals("请输入正确的企业名称", ShadowToast.getTextOfLatestToast());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Asking for a code with an empty phone field is refused with a toast.
        login.findViewById(R.id.tv_enpLoginGetCode).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.tv_enpLoginByAccount).performClick();
        ((EditText) login.findViewById(R.id.et_enpPhoneNumberOrAccount)).setText("lanling_hr");
        ((EditText) login.findViewById(R.id.et_enpVerificationCodeOrPassword)).setText("wrong_pass");
        login.findViewById(R.id.tv_enpLogin).performClick();
        // Waits until the latest toast is no longer the login label. Then the server's refusal is
        // the toast, no token is stored and the screen stays open.
        idleUntil(() -> !"登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(TextUtils.isEmpty(token()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void authenticationExceptionPageOpensItsDialog() {
        CompanyAuthenticationExceptionActivity page = Robolectric.buildActivity(CompanyAuthenticationExceptionActivity.class).setup().get();
        // Submitting on the exception page shows a CompanyExceptionDialog straight away.
        page.findViewById(R.id.tv_companyExceptionSubmit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CompanyExceptionDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void answerCodeMinus3LogsOutAndOpensLoginOnce() throws InterruptedException {
        // a login whose session the server has since ended
        LoginTokenStore.saveLastToken("expired-token");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The saved token keeps main from starting login on its own, so any login that follows
        // comes from the failed request.
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        // a call that needs a valid session, sent as the program's callers send theirs
        NetWorkRequestUtils.sendRequest(main, "apply_list", null, null);
        // Answering this request ends the session: the token is cleared and login is started with
        // code 872.
        idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        assertTrue(TextUtils.isEmpty(token()));
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(872, next.requestCode);
        // the logout request the handler sends is answered too; the job-seeker app's login helper, where an earlier
        // test class made it in this JVM, answers the shared one-key stand-in with its own page
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every further started activity; none may be a second LoginActivity, which shows
        // that the ended session opens login only once.
        for (ShadowActivity.IntentForResult again; (again = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(LoginActivity.class.getName(), again.intent.getComponent().getClassName());
        }
    }
}
