/*
 * Signs in as seeded accounts, opens MainActivity on a tab and walks the pages reached from the
 * me, job fair and study tabs. It checks rendered text, started intents and dialogs, and, where an
 * action changes data, the server's own answer via post. The private helpers build on one another:
 * tab signs in and selects a tab, meTab fixes it to the me tab, nextStarted names the next started
 * activity or its data URI, fragment finds a hosted fragment by class, and serverRows counts a
 * list's first page. The collection, history, delivery, job-state and privacy tests use phone
 * numbers of their own, so their writes stay apart from the SEEKER account.
 */
package com.lorrera.bluecollar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrera.bluecollar.AppTest;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.activity.adapter.StudyKillAdapter;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.utils.WebJsInterface;
import com.lorrera.bluecollar.widget.CustomTextImageMix;
import com.lorrera.bluecollar.widget.date.WheelView;
import com.uuzuche.lib_zxing.activity.CaptureFragment;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The me tab and the pages it opens, from MainActivity against the backend replacement. */
public class MeJobsTest extends AppTest {
    /**
     * The seeded seeker account. The name, the invitation count and the lists the read-only tests
     * assert come from its seeded data.
     */
    private static final String SEEKER = "13800138000";

    /** Signs in, starts the main screen and selects a tab. */
    private static MainActivity tab(String phone, int tabId) throws Exception {
        // Signing in must come before open, so the main screen is built with the token already
        // stored.
        loginAs(phone);
        MainActivity main = open(MainActivity.class);
        click(main, tabId);
        return main;
    }

    private static MainActivity meTab(String phone) throws Exception {
        return tab(phone, R.id.tv_tabMine);
    }

