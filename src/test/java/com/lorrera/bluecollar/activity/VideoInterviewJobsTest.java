package com.lorrera.bluecollar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrera.bluecollar.AppTest;
import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.ImManager;
import com.lorrera.bluecollar.utils.PreferenceUtils;
import com.lorrera.bluecollar.utils.WebJsInterface;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Issue 15: video interviews, over the AliRTC and NIM stand-ins and the backend replacement. */
public class VideoInterviewJobsTest extends AppTest {
    /** The company whose HR invites: its IM account is not the one the chat tests talk to. */
    private static final String HR_IM = "hr_c2";
    private static int seekers;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /** The screens opened, which the system destroys once the test is over (their timers stop). */
    private static final List<ActivityController<?>> opened = new ArrayList<>();
    private Application app;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        VideoInterviewActivity.instance = null;
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        opened.clear();
    }

    @Test
    public void applicationsListRemindsCancelsAndReapplies() throws Exception {
        seeker();
        String forklift = apply("j102"), driver = apply("j203");
        VideoInterviewResultListActivity list = open(new Intent(app, VideoInterviewResultListActivity.class));
        idleUntil(() -> adapter(list).getCount() == 2);
        assertEquals("货车司机", text(row(list, 0), R.id.tv_stationName));
        assertEquals("短信提醒", text(row(list, 0), R.id.tv_operation));

        row(list, 0).findViewById(R.id.tv_operation).performClick();
        idleUntil(() -> "提醒成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", mine(driver).getString("can_remind"));

        row(list, 1).findViewById(R.id.tv_cancel).performClick();
        idleUntil(() -> adapter(list).getCount() == 1);
        assertEquals("撤销成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已取消", mine(forklift).getString("status_name"));

        VideoInterviewResultListActivity again = open(new Intent(app, VideoInterviewResultListActivity.class));
        idleUntil(() -> adapter(again).getCount() == 2);
        assertEquals("重新申请", text(row(again, 1), R.id.tv_operation));
        row(again, 1).findViewById(R.id.tv_operation).performClick();
        idleUntil(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("排队中", mine(forklift).getString("status_name"));
    }

    @Test
    public void companyJobsApplyAfterLoggingIn() throws Exception {
        WebViewActivity page = open(new Intent(app, WebViewActivity.class));
        new WebJsInterface(page).goVideoInterviewCompanyDetailActivity("c2", "nf1");
        VideoInterviewCompanyDetailActivity company = next(page);
        idleUntil(() -> text(company, R.id.tv_positionListTitle).equals("在招职位(1)"));
        assertEquals("苏州迅达物流有限公司", text(company, R.id.tv_companyName));

        company.findViewById(R.id.rl_positionListTitle).performClick();
        RecyclerView jobs = company.findViewById(R.id.listView);
        idleUntil(() -> jobs.getAdapter().getItemCount() == 2);
        View job = bind(jobs, 1);
        assertEquals("在线面试", text(job, R.id.tv_videoInterviewFlag));
        job.findViewById(R.id.rl_positionLayout).performClick();
        VideoInterviewPositionDetailActivity detail = next(company);
        idleUntil(() -> text(detail, R.id.tv_station).equals("货车司机"));

        detail.findViewById(R.id.rl_videoInterView).performClick();
        idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        ShadowActivity.IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(273, login.requestCode);
        seeker();
        shadowOf(detail).receiveResult(login.intent, Activity.RESULT_OK, null);
        idleUntil(() -> detail.findViewById(R.id.scrollView).isShown());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        detail.findViewById(R.id.rl_videoInterView).performClick();
        idleUntil(() -> dialogText(R.id.tv_remindNumber) != null);
        assertEquals("当前面试序号：1", dialogText(R.id.tv_remindNumber));
        assertEquals("已申请视频面试", text(detail, R.id.tv_videoInterView));
        assertEquals("排队中", myApplications().getJSONObject(0).getString("status_name"));
    }

    @Test
    public void invitationThroughImOpensInterviewScreenThatRings() throws Exception {
        VideoInterviewActivity screen = invited();
        assertEquals("苏州迅达物流有限公司", text(screen, R.id.tv_companyName));
        assertEquals("沟通职位：货车司机", text(screen, R.id.tv_companyInterviewPosition));
        ShadowMediaPlayer ring = players.get(players.size() - 1);
        assertEquals(ringtone(), ring.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, ring.getState());
    }

    @Test
    public void acceptJoinsRoomAndTimerRuns() throws Exception {
        VideoInterviewActivity screen = accepted(invited());
        String first = text(screen, R.id.tv_hangUp);
        idleUntil(() -> !text(screen, R.id.tv_hangUp).equals(first));
        assertTrue(text(screen, R.id.tv_hangUp).matches("00:0\\d"));
        assertEquals(ShadowMediaPlayer.State.STOPPED, players.get(players.size() - 1).getState());
        assertEquals("面试中", myApplications().getJSONObject(0).getString("status_name"));
    }

    @Test
    public void hangUpEndsAndReportsTheEnd() throws Exception {
        VideoInterviewActivity screen = accepted(invited());
        screen.findViewById(R.id.tv_hangUp).performClick();
        assertTrue(screen.isFinishing());
        idleUntil(() -> "已面试".equals(status()));
        assertTrue(lastSent().getContent().startsWith("面试时长：00:0"));
    }

    @Test
    public void declineClosesTheScreen() throws Exception {
        VideoInterviewActivity screen = invited();
        screen.findViewById(R.id.iv_cancel).performClick();
        assertTrue(screen.isFinishing());
        idleUntil(() -> "已拒绝".equals(status()));
        assertEquals("已拒绝", lastSent().getContent());
    }

    /** The company calling off its call closes the ringing screen; an invitation answered elsewhere is refused with the server's word. */
    @Test
    public void withdrawnOrAnsweredInvitationCloses() throws Exception {
        VideoInterviewActivity withdrawn = invited();
        receive("已取消", null);
        assertTrue(withdrawn.isFinishing());
        assertEquals("对方已取消", ShadowToast.getTextOfLatestToast());

        post("get_rtc_channel&rong_id=" + HR_IM + "&type=0", "");
        VideoInterviewActivity again = open(new Intent(withdrawn.getIntent()));
        answer(again);
        idleUntil(() -> "面试邀请已失效".equals(dialogText(R.id.tv_hintMessage)));
        assertTrue(again.findViewById(R.id.rl_videoInterViewCome).isShown());
    }

    // ---- helpers

    /** A new job seeker signed in as the SMS login leaves it: token, IM account, IM logged in. */
    private static void seeker() throws Exception {
        String phone = "1390015" + String.format("%04d", ++seekers);
        loginAs(phone);
        PreferenceUtils.setNeteaseIMUserId("p_" + phone);
        ImManager.getInstance().login();
    }

    /** Applies to the job's video interview as its detail does; the application's id. */
    private static String apply(String job) throws Exception {
        post("rtc_apply_job", "job_flag=" + job + "&code=" + job + "&sid=nf1&must_apply=0");
        return myApplications().getJSONObject(0).getString("id");
    }

    private static JSONArray myApplications() throws Exception {
        return new JSONObject(post("get_rtcinvite_list", "page_pageno=1&page_pagesize=20")).getJSONArray("data");
    }

    private static JSONObject mine(String id) throws Exception {
        JSONArray all = myApplications();
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("id").equals(id)) return all.getJSONObject(i);
        throw new AssertionError("no application " + id);
    }

    private static String status() {
        try {
            return myApplications().getJSONObject(0).getString("status_name");
        } catch (Exception e) {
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
        PreferenceUtils.setLoginToken(new JSONObject(post("company_login", "user_id=xunda_hr&password=hr123456")).getJSONObject("data").getString("token"));
        JSONObject data = new JSONObject(post("rtc_invite", "id=" + id)).getJSONObject("data");
        PreferenceUtils.setLoginToken(seekerToken);
        ShadowMediaPlayer.addMediaInfo(ringtone(), new ShadowMediaPlayer.MediaInfo(3000, 0));
        receive("邀请您视频面试", data);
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
        idleUntil(() -> !screen.findViewById(R.id.rl_videoInterViewCome).isShown());
        return screen;
    }

    private static void receive(String text, JSONObject data) {
        IMMessage message = MessageBuilder.createTextMessage(HR_IM, SessionTypeEnum.P2P, text);
        if (data != null) {
            Map<String, Object> extension = new HashMap<>();
            extension.put("data", data);
            message.setRemoteExtension(extension);
        }
        NIMClient.receive(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest message of the company's conversation, which the screen sent. */
    private static IMMessage lastSent() {
        List<IMMessage> found = new ArrayList<>();
        NIMClient.getService(MsgService.class).queryMessageListEx(MessageBuilder.createEmptyMessage(HR_IM, SessionTypeEnum.P2P, 0),
                QueryDirectionEnum.QUERY_OLD, 1, false).setCallback(new RequestCallback<List<IMMessage>>() {
            @Override
            public void onSuccess(List<IMMessage> result) {
                found.addAll(result);
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
        idleUntil(() -> !found.isEmpty());
        return found.get(0);
    }

    private DataSource ringtone() {
        return DataSource.toDataSource(app, Uri.parse("android.resource://com.lorrera.bluecollar/" + R.raw.interview_ringtone));
    }

    private static <T extends Activity> T open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            opened.add(controller);
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen the given one started last, opened as the system would. */
    private static <T extends Activity> T next(Activity from) {
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** The list's own adapter, under the footer the list adds. */
    private static Adapter adapter(VideoInterviewResultListActivity list) {
        return ((HeaderViewListAdapter) ((ListView) list.findViewById(R.id.listView)).getAdapter()).getWrappedAdapter();
    }

    private static View row(VideoInterviewResultListActivity list, int position) {
        return adapter(list).getView(position, null, list.findViewById(R.id.listView));
    }

    private static View bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The text of this view in the dialog shown last, if it is showing and holds one. */
    private static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d == null || !d.isShowing() ? null : d.findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }
}
