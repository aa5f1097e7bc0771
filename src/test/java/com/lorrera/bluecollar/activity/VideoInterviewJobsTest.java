/*
 * Drives the video-interview screens end to end under Robolectric: a seeker's application list, a
 * company page and its jobs, a job's detail with login, reminder, sharing and map, and the
 * invitation screen with its accept, hang-up, decline and withdrawal paths. Tests set state
 * through the backend's post calls and the saved login token, open screens through the inherited
 * helpers, then poll with idleUntil until the asynchronous answers land. Every MediaPlayer created
 * is recorded in players by the listener set in reset, and tests take the newest one as the
 * ringtone of the latest invitation; controllers in opened are closed after each test.
 */
package com.lorrera.bluecollar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Address;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.lorrera.bluecollar.AppTest;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.utils.WebJsInterface;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.BufferedInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.IntStream;

import javax.sound.sampled.AudioSystem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Video interviews, over the AliRTC and NIM stand-ins and the backend replacement. */
public class VideoInterviewJobsTest extends AppTest {
    /** The company whose HR invites: its IM account is not the one the chat tests talk to. */
    private static final String HR_IM = "hr_c2";
    /**
     * Filled in creation order by the create listener, so the last element is the player most
     * recently created; it is never cleared here, which is why tests only read the end.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private Application app;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        // The static instance is cleared before each test so a screen left by an earlier test does
        // not carry over into the next.
        VideoInterviewActivity.instance = null;
        // Registered before any screen opens so the ringtone's player is caught; the listener gets
        // the shadow, which is what the state and data source checks need.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** The system destroys the screens opened once the test is over (their timers stop). */
    @After
    public void closeScreens() {
        // Every controller in opened is closed here, including the one added by hand in
        // companyJobsApplyAfterLoggingIn.
        for (ActivityController<?> c : opened) c.close();
    }

    @Test
    public void applicationsListRemindsCancelsAndReapplies() throws Exception {
        seeker();
        // Each id is read right after its own application from the first entry of the list, so the
        // two ids belong to the forklift and truck-driver applications.
        String forklift = apply("j102"), driver = apply("j203");
        VideoInterviewResultListActivity list = open(VideoInterviewResultListActivity.class);
        idleUntil(() -> adapter(list).getCount() == 2);
        // Row 0 is the truck-driver application, made second, so the list shows the later one
        // first.
        assertEquals("货车司机", text(row(list, 0), R.id.tv_stationName));
        assertEquals("短信提醒", text(row(list, 0), R.id.tv_operation));

        // Tapping the reminder operation on row 0 makes the server report can_remind as "0" for
        // that application.
        row(list, 0).findViewById(R.id.tv_operation).performClick();
        idleUntil(() -> "提醒成功".equals(toast()));
        assertEquals("0", mine(driver).getString("can_remind"));

        // Cancelling row 1, the forklift application, drops it from this screen's list, while the
        // server keeps it with a cancelled status.
        row(list, 1).findViewById(R.id.tv_cancel).performClick();
        idleUntil(() -> adapter(list).getCount() == 1);
        assertEquals("撤销成功", toast());
        assertEquals("已取消", mine(forklift).getString("status_name"));

        // A fresh list screen shows both applications again; the cancelled one now offers to
        // reapply, and reapplying puts it back in the queue.
        VideoInterviewResultListActivity again = open(VideoInterviewResultListActivity.class);
        idleUntil(() -> adapter(again).getCount() == 2);
        assertEquals("重新申请", text(row(again, 1), R.id.tv_operation));
        row(again, 1).findViewById(R.id.tv_operation).performClick();
        idleUntil(() -> "申请成功".equals(toast()));
        assertEquals("排队中", mine(forklift).getString("status_name"));
    }