    /**
     * Returns the class name of the next started activity, or its data URI when the intent names
     * no component, as a dial or browser intent does. It returns null when nothing was started.
     * Each call takes one intent off the shadow's queue, so calling it again looks at the start
     * after that one.
     */
    private static String nextStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getData().toString();
    }

    /**
     * Returns the first fragment of the given class in the fragment manager's list, or null when
     * none is attached.
     */
    private static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return f;
        return null;
    }

    /** Rows of a paged list the server holds for the signed-in user. */
    private static int serverRows(String api) throws Exception {
        // Asks for one page of 50 rows, so a list longer than 50 would be undercounted. The tests
        // only expect 0 here, after deleting.
        return new JSONObject(post(api, "page_pageno=1&page_pagesize=50")).getJSONArray("data").length();
    }

    @Test
    public void meTabShowsTheUserAndCounters() throws Exception {
        MainActivity main = meTab(SEEKER);
        assertEquals("张伟", text(main, R.id.tv_userName));
        // The seeded invitation count for SEEKER.
        assertEquals("2", text(main, R.id.tv_interviewInvitationCount));
        assertEquals("400-820-1688", text(main, R.id.tv_customerPhone));
        // With this set up, the share dialog's icon starts an activity whose description extra is
        // then checked.
        weChatInstalled();
        click(main, R.id.tv_shareApp);
        click(dialog(), R.id.iv_weChat);
        assertEquals("普工、司机、餐饮好工作，直招还返现", shadowOf(main).getNextStartedActivity().getStringExtra("_wxobject_description"));
    }

    @Test
    public void jobStateIsChangedAndKept() throws Exception {
        MainActivity main = meTab("13900001405");
        click(main, R.id.tv_jobState);
        Dialog picker = dialog();
        ((WheelView) picker.findViewById(R.id.wheelView1)).setCurrentItem(2);
        click(picker, R.id.btn_submit);
        assertEquals("保存成功", toast());
        // meTab signs in again and builds a new main screen, so this text comes from the server
        // and proves the change was kept.
        assertEquals("在职，考虑机会", text(meTab("13900001405"), R.id.tv_jobState));
    }

    @Test
    public void collectedJobsAndCompaniesAreListedAndRemoved() throws Exception {
        loginAs("13900001401");
        // Adds one favourite job and one favourite company through the API, so each list has
        // exactly one row to delete.
        post("do_job_favour", "job_flag=j101");
        post("fav_company", "company_id=c2");
        MyCollectionActivity page = open(meTab("13900001401"), R.id.tv_collectionPosition);
        Fragment jobs = fragment(page, MyCollectionPositionFragment.class);
        assertEquals("电子厂普工", ((CustomTextImageMix) jobs.getView().findViewById(R.id.ctim_positionName)).getText());
        // Deletes the job from the jobs fragment, then switches to the companies fragment and
        // deletes that row too.
        click(jobs.getView(), R.id.tv_delete);
        click(page, R.id.tv_collectionCompany);
        Fragment companies = fragment(page, MyCollectionCompanyFragment.class);
        click(companies.getView(), R.id.tv_delete);
        // Both server lists being empty proves the deletes reached the server, not only the views.
        assertEquals(0, serverRows("jobs_collection"));
        assertEquals(0, serverRows("company_collection"));
    }

    @Test
    public void browseHistoryListsViewedJobs() throws Exception {
        loginAs("13900001402");
        // Fetching the job's detail is what puts it into this account's browse history, which the
        // page then lists.
        post("get_job_info", "job_flag=j102");
        MyBrowseHistoryActivity page = open(meTab("13900001402"), R.id.tv_my_browse_history);
        assertEquals("蓝海电子", text(page, R.id.tv_companyName));
        click(page, R.id.tv_companyName);
        assertEquals(JobDetailsSlideActivity.class.getName(), nextStarted(page));
    }

    @Test
    public void whoLookedAtOrCollectedMe() throws Exception {
        MainActivity main = meTab(SEEKER);
        // The static starters open the same activity in two modes; next takes each started page in
        // turn.
        LookOrCollectMeActivity.startLookedAtMe(main);
        LookOrCollectMeActivity looked = next(main);
        assertEquals("苏州迅达物流有限公司", text(looked, R.id.tv_companyName));
        LookOrCollectMeActivity.startCollectedMe(main);
        LookOrCollectMeActivity collected = next(main);
        assertEquals("上海蓝海电子科技有限公司", text(collected, R.id.tv_companyName));
        click(collected, R.id.tv_companyName);
        assertEquals(CompanyDetailActivity.class.getName(), nextStarted(collected));
    }

    @Test
    public void invitationsAreListedAndOneOpens() throws Exception {
        InterviewNoteActivity list = open(meTab(SEEKER), R.id.ll_interviewInvitation);
        InterviewNoteDetailActivity detail = open(list, R.id.tv_positionName);
        // Interview time and cash-back terms are read from the opened invitation's detail.
        assertEquals("面试时间：2024-06-10 10:00", text(detail, R.id.tv_auditionTime));
        assertEquals("通过平台投递入职，在职满30天", text(detail, R.id.tv_cashBackCondition)); // the job's cash-back terms
        click(detail, R.id.rl_address);
        // Tapping the address starts the map page, with the destination coordinate passed as a
        // string extra.
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals("31.205", map.getStringExtra("key_destination_map_x"));
        click(detail, R.id.tv_auditionPhone);
        // The phone tap asks for confirmation first; only after confirm is the tel: intent
        // started.
        confirm();
        assertEquals("tel:021-58880000", nextStarted(detail));

        InviteMeActivity invitedMe = open(InviteMeActivity.class);
        click(invitedMe, R.id.tv_interviewTime);
        // The invitation's id goes to the next page as the invite_id extra.
        assertEquals("12", shadowOf(invitedMe).getNextStartedActivity().getStringExtra("invite_id"));
    }

    @Test
    public void deliveriesAreListedAndOneDeleted() throws Exception {
        loginAs("13900001403");
        // Applies to a job through the API so the delivery list has one row to revoke.
        post("apply_job", "job_flag=j101&apply_type=1&must_apply=1");
        ResumeDeliveryRecordActivity page = open(meTab("13900001403"), R.id.ll_deliveryRecords);
        assertEquals("电子厂普工", text(page, R.id.tv_stationName));
        click(page, R.id.tv_delete);
        // The delete needs confirming; the server list must then be empty.
        confirm();
        assertEquals("撤销成功", toast());
        assertEquals(0, serverRows("apply_list"));
    }

    @Test
    public void phoneNumberIsHiddenAndShown() throws Exception {
        MyPrivacySettingActivity page = open(meTab("13900001404"), R.id.tv_privacySetting);
        View remind = page.findViewById(R.id.tv_privacySettingRemind);
        assertFalse(remind.isShown());
        // Each tap on the switch flips show_phone on the server. The reminder text is shown
        // exactly while the number is hidden.
        click(page, R.id.iv_privacySettingSwitch);
        assertTrue(remind.isShown());
        assertFalse(new JSONObject(post("get_user", "")).getJSONObject("data").getBoolean("show_phone"));
        click(page, R.id.iv_privacySettingSwitch);
        assertFalse(remind.isShown());
        assertTrue(new JSONObject(post("get_user", "")).getJSONObject("data").getBoolean("show_phone"));
    }

    @Test
    public void feedbackIsSentAndEmptyTextRefused() throws Exception {
        FeedbackActivity page = open(meTab(SEEKER), R.id.tv_feedBack);
        // The title bar's right text is the submit action. With the text empty it is refused by a
        // toast and the page stays open.
        click(page, R.id.tv_titleBarRight);
        assertEquals("请输入内容!", toast());
        type(page, R.id.et_feedBack, "希望多一些夜班岗位");
        click(page, R.id.tv_titleBarRight);
        // A successful send finishes the page.
        assertTrue(page.isFinishing());
        assertEquals("提交成功", toast());
    }

    @Test
    public void newerVersionOffersTheUpdateAndForcedOneBlocks() throws Exception {
        MainActivity main = meTab(SEEKER);
        // The installed version as shown on the me tab.
        assertEquals("1.0.1", text(main, R.id.tv_updateAppVersion));
        click(main, R.id.rl_updateAppVersion);
        // Null means no dialog with update content appeared: the server's version matches the
        // installed one.
        assertNull(dialogText(R.id.tv_updateContent)); // the installed version is the newest the server knows
        // a newer release is published on the server
        JSONObject state = serverState(), seeded = state.getJSONObject("version");
        try {
            // The copy made through toString leaves the seeded object untouched, ready to be
            // restored. A vercode of 3 makes the server's release newer than the installed one.
            state.put("version", new JSONObject(seeded.toString()).put("vercode", 3));
            click(main, R.id.rl_updateAppVersion);
            Dialog offer = dialog();
            assertTrue(text(offer, R.id.tv_updateContent).startsWith("1.修复已知问题"));
            // The optional offer can be cancelled, which dismisses it.
            offer.findViewById(R.id.iv_cancelUpdateApp).performClick();
            assertFalse(offer.isShowing());

            // Setting forcever to the same 3 turns the offer into a forced update.
            state.getJSONObject("version").put("forcever", 3);
            // A connectivity broadcast starts the version check again without a tap; settle lets
            // its request finish.
            main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            settle();
            Dialog forced = dialog();
            assertEquals("当前版本过低，请更新后使用", text(forced, R.id.tv_updateContent));
            // A full back-key press, down then up, must leave the forced dialog showing.
            forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(forced.isShowing());
        } finally {
            state.put("version", seeded);
        }
    }

    @Test
    public void scannedCodeOpensItsPage() throws Exception {
        // The camera permission is granted up front so the scanner page opens instead of asking
        // for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        EnterpriseScanActivity hub = open(EnterpriseScanActivity.class);
        ErWeiMaScanActivity scanner = open(hub, R.id.rl_scan);
        // Plain text that is not a known payload is shown as it is on ScanResultActivity.
        scan(scanner, "https://example.com/x");
        ScanResultActivity result = next(scanner);
        assertEquals("https://example.com/x", text(result, R.id.tv_scanResult));

        // Signs in as the company account, so the next scan runs with an enterprise token.
        JSONObject company = new JSONObject(post("company_login", "user_id=lanling_hr&password=hr123456")).getJSONObject("data");
        PreferenceUtils.setLoginToken(company.getString("token"));
        scanner = open(hub, R.id.rl_scan);
        // A JSON payload naming scan_interview and a seeker; the app looks the seeker up and
        // starts CompanyVideoInterviewActivity.
        scan(scanner, "{\"type\":\"1\",\"apiname\":\"scan_interview\",\"person_id\":\"" + SEEKER + "\",\"job_id\":\"j101\"}");
        settle();
        Intent interview = shadowOf(scanner).getNextStartedActivity();
        assertEquals(CompanyVideoInterviewActivity.class.getName(), interview.getComponent().getClassName());
        // The seeker's details reach the interview page as a JSON string in the userInfoSecond
        // extra.
        assertEquals("张伟", new JSONObject(interview.getStringExtra("userInfoSecond")).getString("name"));
    }

    /** What the camera would read: the scanner stand-in hands the text on. */
    private static void scan(ErWeiMaScanActivity scanner, String code) {
        ((CaptureFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.fl_my_container)).deliverScan(code);
    }

    @Test
    public void jobFairAndTrainingPagesListRowsAndOpenLinks() throws Exception {
        // Signs in and selects the job fair tab, whose first row is the seeded fair.
        MainActivity main = tab(SEEKER, R.id.tv_tabJobFair);
        assertEquals("浦东新区普工专场招聘会", text(main, R.id.tv_itemJobFairTitle));
        WebViewActivity fair = open(main, R.id.tv_itemJobFairTitle);
        WebView page = fair.findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("apiname=jobfair&fair_id=f1")); // the page of that fair
        // The page registers a WebJsInterface under the name android.
        assertTrue(shadowOf(page).getJavascriptInterface("android") instanceof WebJsInterface);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.com/x")); // a link to another site
        assertEquals(Uri.parse("https://example.com/x"), shadowOf(fair).getNextStartedActivity().getData()); // opens in the browser

        // The study tab lists courses, and its label row filters them.
        click(main, R.id.tv_tabStudy);
        assertEquals("上海市闵行区莘庄培训中心", text(main, R.id.tv_addressDetail));
        ViewGroup sorts = main.findViewById(R.id.alfw_label); // 全部, 技能考证, 服务培训: the last two picked
        click(sorts.getChildAt(2), R.id.tv_label);
        click(sorts.getChildAt(1), R.id.tv_label);
        // With both sorts picked the adapter holds 3 courses.
        assertEquals(3, ((StudyKillAdapter) ((RecyclerView) main.findViewById(R.id.rv_studyKills)).getAdapter()).getDataCount());
        // Tapping a course opens its page in WebViewActivity, with the course id in the URL.
        WebViewActivity course = open(main, R.id.tv_addressDetail);
        assertTrue(shadowOf((WebView) course.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("apiname=course&course_id=k1"));
    }
}