    @Test
    public void companyJobsApplyAfterLoggingIn() throws Exception {
        WebViewActivity page = open(WebViewActivity.class);
        new WebJsInterface(page).goVideoInterviewCompanyDetailActivity("c1", "nf1");
        ActivityController<VideoInterviewCompanyDetailActivity> screen;
        synchronized (server) { // the server answers once the screen has laid out its pages, as on a device
            // The intent the web bridge started is passed to buildActivity, so the screen gets the
            // company and fair ids given at the bridge call.
            screen = Robolectric.buildActivity(VideoInterviewCompanyDetailActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        }
        // Added by hand because this screen is built here, not through open, so closeScreens still
        // closes it.
        opened.add(screen);
        VideoInterviewCompanyDetailActivity company = screen.get();
        // The job count in the title appears only once the company's data has arrived, so it
        // serves as the wait condition.
        idleUntil(() -> text(company, R.id.tv_positionListTitle).equals("在招职位(2)"));
        assertEquals("上海蓝海电子科技有限公司", text(company, R.id.tv_companyName));
        // the details page: the company's introduction, photos, products and managers
        assertEquals("专业生产消费电子元器件，厂区环境好，食宿齐全。", text(company, R.id.tv_companyInfo));
        assertEquals(2, ((ViewGroup) company.findViewById(R.id.ll_havePhoto)).getChildCount());
        assertEquals("产品/项目 (2)", text(company, R.id.tv_productAreaTitle));
        assertEquals(2, ((ViewPager) company.findViewById(R.id.viewPager)).getAdapter().getCount());

        // Tapping the job-list title brings up the list, which then holds three items.
        company.findViewById(R.id.rl_positionListTitle).performClick();
        RecyclerView jobs = company.findViewById(R.id.listView);
        idleUntil(() -> jobs.getAdapter().getItemCount() == 3);
        // The first label in item 0's label row is a job sort; clicking it filters the list down
        // to two items.
        View sort = ((ViewGroup) bind(jobs, 0).findViewById(R.id.al_positionLabel)).getChildAt(0);
        assertEquals("普工", text(sort, R.id.tv_screenPosition));
        sort.findViewById(R.id.tv_screenPosition).performClick();
        idleUntil(() -> jobs.getAdapter().getItemCount() == 2);
        assertEquals(2, jobs.getAdapter().getItemCount()); // the sort's one job
        // Item 1 is a job row; clicking its layout starts the position detail, which next picks up
        // from the company screen.
        View job = bind(jobs, 1);
        assertEquals("线上视频面试，当天出结果", text(job, R.id.tv_videoInterviewFlag));
        job.findViewById(R.id.rl_positionLayout).performClick();
        VideoInterviewPositionDetailActivity detail = next(company);
        idleUntil(() -> text(detail, R.id.tv_station).equals("电子厂普工"));
        assertEquals("5000-7000元/月（保底+计件）", text(detail, R.id.tv_salary));
        assertEquals("接受应届生", text(detail, R.id.tv_graduatingStudents));

        // With no one signed in, the interview button starts the login screen for a result with
        // request code 273.
        detail.findViewById(R.id.rl_videoInterView).performClick();
        idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        ShadowActivity.IntentForResult login = started(detail);
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(273, login.requestCode);
        seeker();
        // After signing in, RESULT_OK is fed back to the detail, and the wait below ends once its
        // scroll view shows again.
        shadowOf(detail).receiveResult(login.intent, Activity.RESULT_OK, null);
        idleUntil(() -> detail.findViewById(R.id.scrollView).isShown());

        // Camera and microphone are granted before the second click, which applies: a dialog shows
        // queue number 1 and the server lists the application as queued.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        detail.findViewById(R.id.rl_videoInterView).performClick();
        idleUntil(() -> dialogText(R.id.tv_remindNumber) != null);
        assertEquals("当前面试序号：1", dialogText(R.id.tv_remindNumber));
        assertEquals("请保持手机畅通，人事将在面试时段内发起视频面试", dialogText(R.id.tv_remindWord));
        assertEquals("已申请视频面试", text(detail, R.id.tv_videoInterView));
        assertEquals("排队中", myApplications().getJSONObject(0).getString("status_name"));
    }

    @Test
    public void jobIsSharedAsItsPage() throws Exception {
        weChatInstalled();
        VideoInterviewPositionDetailActivity detail = truckDriverJob();
        click(detail, R.id.tv_titleBarRight);
        click(dialog(), R.id.iv_weChat);
        Intent sent = shadowOf(detail).getNextStartedActivity();
        // The share intent's webpage extra must end with the page path for j203, the job
        // truckDriverJob opens.
        assertTrue(sent.getStringExtra("_wxwebpageobject_webpageUrl").endsWith("/apppart/?apiname=job&job_flag=j203"));
    }

    /** "到点提醒我" wants a resume; once there is one the reminder is kept, also when the job is opened again. */
    @Test
    public void remindMeIsKeptOnceThereIsAResume() throws Exception {
        seeker();
        VideoInterviewPositionDetailActivity detail = truckDriverJob();
        click(detail, R.id.rl_remind);
        // With no resume, the click only shows a hint and the label stays unchanged.
        assertEquals("创建简历后才能设置到点提醒", dialogText(R.id.tv_hintMessage));
        assertEquals("到点提醒我", text(detail, R.id.tv_remind));
        // Saving just the basic part of a resume through the backend is enough for the next click
        // to set the reminder.
        post("save_person", "part=basic&user_name=刘洋&sex=1&birthday=1998-02-01");
        click(detail, R.id.rl_remind);
        assertEquals("已设置到点提醒，完善简历后更容易获得面试机会", dialogText(R.id.tv_hintMessage));
        assertEquals("已提醒", text(detail, R.id.tv_remind));
        // Reopening from a copy of the same intent still shows the reminder as set, so the state
        // is not held only in the first screen's fields.
        VideoInterviewPositionDetailActivity again = open(new Intent(detail.getIntent()));
        assertEquals("已提醒", text(again, R.id.tv_remind));
    }

    @Test
    public void jobAddressShowsOnMap() throws Exception {
        VideoInterviewPositionDetailActivity detail = truckDriverJob();
        Address found = new Address(Locale.CHINA); // what the device's geocoder finds for the job's address
        found.setLatitude(31.260);
        found.setLongitude(120.630);
        // The geocoder is primed before the map opens, so the centre checked below, to within
        // 1e-9, must come from these coordinates.
        shadowOf(LocationClient.geocoder(app)).setFromLocation(List.of(found));
        BaiDuNavigationActivity map = open(detail, R.id.rl_address);
        // The map view is the first child of the map area; the target of its map status is the
        // centre.
        LatLng centre = ((MapView) ((ViewGroup) map.findViewById(R.id.ll_mapArea)).getChildAt(0)).getMap().getMapStatus().target;
        assertEquals(31.260, centre.latitude, 1e-9);
        assertEquals(120.630, centre.longitude, 1e-9);
        assertEquals("苏州市吴中区吴中大道100号", text(map, R.id.tv_address));
    }

    @Test
    public void invitationThroughImOpensInterviewScreenThatRings() throws Exception {
        VideoInterviewActivity screen = invited();
        assertEquals("苏州迅达物流有限公司", text(screen, R.id.tv_companyName));
        assertEquals("沟通职位：货车司机", text(screen, R.id.tv_companyInterviewPosition));
        // The newest player is the one the invitation started; it must play the raw ringtone
        // resource and be in the started state.
        ShadowMediaPlayer ring = players.get(players.size() - 1);
        assertEquals(ringtone(), ring.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, ring.getState());
        // what it plays is a tone, not silence: its samples take many values
        byte[] samples = AudioSystem.getAudioInputStream(new BufferedInputStream(app.getResources().openRawResource(R.raw.interview_ringtone))).readAllBytes();
        assertTrue(IntStream.range(0, samples.length).map(i -> samples[i]).distinct().count() > 16);
    }

    @Test
    public void acceptJoinsRoomAndTimerRuns() throws Exception {
        VideoInterviewActivity screen = accepted(invited());
        // The call timer's first text is captured and the wait ends when it changes, which shows
        // the timer ticks; the pattern allows 00:00 to 00:09.
        String first = text(screen, R.id.tv_hangUp);
        idleUntil(() -> !text(screen, R.id.tv_hangUp).equals(first));
        assertTrue(text(screen, R.id.tv_hangUp).matches("00:0\\d"));
        // Accepting stops the ringtone, and the server moves the application to the in-interview
        // status.
        assertEquals(ShadowMediaPlayer.State.STOPPED, players.get(players.size() - 1).getState());
        assertEquals("面试中", myApplications().getJSONObject(0).getString("status_name"));
    }

    @Test
    public void hangUpEndsAndReportsTheEnd() throws Exception {
        VideoInterviewActivity screen = accepted(invited());
        Configuration turned = new Configuration(screen.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A landscape configuration is sent to the newest controller; assertSame shows the
        // activity was not recreated.
        opened.get(opened.size() - 1).configurationChange(turned); // the phone turns: the call goes on in the same screen
        assertSame(screen, opened.get(opened.size() - 1).get());
        screen.findViewById(R.id.tv_hangUp).performClick();
        // Hanging up finishes the screen at once, while the status change and the duration message
        // follow asynchronously; the duration starts with 00:0 because the call lasted under ten
        // seconds.
        assertTrue(screen.isFinishing());
        idleUntil(() -> "已面试".equals(status()));
        assertTrue(lastSent().getContent().startsWith("面试时长：00:0"));
    }

    @Test
    public void declineClosesTheScreen() throws Exception {
        VideoInterviewActivity screen = invited();
        // Declining finishes the screen; the server then marks the application refused and the
        // same word is sent to the company's conversation.
        screen.findViewById(R.id.iv_cancel).performClick();
        assertTrue(screen.isFinishing());
        idleUntil(() -> "已拒绝".equals(status()));
        assertEquals("已拒绝", lastSent().getContent());
    }

    /** The company calling off its call closes the ringing screen; an invitation answered elsewhere is refused with the server's word. */
    @Test
    public void withdrawnOrAnsweredInvitationCloses() throws Exception {
        VideoInterviewActivity withdrawn = invited();
        // A message from the HR account with the cancel text and no data closes the ringing screen
        // and shows a toast.
        receive("已取消", null);
        assertTrue(withdrawn.isFinishing());
        assertEquals("对方已取消", toast());

        // get_rtc_channel is posted for the HR account with type 0 before the seeker answers; the
        // answer that follows is met with the invalid-invitation hint, and the incoming-call panel
        // stays shown.
        post("get_rtc_channel&rong_id=" + HR_IM + "&type=0", "");
        VideoInterviewActivity again = open(new Intent(withdrawn.getIntent()));
        answer(again);
        idleUntil(() -> "面试邀请已失效".equals(dialogText(R.id.tv_hintMessage)));
        assertTrue(again.findViewById(R.id.rl_videoInterViewCome).isShown());
    }

    // ---- helpers

    /** A new job seeker signed in as the SMS login leaves it. */
    private static void seeker() throws Exception {
        signIn(newPhone());
    }

    /** The truck driver's job, opened from the fair's web page. */
    private static VideoInterviewPositionDetailActivity truckDriverJob() {
        WebViewActivity page = open(WebViewActivity.class);
        new WebJsInterface(page).goVideoInterviewJobDetailActivity("j203", "nf1");
        VideoInterviewPositionDetailActivity detail = next(page);
        // The station title appears only once the job's data has loaded, so the helper returns a
        // filled screen.
        idleUntil(() -> text(detail, R.id.tv_station).equals("货车司机"));
        return detail;
    }

    /** Applies to the job's video interview as its detail does; the application's id. */
    private static String apply(String job) throws Exception {
        // The job flag is sent as both job_flag and code, with the fair id nf1 that the web bridge
        // calls also use.
        post("rtc_apply_job", "job_flag=" + job + "&code=" + job + "&sid=nf1&must_apply=0");
        return myApplications().getJSONObject(0).getString("id");
    }

    private static JSONArray myApplications() throws Exception {
        // Only page 1 with up to 20 entries is fetched, which covers the few applications each
        // test makes.
        return new JSONObject(post("get_rtcinvite_list", "page_pageno=1&page_pagesize=20")).getJSONArray("data");
    }

    private static JSONObject mine(String id) throws Exception {
        JSONArray all = myApplications();
        // Linear search by id; an unknown id fails the test with an AssertionError rather than
        // returning null.
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("id").equals(id)) return all.getJSONObject(i);
        throw new AssertionError("no application " + id);
    }

    private static String status() {
        try {
            return myApplications().getJSONObject(0).getString("status_name");
        } catch (Exception e) {
            // Checked exceptions are rethrown as AssertionError so status can be called inside
            // idleUntil conditions.
            throw new AssertionError(e);
        }
    }

    /**
     * A seeker queued for the company's truck-driver job is invited from its interview desk; the invitation comes
     * through the IM as the company's message, and the screen it starts is opened.
     */
    private VideoInterviewActivity invited() throws Exception {
        seeker();
        String id = apply("j203"), seekerToken = PreferenceUtils.getLoginToken();
        // The saved token is switched to the company's login only for the invite call, then
        // restored, so later screens and posts act as the seeker again.
        PreferenceUtils.setLoginToken(new JSONObject(post("company_login", "user_id=xunda_hr&password=hr123456")).getJSONObject("data").getString("token"));
        // The invite's data object is what the IM message later carries under its remote
        // extension.
        JSONObject data = new JSONObject(post("rtc_invite", "id=" + id)).getJSONObject("data");
        PreferenceUtils.setLoginToken(seekerToken);
        // Registers the ringtone's media info, 3000 ms long with no preparation delay, so the
        // shadow player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(ringtone(), new ShadowMediaPlayer.MediaInfo(3000, 0));
        receive("邀请您视频面试", data);
        // Receiving the message makes the app start the interview screen; its intent is taken from
        // the application's started activities and opened.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoInterviewActivity.class.getName(), started.getComponent().getClassName());
        return open(started);
    }

    /** Takes the call, camera and microphone allowed. */
    private void answer(VideoInterviewActivity screen) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        screen.findViewById(R.id.iv_receive).performClick();
    }

    private VideoInterviewActivity accepted(VideoInterviewActivity screen) {
        answer(screen);
        // The incoming-call panel hides once the call is joined, so waiting on it ties accepted to
        // that state.
        idleUntil(() -> !screen.findViewById(R.id.rl_videoInterViewCome).isShown());
        return screen;
    }

    private static void receive(String text, JSONObject data) {
        IMMessage message = MessageBuilder.createTextMessage(HR_IM, SessionTypeEnum.P2P, text);
        // Data goes under the "data" key of the remote extension; with null data a plain text
        // message is sent, as for the withdrawal.
        if (data != null) {
            Map<String, Object> extension = new HashMap<>();
            extension.put("data", data);
            message.setRemoteExtension(extension);
        }
        NIMClient.receive(message);
        // Idles the main looper so the message's handlers run before receive returns, letting
        // callers assert on the screen at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest message of the company's conversation, which the screen sent. */
    private static IMMessage lastSent() {
        List<IMMessage> found = new ArrayList<>();
        // Asks for one message in the older direction from an empty anchor with time 0; the
        // callback fills found, which is polled below.
        NIMClient.getService(MsgService.class).queryMessageListEx(MessageBuilder.createEmptyMessage(HR_IM, SessionTypeEnum.P2P, 0),
                QueryDirectionEnum.QUERY_OLD, 1, false).setCallback(new Done<>(found::addAll));
        idleUntil(() -> !found.isEmpty());
        return found.get(0);
    }

    private DataSource ringtone() {
        // Builds the android.resource URI for the raw ringtone, so it matches the media info
        // registered in invited and the data source checked in the ring test.
        return DataSource.toDataSource(app, Uri.parse("android.resource://com.lorrera.bluecollar/" + R.raw.interview_ringtone));
    }

    /** The list's own adapter, under the footer the list adds. */
    private static Adapter adapter(VideoInterviewResultListActivity list) {
        return ((HeaderViewListAdapter) ((ListView) list.findViewById(R.id.listView)).getAdapter()).getWrappedAdapter();
    }

    private static View row(VideoInterviewResultListActivity list, int position) {
        // Builds a fresh row from the wrapped adapter with no recycled view, so clicks go to the
        // listeners set on that new view.
        return adapter(list).getView(position, null, list.findViewById(R.id.listView));
    }
}
